/*
 * Lets the user pick up to four players for a tennis court reservation and hands the chosen list
 * back to the previous navigation destination. The current user's membership is put first in
 * selectedPlayers when the view is built. Each resume redraws the four player slots and asks
 * VolleyFeedLoader for suggested contacts, whose answer arrives in onTennisCourtContactsResult or
 * requestFailed. Tapping a suggestion goes through addPlayer, a "+" slot opens a search dialog
 * that is given this fragment as its listener, and tapping a filled slot removes that player. The
 * continue button stores selectedPlayers in the previous back stack entry's saved state and
 * navigates up.
 */
package nl.alvinor.socie.act_tennis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTennisMemberships;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.DialogMembershipsSelect;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.util.UtilAnalytics;

public class TennisCourtReservationFragment extends Fragment {

    /**
     * The chosen players, kept in slot order. addPlayer caps the list at four. The same list
     * object is passed to the search dialog and to the saved state handle, so it is final and
     * mutated in place.
     */
    private final ArrayList<AppendedMembership> selectedPlayers = new ArrayList<>();
    private String moduleId;

    private LoadingViewHelper loadingViewHelper;

    private ListView listView;

    /**
     * Null until the first contacts result arrives; initSuggestedPlayers treats null the same as
     * an empty list.
     */
    private List<TennisCourtMembership> tennisCourtMemberships;

    public TennisCourtReservationFragment() {
        super(R.layout.activity_tennis_court_reservation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws if the fragment was created without arguments; moduleId is used
        // only to build the search dialog.
        moduleId = requireArguments().getString("module_id");

        ToolbarHelper.init((Toolbar) requireView().findViewById(R.id.toolbar), getString(R.string.tennis_court_reservation));

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), requireView(), null);

        listView = requireView().findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions include the header added below, and ListView reports a null item for a
                // header added without data, so this check skips header taps.
                if (listView.getAdapter().getItem(position) != null) {
                    AppendedMembership membership = (AppendedMembership) listView.getAdapter().getItem(position);
                    addPlayer(membership);
                    // addPlayer already rebuilds the suggestions when it adds someone. This call
                    // runs on every non-null tap, including duplicate or full-list taps, and sets
                    // a fresh adapter each time.
                    initSuggestedPlayers();
                }
            }
        });

        RelativeLayout header = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_listview_header, null);
        ((TextView) header.findViewById(R.id.tvHeader)).setText(R.string.tennis_court_reservation_suggested_players);
        // The header is added before any adapter is set, so it sits above the suggestion rows.
        listView.addHeaderView(header);

        TextView continueTextView = requireView().findViewById(R.id.tvContinue);
        continueTextView.setOnClickListener( clickedView -> {
            NavController navController = NavigationHelper.getNavController(getContext());
            // If there is no NavController or no previous entry, the tap does nothing and the
            // screen stays open.
            if (navController != null) {
                NavBackStackEntry previousBackStackEntry = navController.getPreviousBackStackEntry();
                if (previousBackStackEntry != null) {
                    // The selection is handed back under the key "selectedPlayers" in the previous
                    // destination's SavedStateHandle, then this screen is popped.
                    previousBackStackEntry.getSavedStateHandle().set("selectedPlayers", selectedPlayers);
                    navController.navigateUp();
                }
            }
        });


        Membership me = DataController.getInstance().getMeMembership();
        // This runs before onResume draws the slots, so the current user appears in the first
        // slot.
        if (me != null) {
            selectedPlayers.add(0, me.appendedMembership);
        }

        UtilAnalytics.logScreen(getContext(), "Tennis Court Reservation", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the user's membership reference the screen cannot work, so it shows a toast and
        // leaves.
        if (DataController.getInstance().getUserMembershipExternalReference() != null) {
            // Slots are drawn from selectedPlayers right away, so they are visible while the
            // contacts request is pending.
            updateMembershipsView();
            loadingViewHelper.loading();
            // Contacts are fetched again on every resume; the answer comes back asynchronously
            // through onTennisCourtContactsResult or requestFailed.
            new VolleyFeedLoader(this, getContext()).getTennisCourtContacts("TENNIS_COURT_RESERVATION");
        } else {
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            NavigationHelper.navigateUp(getContext());
        }
    }

    /**
     * Callback for the contacts request; it stores the list so that later add and remove actions
     * can rebuild the suggestions from it.
     */
    public void onTennisCourtContactsResult(List<TennisCourtMembership> tennisCourtMemberships) {
        this.tennisCourtMemberships = tennisCourtMemberships;
        initSuggestedPlayers();
    }

    /**
     * With no contacts it shows the empty state, whose button opens the player search. Otherwise
     * it lists every contact, including ones already selected. For example, three contacts give
     * three rows below the header.
     */
    private void initSuggestedPlayers() {
        if (tennisCourtMemberships == null || tennisCourtMemberships.size() <= 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.tennis_court_reservation_no_players);
            loadingViewHelper.setButton1WithListener(R.string.tennis_court_reservation_player_add, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchPlayer();
                }
            });

        } else {
            loadingViewHelper.hide();

            ArrayList<AppendedMembership> suggestedPlayers = new ArrayList<>();

            for (TennisCourtMembership tennisCourtMembership : this.tennisCourtMemberships) {
                suggestedPlayers.add(tennisCourtMembership.appendedMembership);
            }

            // If the fragment is no longer attached, for example when a late callback arrives, no
            // adapter is built.
            if (getContext() != null) {
                AdapterTennisMemberships adapter = new AdapterTennisMemberships(getContext(), suggestedPlayers);
                listView.setAdapter(adapter);
            }
        }
    }

    private void searchPlayer() {
        DialogMembershipsSelect dialog = DialogMembershipsSelect.newInstance(moduleId);
        dialog.setPlayers(selectedPlayers);
        dialog.setListeners(this);
        dialog.show(getChildFragmentManager(), "DialogMembershipsSelect");
    }

    /**
     * Null input shows a request-failed toast. Four players already selected gives a maximum
     * toast, and a player already in the list (by equals) gives a duplicate toast. Otherwise the
     * player is appended and both the slots and the suggestions are redrawn.
     */
    public void addPlayer(AppendedMembership membership) {
        if (membership != null) {
            // The cap counts the current user. For example, with the user and two others (size 3)
            // one more can be added, and the next attempt hits the maximum toast.
            if (selectedPlayers.size() < 4) {
                if (!selectedPlayers.contains(membership)) {
                    selectedPlayers.add(membership);
                    updateMembershipsView();
                    initSuggestedPlayers();
                } else {
                    Toast.makeText(getContext(), R.string.tennis_court_reservation_duplicate_players, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.tennis_court_reservation_maximum_players, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the slot row from scratch: one filled view per selected player, then placeholders
     * up to four. For example, one selected player gives one filled slot and three "+" slots.
     */
    private void updateMembershipsView() {
        LinearLayout llMemberships = requireView().findViewById(R.id.llMemberships);
        llMemberships.removeAllViews();
        for (AppendedMembership membership : selectedPlayers) {
            llMemberships.addView(addMembershipView(membership));
        }
        for (int i = selectedPlayers.size(); i < 4; i++) {
            llMemberships.addView(addMembershipViewPlaceholder());
        }
    }

    /**
     * Builds an empty slot showing "+" on a rounded blue background; tapping it opens the player
     * search.
     */
    private View addMembershipViewPlaceholder() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_membership_square_large, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPlayer();
            }
        });

        view.findViewById(R.id.tvAvatar).setBackgroundResource(R.drawable.bg_rounded_blue_full);
        ((TextView) view.findViewById(R.id.tvAvatar)).setText("+");
        ((TextView) view.findViewById(R.id.tvAvatar)).setTextSize(30);
        ((TextView) view.findViewById(R.id.tvAvatar)).setTextColor(getResources().getColor(R.color.white));

        // The avatar image is hidden so the "+" text is what shows.
        view.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
        return view;
    }

    private View addMembershipView(final AppendedMembership membership) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_membership_square_large, null);
        // The slot is tagged with the player's external reference.
        view.setTag(membership.externalReference);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is removed by equals, and the current user can be removed the same
                // way. Slots and suggestions are then redrawn so the freed slot becomes a "+"
                // placeholder.
                selectedPlayers.remove(membership);
                updateMembershipsView();
                initSuggestedPlayers();
            }
        });

        ((TextView) view.findViewById(R.id.tvName)).setText(MembershipHelper.getFullName(getContext(), membership));

        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership, true);
        ((TextView) view.findViewById(R.id.tvAvatar)).setText(MembershipHelper.getAvatarLetters(membership));

        // The image view is shown only when an avatar URL exists; otherwise it is hidden and the
        // initials text set above is what appears.
        if (avatarUrl != null) {
            view.findViewById(R.id.imgAvatar).setVisibility(View.VISIBLE);
            ((SimpleDraweeView) view.findViewById(R.id.imgAvatar)).setImageURI(avatarUrl);
        } else {
            view.findViewById(R.id.imgAvatar).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The no-results state and the toast are shown only while the fragment is attached.
     */
    public void requestFailed() {
        if (getContext() != null) {
            loadingViewHelper.noResults();
            ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
        }
    }
}
