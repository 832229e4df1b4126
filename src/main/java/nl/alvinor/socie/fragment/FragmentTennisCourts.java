/*
 * Shows one day of tennis court bookings as a grid: a tab per day, a 24-hour timeline, and one row
 * per court in which every slot is a view whose layout weight is its length in minutes out of
 * 1440. Loading runs in a chain: onResume calls getTennisDays, then onTennisDays builds the tabs,
 * getTennisCourtSlots sends a request through VolleyFeedLoader with this fragment,
 * onTennisCourtSlotsResult stores the answer, and updateView scrolls and rebuilds the rows through
 * initTennisCourts. The public methods onTennisDays, onTennisCourtSlotsResult and requestFailed
 * take the loaded data or the failure. A non-empty selectedPlayers list switches the screen into
 * booking mode: slots are fetched for those players, tapping available slots highlights them, and
 * a create panel fills the sliding bottom bar. With no players, tapping a reservation opens an
 * update panel in the same bottom bar instead.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtLocation;
import nl.alvinor.socie.model.tennis.TennisCourtSlot;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Holds the view references and the loaded state (days, courts, selected date, selected players
 * and selected slots) that the loading callbacks and click handlers share. All of them read and
 * write the same fields.
 */
public class FragmentTennisCourts extends Fragment {

    /**
     * Matched in onActivityResult: a result with this code and RESULT_OK replaces selectedPlayers
     * with the "selectedPlayers" extra.
     */
    public static final int REQUEST_CODE = 3;

    private LoadingViewHelper loadingViewHelper;
    private SlidingUpPanelLayout slidingLayout;
    private LinearLayout llCourts, llTimeLine, llCourtLabels;
    private HorizontalScrollView hScrollView;
    private TabLayout tabLayout;
    private FloatingActionButton floatingActionButton;

    /**
     * When non-null and non-empty, the fragment is in booking mode: slots are loaded for these
     * players, free slots show their description, the create panel is shown, and taps on
     * reservations are ignored by slotSelected.
     */
    private ArrayList<AppendedMembership> selectedPlayers;
    /**
     * Stays null until the first day list arrives; onResume uses null to decide between loading
     * days and only reloading slots.
     */
    private List<TennisDay> tennisDays;
    /**
     * The last slot result; updateView, toggleCourtLabelSlide and availableSlotSelected all read
     * from it, so it must be set before any of them runs.
     */
    private TennisCourts tennisCourts;
    private Module module;
    /**
     * Date in "yyyy-MM-dd" form, taken from the tag of the tapped tab; getTennisCourtSlots fills
     * it with today when it is still null.
     */
    private String dateSelected;
    /**
     * The reservation view currently dimmed to alpha 0.8; kept so its alpha can be restored when
     * another reservation is tapped or the bar is closed.
     */
    private View reservationSelected;
    /**
     * Hour to scroll to on the next updateView; 0 means none, and updateView resets it to 0 after
     * one use.
     */
    private int scrollToHour;
    /**
     * Shared open or closed state for every court label, flipped once per toggleCourtLabelSlide
     * after all labels are animated.
     */
    private boolean isCourtLabelOpened;

    private FragmentTennisReservationCreate fragmentTennisReservationCreate;
    private FragmentTennisReservationUpdate fragmentTennisReservationUpdate;
    /**
     * Tags (md5slotkey values) of the available slot views currently painted as selected, so the
     * next tap can repaint them first.
     */
    private ArrayList<String> availableSlotsSelected;

    /**
     * Reads the module by its "module_id" argument and, if present, a serialized player list; a
     * null bundle leaves both fields unchanged.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);

            if (bundle.containsKey("selectedPlayers")) {
                selectedPlayers = (ArrayList<AppendedMembership>) bundle.getSerializable("selectedPlayers");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tennis_courts, container, false);

        // Read data variables from bundle
        readBundle(getArguments());

        // Initialize views
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);

        slidingLayout = view.findViewById(R.id.slidingLayout);
        // Re-checks the floating button each time the panel changes state, so it appears only
        // while the bottom bar is out of the way.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (shouldFloatingActionButtonBeVisible()) {
                    floatingActionButton.show();
                } else {
                    floatingActionButton.hide();
                }
            }
        });

        tabLayout = view.findViewById(R.id.tabLayout);
        hScrollView = view.findViewById(R.id.hScrollView);
        floatingActionButton = view.findViewById(R.id.floatingActionButton);
        // Starts hidden; the slot result and the panel listener decide later whether it is shown.
        floatingActionButton.hide();

        llCourts = view.findViewById(R.id.llCourts);
        llTimeLine = view.findViewById(R.id.llTimeLine);
        llCourtLabels = view.findViewById(R.id.llCourtLabels);

        // Listen to the horizontal scrollview and set margin left to llCourtLabels for a pseudo sticky effect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    setCourtLabelsPosition(scrollX);
                }
            });
        } else {
            hScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    setCourtLabelsPosition(hScrollView.getScrollX());
                }
            });
        }

        // Tab colors and the hour header are built once per view; the days and courts are loaded
        // later in onResume.
        initTabLayout();
        initTimeLine();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs the view, so it runs here through requireView rather than in onCreateView.
        initToolbar();
        observeSelectedPlayers();

        // Screen logging depends on the module type; other types, or a null module, log nothing.
        if (module != null) {
            // Log screen
            if ("TENNIS_COURT_OVERVIEW".equalsIgnoreCase(module.getType())) {
                UtilAnalytics.logScreen(getContext(), "Tennis Courts Overview", null, null);
            } else if ("TENNIS_COURT_RESERVATION".equalsIgnoreCase(module.getType())) {
                UtilAnalytics.logScreen(getContext(), "Tennis Courts Reservations", null, null);
            }
        }
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        // The reservations menu is added only for the reservation module and only when the user
        // has a membership external reference.
        if (module != null && "TENNIS_COURT_RESERVATION".equalsIgnoreCase(module.getType()) && DataController.getInstance().getUserMembershipExternalReference() != null) {
            toolbar.inflateMenu(R.menu.tennis_court_reservations_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getItemId() == R.id.action_tennis_reservations) {
                        NavigationHelper.navigate(getContext(), R.id.tennis_court_reservations_fragment);

                        return true;
                    }

                    return false;
                }
            });
        }

        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        // The back arrow first closes an expanded or anchored bottom bar; only when the bar is not
        // visible does it navigate up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomBarVisible()) {
                    closeBottomBar();
                } else {
                    NavigationHelper.navigateUp(getContext());
                }
            }
        });
    }

    /**
     * Listens for a "selectedPlayers" value left in the saved state of the current back stack
     * entry, which is how another screen returns chosen players to this one.
     */
    private void observeSelectedPlayers() {
        NavController navController = NavigationHelper.getNavController(getContext());

        if (navController != null) {
            NavBackStackEntry navBackStackEntry = navController.getCurrentBackStackEntry();

            if (navBackStackEntry != null) {
                navBackStackEntry.getSavedStateHandle().getLiveData("selectedPlayers").observe(getViewLifecycleOwner(), selectedPlayers -> {
                    // Calling onResume by hand reruns the loading chain so the grid reloads in
                    // booking mode for the new players.
                    this.selectedPlayers = (ArrayList<AppendedMembership>) selectedPlayers;
                    onResume();
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing loads while the fragment is detached or being removed.
        if (isFragmentUIActive()) {
            if (tennisDays == null) {
                getTennisDays();
            } else {
                // The tabs are built only when empty, so returning to the screen does not add a
                // second set of tabs.
                if (tabLayout.getTabCount() == 0) {
                    setupTabLayout();
                }
                getTennisCourtSlots();
            }
        }
    }

    @Override
    public void onPause() {
        // Closing the bar on pause cancels a booking in progress or clears the selected
        // reservation, except when the activity is finishing anyway.
        if (getActivity() != null && !getActivity().isFinishing()) {
            closeBottomBar();
        }

        super.onPause();
    }

    private void getTennisDays() {
        loadingViewHelper.loading();

        // Only the reservation module asks the loader for days; every other type, including a null
        // module, builds days locally.
        if (module != null && module.getType().equalsIgnoreCase("TENNIS_COURT_RESERVATION")) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getTennisDays();
        } else {
            List<TennisDay> days = new ArrayList<>();
            Calendar calendar = Calendar.getInstance();

            // Seven local days starting from the current moment, for example today plus the next
            // six days, each stepping the same calendar one day ahead.
            for (int i = 0; i < 7; i++) {
                TennisDay tennisDay = new TennisDay();
                tennisDay.setBeginDate(calendar.getTime());
                days.add(tennisDay);

                // Set calendar 1 day ahead
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }

            onTennisDays(days);
        }
    }

    public void onTennisDays(List<TennisDay> tennisDays) {
        // Stored before the active check, so a result that arrives while the fragment is inactive
        // is still used by the next onResume.
        this.tennisDays = tennisDays;

        if (!isFragmentUIActive() || getContext() == null) {
            return;
        }

        // An empty list shows the "no results" state and stops here, so no slots are requested.
        if (tennisDays.size() > 0) {
            initFloatingActionButton();
            setupTabLayout();

            // Get Tennis Court Slots
            getTennisCourtSlots();
        } else {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.common_status_no_results);
        }
    }

    private void getTennisCourtSlots() {
        // Hide floatButton
        floatingActionButton.hide();
        loadingViewHelper.loading();

        // If dateSelected is null, set to today
        if (dateSelected == null) {
            // Same "yyyy-MM-dd" pattern as the tab tags, so the default date and a tapped tab
            // produce the same form.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateSelected = simpleDateFormat.format(Calendar.getInstance().getTime());
        }

        // With players selected, the booking endpoint is used; otherwise the overview is
        // requested, and only when a module exists.
        if (selectedPlayers != null && selectedPlayers.size() > 0) {
            // Get external reference comma separated
            String strExternalRefs = "";

            for (AppendedMembership selectedPlayer : selectedPlayers) {
                // Each reference is followed by a comma, so players with references "A" and "B"
                // give "A,B,".
                strExternalRefs += selectedPlayer.externalReference + ",";
            }

            // Get Tennis Court slots for reservation
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getTennisCourtSlots(dateSelected, strExternalRefs, this.module.get_id());
        } else if (module != null) {
            // Get Tennis Court availabilities
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getTennisCourtOverview(dateSelected, module.get_id());
        }
    }

    public void onTennisCourtSlotsResult(TennisCourts tennisCourts) {
        // A result for a fragment that is no longer active is dropped apart from restyling the
        // floating button.
        if (!isFragmentUIActive()) {
            initFloatingActionButton();
            return;
        }

        this.tennisCourts = tennisCourts;
        loadingViewHelper.hide();

        // Same rule as the panel listener: the button only shows with the bar hidden or
        // zero-height, in the reservation module, for a user with an external reference.
        if (shouldFloatingActionButtonBeVisible()) {
            floatingActionButton.show();
        } else {
            floatingActionButton.hide();
        }

        updateView();

        // Toon bottombar voor reservering
        if (selectedPlayers != null && selectedPlayers.size() > 0) {
            fragmentTennisReservationCreate = new FragmentTennisReservationCreate();
            fragmentTennisReservationCreate.setModule(module);
            fragmentTennisReservationCreate.setListener(FragmentTennisCourts.this, selectedPlayers, hasAvailableSlots(tennisCourts), tennisCourts.reservationMessage);

            try {
                if (getActivity() != null && !getActivity().isFinishing() && isFragmentUIActive()) {
                    // commitAllowingStateLoss lets the panel be swapped even after the state has
                    // been saved, at the cost of the change being lost on restore; any failure
                    // shows a toast and is recorded instead of crashing.
                    getChildFragmentManager().beginTransaction().replace(R.id.fragmentBottomBar, fragmentTennisReservationCreate, "fragmentBottomBar").commitAllowingStateLoss();
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.common_request_failed, Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // The collapsed height comes from the create-panel dimension, which keeps it separate
            // from the update-panel height used in slotSelected.
            slidingLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.bottom_bar_height_created));
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }

        // Set floating action button to the correct placement
        initFloatingActionButton();
    }

    private void updateView() {
        // requestFailed also calls this method, so it must tolerate a missing result by doing
        // nothing.
        if (!isFragmentUIActive() || tennisCourts == null) {
            // Do nothing
            return;
        }

        // Horizontal scroll position
        int scrollX = hScrollView.getScrollX();

        // Scroll to previous hour selected
        if (scrollToHour > 0) {
            // The hour comes from scrollToHour but the minute from the clock; with a 2880 px
            // timeline, hour 16 and minute 30 give (14 × 60 + 30) / 1440 × 2880 = 1740 px, two
            // hours before the chosen hour.
            scrollX = (int) (llTimeLine.getWidth() * (((scrollToHour - 2) * 60 + Calendar.getInstance().get(Calendar.MINUTE)) / (double) (24 * 60)));
        }

        // Scroll to current time
        if (scrollX == 0) {
            // With no earlier position, scrolls to two hours before now; at 14:30 on a 2880 px
            // timeline that is 750 / 1440 × 2880 = 1500 px.
            scrollX = (int) (llTimeLine.getWidth() * (((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 2) * 60 + Calendar.getInstance().get(Calendar.MINUTE)) / (double) (24 * 60)));
        }

        // The scroll runs in a posted runnable so it happens after the pending layout, when the
        // scroll view can reach the new position.
        if (hScrollView.getScrollX() != scrollX) {
            final int finalScrollPosition = scrollX;
            hScrollView.post(new Runnable() {
                @Override
                public void run() {
                    hScrollView.scrollTo(finalScrollPosition, 0);
                    setCourtLabelsPosition(finalScrollPosition);
                }
            });
        } else {
            setCourtLabelsPosition(scrollX);
        }

        // Cleared so a later reload does not jump back to the same hour.
        scrollToHour = 0;

        // Clear all courts
        initTennisCourts();
    }

    private void setCourtLabelsPosition(int marginLeft) {
        // Make a pseudo sticky column for the court labels depending on the horizontal scroll position
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Setting the left margin to the scroll distance moves the label column by the same amount
        // the content scrolled, so it stays at the visible left edge.
        params.setMargins(marginLeft, 0, 0, 0);

        llCourtLabels.setLayoutParams(params);
    }

    private void initTimeLine() {
        for (int i = 0; i < 24; i++) {
            // Hours below ten get a leading zero: 9 gives "9:00" of length four, which becomes
            // "09:00".
            String title = i + ":00";

            if (title.length() < 5) {
                title = "0" + title;
            }

            RelativeLayout relativeLayoutHour = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_tennis_time_slot, null);
            TextView tvTime = relativeLayoutHour.findViewById(R.id.tvTime);
            tvTime.setText(title);

            // Each hour takes weight 60, so the 24 headers total 1440, the same weight sum as
            // every court row, and the headers line up with the slots.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60);
            relativeLayoutHour.setLayoutParams(params);

            llTimeLine.addView(relativeLayoutHour);
        }
    }

    /**
     * Labels and rows are rebuilt from scratch on every update, so views from the previous day
     * never stay behind.
     */
    private void initTennisCourts() {
        // Remove all court label views
        llCourtLabels.removeAllViews();

        // Remove all courts
        llCourts.removeAllViews();

        if (tennisCourts.locations != null && tennisCourts.locations.size() > 0) {
            for (TennisCourtLocation tennisCourtLocation : tennisCourts.locations) {
                initTennisCourt(tennisCourtLocation);
            }
        } else {
            // Missing begin and end dates on the result mean the accommodation is closed, which
            // gets its own message; with a date but no locations, the usual no-results text is
            // shown.
            if (tennisCourts.beginDate == null && tennisCourts.endDate == null) {
                // If neither a begin date nor an end date has been set the accommodation is closed
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.tennis_court_reservation_accommodation_closed);
            } else {
                loadingViewHelper.noResults();
                loadingViewHelper.setText(R.string.common_status_no_results);
            }
        }
    }

    private void initTennisCourt(TennisCourtLocation tennisCourtLocation) {
        LinearLayout llCourt = new LinearLayout(getContext());
        // One unit of weight per minute of the day, so a slot's weight in minutes fixes its
        // position and width within the row.
        llCourt.setWeightSum(24 * 60);
        llCourt.setBackgroundColor(getResources().getColor(R.color.transparent));
        llCourt.setOrientation(LinearLayout.HORIZONTAL);

        // Margin between items
        final int scheduleRowHeight = getResources().getDimensionPixelSize(R.dimen.schedule_row_height);
        final int scheduleMargin = getResources().getDimensionPixelSize(R.dimen.schedule_row_margin);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scheduleRowHeight);
        llCourt.setLayoutParams(params);

        // Court label
        LinearLayout llCourtLabel = (LinearLayout) getLayoutInflater().inflate(R.layout.view_tennis_court_label, null);
        // The label row has the same height and bottom margin as the court row, so each label
        // stays level with its court.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scheduleRowHeight);
        params.setMargins(0, 0, 0, scheduleMargin);
        llCourtLabel.setLayoutParams(params);

        // Make sure court label is closed
        llCourtLabel.findViewById(R.id.llSlideContainer).setVisibility(View.GONE);

        llCourtLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCourtLabelSlide();
            }
        });

        // Set court label color
        if (tennisCourtLocation.color != null) {
            llCourtLabel.findViewById(R.id.imgCourt).setBackgroundColor(Color.parseColor(tennisCourtLocation.color));
        }

        // Short name
        TextView tvShortName = llCourtLabel.findViewById(R.id.tvShortName);
        llCourtLabel.findViewById(R.id.tvShortName).setVisibility(View.GONE);

        // The short name is shown only when preferences exist, do not hide short names, and the
        // court has a non-empty name.
        if (module.getPreferences() != null && !module.getPreferences().hideShortCourtNames() && tennisCourtLocation.name != null && tennisCourtLocation.name.length() > 0) {
            llCourtLabel.findViewById(R.id.tvShortName).setVisibility(View.VISIBLE);
            tvShortName.setText(tennisCourtLocation.shortName);

            int color = ColorHelper.getPrimaryColor(getContext());
            Drawable drawable = tvShortName.getBackground();

            if (drawable != null) {
                // mutate gives this view its own drawable state, so the color filter does not tint
                // other views sharing the same background.
                drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (!ColorHelper.isDarkColor(color)) {
                tvShortName.setTextColor(getResources().getColor(R.color.txtPrimary));
            }
        }

        ((TextView) llCourtLabel.findViewById(R.id.tvName)).setText(tennisCourtLocation.name);
        ((TextView) llCourtLabel.findViewById(R.id.tvSub)).setText(tennisCourtLocation.groupName);
        // The group key tag is how toggleCourtLabelSlide finds this label again.
        llCourtLabel.setTag(tennisCourtLocation.groupKey);
        llCourtLabels.addView(llCourtLabel);

        // Add activity views
        float totalWeight = 0;

        for (int i = 0; i < tennisCourtLocation.slots.size(); i++) {
            TennisCourtSlot tennisCourtSlot = tennisCourtLocation.slots.get(i);
            float weight;

            // A slot without keys is drawn as one block over its whole time span; a slot with keys
            // is split into its bookable parts.
            if (tennisCourtSlot.slotKeys == null || tennisCourtSlot.slotKeys.size() == 0) {
                // We verwerken een voorbeschikt slot waar geen baanvakken in zitten
                weight = getWeightForTimeSlot(tennisCourtSlot.endDate.toDate(), tennisCourtSlot.beginDate.toDate());
                totalWeight += weight;

                // Voeg een slot toe
                if ("closed".equalsIgnoreCase(tennisCourtSlot.type)) {
                    // Slot is gesloten
                    llCourt.addView(initTennisCourtSlotWithColor(weight, getResources().getColor(R.color.tennis_slot_closed), tennisCourtSlot.description));
                } else if (tennisCourtSlot.type != null && (tennisCourtSlot.type.equalsIgnoreCase("maxreservations") || tennisCourtSlot.type.equalsIgnoreCase("allowgrpblocked"))) {
                    // Slot mag niet gereserveerd worden
                    llCourt.addView(initTennisCourtSlotWithColor(weight, getResources().getColor(R.color.tennis_slot_blocked), tennisCourtSlot.description));
                } else if ("available".equalsIgnoreCase(tennisCourtSlot.status)) {
                    // Slot is beschikbaar
                    if (selectedPlayers != null && selectedPlayers.size() > 0) {
                        // The description of a free slot is shown only in booking mode; in the
                        // overview the block stays blank and cannot be tapped.
                        llCourt.addView(initTennisCourtSlotWithColor(weight, 0, tennisCourtSlot.description));
                    } else {
                        llCourt.addView(initTennisCourtSlotWithColor(weight, 0, null));
                    }
                } else {
                    // Slot is al gereserveerd
                    llCourt.addView(initTennisCourtSlotHovered(tennisCourtSlot, weight));
                }
            } else {
                // Consecutive keys take their width from the gap to the next key's start, so only
                // the last key uses its own duration.
                for (int ii = 0; ii < tennisCourtSlot.slotKeys.size(); ii++) {
                    TennisCourtSlotKey tennisCourtSlotKey = tennisCourtSlot.slotKeys.get(ii);

                    if (ii == 0) {
                        // For the first item, add an empty view for the diff
                        weight = getWeightForTimeSlot(tennisCourtSlotKey.beginDate.toDate(), tennisCourtSlot.beginDate.toDate());
                        totalWeight += weight;

                        // Add empty view
                        llCourt.addView(initTennisCourtSlotWithColor(weight, getResources().getColor(R.color.tennis_slot_closed), null));
                    }

                    // Add available slots
                    weight = tennisCourtSlotKey.duration;

                    if (ii < tennisCourtSlot.slotKeys.size() - 1) {
                        // Dit is een subonderdeel
                        weight = ((tennisCourtSlot.slotKeys.get(ii + 1).beginDate.getMillis() - tennisCourtSlotKey.beginDate.getMillis()) / 1000) / 60;
                    }

                    totalWeight += weight;
                    llCourt.addView(initTennisCourtSlotAvailable(tennisCourtSlotKey, weight));

                    if (ii == tennisCourtSlot.slotKeys.size() - 1) {
                        // For the last item, add an empty view for the diff
                        long remainingMillis = tennisCourtSlot.endDate.getMillis() - tennisCourtSlotKey.endDate.getMillis();

                        // Add empty view
                        if (remainingMillis > 0) {
                            weight = (remainingMillis / 1000) / 60;
                            totalWeight += weight;
                            llCourt.addView(initTennisCourtSlotWithColor(weight, 0, null));
                        }
                    }
                }
            }
        }

        // Only totals under 1400 get an end-of-day filler; a total of 1380 gets 1440 − 1380 = 60,
        // while 1420 gets none and the last 20 minutes of width stay empty.
        if (totalWeight < 1400) {
            // Add empty view at end of day
            float weight = (24 * 60) - totalWeight;
            llCourt.addView(initTennisCourtSlotWithColor(weight, getResources().getColor(R.color.tennis_slot_closed), null));
        }

        // Finally add the allucourts tennis court to the courts view
        RelativeLayout rlCourt = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, scheduleRowHeight);
        rlParams.setMargins(0, 0, 0, scheduleMargin);
        rlCourt.setLayoutParams(rlParams);

        rlCourt.addView(initHourSlots());
        rlCourt.addView(llCourt);

        llCourts.addView(rlCourt);
    }

    /**
     * Rounds the difference to whole minutes; getTimezoneOffset returns minutes and is negative
     * east of UTC.
     */
    private float getWeightForTimeSlot(Date endDate, Date beginDate) {
        float weight = Math.round((endDate.getTime() - beginDate.getTime()) / 1000f / 60f);

        // Correct for a change of timezone offset (daylight saving time) between both dates
        if (endDate.getTimezoneOffset() != beginDate.getTimezoneOffset()) {
            // On a night when the offset goes from −60 to −120, 01:00 to 04:00 local is 120 real
            // minutes; adding −60 − (−120) = 60 gives 180, the three hours shown on the grid.
            return weight + beginDate.getTimezoneOffset() - endDate.getTimezoneOffset();
        }

        return weight;
    }

    /**
     * Builds the background of one row: 24 hour cells of weight 60 each within 1440, matching the
     * timeline above.
     */
    private LinearLayout initHourSlots() {
        LinearLayout llHours = new LinearLayout(getContext());
        llHours.setWeightSum(24 * 60);
        llHours.setBackgroundColor(getResources().getColor(R.color.white));
        llHours.setOrientation(LinearLayout.HORIZONTAL);

        // Margin between items
        final int scheduleRowHeight = getResources().getDimensionPixelSize(R.dimen.schedule_row_height);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scheduleRowHeight);
        llHours.setLayoutParams(params);

        // Add activity views
        for (int i = 0; i < 24; i++) {
            RelativeLayout relativeLayoutHour = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_tennis_hour_slot, null);

            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 60);
            relativeLayoutHour.setLayoutParams(params);

            llHours.addView(relativeLayoutHour);
        }

        return llHours;
    }

    /**
     * The md5slotkey tag lets availableSlotSelected find and recolor this view by tag later.
     */
    private View initTennisCourtSlotAvailable(final TennisCourtSlotKey SlotKey, float weight) {
        View slotAvailable = new View(getContext());
        slotAvailable.setBackgroundColor(Color.parseColor(SlotKey.color));
        slotAvailable.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight));
        slotAvailable.setTag(SlotKey.md5slotkey);
        slotAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                availableSlotSelected(SlotKey);
            }
        });

        return slotAvailable;
    }

    /**
     * A color of 0 leaves the layout's own background; a non-null description sets its text and
     * makes a tap show it as a toast.
     */
    private View initTennisCourtSlotWithColor(float weight, int color, final String description) {
        LinearLayout llCourtSlot = (LinearLayout) getLayoutInflater().inflate(R.layout.view_tennis_court_slot, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);

        if (color != 0) {
            llCourtSlot.setBackgroundColor(color);
        }

        if (description != null) {
            TextView tvDescription = llCourtSlot.findViewById(R.id.tvDescription);
            tvDescription.setText(description);

            llCourtSlot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
                }
            });
        }

        llCourtSlot.setLayoutParams(params);
        return llCourtSlot;
    }

    /**
     * Draws a reservation or described block; a tap opens the reservation only when players exist
     * and canOpenReservation allows it.
     */
    private View initTennisCourtSlotHovered(final TennisCourtSlot slot, float weight) {
        LinearLayout llCourtSlot = (LinearLayout) getLayoutInflater().inflate(R.layout.view_tennis_court_slot_hovered, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        llCourtSlot.setLayoutParams(params);

        if (slot.players != null && slot.players.size() > 0) {
            llCourtSlot.setTag(slot.reservationId);
            llCourtSlot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() != null && canOpenReservation(slot)) {
                        slotSelected(view);
                    }
                }
            });
        }

        // Paint slot cell
        float[] outerR = new float[] { 10, 10, 10, 10, 10, 10, 10, 10 };
        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable backgroundShapeDrawable = new ShapeDrawable(roundRectShape);
        backgroundShapeDrawable.getPaint().setColor(ColorHelper.parseColor(slot.color));

        // Add gray shadow layer
        ShapeDrawable diagonalLinesShapeDrawable = new ShapeDrawable(roundRectShape);
        diagonalLinesShapeDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                int color = getResources().getColor(R.color.transparent_gray);

                // Every color and stop is the same, so the gradient paints a single flat gray.
                return new LinearGradient(0, 0, 0, height, new int[] {color, color, color, color}, new float[] {1, 1, 1, 1}, Shader.TileMode.REPEAT);
            }
        });

        // Stack the two layers
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { diagonalLinesShapeDrawable, backgroundShapeDrawable });
        // The gray layer is inset 4 at the top and the colored layer 4 at the bottom, leaving a
        // 4-pixel gray band below the colored block.
        layerDrawable.setLayerInset(0, 0, 4, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, 0, 4);
        llCourtSlot.findViewById(R.id.rlSlotBackground).setBackground(layerDrawable);

        // Text color follows the slot color: white on dark, primary text on light.
        if (ColorHelper.isDarkColor(slot.color)) {
            ((TextView) llCourtSlot.findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.white));
        } else {
            ((TextView) llCourtSlot.findViewById(R.id.tvName)).setTextColor(getResources().getColor(R.color.txtPrimary));
        }

        // Without players the block only shows a description, and this click listener replaces
        // none, because the reservation listener is set only when players exist.
        if (slot.players == null || slot.players.size() == 0) {
            // Not a reservation, just a description
            ((TextView) llCourtSlot.findViewById(R.id.tvName)).setText(slot.description);
            llCourtSlot.findViewById(R.id.rlAvatars).setVisibility(View.GONE);

            if (slot.description != null) {
                llCourtSlot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getContext(), slot.description, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // Reservation
            if (showAvatars()) {
                // Avatar 1
                if (slot.players.size() > 0) {
                    llCourtSlot.findViewById(R.id.tvName).setVisibility(View.GONE);
                    llCourtSlot.findViewById(R.id.rlAvatars).setVisibility(View.VISIBLE);

                    initAvatarSlot(llCourtSlot, R.id.viewAvatar1, slot.players.get(0));
                    ((TextView) llCourtSlot.findViewById(R.id.tvPlayerCount)).setText(String.valueOf(slot.players.size()));

                    // Color player counter if current user is in the reservation
                    if (isCurrentUserInSlotReservation(slot)) {
                        int color = ColorHelper.getPrimaryColor(getContext());
                        Drawable drawable = llCourtSlot.findViewById(R.id.tvPlayerCount).getBackground();

                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        }

                        if (!ColorHelper.isDarkColor(color)) {
                            ((TextView) llCourtSlot.findViewById(R.id.tvPlayerCount)).setTextColor(getResources().getColor(R.color.txtPrimary));
                        }
                    }
                } else {
                    // Make sure player 1 is invisible
                    llCourtSlot.findViewById(R.id.viewAvatar1).setVisibility(View.GONE);
                }

                // Avatar 2
                if (slot.players.size() > 1) {
                    initAvatarSlot(llCourtSlot, R.id.viewAvatar2, slot.players.get(1));
                } else {
                    // Make sure player 2 is invisible
                    llCourtSlot.findViewById(R.id.viewAvatar2).setVisibility(View.GONE);
                }

                // Avatar 3
                if (slot.players.size() > 2) {
                    initAvatarSlot(llCourtSlot, R.id.viewAvatar3, slot.players.get(2));
                } else {
                    // Make sure player 3 is invisible
                    llCourtSlot.findViewById(R.id.viewAvatar3).setVisibility(View.GONE);
                }

                // Avatar 4
                if (slot.players.size() > 3) {
                    initAvatarSlot(llCourtSlot, R.id.viewAvatar4, slot.players.get(3));
                } else {
                    // Make sure player 4 is invisible
                    llCourtSlot.findViewById(R.id.viewAvatar4).setVisibility(View.GONE);
                }
            } else {
                // All avatars and player count is hidden
                llCourtSlot.findViewById(R.id.rlAvatars).setVisibility(View.GONE);
            }
        }

        return llCourtSlot;
    }

    private void initAvatarSlot(LinearLayout llCourtSlot, int avatarId, AllUnitedTennisCourtsReservationPlayer player) {
        RelativeLayout viewAvatar = llCourtSlot.findViewById(avatarId);
        viewAvatar.setVisibility(View.VISIBLE);

        // Avatar
        TextView tvAvatar = viewAvatar.findViewById(R.id.tvAvatar);
        SimpleDraweeView imgAvatar = viewAvatar.findViewById(R.id.imgAvatar);
        tvAvatar.setText(MembershipHelper.getAvatarLetters(player.appendedMembership));

        String url = MembershipHelper.getAvatarUrl(getContext(), player.appendedMembership, true);

        // A null URL hides the image, leaving the letters from getAvatarLetters visible.
        if (url != null) {
            // Use provided url as avatar
            imgAvatar.setVisibility(View.VISIBLE);
            imgAvatar.setImageURI(url);
        } else {
            // Hide imgAvatar
            imgAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the tapped key and the following keys of the same slot that start before the tapped
     * key ends, paints them as selected, and passes the key to the create panel.
     */
    private void availableSlotSelected(TennisCourtSlotKey tennisCourtSlotKey) {
        // Clear de vorig aangeklikte tijdvakken
        if (availableSlotsSelected != null && getView() != null) {
            for (String availableSlotSelected : availableSlotsSelected) {
                if (getView().findViewWithTag(availableSlotSelected) != null) {
                    // The earlier selection is repainted using the color of the tapped key before
                    // the new selection is worked out.
                    getView().findViewWithTag(availableSlotSelected).setBackgroundColor(Color.parseColor(tennisCourtSlotKey.color));
                }
            }
        }

        availableSlotsSelected = new ArrayList<>();
        TennisCourtSlotKey availableSlotSelected = null;

        // Zoek de slotkeys die samen volgen
        for (TennisCourtLocation tennisCourtLocation : tennisCourts.locations) {
            for (TennisCourtSlot tennisCourtSlot : tennisCourtLocation.slots) {
                for (int i = 0; tennisCourtSlot.slotKeys != null && i < tennisCourtSlot.slotKeys.size(); i++) {
                    // Keys are matched on md5slotkey, ignoring case.
                    if (tennisCourtSlot.slotKeys.get(i).md5slotkey.equalsIgnoreCase(tennisCourtSlotKey.md5slotkey)) {
                        // Dit is het geselecteerde slot, daar kunnen we mee stoppen
                        availableSlotSelected = tennisCourtSlot.slotKeys.get(i);
                    }

                    // Only keys from the match onward are added, the match itself included; with
                    // keys at 10:00, 10:30, 11:00 and 11:30 and a tapped 10:30 key ending at
                    // 11:30, the tags for 10:30 and 11:00 are collected.
                    if (availableSlotSelected != null && tennisCourtSlot.slotKeys.get(i).beginDate.isBefore(availableSlotSelected.endDate)) {
                        // Deze slotkey is nodig om samen met het geselecteerde slot samen de tijdsduur te hebben gemarkeerd
                        availableSlotsSelected.add(tennisCourtSlot.slotKeys.get(i).md5slotkey);
                    }
                }

                // The search stops after the slot that held the match, so keys from other slots or
                // courts are never added.
                if (availableSlotSelected != null) {
                    break;
                }
            }

            if (availableSlotSelected != null) {
                break;
            }
        }

        if (getView() != null) {
            for (String selected : availableSlotsSelected) {
                if (getView().findViewWithTag(selected) != null) {
                    getView().findViewWithTag(selected).setBackgroundColor(getResources().getColor(R.color.area_selected));
                }
            }
        }

        // Passes only the tapped key; the extra keys are just painted.
        fragmentTennisReservationCreate.slotSelected(tennisCourtSlotKey);
    }

    /**
     * Reservations can be opened only outside booking mode; with players selected the tap does
     * nothing.
     */
    private void slotSelected(View view) {
        if (selectedPlayers == null || selectedPlayers.size() == 0) {
            if (view != null && view.getTag() != null) {
                view.setAlpha(0.8f);
            }

            // Undo the alpha of the previous reservation selected
            if (reservationSelected != null && !reservationSelected.equals(view)) {
                reservationSelected.setAlpha(1);
            }

            // Stel view in als de geselecteerde view
            reservationSelected = view;

            // A tagged view opens a new update panel for that reservation id; a null or untagged
            // view hides the bottom bar.
            if (reservationSelected != null && reservationSelected.getTag() != null) {
                // View is niet leeg, toon reservering bewerken
                fragmentTennisReservationUpdate = FragmentTennisReservationUpdate.newInstance(module.get_id());
                fragmentTennisReservationUpdate.setListener(FragmentTennisCourts.this, String.valueOf(reservationSelected.getTag()));

                if (getActivity() != null && isFragmentUIActive()) {
                    getChildFragmentManager().beginTransaction().replace(R.id.fragmentBottomBar, fragmentTennisReservationUpdate, "fragmentBottomBar").commitAllowingStateLoss();
                }

                slidingLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.bottom_bar_height_update));
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                // View is wel leeg, verberg balk onderaan
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        }
    }

    public void reloadTennisCourtSlots() {
        getTennisCourtSlots();
    }

    /**
     * Stored for the next updateView, which scrolls two hours before this hour and then clears it.
     */
    public void setHourSelected(int hourSelected) {
        scrollToHour = hourSelected;
    }

    /**
     * Clearing the players makes the next load use the overview and leave booking mode.
     */
    public void clearSelectedExternalReferences() {
        selectedPlayers = null;
    }

    /**
     * In booking mode the create panel cancels its booking; otherwise the selected reservation is
     * reset and the bar is given zero height and hidden.
     */
    public void closeBottomBar() {
        if (selectedPlayers != null && selectedPlayers.size() > 0) {
            // Cancel bottom bar creation
            if (fragmentTennisReservationCreate != null) {
                fragmentTennisReservationCreate.cancelReservation();
            }
        } else {
            // Passing null restores the dimmed reservation and forgets it.
            slotSelected(null);
            slidingLayout.setPanelHeight(0);
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Animates every court label the same way, using the shared flag for all of them.
     */
    private void toggleCourtLabelSlide() {
        for (final TennisCourtLocation tennisCourtLocation : tennisCourts.locations) {
            final View labelView = llCourtLabels.findViewWithTag(tennisCourtLocation.groupKey);

            TranslateAnimation transAnim;

            // Closing slides the slider left by one label width and hides the container only after
            // the animation ends, so it stays visible while it moves.
            if (isCourtLabelOpened) {
                // Close the labels
                int offset = getResources().getDimensionPixelSize(R.dimen.court_label_width) * -1;
                transAnim = new TranslateAnimation(0, offset, 0, 0);
                transAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        labelView.findViewById(R.id.llSlideContainer).setVisibility(View.GONE);
                        labelView.findViewById(R.id.vRightShadow).setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            } else {
                // Open the labels
                labelView.findViewById(R.id.vRightShadow).setVisibility(View.GONE);
                labelView.findViewById(R.id.llSlideContainer).setVisibility(View.VISIBLE);
                int offset = getResources().getDimensionPixelSize(R.dimen.court_label_width) * -1;
                transAnim = new TranslateAnimation(offset, 0, 0, 0);
            }

            transAnim.setDuration(300);
            // fillAfter keeps each label at its end position after the 300 ms animation.
            transAnim.setFillAfter(true);
            labelView.findViewById(R.id.llSlider).startAnimation(transAnim);
        }

        isCourtLabelOpened = !isCourtLabelOpened;
    }

    private void initTabLayout() {
        int backgroundColor = ColorHelper.getPrimaryColor(getContext());
        int textColor = getResources().getColor(R.color.white);

        // Text color follows the primary color: white on dark, primary text on light.
        if (!ColorHelper.isDarkColor(backgroundColor) && getContext() != null) {
            textColor = getContext().getResources().getColor(R.color.txtPrimary);
        }

        tabLayout.setBackgroundColor(backgroundColor);

        // Text color
        tabLayout.setTabTextColors(textColor, textColor);
        tabLayout.setSelectedTabIndicatorColor(textColor);
    }

    private void setupTabLayout() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat simpleDateDayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());

        for (TennisDay tennisDay : tennisDays) {
            // Get day name
            if (tennisDay.getBeginDate() != null) {
                // Full weekday name in the default locale, replaced by the today or tomorrow
                // strings where they apply.
                String label = simpleDateDayFormat.format(tennisDay.getBeginDate());

                // Add today if date equals or tomorrow if date equals + 1 day
                if (DateUtils.isToday(tennisDay.getBeginDate().getTime())) {
                    label = getString(R.string.common_today);
                } else if (DateUtils.isToday(tennisDay.getBeginDate().getTime() - TimeUnit.DAYS.toMillis(1))) {
                    label = getString(R.string.common_tomorrow);
                }

                // Add tab
                tabLayout.addTab(tabLayout.newTab().setText(label).setTag(simpleDateFormat.format(tennisDay.getBeginDate().getTime())));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabTapped(String.valueOf(tab.getTag()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // On tab unselected, do nothing
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselected tab also reloads, so tapping the current day refreshes it.
                onTabTapped(String.valueOf(tab.getTag()));
            }
        });
    }

    /**
     * Reloads slots for the tapped day, and outside booking mode also closes any open reservation
     * panel.
     */
    private void onTabTapped(String dateSelected) {
        this.dateSelected = dateSelected;
        // Get Tennis Court Slots
        getTennisCourtSlots();

        if (selectedPlayers == null || selectedPlayers.size() == 0) {
            // Close bottom bar
            closeBottomBar();
        }
    }

    /**
     * On failure the grid is redrawn from the last loaded result; updateView does nothing if there
     * is none.
     */
    public void requestFailed() {
        if (isFragmentUIActive()) {
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            loadingViewHelper.hide();
            updateView();
        }
    }

    private void initFloatingActionButton() {
        if (getContext() != null) {
            int drawableColor = ColorHelper.getPrimaryColor(getContext());
            int drawableIconColor = ContextCompat.getColor(getContext(), R.color.white);

            if (!ColorHelper.isDarkColor(drawableColor)) {
                drawableIconColor = ContextCompat.getColor(getContext(), R.color.txtPrimary);
            }

            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(drawableColor));
            floatingActionButton.setColorFilter(drawableIconColor);
            // Opens the reservation screen for the same module, passing its id as "module_id".
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("module_id", module.get_id());

                    // Open tennis reservations
                    NavigationHelper.navigate(getContext(), R.id.tennis_court_reservation_fragment, bundle);
                }
            });
        }
    }

    /**
     * Only expanded or anchored counts as visible; a collapsed bar lets the back arrow navigate
     * up.
     */
    public boolean isBottomBarVisible() {
        if (slidingLayout == null) {
            return false;
        }

        return slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED;
    }

    /**
     * True when any player's external reference equals the user's, ignoring case; false with no
     * user reference or no players.
     */
    private boolean isCurrentUserInSlotReservation(TennisCourtSlot slot) {
        String externalReference = DataController.getInstance().getUserMembershipExternalReference();

        if (slot != null && externalReference != null && slot.players != null && slot.players.size() > 0) {
            for (AllUnitedTennisCourtsReservationPlayer player : slot.players) {
                if (player.externalReference.equalsIgnoreCase(externalReference)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True as soon as any slot key has a non-empty md5slotkey, meaning at least one slot can be
     * booked.
     */
    private boolean hasAvailableSlots(TennisCourts tennisCourts) {
        if (tennisCourts != null && tennisCourts.locations != null && tennisCourts.locations.size() > 0) {
            for (TennisCourtLocation tennisCourtLocation : tennisCourts.locations) {
                if (tennisCourtLocation.slots != null && tennisCourtLocation.slots.size() > 0) {
                    for (TennisCourtSlot tennisCourtSlot : tennisCourtLocation.slots) {
                        if (tennisCourtSlot.slotKeys != null && tennisCourtSlot.slotKeys.size() > 0) {
                            for (TennisCourtSlotKey tennisCourtSlotKey : tennisCourtSlot.slotKeys) {
                                if (tennisCourtSlotKey.md5slotkey != null && tennisCourtSlotKey.md5slotkey.length() > 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Avatars are shown unless preferences say to hide them; a null module shows none.
     */
    private boolean showAvatars() {
        // By default show avatars
        return module != null && (module.getPreferences() == null || !module.getPreferences().hideMembershipAvatars());
    }

    /**
     * The reservation module opens details when preferences allow it or the user plays in the
     * reservation; the overview module opens them only when preferences allow; other types never
     * do.
     */
    private boolean canOpenReservation(TennisCourtSlot tennisCourtSlot) {
        if (module.getType().equalsIgnoreCase("TENNIS_COURT_RESERVATION") && (module.getPreferences().isReservationDetailsVisible() || isCurrentUserInSlotReservation(tennisCourtSlot))) {
            // The module type is court reservation and details are visible or it is the user's reservation so return true
            return true;
        } else if (module.getType().equalsIgnoreCase("TENNIS_COURT_OVERVIEW") && module.getPreferences().isReservationDetailsVisible()) {
            // The module type is court overview and details are visible so return true;
            return true;
        }

        // Details are not visible so return false
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                selectedPlayers = (ArrayList<AppendedMembership>) data.getExtras().getSerializable("selectedPlayers");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Used before every view update so callbacks that arrive late do not touch a detached or
     * removed fragment.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    private boolean shouldFloatingActionButtonBeVisible() {
        // Shown only when the bar is hidden or has zero height, the module is the reservation
        // type, and the user has a membership external reference.
        return (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN || slidingLayout.getPanelHeight() == 0) && module.getType().equalsIgnoreCase("TENNIS_COURT_RESERVATION") && DataController.getInstance().getUserMembershipExternalReference() != null;
    }
}
