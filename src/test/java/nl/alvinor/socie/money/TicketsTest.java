/*
 * Walks the demo user through three ticket screens under Robolectric and checks the ticket each
 * one posts to the SocieApiStandIn. Two tests reach ActTicketRegister from the last
 * bottom-navigation tab. In the first, a member unsubscribes through the membership row; in the
 * second, a guest asks to join, after the test edits the stored community and user before login.
 * The third test opens a moment's context menu on the tab at index 3 and reports the moment on
 * ActTicket. Views are found by id through AppDriver.find inside waitUntil because they appear
 * only after loading, and each test then reads the first ticket posted under the community's
 * tickets path.
 */
package nl.alvinor.socie.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.ActTicketRegister;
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

/** Tickets: a report of a moment's content, and a membership registration ticket (unsubscribe from the menu's membership). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketsTest {

    /**
     * A new one is started before each test and stopped after it; the guest test edits its stored
     * data before logging in.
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
    public void aMemberAsksToUnsubscribeByTicket() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // The last item of the bottom menu is the tab holding the membership. Its index is taken
        // from the menu size, so the last tab is chosen however many tabs there are.
        bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(bottomNavigation.getMenu().size() - 1).getItemId());
        // A one-element array lets the lambda below store the view it finds, since a lambda may
        // only capture effectively final locals.
        View[] found = new View[1];
        // The assignment inside the condition keeps the view that was found, so the next line
        // clicks the same instance that waitUntil saw.
        AppDriver.waitUntil("the membership", () -> (found[0] = AppDriver.find(main.getWindow().getDecorView(), view -> view.getId() == R.id.membership_view_group)) != null);
        found[0].performClick();
        AppDriver.waitUntil("the unsubscribe option", () -> (found[0] = AppDriver.find(main.getWindow().getDecorView(), view -> view.getId() == R.id.unsubscribe_option_widget)) != null);
        found[0].performClick();

        // The unsubscribe option starts the ticket activity from main; it must be the register
        // ticket carrying the leave prompt.
        Activity ticket = AppDriver.follow(main);
        assertTrue(ticket instanceof ActTicketRegister);
        assertTrue(AppDriver.texts(ticket).contains("Tell us why you leave; the secretary will confirm your unsubscription."));
        ((EditText) ticket.findViewById(R.id.etBody)).setText("We are moving abroad.");
        // The unregister button, separate from the btnSubmitRegister used for joining, posts the
        // ticket.
        ticket.findViewById(R.id.btnSubmitUnregister).performClick();

        // The tickets entry is null until something has been posted to it, so its existence marks
        // the post.
        AppDriver.waitUntil("the ticket", () -> standIn.get("communities/5c0000000000000000000001/tickets") != null);
        JsonObject sent = standIn.get("communities/5c0000000000000000000001/tickets").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("MEMBERSHIP_UNREGISTER", sent.get("type").getAsString());
        assertEquals("We are moving abroad.", sent.get("body").getAsString());
        // The ticket carries the membership's id alongside its type and body.
        assertEquals("5e0000000000000000000001", sent.get("ticketMembership_id").getAsString());
        // After posting, this screen stays open and shows a confirmation text, unlike the report
        // screen below, which closes.
        AppDriver.waitUntil("the confirmation", () -> AppDriver.texts(ticket).contains("Your report has been sent"));
    }

    @Test
    public void aGuestAsksToBecomeAMemberByTicket() throws Exception {
        // The demo user as a guest of the club, which admits guests
        JsonObject community = standIn.get("communities/5c0000000000000000000001").getAsJsonObject();
        // The stored community is read, changed and put back before login, so the app loads it
        // with guests admitted.
        community.addProperty("isGuestAllowed", true);
        standIn.put("communities/5c0000000000000000000001", community);
        JsonArray users = standIn.get("users").getAsJsonArray();
        JsonArray roles = new JsonArray();
        roles.add("guest");
        // Replaces the roles of the first user's first membership with the single role guest.
        users.get(0).getAsJsonObject().getAsJsonArray("memberships").get(0).getAsJsonObject().add("roles", roles);
        standIn.put("users", users);

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // This is the same last tab as in the member test; here the guest's become-member button
        // is awaited on it.
        bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(bottomNavigation.getMenu().size() - 1).getItemId());
        View[] found = new View[1];
        AppDriver.waitUntil("become a member", () -> (found[0] = AppDriver.find(main.getWindow().getDecorView(), view -> view.getId() == R.id.become_member_button)) != null);
        assertTrue(AppDriver.texts(found[0]).contains("Become a member"));
        found[0].performClick();

        Activity ticket = AppDriver.follow(main);
        assertTrue(ticket instanceof ActTicketRegister);
        assertTrue(AppDriver.texts(ticket).contains("Tell us about yourself and we will contact you about a membership."));
        ((EditText) ticket.findViewById(R.id.etBody)).setText("I sing bass.");
        // The register button, not the unregister one, sends the MEMBERSHIP_REGISTER type.
        ticket.findViewById(R.id.btnSubmitRegister).performClick();

        AppDriver.waitUntil("the ticket", () -> standIn.get("communities/5c0000000000000000000001/tickets") != null);
        JsonObject sent = standIn.get("communities/5c0000000000000000000001/tickets").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("MEMBERSHIP_REGISTER", sent.get("type").getAsString());
        assertEquals("I sing bass.", sent.get("body").getAsString());
        assertEquals("5e0000000000000000000001", sent.get("ticketMembership_id").getAsString());
        AppDriver.waitUntil("the confirmation", () -> AppDriver.texts(ticket).contains("Your report has been sent"));
    }

    @Test
    public void aMomentIsReportedAsSpam() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // The tab at index 3 is where the moment with the training text is expected.
        bottomNavigation.setSelectedItemId(bottomNavigation.getMenu().getItem(3).getItemId());
        View[] found = new View[1];
        // Both conditions must hold: the context menu button exists and the moment's text is
        // drawn, so the button clicked belongs to a loaded moment.
        AppDriver.waitUntil("the moment", () -> (found[0] = AppDriver.find(main.getWindow().getDecorView(), view -> view.getId() == R.id.context_menu_button)) != null
                && AppDriver.texts(main).contains("Great training this morning!"));
        found[0].performClick();
        Dialog[] sheet = new Dialog[1];
        // The options open in the latest dialog. The Report entry is the clickable view whose
        // texts include Report, and it is searched for only once that dialog shows.
        AppDriver.waitUntil("the options", () -> (sheet[0] = ShadowDialog.getLatestDialog()) != null && sheet[0].isShowing()
                && (found[0] = AppDriver.find(sheet[0].getWindow().getDecorView(), view -> view.hasOnClickListeners() && AppDriver.texts(view).contains("Report"))) != null);
        found[0].performClick();

        Activity ticket = AppDriver.follow(main);
        assertTrue(ticket instanceof ActTicket);
        ((Spinner) ticket.findViewById(R.id.spOnBehalf)).setSelection(2);
        ((EditText) ticket.findViewById(R.id.etBody)).setText("An advertisement.");
        AppDriver.screenshot(ticket, "ticket");
        ticket.findViewById(R.id.btnSubmit).performClick();

        AppDriver.waitUntil("the report", () -> standIn.get("communities/5c0000000000000000000001/tickets") != null);
        JsonObject sent = standIn.get("communities/5c0000000000000000000001/tickets").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("CONTENT_SPAM", sent.get("type").getAsString());
        // A content report names the moment it concerns instead of a membership.
        assertEquals("6c0000000000000000000001", sent.get("moment_id").getAsString());
        assertEquals("An advertisement.", sent.get("body").getAsString());
        // Unlike the membership tickets, the report screen closes itself after posting.
        AppDriver.waitUntil("the report closed", ticket::isFinishing);
    }
}
