/*
 * Loads the member's tennis search availability from the server on each resume and shows it for
 * editing, then saves the edited model back. The screen has toggle buttons for three day parts
 * across seven days, four match types, a strength seek bar and a remarks field. onResume starts
 * the request, and its listener hands the result to onTennisSearchAvailabilityResult, which stores
 * the model and builds the toggles. Every toggle shares one click listener that flips its two text
 * views and writes "1" or "0" into the model through updateByTag, keyed by the view's tag.
 * btnSaveClicked copies the seek bar and remarks into that same model before sending it, and the
 * edit result shows a toast and navigates up.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.util.UtilAnalytics;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * The layout is inflated through the Fragment(int) constructor, so views can only be looked up
 * from onViewCreated on. The availability model field stays null until the first successful
 * response, and both the toggle clicks and the save button write into that one instance.
 */
public class TennisSearchSettingsFragment extends Fragment {

    //Tennis stuff
    private TennisSearchAvailability tennisSearchAvailability;
    /**
     * Created in onViewCreated. It is shown while fetching or saving, hidden when data arrives,
     * and switched to its no-results state when the fetch fails.
     */
    private LoadingViewHelper loadingViewHelper;

    //Views
    private RangeSeekBar seekBarStrength;
    /**
     * The four match type toggles belong to the fragment layout itself, unlike the day-part
     * toggles. They are found once here and only relabelled, tagged and given state in initType.
     */
    private View viewBtnTypeSingle;
    private View viewBtnTypeDouble;
    private View viewBtnTypeSingleMixed;
    private View viewBtnTypeDoubleMixed;
    /**
     * Holds the seven inflated day rows; initDayParts empties and refills it on every result.
     */
    private LinearLayout llDayParts;
    /**
     * One listener is shared by all twenty-five toggles, twenty-one day parts and four match
     * types. It is assigned in onViewCreated, before onResume starts the fetch whose callback
     * attaches it to the toggles, so it is never null when attached.
     */
    private View.OnClickListener clickListener;
    private EditText etRemarks;

    /**
     * Passing the layout id lets the Fragment base class inflate activity_tennis_search_settings
     * and pass the result to onViewCreated.
     */
    public TennisSearchSettingsFragment() {
        super(R.layout.activity_tennis_search_settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Toolbar
        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar), getString(R.string.tennis_search_availability));

        //Loading view
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(requireActivity(), null);

        //Day parts
        llDayParts = view.findViewById(R.id.llDayParts);

        //Type boxes
        viewBtnTypeSingle = view.findViewById(R.id.viewBtnTypeSingle);
        viewBtnTypeDouble = view.findViewById(R.id.viewBtnTypeDouble);
        viewBtnTypeSingleMixed = view.findViewById(R.id.viewBtnTypeSingleMixed);
        viewBtnTypeDoubleMixed = view.findViewById(R.id.viewBtnTypeDoubleMixed);

        //Strength seekbar
        seekBarStrength = view.findViewById(R.id.seekBarStrength);

        //Remarks edittext
        etRemarks = view.findViewById(R.id.etRemarks);

        //Save button
        TextView btnSave = view.findViewById(R.id.btnSave);
        // A press before any fetch has succeeded reaches btnSaveClicked with a null model and
        // takes its failure branch.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSaveClicked();
            }
        });

        //Click listener for booleans
        clickListener = new View.OnClickListener() {
            // Each toggle has a tvSelected and a tvAvailable child with the same text, and exactly
            // one is visible at a time. That visibility is the toggle's only state; no separate
            // flag is kept.
            @Override
            public void onClick(View view) {
                // Only a VISIBLE tvAvailable counts as "currently available"; GONE or INVISIBLE is
                // treated as currently selected, so the tap switches it back.
                if(view.findViewById(R.id.tvAvailable).getVisibility() == View.VISIBLE){
                    view.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
                    // Passing false makes updateByTag store "1", so a toggle that has just become
                    // selected writes "1". For example, tapping Monday's morning toggle while its
                    // available text shows sets mon_period1 to "1". String.valueOf turns a null
                    // tag into "null", which falls to updateByTag's default branch.
                    updateByTag(String.valueOf(view.getTag()), false);
                }else{
                    view.findViewById(R.id.tvSelected).setVisibility(View.GONE);
                    view.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
                    // The reverse path passes true, which updateByTag turns into "0".
                    updateByTag(String.valueOf(view.getTag()), true);
                }
            }
        };

        //Log view
        UtilAnalytics.logScreen(getContext(), "Tennis Search Settings", null, null);
    }

    /**
     * This runs on every resume, not only the first. Returning to the screen fetches again, and
     * the result replaces the model and every on-screen value, including toggle changes and
     * remarks that were not saved.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The loading view stays up until onTennisSearchAvailabilityResult hides it or
        // requestFailed swaps it for the no-results state.
        loadingViewHelper.show();
        // On success the result is forwarded to onTennisSearchAvailabilityResult. On failure the
        // base class handling runs first through super, then requestFailed updates the loading
        // view.
        VolleyFeedLoader.SocieVolleyFeedListener vfl = new VolleyFeedLoader.SocieVolleyFeedListener<TennisSearchAvailability>(getContext()) {
            @Override
            public void onResponse(TennisSearchAvailability result) {
                TennisSearchSettingsFragment.this.onTennisSearchAvailabilityResult(result);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                TennisSearchSettingsFragment.this.requestFailed();
            }
        };

        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(vfl, getContext());
        // The request is asynchronous; this method returns at once and the result arrives later
        // through vfl.
        volleyFeedLoader.getTennisSearchAvailability();
    }

    /**
     * This runs from the network callback, when the fragment may already be detached. getString,
     * inflation and requireActivity-based helpers below need an attached context, hence the early
     * return.
     */
    public void onTennisSearchAvailabilityResult(TennisSearchAvailability result) {
        //Leave if activity is finished
        if(getContext() == null){
            return;
        }

        loadingViewHelper.hide();

        // The field must be set before initDayParts and initType run. They read it to decide which
        // toggles start selected, and the listener they attach writes into it, so clicks can never
        // reach a null model.
        this.tennisSearchAvailability = result;

        initDayParts();
        initType();

        // The default strength of 8 is kept when the server value is null or not an integer. For
        // example, "5" gives 5, while "abc" throws NumberFormatException, is swallowed, and leaves
        // 8.
        int strengthSingle = 8;
        if(result.getStrength_single() != null){
            try {
                strengthSingle = Integer.parseInt(result.getStrength_single());
            }catch (NumberFormatException e){
                //Parse error
            }
        }

        // Only the upper thumb of the RangeSeekBar is set, and btnSaveClicked reads back only
        // getSelectedMaxValue, so the lower thumb has no effect on what is saved.
        seekBarStrength.setSelectedMaxValue(strengthSingle);

        // Overwrites whatever the user typed before this result arrived.
        etRemarks.setText(result.getRemarks());
    }

    /**
     * Rebuilds the day rows from the stored model, from Monday to Sunday in that order.
     * getDayPartView gives each row tags such as "mon_period1" to "mon_period3". A period value
     * equal to "1", ignoring case, switches that toggle to selected. Null or any other value
     * leaves the toggle as inflated.
     */
    private void initDayParts(){
        // Clearing first stops repeated results from stacking extra rows, since every resume
        // triggers a fresh fetch.
        llDayParts.removeAllViews();
        // The prefix plus the digit getDayPartView appends must match a case label in updateByTag.
        // For example, "mon_period" plus "1" gives "mon_period1", which maps to setMon_period1.
        View viewMon = getDayPartView(getString(R.string.common_monday), "mon_period");
        // Period 1, 2 and 3 map to the morning, afternoon and evening toggles, the same order in
        // which getDayPartView appends 1, 2 and 3 to their tags.
        if(tennisSearchAvailability.getMon_period1() != null && tennisSearchAvailability.getMon_period1().equalsIgnoreCase("1")){
            viewMon.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewMon.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getMon_period2() != null && tennisSearchAvailability.getMon_period2().equalsIgnoreCase("1")){
            viewMon.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewMon.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getMon_period3() != null && tennisSearchAvailability.getMon_period3().equalsIgnoreCase("1")){
            viewMon.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewMon.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        // Rows are appended in call order, so the list reads top to bottom from Monday.
        llDayParts.addView(viewMon);

        View viewTue = getDayPartView(getString(R.string.common_tuesday), "tue_period");
        if(tennisSearchAvailability.getTue_period1() != null && tennisSearchAvailability.getTue_period1().equalsIgnoreCase("1")){
            viewTue.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewTue.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getTue_period2() != null && tennisSearchAvailability.getTue_period2().equalsIgnoreCase("1")){
            viewTue.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewTue.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getTue_period3() != null && tennisSearchAvailability.getTue_period3().equalsIgnoreCase("1")){
            viewTue.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewTue.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        llDayParts.addView(viewTue);

        View viewWed = getDayPartView(getString(R.string.common_wednesday), "wed_period");
        if(tennisSearchAvailability.getWed_period1() != null && tennisSearchAvailability.getWed_period1().equalsIgnoreCase("1")){
            viewWed.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewWed.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getWed_period2() != null && tennisSearchAvailability.getWed_period2().equalsIgnoreCase("1")){
            viewWed.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewWed.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getWed_period3() != null && tennisSearchAvailability.getWed_period3().equalsIgnoreCase("1")){
            viewWed.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewWed.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        llDayParts.addView(viewWed);

        View viewThu = getDayPartView(getString(R.string.common_thursday), "thu_period");
        if(tennisSearchAvailability.getThu_period1() != null && tennisSearchAvailability.getThu_period1().equalsIgnoreCase("1")){
            viewThu.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewThu.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getThu_period2() != null && tennisSearchAvailability.getThu_period2().equalsIgnoreCase("1")){
            viewThu.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewThu.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getThu_period3() != null && tennisSearchAvailability.getThu_period3().equalsIgnoreCase("1")){
            viewThu.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewThu.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        llDayParts.addView(viewThu);

        View viewFri = getDayPartView(getString(R.string.common_friday), "fri_period");
        if(tennisSearchAvailability.getFri_period1() != null && tennisSearchAvailability.getFri_period1().equalsIgnoreCase("1")){
            viewFri.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewFri.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getFri_period2() != null && tennisSearchAvailability.getFri_period2().equalsIgnoreCase("1")){
            viewFri.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewFri.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getFri_period3() != null && tennisSearchAvailability.getFri_period3().equalsIgnoreCase("1")){
            viewFri.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewFri.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        llDayParts.addView(viewFri);

        View viewSat = getDayPartView(getString(R.string.common_saturday), "sat_period");
        if(tennisSearchAvailability.getSat_period1() != null && tennisSearchAvailability.getSat_period1().equalsIgnoreCase("1")){
            viewSat.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewSat.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getSat_period2() != null && tennisSearchAvailability.getSat_period2().equalsIgnoreCase("1")){
            viewSat.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewSat.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getSat_period3() != null && tennisSearchAvailability.getSat_period3().equalsIgnoreCase("1")){
            viewSat.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewSat.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        llDayParts.addView(viewSat);

        View viewSun = getDayPartView(getString(R.string.common_sunday), "sun_period");
        if(tennisSearchAvailability.getSun_period1() != null && tennisSearchAvailability.getSun_period1().equalsIgnoreCase("1")){
            viewSun.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewSun.findViewById(R.id.viewBtnDayMorning).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getSun_period2() != null && tennisSearchAvailability.getSun_period2().equalsIgnoreCase("1")){
            viewSun.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewSun.findViewById(R.id.viewBtnDayAfternoon).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        if(tennisSearchAvailability.getSun_period3() != null && tennisSearchAvailability.getSun_period3().equalsIgnoreCase("1")){
            viewSun.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewSun.findViewById(R.id.viewBtnDayEvening).findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
        // Sunday is added last, completing the seven rows.
        llDayParts.addView(viewSun);
    }

    /**
     * Inflates one day row, sets the day label and prepares its three toggles. Each toggle gets a
     * tag of tagPrefix plus 1, 2 or 3, the same label on both text views, and the shared
     * clickListener. No initial state is set here; initDayParts applies it afterwards from the
     * model.
     */
    private View getDayPartView(String day, String tagPrefix){
        // The root of view_tennis_search_daypart must be a LinearLayout, or the cast fails.
        // Because the root argument is null, no layout params are built from the row's own layout
        // attributes, so addView on llDayParts supplies default ones.
        LinearLayout viewDayPart = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_tennis_search_daypart, null, false);
        View viewMorning = viewDayPart.findViewById(R.id.viewBtnDayMorning);
        View viewAfternoon = viewDayPart.findViewById(R.id.viewBtnDayAfternoon);
        View viewEvening = viewDayPart.findViewById(R.id.viewBtnDayEvening);
        ((TextView) viewDayPart.findViewById(R.id.tvDay)).setText(day);

        //Morning
        viewMorning.setTag(tagPrefix + "1");

        ((TextView) viewMorning.findViewById(R.id.tvSelected)).setText(R.string.tennis_search_morning);
        ((TextView) viewMorning.findViewById(R.id.tvAvailable)).setText(R.string.tennis_search_morning);
        // The listener reads the tag set just above, so the tag must be assigned before the view
        // can be clicked.
        viewMorning.setOnClickListener(clickListener);

        //Afternoon
        viewAfternoon.setTag(tagPrefix + "2");

        ((TextView) viewAfternoon.findViewById(R.id.tvSelected)).setText(R.string.tennis_search_afternoon);
        ((TextView) viewAfternoon.findViewById(R.id.tvAvailable)).setText(R.string.tennis_search_afternoon);
        viewAfternoon.setOnClickListener(clickListener);

        //Evening
        viewEvening.setTag(tagPrefix + "3");

        ((TextView) viewEvening.findViewById(R.id.tvSelected)).setText(R.string.tennis_search_evening);
        ((TextView) viewEvening.findViewById(R.id.tvAvailable)).setText(R.string.tennis_search_evening);
        viewEvening.setOnClickListener(clickListener);

        return viewDayPart;
    }

    /**
     * Sets the labels, tags and initial state of the four match type toggles. The tags "single",
     * "double", "single_mixed" and "double_mixed" must match updateByTag's cases. A model value of
     * "1" switches a toggle to selected. This method only ever switches toggles to selected and
     * never sets one back to available.
     */
    private void initType(){
        //Single
        viewBtnTypeSingle.setTag("single");

        // The gender word defaults to the men label. It becomes the women label only when the
        // member's person and gender are both present and gender equals "FEMALE" ignoring case, so
        // a missing person or gender also shows the men label.
        String gender = getString(R.string.tennis_search_men);
        if(DataController.getInstance().getMeMembership().getPerson() != null
                && DataController.getInstance().getMeMembership().getPerson().getGender() != null
                && DataController.getInstance().getMeMembership().getPerson().getGender().equalsIgnoreCase("FEMALE")){
            gender = getString(R.string.tennis_search_woman);
        }

        // The label is the gender word and the match type on two lines. Both text views get the
        // same text, so the toggle reads the same in either state.
        String single = gender + "\n" + getString(R.string.tennis_search_single);

        ((TextView) viewBtnTypeSingle.findViewById(R.id.tvSelected)).setText(single);
        ((TextView) viewBtnTypeSingle.findViewById(R.id.tvAvailable)).setText(single);
        viewBtnTypeSingle.setOnClickListener(clickListener);

        if(tennisSearchAvailability.getSingle() != null && tennisSearchAvailability.getSingle().equalsIgnoreCase("1")){
            viewBtnTypeSingle.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewBtnTypeSingle.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }

        //Double
        viewBtnTypeDouble.setTag("double");

        // Doubles reuses the gender word chosen for singles.
        String dubbles = gender + "\n" + getString(R.string.tennis_search_double);

        ((TextView) viewBtnTypeDouble.findViewById(R.id.tvSelected)).setText(dubbles);
        ((TextView) viewBtnTypeDouble.findViewById(R.id.tvAvailable)).setText(dubbles);
        viewBtnTypeDouble.setOnClickListener(clickListener);

        // The doubles toggle reads the model's double_default field, and updateByTag writes the
        // same field.
        if(tennisSearchAvailability.getDouble_default() != null && tennisSearchAvailability.getDouble_default().equalsIgnoreCase("1")){
            viewBtnTypeDouble.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewBtnTypeDouble.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }

        //Single mixed
        viewBtnTypeSingleMixed.setTag("single_mixed");

        // Both mixed labels use the fixed mixed word instead of the gender word.
        String singleMixed = getString(R.string.tennis_search_mixed) + "\n" + getString(R.string.tennis_search_single);

        ((TextView) viewBtnTypeSingleMixed.findViewById(R.id.tvSelected)).setText(singleMixed);
        ((TextView) viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable)).setText(singleMixed);
        viewBtnTypeSingleMixed.setOnClickListener(clickListener);

        if(tennisSearchAvailability.getSingle_mixed() != null && tennisSearchAvailability.getSingle_mixed().equalsIgnoreCase("1")){
            viewBtnTypeSingleMixed.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }

        //Double mixed
        viewBtnTypeDoubleMixed.setTag("double_mixed");

        String doubleMixed = getString(R.string.tennis_search_mixed) + "\n" + getString(R.string.tennis_search_double);

        ((TextView) viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected)).setText(doubleMixed);
        ((TextView) viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable)).setText(doubleMixed);
        viewBtnTypeDoubleMixed.setOnClickListener(clickListener);

        if(tennisSearchAvailability.getDouble_mixed() != null && tennisSearchAvailability.getDouble_mixed().equalsIgnoreCase("1")){
            viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
            viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
        }
    }

    /**
     * Writes one model field chosen by the toggle's tag. The flag is applied inverted: true stores
     * "0" and false stores "1". The click listener passes false right after showing tvSelected, so
     * the stored value is "1" exactly when the toggle shows as selected.
     */
    private void updateByTag(String tag, boolean isSelected){
        // A switch on a String compares with equals, so tags must match exactly, including case.
        // The caller converts the tag with String.valueOf, so tag is never null here.
        switch (tag) {
            case "mon_period1":
                // For example, switching the Monday morning toggle to selected calls
                // updateByTag("mon_period1", false), so setMon_period1 receives "1".
                tennisSearchAvailability.setMon_period1(isSelected ? "0" : "1");
                break;
            case "mon_period2":
                tennisSearchAvailability.setMon_period2(isSelected ? "0" : "1");
                break;
            case "mon_period3":
                tennisSearchAvailability.setMon_period3(isSelected ? "0" : "1");
                break;
            case "tue_period1":
                tennisSearchAvailability.setTue_period1(isSelected ? "0" : "1");
                break;
            case "tue_period2":
                tennisSearchAvailability.setTue_period2(isSelected ? "0" : "1");
                break;
            case "tue_period3":
                tennisSearchAvailability.setTue_period3(isSelected ? "0" : "1");
                break;
            case "wed_period1":
                tennisSearchAvailability.setWed_period1(isSelected ? "0" : "1");
                break;
            case "wed_period2":
                tennisSearchAvailability.setWed_period2(isSelected ? "0" : "1");
                break;
            case "wed_period3":
                tennisSearchAvailability.setWed_period3(isSelected ? "0" : "1");
                break;
            case "thu_period1":
                tennisSearchAvailability.setThu_period1(isSelected ? "0" : "1");
                break;
            case "thu_period2":
                tennisSearchAvailability.setThu_period2(isSelected ? "0" : "1");
                break;
            case "thu_period3":
                tennisSearchAvailability.setThu_period3(isSelected ? "0" : "1");
                break;
            case "fri_period1":
                tennisSearchAvailability.setFri_period1(isSelected ? "0" : "1");
                break;
            case "fri_period2":
                tennisSearchAvailability.setFri_period2(isSelected ? "0" : "1");
                break;
            case "fri_period3":
                tennisSearchAvailability.setFri_period3(isSelected ? "0" : "1");
                break;
            case "sat_period1":
                tennisSearchAvailability.setSat_period1(isSelected ? "0" : "1");
                break;
            case "sat_period2":
                tennisSearchAvailability.setSat_period2(isSelected ? "0" : "1");
                break;
            case "sat_period3":
                tennisSearchAvailability.setSat_period3(isSelected ? "0" : "1");
                break;
            case "sun_period1":
                tennisSearchAvailability.setSun_period1(isSelected ? "0" : "1");
                break;
            case "sun_period2":
                tennisSearchAvailability.setSun_period2(isSelected ? "0" : "1");
                break;
            case "sun_period3":
                tennisSearchAvailability.setSun_period3(isSelected ? "0" : "1");
                break;
            // The match type cases follow; "double" maps to setDouble_default rather than a setter
            // named after the tag.
            case "single":
                tennisSearchAvailability.setSingle(isSelected ? "0" : "1");
                break;
            case "double":
                tennisSearchAvailability.setDouble_default(isSelected ? "0" : "1");
                break;
            case "single_mixed":
                tennisSearchAvailability.setSingle_mixed(isSelected ? "0" : "1");
                break;
            case "double_mixed":
                tennisSearchAvailability.setDouble_mixed(isSelected ? "0" : "1");
                break;
            // Any tag not listed, including "null" from an untagged view, only logs an error. The
            // model is left unchanged even though the toggle's visibility has already flipped.
            default:
                Log.e("FAILED", "No tag name found");
                break;
        }
    }

    /**
     * Shows loading first, so the failure branch must hide it again. With a model loaded, it
     * copies in the seek bar's upper value, the remarks text and the external reference. The model
     * already holds the toggle states, so the whole object is sent.
     */
    private void btnSaveClicked(){
        loadingViewHelper.show();

        // The model is null when no fetch has succeeded yet, for example while the request is
        // still running or after it failed.
        if(tennisSearchAvailability == null){
            ToastHelper.showSocieToast(getContext(), R.string.common_status_failed, R.string.fa_exclamation_triangle);
            loadingViewHelper.hide();
            return;
        }

        // Strength is stored as a string; an upper value of 6 becomes "6", the same form that
        // onTennisSearchAvailabilityResult parses with Integer.parseInt.
        tennisSearchAvailability.setStrength_single(String.valueOf(seekBarStrength.getSelectedMaxValue()));
        tennisSearchAvailability.setRemarks(etRemarks.getText().toString());
        // The reference is taken from DataController at save time, not from the fetched model.
        tennisSearchAvailability.setExternalReference(DataController.getInstance().getUserMembershipExternalReference());

        // Unlike the fetch in onResume, the fragment itself is passed as the loader's first
        // argument instead of an anonymous listener.
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        volleyFeedLoader.setTennisSearchAvailabilityEdit(tennisSearchAvailability);
    }

    /**
     * Shows the saved message and then navigates up. The loading view shown by btnSaveClicked is
     * not hidden first; the screen is left instead.
     */
    public void onTennisSearchAvailabilityEditResult() {
        ToastHelper.showSocieToast(getContext(), R.string.common_saved);
        NavigationHelper.navigateUp(getContext());
    }

    /**
     * Called from the fetch listener's failure branch after the base handling has run.
     */
    public void requestFailed() {
        // The model field keeps whatever it held before. If no earlier result exists, a later save
        // press shows the failure toast.
        loadingViewHelper.noResults();
    }
}
