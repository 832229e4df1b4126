/*
 * Drives the teams and matches modules with Robolectric. Each test logs in through AppDriver,
 * opens a module by its id with MainActivity.openModule, and checks the texts of the screens
 * reached through tabs, list items and clicks. setUp starts standIn and stores an app_info marking
 * the app as a SPORT app before any login, so the app reads it on start; one test overwrites it
 * with the SOCIE type. The match tests open the filter and match dialogs. One of them recreates
 * the activity from saved state after clearing the match kept in DataController, and expects the
 * match dialog not to reappear.
 */
package nl.alvinor.socie.sports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import java.util.List;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.DetailTeamFragment;
import nl.alvinor.socie.DetailTeamResultsFragment;
import nl.alvinor.socie.DetailTeamStandingFragment;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TeamGroupSportTypeFragment;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.module.allunited.matches.MatchesFragment;
import nl.alvinor.socie.module.teams.TeamsFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The AllUnited teams and matches modules of a sport club's app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamsMatchesTest {

    /**
     * Module ids as seeded in standIn; openModule goes to a module by its id instead of through
     * the menu.
     */
    private static final String TEAMS_MODULE_ID = "5f0000000000000000000018";
    private static final String MATCHES_MODULE_ID = "5f0000000000000000000019";

    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
        // The teams module shows the AllUnited teams of a sport club's app
        standIn.put("public/app_info", JsonParser.parseString("{\"appType\": \"SPORT\", \"hasMultiplePremiumCommunities\": false}"));
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void teamsBySportTypeOpenATeamWithItsResults() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule(TEAMS_MODULE_ID);

        // My team (the favourite), then all teams by sport type
        Fragment teams = AppDriver.waitForScreen(main, TeamsFragment.class, "Heren 1");
        // The first tab lists only the favourite team, so a team that is not a favourite must be
        // absent.
        assertFalse(AppDriver.texts(teams.requireView()).contains("Dames 1"));
        ((TabLayout) teams.requireView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Tab index 1 holds all teams grouped by sport type; the wait for "Tennis" shows that the
        // grouping has loaded.
        AppDriver.waitForScreen(main, TeamsFragment.class, "Tennis");
        List<String> texts = AppDriver.texts(teams.requireView());
        assertTrue(texts.toString(), texts.contains("Hockey"));
        AppDriver.screenshot(main, "teams");

        AppDriver.tapItem(teams.requireView(), "Hockey");
        // The group screen for Hockey must list only that sport's teams, which the asserts on
        // Heren 1 and Tennis Team A check.
        Fragment hockey = AppDriver.waitForScreen(main, TeamGroupSportTypeFragment.class, "Dames 1");
        texts = AppDriver.texts(hockey.requireView());
        assertTrue(texts.toString(), texts.contains("Heren 1"));
        assertFalse(texts.toString(), texts.contains("Tennis Team A"));

        // Each team shows its own league, standing and players
        AppDriver.tapItem(hockey.requireView(), "Dames 1");
        Fragment ladies = AppDriver.waitForScreen(main, DetailTeamFragment.class, "Tweede klasse B");
        texts = AppDriver.texts(ladies.requireView());
        assertTrue(texts.toString(), texts.contains("#1") && texts.contains("Anna Jansen"));
        // Dames 1 must not show the league or the player of Heren 1, so each detail screen has to
        // be filled for its own team.
        assertFalse(texts.toString(), texts.contains("Eerste klasse A") || texts.contains("Demo User"));
        AppDriver.screenshot(main, "team_dames_1");
        main.getOnBackPressedDispatcher().onBackPressed();
        // After going back, the group screen is awaited again and the new reference is kept,
        // instead of reusing the old fragment.
        hockey = AppDriver.waitForScreen(main, TeamGroupSportTypeFragment.class, "Heren 1");

        AppDriver.tapItem(hockey.requireView(), "Heren 1");
        Fragment team = AppDriver.waitForScreen(main, DetailTeamFragment.class, "Eerste klasse A");
        texts = AppDriver.texts(team.requireView());
        // the last match played, the next one and the standing around the club's team
        assertTrue(texts.toString(), texts.contains("HC Oranje 1"));
        assertTrue(texts.toString(), texts.contains("MHC Groen 1"));
        assertTrue(texts.toString(), texts.contains("#2"));
        assertTrue(texts.toString(), texts.contains("Tuesday and Thursday 20:00-21:30"));
        assertTrue(texts.toString(), texts.contains("Demo User"));

        // My team off the favourites and on again, as the favourites read back say
        AppDriver.clickText(team.requireView(), "Remove from favourites");
        // Each toast confirms a change; the button's label switches between the two texts, which
        // is why the second click finds "Add to favourites".
        AppDriver.waitUntil("the team removed", () -> "Removed".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.clickText(team.requireView(), "Add to favourites");
        AppDriver.waitUntil("the team added", () -> "Added".equals(ShadowToast.getTextOfLatestToast()));

        // llMatchLast opens the results of the last match played.
        team.requireView().findViewById(R.id.llMatchLast).performClick();
        Fragment results = AppDriver.waitForScreen(main, DetailTeamResultsFragment.class, "HV Blauw 1");
        texts = AppDriver.texts(results.requireView());
        assertTrue(texts.toString(), texts.contains("4"));

        // The team's whole standing
        main.getOnBackPressedDispatcher().onBackPressed();
        team = AppDriver.waitForScreen(main, DetailTeamFragment.class, "Eerste klasse A");
        // llStanding opens the whole standing, which must list both HV Blauw 1 and HC Oranje 1.
        team.requireView().findViewById(R.id.llStanding).performClick();
        Fragment standing = AppDriver.waitForScreen(main, DetailTeamStandingFragment.class, "HV Blauw 1");
        assertTrue(AppDriver.texts(standing.requireView()).contains("HC Oranje 1"));
    }

    @Test
    public void theTeamsShowInAnAppWithoutAllUnited() throws Exception {
        // Overwrites setUp's app_info before login, so the app starts as a SOCIE app.
        standIn.put("public/app_info", JsonParser.parseString("{\"appType\": \"SOCIE\", \"hasMultiplePremiumCommunities\": false}"));
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule(TEAMS_MODULE_ID);

        // In this app the first tab shows the teams_all string, while the second tab still groups
        // teams by sport type.
        Fragment teams = AppDriver.waitForScreen(main, TeamsFragment.class, main.getString(R.string.teams_all));
        ((TabLayout) teams.requireView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        AppDriver.waitForScreen(main, TeamsFragment.class, "Hockey");
    }

    @Test
    public void matchesFilteredOnHomeMatchesAndAMatch() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule(MATCHES_MODULE_ID);

        // Sportpark Blauw belongs to the away match and is used below to tell when the filter has
        // removed it.
        MatchesFragment matches = (MatchesFragment) AppDriver.waitForScreen(main, MatchesFragment.class, "Sportpark Blauw");
        AppDriver.screenshot(main, "matches");

        // The filter: no away matches
        ((Toolbar) matches.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
        // The filter menu action opens DialogMatchFilter in the fragment's child manager; the
        // array hands the dialog out of the lambda.
        DialogFragment[] filter = new DialogFragment[1];
        AppDriver.waitUntil("the match filter", () -> (filter[0] = (DialogFragment) matches.getChildFragmentManager().findFragmentByTag("DialogMatchFilter")) != null
                && filter[0].getDialog() != null && filter[0].getDialog().isShowing());
        ((CheckBox) filter[0].getDialog().findViewById(R.id.cbMatchesAway)).setChecked(false);
        // Dismissing the dialog after unticking away matches applies the filter, and the home
        // match MHC Groen D1 must remain.
        filter[0].dismiss();
        AppDriver.waitUntil("the away match gone", () -> !AppDriver.texts(matches.requireView()).contains("Sportpark Blauw"));
        assertTrue(AppDriver.texts(matches.requireView()).contains("MHC Groen D1"));

        // A match
        AppDriver.tapItem(matches.requireView(), "MHC Groen D1");
        DialogFragment[] match = new DialogFragment[1];
        // DialogMatch sits one level below MatchesFragment's child manager, so findDialog searches
        // the managers of its children.
        AppDriver.waitUntil("the match", () -> (match[0] = findDialog(matches, "DialogMatch")) != null
                && match[0].getDialog() != null && match[0].getDialog().isShowing());
        List<String> texts = AppDriver.texts(match[0].getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Demo Club D1"));
        assertTrue(texts.toString(), texts.contains("Sportpark De Weide"));
    }

    @Test
    public void aMatchShownWhenTheScreenIsRebuiltWithoutItClosesQuietly() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule(MATCHES_MODULE_ID);
        MatchesFragment matches = (MatchesFragment) AppDriver.waitForScreen(main, MatchesFragment.class, "MHC Groen D1");
        AppDriver.tapItem(matches.requireView(), "MHC Groen D1");
        DialogFragment[] match = new DialogFragment[1];
        AppDriver.waitUntil("the match", () -> (match[0] = findDialog(matches, "DialogMatch")) != null
                && match[0].getDialog() != null && match[0].getDialog().isShowing());

        // Rebuilt as after the app's process was ended: the match that was shown is no longer kept
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(main, saved);
        // The match is cleared after the state is saved, so the rebuilt activity finds no match
        // for the restored dialog.
        DataController.getInstance().setTmpMatch(null);
        MainActivity rebuilt = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        // Passes once no showing dialog belongs to the rebuilt activity; the recreation in
        // setup(saved) must also complete without throwing.
        AppDriver.waitUntil("the match closed", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog.isShowing() && dialog.getOwnerActivity() == rebuilt));
    }

    private static DialogFragment findDialog(Fragment parent, String tag) {
        // Searches one level of child fragments and returns the first holder of the tag, or null,
        // which keeps waitUntil polling.
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            Fragment found = child.getChildFragmentManager().findFragmentByTag(tag);
            if (found != null) {
                return (DialogFragment) found;
            }
        }
        return null;
    }
}
