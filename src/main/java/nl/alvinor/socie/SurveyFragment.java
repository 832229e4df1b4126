/*
 * Shows one survey from a module page: its title, image, body, article link, video, a voting-type
 * label and a list of answer rows the user can pick and vote on, with animated percentage bars
 * once results are visible. Module, page and survey are looked up in DataController by the
 * fragment's argument ids; if the survey is not available it is fetched through VolleyFeedLoader,
 * and onSurveyResult re-runs the setup. The answers list is shared state: each
 * onSurveyAnswersResult replaces it and initAnswers rebuilds every row from it. userAnswerId holds
 * a tapped but unsubmitted choice, while the user's recorded vote is derived each time by scanning
 * answer memberships for the current membership id. A follow switch subscribes to or unsubscribes
 * from survey-result notifications.
 */
package nl.alvinor.socie;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.SurveyAnswer;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;

public class SurveyFragment extends Fragment {

    private nl.alvinor.socie.model.Module module;
    private nl.alvinor.socie.model.Page page;
    private Survey survey;

    private Switch switchFollow;

    private VideoPlayerHelper videoPlayerHelper;
    private LoadingViewHelper loadingViewHelper;

    /**
     * Starts empty so that initAnswers and getUserVote can run before the first answers reply;
     * onSurveyAnswersResult replaces the whole list.
     */
    private List<SurveyAnswer> answers = new ArrayList();

    /**
     * Id of the current user's follower record for this survey. It is set from the first follower
     * in onFollowerResult or by onSetFollowerResult, passed to deleteFollower when the switch is
     * turned off, and cleared by onDeleteFollowerResult.
     */
    private String follower_id;

    /**
     * Answer the user has tapped but not yet submitted; null means there is no pending choice. It
     * is cleared after a vote is registered so the rows then style the recorded vote instead.
     */
    private String userAnswerId;

    public SurveyFragment() {
        // The layout is given to the Fragment constructor, so the framework inflates it and init
        // can rely on requireView.
        super(R.layout.activity_survey);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With answers still empty, getUserVote returns null, so the survey end date is not read
        // and no rows are built. This call therefore only hides the edit and vote buttons, which
        // also works while survey is still null.
        init();
        initAnswers(null);
    }

    private void init() {
        // Each lookup uses an id from the arguments; requireArguments throws if the fragment was
        // created without arguments.
        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        page = DataController.getInstance().getPage(requireArguments().getString("page_id"));
        survey = DataController.getInstance().getPageSurvey(requireArguments().getString("page_id"), requireArguments().getString("survey_id"));

        videoPlayerHelper = new VideoPlayerHelper(this);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        if (module != null) toolbar.setTitle(module.getName());
        // When init runs again from onSurveyResult, this hides the loading view created on the
        // first pass.
        if (loadingViewHelper != null) loadingViewHelper.hide();

        if (survey != null) {
            switchFollow = requireView().findViewById(R.id.switchFollow);
            ColorHelper.setSwitchColor(getContext(), switchFollow);

            ((TextView) requireView().findViewById(R.id.tvNotificationToggleLabel)).setText(R.string.surveys_receive_notification);

            requireView().findViewById(R.id.pbAnswers).setVisibility(View.GONE);

            initBody();

            // Edit starts hidden; initAnswers shows it only when a recorded vote exists on an open
            // survey.
            requireView().findViewById(R.id.tvEdit).setVisibility(View.GONE);
            requireView().findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled so repeated taps cannot resend the vote; onSurveyAnswersResult
                    // enables it again.
                    requireView().findViewById(R.id.tvEdit).setEnabled(false);

                    new VolleyFeedLoader(SurveyFragment.this, getContext()).registerSurveyVote(module.get_id(), page.get_id(), survey.get_id(), getUserVote(), false);
                }
            });

            requireView().findViewById(R.id.btnVote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Disabled until the answers reload in onSurveyAnswersResult, preventing
                    // duplicate submissions.
                    requireView().findViewById(R.id.btnVote).setEnabled(false);

                    // Submits the pending choice and, in the same tap, registers a SURVEY_RESULT
                    // follower keyed by survey_id.
                    new VolleyFeedLoader(SurveyFragment.this, getContext()).registerSurveyVote(module.get_id(), page.get_id(), survey.get_id(), userAnswerId, true);
                    new VolleyFeedLoader(SurveyFragment.this, getContext()).setFollower(module.get_id(), "SURVEY_RESULT", "survey_id", survey.get_id());

                    UtilAnalytics.logEvent(getContext(), "Survey Vote");
                }
            });

            UtilAnalytics.logScreen(getContext(), "Survey", "survey_id", survey.get_id());
        } else {
            // Without these ids the survey cannot be fetched, so the screen is left instead of
            // showing a loader that never finishes.
            if (module == null || page == null || requireArguments().getString("survey_id") == null) {
                NavigationHelper.navigateUp(getContext());
                return;
            }

            // The loading view covers the content while getSurvey runs; the next init pass hides
            // it.
            loadingViewHelper = new LoadingViewHelper();
            loadingViewHelper.init(getContext(), getView(), module);
            loadingViewHelper.loading();

            new VolleyFeedLoader(this, getContext()).getSurvey(module.get_id(), page.get_id(), requireArguments().getString("survey_id"));
        }
    }

    /**
     * Becoming the primary navigation fragment reloads answers and resumes video, while losing
     * that role pauses the video.
     */
    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimary) {
        if (isPrimary) {
            // The fragment has become primary navigation fragment.
            resume();
        } else {
            if (videoPlayerHelper != null) {
                videoPlayerHelper.pause();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        resume();
    }

    /**
     * Runs on every onResume, so answers and follow state are refetched each time the fragment
     * comes back.
     */
    private void resume()
    {
        if (survey != null) {
            // The spinner stays visible until onSurveyAnswersResult hides it.
            requireView().findViewById(R.id.pbAnswers).setVisibility(View.VISIBLE);

            new VolleyFeedLoader(this, getContext()).getSurveyAnswers(module.get_id(), page.get_id(), survey.get_id());

            // Followers are only fetched for open surveys; for closed ones initBody hides the
            // notification toggle, so the switch never needs a state.
            if (survey.getEndDate().after(new Date())) {
                new VolleyFeedLoader(this, getContext()).getFollowers("survey_id", survey.get_id());
            }
        }

        if (videoPlayerHelper != null) {
            videoPlayerHelper.resume();
        }
    }

    /**
     * Fills the parts of the screen that depend only on the survey, not on the answers.
     */
    private void initBody() {
        ((TextView) requireView().findViewById(R.id.tvName)).setText(survey.getTitle());

        String imageUrl = getImageUrl();
        SimpleDraweeView imgPhoto = requireView().findViewById(R.id.imgPhoto);

        // getImageUrl returns null when the survey has no images, in which case the whole image
        // area is removed.
        if (imageUrl == null) {
            // Hide the image container
            requireView().findViewById(R.id.rlImage).setVisibility(View.GONE);
        } else {
            // The count label appears only for more than one image; with 3 images it shows the
            // many-photos text filled with "3".
            if (survey.getImages() != null && survey.getImages().size() > 1) {
                ((TextView) requireView().findViewById(R.id.tvImageCount)).setText(getString(R.string.common_photos_many, String.valueOf(survey.getImages().size())));
            }

            imgPhoto.setImageURI(imageUrl);

            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openImageViewer(view, survey.getImages());
                }
            });
        }

        TextView tvSub = requireView().findViewById(R.id.tvSub);

        // An end date in the past marks the survey closed: the closed label is shown, the
        // notification toggle is hidden and the photo is greyed out.
        if (survey.getEndDate().before(new Date())) {
            tvSub.setText(R.string.surveys_closed);

            requireView().findViewById(R.id.llNotificationToggle).setVisibility(View.GONE);

            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 renders the photo in greyscale; together with 0.8 alpha it looks
            // inactive.
            matrix.setSaturation(0);
            imgPhoto.setColorFilter(new ColorMatrixColorFilter(matrix));
            imgPhoto.setAlpha(0.8f);
        } else {
            tvSub.setText(getString(R.string.surveys_closes, DateHelper.getSimpleDateFormat(getContext(), survey.getEndDate())));
        }

        TextView tvBody = requireView().findViewById(R.id.tvBody);

        // Guards against a layout without tvBody, since findViewById then returns null.
        if (tvBody != null) {
            if (!TextUtils.isEmpty(survey.getBody())) {
                TextViewHelper.setLinkifiedText(tvBody, survey.getBody(), true);
            } else {
                tvBody.setVisibility(View.GONE);
            }
        }

        TextView tvArticle = requireView().findViewById(R.id.btnExternalArticle);

        // With no article URL the button is hidden; otherwise a tap opens the URL through
        // onArticleExternal.
        if (TextUtils.isEmpty(survey.getArticleUrl())) {
            tvArticle.setVisibility(View.GONE);
        } else {
            requireView().findViewById(R.id.btnExternalArticle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {onArticleExternal();}
            });
        }

        // A video URL of five characters or fewer, such as an empty string, is treated as no
        // video.
        if (survey.getVideoUrl() != null && survey.getVideoUrl().length() > 5) {
            videoPlayerHelper.init(survey.getVideoUrl());
        }

        // Show how people are voting for this survey anonymous or public
        TextView tvVotingType = requireView().findViewById(R.id.tvVotingType);
        // Defaults to the anonymous label and switches to public only when the survey has public
        // voting.
        String votingTypeString = getString(R.string.common_anonymous);

        if (survey.isPublicVoting()) {
            votingTypeString = getString(R.string.common_public);
        }

        String voteText = getString(R.string.common_separate_space, getString(R.string.common_votes_are), votingTypeString);

        SpannableString str = new SpannableString(voteText);
        // The bold span covers the first occurrence of the voting-type word in the composed text;
        // for example, a word of length 6 found at index 10 is bolded from 10 to 16.
        str.setSpan(new StyleSpan(Typeface.BOLD), voteText.indexOf(votingTypeString), voteText.indexOf(votingTypeString) + votingTypeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvVotingType.setText(str);

        // Advertisements are set up per module id.
        AdvertisementHelper.initAdvertisement(getContext(), getView(), module.get_id());
    }

    /**
     * Rebuilds every answer row from the answers list. It is called with null on creation, with
     * the tapped answer id when a row is picked, and with the current pending id after answers
     * reload.
     */
    private void initAnswers(String userAnswerId) {
        this.userAnswerId = userAnswerId;

        // Without a pending choice both buttons hide; the vote button reappears only when a row is
        // tapped.
        if (userAnswerId == null) {
            requireView().findViewById(R.id.tvEdit).setVisibility(View.GONE);
            requireView().findViewById(R.id.btnVote).setVisibility(View.GONE);
        }

        // Check if user has voted because that means the user can edit this
        if (getUserVote() != null && survey.getEndDate().after(new Date())) {
            requireView().findViewById(R.id.tvEdit).setVisibility(View.VISIBLE);
        } else {
            requireView().findViewById(R.id.tvEdit).setVisibility(View.GONE);
        }

        LinearLayout llAnswers = requireView().findViewById(R.id.llAnswers);
        // Clearing first means repeated calls replace the rows instead of adding duplicates.
        llAnswers.removeAllViews();

        LayoutInflater vi = LayoutInflater.from(getContext());

        for (SurveyAnswer answer : answers) {
            final RelativeLayout rlAnswer = (RelativeLayout) vi.inflate(R.layout.view_vote_answer, llAnswers, false);

            TextView tvAnswer = rlAnswer.findViewById(R.id.tvAnswer);

            final int strokeColor;
            int bulletColor;
            float borderWidth;
            int backgroundColor;
            int textColor;
            int imageAlpha;

            tvAnswer.setTypeface(Typeface.DEFAULT);

            // For selections
            int lightBlue = getResources().getColor(R.color.bg_label_blue_alpha);
            // Two translucent versions of the label blue, at alpha 23 and 46 out of 255, roughly
            // 9% and 18% opacity.
            int selectedLightBlue = Color.argb(23, Color.red(lightBlue), Color.green(lightBlue), Color.blue(lightBlue));
            int selectedLightBlueStrong = Color.argb(46, Color.red(lightBlue), Color.green(lightBlue), Color.blue(lightBlue));

            // Highlight the answer the user has currently selected
            if (userAnswerId != null && userAnswerId.equalsIgnoreCase(answer.get_id())) {
                backgroundColor = getResources().getColor(R.color.btnPrimaryBlue);
                strokeColor = getResources().getColor(R.color.white);
                bulletColor = getResources().getColor(R.color.btnPrimaryBlue);
                borderWidth = 7;
                textColor = getResources().getColor(R.color.txtSecondary);
                // The pending row's background is drawn at alpha 50 of 255, every other row at
                // full 255.
                imageAlpha = 50;

                tvAnswer.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else if (getUserVote() != null && getUserVote().equalsIgnoreCase(answer.get_id())) {
                // Highlight the answer the user has already voted for
                backgroundColor = getResources().getColor(R.color.bg_label_blue_alpha);
                strokeColor = selectedLightBlue;
                bulletColor = getResources().getColor(R.color.btnPrimaryBlue);
                borderWidth = 0;
                textColor = getResources().getColor(R.color.txtBlue);
                imageAlpha = 255;

                tvAnswer.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                if (getUserVote() == null) {
                    strokeColor = selectedLightBlue;
                    bulletColor = selectedLightBlueStrong;
                    borderWidth = 7;
                    backgroundColor = lightBlue;
                    textColor = getResources().getColor(R.color.txtSecondary);
                    imageAlpha = 255;
                } else {
                    strokeColor = selectedLightBlue;
                    bulletColor = getResources().getColor(R.color.bg_label_light_gray);
                    borderWidth = 0;
                    backgroundColor = getResources().getColor(R.color.bg_label_light_gray_alpha);
                    textColor = getResources().getColor(R.color.txtSecondary);
                    imageAlpha = 255;
                }
            }

            SimpleDraweeView imgBackground = rlAnswer.findViewById(R.id.sdvBackground);
            RoundingParams rpBackground = new RoundingParams();
            rpBackground.setCornersRadius(25);

            imgBackground.getHierarchy().setBackgroundImage(new RoundedColorDrawable(backgroundColor));
            imgBackground.getHierarchy().setRoundingParams(rpBackground);
            imgBackground.setImageAlpha(imageAlpha);

            // Show number of votes by colorized background animation
            // User has not yet voted unless we are in the results
            if (getUserVote() == null && !survey.getEndDate().before(new Date())) {
                rlAnswer.findViewById(R.id.tvVotes).setVisibility(View.GONE);
            } else {
                SimpleDraweeView imgVotes = rlAnswer.findViewById(R.id.sdvVotes);
                RoundingParams rpVotes = new RoundingParams();
                rpVotes.setCornersRadius(25);
                imgVotes.getHierarchy().setBackgroundImage(new RoundedColorDrawable(backgroundColor));
                imgVotes.getHierarchy().setRoundingParams(rpVotes);

                float percentage = 0;
                if (answer.memberships != null) {
                    // Share of all votes for this answer; for example, 3 of 12 votes gives 0.25, a
                    // bar grown to a quarter width and a label counting to 25%.
                    percentage = (float) answer.memberships.length / votesCount();
                }

                // Scales only horizontally from 0 to the share, pivoting on the left edge and
                // vertical centre, so the bar grows rightwards.
                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        0, percentage,
                        1, 1,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                scaleAnimation.setDuration(1000);
                // fillAfter keeps the bar at its final width after the one-second animation ends.
                scaleAnimation.setFillAfter(true);
                imgVotes.startAnimation(scaleAnimation);

                // The share is rounded to a whole percent, so 0.254 shows as 25%.
                animateVoteCount(rlAnswer.findViewById(R.id.tvVotes), Math.round(percentage * 100));
            }

            TextView tvRight = rlAnswer.findViewById(R.id.tvChevron);

            // The chevron shows only when tapping the row opens the respondents list, which is
            // when a vote exists and voting is public.
            if (getUserVote() == null || !survey.isPublicVoting()) {
                tvRight.setVisibility(View.GONE);
            } else {
                tvRight.setTextColor(textColor);
            }

            SimpleDraweeView bullet = rlAnswer.findViewById(R.id.sdvBullet);
            RoundingParams rpStroke = new RoundingParams();
            rpStroke.setRoundAsCircle(true);
            // The bullet is a circle whose border colour and width come from the state chosen
            // above; a width of 0 draws no ring.
            rpStroke.setBorder(strokeColor, borderWidth);

            bullet.getHierarchy().setBackgroundImage(new RoundedColorDrawable(bulletColor));
            bullet.getHierarchy().setRoundingParams(rpStroke);

            tvAnswer.setText(answer.title);

            // On an open survey without a vote, tapping a row makes it the pending choice,
            // rebuilds the rows, then reveals the vote button that the rebuild leaves hidden.
            if (getUserVote() == null && survey.getEndDate().after(new Date())) {
                rlAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initAnswers(answer.get_id());
                        requireView().findViewById(R.id.btnVote).setVisibility(View.VISIBLE);
                    }
                });
            } else if (getUserVote() != null && survey.isPublicVoting()) {
                rlAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ActSurveyRespondents.class);
                        intent.putExtra("survey_id", survey.get_id());
                        intent.putExtra("answer_id", answer.get_id());
                        startActivity(intent);
                    }
                });
            }

            llAnswers.addView(rlAnswer);
        }
    }

    /**
     * Stores the new list first, then updates the UI only if the view still exists, since the
     * reply can arrive after the view is gone. The pending choice survives the rebuild, and both
     * buttons disabled by earlier taps are enabled again.
     */
    public void onSurveyAnswersResult(List<SurveyAnswer> answers) {
        this.answers = answers;

        if (getView() != null) {
            requireView().findViewById(R.id.pbAnswers).setVisibility(View.GONE);

            initAnswers(userAnswerId);

            requireView().findViewById(R.id.tvEdit).setEnabled(true);
            requireView().findViewById(R.id.btnVote).setEnabled(true);
        }
    }

    /**
     * After a vote is registered, the answers are reloaded and the pending choice is cleared, so
     * the next rebuild hides the vote button and highlights the recorded vote. The toast appears
     * only for a first vote.
     */
    public void surveyAnswerRegisterSuccess(boolean firstVote) {
        if (getView() == null) return;

        requireView().findViewById(R.id.pbAnswers).setVisibility(View.VISIBLE);

        new VolleyFeedLoader(this, getContext()).getSurveyAnswers(module.get_id(), page.get_id(), survey.get_id());

        userAnswerId = null;

        if (firstVote) {
            Toast.makeText(getContext(), R.string.common_voted, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Grows the label to 130% over one second and then back, while a timer counts the text from 0
     * up to the total.
     */
    private void animateVoteCount(final TextView textView, final int total) {
        textView.animate()
                .scaleX(1.3f)
                .scaleY(1.3f)
                .setDuration(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        textView.animate()
                                .scaleX(1)
                                .scaleY(1);
                    }
                });

        new CountDownTimer(1000, 50) {

            public void onTick(long millisUntilFinished) {
                // Elapsed fraction of the second; with total 40 and 500 ms left it is 0.5, showing
                // 20%.
                double percentage = (1000 - millisUntilFinished) / (double) 1000;
                int currentVotes = (int) Math.round(total * percentage);

                textView.setText(currentVotes +"%");
            }

            // Ticks every 50 ms need not land exactly at the end, so onFinish writes the exact
            // total.
            public void onFinish() {
                textView.setText(total +"%");
            }

        }.start();
    }

    /**
     * Sums memberships across all answers; answers with null memberships count as zero votes.
     */
    private int votesCount() {
        int votes = 0;

        if (answers != null) {
            for (SurveyAnswer answer : answers) {
                if (answer.memberships != null) {
                    votes += answer.memberships.length;
                }
            }
        }

        return votes;
    }

    /**
     * Returns the id of the first answer whose memberships contain the current user's membership
     * id, compared case-insensitively, or null when there is no membership or no match.
     */
    private String getUserVote() {
        Membership membership = DataController.getInstance().getMeMembership();

        // Check if user has already voted
        if (membership != null) {
            for (SurveyAnswer answer : answers) {
                for (SurveyAnswer.SurveyAnswersMembership userVote : answer.memberships) {
                    if (userVote._id.equalsIgnoreCase(membership.get_id())) {
                        // User already voted in this survey
                        return answer.get_id();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Re-runs init, which looks the survey up again and, if found, builds the body and hides the
     * loader; resume then loads answers and followers.
     */
    public void onSurveyResult() {
        init(); // Re-init body
        resume();
    }

    /**
     * Uses only the first image, at large size, for the header photo.
     */
    private String getImageUrl() {
        if (survey != null && survey.getImages() != null && survey.getImages().size() > 0) {
            KeyId keyId = survey.getImages().get(0);
            return ImageHelper.getLargeImageById(getContext(), keyId.get_id());
        } else {
            return null;
        }
    }

    /**
     * The switch is on only when a follower exists and the user's membership preferences have push
     * enabled; the first follower's id is kept for later deletion. The change listener is
     * installed after the initial state is set.
     */
    public void onFollowerResult(final List<Follower> followers) {
        Membership membership = DataController.getInstance().getMeMembership();

        if (followers != null && !followers.isEmpty() && membership != null && membership.getPreferences() != null && membership.getPreferences().isPushEnabled()) {
            follower_id = followers.get(0).get_id();

            switchFollow.setChecked(true);
        } else {
            switchFollow.setChecked(false);
        }

        switchFollow.setEnabled(true);

        switchFollow.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The switch is disabled while a request runs; the follow and unfollow results and the
            // error path enable it again.
            switchFollow.setEnabled(false);

            if (isChecked) {
                VolleyFeedLoader.SocieVolleyFeedListener listener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>() {
                    @Override
                    public void onResponse(KeyId keyId) {
                        onSetFollowerResult(keyId.get_id());
                    }
                };

                // If enabling notifications fails, the switch reverts to off and becomes usable
                // again.
                NotificationHelper.enableNotifications(getContext(), module.get_id(), "SURVEY_RESULT", "survey_id", survey.get_id(), listener, error -> {
                    switchFollow.setChecked(false);
                    switchFollow.setEnabled(true);
                });
            } else {
                // Turning the switch off deletes the follower record remembered in follower_id.
                new VolleyFeedLoader(this, getContext()).deleteFollower(follower_id);
            }
        });
    }

    /**
     * Keeps the new follower id so a later unfollow can delete it.
     */
    public void onSetFollowerResult(String follower_id) {
        this.follower_id = follower_id;

        switchFollow.setChecked(true);
        switchFollow.setEnabled(true);

        UtilAnalytics.logEvent(getContext(), "Survey Follow");
    }

    public void onDeleteFollowerResult() {
        follower_id = null;

        switchFollow.setChecked(false);
        switchFollow.setEnabled(true);

        UtilAnalytics.logEvent(getContext(), "Survey Unfollow");
    }

    private void onArticleExternal() {
        ActionHelper.openUrlExternal(getContext(), survey.getArticleUrl(), "Article URL Opened", "survey_id", survey.get_id());
    }

    /**
     * Opens the images in a MediaViewerFragment dialog on the child fragment manager, passing a
     * copy of the list; null images opens nothing.
     */
    public void openImageViewer(View imgPhoto, List<KeyId> images) {
        Bundle extras = new Bundle();

        if (images != null) {
            MediaViewerFragment.newInstance(new ArrayList(images)).show(getChildFragmentManager(), "MEDIA_VIEWER");

            extras.putParcelableArrayList("keyIds", new ArrayList<>(images));
        }
    }

    /**
     * A 404 shows a not-found message and any other code a generic failure, but only while
     * attached; the screen is left in every case.
     */
    public void requestFailed(int errorCode) {
        if (getContext() != null) {
            if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) {
                Toast.makeText(getContext(), R.string.common_not_found, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            }
        }
        NavigationHelper.navigateUp(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video is paused whenever the fragment pauses; init created the helper in onViewCreated.
        videoPlayerHelper.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The video view is released when the fragment stops and set up again from the survey on
        // the next init.
        videoPlayerHelper.destroyView();
    }
}
