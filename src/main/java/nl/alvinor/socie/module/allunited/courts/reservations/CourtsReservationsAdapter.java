/*
 * Feeds a RecyclerView with a court header row, an optional "my reservations" caption, one row per
 * reservation, and an empty-state row when there are none. The items list is the single source of
 * truth. Fixed rows are stored as their Integer view type and reservation rows as the reservation
 * objects, so getItemViewType can read the type straight from the entry. setReservations rebuilds
 * the whole list, while setCourtStatus only refreshes the header at position 0, so the two can
 * arrive in any order.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.widget.NoResultsView;

public class CourtsReservationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. The fixed-row codes are also stored in items, so they must differ from each
     * other and from RESERVATION_VIEW_TYPE, which is never stored and is the fallback for object
     * entries.
     */
    private static final int COURTS_HEADER_VIEW_TYPE = 1;
    private static final int MY_RESERVATIONS_TEXT_VIEW_TYPE = 2;
    private static final int RESERVATION_VIEW_TYPE = 3;
    private static final int NO_RESULTS_VIEW_TYPE = 4;
    // Holds view type Integers for the fixed rows and TennisCourtReservation objects for the reservation rows
    private final List<Object> items = new ArrayList<>();
    /**
     * Latest status handed to the header on each bind. It stays null until setCourtStatus is
     * called, and the header hides its widget for null.
     */
    private AppAllUnitedCourtStatus courtStatus;

    /**
     * Rebuilds the list from scratch. Two reservations give [COURTS_HEADER, MY_RESERVATIONS_TEXT,
     * r1, r2], and none give [COURTS_HEADER, NO_RESULTS], so the caption and the empty row never
     * appear together. Calling with no arguments yields the empty case.
     */
    public void setReservations(TennisCourtReservation... reservations) {
        items.clear();
        items.add(COURTS_HEADER_VIEW_TYPE);
        if (reservations.length > 0) {
            items.add(MY_RESERVATIONS_TEXT_VIEW_TYPE);
        }
        items.addAll(Arrays.asList(reservations));
        if (reservations.length == 0) {
            items.add(NO_RESULTS_VIEW_TYPE);
        }
        // The list may change size and contents completely, so a full refresh is used rather than
        // ranged notifications.
        notifyDataSetChanged();
    }

    public void setCourtStatus(@Nullable AppAllUnitedCourtStatus courtStatus) {
        this.courtStatus = courtStatus;
        // The header is always the first entry after setReservations, so only position 0 is
        // rebound.
        notifyItemChanged(0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == COURTS_HEADER_VIEW_TYPE) {
            CourtsReservationsHeaderView courtsReservationsHeaderView = new CourtsReservationsHeaderView(context);
            return new CourtsReservationsHeaderViewHolder(courtsReservationsHeaderView);
        }

        if (viewType == MY_RESERVATIONS_TEXT_VIEW_TYPE) {
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.spacing);
            int spacingQuarter = context.getResources().getDimensionPixelSize(R.dimen.spacing_quarter);
            TextView textView = new TextView(context);
            textView.setPadding(spacing, spacing, spacing, spacingQuarter);
            textView.setText(R.string.common_my_reservations);
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            return new MyReservationsTextViewHolder(textView);
        }

        if (viewType == NO_RESULTS_VIEW_TYPE) {
            // Same padding above and below with none at the sides; the text is set to null so only
            // the illustration is given.
            int padding = ContextHelper.getDimensionPixelSize(context, 64);
            NoResultsView noResultsView = new NoResultsView(context);
            noResultsView.setImageResource(R.drawable.tennis_reservations_illustration);
            noResultsView.setPadding(0, padding, 0, padding);
            noResultsView.setText(null);

            return new NoResultsViewHolder(noResultsView);
        }

        // Any type not matched above, which here means RESERVATION_VIEW_TYPE, gets a reservation
        // row.
        ReservationView reservationView = new ReservationView(context);
        return new ReservationViewHolder(reservationView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Caption and empty rows are fully set up at creation, so only the header and reservation
        // rows need data on bind.
        if (holder instanceof CourtsReservationsHeaderViewHolder) {
            ((CourtsReservationsHeaderViewHolder) holder).courtsReservationsHeaderView.setCourtStatus(courtStatus);
        } else if (holder instanceof ReservationViewHolder) {
            Object object = items.get(position);
            // Guards against a non-reservation entry reaching a reservation holder.
            if (object instanceof TennisCourtReservation) {
                ((ReservationViewHolder) holder).reservationView.setReservation((TennisCourtReservation) object);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Integer entries are fixed rows and return their own stored code. Reservation objects,
        // and any out-of-range position, fall back to RESERVATION_VIEW_TYPE.
        if (position >= 0 && position < items.size()) {
            Object object = items.get(position);
            if (object instanceof Integer) {
                return (int) object;
            }
        }
        return RESERVATION_VIEW_TYPE;
    }

    /**
     * Keeps a typed reference to the row view so onBindViewHolder can set data without casting
     * itemView.
     */
    private static final class ReservationViewHolder extends RecyclerView.ViewHolder {

        private final ReservationView reservationView;

        private ReservationViewHolder(@NonNull ReservationView reservationView) {
            super(reservationView);
            this.reservationView = reservationView;
        }
    }

    private static final class NoResultsViewHolder extends RecyclerView.ViewHolder {

        private NoResultsViewHolder(@NonNull NoResultsView noResultsView) {
            super(noResultsView);
        }
    }

    private static final class MyReservationsTextViewHolder extends RecyclerView.ViewHolder {

        private MyReservationsTextViewHolder(@NonNull TextView textView) {
            super(textView);
        }
    }

    private static final class CourtsReservationsHeaderViewHolder extends RecyclerView.ViewHolder {

        private final CourtsReservationsHeaderView courtsReservationsHeaderView;

        private CourtsReservationsHeaderViewHolder(@NonNull CourtsReservationsHeaderView courtsReservationsHeaderView) {
            super(courtsReservationsHeaderView);
            this.courtsReservationsHeaderView = courtsReservationsHeaderView;
        }
    }
}
