/*
 * Shows the user's favorite KNLTB clubs, teams and players as one stacked list of tappable rows
 * inside a card that slides and fades in. onResume and reloadFavorites run loadFavorites. For each
 * of the three lists, it either takes the list from the DataController singleton when it is cached
 * there or asks a VolleyFeedLoader to fetch it. The public result methods store lists handed in
 * later. Every path ends in initView, which rebuilds the whole list from the three fields and
 * shows a loading text until none of them is null. Tapping a row navigates to the matching club,
 * team or player screen with its key in a Bundle.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SlideAnimation;
import nl.alvinor.socie.model.Favorite;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;

public class FragmentKnltbFavorites extends Fragment {

    /**
     * Each of the three lists stays null until loaded; initView treats any null as still loading
     * and an empty list as having no favorites of that kind.
     */
    private List<KnltbPlayer> knltbPlayers;
    private List<KnltbTeam> knltbTeams;
    private List<Favorite> knltbClubs;

    /**
     * Card holding the favorites. It is hidden while loading or when all three lists are empty,
     * and it is the view that initView measures and animates.
     */
    private LinearLayout llFavorite;

    public FragmentKnltbFavorites(){
    }

    /**
     * Creates the fragment with an empty argument Bundle, so getArguments is non-null when
     * onCreateView passes it to readBundle.
     */
    public static FragmentKnltbFavorites newInstance() {
        Bundle args = new Bundle();

        FragmentKnltbFavorites fragment = new FragmentKnltbFavorites();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_knltb_favorites, container, false);

        // Kept in a field because initView needs it on every rebuild; the inner row container and
        // the header text are looked up from getView each time instead.
        llFavorite = (LinearLayout) view.findViewById(R.id.llFavorite);

        readBundle(getArguments());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips all work when the fragment is not attached or is being removed. initView runs
        // first so the card reflects whatever the fields already hold, then loadFavorites
        // refreshes them.
        if(isFragmentUIActive()) {
            initView();
            loadFavorites();
        }
    }

    /**
     * Handles clubs, teams and players in turn, calling initView each time one is already
     * available, while missing ones are requested from the loader. Clubs depend on getFavorites
     * being non-null: while it is null the favorites feed is requested and knltbClubs keeps its
     * previous value.
     */
    private void loadFavorites(){
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
        if(DataController.getInstance().getFavorites() == null){
            volleyFeedLoader.getFavorites();
        }else{
            knltbClubs = DataController.getInstance().getKnltbFavoriteClubs();
        }
        // Calling initView several times here is harmless because it clears and refills the rows;
        // until all three fields are set it only shows the loading text.
        if(knltbClubs != null){
            initView();
        }
        // load teams
        knltbTeams = DataController.getInstance().getKnltbFavoriteTeams();
        if(knltbTeams == null){
            volleyFeedLoader.getFavoriteKnltbTeams();
        }else{
            initView();
        }
        // load players
        knltbPlayers = DataController.getInstance().getKnltbFavoritePlayers();
        if(knltbPlayers == null){
            volleyFeedLoader.getFavoriteKnltbPlayers();
        }else{
            initView();
        }

    }

    /**
     * Rereads clubs from the DataController instead of taking a parameter; if that value is still
     * null, initView keeps showing the loading text.
     */
    public void onFavoritesResult(){
        knltbClubs = DataController.getInstance().getKnltbFavoriteClubs();
        initView();
    }

    public void onFavoriteTeamsResult(List<KnltbTeam> teams){
        // Copies the list into a new ArrayList so later changes to the caller's list do not change
        // what is shown; a null argument throws here.
        knltbTeams = new ArrayList<>(teams);
        initView();
    }

    public void onFavoritePlayersResult(List<KnltbPlayer> players){
        knltbPlayers = new ArrayList<>(players);
        initView();
    }

    /**
     * Rebuilds the favorites from scratch. It returns without changes when the view is gone or no
     * membership is loaded. It shows the loading text while any list is null and the empty text
     * when all three are empty. Otherwise it adds rows in the order clubs, teams, players, with
     * dividers between them, then sets the count header and starts the card animation.
     */
    private void initView(){
        if(isFragmentUIActive()) {
            if (getView() == null) return;

            if (DataController.getInstance().getMeMembership() == null) return;
            if (knltbClubs == null || knltbTeams == null || knltbPlayers == null) {
                llFavorite.setVisibility(View.GONE);
                final TextView tvFavorites = getView().findViewById(R.id.tvFavorites);
                tvFavorites.setText(R.string.tennis_knltb_loading_favorites);
                return;
            }

            if(knltbClubs.size() == 0 && knltbTeams.size() == 0 && knltbPlayers.size() == 0) {
                llFavorite.setVisibility(View.GONE);
                final TextView tvFavorites = getView().findViewById(R.id.tvFavorites);
                tvFavorites.setText(R.string.tennis_knltb_no_favorites);
                return;
            }

            llFavorite.setVisibility(View.VISIBLE);

            // Header count covers all three kinds, e.g. 2 clubs, 0 teams and 1 player give 3.
            int numberOfFavorites = knltbClubs.size() + knltbTeams.size() + knltbPlayers.size();

            LayoutInflater inflater = getLayoutInflater();

            final LinearLayout llFavorites = getView().findViewById(R.id.llFavorites);
            // Cleared first so repeated calls, which loadFavorites can make up to three times in
            // one pass, do not duplicate rows.
            llFavorites.removeAllViews();

            if(knltbClubs.size() > 0){
                for(int i =0; i< knltbClubs.size(); i++) {
                    final Favorite knltbClub = knltbClubs.get(i);

                    // Inflated without a parent; the row is only attached by the addView call
                    // further down.
                    View favoriteView = inflater.inflate(R.layout.view_knltb_club, null);

                    final TextView tvIcon = favoriteView.findViewById(R.id.tvIcon);
                    FontAwesomeHelper.getInstance(getContext()).setIconFa(tvIcon, "FAS_f005");
                    // The primary color is applied to the icon only when isDarkColor accepts it;
                    // otherwise the icon keeps the layout's own text color.
                    int primaryColor = ColorHelper.getPrimaryColor(getContext());
                    if(ColorHelper.isDarkColor(primaryColor)){
                        tvIcon.setTextColor(primaryColor);
                    }

                    final TextView tvName = favoriteView.findViewById(R.id.tvName);
                    tvName.setText(knltbClub.getLabel());

                    final TextView tvSub = favoriteView.findViewById(R.id.tvSub);
                    tvSub.setText(knltbClub.getText());

                    favoriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClubClicked(knltbClub);
                        }
                    });

                    llFavorites.addView(favoriteView);

                    // show divider when there are more favorites after this one
                    if(i + 1 < knltbClubs.size() || knltbTeams.size() > 0 || knltbPlayers.size() > 0) {
                        llFavorites.addView(inflater.inflate(R.layout.view_divider, llFavorites, false));
                    }
                }
            }

            if(knltbTeams.size() > 0){
                for(int i =0; i< knltbTeams.size(); i++) {
                    final KnltbTeam knltbTeam = knltbTeams.get(i);

                    View favoriteView = inflater.inflate(R.layout.view_knltb_team, null);

                    final TextView tvIcon = favoriteView.findViewById(R.id.tvIcon);
                    FontAwesomeHelper.getInstance(getContext()).setIconFa(tvIcon, "FAS_f005");
                    int primaryColor = ColorHelper.getPrimaryColor(getContext());
                    if(ColorHelper.isDarkColor(primaryColor)){
                        tvIcon.setTextColor(primaryColor);
                    }

                    final TextView tvName = favoriteView.findViewById(R.id.tvName);
                    tvName.setText(knltbTeam.getTeamName());

                    final TextView tvCompetition = favoriteView.findViewById(R.id.tvCompetition);
                    tvCompetition.setText(knltbTeam.getCompetitionName());

                    final TextView tvPosition = favoriteView.findViewById(R.id.tvPosition);
                    // Position is shown with a leading '#', e.g. a team position of 3 becomes
                    // "#3".
                    tvPosition.setText("#" + knltbTeam.getTeamPosition());

                    final TextView tvDepartment = favoriteView.findViewById(R.id.tvDepartment);
                    tvDepartment.setText(knltbTeam.getDepartmentNumber());

                    favoriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTeamClicked(knltbTeam);
                        }
                    });

                    llFavorites.addView(favoriteView);

                    // show divider when there are more favorites after this one
                    if(i + 1 < knltbTeams.size() || knltbPlayers.size() > 0) {
                        llFavorites.addView(inflater.inflate(R.layout.view_divider, llFavorites, false));
                    }
                }
            }

            if(knltbPlayers.size() > 0){
                for(int i =0; i< knltbPlayers.size(); i++) {
                    final KnltbPlayer knltbPlayer = knltbPlayers.get(i);

                    View favoriteView = inflater.inflate(R.layout.view_knltb_favorite_player, null);

                    final TextView tvIcon = favoriteView.findViewById(R.id.tvIcon);
                    FontAwesomeHelper.getInstance(getContext()).setIconFa(tvIcon, "FAS_f005");
                    int primaryColor = ColorHelper.getPrimaryColor(getContext());
                    if(ColorHelper.isDarkColor(primaryColor)){
                        ((TextView) favoriteView.findViewById(R.id.tvIcon)).setTextColor(primaryColor);
                    }

                    final TextView tvName = favoriteView.findViewById(R.id.tvName);
                    // The full name is built by MembershipHelper from first, middle and last name.
                    tvName.setText(MembershipHelper.getFullName(knltbPlayer.getFirstName(), knltbPlayer.getMiddleName(), knltbPlayer.getLastName()));

                    final TextView tvClub = favoriteView.findViewById(R.id.tvClub);
                    tvClub.setText(knltbPlayer.getClubName());

                    final TextView tvKnltbBondsnummer = favoriteView.findViewById(R.id.tvKnltbBondsnummer);
                    tvKnltbBondsnummer.setText(knltbPlayer.getTennisBondsnummer());

                    // A null rating hides both its value and its icon. A player with only a single
                    // rating therefore shows one value and icon pair, and the double and padel
                    // pairs are hidden.
                    if (knltbPlayer.getTennisLevelSingle() != null) {
                        final TextView tvKnltbRatingSingle = favoriteView.findViewById(R.id.tvKnltbRatingSingle);
                        tvKnltbRatingSingle.setText(knltbPlayer.getTennisLevelSingle());
                    }else {
                        favoriteView.findViewById(R.id.tvKnltbRatingSingle).setVisibility(View.GONE);
                        favoriteView.findViewById(R.id.tvKnltbIconSingle).setVisibility(View.GONE);
                    }

                    if (knltbPlayer.getTennisLevelDouble() != null) {
                        final TextView tvKnltbRatingDouble = favoriteView.findViewById(R.id.tvKnltbRatingDouble);
                        tvKnltbRatingDouble.setText(knltbPlayer.getTennisLevelDouble());
                    }else {
                        favoriteView.findViewById(R.id.tvKnltbRatingDouble).setVisibility(View.GONE);
                        favoriteView.findViewById(R.id.tvKnltbIconDouble).setVisibility(View.GONE);
                    }

                    if (knltbPlayer.getPadelLevel() != null) {
                        final TextView tvKnltbRatingPadel = favoriteView.findViewById(R.id.tvKnltbRatingPadel);
                        tvKnltbRatingPadel.setText(knltbPlayer.getPadelLevel());
                    }else {
                        favoriteView.findViewById(R.id.tvKnltbRatingPadel).setVisibility(View.GONE);
                        favoriteView.findViewById(R.id.tvKnltbIconPadel).setVisibility(View.GONE);
                    }

                    favoriteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPlayerClicked(knltbPlayer.getTennisBondsnummer());
                        }
                    });

                    llFavorites.addView(favoriteView);
                    // Players come last, so only the final player row is left without a divider.
                    if(i + 1 < knltbPlayers.size()) {
                        llFavorites.addView(inflater.inflate(R.layout.view_divider, llFavorites, false));
                    }
                }
            }

            final TextView tvFavorites = getView().findViewById(R.id.tvFavorites);
            // The header text comes from a formatted string resource filled with the total count
            // as text.
            tvFavorites.setText(getString(R.string.tennis_knltb_my_favorites, String.valueOf(numberOfFavorites)));

            // Without an activity the metrics stay at their zero defaults, which are then passed
            // to measure.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            if(getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            }

            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            // Measures the card so getMeasuredHeight reflects the rows just added before the slide
            // animation reads it.
            llFavorite.measure(width, height);

            // slide all cards
            Animation slideAnimation = new SlideAnimation(llFavorite, 0, llFavorite.getMeasuredHeight() + 1);
            slideAnimation.setInterpolator(new AccelerateInterpolator());
            slideAnimation.setDuration(500);

            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(300);
            fadeInAnimation.setStartOffset(200);
            fadeInAnimation.setFillAfter(true);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(slideAnimation);
            animationSet.addAnimation(fadeInAnimation);

            llFavorite.startAnimation(animationSet);
        }
    }

    /**
     * Clears the cached teams and players in the DataController. loadFavorites then sets both
     * fields to null and requests them again, while clubs are handled exactly as in onResume.
     */
    public void reloadFavorites(){
        // reset favorites
        DataController.getInstance().setKnltbFavoriteTeams(null);
        DataController.getInstance().setKnltbFavoritePlayers(null);
        // reload favorites
        loadFavorites();
    }

    /**
     * The click handlers pass the row's key to NavigationHelper in a Bundle under clubNumber,
     * teamId or tennisBondsnummer respectively.
     */
    private void onClubClicked(Favorite knltbClub) {
        Bundle bundle = new Bundle();
        bundle.putString("clubNumber", knltbClub.getClubNumber());

        NavigationHelper.navigate(getContext(), R.id.knltb_club_fragment, bundle);
    }

    private void onTeamClicked(KnltbTeam knltbTeam) {
        Bundle bundle = new Bundle();
        bundle.putString("teamId", knltbTeam.getId());

        NavigationHelper.navigate(getContext(), R.id.knltb_team_fragment, bundle);
    }

    private void onPlayerClicked(String tennisBondsnummer) {
        Bundle bundle = new Bundle();
        bundle.putString("tennisBondsnummer", tennisBondsnummer);

        NavigationHelper.navigate(getContext(), R.id.knltb_player_fragment, bundle);
    }

    /**
     * True only while the fragment is added, not detached and not being removed; onResume and
     * initView both check it before touching views.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    private void readBundle(Bundle bundle) {
    }

}
