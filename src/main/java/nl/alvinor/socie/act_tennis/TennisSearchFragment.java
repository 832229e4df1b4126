/*
 * Builds a screen where the member picks a weekday, a part of the day, a match type and ranges for
 * strength and age, then requests matching tennis players. On each resume it fetches the member's
 * availability through VolleyFeedLoader, unless DataController already holds it. When the
 * availability is present, initView builds a new request object and restores every choice from
 * SharedPreferences keys prefixed with the membership id, falling back to derived defaults. A
 * search writes the current choices back under the same keys, shows the loading view and requests
 * players. A non-empty result goes to the result fragment as a serializable list, and an empty one
 * shows a toast.
 */
package nl.alvinor.socie.act_tennis;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.util.UtilAnalytics;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * The click listeners and the search button all share tennisSearch, which stays null until
 * initView runs; until then a press on the search button does nothing.
 */
public class TennisSearchFragment extends Fragment {

    /**
     * Default preferences, read by the init methods and written by btnSearchClicked.
     */
    private SharedPreferences prefs;
    /**
     * Prefix for every preference key, so each membership keeps its own saved search. onResume
     * sets it before initView reads any key with it.
     */
    private String membership_id;
    /**
     * Request being built. initView replaces it with a fresh one, and the day-part and type
     * listeners write their tags into it directly.
     */
    private TennisSearchRequest tennisSearch;
    private LoadingViewHelper loadingViewHelper;
    /**
     * Each of these is a compound button holding a tvSelected and a tvAvailable label with the
     * same text. After updateDayPart or updateType, one of the two is visible, which shows whether
     * the option is chosen.
     */
    private View viewBtnDayMorning, viewBtnDayAfternoon, viewBtnDayEvening, viewBtnTypeSingle, viewBtnTypeDouble, viewBtnTypeSingleMixed, viewBtnTypeDoubleMixed;
    /**
     * Range bars whose selected ends go into the request as strings and into preferences as ints.
     */
    private RangeSeekBar seekBarStrength, seekBarAge;
    private Spinner spDays;
    private TextView btnSearch;

    /**
     * Passing the layout id lets Fragment inflate activity_tennis_search itself, so no
     * onCreateView is needed.
     */
    public TennisSearchFragment() {
        super(R.layout.activity_tennis_search);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.tennis_search_find_buddy));
        // Only the settings item is handled, by opening the search settings screen; any other item
        // returns false so it stays unhandled here.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_tennis_search_settings) {
                    NavigationHelper.navigate(getContext(), R.id.tennis_search_settings_fragment);
                    return true;
                }
                return false;
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), requireView(), null);

        spDays = view.findViewById(R.id.spDays);
        // getWeekdays returns eight entries with an empty first one, so dropping empty strings
        // leaves Sunday to Saturday at positions 0 to 6, in the locale's language.
        List<String> days = new ArrayList<>(); // Exclude empty days
        for (String day : DateFormatSymbols.getInstance().getWeekdays()) {
            if (day.length() > 0) {
                days.add(day);
            }
        }
        ArrayAdapter<String> adapterDays = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, days);
        spDays.setAdapter(adapterDays);
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one selects today; on a
        // Wednesday, 4 - 1 = 3 selects the fourth entry. btnSearchClicked relies on the same order
        // to map the position to a day code.
        spDays.setSelection(cal.get(Calendar.DAY_OF_WEEK) - 1);

        viewBtnDayMorning = view.findViewById(R.id.viewBtnDayMorning);
        viewBtnDayAfternoon = view.findViewById(R.id.viewBtnDayAfternoon);
        viewBtnDayEvening = view.findViewById(R.id.viewBtnDayEvening);
        viewBtnTypeSingle = view.findViewById(R.id.viewBtnTypeSingle);
        viewBtnTypeDouble = view.findViewById(R.id.viewBtnTypeDouble);
        viewBtnTypeSingleMixed = view.findViewById(R.id.viewBtnTypeSingleMixed);
        viewBtnTypeDoubleMixed = view.findViewById(R.id.viewBtnTypeDoubleMixed);
        seekBarStrength = view.findViewById(R.id.seekBarStrength);
        seekBarAge = view.findViewById(R.id.seekBarAge);

        btnSearch = view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSearchClicked();
            }
        });

        UtilAnalytics.logScreen(getContext(), "Tennis Search", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume so the preference keys follow the current membership; initView
        // depends on this being set first.
        membership_id = DataController.getInstance().getMeMembership().get_id();

        // With cached availability the form is built at once; otherwise the loading view covers it
        // while the availability is requested.
        if (DataController.getInstance().getTennisSearchAvailability() == null) {
            loadingViewHelper.show();

            VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
            feedLoader.getTennisSearchAvailability();
        } else {
            initView();
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // Re-running the resume logic only once the view exists matters because initView touches
        // views looked up in onViewCreated.
        if (isPrimaryNavigationFragment && getView() != null) {
            // Refresh the view when this fragment becomes primary again
            onResume();
        }
    }

    /**
     * Result handler for the availability request. A missing single strength sends the user to the
     * settings screen instead of building the form. initView reads the availability from
     * DataController, not from this argument.
     */
    public void onTennisSearchAvailabilityResult(TennisSearchAvailability tennisSearchAvailability) {
        if (tennisSearchAvailability.getStrength_single() == null) {
            // No strength known yet, so open the settings first
            NavigationHelper.navigate(getContext(), R.id.tennis_search_settings_fragment);
        } else {
            initView();
        }
    }

    /**
     * Hides the loading view and rebuilds the form. Because the request is new each time, on every
     * resume any choices made since the last search are replaced by the stored ones.
     */
    private void initView() {
        loadingViewHelper.hide();

        tennisSearch = new TennisSearchRequest();

        initDayPart();
        initType();
        initPlayerStrength();
        initPlayerAge();
    }

    /**
     * Wires the three day-part buttons, whose tags are the period codes that are stored and sent,
     * then restores the saved period or picks afternoon.
     */
    private void initDayPart() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag becomes the request value, so the tags set below and the
                // strings compared in updateDayPart must match.
                tennisSearch.dayPeriod = String.valueOf(v.getTag());
                updateDayPart();
            }
        };

        ((TextView) viewBtnDayMorning.findViewById(R.id.tvSelected)).setText(R.string.tennis_search_morning);
        ((TextView) viewBtnDayMorning.findViewById(R.id.tvAvailable)).setText(R.string.tennis_search_morning);
        viewBtnDayMorning.setTag("period1");
        viewBtnDayMorning.setOnClickListener(onClickListener);
        ((TextView) viewBtnDayAfternoon.findViewById(R.id.tvSelected)).setText(R.string.tennis_search_afternoon);
        ((TextView) viewBtnDayAfternoon.findViewById(R.id.tvAvailable)).setText(R.string.tennis_search_afternoon);
        viewBtnDayAfternoon.setTag("period2");
        viewBtnDayAfternoon.setOnClickListener(onClickListener);
        ((TextView) viewBtnDayEvening.findViewById(R.id.tvSelected)).setText(R.string.tennis_search_evening);
        ((TextView) viewBtnDayEvening.findViewById(R.id.tvAvailable)).setText(R.string.tennis_search_evening);
        viewBtnDayEvening.setTag("period3");
        viewBtnDayEvening.setOnClickListener(onClickListener);

        // Per-membership key: for membership id 42 this reads "42_tennisSearchDayPart", the same
        // key btnSearchClicked writes.
        String localStorageDayPart = prefs.getString(membership_id + "_tennisSearchDayPart", null);
        if (localStorageDayPart != null) {
            // Restore DayPart
            tennisSearch.dayPeriod = localStorageDayPart;
        } else {
            // Select afternoon
            tennisSearch.dayPeriod = "period2";
        }

        updateDayPart();
    }

    /**
     * Resets all three buttons to their unselected label, then flips only the one matching
     * dayPeriod, ignoring case. A null or unknown value leaves all three unselected.
     */
    private void updateDayPart() {
        viewBtnDayMorning.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnDayAfternoon.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnDayEvening.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnDayMorning.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnDayAfternoon.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnDayEvening.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);

        if (tennisSearch.dayPeriod != null) {
            if (tennisSearch.dayPeriod.equalsIgnoreCase("period1")) {
                viewBtnDayMorning.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnDayMorning.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.dayPeriod.equalsIgnoreCase("period2")) {
                viewBtnDayAfternoon.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnDayAfternoon.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.dayPeriod.equalsIgnoreCase("period3")) {
                viewBtnDayEvening.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnDayEvening.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            }
        }
    }

    private void initType() {
        // getString below needs an attached fragment, so when the fragment is detached the type
        // buttons are left without labels, tags or listeners.
        if (getContext() == null) {
            return;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tennisSearch.opponent = String.valueOf(v.getTag());
                updateType();
            }
        };

        String strGenderSingle = getString(R.string.tennis_search_single);
        String strGenderDouble = getString(R.string.tennis_search_double);

        // The gender line is prefixed only for MALE or FEMALE, in any letter case; any other or
        // missing gender keeps the plain single and double labels. The mixed labels never depend
        // on gender.
        if (DataController.getInstance().getMeMembership().getPerson() != null && DataController.getInstance().getMeMembership().getPerson().getGender() != null) {
            if (DataController.getInstance().getMeMembership().getPerson().getGender().equalsIgnoreCase("MALE")) {
                strGenderSingle = getString(R.string.tennis_search_men) + "\n" + strGenderSingle;
                strGenderDouble = getString(R.string.tennis_search_men) + "\n" + strGenderDouble;
            } else if (DataController.getInstance().getMeMembership().getPerson().getGender().equalsIgnoreCase("FEMALE")) {
                strGenderSingle = getString(R.string.tennis_search_woman) + "\n" + strGenderSingle;
                strGenderDouble = getString(R.string.tennis_search_woman) + "\n" + strGenderDouble;
            }
        }

        ((TextView) viewBtnTypeSingle.findViewById(R.id.tvSelected)).setText(strGenderSingle);
        ((TextView) viewBtnTypeSingle.findViewById(R.id.tvAvailable)).setText(strGenderSingle);
        // Tags here must equal the strings compared in updateType; they are also the values stored
        // and sent as opponent.
        viewBtnTypeSingle.setTag("single");
        viewBtnTypeSingle.setOnClickListener(onClickListener);
        ((TextView) viewBtnTypeDouble.findViewById(R.id.tvSelected)).setText(strGenderDouble);
        ((TextView) viewBtnTypeDouble.findViewById(R.id.tvAvailable)).setText(strGenderDouble);
        viewBtnTypeDouble.setTag("double");
        viewBtnTypeDouble.setOnClickListener(onClickListener);

        String strMixedSingle = getString(R.string.tennis_search_mixed) + "\n" + getString(R.string.tennis_search_single);
        ((TextView) viewBtnTypeSingleMixed.findViewById(R.id.tvSelected)).setText(strMixedSingle);
        ((TextView) viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable)).setText(strMixedSingle);
        viewBtnTypeSingleMixed.setTag("single_mixed");
        viewBtnTypeSingleMixed.setOnClickListener(onClickListener);

        String strMixedDouble = getString(R.string.tennis_search_mixed) + "\n" + getString(R.string.tennis_search_double);
        ((TextView) viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected)).setText(strMixedDouble);
        ((TextView) viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable)).setText(strMixedDouble);
        viewBtnTypeDoubleMixed.setTag("double_mixed");
        viewBtnTypeDoubleMixed.setOnClickListener(onClickListener);

        // Same per-membership restore as the day part, with single as the fallback.
        String localStorageType = prefs.getString(membership_id + "_tennisSearchType", null);
        if (localStorageType != null) {
            // Restore type
            tennisSearch.opponent = localStorageType;
        } else {
            // Select single as default
            tennisSearch.opponent = "single";
        }

        updateType();
    }

    /**
     * Same reset-then-select scheme as updateDayPart, over the four type buttons; an unknown
     * stored type leaves none selected.
     */
    private void updateType() {
        viewBtnTypeSingle.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnTypeDouble.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnTypeSingleMixed.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected).setVisibility(View.GONE);
        viewBtnTypeSingle.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnTypeDouble.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);
        viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable).setVisibility(View.VISIBLE);

        if (tennisSearch.opponent != null) {
            if (tennisSearch.opponent.equalsIgnoreCase("single")) {
                viewBtnTypeSingle.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnTypeSingle.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.opponent.equalsIgnoreCase("double")) {
                viewBtnTypeDouble.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnTypeDouble.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.opponent.equalsIgnoreCase("single_mixed")) {
                viewBtnTypeSingleMixed.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnTypeSingleMixed.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            } else if (tennisSearch.opponent.equalsIgnoreCase("double_mixed")) {
                viewBtnTypeDoubleMixed.findViewById(R.id.tvSelected).setVisibility(View.VISIBLE);
                viewBtnTypeDoubleMixed.findViewById(R.id.tvAvailable).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the stored strength range. A stored 0 at either end counts as missing, and then
     * both ends are recomputed.
     */
    private void initPlayerStrength() {
        int minStrength = prefs.getInt(membership_id + "_tennisSearchStrengthMin", 0);
        int maxStrength = prefs.getInt(membership_id + "_tennisSearchStrengthMax", 0);

        if (minStrength == 0 || maxStrength == 0) {
            // No stored range found, use single strength
            int strDefaultStrength = 7;
            String strengthSingle = DataController.getInstance().getTennisSearchAvailability().getStrength_single();
            if (!TextUtils.isEmpty(strengthSingle)) {
                // The strength string is parsed as a float and rounded, so "6.4" gives 6. An empty
                // or null string keeps the default 7, and a non-numeric one throws
                // NumberFormatException.
                strDefaultStrength = Math.round(Float.parseFloat(strengthSingle));
            }
            // One step either side, kept inside 1 to 9: strength 6 gives 5 to 7, strength 9 gives
            // 8 to 10 clipped to 9, strength 1 gives 0 raised to 1, and 2.
            minStrength = strDefaultStrength - 1;
            if (minStrength < 1) {
                minStrength = 1;
            }
            maxStrength = strDefaultStrength + 1;
            if (maxStrength > 9) {
                maxStrength = 9;
            }
        }

        seekBarStrength.setSelectedMinValue(minStrength);
        seekBarStrength.setSelectedMaxValue(maxStrength);
    }

    /**
     * Same pattern as strength, centred on the member's age. The keys use the id from the same
     * DataController expression that sets membership_id.
     */
    private void initPlayerAge() {
        int minAge = prefs.getInt(DataController.getInstance().getMeMembership().get_id() + "_tennisSearchAgeMin", 0);
        int maxAge = prefs.getInt(DataController.getInstance().getMeMembership().get_id() + "_tennisSearchAgeMax", 0);

        if (minAge == 0 || maxAge == 0) {
            // No stored range found, use my birthday
            int intMyAge = 25;
            if (DataController.getInstance().getMeMembership().getPerson() != null && DataController.getInstance().getMeMembership().getPerson().getBirthDate() != null) {
                intMyAge = DateHelper.getAgeInFullYears(DataController.getInstance().getMeMembership().getPerson().getBirthDate());
            }
            // Five years either side, kept inside 5 to 80: age 32 gives 27 to 37, age 8 gives 3
            // raised to 5, and 13, age 78 gives 73, and 83 lowered to 80. Without a birth date, 25
            // gives 20 to 30.
            minAge = intMyAge - 5;
            if (minAge < 5) {
                minAge = 5;
            }
            maxAge = intMyAge + 5;
            if (maxAge > 80) {
                maxAge = 80;
            }
        }

        seekBarAge.setSelectedMinValue(minAge);
        seekBarAge.setSelectedMaxValue(maxAge);
    }

    /**
     * Copies the spinner and range bars into the request, saves all six choices under the
     * membership keys, then shows the loading view and asks for matching players.
     */
    private void btnSearchClicked() {
        if (tennisSearch == null) {
            return;
        }

        // Index order matches the spinner, which lists Sunday first, so position 0 maps to "sun"
        // and position 6 to "sat".
        String[] strDays = new String[]{"sun", "mon", "tue", "wed", "thu", "fri", "sat"};
        tennisSearch.dayOfWeek = strDays[spDays.getSelectedItemPosition()];
        tennisSearch.ratingFrom = String.valueOf(seekBarStrength.getSelectedMinValue());
        tennisSearch.ratingUntil = String.valueOf(seekBarStrength.getSelectedMaxValue());
        tennisSearch.ageFrom = String.valueOf(seekBarAge.getSelectedMinValue());
        tennisSearch.ageUntil = String.valueOf(seekBarAge.getSelectedMaxValue());

        // Store search settings
        SharedPreferences.Editor editor = prefs.edit();
        // These are the keys the init methods read back. apply() writes in the background without
        // blocking the click.
        editor.putString(membership_id + "_tennisSearchDayPart", tennisSearch.dayPeriod);
        editor.putString(membership_id + "_tennisSearchType", tennisSearch.opponent);
        editor.putInt(membership_id + "_tennisSearchStrengthMin", seekBarStrength.getSelectedMinValue().intValue());
        editor.putInt(membership_id + "_tennisSearchStrengthMax", seekBarStrength.getSelectedMaxValue().intValue());
        editor.putInt(membership_id + "_tennisSearchAgeMin", seekBarAge.getSelectedMinValue().intValue());
        editor.putInt(membership_id + "_tennisSearchAgeMax", seekBarAge.getSelectedMaxValue().intValue());
        editor.apply();

        loadingViewHelper.show();

        VolleyFeedLoader feedLoader = new VolleyFeedLoader(this, getContext());
        feedLoader.getTennisSearchPlayers(tennisSearch);

        UtilAnalytics.logEvent(getContext(), "Tennis Search");
    }

    /**
     * Result handler for the player search. With no players the loading view is hidden and a toast
     * shown, so the form stays usable; otherwise the list goes to the result screen.
     */
    public void onTennisSearchPlayersResult(List<TennisSearchResponse> tennisSearchResponses) {
        if (tennisSearchResponses.size() == 0) {
            loadingViewHelper.hide();

            // Notification: No results
            ToastHelper.showSocieToast(getContext(), R.string.tennis_search_no_players);
        } else {
            Bundle bundle = new Bundle();
            // Copied into an ArrayList because putSerializable needs a Serializable and the List
            // type does not guarantee one. The key must match the one TennisSearchResultFragment
            // reads.
            bundle.putSerializable("tennisSearchResult", new ArrayList<>(tennisSearchResponses));
            NavigationHelper.navigate(getContext(), R.id.tennis_search_result_fragment, bundle);
        }
    }

    /**
     * Failure handler; it returns when the fragment is detached because the toast and getString
     * need a context. The loading view is switched to its no-results state with the fa_times icon,
     * not hidden.
     */
    public void requestFailed() {
        if (getContext() == null) {
            return;
        }

        // Show error message and error icon
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
        loadingViewHelper.noResults();
        loadingViewHelper.setIcon(getString(R.string.fa_times));
    }
}
