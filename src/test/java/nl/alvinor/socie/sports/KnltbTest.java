/*
 * Exercises the KNLTB tennis module of the demo user under Robolectric. The tests open the module
 * by its id and move between its fragments with AppDriver.waitForScreen, given the expected
 * fragment class and a text it should show. The first test goes from the player overview to a
 * team, stars the team, opens a result's match, then reopens the module to see the favourites
 * count grow. The second test searches players by number and by name, unstars and stars a player
 * while checking the favourites stored in the SocieApiStandIn, then searches clubs. Favourites
 * changed in one step are read back in later ones, so the order of steps in each test matters.
 */
package nl.alvinor.socie.sports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act_tennis.KnltbClubFragment;
import nl.alvinor.socie.act_tennis.KnltbPlayerFragment;
import nl.alvinor.socie.act_tennis.KnltbSearchFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamMatchFragment;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The KNLTB module: the member's player overview and favourites, a team, and the search for players and clubs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnltbTest {

    /**
     * Id of the module that main.openModule opens; both tests open it directly instead of going
     * through the menu.
     */
    private static final String KNLTB_MODULE_ID = "5f0000000000000000000022";
    /**
     * Path under which standIn holds the community's favourites; the tests read them back as JSON
     * text to check follows and unfollows.
     */
    private static final String FAVORITES = "communities/5c0000000000000000000001/favorites";

    /**
     * A new one is started before each test and stopped after it, so the favourites changed by one
     * test belong to that test's instance.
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
    public void playerOverviewFavouritesAndATeam() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule(KNLTB_MODULE_ID);

        // The member's own KNLTB number: the player, the player's teams and tournaments, and the favourites
        Fragment knltb = AppDriver.waitForScreen(main, FragmentKnltb.class, "Demo Open 2026");
        // The favourites load after the player, so the test waits for one of them before
        // collecting all texts in a single pass.
        AppDriver.waitUntil("the favourites", () -> AppDriver.texts(knltb.requireView()).contains("TC Zon"));
        List<String> texts = AppDriver.texts(knltb.requireView());
        assertTrue(texts.toString(), texts.contains("Demo User"));
        assertTrue(texts.toString(), texts.contains("12345678"));
        assertTrue(texts.toString(), texts.contains("Demo Club 1"));
        assertTrue(texts.toString(), texts.contains("Demo Club 2"));
        assertTrue(texts.toString(), texts.contains("Anna de Vries"));
        AppDriver.screenshot(main, "knltb");
        // the followed player's row has its height, under a thin divider
        AppDriver.waitUntil("the player's row", () -> ((View) AppDriver.findText(knltb.requireView(), "Anna de Vries").getParent()).getHeight() > 0);

        // A team of the player: its standing, programme and results
        LinearLayout teamsList = knltb.requireView().findViewById(R.id.llTeamsList);
        // The first row of the player's teams opens that team's screen.
        teamsList.getChildAt(0).performClick();
        Fragment team = AppDriver.waitForScreen(main, KnltbTeamFragment.class, "TC Zon 1");
        AppDriver.waitUntil("the results", () -> AppDriver.texts(team.requireView()).contains("LTV Maan 2"));
        texts = AppDriver.texts(team.requireView());
        assertTrue(texts.toString(), texts.contains("Zondag Dames/Heren (Afdeling 3)"));
        // followed by the member
        Menu menu = ((Toolbar) team.requireView().findViewById(R.id.toolbar)).getMenu();
        // The team is not yet followed, so only the empty star shows. Tapping it follows the team,
        // and the full star then shows.
        AppDriver.waitUntil("the empty star", () -> menu.findItem(R.id.action_star_empty).isVisible() && !menu.findItem(R.id.action_star).isVisible());
        menu.performIdentifierAction(R.id.action_star_empty, 0);
        AppDriver.waitUntil("the full star", () -> menu.findItem(R.id.action_star).isVisible());

        // A result of the team: its matches, by the players
        ((TabLayout) team.requireView().findViewById(R.id.tabLayout)).getTabAt(2).select();
        // The results fragment is taken from the pager's adapter at index 2, the same index as the
        // tab selected above.
        Fragment results = ((FragmentPagerAdapter) ((ViewPager) team.requireView().findViewById(R.id.viewpager)).getAdapter()).getItem(2);
        AppDriver.tapItem(results.requireView(), "LTV Maan 2");
        // Tapping the result opens the match screen, which is awaited by a player's name.
        Fragment match = AppDriver.waitForScreen(main, KnltbTeamMatchFragment.class, "Kees Zon");
        texts = AppDriver.texts(match.requireView());
        assertTrue(texts.toString(), texts.contains("HD1"));

        // The team followed is among the favourites when the module is opened again
        main.openModule(KNLTB_MODULE_ID);
        // Reopening the module reloads the favourites, and the heading now counts four, including
        // the team starred above.
        Fragment again = AppDriver.waitForScreen(main, FragmentKnltb.class, "My favourites (4)");
        // Only the favourites block is checked, so the club's name cannot be matched elsewhere on
        // the screen.
        assertTrue(AppDriver.texts(again.requireView().findViewById(R.id.llFavorites)).contains("Demo Club 1"));
    }

    @Test
    public void searchPlayersAndClubs() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule(KNLTB_MODULE_ID);
        Fragment knltb = AppDriver.waitForScreen(main, FragmentKnltb.class, "Demo User");
        knltb.requireView().findViewById(R.id.btnSearch).performClick();
        Fragment search = AppDriver.waitForScreen(main, KnltbSearchFragment.class, "Search");
        EditText etSearch = search.requireView().findViewById(R.id.etSearch);

        // Fewer than three characters: no search
        etSearch.setText("12");
        // Two characters are below the minimum for a search. waitUntil serves as a fixed
        // 1.5-second pause here, because its condition turns true only after the deadline; then
        // the test checks that no result appeared.
        long until = System.currentTimeMillis() + 1500;
        AppDriver.waitUntil("a second and a half", () -> System.currentTimeMillis() > until);
        assertFalse(AppDriver.texts(search.requireView()).contains("Demo User"));

        // A full player number finds only that player and not the other one.
        etSearch.setText("12345678");
        AppDriver.waitUntil("the player found", () -> AppDriver.texts(search.requireView()).contains("Demo User"));
        assertFalse(AppDriver.texts(search.requireView()).contains("Anna de Vries"));
        // by a part of the name, ignoring case
        etSearch.setText("vries");
        // A lowercase part of the surname finds the player, and the earlier number result is gone.
        AppDriver.waitUntil("the player found by name", () -> AppDriver.texts(search.requireView()).contains("Anna de Vries"));
        assertFalse(AppDriver.texts(search.requireView()).contains("Demo User"));

        // A player the member follows, unfollowed, then followed again
        AppDriver.tapItem(search.requireView(), "Anna de Vries");
        Fragment player = AppDriver.waitForScreen(main, KnltbPlayerFragment.class, "Anna de Vries");
        Menu menu = ((Toolbar) player.requireView().findViewById(R.id.toolbar)).getMenu();
        // Anna de Vries is already followed in the stored data, so the full star shows first.
        AppDriver.waitUntil("the full star", () -> menu.findItem(R.id.action_star).isVisible() && !menu.findItem(R.id.action_star_empty).isVisible());
        menu.performIdentifierAction(R.id.action_star, 0);
        AppDriver.waitUntil("the empty star", () -> menu.findItem(R.id.action_star_empty).isVisible());
        // After unfollowing, the stored favourites no longer hold her player number but still hold
        // TC Zon, so only her entry was removed.
        assertFalse(standIn.get(FAVORITES).toString().contains("\"tennisBondsnummer\":\"23456789\""));
        assertTrue(standIn.get(FAVORITES).toString().contains("TC Zon"));
        menu.performIdentifierAction(R.id.action_star_empty, 0);
        AppDriver.waitUntil("the full star", () -> menu.findItem(R.id.action_star).isVisible());
        // Following again writes her player number back into the stored favourites.
        assertTrue(standIn.get(FAVORITES).toString().contains("\"tennisBondsnummer\":\"23456789\""));
        AppDriver.screenshot(main, "knltb_player");
        // Back returns to the search screen, which is awaited again before its club button is
        // clicked.
        main.getOnBackPressedDispatcher().onBackPressed();
        Fragment clubSearch = AppDriver.waitForScreen(main, KnltbSearchFragment.class, "Search");

        // The club button switches the same search field to clubs; Demo then matches Demo Club but
        // not TC Zon.
        clubSearch.requireView().findViewById(R.id.btnSearchClubs).performClick();
        ((EditText) clubSearch.requireView().findViewById(R.id.etSearch)).setText("Demo");
        AppDriver.waitUntil("the club found", () -> AppDriver.texts(clubSearch.requireView()).contains("Demo Club"));
        assertFalse(AppDriver.texts(clubSearch.requireView()).contains("TC Zon"));
        AppDriver.tapItem(clubSearch.requireView(), "Demo Club");
        Fragment club = AppDriver.waitForScreen(main, KnltbClubFragment.class, "Demo Club 2");
        List<String> texts = AppDriver.texts(club.requireView());
        assertTrue(texts.toString(), texts.contains("Demo Club 1"));
    }
}
