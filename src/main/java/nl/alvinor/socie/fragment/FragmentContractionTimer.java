/*
 * Times contractions with one button that starts and stops timing. Each stop records a Contraction
 * holding its duration and the time since the previous contraction began, inserted at the top of
 * the list shown by the adapter. While a contraction is running and the fragment is resumed, a
 * main-thread handler repaints the timer once a second. Reset cancels ticking and clears the list
 * and both start times.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterContractions;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Contraction;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentContractionTimer extends Fragment {

    /**
     * Tick period of the on-screen timer: one repaint per second.
     */
    private static final long TIMER_UPDATE_MILLIS = 1000;

    private Module module;

    /**
     * Newest first; the adapter is given this same list, so each change is followed by
     * notifyDataSetChanged.
     */
    private final List<Contraction> contractions = new ArrayList<>();
    private long contractionStart; // 0 when no contraction is being timed
    private long previousContractionStart; // 0 before the first contraction

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each tick until removeCallbacks in onPause, stopContraction or reset
     * breaks the chain.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimer();
            handler.postDelayed(this, TIMER_UPDATE_MILLIS);
        }
    };

    private TextView tvTimer;
    private TextView tvStartStop;
    private TextView tvReset;
    private AdapterContractions adapter;

    public FragmentContractionTimer() {
        // Required empty public constructor
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contraction_timer, container, false);

        readBundle(getArguments());

        tvTimer = view.findViewById(R.id.tvTimer);

        tvStartStop = view.findViewById(R.id.tvStartStop);
        tvStartStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero start time means nothing is being timed, so the tap starts a contraction;
                // otherwise it ends the running one.
                if (contractionStart == 0) {
                    startContraction();
                } else {
                    stopContraction();
                }
            }
        });

        tvReset = view.findViewById(R.id.tvReset);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        adapter = new AdapterContractions(requireContext(), contractions);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        updateView();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "Contraction Timer");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts ticking only if a contraction was still running when the fragment was paused.
        if (contractionStart != 0) {
            handler.post(timerRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(timerRunnable);
    }

    private void startContraction() {
        contractionStart = System.currentTimeMillis();
        handler.post(timerRunnable);
        updateView();
    }

    private void stopContraction() {
        long duration = System.currentTimeMillis() - contractionStart;
        // Measured from start to start; e.g. a previous start at 1,000,000 ms and this start at
        // 1,330,000 ms give an interval of 330,000 ms. The first contraction gets 0.
        long interval = previousContractionStart == 0 ? 0 : contractionStart - previousContractionStart;

        // Inserted at index 0 so the newest contraction appears at the top.
        contractions.add(0, new Contraction(duration, interval));
        previousContractionStart = contractionStart;
        contractionStart = 0;

        // Ticking stops, and updateView then shows an elapsed time of 0 because contractionStart
        // is now 0.
        handler.removeCallbacks(timerRunnable);
        adapter.notifyDataSetChanged();
        updateView();
    }

    private void reset() {
        handler.removeCallbacks(timerRunnable);
        contractions.clear();
        contractionStart = 0;
        previousContractionStart = 0;

        adapter.notifyDataSetChanged();
        updateView();
    }

    private void updateView() {
        if (contractionStart == 0) {
            tvStartStop.setText(R.string.contraction_timer_start);
        } else {
            tvStartStop.setText(R.string.contraction_timer_stop);
        }

        // Reset is hidden only when nothing is recorded and nothing is being timed.
        tvReset.setVisibility(contractions.isEmpty() && contractionStart == 0 ? View.GONE : View.VISIBLE);

        updateTimer();
    }

    private void updateTimer() {
        // Idle state shows an elapsed time of 0.
        long elapsed = contractionStart == 0 ? 0 : System.currentTimeMillis() - contractionStart;
        tvTimer.setText(DateHelper.getElapsedTime(elapsed));
    }
}
