/*
 * Robolectric tests of the AllUnited courts module, "5f0000000000000000000026", run against a
 * SocieApiStandIn server that is started per test and stopped afterwards. Each test logs in as the
 * demo user and waits for CourtsReservationsFragment. It then drives the sheets and dialogs that
 * fragment opens, found by fragment tag or as the latest dialog. Finally it reads back from the
 * server what the app sent, such as new reservations under RESERVATIONS, a deletion, edited
 * players or the court status. The private helpers find, findAll and clickText search the view
 * tree depth first and match only views that are shown. waitForSheet polls for the new-reservation
 * child fragment until it shows a given text.
 */
package nl.alvinor.socie.courts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.module.allunited.courts.new_reservation.select_players.AddGuestView;
import nl.alvinor.socie.module.allunited.courts.new_reservation.select_players.AddPlayerView;
import nl.alvinor.socie.module.allunited.courts.new_reservation.select_players.AddPlayersAdapter;
import nl.alvinor.socie.module.allunited.courts.new_reservation.select_players.SelectedPlayerView;
import nl.alvinor.socie.module.allunited.courts.reservations.CourtsReservationsFragment;
import nl.alvinor.socie.module.allunited.courts.reservations.ReservationView;
import nl.alvinor.socie.module.allunited.courts.tennis_courts.SlotKeyView;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The AllUnited court modules: my reservations with the court status, and a new reservation with players. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AllUnitedCourtsTest {

    /**
     * The seeded reservations list holds two entries, so a created reservation makes the size
     * three and sits at index 2.
     */
    private static final String RESERVATIONS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000026/allunited_tennis_courts/reservations";
    /**
     * The club's guest limits. One test overrides them before logging in, so the app reads the
     * override on its first request.
     */
    private static final String GUESTS_INFO = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000026/allunited_tennis_courts/guests_info";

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
    public void myReservationsAndANewReservationWithAPlayerOnAChosenCourt() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000026");

        Fragment reservations = AppDriver.waitForTop(main, CourtsReservationsFragment.class, "The courts are open for play");
        List<String> texts = AppDriver.texts(reservations.getView());
        assertTrue(texts.toString(), texts.contains("Court 1 • Gravel"));
        AppDriver.screenshot(main, "allunited_court_reservations");

        // A new reservation: Anna from my contacts, then the free slot of a court
        reservations.getView().findViewById(R.id.new_reservation_button).performClick();
        // The new-reservation sheet is only used once it shows the contact "Anna Jansen", which
        // means the player list has been filled.
        View sheet = waitForSheet(reservations, "Anna Jansen");
        // the list's rows find their screen a moment after they are shown
        long shown = System.currentTimeMillis();
        // A plain time wait of just over 500 ms, because no view state marks the moment the rows
        // are ready to take clicks.
        AppDriver.waitUntil("the players list settled", () -> System.currentTimeMillis() - shown > 500);
        // The first shown AddPlayerView in the sheet is Anna's row.
        find(sheet, AddPlayerView.class).performClick();
        // The count is 2 because one selected player is already there before Anna is added.
        AppDriver.waitUntil("Anna selected", () -> findAll(sheet, SelectedPlayerView.class).size() == 2);
        // The right button moves the same sheet on to the court times, which is why the slot
        // search below still starts from this sheet.
        sheet.findViewById(R.id.right_button).performClick();

        // The court times of the first day: the first free slot (of court 1) is chosen
        SlotKeyView[] slotKey = new SlotKeyView[1];
        AppDriver.waitUntil("a free slot", () -> (slotKey[0] = find(sheet, SlotKeyView.class)) != null);
        // The slot's own fragment gives the root of the court-times screen, so the slot search and
        // the confirm view both come from that screen.
        View courts = FragmentManager.findFragment(slotKey[0]).requireView();
        View confirmView = courts.findViewById(R.id.confirm_view);
        // Slots are clicked in tree order only while the confirm view is hidden. The first slot
        // that opens it wins, and every later slot is skipped.
        for (SlotKeyView slot : findAll(courts, SlotKeyView.class)) {
            if (confirmView.getVisibility() != View.VISIBLE) {
                slot.performClick();
            }
        }
        AppDriver.waitUntil("the confirm view", () -> AppDriver.texts(confirmView).contains("Confirm"));
        courts.findViewById(R.id.confirm_button).performClick();

        // Two seeded reservations plus the new one give 3.
        AppDriver.waitUntil("the new reservation", () -> standIn.get(RESERVATIONS).getAsJsonArray().size() == 3);
        JsonObject sent = standIn.get(RESERVATIONS).getAsJsonArray().get(2).getAsJsonObject();
        // The chosen slot key and the seed day are what the app sends for the first free slot on
        // the first day.
        assertEquals("slot-01-1400", sent.get("md5slotkey").getAsString());
        assertEquals(SocieApiStandIn.seedDay("2026-12-10").toString(), sent.get("date").getAsString());
        JsonArray players = sent.getAsJsonArray("registeredPlayers");
        assertEquals(2, players.size());
        // The players keep their order: reference "1001" first, then "1002" for Anna.
        assertEquals("1001", players.get(0).getAsJsonObject().get("externalReference").getAsString());
        assertEquals("1002", players.get(1).getAsJsonObject().get("externalReference").getAsString());

        // "Got it": my reservations are read again as the window has the focus back, the two of the seed and the new one
        View[] gotIt = new View[1];
        // The success dialog may not exist yet, so the latest dialog is checked for a got-it
        // button on every poll.
        AppDriver.waitUntil("the reservation created", () -> ShadowDialog.getLatestDialog() != null
                && (gotIt[0] = ShadowDialog.getLatestDialog().findViewById(R.id.got_it_button)) != null);
        gotIt[0].performClick();
        // Giving the window its focus back is what makes the fragment read the reservations again.
        AppDriver.focusWindow(main);
        RecyclerView list = reservations.getView().findViewById(R.id.recycler_view);
        // the courts' header, the title "My reservations" and the reservations
        AppDriver.waitUntil("the new reservation among mine", () -> list.getAdapter().getItemCount() == 2 + 3);
    }

    @Test
    public void aReservationWithAGuestButNoGuestBeyondTheClubsMaximum() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000026");
        Fragment reservations = AppDriver.waitForTop(main, CourtsReservationsFragment.class, "Court 1 • Gravel");
        reservations.getView().findViewById(R.id.new_reservation_button).performClick();
        View sheet = waitForSheet(reservations, "Anna Jansen");
        View[] guest = new View[1];
        AppDriver.waitUntil("the add guest option", () -> (guest[0] = find(sheet, AddGuestView.class)) != null);
        // The same view is kept so that the second click below goes to the very option that added
        // the first guest.
        View addGuest = guest[0];
        addGuest.performClick();
        AppDriver.waitUntil("a guest", () -> AppDriver.texts(sheet).toString().contains("Guest of"));
        // A second guest must be refused with the maximum-reached toast, and no second guest row
        // may be added.
        addGuest.performClick();
        assertTrue(AppDriver.texts(ShadowToast.getLatestToast().getView()).contains("The maximum number of guests has been reached"));

        // The user with the one guest on the first free slot
        sheet.findViewById(R.id.right_button).performClick();
        SlotKeyView[] slotKey = new SlotKeyView[1];
        AppDriver.waitUntil("a free slot", () -> (slotKey[0] = find(sheet, SlotKeyView.class)) != null);
        View courts = FragmentManager.findFragment(slotKey[0]).requireView();
        View confirmView = courts.findViewById(R.id.confirm_view);
        // This uses the same rule as the test above: slots are clicked only until the confirm view
        // shows, so only the first free slot is chosen.
        for (SlotKeyView slot : findAll(courts, SlotKeyView.class)) {
            if (confirmView.getVisibility() != View.VISIBLE) {
                slot.performClick();
            }
        }
        AppDriver.waitUntil("the confirm view", () -> AppDriver.texts(confirmView).contains("Confirm"));
        // The confirm view lists the guest next to the user before the reservation is sent.
        assertTrue(AppDriver.texts(confirmView).toString(), AppDriver.texts(confirmView).toString().contains("Guest of"));
        courts.findViewById(R.id.confirm_button).performClick();

        AppDriver.waitUntil("the new reservation", () -> standIn.get(RESERVATIONS).getAsJsonArray().size() == 3);
        JsonArray players = standIn.get(RESERVATIONS).getAsJsonArray().get(2).getAsJsonObject().getAsJsonArray("registeredPlayers");
        // The guest is not sent as a player of its own. It is counted in the user's guests field,
        // 1 here.
        assertEquals(1, players.size());
        assertEquals("1001", players.get(0).getAsJsonObject().get("externalReference").getAsString());
        assertEquals(1, players.get(0).getAsJsonObject().get("guests").getAsInt());
    }

    @Test
    public void noGuestIsOfferedByAClubThatAllowsNoGuests() {
        // All three maxima are zero. This is stored before logging in, so the sheet's first read
        // of the guest limits already gets it.
        standIn.put(GUESTS_INFO, JsonParser.parseString("{\"maximum\": 0, \"maximumFree\": 0, \"maximumPaid\": 0}"));
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000026");
        Fragment reservations = AppDriver.waitForTop(main, CourtsReservationsFragment.class, "Court 1 • Gravel");
        reservations.getView().findViewById(R.id.new_reservation_button).performClick();
        View sheet = waitForSheet(reservations, "Anna Jansen");
        // With zero allowed guests, no AddGuestView may be shown in the sheet.
        assertNull(find(sheet, AddGuestView.class));

        // The club's guests info may also come in after the players: still no add guest option
        RecyclerView.Adapter<?> players = ((RecyclerView) sheet.findViewById(R.id.add_players_recycler_view)).getAdapter();
        // The row count is taken before the late call, so it can be compared after it.
        int rows = players.getItemCount();
        ((AddPlayersAdapter) players).setAddGuestPossible(false);
        // Turning guests off after the rows are built must leave the count unchanged, for example
        // without dropping a row that was never added.
        assertEquals(rows, players.getItemCount());
    }

    @Test
    public void aReservationsDetailAndItsRemoval() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000026");
        Fragment reservations = AppDriver.waitForTop(main, CourtsReservationsFragment.class, "Court 1 • Gravel");
        // The first shown ReservationView is the seeded reservation with id
        // "710000000000000000000001" that is removed below.
        find(reservations.getView(), ReservationView.class).performClick();

        Fragment[] reservation = new Fragment[1];
        // The detail is a child fragment tagged "RESERVATION", and it is only read once it shows
        // "Confirmed".
        AppDriver.waitUntil("the reservation", () -> (reservation[0] = reservations.getChildFragmentManager().findFragmentByTag("RESERVATION")) != null
                && reservation[0].getView() != null && AppDriver.texts(reservation[0].getView()).contains("Confirmed"));
        List<String> texts = AppDriver.texts(reservation[0].getView());
        // The detail is expected to show the court with its surface, the duration "(60m)" and the
        // removal button.
        assertTrue(texts.toString(), texts.contains("Court 1 (Gravel)") && texts.toString().contains("(60m)") && texts.contains("Remove reservation"));

        reservation[0].getView().findViewById(R.id.remove_reservation_button).performClick();
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(question).contains("Are you sure you want to remove this reservation?"));
        // The click sits inside the wait, so it is retried until a clickable, shown "Remove" view
        // exists in the dialog.
        AppDriver.waitUntil("the remove option", () -> clickText(question, "Remove"));

        // This path has no "v2/app/" prefix, unlike the other paths in this class.
        String path = "communities/5c0000000000000000000001/tennis_court_reservation_delete";
        AppDriver.waitUntil("the removal", () -> standIn.get(path) != null);
        JsonObject sent = standIn.get(path).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("710000000000000000000001", sent.get("reservationId").getAsString());
        // The player references are sent as one string, "1001" here.
        assertEquals("1001", sent.get("externalReferences").getAsString());
        // A successful removal closes the detail, so its tagged fragment disappears.
        AppDriver.waitUntil("the reservation closed", () -> reservations.getChildFragmentManager().findFragmentByTag("RESERVATION") == null);
    }

    @Test
    public void aReservationsPlayersAreEdited() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000026");
        Fragment reservations = AppDriver.waitForTop(main, CourtsReservationsFragment.class, "Court 1 • Gravel");
        find(reservations.getView(), ReservationView.class).performClick();

        Fragment[] reservation = new Fragment[1];
        AppDriver.waitUntil("the reservation", () -> (reservation[0] = reservations.getChildFragmentManager().findFragmentByTag("RESERVATION")) != null
                && reservation[0].getView() != null && AppDriver.texts(reservation[0].getView()).toString().contains("Anna"));
        assertTrue(AppDriver.texts(reservation[0].getView()).toString(), AppDriver.texts(reservation[0].getView()).contains("Edit players"));
        reservation[0].getView().findViewById(R.id.edit_players_button).performClick();

        // Anna leaves the reservation; the demo user (its owner) stays
        Fragment[] editPlayers = new Fragment[1];
        // The player editor is a child fragment of the detail, tagged "EDIT_PLAYERS", and it is
        // ready once a SelectedPlayerView is shown.
        AppDriver.waitUntil("the players", () -> (editPlayers[0] = reservation[0].getChildFragmentManager().findFragmentByTag("EDIT_PLAYERS")) != null
                && editPlayers[0].getView() != null && find(editPlayers[0].getView(), SelectedPlayerView.class) != null);
        View sheet = editPlayers[0].getView();
        View anna = null;
        // The loop keeps the last player whose texts contain "Anna".
        for (SelectedPlayerView player : findAll(sheet, SelectedPlayerView.class)) {
            if (AppDriver.texts(player).toString().contains("Anna")) {
                anna = player;
            }
        }
        anna.findViewById(R.id.remove_button_view_group).performClick();
        // The right button saves the edited players.
        sheet.findViewById(R.id.right_button).performClick();

        String path = RESERVATIONS + "/710000000000000000000001";
        // The seeded reservation at this path only gains "registeredPlayers" once the app has
        // saved the players.
        AppDriver.waitUntil("the saved players", () -> standIn.get(path).getAsJsonObject().has("registeredPlayers"));
        JsonArray players = standIn.get(path).getAsJsonObject().getAsJsonArray("registeredPlayers");
        assertEquals(1, players.size());
        assertEquals("1001", players.get(0).getAsJsonObject().get("externalReference").getAsString());

        // The detail read again once the sheet has closed: the demo user plays, Anna no longer
        AppDriver.waitUntil("the sheet closed", () -> reservation[0].getChildFragmentManager().findFragmentByTag("EDIT_PLAYERS") == null);
        // The detail is a dialog fragment, so its own dialog window is the one given focus back to
        // make it read the reservation again.
        AppDriver.focusWindow(((DialogFragment) reservation[0]).requireDialog().getWindow());
        View playing = reservation[0].getView().findViewById(R.id.players_view_group);
        AppDriver.waitUntil("the players read again", () -> !AppDriver.texts(playing).toString().contains("Anna")
                && AppDriver.texts(playing).toString().contains("Demo"));
    }

    @Test
    public void theCourtStatusIsChangedFromTheWidget() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule("5f0000000000000000000026");
        Fragment reservations = AppDriver.waitForTop(main, CourtsReservationsFragment.class, "The courts are open for play");
        reservations.getView().findViewById(R.id.settings_button).performClick();

        Fragment[] settings = new Fragment[1];
        // The court settings are found by the tag "NEW_ALBUM" in the activity's own fragment
        // manager, not in the reservations fragment's child manager.
        AppDriver.waitUntil("the court settings", () -> (settings[0] = main.getSupportFragmentManager().findFragmentByTag("NEW_ALBUM")) != null
                && settings[0].getView() != null);
        // Choosing "closed" and then the right button asks for confirmation before anything is
        // sent.
        settings[0].getView().findViewById(R.id.closed_option_widget).performClick();
        settings[0].getView().findViewById(R.id.right_button).performClick();
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.texts(question).contains("Change the court status to Closed?"));
        AppDriver.waitUntil("the save option", () -> clickText(question, "Save"));

        String path = "v2/app/communities/5c0000000000000000000001/allunited_court_status";
        // The status is polled until the server holds "CLOSED".
        AppDriver.waitUntil("the new status", () -> standIn.get(path).getAsJsonObject().get("status").getAsString().equals("CLOSED"));
    }

    /**
     * Polls for the "NEW_RESERVATION" child fragment and returns its view once the view exists and
     * shows the given text. The view is null until the fragment is created, which is why it is
     * looked up again on every poll.
     */
    private static View waitForSheet(Fragment reservations, String text) {
        View[] sheet = new View[1];
        AppDriver.waitUntil("the new reservation showing " + text, () -> {
            Fragment fragment = reservations.getChildFragmentManager().findFragmentByTag("NEW_RESERVATION");
            sheet[0] = fragment != null ? fragment.getView() : null;
            return sheet[0] != null && AppDriver.texts(sheet[0]).contains(text);
        });
        return sheet[0];
    }

    /** Clicks the innermost clickable view that shows the text. */
    private static boolean clickText(View view, String text) {
        // Children are tried before the view itself, so a clickable parent is clicked only when
        // none of its descendants matched. The method returns false when nothing anywhere matched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // The result is the result of performClick, so the helper reports true only when a click
        // was actually handled.
        return view.isClickable() && view.isShown() && AppDriver.texts(view).contains(text) && view.performClick();
    }

    /**
     * Collects every shown view of the type in depth-first order. It does not search inside a view
     * that matched, and it still searches through a hidden view of the type.
     */
    private static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Returns the first shown view of the type found depth first, children in index order, or null
     * when none is shown.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
