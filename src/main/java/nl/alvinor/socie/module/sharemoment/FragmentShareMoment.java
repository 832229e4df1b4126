/*
 * Lists the moments of one module, or just one moment when a moment_id argument is given, with
 * paging, pull to refresh and a toolbar menu. onViewCreated reads the arguments, builds the views
 * and calls loadContents, which requests either the first page or the single moment through
 * VolleyFeedLoader. The public onMomentsLoaded, onMomentsInserted and onRequestFailed apply a
 * first page, a further page or a failure to the adapter. These methods and the scroll listener
 * share currentSkip, canLoadMore and isInsertingMoments, which allow only one paging request at a
 * time and track the offset of the next page. The list is also reloaded when the window regains
 * focus and the module was marked for an update.
 */
package nl.alvinor.socie.module.sharemoment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public class FragmentShareMoment extends Fragment {

    /**
     * Number of moments requested in each getMoments call, for the first page and for every later
     * page.
     */
    private static final int ITEMS_PER_REQUEST = 10;
    /**
     * The next page is requested once the last visible position is within this many items of the
     * end. With 20 adapter items, reaching position 15 triggers it, since 15 >= 20 - 5.
     */
    private static final int ITEMS_FROM_BOTTOM_TO_LOAD_MORE = 5;

    private final NewMomentsAdapter adapterShareMoment = new NewMomentsAdapter();

    private SwipeRefreshLayout swipeRefreshShareMoment;
    private RecyclerView recyclerShareMoment;

    private NoResultsView noResultsView;
    private LottieAnimationView animationLoading;
    private Toolbar toolbar;

    private String moduleId;
    private String momentId;

    /**
     * Offset for the next page: the number of moments received so far, minus the ones removed
     * since.
     */
    private int currentSkip;
    /**
     * True only after a non-empty page arrived and while no request is in flight; every request
     * and every failure sets it to false.
     */
    private boolean canLoadMore;
    /**
     * Lets onRequestFailed tell a failed later page apart from a failed first load.
     */
    private boolean isInsertingMoments;
    private Notification notification;

    public FragmentShareMoment() {
        super(R.layout.fragment_share_moment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readBundle(getArguments());

        toolbar = view.findViewById(R.id.toolbar);

        swipeRefreshShareMoment = view.findViewById(R.id.swipe_refresh_share_moment);
        // Pull to refresh runs the same path as the first load: page one of the list, or the
        // single moment again.
        swipeRefreshShareMoment.setOnRefreshListener(this::loadContents);

        recyclerShareMoment = view.findViewById(R.id.view_moments);
        noResultsView = view.findViewById(R.id.no_results_view);
        animationLoading = view.findViewById(R.id.animation_loading);

        initToolbar();
        setupRecyclerView();
        initNoResultsView();
        initWritePostView();

        loadContents();

        // reload the moments when the module was marked for an update
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            // Reloads only when the call reports that this module was marked for an update.
            if (DataController.getInstance().removeObjectIdToUpdate(moduleId)) {
                loadContents();
            }
        });

        UtilAnalytics.logScreen(getContext(), "Moments", null, null);
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            moduleId = bundle.getString("module_id");
            momentId = bundle.getString("moment_id");

            // Passed on to the adapter; a comment notification also hides the comment views in
            // setupRecyclerView.
            notification = (Notification) bundle.getSerializable("notification");
        }
    }

    private void initToolbar() {
        // When the module is not in DataController, the toolbar is set up without the module name.
        Module module = DataController.getInstance().getModule(moduleId);

        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            ToolbarHelper.init(toolbar);
        }

        // Both icons get the foreground color that matches the primary color, so they stay
        // readable on the toolbar.
        int foregroundColor = ColorHelper.getForegroundColor(getContext(), ColorHelper.getPrimaryColor(getContext()));
        TextDrawable searchDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        searchDrawable.setColor(foregroundColor);
        TextDrawable moreDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_ellipsis_v);
        moreDrawable.setColor(foregroundColor);

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.search_menu_item);
        searchItem.setIcon(searchDrawable);
        searchItem.setOnMenuItemClickListener(item -> {
            Bundle bundle = new Bundle();
            bundle.putString("module_id", moduleId);

            NavigationHelper.navigate(getContext(), R.id.search_moments_fragment, bundle);
            return true;
        });

        MenuItem moreItem = toolbar.getMenu().findItem(R.id.more_menu_item);
        moreItem.setIcon(moreDrawable);
        moreItem.setOnMenuItemClickListener(item -> {
            showMoreMenu();
            return true;
        });
    }

    private void setupRecyclerView() {
        Module module = DataController.getInstance().getModule(moduleId);
        SharedPreferences viewedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The time the about text was last viewed is stored per module, under the key prefix plus
        // the module id; it is 0 when it was never viewed.
        long lastAboutModified = viewedPreferences.getLong("MODULE_ABOUT_TEXT_VIEWED_MILLIS" + moduleId, 0);
        DateTime lastAboutTextViewed = new DateTime(lastAboutModified);
        // Without a modified date, any recorded view counts as seen; otherwise the view must come
        // after the change. Viewed at T1 and modified later at T2 gives false, so the about text
        // is shown again.
        boolean isAboutTextViewedAfterChange = (module == null || module.about == null || module.about.modified == null) ? lastAboutModified > 0 : lastAboutTextViewed.isAfter(module.about.modified);

        adapterShareMoment.setModule(module);
        adapterShareMoment.setNotification(notification);
        adapterShareMoment.setIsAboutVisible(!isAboutTextViewedAfterChange);
        // Only the full list pages; a single moment never loads more.
        if (momentId == null) {
            adapterShareMoment.setHasInfiniteScrolling(true);
        }
        // When the fragment was opened from a comment notification, the adapter hides both the
        // comment list and the write-comment field.
        if (NotificationHelper.isCommentNotification(notification)) {
            adapterShareMoment.setIsCommentsViewHidden(true);
            adapterShareMoment.setIsWriteCommentHidden(true);
        }

        RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(getContext());
        int dividerPadding = getResources().getDimensionPixelSize(R.dimen.spacing_three_quarter);
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(dividerPadding);

        recyclerShareMoment.setLayoutManager(layoutManager);
        recyclerShareMoment.setAdapter(adapterShareMoment);
        recyclerShareMoment.addItemDecoration(dividerDecoration);
        recyclerShareMoment.setItemViewCacheSize(10);
        recyclerShareMoment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // This runs on every scroll event near the end; repeated calls cause no extra
                // requests because insertMoments checks canLoadMore.
                if (lastVisible >= adapterShareMoment.getItemCount() - ITEMS_FROM_BOTTOM_TO_LOAD_MORE) {
                    onScrollReachedBottom();
                }
            }
        });
    }

    private void initNoResultsView() {
        Module module = DataController.getInstance().getModule(moduleId);
        noResultsView.setModule(module);

        if (momentId != null) {
            // a single moment was requested, so show that it was not found
            noResultsView.setText(R.string.common_not_found);
        } else {
            noResultsView.setText(R.string.moments_no_posts);
        }
    }

    private void initWritePostView() {
        // The write-post entry is offered only in the full list, not when a single moment is
        // shown.
        if (momentId == null) {
            adapterShareMoment.setOnWritePostClickListener((openFiles) -> {
                AddMomentBottomSheet.newInstance(moduleId, openFiles)
                        .show(getChildFragmentManager(), "ADD_MOMENT");
            });
        }
    }

    private void loadContents() {
        if (momentId != null) {
            loadMoment();
        } else {
            loadMoments();
        }
    }

    private void loadMoments() {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.getMoments(moduleId, ITEMS_PER_REQUEST, 0, false);
        // Paging is blocked until this first page arrives, so the scroll listener cannot request a
        // page against the old list.
        canLoadMore = false;
    }

    public void onMomentsLoaded(Moment... moments) {
        // Replaces the whole list and resets the offset: after 10 moments currentSkip is 10, so
        // the next page starts at 10.
        adapterShareMoment.setMoments(Arrays.asList(moments));
        swipeRefreshShareMoment.setRefreshing(false);
        // An empty result ends paging until the next full load.
        canLoadMore = moments.length > 0;
        animationLoading.setVisibility(View.GONE);

        currentSkip = moments.length;

        if (moments.length == 0) {
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
        }
    }

    private void onScrollReachedBottom() {
        insertMoments(currentSkip);
    }

    private void insertMoments(int skip) {
        // make sure it doesn't keep triggering the scroll reached bottom method
        // only load this for the main list, and not when viewing a single moment
        if (canLoadMore && momentId == null) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getMoments(moduleId, ITEMS_PER_REQUEST, skip, true);
            canLoadMore = false;
            isInsertingMoments = true;
        }
    }

    public void onMomentsInserted(Moment... moments) {
        adapterShareMoment.addMoments(Arrays.asList(moments));
        // An empty page stops paging. Otherwise the offset grows: 10 shown plus 7 inserted gives a
        // currentSkip of 17.
        canLoadMore = moments.length > 0;
        isInsertingMoments = false;

        currentSkip += moments.length;
    }

    public void onRequestFailed(int statusCode) {
        if (isInsertingMoments) {
            // keep the moments that are already shown
            isInsertingMoments = false;
            swipeRefreshShareMoment.setRefreshing(false);
        } else {
            // Called with no moments, this clears the list, stops the refresh spinner, hides the
            // loading animation and shows the no-results view.
            onMomentsLoaded();
        }
        // After any failure, no more pages are requested until a successful load sets this again.
        canLoadMore = false;
    }

    public void loadMoment() {
        loadMoment(momentId);
    }

    private void loadMoment(String momentId) {
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnMomentLoadedListener(), getContext());
        volleyFeedLoader.getMoment(moduleId, momentId);
        // A single moment never pages, so the scroll listener stays inert.
        canLoadMore = false;
    }

    public void onMomentRemoved(String momentId) {
        adapterShareMoment.removeMoment(momentId);
        // The server now holds one moment fewer before the offset, so with 10 moments shown and
        // one removed, the next page starts at 9 and none is skipped.
        currentSkip--;

        UtilAnalytics.logEvent(getContext(), "Moment Removed");
    }

    private void showMoreMenu() {
        // A detached fragment has no context, so no menu is shown; the requireContext calls below
        // would throw otherwise.
        if (getContext() == null) return;

        Module module = DataController.getInstance().getModule(moduleId);
        GenericBottomSheet bottomSheet = new GenericBottomSheet(requireContext());

        BottomSheetOption optionWritePost = new BottomSheetOption();
        optionWritePost.setIcon(requireContext(), R.string.fa_plus);
        optionWritePost.setLabel(requireContext(), R.string.moments_write_post);
        optionWritePost.setOnClickListener((v) -> {
            bottomSheet.dismiss();
            AddMomentBottomSheet.newInstance(moduleId).show(getChildFragmentManager(), "ADD_MOMENT");
        });

        BottomSheetOption optionMediaAndDocuments = new BottomSheetOption();
        optionMediaAndDocuments.setIcon(getContext(), R.string.fa_photo_video);
        optionMediaAndDocuments.setLabel(getString(R.string.moments_media_and_documents));
        optionMediaAndDocuments.setOnClickListener((v) -> {
            bottomSheet.dismiss();

            Bundle bundle = new Bundle();
            bundle.putSerializable("module", module);
            NavigationHelper.navigate(getContext(), R.id.moments_media_pager_fragment, bundle);
        });

        BottomSheetOption optionNotifcations = new BottomSheetOption();
        optionNotifcations.setIcon(requireContext(), R.string.fa_bell);
        optionNotifcations.setLabel(requireContext(), R.string.common_notifications_settings);
        optionNotifcations.setOnClickListener((v) -> {
            bottomSheet.dismiss();
            NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
        });

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        // Write post is offered only when the module preferences allow this user to post.
        if (module != null && module.getPreferences() != null && module.getPreferences().canUserPost) {
            bottomSheetOptions.add(optionWritePost);
        }

        BottomSheetOption optionAbout = null;
        if (module != null && module.about != null) {
            String aboutTitle = module.about.title;
            if (TextUtils.isEmpty(aboutTitle) && !TextUtils.isEmpty(module.about.description)) {
                // without a title the description is used as the label
                aboutTitle = module.about.description;
            }

            optionAbout = new BottomSheetOption();
            optionAbout.setIcon(getContext(), R.string.fa_info_circle);
            optionAbout.setLabel(aboutTitle);
            optionAbout.setOnClickListener((v) -> {
                bottomSheet.dismiss();
                Bundle bundle = new Bundle();
                bundle.putSerializable("module", module);
                NavigationHelper.navigate(getContext(), R.id.moments_about_fragment, bundle);
            });
        }

        // Order of the menu: write post (if allowed), media and documents, about (if present),
        // notification settings.
        bottomSheetOptions.add(optionMediaAndDocuments);
        if (optionAbout != null) {
            bottomSheetOptions.add(optionAbout);
        }
        bottomSheetOptions.add(optionNotifcations);

        bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        bottomSheet.show();
    }

    private class OnMomentLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Moment> {
        @Override
        public void onResponse(Moment moment) {
            // The single moment is passed as a one-item varargs call, so it goes through the same
            // display path as a first page.
            onMomentsLoaded(moment);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // On 403 the toolbar menu is cleared. The failure then goes to the fragment's handler,
            // which shows an empty list with the not-found text; no page load can be in flight,
            // because insertMoments never runs while momentId is set.
            if (statusCode == 403) {
                // access is denied, so clear the menu items and show no content
                toolbar.getMenu().clear();

                FragmentShareMoment.this.onRequestFailed(403);
            } else {
                // Any other status code gets the default handling of SocieVolleyFeedListener.
                super.onRequestFailed(statusCode, errorMessage);
            }
        }
    }
}
