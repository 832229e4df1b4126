/*
 * Shows one day of tennis court slots for a module in a two-way scrolling RecyclerView and lets
 * the user pick a slot key and post a reservation for the chosen players. Fragment arguments
 * supply the module, the date and the players. onResume either re-renders the cached TennisCourts
 * or loads them, using the plain overview request when no players are chosen and the slot request
 * otherwise. Every key choice, whether from the soon-available sheet, the confirm sheet's buttons
 * or the public setter, goes through setSelectedSlotKey, which updates the adapter, the confirm
 * sheet and the scroll position. Both bottom sheets feed their slide offsets into the list's
 * bottom padding.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.FragmentHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPlayerInput;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.tennis.TennisCourtLocation;
import nl.alvinor.socie.model.tennis.TennisCourtSlot;
import nl.alvinor.socie.model.tennis.TennisCourtSlotKey;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.ConfirmView;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.ReservationCreatedDialog;
import nl.alvinor.socie.module.allunited.courts.new_reservation.court_time.SoonAvailableView;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SimpleIconTextView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;

public class TennisCourtsFragment extends Fragment {
    /**
     * Divisor for the soon-available sheet's peek height; a 1400 pixel tall fragment view gives a
     * peek of 1400 / 3.5 = 400.
     */
    private static final float SOON_AVAILABLE_SIZE_DIVIDER = 3.5f;
    /**
     * Horizontal scale of the grid: one hour of slot time maps to 128 units before
     * ContextHelper.getDimensionPixelSize converts it, so a minute is 128 / 60 units.
     */
    private static final int WIDTH_PER_HOUR = 128;
    /**
     * Adds half a column of offset in scrollToNowTime.
     */
    private static final float HALF = 0.5f;
    /**
     * Pixels kept above a selected slot when scrollToSlotKey scrolls it into view from above.
     */
    public static final int SCROLL_TO_SLOT_MINIMAL_TOP_SPACE = 200;
    private static final float QUARTER = 0.25F;
    private RecyclerView slotsRecyclerView;
    private NoResultsView noResultsView;
    private TennisCourtsAdapter tennisCourtsAdapter;
    private TennisCourtsDividerDecoration tennisCourtsDividerDecoration;
    /**
     * Kept apart from the decoration so it can be applied when the decoration is created later and
     * restored when the reservation message is hidden.
     */
    private Integer lastItemBottomSpace;

    /**
     * Filled once from the "players" argument and handed by reference to the confirm view. Whether
     * it is empty decides which request loadOverview sends and whether a reservation message can
     * appear.
     */
    private final Collection<AppendedMembership> selectedPlayers = new ArrayList<>();
    private TennisCourts tennisCourts;
    private LocalDate date;
    /**
     * Key currently shown in the confirm sheet, or null. It is compared with other keys by
     * md5slotkey, ignoring case.
     */
    private TennisCourtSlotKey selectedSlotKey;
    private SoonAvailableView soonAvailableView;
    private View loadingAnimationView;
    private SimpleIconTextView reservationMessageView;
    private ConfirmView confirmView;
    /**
     * Slot that contains selectedSlotKey. It is only overwritten when a match is found, so it
     * keeps its old value after the key is cleared.
     */
    private TennisCourtSlot selectedSlot;
    /**
     * Read only when the adapter is built in initSlotsRecyclerView, so it has an effect only if
     * set before the view is created.
     */
    private boolean isCreatingReservation;
    private nl.alvinor.socie.model.Module module;

    public TennisCourtsFragment() {
        super(R.layout.tennis_courts_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // "players" is accepted only when it deserialises as an ArrayList; any other type leaves
        // selectedPlayers empty. module must end up non-null, because initSlotsRecyclerView and
        // loadOverview dereference it.
        if (getArguments() != null) {
            module = (nl.alvinor.socie.model.Module) getArguments().getSerializable("module");
            date = (LocalDate) getArguments().getSerializable("date");
            Serializable serializable = getArguments().getSerializable("players");
            if (serializable instanceof ArrayList) {
                selectedPlayers.addAll((Collection<? extends AppendedMembership>) serializable);
            }
        }

        // Without a date argument the fragment shows today's courts.
        if (date == null) {
            date = LocalDate.now();
        }

        slotsRecyclerView = requireView().findViewById(R.id.slots_recycler_view);

        noResultsView = view.findViewById(R.id.no_results_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);
        reservationMessageView = view.findViewById(R.id.reservation_message_view);
        soonAvailableView = view.findViewById(R.id.soon_available_view);

        // The recycler must be set up before the confirm and soon-available sheets, because their
        // callbacks call back into the adapter and the list padding.
        initSlotsRecyclerView();
        initSoonAvailableView();
        initConfirmView();

        // When the window regains focus, the overview reloads only if DataController reports this
        // module's id as pending an update. That call also removes the id, so one pending mark
        // causes one reload.
        ViewHelper.addWindowFocusReloadObserver(view, () -> {
                    if (getView() != null && module != null && DataController.getInstance().removeObjectIdToUpdate(module.get_id())) {
                        loadOverview();
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cached courts are only re-rendered, so coming back to the fragment neither refetches nor
        // scrolls to the current time again.
        if (tennisCourts != null) {
            updateOverview();
        } else {
            loadOverview();
        }
    }

    public TennisCourtSlot getSelectedSlot() {
        return selectedSlot;
    }

    public TennisCourtSlotKey getSelectedSlotKey() {
        return selectedSlotKey;
    }

    /**
     * Single entry point for changing the selected slot key; null clears the selection and hides
     * the confirm sheet. The soon-available sheet is always hidden here, and the list padding is
     * recomputed at slide offset 0 for the sheet that remains.
     */
    public void setSelectedSlotKey(TennisCourtSlotKey selectedSlotKey) {
        // If the new key's group is collapsed, the adapter's visibility for that group is changed
        // and the courts are rebound before the key is applied, so the key's slot is in the
        // adapter data when the fragment scrolls to it.
        if (selectedSlotKey != null && tennisCourtsAdapter.isGroupCollapsed(selectedSlotKey.groupName)) {
            tennisCourtsAdapter.setGroupVisibility(selectedSlotKey.groupName, false);
            tennisCourtsAdapter.setTennisCourts(tennisCourts);
        }

        // The adapter is given the previous key and then the new one, so it can update both the
        // slot losing the selection and the slot gaining it.
        tennisCourtsAdapter.updateSlotKey(this.selectedSlotKey);
        tennisCourtsAdapter.updateSlotKey(selectedSlotKey);
        this.selectedSlotKey = selectedSlotKey;
        updateSelectedSlot();

        soonAvailableView.setVisibility(View.GONE);

        if (selectedSlotKey != null) {
            confirmView.setSlotKey(selectedSlotKey);
            confirmView.setVisibility(View.VISIBLE);
            // Step buttons are enabled only when a neighbouring key exists in the same location,
            // as computed by getPreviousSlotKey and getNextSlotKey.
            confirmView.setDecreaseEnabled(getPreviousSlotKey() != null);
            confirmView.setIncreaseEnabled(getNextSlotKey() != null);
        } else {
            confirmView.setVisibility(View.GONE);
        }

        updateSlotsRecyclerViewBottomSpacing(0.0f);

        scrollToSlotKey(selectedSlotKey);
    }

    /**
     * Searches every location, slot and key in order and stops at the first key whose md5slotkey
     * matches the selection, ignoring case. Null entries at any level are skipped.
     */
    private void updateSelectedSlot() {
        if (tennisCourts != null && tennisCourts.locations != null && selectedSlotKey != null) {
            for (TennisCourtLocation location : tennisCourts.locations) {
                if (location != null && location.slots != null) {
                    for (TennisCourtSlot slot : location.slots) {
                        if (slot != null && slot.slotKeys != null) {
                            for (TennisCourtSlotKey slotKey : slot.slotKeys) {
                                if (slotKey != null && slotKey.md5slotkey != null && slotKey.md5slotkey.equalsIgnoreCase(selectedSlotKey.md5slotkey)) {
                                    selectedSlot = slot;
                                    return;
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * May be called before the view exists; the value is then applied when initSlotsRecyclerView
     * creates the decoration.
     */
    public void setDividerDecorationLastItemBottomSpace(Integer lastItemBottomSpace) {
        this.lastItemBottomSpace = lastItemBottomSpace;

        if (tennisCourtsDividerDecoration != null) {
            tennisCourtsDividerDecoration.setLastItemBottomSpace(lastItemBottomSpace);
        }
    }

    public void setGroupVisibility(String key, boolean visible) {
        tennisCourtsAdapter.setGroupVisibility(key, visible);
    }

    public void setIsCreatingReservation(boolean isCreatingReservation) {
        this.isCreatingReservation = isCreatingReservation;
    }

    /**
     * Builds the adapter and a layout manager that places items by lookups: a row number from the
     * adapter, and a start x and a width derived from the item's time. Time labels, slots and
     * other items such as location rows are sized differently.
     */
    private void initSlotsRecyclerView() {
        if (getContext() == null) {
            return;
        }

        tennisCourtsAdapter = new TennisCourtsAdapter(getContext(), module.getType(), isCreatingReservation);
        TennisCourtsLayoutManager layoutManager = new TennisCourtsLayoutManager();
        // Time labels are 32 wide at position 0 and 64 wide elsewhere. A slot is as wide as its
        // duration: a 90 minute slot gives 90 * 128 / 60 = 192 before conversion. Anything else,
        // or a slot missing a date, spans the full recycler width.
        layoutManager.setWidthLookUp(position -> {
            Object object = tennisCourtsAdapter.getItem(position);
            if (object instanceof LocalTime) {
                if (position == 0) {
                    return ContextHelper.getDimensionPixelSize(requireContext(), 32);
                } else {
                    return ContextHelper.getDimensionPixelSize(requireContext(), 64);
                }
            } else if (object instanceof TennisCourtSlot) {
                TennisCourtSlot slot = (TennisCourtSlot) object;
                if (slot.beginDate != null && slot.endDate != null) {
                    int minutes = Minutes.minutesBetween(slot.beginDate, slot.endDate).getMinutes();
                    return ContextHelper.getDimensionPixelSize(getContext(), minutes * 1f * WIDTH_PER_HOUR / 60);
                }
            }

            return slotsRecyclerView.getWidth();
        });
        layoutManager.setRowLookUp(position -> tennisCourtsAdapter.getItemRowNumber(position));
        // Start x of a time label is 32 plus its minute offset, so 09:30 gives 570 * 128 / 60 =
        // 1216, then 1248. A slot starts at 64 plus its begin minute, so a 09:30 slot starts at
        // 1280, and a midnight label past position 5 sits at 32 + 3072 = 3104. Position 0 and
        // undated slots start at 0.
        layoutManager.setStartPositionLookUp(position -> {
            Object object = tennisCourtsAdapter.getItem(position);
            if (object instanceof LocalTime && position > 0) {
                LocalTime localTime = (LocalTime) object;
                int minute = getMinuteOfDay(localTime);
                float width;
                if (localTime.getHourOfDay() == 0 && localTime.getMinuteOfHour() == 0 && position > 5) {
                    // A midnight column past the first positions is placed at the end of the day
                    width = 24 * 60 * WIDTH_PER_HOUR * 1f / 60;
                } else {
                    width = minute * WIDTH_PER_HOUR * 1f / 60;
                }

                return ContextHelper.getDimensionPixelSize(getContext(), 32 + width);
            } else if (object instanceof TennisCourtSlot) {
                TennisCourtSlot tennisCourtSlot = (TennisCourtSlot) object;
                if (tennisCourtSlot.beginDate != null) {
                    int minute = getMinuteOfDay(tennisCourtSlot.beginDate.toLocalTime());
                    float width = minute * WIDTH_PER_HOUR * 1f / 60;
                    return ContextHelper.getDimensionPixelSize(getContext(), 64 + width);
                }
            }

            return 0;
        });
        // Time labels are registered as vertical sticky views, and location groups and locations
        // as horizontal sticky views.
        layoutManager.addVerticalStickyViewType(TennisCourtsAdapter.TIME_VIEW_TYPE);
        layoutManager.addHorizontalStickyViewType(TennisCourtsAdapter.LOCATION_GROUP_VIEW_TYPE);
        layoutManager.addHorizontalStickyViewType(TennisCourtsAdapter.LOCATION_VIEW_TYPE);

        tennisCourtsDividerDecoration = new TennisCourtsDividerDecoration(getContext());
        // Applies any space set through setDividerDecorationLastItemBottomSpace before the view
        // existed.
        tennisCourtsDividerDecoration.setLastItemBottomSpace(lastItemBottomSpace);

        slotsRecyclerView.setLayoutManager(layoutManager);
        slotsRecyclerView.setAdapter(tennisCourtsAdapter);
        slotsRecyclerView.addItemDecoration(tennisCourtsDividerDecoration);

        // Added after the divider decoration and never removed again here.
        TimeIndicatorDecoration timeIndicatorDecoration = new TimeIndicatorDecoration(getContext());
        slotsRecyclerView.addItemDecoration(timeIndicatorDecoration);
    }

    /**
     * Only sliding matters for this sheet: each slide offset resizes the list's bottom padding, so
     * the last rows can still scroll clear of the sheet.
     */
    private void initSoonAvailableView() {
        soonAvailableView = requireView().findViewById(R.id.soon_available_view);

        soonAvailableView.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                updateSlotsRecyclerViewBottomSpacing(slideOffset);
            }
        });
    }

    private void initConfirmView() {
        confirmView = requireView().findViewById(R.id.confirm_view);
        confirmView.setSelectedPlayers(selectedPlayers);
        // CANCEL clears the selection, DECREASE moves to the previous key and any other change
        // moves to the next key. A missing neighbour yields null, which also clears the selection.
        confirmView.setOnTimeChangedListener(timeChange -> {
                    if (timeChange == ConfirmView.TimeChange.CANCEL) {
                        setSelectedSlotKey(null);
                    } else if (timeChange == ConfirmView.TimeChange.DECREASE) {
                        setSelectedSlotKey(getPreviousSlotKey());
                    } else {
                        setSelectedSlotKey(getNextSlotKey());
                    }
                }
        );
        confirmView.setOnConfirmButtonClickListener(v -> confirmReservation());
        confirmView.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Re-scrolls once the sheet is fully expanded, because the list's visible height
                // is smaller at that point.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    scrollToSlotKey(selectedSlotKey);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                updateSlotsRecyclerViewBottomSpacing(slideOffset);
            }
        });
    }

    /**
     * Posted so the sheets' heights are read after the pending layout. The padding is the larger
     * of the two sheets' visible heights at the given offset, so whichever sheet covers more of
     * the list sets it.
     */
    private void updateSlotsRecyclerViewBottomSpacing(float slideOffset) {
        slotsRecyclerView.post(() -> {
            int height1 = Math.round(soonAvailableView.getVisibleHeight(slideOffset));
            int height2 = Math.round(confirmView.getVisibleHeight(slideOffset));
            slotsRecyclerView.setPadding(0, 0, 0, Math.max(height1, height2));
        });
    }

    /**
     * Shows the loading view and fetches the day's courts. A response replaces tennisCourts,
     * re-renders and scrolls to the current time; a failure takes the same path with null, which
     * hides the loading view and shows the no-results text.
     */
    private void loadOverview() {
        loadingAnimationView.setVisibility(View.VISIBLE);

        VolleyFeedLoader.SocieVolleyFeedListener loadListener = new VolleyFeedLoader.SocieVolleyFeedListener<TennisCourts>() {
            @Override
            public void onResponse(TennisCourts response) {
                // A response that arrives after the fragment is detached is dropped.
                if (getContext() == null) {
                    return;
                }
                tennisCourts = response;
                updateOverview();
                scrollToNowTime();
            }

            @Override
            public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
                super.onRequestFailed(errorCode, errorMessage);

                onResponse(null);
            }
        };

        String dateString = date.toString("YYYY-MM-dd");
        // Without players the plain overview is requested. With players the slot request also
        // sends the comma-joined external references and the guest count from TennisCourtsHelper.
        if (selectedPlayers.isEmpty()) {
            new VolleyFeedLoader(loadListener, getContext()).getTennisCourtOverview(dateString, module.get_id());
        } else {
            new VolleyFeedLoader(loadListener, getContext()).getTennisCourtSlots(dateString, getExternalReferencesString(), module.get_id(), TennisCourtsHelper.getGuestAmount(selectedPlayers));
        }
    }

    /**
     * Rebinds the adapter, then refreshes the soon-available sheet, the reservation message and
     * the no-results view from the same tennisCourts, and finally hides the loading view.
     */
    private void updateOverview() {
        tennisCourtsAdapter.setTennisCourts(tennisCourts);

        showSoonAvailableDialog();
        updateReservationMessage();
        updateNoResultsView();

        loadingAnimationView.setVisibility(View.GONE);
    }

    /**
     * Posted so the first two children exist. Child 1's width is treated as the width of half an
     * hour: with a width of 100 at 10:00 (minute 600) the scroll is 100 * 0.5 + 100 * 600 / 30 =
     * 2050, minus the spacing dimension.
     */
    private void scrollToNowTime() {
        slotsRecyclerView.post(() -> {
            if (getContext() == null || slotsRecyclerView.getChildCount() <= 1) {
                return;
            }
            View view=slotsRecyclerView.getChildAt(1);
            int columnAmount = view.getWidth();
            float scroll = columnAmount * HALF + columnAmount * DateTime.now().getMinuteOfDay() / 30f - getResources().getDimension(R.dimen.spacing);
            slotsRecyclerView.scrollBy(Math.round(scroll), 0);
        });
    }

    /**
     * Joins the non-empty external references of non-null players with commas, so references "A1",
     * empty and "B2" give "A1,B2". No players give an empty string.
     */
    private String getExternalReferencesString() {
        StringBuilder stringBuilder = new StringBuilder(0);

        for (AppendedMembership selectedPlayer : selectedPlayers) {
            if (selectedPlayer == null) {
                continue;
            }

            if (!TextUtils.isEmpty(selectedPlayer.externalReference)) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }

                stringBuilder.append(selectedPlayer.externalReference);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Does nothing when there are no soon-available keys, so the sheet keeps its earlier
     * visibility in that case. Otherwise it peeks at the view height divided by 3.5, and choosing
     * a key in it selects that key here.
     */
    private void showSoonAvailableDialog() {
        if (getView() == null || tennisCourts == null || tennisCourts.soonAvailableSlotKeys == null || tennisCourts.soonAvailableSlotKeys.isEmpty()) {
            return;
        }
        soonAvailableView.setPeekHeight(Math.round(getView().getHeight() / SOON_AVAILABLE_SIZE_DIVIDER));
        soonAvailableView.setSlotKeys(tennisCourts.soonAvailableSlotKeys);
        soonAvailableView.setVisibility(View.VISIBLE);
        soonAvailableView.setOnSelectListener(this::setSelectedSlotKey);
        updateSlotsRecyclerViewBottomSpacing(0.0f);
    }

    /**
     * A message appears only while players are chosen. The server's reservationMessage wins;
     * otherwise a local text is shown when no slot key with a non-empty md5slotkey exists.
     */
    private void updateReservationMessage() {
        String message = null;
        if (!selectedPlayers.isEmpty()) {
            if (tennisCourts != null && !TextUtils.isEmpty(tennisCourts.reservationMessage)) {
                message = tennisCourts.reservationMessage;
            } else if (!hasAvailableSlot()) {
                message = getString(R.string.tennis_court_reservation_no_available_slot);
            }
        }
        if (message != null) {
            int color = getResources().getColor(R.color.white);

            reservationMessageView.setBackgroundResource(R.drawable.btn_primary_red);
            reservationMessageView.setIconText(R.string.fa_warning);
            reservationMessageView.setIconTextColor(color);
            reservationMessageView.setTitleText(message);
            reservationMessageView.setTitleTextColor(color);
            reservationMessageView.setVisibility(View.VISIBLE);

            // Posted so the message view has been laid out before its height and margins are read.
            // The decoration is removed and re-added so the list is laid out again with the new
            // bottom space under its last item.
            reservationMessageView.post(() -> {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) reservationMessageView.getLayoutParams();
                tennisCourtsDividerDecoration.setLastItemBottomSpace(reservationMessageView.getHeight()
                        + marginLayoutParams.topMargin
                        + marginLayoutParams.bottomMargin);
                slotsRecyclerView.removeItemDecoration(tennisCourtsDividerDecoration);
                slotsRecyclerView.addItemDecoration(tennisCourtsDividerDecoration);
            });
        } else {
            reservationMessageView.setVisibility(View.GONE);
            // Restores the bottom space given through setDividerDecorationLastItemBottomSpace once
            // the message is gone.
            tennisCourtsDividerDecoration.setLastItemBottomSpace(lastItemBottomSpace);
            slotsRecyclerView.removeItemDecoration(tennisCourtsDividerDecoration);
            slotsRecyclerView.addItemDecoration(tennisCourtsDividerDecoration);
        }
    }

    /**
     * True as soon as any slot key anywhere has a non-empty md5slotkey; null locations, slots and
     * slot lists are skipped.
     */
    private boolean hasAvailableSlot() {
        if (tennisCourts == null || tennisCourts.locations == null) {
            return false;
        }

        for (TennisCourtLocation tennisCourtLocation : tennisCourts.locations) {
            if (tennisCourtLocation == null || tennisCourtLocation.slots == null) {
                continue;
            }

            for (TennisCourtSlot tennisCourtSlot : tennisCourtLocation.slots) {
                if (tennisCourtSlot != null && tennisCourtSlot.slotKeys != null) {
                    for (TennisCourtSlotKey slotKey : tennisCourtSlot.slotKeys) {
                        if (!TextUtils.isEmpty(slotKey.md5slotkey)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * The previous key is tracked per location and reset for each one, so the first key of a
     * location has no predecessor and null is returned. Keys without an md5slotkey are never
     * remembered as predecessors.
     */
    private TennisCourtSlotKey getPreviousSlotKey() {
        if (tennisCourts != null && tennisCourts.locations != null && selectedSlotKey != null) {
            for (TennisCourtLocation location : tennisCourts.locations) {
                if (location != null && location.slots != null) {
                    TennisCourtSlotKey previousSlotKey = null;
                    for (TennisCourtSlot slot : location.slots) {
                        if (slot != null && slot.slotKeys != null) {
                            for (TennisCourtSlotKey slotKey : slot.slotKeys) {
                                if (slotKey != null && slotKey.md5slotkey != null) {
                                    if (slotKey.md5slotkey.equalsIgnoreCase(selectedSlotKey.md5slotkey)) {
                                        return previousSlotKey;
                                    } else {
                                        previousSlotKey = slotKey;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the key right after the selected one. It may come from the following slot of the
     * same location, but once the location holding the selection has been scanned, null is
     * returned rather than crossing into the next location.
     */
    private TennisCourtSlotKey getNextSlotKey() {
        if (tennisCourts != null && tennisCourts.locations != null && selectedSlotKey != null) {
            boolean foundCurrent = false;
            for (TennisCourtLocation location : tennisCourts.locations) {
                if (location != null && location.slots != null) {
                    for (TennisCourtSlot slot : location.slots) {
                        if (slot != null && slot.slotKeys != null) {
                            for (TennisCourtSlotKey slotKey : slot.slotKeys) {
                                if (foundCurrent) {
                                    return slotKey;
                                } else if (slotKey != null && slotKey.md5slotkey != null && slotKey.md5slotkey.equalsIgnoreCase(selectedSlotKey.md5slotkey)) {
                                    foundCurrent = true;
                                }
                            }
                        }
                    }
                    if (foundCurrent) {
                        return null;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Needs a selected key with a begin date. Players without an external reference are left out,
     * and the guest count for the whole group is put on the first remaining player only.
     */
    private void confirmReservation() {
        if (selectedSlotKey == null || selectedSlotKey.beginDate == null) {
            return;
        }

        String beginDate = selectedSlotKey.beginDate.toString("yyyy-MM-dd");

        List<AllUnitedTennisCourtsReservationPlayerInput> players = new ArrayList<>();
        for (AppendedMembership player : selectedPlayers) {
            if (player == null || TextUtils.isEmpty(player.externalReference)) {
                continue;
            }
            players.add(new AllUnitedTennisCourtsReservationPlayerInput(player.externalReference));
        }

        if (!players.isEmpty()) {
            players.get(0).guests = TennisCourtsHelper.getGuestAmount(selectedPlayers);
        }

        AllUnitedTennisCourtsReservationPostInput reservationInput = new AllUnitedTennisCourtsReservationPostInput(
                beginDate,
                selectedSlotKey.md5slotkey,
                players.toArray(new AllUnitedTennisCourtsReservationPlayerInput[0])
        );

        new VolleyFeedLoader(new OnReservationCreatedListener(), getContext()).postTennisCourtReservation(reservationInput);

        // The confirm sheet stays hidden after this call; on failure only the loading view is
        // hidden again.
        confirmView.setVisibility(View.GONE);
        loadingAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the reservation post. On success it marks the overview and reservations module types
     * for update, dismisses any enclosing dialog, shows the confirmation dialog, pops back to the
     * reservations screen while keeping it on the stack and logs the event.
     */
    private class OnReservationCreatedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void response) {
            // Skips all follow-up work if the fragment is detached by the time the response
            // arrives.
            if (getContext() == null) {
                return;
            }

            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");

            DialogFragment dialogFragment = FragmentHelper.getParentDialogFragment(TennisCourtsFragment.this);
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
            }
            new ReservationCreatedDialog(getContext()).show();

            NavController navController = NavigationHelper.getNavController(getContext());
            if (navController != null) {
                navController.popBackStack(R.id.courts_reservations_fragment, false);
            }

            UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Created");
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage errorMessage) {
            super.onRequestFailed(errorCode, errorMessage);

            loadingAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * Computes the selected key's rectangle in recycler coordinates and smooth-scrolls just enough
     * to show it. Nothing happens if the adapter has no position for the key or the child at that
     * index is not a SlotView.
     */
    private void scrollToSlotKey(TennisCourtSlotKey slotKey) {
        slotsRecyclerView.stopScroll();

        Integer position = tennisCourtsAdapter.getPosition(slotKey);

        if (position != null) {
            View slotView = slotsRecyclerView.getChildAt(position);

            if (slotView instanceof SlotView) {
                Rect slotRect = ((SlotView) slotView).getSlotKeyBounds(slotKey);

                Rect childRect = new Rect();
                childRect.left = slotView.getLeft() + slotRect.left;
                childRect.top = slotView.getTop() + slotRect.top;
                childRect.right = childRect.left + slotRect.right - slotRect.left;
                childRect.bottom = childRect.top + slotRect.bottom - slotRect.top;

                int margin = getResources().getDimensionPixelSize(R.dimen.spacing);

                int deltaX = childRect.right - slotsRecyclerView.getWidth() + margin;
                int deltaY = childRect.top - SCROLL_TO_SLOT_MINIMAL_TOP_SPACE;
                int bottomDelta = childRect.bottom - slotsRecyclerView.getHeight() + slotsRecyclerView.getPaddingBottom() + margin;
                // A rectangle cut off on the left scrolls left by that amount; otherwise the view
                // scrolls right only when the right edge plus margin passes the recycler width.
                deltaX = childRect.left < 0 ? childRect.left : Math.max(deltaX, 0);

                // A top closer than 200 pixels keeps the negative delta and scrolls up, so a top
                // at 150 scrolls up by 50. Otherwise it scrolls down only as far as needed: bottom
                // 1000, height 1200, padding 400 and margin 16 give 216.
                if (deltaY >= 0) {
                    deltaY = Math.max(bottomDelta, 0);
                }

                int finalDeltaX = deltaX;
                int finalDeltaY = deltaY;
                // Posted so the scroll runs after any layout caused by the selection change.
                slotsRecyclerView.post(() -> {
                    slotsRecyclerView.smoothScrollBy(finalDeltaX, finalDeltaY);
                });
            }
        }
    }

    /**
     * An empty or failed load shows the generic no-results text. The closed text is chosen only
     * when a response arrived without locations and with both its begin and end dates null.
     */
    private void updateNoResultsView() {
        if (tennisCourts == null || tennisCourts.locations == null || tennisCourts.locations.isEmpty()) {
            if (tennisCourts != null && tennisCourts.beginDate == null && tennisCourts.endDate == null) {
                noResultsView.setModule(module);
                noResultsView.setText(R.string.tennis_court_reservation_accommodation_closed);
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setModule(module);
                noResultsView.setText(R.string.common_status_no_results);
                noResultsView.setVisibility(View.VISIBLE);
            }
        } else {
            noResultsView.setVisibility(View.GONE);
        }
    }

    /**
     * Minutes since midnight, so 14:45 gives 14 * 60 + 45 = 885.
     */
    private int getMinuteOfDay(LocalTime localTime) {
        return localTime.getHourOfDay() * 60 + localTime.getMinuteOfHour();
    }
}
