/*
 * Shows a search dialog for finding club memberships by typed text and adding the chosen one to a
 * tennis court reservation. Each text change restarts a one-second timer, and pressing the
 * keyboard search action searches at once. Either way searchForMembers runs and, once there are
 * enough characters, asks a loader for matches within the module id passed to newInstance. Results
 * come back through onMembershipsSearchResult, which fills the list. A tapped membership is handed
 * to whichever reservation fragment was set through setListeners, unless it is already in the list
 * given to setPlayers.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.TennisCourtReservationFragment;
import nl.alvinor.socie.adapter.AdapterTennisMemberships;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentTennisReservationUpdate;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.util.Util;

public class DialogMembershipsSelect extends DialogFragment {

    /**
     * Milliseconds of typing silence before a search runs.
     */
    private static final int KEY_STROKE_DELAY = 1000;
    private static final int SEARCH_LENGTH = 3; // min chars before searching

    /**
     * Holds only the most recently scheduled search, so searchWithDelay can cancel it when another
     * keystroke arrives.
     */
    private Timer                         timer;
    private EditText                      etSearch;
    private TextView                      tvClear;
    private ProgressBar                   etProgressBar;
    private ListView                      listView;
    /**
     * Latest search result, read by position in the list click handler; it stays null until the
     * first result arrives.
     */
    private List<AppendedMembership>      memberships;
    private String                          moduleId;

    private VolleyFeedLoader              volleyFeedLoader;
    private LoadingViewHelper             loadingViewHelper;

    /**
     * Memberships already in the reservation. It starts empty so the duplicate check in
     * onMembershipClicked still works when setPlayers is never called; contains relies on
     * AppendedMembership equality.
     */
    private ArrayList<AppendedMembership> players = new ArrayList<>();
    private TennisCourtReservationFragment tennisCourtReservationFragment;
    private FragmentTennisReservationUpdate fragmentTennisReservationUpdate;

    /**
     * Stores the module id in the fragment arguments so it survives the fragment being recreated;
     * onCreate reads it back.
     */
    public static DialogMembershipsSelect newInstance(String _moduleId ) {
        Bundle args = new Bundle();
        args.putString("module_id", _moduleId);
        DialogMembershipsSelect dialogMembershipsSelect = new DialogMembershipsSelect();
        dialogMembershipsSelect.setArguments(args);
        return dialogMembershipsSelect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the dialog was created without newInstance, because no arguments exist then.
        Bundle args = requireArguments();
        moduleId = args.getString("module_id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_memberships_select, null);

        etProgressBar = view.findViewById(R.id.etProgressBar);
        etProgressBar.setVisibility(View.INVISIBLE);
        
        tvClear = view.findViewById(R.id.tvClear);
        FontAwesomeHelper.getInstance(getContext()).setIconFa(tvClear, "FAS_f00d"); // x
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires afterTextChanged, so a delayed search is scheduled;
                // with empty text it only shows the prompt again.
                etSearch.getText().clear();
                listView.setAdapter(null);
                etProgressBar.setVisibility(View.INVISIBLE);
                tvClear.setVisibility(View.VISIBLE);

                loadingViewHelper.setText(R.string.common_enter_search_input);
                loadingViewHelper.show();
            }
        });

        etSearch = view.findViewById(R.id.etSearch);
        etSearch.requestFocus();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The activity is needed to hide the keyboard, so the action is left unhandled
                // when the fragment is detached.
                if((actionId == EditorInfo.IME_ACTION_SEARCH) && (getActivity() != null)) {
                    searchForMembers();
                    Util.hideKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) {
                // Every edit, including clearing, restarts the delay rather than searching at
                // once.
                searchWithDelay();
            }
        });

        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions map straight onto the memberships list the current adapter was built from.
            if(memberships.size() > 0 && memberships.get(position) != null){
                    onMembershipClicked(memberships.get(position));
                }
            }
        });

        // Kept so searchForMembers can call cancelAll on it before starting a new search.
        volleyFeedLoader = new VolleyFeedLoader(this, getContext());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getActivity(), view, null);
        // The dialog opens in the "enter search input" state until a search returns.
        loadingViewHelper.noResults();
        loadingViewHelper.setText(R.string.common_enter_search_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(view);
        builder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Cancels any pending timer before scheduling a new one, so only the last keystroke counts.
     * For example, typing "abc" quickly schedules three timers, cancels two of them, and runs one
     * search one second after "c".
     */
    private void searchWithDelay() {

        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so it checks that the activity
                // is still alive and posts the search to the UI thread, where the views may be
                // touched.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            searchForMembers();
                        }
                    });
                }
            }
        }, KEY_STROKE_DELAY);
    }

    private void searchForMembers() {

        volleyFeedLoader.cancelAll();

        String searchText = etSearch.getText().toString();

        // For example, "ab" (2 characters) resets the list to the prompt, while "abc" (3
        // characters) sends a request.
        if (searchText.length() >= SEARCH_LENGTH) {

            // While the request runs, the spinner replaces the clear control;
            // onMembershipsSearchResult or requestFailed swaps them back.
            etProgressBar.setVisibility(View.VISIBLE);
            tvClear.setVisibility(View.INVISIBLE);

            VolleyFeedLoader.SocieVolleyFeedListener listener = new VolleyFeedLoader.SocieVolleyFeedListener<List<AppendedMembership>>(getContext()) {

                @Override
                public void onResponse(List<AppendedMembership> allUnitedTennisCourtPlayers) {
                    onMembershipsSearchResult(allUnitedTennisCourtPlayers);
                }
            };

            // The search uses a fresh loader wired to the listener above, so the response reaches
            // onMembershipsSearchResult.
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            loader.getAllUnitedTennisCourtsSearchPlayers(moduleId, searchText);

        } else {

            listView.setAdapter(null);
            etProgressBar.setVisibility(View.INVISIBLE);
            tvClear.setVisibility(View.VISIBLE);

            loadingViewHelper.setText(R.string.common_enter_search_input);
            loadingViewHelper.show();

        }
    }

    /**
     * Stores the result and restores the controls. The adapter is attached only while the dialog
     * is still showing and not being removed. An empty list switches the helper to its no-results
     * state instead.
     */
    public void onMembershipsSearchResult(List<AppendedMembership> _memberships) {

        memberships = _memberships;

        etProgressBar.setVisibility(View.INVISIBLE);
        tvClear.setVisibility(View.VISIBLE);

        if (memberships.size() > 0) {
            if (getDialog() != null && getDialog().isShowing() && !isRemoving()){
                AdapterTennisMemberships adapterMemberships = new AdapterTennisMemberships(getContext(), memberships);
                listView.setAdapter(adapterMemberships);
            }
            
            loadingViewHelper.hide();
        } else {
            loadingViewHelper.noResults();
            loadingViewHelper.show();
        }
    }

    /**
     * Restores the clear control and reports the failure with a toast; whatever the list showed
     * before stays in place.
     */
    public void requestFailed() {
        etProgressBar.setVisibility(View.INVISIBLE);
        tvClear.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Memberships without an external reference are ignored. The update fragment takes precedence
     * when both listeners are set, and the dialog closes after a non-duplicate tap even if no
     * listener was set.
     */
    private void onMembershipClicked(AppendedMembership _selectedMembership) {
        if (_selectedMembership.externalReference != null) {
            if (!players.contains(_selectedMembership)) {
                if (fragmentTennisReservationUpdate != null) {
                    fragmentTennisReservationUpdate.addMembershipToReservation(_selectedMembership.externalReference);
                } else if (tennisCourtReservationFragment != null) {
                    tennisCourtReservationFragment.addPlayer(_selectedMembership);
                }
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.tennis_court_reservation_duplicate_players, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Overload used when adding to an existing reservation; the member is passed on by its
     * external reference.
     */
    public void setListeners(FragmentTennisReservationUpdate _fragmentTennisReservationUpdate) {
        this.fragmentTennisReservationUpdate = _fragmentTennisReservationUpdate;
    }

    /**
     * Overload used when building a new reservation; the whole membership object is passed on.
     */
    public void setListeners(TennisCourtReservationFragment _tennisCourtReservationFragment) {
        this.tennisCourtReservationFragment = _tennisCourtReservationFragment;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it also affect
     * the duplicate check.
     */
    public void setPlayers(ArrayList<AppendedMembership> _players) {
        this.players = _players;
    }
}
