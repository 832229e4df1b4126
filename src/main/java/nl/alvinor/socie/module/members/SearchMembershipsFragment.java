package nl.alvinor.socie.module.members;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * Fragment to search for memberships in the members module.
 */
public class SearchMembershipsFragment extends Fragment {

    /** The minimum amount of characters needed before a search is done. */
    private static final int MINIMUM_SEARCH_CHARACTERS = 3;

    /** The delay between two keyboard inputs after which we do a new search. */
    private static final int SEARCH_DELAY_MILLISECONDS = 1000;

    /** EditText where the user can enter the search value */
    private EditText searchText;
    /**
     * Set to INVISIBLE at the start of every search and made VISIBLE again only in setMembers, so
     * old results never show next to the loader or the info text.
     */
    private View searchResultsContainer;

    /** List view used to display search results. */
    private RecyclerView searchResultsRecycler;

    /** Adapter for the search results. */
    private final AdapterSearchMemberships searchResultsAdapter = new AdapterSearchMemberships();

    /** TextView used to show info to the user. */
    private TextView searchInfoText;

    /** Loader animation to indicate that data is loading. */
    private LottieAnimationView loadingAnimation;

    /**
     * Timer to set a delay between two key inputs in which we wait for the user to press the next key.
     * If a new key is pressed within the delay we are waiting for more inputs before we display the results.
     */
    private Timer timer;

    /** The current module. */
    private Module module;

    /**
     * The layout is passed to the Fragment constructor so the Fragment inflates it itself;
     * onViewCreated only looks up the views.
     */
    public SearchMembershipsFragment() {
        super(R.layout.activity_search_memberships);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.searchText = requireView().findViewById(R.id.search_text);
        this.searchResultsContainer = requireView().findViewById(R.id.search_results_container);
        this.searchResultsRecycler = requireView().findViewById(R.id.search_results_recycler);
        this.searchInfoText = requireView().findViewById(R.id.search_info_text);
        this.loadingAnimation = requireView().findViewById(R.id.loading_animation);

        // requireArguments() throws if no arguments bundle was set; the cast result can still be
        // null, which setMembers allows for.
        this.module = (Module) requireArguments().getSerializable("module");

        setupToolbar();
        setupSearchText();
        setupSearchResultsRecycler();
        TextViewHelper.showKeyboard(this.searchText);

        UtilAnalytics.logScreen(this.getContext(), "Members Search");
    }

    @Override
    public void onPause() {
        super.onPause();
        Util.hideKeyboard(this.requireView()); // Hide keyboard when user leaves this screen
    }

    /** Configure the toolbar(title and navigation arrow) for this screen. */
    private void setupToolbar() {
        ToolbarHelper.init(requireView().findViewById(R.id.toolbar), getString(R.string.common_search));
    }

    /** Initialize the text input. */
    private void setupSearchText() {
        this.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Timer for this delay is used to prevent doing too many searches.
                // We wait for a few more key strokes before we do a new search.
                if (timer != null) {
                    // Cancelling the previous timer drops its pending search, so only the last
                    // keystroke within SEARCH_DELAY_MILLISECONDS triggers a request.
                    timer.cancel();
                }

                // A cancelled Timer cannot schedule new tasks, so a fresh one is needed for every
                // change.
                timer = new Timer();

                // Start new search request after x milliseconds.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Check if we are not showing some other page (in this case the Activity is null) before
                        // we start searching.
                        if (SearchMembershipsFragment.this.getActivity() == null) {
                            return;
                        }

                        // Run on UI thread required for searchMemberships
                        SearchMembershipsFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchMemberships();
                            }
                        });
                    }
                }, SEARCH_DELAY_MILLISECONDS);
            }
        });
        // The keyboard search action only hides the keyboard; the search itself always comes from
        // the delayed text watcher.
        this.searchText.setOnEditorActionListener(new OnSearchEditorActionListener());

        // Relative compound drawables are only available from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextDrawable searchIcon = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
            searchIcon.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));
            this.searchText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchIcon, null, null, null);
        }
    }

    /**
     * Listener that validates clicks on the search button of the keyboard.
     */
    private static class OnSearchEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Returning true consumes the search action; any other action returns false so the
            // default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                view.clearFocus();
                Util.hideKeyboard(view);
                return true;
            }

            return false;
        }
    }

    /**
     * Initialize the recycler containing the search results.
     */
    private void setupSearchResultsRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        this.searchResultsRecycler.setLayoutManager(layoutManager);
        this.searchResultsRecycler.setAdapter(this.searchResultsAdapter);

        // Setup divider between rows
        SocieDividerDecoration decoration = new SocieDividerDecoration(getContext());
        this.searchResultsRecycler.addItemDecoration(decoration);
    }

    /**
     * Do a search request and display the results.
     * If the search key is shorter than MINIMUM_SEARCH_CHARACTERS an info text is shown instead.
     */
    private void searchMemberships() {
        // The delayed task can fire after the fragment is detached; without a context no views are
        // touched.
        if (this.getContext() == null) {
            return;
        }

        // INVISIBLE keeps the results area's layout space while it is hidden during loading or
        // while the info text is shown.
        this.searchResultsContainer.setVisibility(View.INVISIBLE);

        // length() counts characters, so "ab" shows the info text and "abc" starts a request.
        if (this.searchText.length() >= MINIMUM_SEARCH_CHARACTERS) {
            this.searchInfoText.setVisibility(View.GONE);
            this.loadingAnimation.setVisibility(View.VISIBLE);

            // The key is captured here so the response can be matched against the text at the time
            // it arrives.
            final String searchKey = this.searchText.getText().toString();

            VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> volleyFeedListener = new VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>>(this.getContext()) {
                @Override
                public void onResponse(List<MembersResponse> response) {
                    // Stale responses are dropped: a reply for "jan" is ignored if the field now
                    // holds "jans", because the later "jans" request will update the list.
                    if (SearchMembershipsFragment.this.getContext() == null
                            || !searchKey.equals(SearchMembershipsFragment.this.searchText.getText().toString())) {
                        return;
                    }

                    setMembers(response);
                    // The analytics event is logged only for results that are actually shown.
                    UtilAnalytics.logEvent(SearchMembershipsFragment.this.getContext(), "Member List Search");
                }
            };

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(volleyFeedListener, this.getContext());
            volleyFeedLoader.getMembersSearch(searchKey);

        } else {
            this.searchInfoText.setVisibility(View.VISIBLE);
            this.loadingAnimation.setVisibility(View.GONE);
            this.searchInfoText.setText(getString(R.string.common_enter_search_input));
        }
    }

    /**
     * Place new content in the search result listview.
     *
     * @param members new content of the listview
     */
    private void setMembers(List<MembersResponse> members) {
        this.searchResultsContainer.setVisibility(View.VISIBLE);
        this.searchInfoText.setVisibility(View.GONE);
        this.loadingAnimation.setVisibility(View.GONE);

        // groupBy stays null when there is no module or the module has no preferences.
        String groupBy = module != null && module.getPreferences() != null ? module.getPreferences().groupBy : null;
        this.searchResultsAdapter.setMembers(members, groupBy);

        // With an empty list the container stays visible but empty, and the no-results text is
        // shown with it.
        if (members.size() == 0) {
            this.searchInfoText.setVisibility(View.VISIBLE);
            this.searchInfoText.setText(getString(R.string.common_status_no_results));
        }
    }
}
