/*
 * Shows the detail screen for one team, passed in as the "group" argument. onCreateView picks a
 * plain or photo-header layout from that group, and onViewCreated fills the toolbar, header,
 * favorite buttons and the team section stub. onResume takes the team from the DataController
 * cache or asks a VolleyFeedLoader for it; getAllunitedTeamResult and requestFailed are the public
 * entry points for that request's outcome. initBody then renders every section from the shared
 * allUnitedTeam, while poolSelected and teamName tie the pool spinner to the match and standing
 * sections. A favorite toggle sends the new state, re-fetches the favorite teams and then swaps
 * the add and remove buttons.
 */
package nl.alvinor.socie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Holds the loaded team and the selected pool between renders, so the pool spinner and the click
 * handlers read the same state.
 */
public class DetailTeamFragment extends Fragment {

    /**
     * Taken from the "group" argument and read again in onViewCreated; its photo decides the
     * layout and the toolbar color.
     */
    private AppendedGroup group;
    /**
     * Null until loaded, and onResume uses that null to decide whether to load. Every init method
     * called from initBody dereferences it, so they may only run once it is set.
     */
    private AllUnitedTeam allUnitedTeam;
    /**
     * Name used in place of the club's side in match rows and passed on to the results and
     * schedule screens. It is set from the selected pool, or falls back to the team name.
     */
    private String teamName;
    /**
     * Index into allUnitedTeam.pools, 0 until the spinner reports a selection. The results and
     * standing screens receive it as an argument.
     */
    private int poolSelected;

    private LinearLayout llTeam;
    private ProgressBar progressBarLoading;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments, so callers must
        // always supply a bundle.
        group = (AppendedGroup) requireArguments().getSerializable("group");

        if (group != null) {
            // Without a photo the plain detail layout is used; with one, the header layout with a
            // collapsing toolbar and an image is used.
            if (TextUtils.isEmpty(group.photo)) {
                return inflater.inflate(R.layout.activity_detail, container, false);
            } else {
                return inflater.inflate(R.layout.activity_detail_header, container, false);
            }
        } else {
            // Returning a null view means the fragment shows nothing and onViewCreated is not
            // called, so navigating up leaves no blank screen behind.
            NavigationHelper.navigateUp(getContext());
            return null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read again from the arguments, which yields the same object onCreateView used to pick
        // the layout.
        group = (AppendedGroup) requireArguments().getSerializable("group");

        if (group != null) {
            initToolbar();

            // The stub may be absent from the chosen layout, hence the null check. It is inflated
            // before the lookups below so that views from include_team can be found.
            ViewStub includeViewStub = view.findViewById(R.id.include);
            if (includeViewStub != null) {
                includeViewStub.setLayoutResource(R.layout.include_team);
                includeViewStub.inflate();
            }

            llTeam = view.findViewById(R.id.llTeam);
            progressBarLoading = view.findViewById(R.id.progressBarLoading);

            if (!TextUtils.isEmpty(group.photo)) {
                initHeader(group.photo, group);
            }

            // The favorite buttons need a user membership reference. With one, only the button for
            // the opposite of the current state stays: a favorite team hides Add and keeps Remove.
            if (DataController.getInstance().getUserMembershipExternalReference() != null) {
                if (TeamHelper.isFavoriteTeam(group)) {
                    view.findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
                view.findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
            }

            ((TextView) view.findViewById(R.id.btnFavoritesAdd)).setText(getString(R.string.teams_add_favorite));
            ((TextView) view.findViewById(R.id.btnFavoritesRemove)).setText(getString(R.string.teams_remove_favorite));

            // A view's findViewById returns the view itself when its own id matches, so each click
            // hides the clicked button. Neither button shows again until onAllunitedUserDataResult
            // runs.
            view.findViewById(R.id.btnFavoritesAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
                    updateFavorite();
                }
            });

            view.findViewById(R.id.btnFavoritesRemove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
                    updateFavorite();
                }
            });

            // On a first creation allUnitedTeam is still null, so this only hides the button.
            // initBody calls it again once the team has loaded.
            initKnltbButton(view);

            UtilAnalytics.logScreen(getContext(), "Team", "group_id", group._id);
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads only while no team is held, so resuming after a completed load sends no new
        // request.
        if (allUnitedTeam == null) {
            loadTeam();
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        // Recolors the status bar whenever this fragment gains or loses the primary navigation
        // role, with the same color as the toolbar.
        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, getToolbarColor());
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getToolbarColor());
    }

    private int getToolbarColor() {
        // With a photo header the toolbar is transparent so the image shows behind it; otherwise,
        // or with no group, it uses the primary color.
        return group == null || TextUtils.isEmpty(group.photo) ? ColorHelper.getPrimaryColor(getContext()) : Color.TRANSPARENT;
    }

    private void loadTeam() {
        if (group != null) {
            // A cached team for this group id renders at once. Otherwise the progress bar replaces
            // the team section until the loader answers.
            allUnitedTeam = DataController.getInstance().getAllUnitedTeam(group._id);

            if (allUnitedTeam == null) {
                progressBarLoading.setVisibility(View.VISIBLE);
                llTeam.setVisibility(View.GONE);

                new VolleyFeedLoader(this, getContext()).getAllUnitedTeam(group);
            } else {
                initBody();
            }
        }
    }

    /**
     * Swaps the progress bar back to the team section before rendering. initBody itself returns
     * early if the view is already gone.
     */
    public void getAllunitedTeamResult(AllUnitedTeam _allUnitedTeam) {
        allUnitedTeam = _allUnitedTeam;
        progressBarLoading.setVisibility(View.GONE);
        llTeam.setVisibility(View.VISIBLE);
        initBody();
    }

    /**
     * Fills the photo header: the group name goes in the header title, the collapsing toolbar
     * hides its expanded title, and the scrims use the primary color once collapsed.
     */
    private void initHeader(String photo, AppendedGroup group) {
        TextView tvHeaderTitle = requireView().findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText(GroupHelper.getName(getContext(), group));

        CollapsingToolbarLayout collapsingToolbarLayout = requireView().findViewById(R.id.collapsingToolbarLayout);
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
            collapsingToolbarLayout.setCollapsedTitleTextColor(ColorHelper.getTextColor(getContext()));
            collapsingToolbarLayout.setContentScrimColor(ColorHelper.getPrimaryColor(getContext()));
            collapsingToolbarLayout.setStatusBarScrimColor(ColorHelper.getPrimaryColor(getContext()));
        }

        final String imgHeaderUrl = photo;
        SimpleDraweeView imgHeader = requireView().findViewById(R.id.imgHeader);

        if (imgHeader != null) {
            imgHeader.setImageURI(imgHeaderUrl);

            // The tap opens the same photo URL in a media viewer shown as a child dialog fragment.
            imgHeader.setOnClickListener(v -> MediaViewerFragment.newInstance(imgHeaderUrl).show(getChildFragmentManager(), "MEDIA_VIEWER"));
        }
    }

    private void initBody() {
        // A loader result can arrive after the view is destroyed, and every init call below uses
        // requireView, which would throw without this check.
        if (getView() == null) {
            return;
        }

        // setTeamName runs first because the match sections read teamName. Setting the spinner
        // adapter in initPool leads Android to report the initial selection after layout, which
        // renders the pool sections once more.
        setTeamName();
        initPool();
        initMatchLast();
        initMatchNext();
        initStanding();
        initTraining();
        initStaff();
        initPlayers();

        // Ads are tied to the TEAMS module id; when no such module exists, no ad is set up.
        Module module = DataController.getInstance().getModuleByType("TEAMS");

        if (module != null) {
            AdvertisementHelper.initAdvertisement(getContext(), getView(), module.get_id());
        }

        // Runs again now that allUnitedTeam is set, so the KNLTB button can appear if the team has
        // a tech team id.
        initKnltbButton(requireView());
    }

    /**
     * Takes the name from the selected pool through TeamHelper, or from the team when that yields
     * null or there are no pools. teamName is not cleared first, so a null from a later pool keeps
     * the earlier value.
     */
    private void setTeamName() {
        if (allUnitedTeam.pools != null && allUnitedTeam.pools.size() > 0) {
            teamName = TeamHelper.getTeamNameFromPool(allUnitedTeam.pools.get(poolSelected));
        }

        if (teamName == null) {
            teamName = allUnitedTeam.name;
        }
    }

    /**
     * Builds the pool spinner, one entry per pool labelled by league, and hides the whole row when
     * the team has no pools.
     */
    private void initPool() {
        LinearLayout llPools = requireView().findViewById(R.id.llPools);

        if (allUnitedTeam.pools == null || allUnitedTeam.pools.size() == 0) {
            llPools.setVisibility(View.GONE);
        } else {
            llPools.setVisibility(View.VISIBLE);

            Spinner spPools = requireView().findViewById(R.id.spPools);
            spPools.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only the sections that depend on the pool or on teamName are redrawn;
                    // training, staff and players stay as they are.
                    poolSelected = i;
                    setTeamName();
                    initMatchNext();
                    initMatchLast();
                    initStanding();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Labels are added in pool order, so spinner position i maps straight to pools.get(i)
            // via poolSelected.
            List<String> spinnerArray = new ArrayList<>();
            for (int i = 0; i < allUnitedTeam.pools.size(); i++) {
                spinnerArray.add(allUnitedTeam.pools.get(i).league);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.view_spinner_option, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPools.setAdapter(adapter);

            // With a single pool the spinner is disabled and the "select league" label hidden,
            // since there is nothing to choose.
            spPools.setEnabled(spinnerArray.size() > 1);

            if (spinnerArray.size() > 1) {
                llPools.findViewById(R.id.tvSelectLeague).setVisibility(View.VISIBLE);
            } else {
                llPools.findViewById(R.id.tvSelectLeague).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the last played match of the selected pool, hidden when there are no pools or no
     * played match. A tap opens the results screen with group, teamName and pool index.
     */
    private void initMatchLast() {
        LinearLayout llMatchLast = requireView().findViewById(R.id.llMatchLast);
        llMatchLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putSerializable("group", allUnitedTeam.appendedGroup);
                args.putString("teamName", teamName);
                args.putInt("poolSelected", poolSelected);
                NavigationHelper.navigate(getContext(), R.id.detail_team_results_fragment, args);
            }
        });

        if (allUnitedTeam.pools == null || allUnitedTeam.pools.size() == 0) {
            llMatchLast.setVisibility(View.GONE);
        } else {
            // The selected pool must exist; with pools present, poolSelected only ever comes from
            // a spinner position built from those pools.
            AllUnitedTeam.AllUnitedTeamMatch matchLast = TeamHelper.getLastMatchPlayedInPool(allUnitedTeam.pools.get(poolSelected));

            if (matchLast == null) {
                llMatchLast.setVisibility(View.GONE);
            } else {
                llMatchLast.setVisibility(View.VISIBLE);

                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setText(matchLast.homeTeam);
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setText(matchLast.homeScore);

                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setText(matchLast.awayTeam);
                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setText(matchLast.awayScore);

                // The club's side gets teamName and green text only when the match is not flagged
                // as both home and away. With both flags set, neither side is changed.
                if (!matchLast.isHomeTeam || !matchLast.isAwayTeam) {
                    if (matchLast.isHomeTeam) {
                        ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setText(teamName);
                        ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                        ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                    } else if (matchLast.isAwayTeam) {
                        ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setText(teamName);
                        ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                        ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                    }
                }

                // Only the date is shown for a played match, never the time.
                String date = DateHelper.getDateNoTime(getContext(), matchLast.beginDate);

                ((TextView) llMatchLast.findViewById(R.id.tvMatchLastDate)).setText(date);

                // The first call checks for a home win and the reversed call for an away win; that
                // side's name and score turn bold. When neither returns true, no side is bolded.
                if (TeamHelper.hasTeamWon(matchLast.homeScore, matchLast.awayScore)) {
                    ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHome)).setTypeface(null, Typeface.BOLD);
                    ((TextView) llMatchLast.findViewById(R.id.tvMatchLastHomeScore)).setTypeface(null, Typeface.BOLD);
                } else if (TeamHelper.hasTeamWon(matchLast.awayScore, matchLast.homeScore)) {
                    ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAway)).setTypeface(null, Typeface.BOLD);
                    ((TextView) llMatchLast.findViewById(R.id.tvMatchLastAwayScore)).setTypeface(null, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Shows the first entry of matchesUpcoming, which is not filtered by pool. A tap opens the
     * schedule screen with group and teamName but no pool index.
     */
    private void initMatchNext() {
        LinearLayout llMatchNext = requireView().findViewById(R.id.llMatchNext);
        llMatchNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putSerializable("group", allUnitedTeam.appendedGroup);
                args.putString("teamName", teamName);
                NavigationHelper.navigate(getContext(), R.id.detail_team_schedule_fragment, args);
            }
        });

        if (allUnitedTeam.matchesUpcoming == null || allUnitedTeam.matchesUpcoming.size() == 0) {
            llMatchNext.setVisibility(View.GONE);
        } else {
            llMatchNext.setVisibility(View.VISIBLE);

            AllUnitedTeam.AllUnitedTeamMatch matchNext = allUnitedTeam.matchesUpcoming.get(0);

            // The formatted date with time is used only when isTimeAnnounced is true; otherwise
            // the date alone is shown.
            String dateTime = DateHelper.getSimpleDateFormat(getContext(), matchNext.beginDate);
            String date;

            if (!matchNext.isTimeAnnounced) {
                date = DateHelper.getDateNoTime(getContext(), matchNext.beginDate);
            } else {
                date = dateTime;
            }

            ((TextView) llMatchNext.findViewById(R.id.tvMatchNextDate)).setText(date);

            // A null location leaves the text view as it was, including any text from a previous
            // render.
            if(matchNext.location != null) {
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextLocation)).setText(matchNext.location);
            }

            ((TextView) llMatchNext.findViewById(R.id.tvMatchNextHome)).setText(matchNext.homeTeam);
            ((TextView) llMatchNext.findViewById(R.id.tvMatchNextAway)).setText(matchNext.awayTeam);

            // isHomeTeam is checked first, so a match flagged as both marks the home side only,
            // unlike the last-match rule.
            if (matchNext.isHomeTeam) {
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextHome)).setText(teamName);
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextHome)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
            } else if (matchNext.isAwayTeam) {
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextAway)).setText(teamName);
                ((TextView) llMatchNext.findViewById(R.id.tvMatchNextAway)).setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
            }
        }
    }

    /**
     * Shows a three-line window of the selected pool's standing around the club's team. A tap
     * opens the full standing for that pool.
     */
    private void initStanding() {
        LinearLayout llStanding = requireView().findViewById(R.id.llStanding);
        llStanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putSerializable("group", allUnitedTeam.appendedGroup);
                args.putInt("poolSelected", poolSelected);
                NavigationHelper.navigate(getContext(), R.id.detail_team_standing_fragment, args);
            }
        });

        // Hidden when there are no pools or the selected pool has no standing or no lines.
        if (allUnitedTeam.pools == null || allUnitedTeam.pools.isEmpty() || allUnitedTeam.pools.get(poolSelected).standing == null || allUnitedTeam.pools.get(poolSelected).standing.lines == null) {
            llStanding.setVisibility(View.GONE);
        } else {
            llStanding.setVisibility(View.VISIBLE);

            List<AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingLine> lines = allUnitedTeam.pools.get(poolSelected).standing.lines;

            // i becomes the first line of the window, based on the first home-team line. With 10
            // lines and home at 4 it starts at 3, showing 3–5. With home at 9 (the last) it starts
            // at 7, showing 7–9. With home at 0 it starts at 0. With 2 lines and home at 1 it
            // starts at 0. If no line matches, the loop ends with i equal to the size.
            int i = 0;
            for (; i < lines.size(); i++) {
                if (lines.get(i).isHomeTeam) {
                    if (i == lines.size() - 1) {
                        if (lines.size() > 2) {
                            i -= 2;
                            break;
                        } else {
                            i = 0;
                            break;
                        }
                    } else if (i == 0) {
                        i = 0;
                        break;
                    } else {
                        i--;
                        break;
                    }
                }
            }

            // No home team in the standing: show the top lines
            if (i == lines.size()) {
                i = 0;
            }

            LayoutInflater inflater = LayoutInflater.from(getContext());

            LinearLayout llStandings = llStanding.findViewById(R.id.llStandings);
            // Cleared first because this runs again on every pool change.
            llStandings.removeAllViews();

            // When several club teams share the pool, no line is colored, so one can't be singled
            // out wrongly.
            boolean multipleHomeTeams = TeamHelper.hasMultipleHomeTeams(allUnitedTeam.pools.get(poolSelected));

            // Adds at most three lines and stops at the end of the list; a standing of two lines
            // shows both.
            for (int j = i; j < i + 3; j++) {
                if (j < lines.size()) {
                    // The parent is passed only so the layout params resolve; attachToRoot is
                    // false because the line is added to llStandings below.
                    LinearLayout line = (LinearLayout) inflater.inflate(R.layout.view_standing_line, llStanding, false);

                    TextView tvPosition = line.findViewById(R.id.tvPosition);
                    tvPosition.setText("#" + lines.get(j).position);

                    TextView tvName = line.findViewById(R.id.tvName);
                    tvName.setText(lines.get(j).teamName);

                    TextView tvPoints = line.findViewById(R.id.tvPoints);
                    // totalPoints wins over points; when both are null the text keeps its layout
                    // default.
                    if(lines.get(j).totalPoints != null) {
                        tvPoints.setText(lines.get(j).totalPoints);
                    } else if(lines.get(j).points != null) {
                        tvPoints.setText(lines.get(j).points);
                    }

                    if (!multipleHomeTeams && lines.get(j).isHomeTeam) {
                        tvPosition.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                        tvName.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                        tvPoints.setTextColor(getResources().getColor(R.color.btnPrimaryGreen));
                    }

                    llStandings.addView(line);
                }
            }
        }
    }

    /**
     * Hidden when the training text is empty; it is not set visible again here.
     */
    private void initTraining() {
        LinearLayout llTraining = requireView().findViewById(R.id.llTraining);

        if (TextUtils.isEmpty(allUnitedTeam.training)) {
            llTraining.setVisibility(View.GONE);
        } else {
            ((TextView) llTraining.findViewById(R.id.tvTraining)).setText(allUnitedTeam.training);
        }
    }

    /**
     * Renders one row per staff member: name, function if any, avatar letters, and an avatar image
     * when a URL exists.
     */
    private void initStaff() {
        LinearLayout llStaff = requireView().findViewById(R.id.llStaff);
        LinearLayout llStaffMembers = requireView().findViewById(R.id.llStaffMembers);

        // Cleared first so a second initBody does not duplicate the rows.
        llStaffMembers.removeAllViews();

        if (allUnitedTeam.staffMembers == null || allUnitedTeam.staffMembers.size() == 0) {
            llStaff.setVisibility(View.GONE);
        } else {
            llStaff.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (final AllUnitedTeam.AllUnitedTeamMember teamMembership : allUnitedTeam.staffMembers) {
                // Inflated without a parent, so the row's root layout params from XML are not
                // applied.
                LinearLayout llTeamMembership = (LinearLayout) inflater.inflate(R.layout.adapter_view_membership, null);

                TextView textViewName = llTeamMembership.findViewById(R.id.tvName);
                if (textViewName != null) {
                    textViewName.setText(MembershipHelper.getFullName(getContext(), teamMembership.appendedMembership));
                }

                TextView textViewSub = llTeamMembership.findViewById(R.id.tvSub);
                if (textViewSub != null) {
                    if (!TextUtils.isEmpty(teamMembership.function)) {
                        textViewSub.setText(teamMembership.function);
                    } else {
                        textViewSub.setVisibility(View.GONE);
                    }
                }

                ((TextView) llTeamMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(teamMembership.appendedMembership));

                SimpleDraweeView imgAvatar = llTeamMembership.findViewById(R.id.imgAvatar);
                String url = MembershipHelper.getAvatarUrl(getContext(), teamMembership.appendedMembership, true);
                if (url != null) {
                    imgAvatar.setImageURI(url);
                    imgAvatar.setVisibility(View.VISIBLE);
                } else {
                    imgAvatar.setVisibility(View.GONE);
                }

                // Rows without a membership get no click handler, since there is nothing to open.
                if(teamMembership.appendedMembership != null) {
                    llTeamMembership.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MembershipHelper.openMembership(getContext(), teamMembership.appendedMembership);
                        }
                    });
                }

                llStaffMembers.addView(llTeamMembership);
            }

            if (llStaffMembers.getChildCount() == 0) {
                llStaff.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders players exactly as initStaff renders staff, into the player section.
     */
    private void initPlayers() {
        LinearLayout llPlayers = requireView().findViewById(R.id.llPlayers);
        LinearLayout llPlayerMembers = requireView().findViewById(R.id.llPlayerMembers);

        llPlayerMembers.removeAllViews();

        if (allUnitedTeam.players == null || allUnitedTeam.players.size() == 0) {
            llPlayers.setVisibility(View.GONE);
        } else {
            llPlayers.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (final AllUnitedTeam.AllUnitedTeamMember teamMembership : allUnitedTeam.players) {
                LinearLayout llTeamMembership = (LinearLayout) inflater.inflate(R.layout.adapter_view_membership, null);

                TextView textViewName = llTeamMembership.findViewById(R.id.tvName);
                if (textViewName != null) {
                    textViewName.setText(MembershipHelper.getFullName(getContext(), teamMembership.appendedMembership));
                }

                TextView textViewSub = llTeamMembership.findViewById(R.id.tvSub);
                if (textViewSub != null) {
                    if (!TextUtils.isEmpty(teamMembership.function)) {
                        textViewSub.setText(teamMembership.function);
                    } else {
                        textViewSub.setVisibility(View.GONE);
                    }
                }

                ((TextView) llTeamMembership.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(teamMembership.appendedMembership));

                SimpleDraweeView imgAvatar = llTeamMembership.findViewById(R.id.imgAvatar);
                String url = MembershipHelper.getAvatarUrl(getContext(), teamMembership.appendedMembership, true);
                if (url != null) {
                    imgAvatar.setImageURI(url);
                    imgAvatar.setVisibility(View.VISIBLE);
                } else {
                    imgAvatar.setVisibility(View.GONE);
                }

                if(teamMembership.appendedMembership != null) {
                    llTeamMembership.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MembershipHelper.openMembership(getContext(), teamMembership.appendedMembership);
                        }
                    });
                }

                llPlayerMembers.addView(llTeamMembership);
            }
        }
    }

    /**
     * The new state is the opposite of the current favorite status. It needs allUnitedTeam loaded,
     * since it reads appendedGroup.
     */
    private void updateFavorite() {
        boolean favorite = !TeamHelper.isFavoriteTeam(allUnitedTeam.appendedGroup);
        // The loader gets this fragment; onAllunitedFavoriteResult is the public method for the
        // follow-up.
        new VolleyFeedLoader(this, getContext()).setAllUnitedFavorite(allUnitedTeam.appendedGroup, favorite);

        if (favorite) {
            UtilAnalytics.logEvent(getContext(), "Team Follow");
        } else {
            UtilAnalytics.logEvent(getContext(), "Team Unfollow");
        }
    }

    /**
     * Re-fetches the favorite teams so TeamHelper sees the new state, but only for users with a
     * membership reference, like the button setup.
     */
    public void onAllunitedFavoriteResult() {
        if (DataController.getInstance().getUserMembershipExternalReference() != null) {
            new VolleyFeedLoader(new OnAllUnitedFavoriteTeamsResponseListener(getContext()), getContext()).getAllUnitedFavoriteTeams();
        }
    }

    /**
     * Shows the button for the opposite of the now-current state and a toast saying the team was
     * added or removed.
     */
    public void onAllunitedUserDataResult() {
        if (TeamHelper.isFavoriteTeam(allUnitedTeam.appendedGroup)) {
            requireView().findViewById(R.id.btnFavoritesAdd).setVisibility(View.GONE);
            requireView().findViewById(R.id.btnFavoritesRemove).setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), R.string.common_added, Toast.LENGTH_SHORT).show();
        } else {
            requireView().findViewById(R.id.btnFavoritesRemove).setVisibility(View.GONE);
            requireView().findViewById(R.id.btnFavoritesAdd).setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), R.string.common_removed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the progress bar is hidden; the team section stays hidden, so a failed load leaves the
     * content empty.
     */
    public void requestFailed() {
        progressBarLoading.setVisibility(View.GONE);
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }

    /**
     * The button starts hidden and is shown only when the TENNIS_KNLTB module exists and may be
     * opened, and the loaded team has a tech team id. A tap passes that id to the KNLTB team
     * screen.
     */
    private void initKnltbButton(View view) {
        view.findViewById(R.id.btnKnltbTeam).setVisibility(View.GONE);

        Module module = DataController.getInstance().getModuleByType("TENNIS_KNLTB");
        if (module != null && ModuleHelper.canOpenModule(module.get_id()) && allUnitedTeam != null && allUnitedTeam.techTeamId != null) {
            view.findViewById(R.id.btnKnltbTeam).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btnKnltbTeam).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();

                    args.putString("teamId", allUnitedTeam.techTeamId);
                    NavigationHelper.navigate(getContext(), R.id.knltb_team_fragment, args);
                }
            });
        }
    }

    /**
     * An inner class, so it can call back into this fragment. It skips the update when the view
     * has gone, because onAllunitedUserDataResult uses requireView.
     */
    private final class OnAllUnitedFavoriteTeamsResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<FavoriteTeam[]> {

        private OnAllUnitedFavoriteTeamsResponseListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(FavoriteTeam... response) {
            if (getView() != null) {
                onAllunitedUserDataResult();
            }
        }
    }
}
