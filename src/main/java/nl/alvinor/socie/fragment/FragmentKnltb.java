/*
 * Shows a tennis player's profile header with name, clubs, bonds number and single, double and
 * padel ratings. The number comes from the arguments or, for users with the "user" role, from the
 * "tennisBondsnummer" extra field of their membership. The header sits above two child fragments:
 * a favorites list, only when a module is present, and a player overview. Player data is cached in
 * DataController keyed by the number, and onResume reads that cache or requests the players, with
 * the answer arriving in onKnltbPlayersResult. Pull-to-refresh clears the cache entry, reloads
 * both child fragments and fetches again. Header icon and text colors follow whether the app's
 * primary color is dark.
 */
package nl.alvinor.socie.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentKnltb extends Fragment {

    private Module module;
    /**
     * The player number being shown; may be null, in which case no player data is requested.
     */
    private String tennisBondsNumber;
    /**
     * Players returned for the number: every entry adds its club name to the header, and only the
     * first supplies name and ratings.
     */
    private List<KnltbPlayer> knltbPlayers;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHelper loadingViewHelper;

    private ImageView ivKnltb;
    private TextView tvIcon;
    private TextView tvName;
    private TextView tvClubName;
    private TextView tvBondsNumber;
    private TextView tvKnltbRatingSingle;
    private TextView tvKnltbIconSingle;
    private LinearLayout llRatingSingle;
    private TextView tvKnltbRatingDouble;
    private TextView tvKnltbIconDouble1;
    private TextView tvKnltbIconDouble2;
    private LinearLayout llRatingDouble;
    private TextView tvKnltbRatingPadel;
    private TextView tvKnltbIconPadel;
    private LinearLayout llRatingPadel;

    private FragmentKnltbFavorites fragmentKnltbFavorites;
    private FragmentKnltbPlayerOverview fragmentKnltbPlayerOverview;

    public FragmentKnltb() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with a module id and an optional player number stored as arguments, so
     * both survive re-creation.
     */
    public static FragmentKnltb newInstance(String moduleId, String tennisBondsNumber) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("tennisBondsNumber", tennisBondsNumber);

        FragmentKnltb fragment = new FragmentKnltb();
        fragment.setArguments(args);
        return fragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);

            tennisBondsNumber = bundle.getString("tennisBondsNumber");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knltb, container, false);

        readBundle(getArguments());

        // The loading helper is set up even without a module, since getKnltbPlayer and the result
        // callbacks use it in both cases.
        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        final ScrollView scrollView = view.findViewById(R.id.scrollView);
        // Pull-to-refresh is enabled only while the ScrollView is at its top, so scrolling back up
        // inside the content is not taken as a refresh gesture.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollView.getScrollY() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        ivKnltb = view.findViewById(R.id.ivKnltb);
        tvIcon = view.findViewById(R.id.tvIcon);
        tvName = view.findViewById(R.id.tvName);
        tvClubName = view.findViewById(R.id.tvClubName);
        tvBondsNumber = view.findViewById(R.id.tvBondsNumber);
        tvKnltbRatingSingle = view.findViewById(R.id.tvKnltbRatingSingle);
        tvKnltbIconSingle = view.findViewById(R.id.tvKnltbIconSingle);
        llRatingSingle = view.findViewById(R.id.llRatingSingle);
        tvKnltbRatingDouble = view.findViewById(R.id.tvKnltbRatingDouble);
        tvKnltbIconDouble1 = view.findViewById(R.id.tvKnltbIconDouble1);
        tvKnltbIconDouble2 = view.findViewById(R.id.tvKnltbIconDouble2);
        llRatingDouble = view.findViewById(R.id.llRatingDouble);
        tvKnltbRatingPadel = view.findViewById(R.id.tvKnltbRatingPadel);
        tvKnltbIconPadel = view.findViewById(R.id.tvKnltbIconPadel);
        llRatingPadel = view.findViewById(R.id.llRatingPadel);

        LinearLayout btnSearch = view.findViewById(R.id.btnSearch);

        // Without a module the search button is hidden rather than wired.
        if (module == null) {
            btnSearch.setVisibility(View.GONE);
        } else {
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationHelper.navigate(getContext(), R.id.knltb_search_fragment);
                }
            });
        }

        initHeader(view);

        // The membership fallback applies only to users with the "user" role and only when no
        // number came from the arguments; String.valueOf turns whatever object the extra field
        // holds into text.
        if (SocieAuthHandler.getInstance().hasRole("user")) {
            if (tennisBondsNumber == null && DataController.getInstance().getMeMembership() != null
                    && DataController.getInstance().getMeMembership().getExtraFields() != null
                    && DataController.getInstance().getMeMembership().getExtraFields().get("tennisBondsnummer") != null) {
                tennisBondsNumber = String.valueOf(DataController.getInstance().getMeMembership().getExtraFields().get("tennisBondsnummer"));
            }

            // A missing or empty number replaces the name with a message saying there is no
            // number.
            if (tennisBondsNumber == null || tennisBondsNumber.length() == 0) {
                tvName.setText(R.string.tennis_knltb_no_knltb_number);
            }
        }

        try {
            // Child fragments are looked up by container id before adding, so fragments restored
            // by the child fragment manager after re-creation are reused instead of added twice.
            if (getActivity() != null && isFragmentUIActive()) {
                if (module != null) {
                    fragmentKnltbFavorites = (FragmentKnltbFavorites) getChildFragmentManager().findFragmentById(R.id.fragmentKnltbFavorites);
                    if (fragmentKnltbFavorites == null) {
                        fragmentKnltbFavorites = FragmentKnltbFavorites.newInstance();
                        getChildFragmentManager().beginTransaction().add(R.id.fragmentKnltbFavorites, fragmentKnltbFavorites).commit();
                    }
                }

                fragmentKnltbPlayerOverview = (FragmentKnltbPlayerOverview) getChildFragmentManager().findFragmentById(R.id.fragmentKnltbPlayerOverview);
                if (fragmentKnltbPlayerOverview == null) {
                    // The overview gets the number resolved above, including the membership
                    // fallback.
                    fragmentKnltbPlayerOverview = FragmentKnltbPlayerOverview.newInstance(tennisBondsNumber);
                    getChildFragmentManager().beginTransaction().add(R.id.fragmentKnltbPlayerOverview, fragmentKnltbPlayerOverview).commit();
                }

                // Tapping the header uses ClipboardHelper's listener for the player number.
                view.findViewById(R.id.rlHeader).setOnClickListener(ClipboardHelper.getClickListener(getContext(), tennisBondsNumber));
            }
        } catch (IllegalStateException e) {
            Log.e(this.getClass().getName(), e.getMessage());
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "KNLTB", null, null);
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        // Without a module the toolbar is hidden entirely.
        if (module != null) {
            ToolbarHelper.init(toolbar, module.getName());
        } else {
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; a cached list avoids a new network request.
        if (isFragmentUIActive()) {
            getKnltbPlayer();
        }
    }

    private void initHeader(View view) {
        ViewGroup rlHeader = view.findViewById(R.id.rlHeader);

        int headerColor = ColorHelper.getPrimaryColor(getContext());
        rlHeader.setBackgroundColor(headerColor);

        if (module != null) {
            // mutate gives this ImageView its own drawable state, so the color filter does not
            // tint other users of the same drawable.
            ivKnltb.getDrawable().mutate();

            // A light header gets the brand-colored icon and a dark header a white one.
            if (!ColorHelper.isDarkColor(headerColor)) {
                ivKnltb.getDrawable().setColorFilter(getResources().getColor(R.color.brandSocie), PorterDuff.Mode.SRC_ATOP);
            } else {
                ivKnltb.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }

            tvIcon.setVisibility(View.GONE);
        } else {
            FontAwesomeHelper.getInstance(getContext()).setIconFa(tvIcon, "FAS_f007");
            ivKnltb.setVisibility(View.GONE);
        }

        // Only light headers switch the texts to the primary text color; on dark headers the
        // layout's own colors remain.
        if (!ColorHelper.isDarkColor(headerColor)) {
            tvIcon.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvName.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvClubName.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvBondsNumber.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvKnltbRatingSingle.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvKnltbIconSingle.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvKnltbRatingDouble.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvKnltbIconDouble1.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvKnltbIconDouble2.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvKnltbRatingPadel.setTextColor(getResources().getColor(R.color.txtPrimary));
            tvKnltbIconPadel.setTextColor(getResources().getColor(R.color.txtPrimary));
        }
    }

    private void getKnltbPlayer() {
        // The swipe spinner stops at once; progress is shown by the loading view instead.
        swipeRefreshLayout.setRefreshing(false);

        if (tennisBondsNumber != null) {
            knltbPlayers = DataController.getInstance().getKnltbPlayers(tennisBondsNumber);
            // A null cache entry means not loaded yet, which reload forces by clearing the entry;
            // only then is a request made and the loading view shown.
            if (knltbPlayers == null) {
                VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
                volleyFeedLoader.getKnltbPlayers(tennisBondsNumber, null);
                loadingViewHelper.loading();
            } else {
                updateView();
            }
        }
    }

    /**
     * Stores the fetched players, hides the loading view and redraws the header.
     */
    public void onKnltbPlayersResult(List<KnltbPlayer> knltbPlayers) {
        this.knltbPlayers = knltbPlayers;

        loadingViewHelper.hide();
        updateView();
    }

    private void updateView() {
        if (!isFragmentUIActive()) {
            return;
        }

        // Nothing is drawn when the list is missing, empty or starts with a null entry, so the
        // header keeps its earlier content.
        if (knltbPlayers == null || knltbPlayers.size() == 0 || knltbPlayers.get(0) == null) {
            return;
        }

        String clubName = "";

        // Joins club names with " | ": players at clubs "A" and "B" give "A | B".
        for (KnltbPlayer knltbPlayer : knltbPlayers) {
            if (clubName.length() == 0) {
                clubName = knltbPlayer.getClubName();
            } else {
                clubName = clubName.concat(" | " + knltbPlayer.getClubName());
            }
        }

        // Name and ratings are taken from the first player only.
        KnltbPlayer knltbPlayer = knltbPlayers.get(0);

        tvName.setText(MembershipHelper.getFullName(
                knltbPlayer.getFirstName(),
                knltbPlayer.getMiddleName(),
                knltbPlayer.getLastName()
        ));
        tvClubName.setText(clubName);
        tvBondsNumber.setText(tennisBondsNumber);

        // A missing rating hides that whole rating row; a present one fills the text from rating
        // and level and shows its icon.
        if (knltbPlayer.getTennisRatingSingle() != null) {
            tvKnltbRatingSingle.setText(getString(
                    R.string.common_separate_round_brackets,
                    knltbPlayer.getTennisRatingSingle(),
                    knltbPlayer.getTennisLevelSingle()
            ));
            tvKnltbIconSingle.setVisibility(View.VISIBLE);
        } else {
            llRatingSingle.setVisibility(View.GONE);
        }

        // The double rating shows two icons when present.
        if (knltbPlayer.getTennisRatingDouble() != null) {
            tvKnltbRatingDouble.setText(getString(
                    R.string.common_separate_round_brackets,
                    knltbPlayer.getTennisRatingDouble(),
                    knltbPlayer.getTennisLevelDouble())
            );
            tvKnltbIconDouble1.setVisibility(View.VISIBLE);
            tvKnltbIconDouble2.setVisibility(View.VISIBLE);
        } else {
            llRatingDouble.setVisibility(View.GONE);
        }

        if (knltbPlayer.getPadelRating() != null) {
            tvKnltbRatingPadel.setText(getString(
                    R.string.common_separate_round_brackets,
                    knltbPlayer.getPadelRating(),
                    knltbPlayer.getPadelLevel())
            );
            tvKnltbIconPadel.setVisibility(View.VISIBLE);
        } else {
            llRatingPadel.setVisibility(View.GONE);
        }
    }

    /**
     * The cache entry is cleared first so getKnltbPlayer misses and requests fresh data; the child
     * fragments reload their own data in the same pass.
     */
    private void reload() {
        DataController.getInstance().setKnltbPlayers(tennisBondsNumber, null);

        if (fragmentKnltbFavorites != null) {
            fragmentKnltbFavorites.reloadFavorites();
        }

        if (fragmentKnltbPlayerOverview != null) {
            fragmentKnltbPlayerOverview.reloadPlayerOverview();
        }

        getKnltbPlayer();
    }

    /**
     * On a failed request the header is redrawn from whatever list is already held, which changes
     * nothing when that list is null.
     */
    public void requestFailed() {
        if (isFragmentUIActive()) {
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            loadingViewHelper.hide();
            updateView();
        }
    }

    /**
     * True only while the fragment is added, not detached and not being removed; used before
     * fetching or drawing.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
