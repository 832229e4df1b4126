/*
 * Opens two sports modules of the demo user by module id under Robolectric and checks what they
 * show and send. The ladder league test reads the ranking, challenges a player from the options
 * dialog, checks the challenge posted to the SocieApiStandIn, and opens the matches screen from
 * the toolbar. The hockey DWF test checks the URL its WebView loads.
 */
package nl.alvinor.socie.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import nl.alvinor.socie.TennisLadderLeagueMatchesFragment;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.module.allunited.ladderleagues.LadderLeagueFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ladder league (standings, a challenge, matches) and the hockey DWF modules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LadderLeagueHockeyTest {

    /**
     * Module ids passed to main.openModule; each one opens the fragment of its module.
     */
    private static final String LADDER_LEAGUE_MODULE_ID = "5f0000000000000000000020";
    private static final String HOCKEY_DWF_MODULE_ID = "5f0000000000000000000021";

    /**
     * A new one is started before each test and stopped after it.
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
    public void ladderLeagueStandingsAChallengeAndTheMatches() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule(LADDER_LEAGUE_MODULE_ID);

        Fragment ladder = AppDriver.waitForScreen(main, LadderLeagueFragment.class, "Anna de Vries");
        List<String> texts = AppDriver.texts(ladder.requireView());
        // A lower index in the collected texts means higher up in the list, so Piet Jansen ranks
        // above Demo User.
        assertTrue(texts.toString(), texts.indexOf("Piet Jansen") < texts.indexOf("Demo User"));
        AppDriver.screenshot(main, "ladder_league");

        // Challenge the player above: the server receives both players
        AppDriver.tapItem(ladder.requireView(), "Piet Jansen");
        // Tapping a player shows an AlertDialog of options. It is taken as the latest dialog, and
        // the test waits until it shows.
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.waitUntil("the options", options::isShowing);
        List<String> optionTexts = AppDriver.texts(options.getWindow().getDecorView());
        assertTrue(optionTexts.toString(), optionTexts.contains("Piet Jansen"));
        ListView optionList = options.getListView();
        // Item 1 of the options list is the one that posts the challenge.
        optionList.performItemClick(optionList.getChildAt(1), 1, 1);
        AppDriver.waitUntil("the challenge", () -> standIn.get("communities/5c0000000000000000000001/ladder_leagues/LL1/challenge") != null);
        // The challenge path holds an array of the posted challenges; the first element is the one
        // just sent.
        JsonObject challenge = ((JsonArray) standIn.get("communities/5c0000000000000000000001/ladder_leagues/LL1/challenge")).get(0).getAsJsonObject();
        assertEquals("1001", challenge.get("externalReferenceChallenger").getAsString());
        assertEquals("1002", challenge.get("externalReferenceChallenged").getAsString());
        // A toast confirms the challenge once the post has gone through.
        AppDriver.waitUntil("the confirmation", () -> ShadowToast.getLatestToast() != null);

        ((Toolbar) ladder.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_ladder_league_matches, 0);
        Fragment matches = AppDriver.waitForScreen(main, TennisLadderLeagueMatchesFragment.class, "Anna de Vries");
        texts = AppDriver.texts(matches.requireView());
        assertTrue(texts.toString(), texts.contains("Demo User"));
    }

    @Test
    public void hockeyDwfOpensTheMembersPage() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        main.openModule(HOCKEY_DWF_MODULE_ID);

        Fragment dwf = AppDriver.waitForScreen(main, FragmentHockeyDwf.class, "Hockey DWF");
        WebView webView = dwf.requireView().findViewById(R.id.webView);
        // The URL is loaded after the fragment shows, so the test polls the WebView's shadow until
        // a last loaded URL exists.
        AppDriver.waitUntil("the DWF page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        // The expected URL carries the member's reference 1001 as its member parameter.
        assertEquals("https://dwf.hockey.example/club/demo?member=1001", shadowOf(webView).getLastLoadedUrl());
        AppDriver.screenshot(main, "hockey_dwf");
    }
}
