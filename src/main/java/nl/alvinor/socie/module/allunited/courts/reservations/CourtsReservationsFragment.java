/*
 * Shows the user's court reservations under a court status header, using CourtsReservationsAdapter
 * and a divider decoration that leaves room under the last row for the new-reservation button. Two
 * independent requests fill the adapter: one for reservations and, when the module's preferences
 * allow it, one for court status. Each request start bumps requestStartedCount and each
 * completion, success or failure, bumps requestFinishedCount. The refresh spinner and loading view
 * are hidden once finished catches up with started. Loads run on creation, on pull-to-refresh and
 * when the window regains focus with a pending update for this module.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.new_reservation.NewReservationFragment;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class CourtsReservationsFragment
        extends Fragment {

    private final CourtsReservationsAdapter courtsReservationsAdapter = new CourtsReservationsAdapter();
    /**
     * Read from the "module" argument. The button click and loadTennisCourtStatus dereference it
     * without a null check, so the argument must be supplied.
     */
    private Module module;

    private View newReservationButton;
    private View loadingAnimationView;
    /**
     * Bottom offset for the last row; it is 0 until the button has been laid out.
     */
    private int verticalBottomSpace;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Both counters only grow over the fragment's lifetime, and their difference is the number of
     * requests still in flight. On the first load two start; the first reply makes finished 1 so
     * the spinner stays, and the second makes it 2 and hides it.
     */
    private int requestStartedCount;
    private int requestFinishedCount;

    public CourtsReservationsFragment() {
        super(R.layout.courts_reservations_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            module = (Module) getArguments().getSerializable("module");
        }

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // A pull reloads both sources. The spinner is stopped by the listeners through the
        // counters, not here.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadMyReservations();
            loadTennisCourtStatus();
        });

        newReservationButton = view.findViewById(R.id.new_reservation_button);
        newReservationButton.setOnClickListener(v -> NewReservationFragment.newInstance(module.get_id())
                                                                           .show(getChildFragmentManager(), "NEW_RESERVATION"));

        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        initToolbar();
        initRecyclerView();
        initVerticalBottomSpace();
        loadMyReservations();
        loadTennisCourtStatus();

        // Reloads only when removeObjectIdToUpdate returns true for this module's id, so focus
        // changes without a pending update make no request.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
            if (DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
                loadMyReservations();
                loadTennisCourtStatus();
            }
        });

        UtilAnalytics.logScreen(getContext(), "Tennis Courts Reservations");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        recyclerView.setAdapter(courtsReservationsAdapter);
        recyclerView.addItemDecoration(new CourtsReservationsDividerDecoration());
    }

    private void initVerticalBottomSpace() {
        // Posted so it runs after layout, when getHeight is no longer 0.
        newReservationButton.post(() -> {
            verticalBottomSpace = newReservationButton.getHeight();
            if (newReservationButton.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) newReservationButton.getLayoutParams();
                // Shifting left by one doubles the margin. A 56 px button with a 16 px bottom
                // margin gives 56 + 32 = 88 px.
                verticalBottomSpace += marginLayoutParams.bottomMargin << 1;
            }
        });
    }

    private void loadMyReservations() {
        new VolleyFeedLoader(new OnMyReservationsLoadedListener(), getContext()).getTennisCourtReservations("ALLUNITED_COURTS_RESERVATIONS");
        requestStartedCount++;
    }

    private void loadTennisCourtStatus() {
        // When preferences are missing or the status widget is hidden, no request is made and
        // started is not bumped, so the spinner waits only for reservations. The header then keeps
        // a null status and hides its widget.
        if (module.getPreferences() != null && !module.getPreferences().isWidgetCourtStatusHidden) {
            new VolleyFeedLoader(new OnTennisCourtStatusLoadedListener(), getContext()).getAllUnitedCourtStatus();
            requestStartedCount++;
        }
    }

    private final class CourtsReservationsDividerDecoration extends SocieDividerDecoration {

        private CourtsReservationsDividerDecoration() {
            super(getResources().getDimensionPixelSize(R.dimen.spacing_half));
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            RecyclerView.Adapter<?> adapter = parent.getAdapter();
            if (adapter != null) {
                int adapterItemCount = adapter.getItemCount();
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                // The last adapter position gets only the button space, in place of the spacing
                // the superclass would add.
                if (childAdapterPosition == adapterItemCount - 1) {
                    outRect.bottom = verticalBottomSpace;
                    return;
                }
            }

            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        protected boolean isSpacingVisible(int layoutType, int nextLayoutType) {
            // Spacing is requested only between neighbouring rows whose layout types are equal.
            return layoutType == nextLayoutType;
        }
    }

    private class OnMyReservationsLoadedListener
            extends VolleyFeedLoader.SocieVolleyFeedListener<TennisCourtReservation[]> {

        @Override
        public void onResponse(TennisCourtReservation... tennisCourtReservations) {
            courtsReservationsAdapter.setReservations(tennisCourtReservations);

            requestFinishedCount++;
            // Progress is hidden only once every started request has reported back.
            if (requestFinishedCount >= requestStartedCount) {
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            // A failed load is shown as no reservations. The empty varargs call yields the header
            // plus the no-results row and still advances the finished count.
            onResponse();
        }
    }

    private class OnTennisCourtStatusLoadedListener
            extends VolleyFeedLoader.SocieVolleyFeedListener<AppAllUnitedCourtStatus> {

        @Override
        public void onResponse(AppAllUnitedCourtStatus appAllUnitedCourtStatus) {
            courtsReservationsAdapter.setCourtStatus(appAllUnitedCourtStatus);

            requestFinishedCount++;
            if (requestFinishedCount >= requestStartedCount) {
                swipeRefreshLayout.setRefreshing(false);
                loadingAnimationView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);
            // A failed status load passes null, which hides the header's status widget, and still
            // advances the finished count.
            onResponse(null);
        }
    }
}
