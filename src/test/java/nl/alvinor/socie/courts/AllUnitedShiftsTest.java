package nl.alvinor.socie.courts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.allunited_shifts.FragmentShifts;
import nl.alvinor.socie.module.allunited_shifts.ShiftFragment;
import nl.alvinor.socie.module.allunited_shifts.WidgetShift;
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

    private static final String REGISTER = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000028/allunited_shifts/register";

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
        Fragment shifts = waitForTop(main, FragmentShifts.class, "Bar shift");
        assertTrue(AppDriver.texts(shifts.getView()).contains("Referee"));
        AppDriver.screenshot(main, "allunited_shifts");

        // A full shift offers no registration
        find(shifts.getView(), WidgetShift.class, "Referee").performClick();
        Fragment full = waitForTop(main, ShiftFragment.class, "Referee");
        assertTrue(AppDriver.texts(full.getView()).contains("This shift is full"));
        assertEquals(View.GONE, full.getView().findViewById(R.id.button_register).getVisibility());

        // The bar shift: one of its two places is open
        main.onBackPressed();
        Fragment shiftsAgain = waitForTop(main, FragmentShifts.class, "Bar shift");
        find(shiftsAgain.getView(), WidgetShift.class, "Bar shift").performClick();
        Fragment shift = waitForTop(main, ShiftFragment.class, "Bar shift");
        List<String> texts = AppDriver.texts(shift.getView());
        assertTrue(texts.toString(), texts.contains("1 volunteer needed") && texts.contains("Serve drinks in the clubhouse"));
        AppDriver.screenshot(main, "allunited_shift");
        shift.getView().findViewById(R.id.button_register).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_register).performClick();

        AppDriver.waitUntil("the registration", () -> standIn.get(REGISTER) != null);
        JsonObject sent = standIn.get(REGISTER).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(SocieApiStandIn.seedDay("2026-12-20").toString(), sent.get("date").getAsString());
        assertEquals("BAR1", sent.get("code").getAsString());
    }

    private static Fragment waitForTop(MainActivity main, Class<? extends Fragment> type, String text) {
        Fragment[] top = new Fragment[1];
        AppDriver.waitUntil(type.getSimpleName() + " showing " + text, () -> {
            List<Fragment> fragments = main.getSelectedFragment().getChildFragmentManager().getFragments();
            top[0] = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
            return type.isInstance(top[0]) && top[0].getView() != null && AppDriver.texts(top[0].getView()).contains(text);
        });
        return top[0];
    }

    /** The shown view of the type that shows the text. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown() && AppDriver.texts(view).contains(text)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
