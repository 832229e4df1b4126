/*
 * Lists the respondents who picked one survey answer and shows that answer's share of all votes as
 * an animated bar and percentage. onCreate gets the survey's answers from DataController by the
 * survey_id extra and keeps the one matching the answer_id extra. It closes the screen when there
 * is no such answer or it has no memberships. showVoteResult draws the answer row, highlighted
 * when the current member is among its respondents, and sizes the bar by this answer's respondents
 * over the total from votesCount. Tapping a list row opens that respondent, or shows a
 * hidden-profile toast when its membership is null.
 */
package nl.alvinor.socie;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.AdapterRespondents;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.SurveyAnswer;
import nl.alvinor.socie.util.UtilAnalytics;

public class ActSurveyRespondents extends ParentCommunityActivity {

    /**
     * The answer shown on this screen; it stays null when no id matches, which makes onCreate
     * finish.
     */
    private SurveyAnswer surveyAnswer;
    /**
     * All answers of the survey; votesCount uses them for the total vote count.
     */
    private List<SurveyAnswer> surveyAnswers;

    /********************************************************
     * LIFE CYCLE
     ********************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_respondents);

        // retrieve answer
        surveyAnswers = DataController.getInstance().getSurveyAnswers(getIntent().getStringExtra("survey_id"));
        if(surveyAnswers != null) {
            for (SurveyAnswer sa : surveyAnswers) {
                // Ids are compared ignoring case, and the loop does not break, so if several
                // answers match, the last one wins.
                if (sa.get_id().equalsIgnoreCase(getIntent().getStringExtra("answer_id"))) {
                    surveyAnswer = sa;
                }
            }
        }

        // finish does not end this method, so all setup that needs the answer sits in the else
        // branch, where memberships is known to be non-null.
        if(surveyAnswer == null || surveyAnswer.memberships == null) {
            finish();
        } else {

            // title
            ToolbarHelper.init(this, getString(R.string.common_respondents));

            // vote result
            showVoteResult();

            // list
            if(surveyAnswer.memberships.length == 0) {

                // not found view
                LoadingViewHelper loadingViewHelper = new LoadingViewHelper();
                loadingViewHelper.init(this);
                // With no respondents the list is replaced by the no-results view, with an icon
                // code and empty text.
                loadingViewHelper.noResults();
                loadingViewHelper.setIcon("FAS_f0c0");
                loadingViewHelper.setText("");

            } else {

                // members list
                final List<AppendedMembership> memberships = new ArrayList<>();
                // The list positions follow the order of the memberships array, so the click
                // handler can index by position; an appendedMembership may be null.
                for(SurveyAnswer.SurveyAnswersMembership membership : surveyAnswer.memberships) {
                    memberships.add(membership.appendedMembership);
                }

                // list
                ListView listView = (ListView) findViewById(R.id.listView);
                listView.setAdapter(new AdapterRespondents(this, memberships));

                // list click
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A null entry means no profile can be opened, so only a toast is shown.
                        if(memberships.get(position) != null) {
                            MembershipHelper.openMembership(ActSurveyRespondents.this, memberships.get(position));

                        } else {
                            Toast.makeText(ActSurveyRespondents.this, R.string.members_profile_hidden, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // people count
            TextView tvPeople = (TextView) findViewById(R.id.tvVotesCount);
            // Fills the bracket template with the respondents label and the count, e.g. 7
            // respondents.
            tvPeople.setText(getString(R.string.common_separate_round_brackets, getString(R.string.common_respondents), String.valueOf(surveyAnswer.memberships.length)));

            UtilAnalytics.logScreen(this, "Survey Respondents", "answer_id", surveyAnswer.get_id());

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /********************************************************
     * INIT VOTE RESULT
     ********************************************************/

    private void showVoteResult() {

        // title
        TextView tvAnswer = (TextView) findViewById(R.id.tvAnswer);
        tvAnswer.setTypeface(Typeface.DEFAULT);
        tvAnswer.setText(surveyAnswer.title);
        tvAnswer.setMaxLines(5);
        tvAnswer.setEllipsize(TextUtils.TruncateAt.END);

        // background colors

        int bgColorMain     = this.getResources().getColor(R.color.bg_label_light_gray_alpha);
        int bgColorBullet   = this.getResources().getColor(R.color.bg_label_light_gray);

        // getUserVote returns this answer's own id when the member is among its respondents, so
        // the comparison succeeds whenever the result is not null.
        if(getUserVote() != null && getUserVote().equalsIgnoreCase(surveyAnswer.get_id())) {
            bgColorMain     = this.getResources().getColor(R.color.bg_label_blue_alpha);
            bgColorBullet   = this.getResources().getColor(R.color.btnPrimaryBlue);
            tvAnswer.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }

        // main bg

        SimpleDraweeView sdvBg = (SimpleDraweeView) findViewById(R.id.sdvBackground);

        RoundingParams roundingParamsBg = new RoundingParams();
        roundingParamsBg.setCornersRadius(25);

        // The main background and the votes bar share the same colour and a corner radius of 25;
        // the bar is the part that gets scaled.
        sdvBg.getHierarchy().setBackgroundImage(new RoundedColorDrawable(bgColorMain));
        sdvBg.getHierarchy().setRoundingParams(roundingParamsBg);

        // scaled bg

        SimpleDraweeView sdpVotes = (SimpleDraweeView) findViewById(R.id.sdvVotes);

        RoundingParams roundingParamsVotes = new RoundingParams();
        roundingParamsVotes.setCornersRadius(25);

        sdpVotes.getHierarchy().setBackgroundImage(new RoundedColorDrawable(bgColorMain));
        sdpVotes.getHierarchy().setRoundingParams(roundingParamsVotes);

        // scale animation

        float fraction = 0;
        if(surveyAnswer.memberships != null) {
            // The float cast avoids integer division: 3 respondents out of 12 votes gives 0.25,
            // not 0.
            fraction = surveyAnswer.memberships.length / (float) votesCount();
        }

        // Scales the bar's x from 0 to the fraction while y stays 1; the x pivot at 0.0 makes the
        // bar grow from its left edge. setFillAfter keeps the final width after the 1500 ms run.
        ScaleAnimation animation = new ScaleAnimation(0f, fraction, 1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,  Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1500);
        animation.setFillAfter(true);
        sdpVotes.startAnimation(animation);
        // The fraction becomes a whole percentage: 0.25 gives 25, and 2 of 3 (0.667) gives 67.
        animateVoteCount((TextView) findViewById(R.id.tvVotes), Math.round(fraction * 100));

        // button

        View tvChevron = (View) findViewById(R.id.tvChevron);
        // The chevron of the answer row is hidden on this screen.
        tvChevron.setVisibility(View.GONE);

        // bullet

        SimpleDraweeView sdvBullet = (SimpleDraweeView) findViewById(R.id.sdvBullet);

        RoundingParams roundingParamsBullet = new RoundingParams();
        // The bullet is drawn as a circle in the bullet colour chosen above.
        roundingParamsBullet.setRoundAsCircle(true);

        sdvBullet.getHierarchy().setBackgroundImage(new RoundedColorDrawable(bgColorBullet));
        sdvBullet.getHierarchy().setRoundingParams(roundingParamsBullet);

    }

    /**
     * Sums the respondents of every answer and skips answers whose memberships are null; answers
     * with 3, 5 and 4 respondents give 12.
     */
    private int votesCount() {
        int votesCount = 0;

        if(surveyAnswers != null) {
            for (SurveyAnswer surveyAnswer : surveyAnswers) {
                if (surveyAnswer.memberships != null) {
                    votesCount += surveyAnswer.memberships.length;

                }
            }
        }

        return votesCount;
    }

    /**
     * Checks the current member's membership id against each respondent, ignoring case. It is
     * called only after onCreate has ensured memberships is not null.
     */
    private String getUserVote() {
        for(SurveyAnswer.SurveyAnswersMembership membership : surveyAnswer.memberships) {
            if(membership._id.equalsIgnoreCase(DataController.getInstance().getMeMembership().get_id())) {
                return surveyAnswer.get_id();
            }
        }
        return null;
    }

    private void animateVoteCount(final TextView textView, final int count) {
        // The label grows to 1.3 times its size over 1000 ms, then its end action scales it back
        // to normal.
        textView.animate().scaleX(1.3f).scaleY(1.3f).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                textView.animate().scaleX(1f).scaleY(1f);
            }
        });

        CountDownTimer countDownTimer;
        // Counts the label up over 1000 ms with a tick every 50 ms.
        countDownTimer = new CountDownTimer(1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed share of the second: with 600 ms left, a is 400 and percentage 0.4, so a
                // count of 25 shows "10%".
                double a = 1000 - millisUntilFinished;
                double percentage = a / 1000.0;
                textView.setText(Math.round(count * percentage) + "%");
            }

            @Override
            public void onFinish() {
                // The last tick may not reach the full share, so onFinish writes the exact count.
                textView.setText(count + "%");
            }
        };
        countDownTimer.start();
    }

    /********************************************************
     * BUTTON HANDLER
     ********************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up/Home arrow behaves like the back button; other items get the default
        // handling.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
