/*
 * Month grid for the shifts module that marks each day with one colored dot per kind of shift on
 * that day. loadEvents, called by the base month fragment, requests the month's shifts for the
 * module, and onShiftsLoaded filters them by the shared category wrapper and turns them into
 * per-day color sets. Days that end up with no colors lose their click listener, so only days with
 * matching shifts can be picked.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.module.events.FragmentMonth;
import nl.alvinor.socie.module.events.WidgetMonthPickerDay;

public class FragmentMonthPickerShifts extends FragmentMonth {

    private String moduleId;
    private ShiftsCategory.Wrapper selectedCategory;

    public FragmentMonthPickerShifts() {

    }

    /**
     * The module id and month go into the arguments; the category wrapper is held by reference, so
     * a later change to the shared selection is picked up on the next load.
     */
    public static FragmentMonthPickerShifts newInstance(String moduleId, long month, ShiftsCategory.Wrapper selectedCategory) {
        Bundle bundle = new Bundle();
        bundle.putString("moduleId", moduleId);
        bundle.putLong("month", month);

        FragmentMonthPickerShifts fragment = new FragmentMonthPickerShifts();
        fragment.setArguments(bundle);
        // Day selection highlighting is turned off for this picker.
        fragment.setHighlightSelectedDays(false);
        fragment.selectedCategory = selectedCategory;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Read here so moduleId is set before loadEvents builds the request from it.
            moduleId = args.getString("moduleId");
        }
    }

    @Override
    protected void loadEvents() {
        // load all shifts for this month, colored by state / empty
        VolleyFeedLoader.VolleyFeedListener volleyFeedListener = new VolleyFeedLoader.VolleyFeedListener<AllUnitedShift[]>() {
            @Override
            public void onResponse(AllUnitedShift[] shifts) {
                onShiftsLoaded(shifts);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage error) {
                ToastHelper.showSocieErrorToast(getContext(), error);
            }
        };

        new VolleyFeedLoader(volleyFeedListener, getContext()).getAllUnitedShifts(moduleId, getMonth());
    }

    private void onShiftsLoaded(AllUnitedShift[] shifts) {
        // The response can arrive after the fragment has detached, when there is no context for
        // the colors; the result is then dropped.
        Context context = getContext();
        if(context == null){
            return;
        }

        // One slot per day of the shown month, for example 30 slots for a 30-day month.
        int daysInMonth = getMonth().dayOfMonth().getMaximumValue();

        // Sets, so several shifts of the same state on one day give a single dot of that color.
        List<Set<Integer>> listDayColorsPerDay = new ArrayList<>();
        for (int dayIndex = 0; dayIndex < daysInMonth; dayIndex++) {
            listDayColorsPerDay.add(new HashSet<Integer>());
        }

        // shift color per day:
        // released spot and registration open → yellow
        // open spots and registration open → green
        // otherwise → txtSecondary

        ShiftsCategory filterCategory = ShiftsCategory.ALL;
        // Without a wrapper the filter falls back to ALL.
        if(selectedCategory != null){
            filterCategory = selectedCategory.value;
        }
        boolean isShowAll = (filterCategory == ShiftsCategory.ALL);

        Membership me = DataController.getInstance().getMeMembership();

        for (AllUnitedShift shift : shifts) {
            // Day of month turned into a zero-based slot: a shift beginning on the 1st goes to
            // slot 0.
            int dayIndex = shift.getBeginDateTime().getDayOfMonth() - 1;

            boolean hasMyShift = ShiftHelper.getShiftVolunteerForMembership(shift, me) != null;

            boolean categoryIsMy = (filterCategory == ShiftsCategory.MY && hasMyShift);
            // OPEN keeps only shifts that begin in the future, have a positive open count, do not
            // include the user, and have registration open.
            boolean categoryIsOpen = (filterCategory == ShiftsCategory.OPEN && shift.getBeginDateTime().isAfterNow() && shift.getCountOpen() > 0 && !hasMyShift && shift.isRegistrationOpen);

            // ALL keeps every shift; MY and OPEN skip shifts that fail their test.
            if(!(isShowAll || categoryIsMy || categoryIsOpen)){
                continue;
            }

            // a released volunteer spot can be taken over
            boolean isReserved = false;
            // Any released volunteer on the shift sets the flag; the first one found is enough.
            for (AllUnitedShiftVolunteer volunteer : shift.getVolunteers()) {
                if (volunteer.isReleased()) {
                    isReserved = true;
                    break;
                }
            }

            // Yellow wins over green: a shift with a released spot shows yellow even when it also
            // has open spots. A shift with neither, or with registration closed, shows the
            // secondary text color. Example: a day with two green shifts and one closed shift gets
            // the set {green, secondary}.
            if (isReserved && shift.isRegistrationOpen) {
                listDayColorsPerDay.get(dayIndex).add(context.getResources().getColor(R.color.btnPrimaryYellow));
            } else if (ShiftHelper.getOpenSpots(shift) > 0 && shift.isRegistrationOpen) {
                listDayColorsPerDay.get(dayIndex).add(context.getResources().getColor(R.color.btnPrimaryGreen));
            } else {
                listDayColorsPerDay.get(dayIndex).add(context.getResources().getColor(R.color.txtSecondary));
            }
        }

        for (int tileIndex = 0; tileIndex < daysInMonth; tileIndex++) {
            WidgetMonthPickerDay widgetMonthPickerDay = getDayWidget(tileIndex);

            Set<Integer> dayColors = listDayColorsPerDay.get(tileIndex);
            widgetMonthPickerDay.setColors(dayColors);

            // An empty set means no shift passed the filter that day, so tapping the day does
            // nothing.
            if(dayColors.size() == 0){
                widgetMonthPickerDay.setOnClickListener(null);
            }
        }
    }
}
