/*
 * Shows one tennis club's details and its teams for the "clubNumber" argument, and lets the user
 * star the club as a favorite. onViewCreated wires the toolbar and the contact buttons, then takes
 * the club and its teams from DataController's cache, or asks VolleyFeedLoader for them when the
 * cache has none. onKnltbClubsResult and onKnltbTeamsResult fill the screen when they are given
 * data. Each onResume asks for the favorite record, and the three favorite result methods keep
 * favorite_id and the two star menu items in step, so only one star shows at a time.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentKnltbListView;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Favorite;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Nothing on this screen fills in until knltbClub is set, either from the cache in onViewCreated
 * or later in onKnltbClubsResult.
 */
public class KnltbClubFragment extends Fragment {

    private Toolbar toolbar;

    private TextView btnPhone;
    private TextView btnMail;
    private TextView btnWeb;
    private TextView btnRoute;

    private VolleyFeedLoader volleyFeedLoader;
    private KnltbClub knltbClub;
    private List<KnltbTeam> knltbTeams;

    private String clubNumber;
    /**
     * Id of this club's favorite record, or null when it is not a favorite; it is set by
     * onFavoritesResult and onSetFavoriteResult, cleared by onDeleteFavoriteResult, and passed as
     * is to deleteFavorite.
     */
    private String favorite_id;

    private FragmentKnltbListView fragmentKnltbListView;

    /**
     * Passing the layout to the Fragment constructor lets the framework inflate the view, so every
     * view lookup waits until onViewCreated.
     */
    public KnltbClubFragment() {
        super(R.layout.activity_knltb_club);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, getString(R.string.common_club));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Adding a favorite sends the club's name and city along with its number, so a
                    // tap is ignored until the club is loaded; the empty star is hidden at once,
                    // so it can't be tapped again before the result.
                    case R.id.action_star_empty:
                        if (knltbClub == null) break;
                        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
                        new VolleyFeedLoader(KnltbClubFragment.this, getContext()).setFavorite("clubNumber", clubNumber, knltbClub.getName(), knltbClub.getCity());
                        break;
                    // Deletes the record named by favorite_id and hides the filled star until
                    // onDeleteFavoriteResult shows the empty one.
                    case R.id.action_star:
                        toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
                        new VolleyFeedLoader(KnltbClubFragment.this, getContext()).deleteFavorite(favorite_id);
                        break;
                    // Returning false leaves any other menu item unhandled by this listener.
                    default:
                        return false;
                }
                return true;
            }
        });

        btnPhone = view.findViewById(R.id.btnPhone);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button reads knltbClub when it is tapped, not when it is wired, so it works
                // after an asynchronous load; while the club is still null, a tap does nothing.
                if (knltbClub != null) {
                    // open phone app
                    ActionHelper.openPhoneDialer(getContext(), knltbClub.getPhone());
                }
            }
        });

        btnMail = view.findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knltbClub != null) {
                    // open mail app
                    ActionHelper.openEmailApp(getContext(), knltbClub.getEmail());
                }
            }
        });

        btnWeb = view.findViewById(R.id.btnWeb);
        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (knltbClub != null) {
                    // open browser
                    ActionHelper.openUrlExternal(getContext(), knltbClub.getWebsite());
                }
            }
        });

        btnRoute = view.findViewById(R.id.btnRoute);
        btnRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maps query is "lat,lng", for example "52.1,5.3"; initView hides this button
                // when either value is null, so "null" never reaches the query.
                if (knltbClub != null) {
                    // open maps
                    ActionHelper.openMapsUrlExternal(getContext(), knltbClub.getLat() + "," + knltbClub.getLng());
                }
            }
        });

        // initHeader recolors the four buttons, so it must run after they are looked up above;
        // called earlier, those fields would still be null.
        initHeader();

        volleyFeedLoader = new VolleyFeedLoader(this, getContext());

        // After recreation the child FragmentManager restores the list fragment, so it is reused;
        // a new one is added only when none exists, which avoids two lists in the container.
        fragmentKnltbListView = (FragmentKnltbListView) getChildFragmentManager().findFragmentById(R.id.fragmentKnltbListView);
        if (fragmentKnltbListView == null) {
            fragmentKnltbListView = FragmentKnltbListView.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragmentKnltbListView, fragmentKnltbListView).commit();
        }

        if (getArguments() != null) {
            clubNumber = getArguments().getString("clubNumber");
        }

        // Without a club number the screen has nothing to show and navigates up.
        if (clubNumber != null) {
            // On a cache miss the club is requested by number, and initView waits for
            // onKnltbClubsResult.
            knltbClub = DataController.getInstance().getKnltbClub(clubNumber);
            if (knltbClub == null) {
                volleyFeedLoader.getKnltbClubs(clubNumber, null);
            } else {
                initView();
            }

            // The team list works the same way, and a fresh list arrives through
            // onKnltbTeamsResult.
            knltbTeams = DataController.getInstance().getKnltbClubTeams(clubNumber);
            if (knltbTeams == null) {
                volleyFeedLoader.getKnltbTeams(null, clubNumber);
            } else {
                // The list fragment may have just been added with commit(), which runs later; a
                // cached list is handed over after a 50 ms delay rather than right away.
                Timer timer = new Timer();
                final TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread: it stops if the fragment is no
                        // longer attached, switches to the UI thread for the view work, and skips
                        // that work if the view is gone.
                        FragmentActivity activity = KnltbClubFragment.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    fragmentKnltbListView.setTeams(getContext(), knltbTeams);
                                }
                            }
                        });
                    }
                };
                timer.schedule(timerTask, 50L);
            }
        } else {
            NavigationHelper.navigateUp(getContext());
        }

        UtilAnalytics.logScreen(getContext(), "KNLTB Club", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so the star state is fetched again when the user returns to
        // this screen.
        new VolleyFeedLoader(this, getContext()).getFavorites("clubNumber", clubNumber);
    }

    /**
     * Colors the header with the app's primary color and sets its icon; on a light primary color
     * the texts and buttons switch to the primary text color so they stay readable.
     */
    private void initHeader() {
        RelativeLayout rlHeader = requireView().findViewById(R.id.rlHeader);
        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        rlHeader.setBackgroundColor(primaryColor);

        TextView tvIcon = requireView().findViewById(R.id.tvIcon);
        FontAwesomeHelper.getInstance(getContext()).setIconFa(tvIcon, "FAS_f015");

        // if primary color is light, use the primary text color
        if (!ColorHelper.isDarkColor(primaryColor)) {
            tvIcon.setTextColor(getResources().getColor(R.color.txtPrimary));

            TextView tvName = requireView().findViewById(R.id.tvName);
            tvName.setTextColor(getResources().getColor(R.color.txtPrimary));

            TextView tvStreet = requireView().findViewById(R.id.tvStreet);
            tvStreet.setTextColor(getResources().getColor(R.color.txtPrimary));

            TextView tvCity = requireView().findViewById(R.id.tvCity);
            tvCity.setTextColor(getResources().getColor(R.color.txtPrimary));

            btnPhone.setTextColor(getResources().getColor(R.color.txtPrimary));
            btnMail.setTextColor(getResources().getColor(R.color.txtPrimary));
            btnWeb.setTextColor(getResources().getColor(R.color.txtPrimary));
            btnRoute.setTextColor(getResources().getColor(R.color.txtPrimary));
        }
    }

    /**
     * Only the first club in the list is used; a null or empty list leaves the screen unchanged.
     */
    public void onKnltbClubsResult(List<KnltbClub> knltbClubs) {
        if (knltbClubs != null && knltbClubs.size() > 0) {
            knltbClub = knltbClubs.get(0);

            // Init view
            initView();
        }
    }

    /**
     * Needs knltbClub to be non-null. The texts are set only while a view exists, but the button
     * visibility is changed either way. Buttons are only ever hidden here, never shown again.
     */
    private void initView() {
        if (getView() != null) {
            TextView tvName = requireView().findViewById(R.id.tvName);
            tvName.setText(knltbClub.getName());

            TextView tvStreet = requireView().findViewById(R.id.tvStreet);
            tvStreet.setText(knltbClub.getStreet());

            TextView tvCity = requireView().findViewById(R.id.tvCity);
            // Postal code and city are joined by one space, for example "1234 AB Town".
            tvCity.setText(knltbClub.getPostal() + " " + knltbClub.getCity());
        }

        // If no phone number, hide phone button
        if (knltbClub.getPhone() == null || knltbClub.getPhone().length() == 0) {
            btnPhone.setVisibility(View.GONE);
        }

        // If no email, hide email button
        if (knltbClub.getEmail() == null || knltbClub.getEmail().length() == 0) {
            btnMail.setVisibility(View.GONE);
        }

        // If no website, hide website button
        if (knltbClub.getWebsite() == null || knltbClub.getWebsite().length() == 0) {
            btnWeb.setVisibility(View.GONE);
        }

        // If no latitude or longitude, hide route button
        if (knltbClub.getLat() == null || knltbClub.getLng() == null) {
            btnRoute.setVisibility(View.GONE);
        }
    }

    /**
     * The given list replaces the stored one and goes straight to the list fragment, null
     * included.
     */
    public void onKnltbTeamsResult(List<KnltbTeam> knltbTeams) {
        this.knltbTeams = knltbTeams;
        fragmentKnltbListView.setTeams(getContext(), knltbTeams);
    }

    public void requestFailed() {
        // getContext() is null once the fragment is detached, so no toast is shown then.
        if (getContext() == null) return;

        Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Only the first favorite's id is kept; an empty or null list shows the empty star.
     */
    public void onFavoritesResult(List<Favorite> favorites) {
        if (toolbar.getMenu() == null) return;

        if (favorites != null && favorites.size() > 0) {
            favorite_id = favorites.get(0).get_id();
            toolbar.getMenu().findItem(R.id.action_star).setVisible(true);
            toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
        } else {
            toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
            toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(true);
        }
    }

    /**
     * Keeps the new record id, shows the filled star and sets DataController's cached favorites to
     * null.
     */
    public void onSetFavoriteResult(String _id) {
        favorite_id = _id;
        toolbar.getMenu().findItem(R.id.action_star).setVisible(true);
        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(false);
        DataController.getInstance().setFavorites(null);

        UtilAnalytics.logEvent(getContext(), "Favorite KNLTB Club Added");
    }

    /**
     * The cached favorite is removed by favorite_id before that id is cleared; the other order
     * would pass null.
     */
    public void onDeleteFavoriteResult() {
        DataController.getInstance().removeFavorite(favorite_id);
        favorite_id = null;
        toolbar.getMenu().findItem(R.id.action_star).setVisible(false);
        toolbar.getMenu().findItem(R.id.action_star_empty).setVisible(true);

        UtilAnalytics.logEvent(getContext(), "Favorite KNLTB Club Removed");
    }

}
