/*
 * Binds each survey in a list to a row that shows its title, vote count, time left or closed
 * state, an optional image and a status marker, and opens the survey screen when tapped. For each
 * row, getView tallies the votes stored in the answers map under the survey's id. It also checks
 * whether the current membership from DataController is among the voters. Surveys whose end date
 * has passed are drawn as closed with a grey, faded image, and the rest as open with the remaining
 * time. The Open and Closed section headers come from isFirstOpen and isFirstClosed, which read
 * the order of the shared survey list, so that order decides where the headers appear.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.SurveyAnswer;

public class AdapterSurveys extends ArrayAdapter<Survey> {

    private final Context context;
    private final List<Survey> surveys;
    /**
     * Maps a survey id to the answers given for it, where each answer carries the memberships that
     * chose it. Null is accepted and means no votes for any survey.
     */
    private final HashMap<String, List<SurveyAnswer>> answers;
    /**
     * Passed on unchanged to the survey screen when a row is tapped.
     */
    private final String module_id;

    public AdapterSurveys(Context context, String module_id, List<Survey> surveys, HashMap<String, List<SurveyAnswer>> answers) {
        super(context, R.layout.adapter_view_survey, surveys);
        this.context = context;
        this.module_id = module_id;
        this.surveys = surveys;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of an exception.
        if (surveys == null) {
            return 0;
        }
        return surveys.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Positions past the end of the list return the given view as it is, without binding
        // anything.
        if (position >= surveys.size()) {
            return view;
        }
        final Survey survey = surveys.get(position);

        // reuse views
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled one. Its child views are kept in a
        // ViewHolder stored as the view's tag, so later binds skip the lookups.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_survey, null);
            viewHolder = new ViewHolder();
            viewHolder.llSurvey = (LinearLayout)view.findViewById(R.id.llSurvey);
            viewHolder.tvHeader = (TextView)view.findViewById(R.id.tvHeader);
            viewHolder.tvTitle = (TextView)view.findViewById(R.id.tvName);
            viewHolder.tvVotes = (TextView)view.findViewById(R.id.tvVotes);
            viewHolder.tvDate = (TextView)view.findViewById(R.id.tvDate);
            viewHolder.tvStatusBlue = (TextView)view.findViewById(R.id.tvStatusBlue);
            viewHolder.tvStatusGray = (TextView)view.findViewById(R.id.tvStatusGray);
            viewHolder.imgPhoto = (SimpleDraweeView)view.findViewById(R.id.imgPhoto);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //bind survey object to view
        viewHolder.tvTitle.setText(survey.getTitle());

        Calendar cal = Calendar.getInstance();
        cal.setTime(survey.getEndDate());

        int totalVotes = 0;
        boolean didVote = false;

        // totalVotes sums the membership entries of every answer, e.g. answers with 2 and 3
        // memberships give 5. The break only leaves the inner membership loop, so the remaining
        // answers are still counted after the user's own vote is found.
        if (answers != null && answers.containsKey(survey.get_id()) && answers.get(survey.get_id()) != null){
            for (SurveyAnswer answer : answers.get(survey.get_id())) {
                if (answer.memberships != null) {
                    totalVotes += answer.memberships.length;
                    for (SurveyAnswer.SurveyAnswersMembership answersMembership : answer.memberships) {
                        // A vote is the user's when a membership id equals the current
                        // membership's id, ignoring case. With no current membership, didVote
                        // stays false.
                        if (DataController.getInstance().getMeMembership() != null &&
                                answersMembership._id.equalsIgnoreCase(DataController.getInstance().getMeMembership().get_id())){
                            didVote = true;
                            break;
                        }
                    }
                }
            }
        }

        // Both status markers are hidden first because the row may be recycled from another
        // survey; each branch below then shows at most one.
        viewHolder.tvStatusBlue.setVisibility(View.GONE);
        viewHolder.tvStatusGray.setVisibility(View.GONE);

        // A survey counts as closed only when its end date is strictly before now, so one ending
        // at this exact moment is still treated as open.
        if (survey.getEndDate().before(new Date())){
            // Only the earliest closed survey in list order gets the Closed header, which marks
            // the start of that group.
            if (isFirstClosed(survey)) {
                viewHolder.tvHeader.setVisibility(View.VISIBLE);
                viewHolder.tvHeader.setText(context.getString(R.string.common_closed));
            } else {
                viewHolder.tvHeader.setVisibility(View.GONE);
            }
            // A closed survey the user voted in shows the grey marker in the secondary text
            // colour; without a vote, no marker is shown.
            if (didVote) {
                //archived survey
                viewHolder.tvStatusGray.setVisibility(View.VISIBLE);
                viewHolder.tvStatusGray.setTextColor(context.getResources().getColor(R.color.txtSecondary));
            }

            String sVotes = context.getResources().getString(R.string.common_vote_single);
            // Exactly one vote uses the singular string. Any other count, including 0, fills the
            // plural string, e.g. 4 gives the plural text with "4".
            if (totalVotes != 1){
                sVotes = context.getResources().getString(R.string.common_votes_many, String.valueOf(totalVotes));
            }
            // Closed surveys show the closed label in the date field rather than a time.
            String sDate = context.getString(R.string.common_closed);

            viewHolder.tvVotes.setText(sVotes);
            viewHolder.tvDate.setText(sDate);
        } else {
            // isFirstOpen only compares with the first survey in the list, so the Open header can
            // appear only on row 0.
            if (isFirstOpen(survey)){
                viewHolder.tvHeader.setVisibility(View.VISIBLE);
                viewHolder.tvHeader.setText(context.getString(R.string.common_open));
            } else {
                viewHolder.tvHeader.setVisibility(View.GONE);
            }

            // Open surveys show the grey marker in the primary colour once voted, or the blue
            // marker while no vote has been cast.
            if (didVote){
                //done survey
                viewHolder.tvStatusGray.setVisibility(View.VISIBLE);
                viewHolder.tvStatusGray.setTextColor(context.getResources().getColor(R.color.txtPrimary));
            } else {
                //actionable survey
                viewHolder.tvStatusBlue.setVisibility(View.VISIBLE);
            }

            String sVotes = context.getResources().getString(R.string.common_vote_single);
            if (totalVotes != 1){
                sVotes = context.getResources().getString(R.string.common_votes_many, String.valueOf(totalVotes));
            }
            // Joins DateHelper's remaining-time text for the end date with the remaining suffix
            // string.
            String sDate = DateHelper.getTimeRemaining(context, survey.getEndDate()) + " " + context.getString(R.string.common_remaining);

            viewHolder.tvVotes.setText(sVotes);
            viewHolder.tvDate.setText(sDate);
        }

        //get image
        String image = null;
        // Only the survey's first image is used, looked up as a large image by its id.
        if (survey.getImages() != null && survey.getImages().size() > 0){
            image = ImageHelper.getLargeImageById(context, survey.getImages().get(0).get_id());
        }

        if (image != null && image.length() > 0){
            viewHolder.imgPhoto.setVisibility(View.VISIBLE);
            viewHolder.imgPhoto.setImageURI(image);

            // Closed surveys get a grayscale filter (saturation 0) and 80% opacity. Open ones have
            // both cleared, since a recycled view may still carry them.
            if (survey.getEndDate().before(new Date())) {
                //archived survey image
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                viewHolder.imgPhoto.setColorFilter(filter);
                viewHolder.imgPhoto.setAlpha(0.8f);
            } else {
                viewHolder.imgPhoto.clearColorFilter();
                viewHolder.imgPhoto.setAlpha(1.0f);
            }
        } else {
            viewHolder.imgPhoto.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so a recycled row opens the survey it now shows. The
        // bundle carries the module, page and survey ids to the survey fragment.
        viewHolder.llSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module_id);
                bundle.putString("page_id", survey.getPage_id());
                bundle.putString("survey_id", survey.get_id());
                NavigationHelper.navigate(getContext(), R.id.survey_fragment, bundle);
            }
        });

        return view;
    }

    private boolean isFirstOpen(Survey survey){
        return surveys.get(0).get_id().equalsIgnoreCase(survey.get_id());
    }

    /**
     * Walks the list in order and decides at the first non-null survey whose end date has passed.
     * It returns true only if that survey is the given one, compared by case-insensitive id, and
     * false when no survey is closed.
     */
    private boolean isFirstClosed(Survey survey){
        for(Survey s : surveys){
            if (s != null && s.getEndDate().before(new Date())){
                return s.get_id().equalsIgnoreCase(survey.get_id());
            }
        }
        return false;
    }

    /**
     * Holds the row's child views, looked up once at inflation.
     */
    static class ViewHolder {
        LinearLayout llSurvey;
        TextView tvHeader;
        TextView tvTitle;
        TextView tvVotes;
        TextView tvDate;
        TextView tvStatusBlue;
        TextView tvStatusGray;
        SimpleDraweeView imgPhoto;
    }
}
