/*
 * Runs the tennis court modules under Robolectric through AppDriver. Each test logs in, opens a
 * module by id and drives views by click, tag or list position. It then reads the request the app
 * sent from SocieApiStandIn under a path built on COMMUNITY and checks the fields it holds. The
 * screens covered are the courts of a day with their reservation bottom bar, the new reservation
 * flow that picks players and then a slot, the user's reservations list, and the tennis buddy
 * search with its availability settings. findPlayer serves two tests for the player search dialog,
 * which an open place both in the new reservation and in the bottom bar brings up.
 */
package nl.alvinor.socie.courts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.TennisCourtReservationFragment;
import nl.alvinor.socie.act_tennis.TennisCourtReservationsFragment;
import nl.alvinor.socie.act_tennis.TennisSearchFragment;
import nl.alvinor.socie.act_tennis.TennisSearchResultFragment;
import nl.alvinor.socie.act_tennis.TennisSearchSettingsFragment;
import nl.alvinor.socie.fragment.FragmentTennisCourts;
import nl.alvinor.socie.module.allunited.courts.reservations.CourtsReservationsFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tennis court modules: the courts of a day, a new reservation with a chosen player and slot, and the tennis buddy search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TennisCourtsTest {

    /**
     * Community id on which every request path checked here is built.
     */
    private static final String COMMUNITY = "5c0000000000000000000001";

    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        // A separate SocieApiStandIn per test, started before the login.
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void aReservationWithAChosenPlayerIsCreatedForTheTappedSlot() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000024");

        // The day's courts: the demo user's reservation with Anna, and the closed hours
        Fragment courts = AppDriver.waitForTop(main, FragmentTennisCourts.class, "AJ");
        List<String> texts = AppDriver.texts(courts.getView());
        // The courts show reservations by players' initials, DU for the user, and the closed hours
        // as Closed.
        assertTrue(texts.toString(), texts.contains("Court reservation") && texts.contains("DU") && texts.contains("Closed"));
        AppDriver.screenshot(main, "tennis_courts");

        // The new reservation: Anna from the suggested players, Bram found by his name
        courts.getView().findViewById(R.id.floatingActionButton).performClick();
        Fragment reservation = AppDriver.waitForTop(main, TennisCourtReservationFragment.class, "Anna Jansen");
        ListView players = reservation.getView().findViewById(R.id.listView);
        // The suggested players list fills after the fragment shows, so at least two rows are
        // waited for before row 1 is clicked.
        AppDriver.waitUntil("the suggested players", () -> players.getChildCount() > 1);
        // Position 1, the second row, is picked; the create request later holds 1002 after the
        // user's 1001.
        players.performItemClick(players.getChildAt(1), 1, 0);
        ((ViewGroup) reservation.getView().findViewById(R.id.llMemberships)).getChildAt(2).performClick();
        // The third place of llMemberships opened the player search, where Bram is picked, giving
        // 1003.
        findPlayer("Bram", "Bram de Vries");
        // Continue returns to the courts, now in a slot-choosing mode that shows Cancel.
        reservation.getView().findViewById(R.id.tvContinue).performClick();

        // Back on the courts: the free slot of court 2 for the three players, then create
        Fragment courtsAgain = AppDriver.waitForTop(main, FragmentTennisCourts.class, "Cancel");
        View[] slot = new View[1];
        // Free slots carry their slot key as view tag, so court 2's slot is found by tag once it
        // is drawn.
        AppDriver.waitUntil("the free slot", () -> (slot[0] = courtsAgain.getView().findViewWithTag("slot-02-1400")) != null);
        slot[0].performClick();
        View create = courtsAgain.getView().findViewById(R.id.tvCreate);
        // The create button becomes visible only after a slot is tapped.
        AppDriver.waitUntil("the create button", () -> create.getVisibility() == View.VISIBLE);
        AppDriver.screenshot(main, "tennis_court_reservation_create");
        create.performClick();

        String path = "communities/" + COMMUNITY + "/tennis_court_reservation_create";
        AppDriver.waitUntil("the reservation", () -> standIn.get(path) != null);
        JsonObject sent = standIn.get(path).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("slot-02-1400", sent.get("md5slotkey").getAsString());
        assertEquals(SocieApiStandIn.seedDay("2026-12-10").toString(), sent.get("date").getAsString());
        // The references are joined by commas with a leading comma, in the order user, Anna, Bram.
        assertEquals(",1001,1002,1003", sent.get("externalReferences").getAsString());

        // The courts read again: the reservation in the slot, Bram's avatar among its players
        View courtRows = courtsAgain.getView().findViewById(R.id.llCourts);
        // BV, Bram's initials, appears in the court rows once the courts are read again.
        AppDriver.waitUntil("the new reservation on the courts", () -> AppDriver.texts(courtRows).contains("BV"));
        // The filled slot no longer carries its free-slot tag.
        assertNull(courtsAgain.getView().findViewWithTag("slot-02-1400"));

        // The reservation removed from the bottom bar
        JsonArray reservations = standIn.get("v2/app/communities/" + COMMUNITY + "/modules/5f0000000000000000000024/allunited_tennis_courts/reservations").getAsJsonArray();
        // The last reservation stored for the module is the new one; its _id is the tag of its
        // view on the courts, and clicking that view opens the reservation in the bottom bar.
        courtsAgain.getView().findViewWithTag(reservations.get(reservations.size() - 1).getAsJsonObject().get("_id").getAsString()).performClick();
        View[] delete = new View[1];
        // The remove option is looked up anew and must be shown, because it appears only after the
        // bottom bar opens.
        AppDriver.waitUntil("the remove option", () -> (delete[0] = courtsAgain.getView().findViewById(R.id.tvDelete)) != null && delete[0].isShown());
        delete[0].performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes the reservation, and the courts drop Bram's initials.
        AppDriver.waitUntil("the reservation gone", () -> !AppDriver.texts(courtRows).contains("BV"));

        // A new reservation: the freed time offers its slot again
        courtsAgain.getView().findViewById(R.id.floatingActionButton).performClick();
        // Continue with no players chosen goes straight back to the courts.
        AppDriver.waitForTop(main, TennisCourtReservationFragment.class, "Anna Jansen").getView().findViewById(R.id.tvContinue).performClick();
        // Each check fetches the courts fragment on top again, because the screen is shown anew,
        // until the freed slot's tag is back.
        AppDriver.waitUntil("the freed slot", () -> AppDriver.waitForTop(main, FragmentTennisCourts.class, "Cancel").getView().findViewWithTag("slot-02-1400") != null);
    }

    @Test
    public void creatingWithoutASlotAsksForOne() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000024");
        Fragment courts = AppDriver.waitForTop(main, FragmentTennisCourts.class, "AJ");
        courts.getView().findViewById(R.id.floatingActionButton).performClick();
        Fragment reservation = AppDriver.waitForTop(main, TennisCourtReservationFragment.class, "Anna Jansen");
        // Continue with the default players; no slot is tapped afterwards.
        reservation.getView().findViewById(R.id.tvContinue).performClick();

        Fragment courtsAgain = AppDriver.waitForTop(main, FragmentTennisCourts.class, "Cancel");
        // Without a slot only the disabled create button is shown, and tapping it gives a toast.
        courtsAgain.getView().findViewById(R.id.tvCreateDisabled).performClick();
        assertEquals("Select a time slot", ShadowToast.getTextOfLatestToast());
        // Nothing was sent to the create path.
        assertEquals(null, standIn.get("communities/" + COMMUNITY + "/tennis_court_reservation_create"));
    }

    @Test
    public void aPlayerIsRemovedFromTheUsersReservation() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000024");
        Fragment courts = AppDriver.waitForTop(main, FragmentTennisCourts.class, "AJ");

        // Court 2's reservation in the bottom bar: Anna is removed through her options
        courts.getView().findViewWithTag("710000000000000000000002").performClick();
        // The bottom bar lists the reservation's id among its texts once it has opened.
        AppDriver.waitUntil("court 2's reservation", () -> AppDriver.texts(courts.getView()).contains("710000000000000000000002"));
        assertTrue(AppDriver.texts(courts.getView()).contains("Court 2"));
        AppDriver.screenshot(main, "tennis_court_2_reservation");
        View[] anna = new View[1];
        // Anna's place carries her reference 1002 as its tag.
        AppDriver.waitUntil("the reservation's players", () -> (anna[0] = courts.getView().findViewWithTag("1002")) != null
                && AppDriver.texts(courts.getView()).contains("Anna Jansen"));
        anna[0].performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second option in her list is the removal, as the request below shows.
        options.getListView().performItemClick(null, 1, 1);

        String path = "communities/" + COMMUNITY + "/tennis_court_reservation_update";
        AppDriver.waitUntil("the updated reservation", () -> standIn.get(path) != null);
        JsonObject sent = standIn.get(path).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("710000000000000000000002", sent.get("reservationId").getAsString());
        // Only the user's reference remains, again with a leading comma.
        assertEquals(",1001", sent.get("externalReferences").getAsString());

        // The reservation read again: the demo user, and an open place where Anna was
        ViewGroup places = courts.getView().findViewById(R.id.llMemberships);
        // Place 1, where Anna was, now shows + for an open place.
        AppDriver.waitUntil("Anna's place open", () -> AppDriver.texts(places.getChildAt(1)).contains("+"));
    }

    @Test
    public void aTennisBuddySearchFromTheReservationsShowsTheMatchingPlayers() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000026");
        Fragment reservations = AppDriver.waitForTop(main, CourtsReservationsFragment.class, "Find a tennis buddy");
        reservations.getView().findViewById(R.id.find_tennis_buddy_button).performClick();

        Fragment search = AppDriver.waitForTop(main, TennisSearchFragment.class, "Search");
        // Search is pressed only after the loading view is no longer visible.
        AppDriver.waitUntil("the search form", () -> search.getView().findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        search.getView().findViewById(R.id.btnSearch).performClick();

        Fragment result = AppDriver.waitForTop(main, TennisSearchResultFragment.class, "Anna Jansen");
        // A result row joins the single strength and the remarks with a middle dot.
        assertTrue(AppDriver.texts(result.getView()).toString(), AppDriver.texts(result.getView()).contains("Single 7 · Happy to play on Saturday mornings"));
        AppDriver.screenshot(main, "tennis_search_result");
    }

    @Test
    public void aPlayerFoundByNameIsAddedToTheUsersReservationThenRemovedFromTheList() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000024");
        Fragment courts = AppDriver.waitForTop(main, FragmentTennisCourts.class, "AJ");
        courts.getView().findViewWithTag("710000000000000000000001").performClick();

        // The reservation in the bottom bar: an open place, then Bram found by his name
        ViewGroup[] players = new ViewGroup[1];
        // The reservation has four places, and the third is open, shown by +.
        AppDriver.waitUntil("the open places", () -> (players[0] = courts.getView().findViewById(R.id.llMemberships)) != null
                && players[0].getChildCount() == 4 && AppDriver.texts(players[0].getChildAt(2)).contains("+"));
        players[0].getChildAt(2).performClick();
        findPlayer("Bram", "Bram de Vries");

        String path = "communities/" + COMMUNITY + "/tennis_court_reservation_update";
        AppDriver.waitUntil("the updated reservation", () -> standIn.get(path) != null);
        JsonObject sent = standIn.get(path).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("710000000000000000000001", sent.get("reservationId").getAsString());
        // Here Bram's 1003 comes first, with no leading comma, before the user's 1001 and Anna's
        // 1002.
        assertEquals("1003,1001,1002", sent.get("externalReferences").getAsString());

        // The user's reservations, from the courts' menu: Bram plays in it; it is removed from the list
        ((Toolbar) courts.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_tennis_reservations, 0);
        // The list's row names its players by first name, Bram included.
        Fragment mine = AppDriver.waitForTop(main, TennisCourtReservationsFragment.class, "Bram, Demo, Anna");
        List<String> texts = AppDriver.texts(mine.getView());
        assertTrue(texts.toString(), texts.contains("Court 1 (Gravel)") && texts.contains("Confirmed"));
        ListView list = mine.getView().findViewById(R.id.listView);
        // Tapping the first row asks whether to remove it, and the positive button confirms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String removed = "communities/" + COMMUNITY + "/tennis_court_reservation_delete";
        AppDriver.waitUntil("the removal", () -> standIn.get(removed) != null);
        assertEquals("710000000000000000000001", standIn.get(removed).getAsJsonArray().get(0).getAsJsonObject().get("reservationId").getAsString());
        // Court 1's reservation leaves the list while court 2's stays.
        AppDriver.waitUntil("only court 2's reservation left", () -> !AppDriver.texts(mine.getView()).contains("Court 1 (Gravel)")
                && AppDriver.texts(mine.getView()).contains("Court 2 (Gravel)"));
    }

    @Test
    public void theSavedAvailabilitySetsTheStrengthsOfTheBuddySearch() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000026");
        Fragment reservations = AppDriver.waitForTop(main, CourtsReservationsFragment.class, "Find a tennis buddy");
        reservations.getView().findViewById(R.id.find_tennis_buddy_button).performClick();
        Fragment search = AppDriver.waitForTop(main, TennisSearchFragment.class, "Search");
        AppDriver.waitUntil("the search form", () -> search.getView().findViewById(R.id.loading_view).getVisibility() != View.VISIBLE);
        ((Toolbar) search.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_tennis_search_settings, 0);

        // The stored availability: Saturday mornings, strength 7; then Sunday evenings too, strength 5
        Fragment settings = AppDriver.waitForTop(main, TennisSearchSettingsFragment.class, "Weekends");
        View view = settings.getView();
        // Each period view is tagged by its key, and the tvSelected inside it shows whether the
        // period is chosen.
        assertEquals(View.VISIBLE, view.findViewWithTag("sat_period1").findViewById(R.id.tvSelected).getVisibility());
        assertEquals(View.GONE, view.findViewWithTag("sun_period3").findViewById(R.id.tvSelected).getVisibility());
        RangeSeekBar strength = view.findViewById(R.id.seekBarStrength);
        // The stored single strength 7 is the seek bar's upper value.
        assertEquals(7, strength.getSelectedMaxValue().intValue());
        view.findViewWithTag("sun_period3").performClick();
        // The value is set in code rather than by dragging; the saved request below shows that the
        // fragment reads it.
        strength.setSelectedMaxValue(5);
        ((EditText) view.findViewById(R.id.etRemarks)).setText("Weekends and Sunday evenings");
        view.findViewById(R.id.btnSave).performClick();

        String path = "communities/" + COMMUNITY + "/tennis_player_availability_edit";
        AppDriver.waitUntil("the saved availability", () -> standIn.get(path) != null);
        JsonObject sent = standIn.get(path).getAsJsonArray().get(0).getAsJsonObject();
        // Values are sent as strings: the strength as 5 and each chosen period as 1.
        assertEquals("5", sent.get("strength_single").getAsString());
        assertEquals("1", sent.get("sat_period1").getAsString());
        assertEquals("1", sent.get("sun_period3").getAsString());
        assertEquals("Weekends and Sunday evenings", sent.get("remarks").getAsString());
        assertEquals("1001", sent.get("externalReference").getAsString());

        // Back on the search: the strengths around the saved one
        Fragment searchAgain = AppDriver.waitForTop(main, TennisSearchFragment.class, "Search");
        RangeSeekBar range = searchAgain.getView().findViewById(R.id.seekBarStrength);
        // With 5 saved, the search range is one either side of it, from 4 to 6.
        AppDriver.waitUntil("the strengths 4 to 6", () -> range.getSelectedMinValue().intValue() == 4
                && range.getSelectedMaxValue().intValue() == 6);
    }

    /** Finds a player by the text in the player search dialog shown, and picks the one shown by that name. */
    private static void findPlayer(String text, String name) {
        // Waits for the latest dialog to be the player search, recognised by its etSearch field.
        Dialog[] select = new Dialog[1];
        AppDriver.waitUntil("the player search", () -> (select[0] = ShadowDialog.getLatestDialog()) != null && select[0].findViewById(R.id.etSearch) != null);
        EditText search = select[0].findViewById(R.id.etSearch);
        search.setText(text);
        // onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
        // would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = select[0].findViewById(R.id.listView);
        // Exactly one row, holding the name, must be listed before it is picked.
        AppDriver.waitUntil(name + " found", () -> found.getChildCount() == 1 && AppDriver.texts(found).contains(name));
        found.performItemClick(found.getChildAt(0), 0, 0);
    }
}
