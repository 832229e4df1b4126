/*
 * Screen listing the birthdays of one module, whose id comes from the "module_id" argument. A load
 * starts when the view is created, on pull-to-refresh and from the window-focus observer. Each
 * load goes through VolleyFeedLoader and ends in OnBirthdaysLoadedListener, which hands the result
 * to BirthdaysAdapter, stops both loading indicators and toggles the empty state. Only on the
 * first response does the list smoothly scroll so that today's section header sits at the top.
 */
package nl.alvinor.socie.module.birthdays;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.Birthday;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;

import org.joda.time.DateTime;

public class BirthdaysFragment extends Fragment {

    private String moduleId;

    private SwipeRefreshLayout refreshLayout;
    private View loadingAnimationView;

    private RecyclerView birthdaysRecyclerView;
    private BirthdaysAdapter birthdaysAdapter;

    private View emptyContainer;
    private View emptyContentTextView;

    /**
     * Cleared after the first response so later reloads keep the user's scroll position.
     */
    private boolean scrollToTodayAfterLoading = true;

    public BirthdaysFragment() {
        super(R.layout.birthdays_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if the fragment was created without arguments.
        moduleId = requireArguments().getString("module_id");

        birthdaysRecyclerView = view.findViewById(R.id.birthdays_recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        emptyContainer = view.findViewById(R.id.empty_container);
        emptyContentTextView = view.findViewById(R.id.empty_content_text_view);

        initToolbar();
        setupRefreshLayout();
        setupRecyclerView();
        setupEmptyContentClickListener();

        ViewHelper.addWindowFocusReloadObserver(view, this::loadBirthdays);

        loadBirthdays();

        UtilAnalytics.logScreen(getContext(), "Birthdays", null, null);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_notifications_settings) {
                    NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
                    return true;
                }
                return false;
            }
        });

        ToolbarHelper.init(toolbar);

        Module module = DataController.getInstance().getModule(moduleId);

        if (module != null) {
            toolbar.setTitle(module.getName());

            // The notification settings action shows only for module types that can be followed.
            // If the module is unknown, the title and menu stay as the layout defines them.
            boolean showNotificationSettingsButton = ModuleHelper.canFollowModuleType(module.getType());
            toolbar.getMenu().findItem(R.id.action_notifications_settings).setVisible(showNotificationSettingsButton);
        }
    }

    private void setupRefreshLayout() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBirthdays();
            }
        });
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        birthdaysRecyclerView.setLayoutManager(layoutManager);
        birthdaysAdapter = new BirthdaysAdapter(moduleId);
        birthdaysRecyclerView.setAdapter(birthdaysAdapter);

        int dividerSpacing = getResources().getDimensionPixelSize(R.dimen.spacing_half);
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(dividerSpacing);
        birthdaysRecyclerView.addItemDecoration(dividerDecoration);
    }

    private void loadBirthdays() {
        // A new listener and loader are built for each load; the listener gets the context as it
        // is at call time.
        VolleyFeedLoader.SocieVolleyFeedListener<Birthday[]> listener = new OnBirthdaysLoadedListener(getContext());
        new VolleyFeedLoader(listener, getContext()).getBirthdays(moduleId);
    }

    private void setupEmptyContentClickListener() {
        emptyContentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationHelper.navigate(getContext(), R.id.notification_settings_fragment);
            }
        });
    }

    private final class OnBirthdaysLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Birthday[]> {

        private OnBirthdaysLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Birthday... birthdaysArray) {
            List<Birthday> birthdays = Arrays.asList(birthdaysArray);
            // The context is read at response time; once the fragment has lost it, it is null and
            // setBirthdays ignores the result.
            birthdaysAdapter.setBirthdays(BirthdaysFragment.this.getContext(), birthdays);

            refreshLayout.setRefreshing(false);
            loadingAnimationView.setVisibility(View.GONE);

            // The empty state is based on the raw response length, before the adapter drops
            // birthdays that have no date.
            if (birthdaysArray.length == 0) {
                emptyContainer.setVisibility(View.VISIBLE);
            } else {
                emptyContainer.setVisibility(View.GONE);
            }

            if (scrollToTodayAfterLoading) {
                int scrollPosition = -1;

                for (int i = 0; i < birthdays.size(); i++) {
                    Birthday birthday = birthdays.get(i);

                    if (birthday.getBirthday() != null && birthday.getBirthday().getYear() == DateTime.now().getYear() && birthday.getBirthday().getDayOfYear() == DateTime.now().getDayOfYear()) {
                        scrollPosition = i;
                        break;
                    }
                }

                // Index 0 is skipped because no earlier birthdays means the today header is
                // already the first row. Otherwise one earlier header precedes the birthdays; for
                // example, a first today birthday at index 3 gives Earlier at 0, birthdays at 1 to
                // 3 and Today at 4, so position 4 is scrolled to. This assumes the response is in
                // the date order the adapter groups by.
                if (scrollPosition > 0) {
                    scrollToPosition(scrollPosition + 1);
                }

                scrollToTodayAfterLoading = false;
            }
        }

        private void scrollToPosition(int position) {
            // Returns without scrolling when the fragment has no context, since the scroller is
            // built from one.
            Context context = BirthdaysFragment.this.getContext();
            if (context == null) {
                return;
            }

            RecyclerView.SmoothScroller smoothScroller = new BirthdayScroller(context);
            smoothScroller.setTargetPosition(position);
            RecyclerView.LayoutManager layoutManager = birthdaysRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.startSmoothScroll(smoothScroller);
            }
        }
    }

    /**
     * Smooth scroller used to bring today's section header into view.
     */
    private static final class BirthdayScroller extends LinearSmoothScroller {

        private BirthdayScroller(Context context) {
            super(context);
        }

        // Align the target item with the top of the list
        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }

}
