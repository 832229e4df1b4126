/*
 * Tests the AllUnited shifts module against seeded data on a local SocieApiStandIn server. After
 * logIn and opening the module, showMonthOf selects the month tab of a seeded day and waits for a
 * named shift. Each test opens a shift and confirms a register, release or take over sheet, then
 * reads from standIn what the app sent to the matching path. It checks the screen after focusAfter
 * gives the window focus back, which makes the screen reload. The second test also steps the month
 * picker dialog to a later month and checks that only that month's shifts show.
 */
package nl.alvinor.socie.courts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.allunited_shifts.FragmentShifts;
import nl.alvinor.socie.module.allunited_shifts.ShiftFragment;
import nl.alvinor.socie.module.allunited_shifts.WidgetShift;
import nl.alvinor.socie.module.allunited_shifts.WidgetVolunteer;
import nl.alvinor.socie.module.events.WidgetMonthPickerDay;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** AllUnited shifts: the month's shifts, a shift, and registering for one with open places. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllUnitedShiftsTest {

    /**
     * Base path of the module's shift endpoints. The register, release and take_over paths are
     * built from it.
     */
    private static final String SHIFTS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000028/allunited_shifts";
    private static final String REGISTER = SHIFTS + "/register";

    /**
     * A new server for every test, so each test starts from the seed with nothing recorded yet.
     */
    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void registeringForAShiftWithOpenPlacesButNotForAFullOne() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000028");
        Fragment shifts = showMonthOf(main, "2026-12-28", "Referee");
        AppDriver.screenshot(main, "allunited_shifts");

        // A full shift offers no registration
        AppDriver.find(shifts.getView(), WidgetShift.class, "Referee").performClick();
        Fragment full = AppDriver.waitForTop(main, ShiftFragment.class, "Referee");
        assertTrue(AppDriver.texts(full.getView()).contains("This shift is full"));
        // GONE, not INVISIBLE: the register button takes no space at all on a full shift.
        assertEquals(View.GONE, full.getView().findViewById(R.id.button_register).getVisibility());

        // The bar shift: one of its two places is open
        main.onBackPressed();
        Fragment shiftsAgain = showMonthOf(main, "2026-12-20", "Bar shift");
        AppDriver.find(shiftsAgain.getView(), WidgetShift.class, "Bar shift").performClick();
        Fragment shift = AppDriver.waitForTop(main, ShiftFragment.class, "Bar shift");
        List<String> texts = AppDriver.texts(shift.getView());
        assertTrue(texts.toString(), texts.contains("1 volunteer needed") && texts.contains("Serve drinks in the clubhouse"));
        AppDriver.screenshot(main, "allunited_shift");
        shift.getView().findViewById(R.id.button_register).performClick();
        // The register sheet is the latest Dialog Robolectric recorded, and its own
        // button_register confirms the registration.
        Dialog register = ShadowDialog.getLatestDialog();
        register.findViewById(R.id.button_register).performClick();

        // standIn.get answers null for the path until the app has sent to it. The array's first
        // element is then read as the object the app sent.
        AppDriver.waitUntil("the registration", () -> standIn.get(REGISTER) != null);
        JsonObject sent = standIn.get(REGISTER).getAsJsonArray().get(0).getAsJsonObject();
        // The date sent must equal the text form that seedDay gives for the seeded day.
        assertEquals(SocieApiStandIn.seedDay("2026-12-20").toString(), sent.get("date").getAsString());
        assertEquals("BAR1", sent.get("code").getAsString());

        // Registered: the shift read back as the sheet closes has the user as its volunteer, its last place taken
        focusAfter(main, register);
        // The reload arrives from the server after the focus change, so its text is awaited, not
        // read at once.
        AppDriver.waitUntil("the registration read back", () -> AppDriver.texts(shift.getView()).toString().contains("You are registered"));
        // Once the user holds the last open place, the shift shows as full.
        assertTrue(AppDriver.texts(shift.getView()).contains("This shift is full"));
        AppDriver.screenshot(main, "allunited_shift_registered");
        main.onBackPressed();
        Fragment registered = showMonthOf(main, "2026-12-20", "Bar shift");
        AppDriver.waitUntil("the registration in the month", () -> AppDriver.texts(AppDriver.find(registered.getView(), WidgetShift.class, "Bar shift")).contains("You are registered"));
    }

    @Test
    public void aShiftIsMadeAvailableAReleasedOneTakenOverAndAnotherMonthPicked() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000028");
        Fragment shifts = showMonthOf(main, "2026-12-29", "Ball kids");

        // The demo user's own shift is made available
        AppDriver.find(shifts.getView(), WidgetShift.class, "Ball kids").performClick();
        Fragment mine = AppDriver.waitForTop(main, ShiftFragment.class, "Ball kids");
        View status = mine.getView().findViewById(R.id.widget_info_user_status);
        assertTrue(AppDriver.texts(status).toString(), AppDriver.texts(status).toString().contains("You are registered"));
        // Clicking the user's own status opens the release sheet. Its confirm button has the same
        // id as the register sheet's.
        status.performClick();
        Dialog release = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(release.getWindow().getDecorView()).contains("Make available"));
        release.findViewById(R.id.button_register).performClick();
        AppDriver.waitUntil("the release", () -> standIn.get(SHIFTS + "/release") != null);
        assertEquals("F4", standIn.get(SHIFTS + "/release").getAsJsonArray().get(0).getAsJsonObject().get("functionId").getAsString());
        focusAfter(main, release);
        AppDriver.waitUntil("the release read back", () -> AppDriver.texts(status).contains("You made this shift available"));

        // Bram's released place is taken over
        main.onBackPressed();
        Fragment shiftsAgain = showMonthOf(main, "2026-12-30", "Tournament desk");
        AppDriver.find(shiftsAgain.getView(), WidgetShift.class, "Tournament desk").performClick();
        // The shift is awaited by its released-place text, not by its name.
        Fragment released = AppDriver.waitForTop(main, ShiftFragment.class, "1 volunteer made this shift available");
        WidgetVolunteer[] bram = new WidgetVolunteer[1];
        // The released volunteer's row is searched only inside recycler_released and is awaited,
        // since the list binds its rows after layout.
        AppDriver.waitUntil("Bram's released place", () -> (bram[0] = AppDriver.find(released.getView().findViewById(R.id.recycler_released), WidgetVolunteer.class, "Bram de Vries")) != null);
        bram[0].findViewById(R.id.button_register).performClick();
        Dialog takeOver = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(takeOver.getWindow().getDecorView()).contains("You take over this shift from Bram de Vries."));
        takeOver.findViewById(R.id.button_register).performClick();
        AppDriver.waitUntil("the take over", () -> standIn.get(SHIFTS + "/take_over") != null);
        // A take over sends the date, the shift's code and the released place's function.
        JsonObject sent = standIn.get(SHIFTS + "/take_over").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(SocieApiStandIn.seedDay("2026-12-30").toString(), sent.get("date").getAsString());
        assertEquals("BAR5", sent.get("code").getAsString());
        assertEquals("F5", sent.get("functionId").getAsString());
        focusAfter(main, takeOver);
        AppDriver.waitUntil("the take over read back", () -> AppDriver.texts(released.getView()).toString().contains("You are registered"));

        // The month picker: the day with a shift in a later month opens that month, with only that month's shifts
        main.onBackPressed();
        FragmentShifts month = (FragmentShifts) showMonthOf(main, "2026-12-30", "Tournament desk");
        ((Toolbar) month.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_show_month_picker, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewPager2 months = picker.findViewById(R.id.pager_months);
        // The fragment's selected month is turned into a java.time YearMonth so months can be
        // counted.
        YearMonth shown = YearMonth.of(month.getSelectedMonth().getYear(), month.getSelectedMonth().getMonthOfYear());
        YearMonth later = YearMonth.from(SocieApiStandIn.seedDay("2027-02-13"));
        // The pager moves forward by the number of months between the shown month and the seeded
        // day's month, without smooth scrolling. For months two apart, it moves two pages.
        months.setCurrentItem(months.getCurrentItem() + (int) ChronoUnit.MONTHS.between(shown, later), false);
        View[] day = new View[1];
        AppDriver.waitUntil("the later month's day with shifts", () -> {
            // ViewPager2's first child is its internal RecyclerView. The page at the current item
            // is null until it is bound, and findAll of null gives an empty list, so the wait goes
            // on.
            View page = ((RecyclerView) months.getChildAt(0)).getLayoutManager().findViewByPosition(months.getCurrentItem());
            day[0] = null;
            // The wait needs the page to hold at least one day widget without a click listener and
            // at least one with one. The first day with a click listener is the one picked.
            boolean loaded = false;
            for (WidgetMonthPickerDay widget : findAll(page, WidgetMonthPickerDay.class)) {
                loaded |= !widget.hasOnClickListeners();
                if (widget.hasOnClickListeners() && day[0] == null) {
                    day[0] = widget;
                }
            }
            return loaded && day[0] != null;
        });
        day[0].performClick();
        // Only the month value is compared, not the year.
        AppDriver.waitUntil("the later month", () -> month.getSelectedMonth().getMonthOfYear() == later.getMonthValue());
        TabLayout tabs = month.getView().findViewById(R.id.tablayout_months);
        String tab = tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString();
        // The selected tab's text must start with the short month name in the default locale, case
        // ignored.
        assertTrue(tab, tab.toLowerCase().startsWith(later.getMonth().getDisplayName(TextStyle.SHORT, Locale.getDefault()).toLowerCase()));
        AppDriver.waitForTop(main, FragmentShifts.class, "Spring cleaning");
        // The earlier month's shift must be gone from the later month's list.
        assertFalse(AppDriver.texts(month.getView()).contains("Tournament desk"));
        AppDriver.screenshot(main, "allunited_shifts_later_month");
    }

    /** Taps the month tab of a seeded day (the seed's shifts lie 10 to 65 days ahead); answers the shifts shown. */
    private static Fragment showMonthOf(MainActivity main, String seededDay, String shift) {
        // The shift list is first awaited by its "Shifts" text.
        Fragment shifts = AppDriver.waitForTop(main, FragmentShifts.class, "Shifts");
        // the month tabs are tapped once this month's page is drawn, as a user sees it
        AppDriver.waitUntil("this month's shifts", () -> !shifts.getChildFragmentManager().getFragments().isEmpty());
        // Tab index is MONTHS_START_POSITION plus the months from the current month to the seeded
        // day's month. A seeded day in next month selects MONTHS_START_POSITION + 1.
        long months = ChronoUnit.MONTHS.between(YearMonth.now(), YearMonth.from(SocieApiStandIn.seedDay(seededDay)));
        ((TabLayout) shifts.getView().findViewById(R.id.tablayout_months)).getTabAt(FragmentShifts.MONTHS_START_POSITION + (int) months).select();
        return AppDriver.waitForTop(main, FragmentShifts.class, shift);
    }

    /** Gives the screen the window's focus again once the sheet has closed, as it has on a device (the screen reloads then). */
    private static void focusAfter(MainActivity main, Dialog sheet) {
        // Focus is handed back only once the dialog has stopped showing, so the screen does not
        // reload while the sheet still covers it.
        AppDriver.waitUntil("the sheet closed", () -> !sheet.isShowing());
        AppDriver.focusWindow(main);
    }

    /**
     * Unlike AppDriver.find, hidden views are included, and a matching view's children are not
     * searched further. A null view gives an empty list.
     */
    private static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
