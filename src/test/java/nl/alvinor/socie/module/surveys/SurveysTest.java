package nl.alvinor.socie.module.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.ActSurveyRespondents;
import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.SurveyFragment;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The surveys module: its list, answering an open survey and the respondents of a closed one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SurveysTest {

    /**
     * Prefix of the paths the app's survey requests arrive at; the vote check appends a survey id
     * and an answer id to it to read back what was sent.
     */
    private static final String SURVEYS = "communities/5c0000000000000000000001/modules/5f0000000000000000000013/pages/5a0000000000000000000006/surveys/";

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
    public void answerAnOpenSurveyAndSeeTheRespondentsOfAClosedOne() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment surveys = AppDriver.openModule(main, "Surveys");
        // The list fills asynchronously, so the test waits on one title before it reads all texts;
        // reading earlier could see an empty list.
        AppDriver.waitUntil("the surveys", () -> AppDriver.texts(surveys.requireView()).contains("New club colours"));
        List<String> list = AppDriver.texts(surveys.requireView());
        assertTrue(list.toString(), list.contains("Where shall the summer party be?"));
        // one vote on the open survey, four on the closed one
        assertTrue(list.toString(), list.contains("1 vote") && list.contains("4 votes"));

        // The closed survey takes no votes: its answers show their share and open their respondents
        AppDriver.clickText(surveys.requireView(), "New club colours");
        // The cast holds because waitForFragment only returns once the fragment is an instance of
        // the requested class.
        SurveyFragment closed = (SurveyFragment) waitForFragment(main, SurveyFragment.class);
        // Four votes split three to one give 3 / 4 = 75% and 1 / 4 = 25%.
        AppDriver.waitUntil("the results", () -> AppDriver.texts(closed.requireView()).contains("75%"));
        assertTrue(AppDriver.texts(closed.requireView()).contains("Closed"));
        assertTrue(AppDriver.texts(closed.requireView()).contains("25%"));
        // The click is scoped to the answers layout so that it hits the answer row and not another
        // view with the same text.
        AppDriver.clickText(closed.requireView().findViewById(R.id.llAnswers), "Green");
        // follow hands back the activity that the click on the answer started.
        Activity respondents = AppDriver.follow(main);
        assertTrue(respondents instanceof ActSurveyRespondents);
        AppDriver.waitUntil("the respondents", () -> AppDriver.texts(respondents).contains("Bram de Vries"));
        List<String> names = AppDriver.texts(respondents);
        // The count of 3 matches the 75% share: 3 of the 4 votes.
        assertTrue(names.toString(), names.contains("Respondents (3)") && names.contains("Demo User") && names.contains("Anna Jansen"));
        // Checks that the list holds only this answer's respondents and not a voter for the other
        // answer.
        assertTrue(names.toString(), !names.contains("Carla Bakker"));
        respondents.finish();
        // Back to the survey list, which the next steps wait for again before clicking.
        main.onBackPressed();

        // The open survey: pick an answer and vote
        AppDriver.waitUntil("the surveys again", () -> AppDriver.findText(surveys.requireView(), "Where shall the summer party be?") != null);
        AppDriver.clickText(surveys.requireView(), "Where shall the summer party be?");
        SurveyFragment survey = (SurveyFragment) waitForFragment(main, SurveyFragment.class);
        // A new SurveyFragment must be shown for the open survey; the closed one's screen is not
        // reused.
        assertTrue(survey != closed);
        AppDriver.waitUntil("the answers", () -> AppDriver.texts(survey.requireView()).contains("At the beach"));
        LinearLayout answers = survey.requireView().findViewById(R.id.llAnswers);
        AppDriver.clickText(answers, "At the beach");
        View vote = survey.requireView().findViewById(R.id.btnVote);
        // Picking an answer shows the vote button with its label, and the loading view is hidden
        // before the click.
        assertEquals(View.VISIBLE, vote.getVisibility());
        assertEquals("Vote", ((TextView) vote).getText().toString());
        assertEquals(View.GONE, survey.requireView().findViewById(R.id.loading_view).getVisibility());
        vote.performClick();
        AppDriver.waitUntil("the vote", () -> standIn.get(SURVEYS + "5b1300000000000000000001/answers/5b1310000000000000000002/vote") != null);
        // The first body sent to that path.
        JsonObject sent = standIn.get(SURVEYS + "5b1300000000000000000001/answers/5b1310000000000000000002/vote").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("5e0000000000000000000001", sent.get("membership_id").getAsString());
        assertTrue(sent.get("register").getAsBoolean());
        AppDriver.waitUntil("the voted message", () -> "Your vote has been saved".equals(ShadowToast.getTextOfLatestToast()));
        // The vote counts in the answers read back, one of two each; changing it moves it
        AppDriver.waitUntil("the shares", () -> Collections.frequency(AppDriver.texts(answers), "50%") == 2);
        // tvEdit takes the vote back; with one vote left, no answer can show 50%.
        survey.requireView().findViewById(R.id.tvEdit).performClick();
        AppDriver.waitUntil("the vote taken back", () -> !AppDriver.texts(answers).contains("50%"));
        AppDriver.clickText(answers, "On the club grounds");
        vote.performClick();
        // The moved vote joins the remaining one on the same answer, so 2 of 2 votes give 100% and
        // the answer picked first shows 0%.
        AppDriver.waitUntil("the moved vote", () -> AppDriver.texts(answers).containsAll(Arrays.asList("100%", "0%")));
    }

    /**
     * Polls until the primary navigation fragment of the selected tab's child fragment manager has
     * the given type and a view. The one-element array lets the lambda hand the match out; it is
     * written on every poll, so the value returned is the one from the poll that passed.
     */
    private static Fragment waitForFragment(MainActivity main, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> type.isInstance(shown[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment())
                && shown[0].getView() != null);
        return shown[0];
    }
}
