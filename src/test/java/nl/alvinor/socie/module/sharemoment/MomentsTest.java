package nl.alvinor.socie.module.sharemoment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The moments module: the timeline and sharing a moment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsTest {

    private static final String MOMENTS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000004/moments";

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
    public void theTimelineTakesANewMoment() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(3).getItemId()).performClick();

        AppDriver.waitUntil("the timeline", () -> AppDriver.texts(main).contains("Great training this morning!"));
        AppDriver.screenshot(main, "moments");
        main.findViewById(R.id.write_post_text_view).performClick();
        View sheet = waitForDialog(main, "ADD_MOMENT");

        ((EditText) sheet.findViewById(R.id.write_post_text)).setText("Who joins the run on Sunday?");
        sheet.findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the posted moment", () -> ((JsonArray) standIn.get(MOMENTS)).size() == 2);
        JsonObject posted = ((JsonArray) standIn.get(MOMENTS)).get(1).getAsJsonObject();
        assertEquals("Who joins the run on Sunday?", posted.get("body").getAsString());
    }

    private static boolean shows(MainActivity main, String part) {
        for (String text : AppDriver.texts(main)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static View waitForDialog(MainActivity main, String tag) {
        View[] found = new View[1];
        AppDriver.waitUntil("the " + tag + " sheet", () -> (found[0] = findDialog(main.getSupportFragmentManager(), tag)) != null);
        return found[0];
    }

    private static View findDialog(FragmentManager manager, String tag) {
        for (Fragment fragment : manager.getFragments()) {
            if (tag.equals(fragment.getTag()) && fragment.getView() != null) {
                return fragment.getView();
            }
            View inChild = fragment.isAdded() ? findDialog(fragment.getChildFragmentManager(), tag) : null;
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }
}
