/*
 * Lists tennis court reservations with their time range, court name (with the group when one is
 * set), the players and a confirmed or reserved status. getPlayerNames joins each player's first
 * name, or their last name when the first is empty. It then appends one guest text for the guest
 * amounts summed over all players.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.module.allunited.courts.TennisCourtsHelper;

public class AdapterTennisReservations extends ArrayAdapter<TennisCourtReservation> {

    private final Context context;
    private final List<TennisCourtReservation> reservations;

    public AdapterTennisReservations(Context context, List<TennisCourtReservation> values) {
        super(context, R.layout.adapter_view_tennis_reservation, values);

        this.context = context;
        this.reservations = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TennisCourtReservation reservation = reservations.get(position);
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_view_tennis_reservation, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvDate = (TextView) rowView.findViewById(R.id.tvDate);
            viewHolder.tvName = (TextView) rowView.findViewById(R.id.tvName);
            viewHolder.tvPlayers = (TextView) rowView.findViewById(R.id.tvPlayers);
            viewHolder.tvStatus = (TextView) rowView.findViewById(R.id.tvStatus);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The begin and end dates are formatted together by TennisCourtsHelper.
        holder.tvDate.setText(TennisCourtsHelper.getBeginEndDateText(context, reservation.beginDate, reservation.endDate));

        // With no group name the court name is shown on its own.
        if (TextUtils.isEmpty(reservation.groupName)) {
            holder.tvName.setText(reservation.courtName);
        } else {
            holder.tvName.setText(TennisCourtsHelper.getCourtNameGroupName(context, reservation.courtName, reservation.groupName));
        }

        holder.tvPlayers.setText(getPlayerNames(reservation));

        // Any reservation that is not confirmed is shown as reserved.
        if (reservation.isConfirmed) {
            holder.tvStatus.setText(R.string.tennis_court_reservation_status_confirmed);
        } else {
            holder.tvStatus.setText(R.string.tennis_court_reservation_status_reserved);
        }

        return rowView;
    }

    private String getPlayerNames(TennisCourtReservation reservation) {
        StringBuilder playerNames = new StringBuilder(0);
        int guestAmount = 0;

        // A null player list gives an empty string, since no guests can be counted either.
        if (reservation.players != null) {
            for (AllUnitedTennisCourtsReservationPlayer player : reservation.players) {
                if (player != null) {
                    String name = player.firstName;
                    // The last name is used only when the first name is empty.
                    if (TextUtils.isEmpty(name)) {
                        name = player.lastName;
                    }
                    // A player with neither name is left out of the names, but their guests are
                    // still counted below.
                    if (!TextUtils.isEmpty(name)) {
                        if (playerNames.length() > 0) {
                            playerNames.append(", ");
                        }
                        playerNames.append(name);
                    }

                    guestAmount += player.guestAmount;
                }
            }
        }

        // Example: players A with 1 guest and B with 2 give "A, B + " followed by the many-guests
        // text filled with 3; if no names were added the result starts with " + ".
        if (guestAmount == 1) {
            playerNames.append(" + ").append(context.getString(R.string.tennis_court_reservation_guest_single));
        } else if (guestAmount > 1) {
            playerNames.append(" + ").append(context.getString(R.string.tennis_court_reservation_guests_many, String.valueOf(guestAmount)));
        }

        return playerNames.toString();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (reservations == null)
            return 0;

        return reservations.size();
    }

    static class ViewHolder {
        public TextView tvDate;
        public TextView tvName;
        public TextView tvPlayers;
        public TextView tvStatus;
    }
}
