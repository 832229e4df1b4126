/*
 * Lists the user's tennis court reservations and lets the user delete those marked as deletable.
 * Reservations are loaded through VolleyFeedLoader on the first resume and on pull-to-refresh, and
 * they arrive in onTennisCourtReservationsResult. A delete is confirmed in a dialog, sent through
 * the same loader and answered by onTennisCourtReservationDeleteResult, which reloads the list.
 */
package nl.alvinor.socie.act_tennis;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterTennisReservations;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.util.UtilAnalytics;

public class TennisCourtReservationsFragment extends Fragment {

    private LoadingViewHelper loadingViewHelper;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;

    /**
     * Null until the first result. onResume uses this to load only once; later loads come from
     * pull-to-refresh or after a delete.
     */
    private List<TennisCourtReservation> tennisCourtReservations;

    public TennisCourtReservationsFragment() {
        super(R.layout.activity_tennis_court_reservations);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ToolbarHelper.init((Toolbar) view.findViewById(R.id.toolbar), getString(R.string.common_my_reservations));

        Module module = DataController.getInstance().getModuleByType("TENNIS_COURT_RESERVATION");
        loadingViewHelper = new LoadingViewHelper();
        // The module looked up by its type is handed to the loading view.
        loadingViewHelper.init(getContext(), getView(), module);

        swipeRefreshLayout = requireView().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getReservations();
            }
        });

        listView = requireView().findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // An item that is null, or a reservation that cannot be deleted, never opens the
                // delete dialog.
                if (listView.getAdapter().getItem(position) != null) {
                    TennisCourtReservation reservation = (TennisCourtReservation) listView.getAdapter().getItem(position);
                    if (reservation != null) {
                        // The server-provided canDelete flag decides whether deleting is offered;
                        // other reservations only get an explanatory toast.
                        if (reservation.canDelete) {
                            deleteReservation(reservation.id);
                        } else {
                            Toast.makeText(getContext(), R.string.tennis_court_reservation_remove_impossible, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        UtilAnalytics.logScreen(getContext(), "Tennis Court Reservations", null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DataController.getInstance().getUserMembershipExternalReference() != null) {
            // Only the first resume fetches, so returning to this screen keeps the list already
            // shown.
            if (tennisCourtReservations == null) {
                getReservations();
            }
        } else {
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            NavigationHelper.navigateUp(getContext());
        }
    }

    private void getReservations() {
        // The loading state covers the list until the result or failure callback replaces it.
        loadingViewHelper.loading();
        new VolleyFeedLoader(this, getContext()).getTennisCourtReservations("TENNIS_COURT_RESERVATION");
    }

    public void onTennisCourtReservationsResult(List<TennisCourtReservation> tennisCourtReservations) {
        this.tennisCourtReservations = tennisCourtReservations;
        initReservations();
    }

    private void initReservations() {
        // A detached fragment also takes the empty path, so no adapter is built without a context.
        // An empty list shows the empty-reservations text.
        if (tennisCourtReservations.size() <= 0 || getContext() == null) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.tennis_court_reservation_reservations_empty_text);
        } else {
            loadingViewHelper.hide();
            AdapterTennisReservations adapter = new AdapterTennisReservations(getContext(), tennisCourtReservations);
            listView.setAdapter(adapter);
        }
        // This runs in both branches, so the pull-to-refresh spinner stops whatever the outcome.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void deleteReservation(final String reservationId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SocieDialog);
        builder.setTitle(R.string.tennis_court_reservation_dialog_remove_title);
        builder.setMessage(R.string.tennis_court_reservation_dialog_remove_content);
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingViewHelper.loading();
                // The delete request carries the reservation id and the user's membership
                // reference. The loading state stays until the delete callback reloads the list.
                new VolleyFeedLoader(TennisCourtReservationsFragment.this, getContext()).deleteTennisCourtReservation(reservationId, DataController.getInstance().getUserMembershipExternalReference());
            }
        });
        builder.setNegativeButton(R.string.common_no, null);
        builder.show();
    }

    public void onTennisCourtReservationDeleteResult() {
        // This guards against a result that arrives after the fragment has been detached.
        if (getContext() == null) return;

        Toast.makeText(getContext(), R.string.tennis_court_reservation_removed, Toast.LENGTH_LONG).show();
        // The list is reloaded so the deleted reservation disappears; this also shows the loading
        // state again.
        getReservations();
        UtilAnalytics.logEvent(getContext(), "Tennis Reservation Deleted");
    }

    /**
     * Replaces whatever was on screen with the no-results state and shows a failure toast.
     */
    public void requestFailed() {
        loadingViewHelper.noResults();
        ToastHelper.showSocieToast(getContext(), R.string.common_request_failed);
    }
}
