/*
 * Searches players or clubs by name, with two toggle buttons that pick the mode. Each mode keeps
 * its own last query and its own list fragment, and switching modes restores that query and shows
 * only that list. Each edit restarts a 500 ms timer, and when it fires, the trimmed text is sent
 * as a request if it has at least three characters. The progress bar stays visible until a result
 * or failure method hides it.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbListView;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class KnltbSearchFragment extends Fragment {

    /**
     * Fewest trimmed characters that start a request; "ab " trims to "ab", so nothing is sent and
     * the progress bar is hidden.
     */
    private static final int SEARCH_LENGTH = 3;
    /**
     * Milliseconds without an edit before a search starts.
     */
    private static final int KEY_STROKE_DELAY = 500;

    private TextView btnSearchPlayers;
    private TextView btnSearchClubs;

    private ProgressBar progressBar;
    private EditText etSearch;

    private VolleyFeedLoader volleyFeedLoader;
    /**
     * A new timer is made on each edit, and cancelling it drops the pending search; setSelected
     * cancels it too.
     */
    private Timer timer;

    /**
     * Picks the hint, the restored query, the visible list and the kind of request.
     */
    private boolean isPlayerSearch = true;

    private List<KnltbPlayer> knltbPlayers;
    private List<KnltbClub> knltbClubs;

    /**
     * Last query sent in each mode, written only when a request goes out, and put back into the
     * field on a mode switch.
     */
    private String searchPlayer;
    private String searchClub;

    private FragmentKnltbListView fragmentKnltbListViewPlayers;
    private FragmentKnltbListView fragmentKnltbListViewClubs;

    public KnltbSearchFragment() {
        super(R.layout.activity_knltb_search);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_search));

        btnSearchPlayers = view.findViewById(R.id.btnSearchPlayers);
        btnSearchPlayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayerSearch = true;
                setSelected();
            }
        });

        btnSearchClubs = view.findViewById(R.id.btnSearchClubs);
        btnSearchClubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPlayerSearch = false;
                setSelected();
            }
        });

        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        etSearch = view.findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done button searches at once in the current mode, since
                // searchForPlayer handles both modes.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchForPlayer();
                    Util.hideKeyboard(requireActivity());
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change restarts the delay, including the setText calls in setSelected.
                searchWithDelay();
            }
        });

        volleyFeedLoader = new VolleyFeedLoader(this, getContext());

        fragmentKnltbListViewPlayers = (FragmentKnltbListView) getChildFragmentManager().findFragmentById(R.id.fragmentKnltbListViewPlayers);
        if (fragmentKnltbListViewPlayers == null) {
            fragmentKnltbListViewPlayers = FragmentKnltbListView.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragmentKnltbListViewPlayers, fragmentKnltbListViewPlayers).commit();
        }
        fragmentKnltbListViewClubs = (FragmentKnltbListView) getChildFragmentManager().findFragmentById(R.id.fragmentKnltbListViewClubs);
        if (fragmentKnltbListViewClubs == null) {
            fragmentKnltbListViewClubs = FragmentKnltbListView.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragmentKnltbListViewClubs, fragmentKnltbListViewClubs).commit();
        }

        UtilAnalytics.logScreen(getContext(), "KNLTB Search", null, null);

        TextViewHelper.showKeyboard(etSearch);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets to the selected mode only while neither search has returned results; after that,
        // resuming keeps what is on screen.
        if (knltbPlayers == null && knltbClubs == null) {
            setSelected();
        }
    }

    private void setSelected() {
        setViewSelected(btnSearchPlayers, isPlayerSearch);
        setViewSelected(btnSearchClubs, !isPlayerSearch);

        if (isPlayerSearch) {
            etSearch.setHint(R.string.members_search_tennis_hint);
            // setText runs the TextWatcher synchronously and schedules a search; cancelling the
            // timer at the end of this method drops it, so restoring a query doesn't send it
            // again.
            etSearch.setText(searchPlayer);
            // Each show and hide is its own transaction; between them, only the current mode's
            // list stays visible.
            getChildFragmentManager().beginTransaction().show(fragmentKnltbListViewPlayers).commit();
            getChildFragmentManager().beginTransaction().hide(fragmentKnltbListViewClubs).commit();
        } else {
            etSearch.setHint(R.string.tennis_knltb_search_club_hint);
            etSearch.setText(searchClub);
            getChildFragmentManager().beginTransaction().hide(fragmentKnltbListViewPlayers).commit();
            getChildFragmentManager().beginTransaction().show(fragmentKnltbListViewClubs).commit();
        }

        // Called on both lists whatever the mode, since a switch can leave either one mid-load.
        fragmentKnltbListViewPlayers.stopLoading();
        fragmentKnltbListViewClubs.stopLoading();

        // Puts the caret after the restored text.
        etSearch.setSelection(etSearch.getText().length());

        // Stop any scheduled searches
        if (timer != null) {
            timer.cancel();
        }
    }

    private void setViewSelected(TextView textView, boolean selected) {
        if (selected) {
            textView.setBackgroundResource(R.drawable.bg_rounded_blue_full);
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        } else {
            textView.setBackgroundResource(R.drawable.bg_rounded_blue_border);
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.txtBlue));
        }
    }

    /**
     * Debounce: any pending search is cancelled and a fresh one is scheduled KEY_STROKE_DELAY ms
     * after the latest edit.
     */
    private void searchWithDelay() {
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    // Timer tasks run off the main thread, so the search is posted to the UI
                    // thread, and it is skipped when the fragment has no activity.
                    requireActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchForPlayer();
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, KEY_STROKE_DELAY);
    }

    private void searchForPlayer() {
        // Called before each search, including ones that end up too short to send.
        volleyFeedLoader.cancelAll();

        String searchText = etSearch.getText().toString().trim();
        if (searchText.length() >= SEARCH_LENGTH) {
            if (isPlayerSearch) {
                searchPlayer = searchText;
                volleyFeedLoader.getKnltbPlayers(searchText, searchText);
            } else {
                searchClub = searchText;
                // Club search passes null for the first argument and the text second, the reverse
                // of the club screen's call by number.
                volleyFeedLoader.getKnltbClubs(null, searchText);
            }

            // Stays visible until onKnltbPlayersResult, onKnltbClubsResult or requestFailed hides
            // it; a short query hides it and leaves the old lists as they are.
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Storing a non-null list here makes onResume skip its reset later.
     */
    public void onKnltbPlayersResult(List<KnltbPlayer> knltbPlayers) {
        this.knltbPlayers = knltbPlayers;
        progressBar.setVisibility(View.INVISIBLE);
        fragmentKnltbListViewPlayers.setPlayers(getContext(), knltbPlayers);
    }

    public void onKnltbClubsResult(List<KnltbClub> knltbClubs) {
        this.knltbClubs = knltbClubs;
        progressBar.setVisibility(View.INVISIBLE);
        fragmentKnltbListViewClubs.setClubs(getContext(), knltbClubs);
    }

    /**
     * Hides the progress bar and shows a toast.
     */
    public void requestFailed() {
        progressBar.setVisibility(View.INVISIBLE);
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }

}
