/*
 * Lets the user pick up to four players for a tennis court reservation. It shows the chosen
 * players in a grid adapter and the candidates in a list adapter, which starts with the user's
 * contacts and switches to debounced search results once three or more characters are typed. With
 * a reservation argument it edits that reservation and saves by patching its players; without one
 * it starts with the current member and hands the selection to the court-and-time screen. Item
 * views call the public add and remove methods, and every change is reported to the enclosing
 * full-screen bottom sheet through madeChanges. The guest limits come from a guests-info request;
 * until it answers, or if it fails, adding guests is not limited by them.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPatchInput;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPlayerInput;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsGuestsInfoResponse;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.members.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.module.members.WidgetTextHeader;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.BottomSheetToolbar;
import nl.alvinor.socie.widget.HeaderItemDecoration;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.VerticalLayoutManager;

public class SelectPlayersFragment extends Fragment {

    /**
     * Holds the chosen players; addMembership and addGuest compare its item count with
     * PLAYER_MAXIMUM before adding.
     */
    private final SelectedPlayersAdapter selectedPlayersAdapter = new SelectedPlayersAdapter();
    private final AddPlayersAdapter addPlayersAdapter = new AddPlayersAdapter();
    /**
     * Cached contacts from the first load; they are put back into the add list whenever the search
     * box is emptied.
     */
    private final Collection<TennisCourtMembership> allSuggestedPlayers = new ArrayList<>();
    /**
     * Posts the delayed search; each text change removes the pending runnable first, so only the
     * last text typed within the delay is searched.
     */
    private final Handler searchHandler = new Handler();

    private static final int SEARCH_DELAY_MILLIS = 1000;
    /**
     * Also the span count of the selected-players grid, so all four players fit on one row.
     */
    private static final int PLAYER_MAXIMUM = 4;
    /**
     * With one or two characters the list is cleared and a hint is shown instead of searching.
     */
    private static final int MINIMAL_SEARCH_LENGTH = 3;

    private EditText searchEditText;
    private Runnable searchRunnable;
    private View enterSearchInputTextView;
    private View loadingAnimationView;

    private TennisCourtReservation reservation;

    private BottomSheetToolbar toolbar;
    /**
     * Stays null until the guests-info response arrives, or after it fails; addGuest then skips
     * the guest limits.
     */
    private AllUnitedTennisCourtsGuestsInfoResponse guestsInfo;

    /**
     * The reservation travels in the arguments under "reservation"; a non-null value switches the
     * screen into edit mode (Save) instead of create mode (Confirm).
     */
    public static SelectPlayersFragment newInstance(Serializable reservationSerializable) {
        Bundle args = new Bundle();
        args.putSerializable("reservation", reservationSerializable);
        SelectPlayersFragment fragment = new SelectPlayersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SelectPlayersFragment() {
        super(R.layout.select_players_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            reservation = (TennisCourtReservation) getArguments().getSerializable("reservation");
        }

        enterSearchInputTextView = view.findViewById(R.id.enter_search_input_text_view);
        loadingAnimationView = view.findViewById(R.id.loading_animation_view);

        // The reservation must be read first because initToolbar picks its mode from it; the
        // requests start last, after the views their listeners update have been looked up.
        initReservationPlayers();
        initToolbar();
        initSearchView();
        initSelectedPlayersView();
        initAddPlayersView();
        loadMyContacts();
        loadGuestsInfo();
    }

    private void initReservationPlayers() {
        // The adapter is a field, so it survives when the view is recreated and onViewCreated runs
        // again; this return keeps the players from being added twice.
        if (selectedPlayersAdapter.getItemCount() > 0) {
            return;
        }
        if (reservation != null && reservation.players != null) {
            List<AllUnitedTennisCourtsReservationPlayer> sorted = new ArrayList<>(reservation.players);
            // Move the reservation owner's player to the front
            Collections.sort(sorted, (AllUnitedTennisCourtsReservationPlayer player1, AllUnitedTennisCourtsReservationPlayer player2) -> {
                if (player1 != null && player1.externalReference != null && player1.externalReference.equalsIgnoreCase(reservation.ownerExternalReference)) {
                    return -1;
                }
                return 0;
            });
            // Each player is followed by one guest entry per guestAmount, so an owner with one
            // guest plus one other member gives owner, guest, member.
            for (AllUnitedTennisCourtsReservationPlayer player : sorted) {
                if (player != null) {
                    selectedPlayersAdapter.addMembership(player.appendedMembership);
                    for (int i = 0; i < player.guestAmount; i++) {
                        selectedPlayersAdapter.addGuest();
                    }
                }
            }
        } else {
            // A new reservation starts with the current user's own membership as the first player.
            selectedPlayersAdapter.addCurrentMembership();
        }
    }

    private void initToolbar() {
        toolbar = requireView().findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.tennis_court_reservation_select_players);
        toolbar.setLeftOnClickListener((v) -> {
            AbstractBottomSheetFullScreen fragment = getFullScreenBottomSheetFragment();
            if (fragment != null) {
                fragment.cancel();
            }
        });
        // Edit mode saves directly through savePlayers; create mode goes on to the court-and-time
        // screen.
        if (reservation != null) {
            toolbar.setRightText(R.string.common_save);
            toolbar.setRightOnClickListener((v) -> {
                savePlayers();
            });
        } else {
            toolbar.setRightText(R.string.common_confirm);
            toolbar.setRightOnClickListener((v) -> {
                Util.hideKeyboard(v);

                Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");

                Bundle bundle = new Bundle();
                // If the module is not found, the bundle is sent without a "module" entry.
                if (module != null) {
                    bundle.putSerializable("module", module);
                }
                // The selection is copied into an ArrayList, which is Serializable, so the bundle
                // does not depend on the adapter's later changes.
                bundle.putSerializable("players", new ArrayList<>(selectedPlayersAdapter.getSelectedPlayers()));

                NavController navController = Navigation.findNavController(requireView());
                // A navigation failure is recorded in Crashlytics and shown as an error snackbar
                // instead of crashing the screen.
                try {
                    navController.navigate(R.id.court_and_time_fragment, bundle, NavigationHelper.getAnimationNavOptions());
                } catch (IllegalStateException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_status_failed);
                }
            });
        }
    }

    private void initSearchView() {
        TextDrawable searchDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        searchDrawable.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));

        searchEditText = requireView().findViewById(R.id.search_edit_text);
        // Relative compound drawables need API 17, so older devices show the field without the
        // search icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchDrawable, null, null, null);
        }

        // The search key only hides the keyboard, because the search itself is triggered by the
        // text watcher below.
        searchEditText.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Util.hideKeyboard(view);
                return true;
            }
            return false;
        });

        searchEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Debounce: typing "jan" then "jans" quickly cancels the pending "jan" search, and
                // only "jans" is searched SEARCH_DELAY_MILLIS later. Both hint views are reset
                // before the branch below picks which one to show.
                searchHandler.removeCallbacks(searchRunnable);
                enterSearchInputTextView.setVisibility(View.GONE);
                loadingAnimationView.setVisibility(View.GONE);

                if (editable.length() >= MINIMAL_SEARCH_LENGTH) {
                    // Wait SEARCH_DELAY_MILLIS until searching
                    String searchedText = searchEditText.getText().toString();
                    searchRunnable = () -> searchPlayers(searchedText);
                    searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MILLIS);

                    // The loading view stays on during the delay and the request;
                    // OnSearchedPlayersLoadedListener hides it again.
                    loadingAnimationView.setVisibility(View.VISIBLE);
                } else if (editable.length() > 0) {
                    addPlayersAdapter.clearItems();
                    enterSearchInputTextView.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the box restores the cached suggestions without a new request.
                    addPlayersAdapter.setSuggestedPlayers(allSuggestedPlayers);
                }
            }
        });
    }

    private void initSelectedPlayersView() {
        // Four columns match PLAYER_MAXIMUM; predictive item animations are turned off for this
        // grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), PLAYER_MAXIMUM) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        RecyclerView selectedPlayersRecyclerView = requireView().findViewById(R.id.selected_players_recycler_view);
        selectedPlayersRecyclerView.setAdapter(selectedPlayersAdapter);
        selectedPlayersRecyclerView.setLayoutManager(layoutManager);
    }

    private void initAddPlayersView() {
        SocieDividerDecoration dividerDecoration = new SocieDividerDecoration(getContext()) {
            @Override
            protected boolean isDrawableVisible(int layoutType, int nextLayoutType) {
                // A divider is drawn only between two rows of the same layout type, not where the
                // type changes.
                return layoutType == nextLayoutType;
            }
        };

        WidgetTextHeader header = new WidgetTextHeader(requireContext());
        header.setText(getString(R.string.common_suggested));
        header.setVisibility(View.GONE);

        HeaderItemDecoration.OnUpdateHeaderListener onUpdateHeaderListener = (HeaderItemDecoration.OnUpdateHeaderListener<WidgetTextHeader>) (header1, headerPosition) -> {
            // The "suggested" header is shown only when the decoration reports a header position
            // above zero.
            if (headerPosition > 0) {
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
        };

        HeaderItemDecoration headerItemDecoration = new HeaderItemDecoration<>(header, onUpdateHeaderListener);

        RecyclerView addPlayersRecyclerView = requireView().findViewById(R.id.add_players_recycler_view);
        addPlayersRecyclerView.setAdapter(addPlayersAdapter);
        addPlayersRecyclerView.setLayoutManager(new VerticalLayoutManager(getContext()));
        addPlayersRecyclerView.addItemDecoration(dividerDecoration);
        addPlayersRecyclerView.addItemDecoration(headerItemDecoration);
    }

    private void loadMyContacts() {
        OnMyContactsLoadedListener listener = new OnMyContactsLoadedListener();
        // The response listener fills the suggestions and hides the loading view; a failure is
        // treated as an empty list.
        new VolleyFeedLoader(listener, getContext()).getTennisCourtContacts("ALLUNITED_COURTS_RESERVATIONS");
    }

    private void loadGuestsInfo() {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");
        // Without the module no request is made, guestsInfo stays null, and guests are not limited
        // by the server values.
        if (module != null) {
            new VolleyFeedLoader(new OnGuestsInfoLoadedListener(), getContext()).getTennisCourtGuestsInfo(module.get_id());
        }
    }

    private void searchPlayers(String query) {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");
        if (module != null) {
            new VolleyFeedLoader(new OnSearchedPlayersLoadedListener(), getContext()).getAllUnitedTennisCourtsSearchPlayers(module.get_id(), query);
        }
    }

    /**
     * Not yet confirmed, so reaching the free-guest limit shows the paid-guest warning instead of
     * adding.
     */
    public void addGuest() {
        addGuest(false);
    }

    /**
     * Checks run in order: total player cap, then maximum guests, then free guests unless already
     * confirmed. Example with maximumFree 1 and one guest already selected: the first call shows
     * the warning, and its option calls addGuest(true), which checks the cap and the maximum again
     * and then adds the guest.
     */
    public void addGuest(boolean paidGuestConfirmed) {
        if (selectedPlayersAdapter.getItemCount() >= PLAYER_MAXIMUM) {
            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_maximum_players);
            return;
        }
        if (guestsInfo != null) {
            if (selectedPlayersAdapter.getGuestCount() >= guestsInfo.maximum) {
                // Maximum number of guests reached
                ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_add_guests_error);
                return;
            } else if (guestsInfo.maximumFree != null && selectedPlayersAdapter.getGuestCount() >= guestsInfo.maximumFree && !paidGuestConfirmed) {
                // Ask for extra confirmation when adding the first paid guest
                showAddGuestPaidWarning();
                return;
            }
        }

        selectedPlayersAdapter.addGuest();

        AbstractBottomSheetFullScreen fragment = getFullScreenBottomSheetFragment();
        if (fragment != null) {
            // Tells the enclosing sheet that the selection changed.
            fragment.madeChanges();
        }
    }

    private void showAddGuestPaidWarning() {
        if (getContext() == null) {
            return;
        }
        // A sheet with a single option; choosing it dismisses the sheet and adds the guest as
        // confirmed.
        GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
        bottomSheet.setTitle(R.string.tennis_court_reservation_add_guest_paid_warning);
        bottomSheet.setTitleFont(Typeface.DEFAULT);

        BottomSheetOption addGuestOption = new BottomSheetOption();
        addGuestOption.setIcon(getContext(), R.string.fa_user_plus);
        addGuestOption.setLabel(getContext(), R.string.tennis_court_reservation_add_guest);
        addGuestOption.setOnClickListener((optionView) -> {
            bottomSheet.dismiss();
            addGuest(true);
        });

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(addGuestOption);

        bottomSheet.setBottomSheetOptions(options);
        bottomSheet.show();
    }

    /**
     * Also passes the membership to the add list so that list can refresh its row for this
     * membership.
     */
    public void removeMembership(AppendedMembership membership) {
        selectedPlayersAdapter.removeMembership(membership);
        addPlayersAdapter.updateView(membership);

        AbstractBottomSheetFullScreen fragment = getFullScreenBottomSheetFragment();
        if (fragment != null) {
            fragment.madeChanges();
        }
    }

    public void addMembership(AppendedMembership membership) {
        // The cap is checked before duplicates, so a full list always reports the maximum-players
        // message.
        if (selectedPlayersAdapter.getItemCount() >= PLAYER_MAXIMUM) {
            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_maximum_players);
            return;
        }
        if (selectedPlayersAdapter.containsMembership(membership)) {
            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_duplicate_players);
            return;
        }

        selectedPlayersAdapter.addMembership(membership);
        AbstractBottomSheetFullScreen fragment = getFullScreenBottomSheetFragment();
        if (fragment != null) {
            fragment.madeChanges();
        }

        // When a search is still typed, all text is selected and the keyboard reopened so the next
        // name can be typed straight over it.
        if (searchEditText.length() > 0) {
            searchEditText.selectAll();
            TextViewHelper.showKeyboard(searchEditText);
        }
    }

    public boolean isMembershipSelected(AppendedMembership membership) {
        return selectedPlayersAdapter.containsMembership(membership);
    }

    /**
     * The sheet may be the direct parent or the grandparent; any deeper nesting returns null, and
     * callers then skip the sheet update.
     */
    private AbstractBottomSheetFullScreen getFullScreenBottomSheetFragment() {
        if (getParentFragment() instanceof AbstractBottomSheetFullScreen) {
            return (AbstractBottomSheetFullScreen) getParentFragment();
        } else if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof AbstractBottomSheetFullScreen) {
            return (AbstractBottomSheetFullScreen) getParentFragment().getParentFragment();
        }
        return null;
    }

    /**
     * Builds the patch from the selected players, dropping any entry that is null or has no
     * external reference. The whole guest count is attached to the owner's entry only; for
     * example, the owner, two guests and one member give [owner with guests=2, member].
     */
    private void savePlayers() {
        if (reservation != null) {
            List<AllUnitedTennisCourtsReservationPlayerInput> playerInputList = new ArrayList<>();
            for (AppendedMembership membership : selectedPlayersAdapter.getSelectedPlayers()) {
                if (membership != null && !TextUtils.isEmpty(membership.externalReference)) {
                    AllUnitedTennisCourtsReservationPlayerInput playerInput = new AllUnitedTennisCourtsReservationPlayerInput(membership.externalReference);
                    if (membership.externalReference.equalsIgnoreCase(reservation.ownerExternalReference)) {
                        playerInput.guests = selectedPlayersAdapter.getGuestCount();
                    }
                    playerInputList.add(playerInput);
                }
            }
            AllUnitedTennisCourtsReservationPlayerInput[] playerInputArray = playerInputList.toArray(new AllUnitedTennisCourtsReservationPlayerInput[0]);
            AllUnitedTennisCourtsReservationPatchInput patchInput = new AllUnitedTennisCourtsReservationPatchInput(playerInputArray);
            new VolleyFeedLoader(new OnReservationSavedListener(), getContext()).patchTennisCourtReservation(reservation.id, patchInput);

            // Both toolbar buttons stay disabled while the request runs; a failure enables them
            // again, and success dismisses the sheet.
            toolbar.setLeftEnabled(false);
            toolbar.setRightEnabled(false);
        }
    }

    private class OnMyContactsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<TennisCourtMembership[]> {

        @Override
        public void onResponse(TennisCourtMembership... tennisCourtMemberships) {
            // The cache is replaced rather than appended to, so a repeated load does not duplicate
            // suggestions.
            allSuggestedPlayers.clear();
            allSuggestedPlayers.addAll(Arrays.asList(tennisCourtMemberships));
            addPlayersAdapter.setSuggestedPlayers(allSuggestedPlayers);

            loadingAnimationView.setVisibility(View.GONE);
            if (tennisCourtMemberships.length == 0) {
                // Show hint that players can be searched after entering enough characters
                enterSearchInputTextView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // A failure is handled as an empty response (no varargs), which clears the suggestions
            // and shows the search hint.
            onResponse();
        }
    }

    private class OnSearchedPlayersLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Collection<AppendedMembership>> {

        @Override
        public void onResponse(Collection<AppendedMembership> appendedMemberships) {
            addPlayersAdapter.setSearchResults(appendedMemberships);
            loadingAnimationView.setVisibility(View.GONE);
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // A failed search shows an empty result list and also hides the loading view.
            onResponse(Collections.emptyList());
        }
    }

    private class OnGuestsInfoLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<AllUnitedTennisCourtsGuestsInfoResponse> {

        @Override
        public void onResponse(AllUnitedTennisCourtsGuestsInfoResponse response) {
            guestsInfo = response;
            if (guestsInfo != null) {
                // Adding guests is offered only when the server allows at least one guest; on a
                // null response the adapter flag is left unchanged.
                addPlayersAdapter.setAddGuestPossible(guestsInfo.maximum > 0);
            }
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            onResponse(null);
        }
    }

    private class OnReservationSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            AbstractBottomSheetFullScreen fragment = getFullScreenBottomSheetFragment();
            if (fragment != null) {
                // Dismissing while allowing state loss lets the response close the sheet even if
                // the activity state has already been saved.
                fragment.dismissAllowingStateLoss();
            }
            ToastHelper.showSocieToast(getContext(), R.string.tennis_court_reservation_updated, R.string.fa_check);
            if (SelectPlayersFragment.this.reservation != null) {
                // Marks the reservation and both court modules for refreshing, so other screens
                // reload the changed players.
                DataController.getInstance().setObjectIdToUpdate(reservation.id);
                DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
                DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");
            }
            UtilAnalytics.logEvent(getActivity(), "Tennis Reservation Updated");
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // Re-enabled so the user can retry the save or cancel.
            toolbar.setLeftEnabled(true);
            toolbar.setRightEnabled(true);
        }
    }
}
