/*
 * Shows a week-by-week pregnancy calendar for one module. The user first picks a due date on an
 * intro screen, or skips it. The confirmed date is stored in the default shared preferences under
 * a key built from the current membership id. showCalendar runs in two passes: while
 * pregnancyWeeks is null it shows the progress bar and requests the weeks for dueDate, and
 * onPregnancyCalendar stores the returned list and calls showCalendar again to build the tabbed
 * pages. follower_id, together with the stored date and skipped, decides which notification
 * toolbar item is visible, and each follower change re-requests the follower list.
 */
package nl.alvinor.socie.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.PregnancyWeek;
import nl.alvinor.socie.util.UtilAnalytics;

import org.joda.time.DateTime;

public class FragmentPregnancyCalendar extends Fragment {

    private nl.alvinor.socie.model.Module module;
    private SharedPreferences prefs;
    private RelativeLayout rlIntro;
    private RelativeLayout rlCalendar;
    private ProgressBar progressBar;
    private TextView tvDueDate;
    /**
     * Id of the first follower returned, kept only while push is enabled in the membership
     * preferences; null means not following.
     */
    private String follower_id;
    /**
     * Set to the start of a day by setDueDate when no date exists, changed by the picker, and set
     * back to null once a skipped calendar is drawn.
     */
    private DateTime dueDate;
    /**
     * Kept only in this instance and never written to preferences, so it lets onResume show the
     * calendar without a stored date.
     */
    private boolean skipped;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Null means the weeks still have to be loaded; showCalendar requests them in that case
     * instead of drawing pages.
     */
    private List<PregnancyWeek> pregnancyWeeks;
    private LinearLayout llDueDate;
    private TextView tvWeekNumber;
    private TextView tvWeekText;
    private TextView tvDueDateSelected;
    private TextView tvDueDateSkipped;

    /**
     * When no arguments are passed, module keeps its previous value, which is null for a fresh
     * fragment.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pregnancy_calendar, container, false);

        readBundle(getArguments());

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Without a module none of the views below are bound, so onResume and initToolbar check
        // module before using them.
        if (module == null) {
            return view;
        }

        rlIntro = (RelativeLayout) view.findViewById(R.id.rlIntro);
        rlCalendar = (RelativeLayout) view.findViewById(R.id.rlCalendar);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tvDueDate = (TextView) view.findViewById(R.id.tvDueDate);

        tvDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        llDueDate = (LinearLayout) view.findViewById(R.id.llDueDate);
        llDueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogConfirm();
            }
        });
        tvWeekNumber = (TextView) view.findViewById(R.id.tvWeekNumber);
        tvWeekText = (TextView) view.findViewById(R.id.tvWeekText);
        tvDueDateSelected = (TextView) view.findViewById(R.id.tvDueDateSelected);
        tvDueDateSkipped = (TextView) view.findViewById(R.id.tvDueDateSkipped);

        // Clears skipped and returns to the intro so a due date can still be chosen after
        // skipping.
        tvDueDateSkipped.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipped = false;
                showIntro();
            }
        });

        View tvConfirm = view.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs.edit();
                // Saved with DateTime.toString so that onResume can parse it back with new
                // DateTime(String).
                editor.putString(DataController.getInstance().getMeMembership().get_id() + "_pregnancyDueDate", dueDate.toString());
                editor.apply();

                // Dropping the loaded weeks makes showCalendar request them again for the newly
                // confirmed date instead of reusing the old list.
                pregnancyWeeks = null;

                showCalendar();
            }
        });

        View tvSkip = view.findViewById(R.id.tvSkip);
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipped = true;
                showCalendar();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initToolbar uses requireView, so it can only run here, once the view exists, and not
        // inside onCreateView.
        initToolbar();

        UtilAnalytics.logScreen(this.getContext(), "Pregnancy Calendar", null, null);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        // The listener and item visibility are set again on every call, so calling this method
        // after a state change refreshes the menu.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_notification_on) {
                    deleteFollower();
                    return true;
                } else if (item.getItemId() == R.id.action_notification_off) {
                    setFollower();
                    return true;
                }
                return false;
            }
        });
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        // The names are crossed: the "off" item is shown when no follower exists and subscribes
        // when tapped, while the "on" item is shown when a follower exists and unsubscribes.
        toolbar.getMenu().findItem(R.id.action_notification_off).setVisible(module != null && showNotificationOn());
        toolbar.getMenu().findItem(R.id.action_notification_on).setVisible(module != null && showNotificationOff());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (module == null) {
            return;
        }

        // Read again on every resume, so a date removed or saved while the fragment was paused
        // decides which screen is shown.
        String dueDateString = prefs.getString(DataController.getInstance().getMeMembership().get_id() + "_pregnancyDueDate", null);

        // The intro is shown only when no date is stored and the user has not skipped; otherwise
        // the stored string is parsed and the calendar is shown.
        if (dueDateString == null && !skipped) {
            showIntro();
        } else {
            dueDate = new DateTime(dueDateString);
            showCalendar();
        }
    }

    private void showIntro() {
        rlIntro.setVisibility(View.VISIBLE);
        rlCalendar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().invalidateOptionsMenu();
        }

        // Fills the date label and sets a default date when none exists, so the picker always has
        // a date to start from.
        setDueDate();

        initToolbar();
    }

    private void showCalendar() {
        // The follower list is requested on both passes, the loading pass and the drawing pass.
        new VolleyFeedLoader(this, this.getContext()).getFollowers("module_id", module.get_id());
        if (pregnancyWeeks == null) {
            rlIntro.setVisibility(View.GONE);
            rlCalendar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            new VolleyFeedLoader(this, getContext()).getPregnancyCalendar(dueDate);
        } else {
            rlIntro.setVisibility(View.GONE);
            rlCalendar.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            // A new adapter is built on the child fragment manager for each drawing pass, with one
            // page per week titled by its 1-based index.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

            tabLayout.setupWithViewPager(viewPager);

            int scrollTo = 0;

            // scrollTo ends on the last week flagged as current and stays 0 when nothing is
            // flagged or the date was skipped. For example, if the week at index 23 is current,
            // the label reads week 24.
            for (int i = 0; i < pregnancyWeeks.size(); i++) {
                FragmentPregnancyCalendarWeek fragment = FragmentPregnancyCalendarWeek.newInstance(pregnancyWeeks.get(i).getImageUrl());
                adapter.addFragment(fragment, String.valueOf(i + 1));

                if (!skipped && pregnancyWeeks.get(i).isCurrentWeek()) {
                    scrollTo = i;
                }
            }

            viewPager.setAdapter(adapter);

            tvWeekNumber.setText(getString(R.string.common_week_number, String.valueOf(scrollTo + 1)));
            // The first text is set with Html.fromHtml, while later page changes go through
            // TextViewHelper.setLinkifiedText.
            tvWeekText.setText(Html.fromHtml(pregnancyWeeks.get(scrollTo).getText()));

            // The pager first jumps to page 10, and 100 ms later it scrolls with animation to the
            // target week. ViewPager clamps the jump when there are fewer pages.
            viewPager.setCurrentItem(10);
            final int finalScrollTo = scrollTo;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(finalScrollTo, true);
                }
            }, 100);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    tvWeekNumber.setText(getString(R.string.common_week_number, String.valueOf(position + 1)));
                    TextViewHelper.setLinkifiedText(tvWeekText, pregnancyWeeks.get(position).getText());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // With a skipped date, the due-date row is replaced by the skipped label. Otherwise
            // the row shows the weekday and the date, joined by the common_separate_space string.
            if (skipped) {
                dueDate = null;
                llDueDate.setVisibility(View.GONE);
                tvDueDateSkipped.setVisibility(View.VISIBLE);
            } else {
                llDueDate.setVisibility(View.VISIBLE);
                tvDueDateSkipped.setVisibility(View.GONE);
                tvDueDateSelected.setText(getString(R.string.common_separate_space, DateHelper.dayOfTheWeek(getContext(), dueDate.toDate()), DateHelper.getDateNoTime(getContext(), dueDate.toDate())));
            }
        }
    }

    private void setDueDate() {
        if (dueDate == null) {
            // The default is 210 days from today, truncated to midnight.
            dueDate = new DateTime().plusDays(210).withTimeAtStartOfDay();
        }

        // The label is built as dd-MM-yyyy with zero padding. For example, day 5 and month 3 give
        // "05-03-" followed by the year.
        String date = String.valueOf(dueDate.getDayOfMonth() > 9 ? dueDate.getDayOfMonth() : ("0" + dueDate.getDayOfMonth()));
        date += "-" + (dueDate.getMonthOfYear() > 9 ? dueDate.getMonthOfYear() : ("0" + dueDate.getMonthOfYear()));
        date += "-" + dueDate.getYear();

        tvDueDate.setText(date);
    }

    private void showDatePicker() {
        if (getContext() != null) {
            // DatePickerDialog counts months from 0 and Joda counts them from 1, hence the -1 when
            // the dialog opens and the +1 in the callback. The time of day in dueDate is kept.
            DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    dueDate = dueDate.withYear(year).withMonthOfYear(monthOfYear + 1).withDayOfMonth(dayOfMonth);
                    setDueDate();
                }
            }, dueDate.getYear(), dueDate.getMonthOfYear() - 1, dueDate.getDayOfMonth());
            dialog.show();
        }
    }

    /**
     * On confirmation, the stored date is removed, the follower is deleted and the intro is shown
     * again. dueDate stays in memory, so the intro shows the previous date.
     */
    private void dialogConfirm() {
        if (isFragmentUIActive() && getContext() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
            builder.setTitle(R.string.common_remove);
            builder.setMessage(R.string.pregnancy_calendar_remove_due_date);
            builder.setPositiveButton(R.string.common_remove, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove(DataController.getInstance().getMeMembership().get_id() + "_pregnancyDueDate");
                    editor.apply();

                    deleteFollower();

                    showIntro();
                }
            });
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            if (getActivity() != null && !getActivity().isFinishing()) {
                builder.show();
            }
        }
    }

    /**
     * Stores the weeks so that the second showCalendar pass draws the pages instead of requesting
     * them again.
     */
    public void onPregnancyCalendar(List<PregnancyWeek> pregnancyWeeks) {
        this.pregnancyWeeks = pregnancyWeeks;

        showCalendar();
    }

    /**
     * Hides the progress bar and shows the calendar container, then shows a toast with the server
     * message or a generic request-failed text.
     */
    public void onPregnancyCalendarFailed(final ErrorMessage error) {
        rlCalendar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (getContext() == null) {
            return;
        }

        if (error != null && error.getErrorMessage() != null) {
            Toast.makeText(getContext(), error.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.common_request_failed), Toast.LENGTH_LONG).show();
        }
    }

    public void onFollowerResult(List<Follower> followers) {
        // Only the first follower in the list is used, and only while the membership has
        // preferences with push enabled.
        if (followers != null && followers.size() > 0 && DataController.getInstance().getMeMembership().getPreferences() != null && DataController.getInstance().getMeMembership().getPreferences().isPushEnabled()) {
            follower_id = followers.get(0).get_id();
        } else {
            follower_id = null;
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().invalidateOptionsMenu();
        }

        // Rebuilding the toolbar applies the new follower_id to the visibility of the two
        // notification items.
        initToolbar();
    }

    public void setFollower() {
        // Subscribes for this module with the type "PREGNANCY_CALENDAR" and the current dueDate.
        new VolleyFeedLoader(this, getContext()).setFollower(module.get_id(), "PREGNANCY_CALENDAR", dueDate);
    }

    /**
     * The id is stored before the context check, so the menu state is correct even when no toast
     * can be shown. The follower list is then requested again so the menu is refreshed.
     */
    public void onSetFollowerResult(String follower_id) {
        this.follower_id = follower_id;
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), R.string.pregnancy_calendar_receive_notifications, Toast.LENGTH_SHORT).show();
        new VolleyFeedLoader(this, getContext()).getFollowers("module_id", module.get_id());

        UtilAnalytics.logEvent(getContext(), "Pregnancy Calendar Follow");
    }

    public void deleteFollower() {
        // Uses whatever follower_id currently holds; it is called from the toolbar and from the
        // removal dialog.
        new VolleyFeedLoader(this, getContext()).deleteFollower(follower_id);
    }

    public void onDeleteFollowerResult() {
        // Cleared before the context check, so the "off" item can become visible again on the next
        // toolbar refresh.
        follower_id = null;
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), R.string.pregnancy_calendar_stop_notifications, Toast.LENGTH_SHORT).show();
        new VolleyFeedLoader(this, getContext()).getFollowers("module_id", module.get_id());

        UtilAnalytics.logEvent(getContext(), "Pregnancy Calendar Unfollow");
    }

    /**
     * Both checks require a membership, a stored date and no skip, and they differ only in whether
     * follower_id is null, so at most one of them is true.
     */
    public boolean showNotificationOn() {
        return DataController.getInstance().getMeMembership() != null && prefs.getString(DataController.getInstance().getMeMembership().get_id() + "_pregnancyDueDate", null) != null && !skipped && follower_id == null;
    }

    public boolean showNotificationOff() {
        return DataController.getInstance().getMeMembership() != null && prefs.getString(DataController.getInstance().getMeMembership().get_id() + "_pregnancyDueDate", null) != null && !skipped && follower_id != null;
    }

    /**
     * Checked before the removal dialog is built, so that it is only shown while the fragment is
     * attached and not being removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }
}
