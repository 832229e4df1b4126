package nl.alvinor.socie.module.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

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
import org.robolectric.shadows.ShadowDialog;

/** The events module: the week's events, an event, and reporting presence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {

    private static final String REGISTER = "communities/5c0000000000000000000001/events/6b0000000000000000000001/register";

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
    public void anEventOfTheWeekTakesTheUsersPresence() throws Exception {
        // the week shown is this one: the seeded event takes place in an hour
        moveEventToNextHour("v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000003/events");
        moveEventToNextHour("communities/5c0000000000000000000001/events");
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(2).getItemId()).performClick();

        AppDriver.waitUntil("the events", () -> AppDriver.texts(main).contains("Club barbecue"));
        AppDriver.screenshot(main, "events");
        AppDriver.clickText(main.getWindow().getDecorView(), "Club barbecue");

        AppDriver.waitUntil("the event", () -> AppDriver.texts(main).contains("Report presence"));
        assertTrue(AppDriver.texts(main).contains("Clubhouse"));
        AppDriver.screenshot(main, "event");
        main.findViewById(R.id.button_report_presence).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.button_present).performClick();

        AppDriver.waitUntil("the presence", () -> standIn.get(REGISTER) != null);
        JsonObject sent = ((JsonArray) standIn.get(REGISTER)).get(0).getAsJsonObject();
        assertEquals("PRESENT", sent.get("category").getAsString());
        assertEquals("5e0000000000000000000001", sent.get("membership_id").getAsString());
    }

    @Test
    public void myEventsListsTheEventsOfTheUser() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("My events"));
        AppDriver.clickText(main.getWindow().getDecorView(), "My events");

        AppDriver.waitUntil("my events", () -> AppDriver.texts(main).contains("Club barbecue"));
        String day = SocieApiStandIn.seedDay("2026-12-19").format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH));
        assertTrue(AppDriver.texts(main).toString(), AppDriver.texts(main).contains(day));
    }

    private void moveEventToNextHour(String path) {
        JsonArray events = (JsonArray) standIn.get(path);
        JsonObject event = events.get(0).getAsJsonObject();
        DateTime begin = DateTime.now(DateTimeZone.UTC).plusHours(1);
        event.addProperty("beginDate", begin.toString());
        event.addProperty("endDate", begin.plusHours(2).toString());
        standIn.put(path, events);
    }
}
