/*
 * Shows a module's members in a grouped, fast-scrolling list, or only a search entry point when
 * the module prefers that. newInstance puts the module id into the arguments, and onViewCreated
 * resolves the module from it before binding views and configuring the search button,
 * pull-to-refresh and the recycler with its divider and sticky-header decorations. Unless
 * search-only mode applies, loadMembers fetches members through VolleyFeedLoader. The response
 * fills the adapter grouped by the module's groupBy preference, hides the loading animation, stops
 * refreshing and decides whether the search button is shown.
 */
package nl.alvinor.socie.module.members;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.simplecityapps.recyclerview_fastscroll.interfaces.OnFastScrollStateChangeListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.SocieDividerDecoration;

/**
 * Displays a list of all the members.
 */
public class FragmentMemberships extends Fragment {

    /**
     * The search button is shown only when the response holds at least this many members: for
     * example, 4 members hide it and 5 show it.
     */
    private static final int SHOW_SEARCH_VIEW_MINIMAL_MEMBERSHIP_COUNT = 5;

    //region fields
    private final AdapterMemberships adapterMemberships = new AdapterMemberships();
    /**
     * This is set by readBundle from the "module_id" argument. It stays null without arguments,
     * and a null module means members are loaded ungrouped.
     */
    private Module module;
    private View loadingAnimation;
    private SwipeRefreshLayout membersSwipeRefresh;
    private FastScrollRecyclerView membersRecyclerView;
    private TextView searchText;
    private TextView searchButton;
    //endregion

    //region Factory
    public static FragmentMemberships newInstance(String moduleId) {
        Bundle arguments = new Bundle();
        // The key must match the one read in readBundle.
        arguments.putString("module_id", moduleId);
        FragmentMemberships fragment = new FragmentMemberships();
        fragment.setArguments(arguments);
        return fragment;
    }
    //endregion

    //region Lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_memberships, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This must run before the setup calls, because isShowMembersOnSearch and the search click
        // handler read module.
        readBundle();

        searchButton = view.findViewById(R.id.search_button);
        membersSwipeRefresh = view.findViewById(R.id.members_swipe_refresh);
        membersRecyclerView = view.findViewById(R.id.members_recycler_view);
        searchText = view.findViewById(R.id.search_text);
        loadingAnimation = view.findViewById(R.id.loading_animation);

        setupSearchButton();
        setupMembersSwipeRefresh();
        setupMembersRecycler();
        setupShowMembersOnSearch();

        // In search-only mode nothing is fetched. The swipe refresh layout is hidden too, so
        // loadMembers is never reached.
        if (!isShowMembersOnSearch()) {
            loadMembers();
        }
    }
    //endregion

    //region Initialisation
    private void readBundle() {
        Bundle bundle = getArguments();

        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    private void setupSearchButton() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                // The whole module object is passed to the search screen, not just its id.
                arguments.putSerializable("module", module);
                NavigationHelper.navigate(getContext(), R.id.search_memberships_fragment, arguments);
            }
        });

        // Relative compound drawables need API 17. On older devices the button keeps no icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TextDrawable fontAwesome = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
            fontAwesome.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));
            searchButton.setCompoundDrawablesRelativeWithIntrinsicBounds(fontAwesome, null, null, null);
        }
    }

    private void setupMembersSwipeRefresh() {
        membersSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers();
            }
        });
    }

    private void setupMembersRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        membersRecyclerView.setLayoutManager(layoutManager);
        membersRecyclerView.setAdapter(adapterMemberships);

        // The layout manager and adapter are set regardless, but the decorations need a context,
        // so they are skipped when the fragment has none.
        if (getContext() == null) {
            return;
        }

        int paddingSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext(), paddingSpacing) {
            @Override
            protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
                // A divider is drawn only between two consecutive rows of the same view type, so
                // there is none between a header and a member.
                return layoutType == nextLayoutType;
            }

            @Override
            protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
                // Extra spacing appears only where a member row is followed by a family-name row,
                // which separates one group from the next.
                return layoutType == AdapterMemberships.VIEW_TYPE_MEMBER && nextLayoutType == AdapterMemberships.VIEW_TYPE_FAMILY_NAME;
            }
        };
        membersRecyclerView.addItemDecoration(dividerDecoration);

        // Add distinct header view for each group
        WidgetTextHeader widgetTextHeader = new WidgetTextHeader(getContext());
        HeaderItemDecoration.OnUpdateHeaderListener listener = new HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader>() {
            @Override
            public void onUpdate(WidgetTextHeader header, int position) {
                // The header shows the adapter item at the given position, read as a String.
                header.setText(adapterMemberships.getItemAt(position, String.class));
            }
        };

        HeaderItemDecoration<WidgetTextHeader> headerItemDecoration = new HeaderItemDecoration<>(widgetTextHeader, listener);
        membersRecyclerView.addItemDecoration(headerItemDecoration);

        // Disable pull-to-refresh while fast scrolling
        membersRecyclerView.setFastScrollEnabled(true);
        // Pull-to-refresh is turned off while the fast scroller is dragged, so a drag near the top
        // does not start a reload. It is turned back on when the drag ends.
        membersRecyclerView.setOnFastScrollStateChangeListener(new OnFastScrollStateChangeListener() {
            @Override
            public void onFastScrollStart() {
                membersSwipeRefresh.setEnabled(false);
            }

            @Override
            public void onFastScrollStop() {
                membersSwipeRefresh.setEnabled(true);
            }
        });
    }

    private void setupShowMembersOnSearch() {
        boolean showMembersOnSearch = isShowMembersOnSearch();

        if (showMembersOnSearch) {
            // Only the search-only case changes visibility here. Otherwise the visibilities from
            // the layout stay as they are until loadMembers adjusts them.
            membersSwipeRefresh.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            loadingAnimation.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isShowMembersOnSearch() {
        // All three checks must pass, so a missing module or missing preferences falls back to the
        // full member list.
        return module != null && module.getPreferences() != null && module.getPreferences().showMembersOnSearch;
    }
    //endregion

    //region Load data
    private void loadMembers() {
        Context context = getContext();

        // Load members
        VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>> listener = new VolleyFeedLoader.SocieVolleyFeedListener<List<MembersResponse>>(context) {
            @Override
            public void onResponse(List<MembersResponse> membersResponseList) {
                // This stays null when there is no module or no preferences, and the adapter
                // receives it as is.
                String groupedBy = null;

                if (module != null && module.getPreferences() != null) {
                    groupedBy = module.getPreferences().groupBy;
                }

                adapterMemberships.setMembers(membersResponseList, groupedBy);
                loadingAnimation.setVisibility(View.GONE);
                // This stops the spinner for both the first load and a pull-to-refresh, since both
                // go through this listener.
                membersSwipeRefresh.setRefreshing(false);

                // Only show the search button when there are enough members
                int visibility = membersResponseList.size() >= SHOW_SEARCH_VIEW_MINIMAL_MEMBERSHIP_COUNT ? View.VISIBLE : View.GONE;
                searchButton.setVisibility(visibility);
            }
        };

        // The loader reports back through the listener, and onResponse is the only callback
        // overridden here.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, context);
        volleyFeedLoader.getMembers();
    }
    //endregion
}
