package nl.alvinor.socie.module.contactinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The information module (the community's contact information and groups) and the websites module. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactInfoTest {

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
    public void informationShowsTheCommunitysContactsAndWebsitesItsPage() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment information = openModule(main, "Information");
        AppDriver.waitUntil("the groups", () -> AppDriver.texts(information.requireView()).contains("Bar committee"));
        List<String> texts = AppDriver.texts(information.requireView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Demo Club", "Demo Club is a sports club for young and old.",
                "Website", "https://demo-club.example", "E-mail address", "info@demo-club.example", "Phone number", "+31 20 123 4567",
                "Location", "Club house\nSportlaan 12\n1234 AB, Amsterdam\nNetherlands", "Board", "5 members", "1 member")));

        main.onBackPressed();
        Fragment websites = openModule(main, "Websites");
        WebView webView = websites.requireView().findViewById(R.id.webView);
        assertEquals("https://demo-club.example/", Shadows.shadowOf(webView).getLastLoadedUrl());
    }

    private static Fragment openModule(MainActivity main, String name) {
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(bottomNavigation.getMenu().size() - 1).getItemId()).performClick();
        AppDriver.waitUntil("the menu item " + name, () -> AppDriver.findText(main.getWindow().getDecorView(), name) != null);
        Fragment menu = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
        AppDriver.clickText(main.getSelectedFragment().requireView(), name);
        Fragment[] module = new Fragment[1];
        AppDriver.waitUntil("the module " + name, () -> (module[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment()) != menu
                && module[0] != null && module[0].getView() != null);
        return module[0];
    }

    private static Fragment waitForFragment(MainActivity main, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> type.isInstance(shown[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment())
                && shown[0].getView() != null);
        return shown[0];
    }
}
