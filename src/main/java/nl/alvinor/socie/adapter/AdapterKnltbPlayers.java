/*
 * Binds a list of KnltbPlayer objects to rows showing the full name, club, bondsnummer and up to
 * three ratings (single, double, padel). getView inflates the row layout only when no recycled
 * view is supplied, caches its TextViews in a ViewHolder held in the view's tag, and sets the
 * fixed icon and its colour just once per inflated view. Each rating and its icon are shown or
 * hidden together, depending on whether the player has that value.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.tennis.KnltbPlayer;

public class AdapterKnltbPlayers extends ArrayAdapter<KnltbPlayer> {
    /**
     * Caches the row's TextViews; each rating comes with its own icon view that is shown or hidden
     * with it.
     */
    static class ViewHolder {
        public TextView tvName;
        public TextView tvClub;
        public TextView tvKnltbBondsnummer;
        public TextView tvKnltbRatingSingle;
        public TextView tvKnltbIconSingle;
        public TextView tvKnltbRatingDouble;
        public TextView tvKnltbIconDouble;
        public TextView tvKnltbRatingPadel;
        public TextView tvKnltbIconPadel;
        public TextView tvIcon;
    }

    private final Context context;
    private final List<KnltbPlayer> knltbPlayers;

    public AdapterKnltbPlayers(Context context, List<?> objects) {
        super(context, R.layout.adapter_view_knltb_player, (List<KnltbPlayer>) objects);
        this.context = context;
        this.knltbPlayers = (List<KnltbPlayer>) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KnltbPlayer knltbPlayer = knltbPlayers.get(position);

        ViewHolder viewHolder;
        // reuse views
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_knltb_player, null);
            // configure viewHolder
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvClub = (TextView) convertView.findViewById(R.id.tvClub);
            viewHolder.tvKnltbBondsnummer = convertView.findViewById(R.id.tvKnltbBondsnummer);
            viewHolder.tvKnltbRatingSingle = convertView.findViewById(R.id.tvKnltbRatingSingle);
            viewHolder.tvKnltbIconSingle = convertView.findViewById(R.id.tvKnltbIconSingle);
            viewHolder.tvKnltbRatingDouble = convertView.findViewById(R.id.tvKnltbRatingDouble);
            viewHolder.tvKnltbIconDouble = convertView.findViewById(R.id.tvKnltbIconDouble);
            viewHolder.tvKnltbRatingPadel = convertView.findViewById(R.id.tvKnltbRatingPadel);
            viewHolder.tvKnltbIconPadel = convertView.findViewById(R.id.tvKnltbIconPadel);
            viewHolder.tvIcon = convertView.findViewById(R.id.tvIcon);
            // Icon and colour do not depend on the player, so they are set only at inflation; the
            // colour is applied only when isDarkColor returns true.
            FontAwesomeHelper.getInstance(context).setIconFa(viewHolder.tvIcon, "FAS_f007");
            int primaryColor = ColorHelper.getPrimaryColor(getContext());
            if (ColorHelper.isDarkColor(primaryColor)) {
                viewHolder.tvIcon.setTextColor(primaryColor);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The displayed name is built by MembershipHelper.getFullName from the first, middle and
        // last name parts.
        viewHolder.tvName.setText(MembershipHelper.getFullName(knltbPlayer.getFirstName(), knltbPlayer.getMiddleName(), knltbPlayer.getLastName()));
        viewHolder.tvClub.setText(knltbPlayer.getClubName());
        viewHolder.tvKnltbBondsnummer.setText(knltbPlayer.getTennisBondsnummer());

        // A rating is shown together with its icon only when the value is non-null, and both are
        // hidden otherwise. Visibility is set on both branches because a recycled row may hold the
        // opposite state from an earlier player. An empty but non-null string still counts as
        // present, so the icon is shown next to empty text.
        if (knltbPlayer.getTennisLevelSingle() != null) {
            viewHolder.tvKnltbRatingSingle.setText(knltbPlayer.getTennisLevelSingle());
            viewHolder.tvKnltbRatingSingle.setVisibility(View.VISIBLE);
            viewHolder.tvKnltbIconSingle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvKnltbRatingSingle.setVisibility(View.GONE);
            viewHolder.tvKnltbIconSingle.setVisibility(View.GONE);
        }
        // Same rule for the double rating.
        if (knltbPlayer.getTennisLevelDouble() != null) {
            viewHolder.tvKnltbRatingDouble.setText(knltbPlayer.getTennisLevelDouble());
            viewHolder.tvKnltbRatingDouble.setVisibility(View.VISIBLE);
            viewHolder.tvKnltbIconDouble.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvKnltbRatingDouble.setVisibility(View.GONE);
            viewHolder.tvKnltbIconDouble.setVisibility(View.GONE);
        }
        // Same rule for the padel rating.
        if (knltbPlayer.getPadelLevel() != null) {
            viewHolder.tvKnltbRatingPadel.setText(knltbPlayer.getPadelLevel());
            viewHolder.tvKnltbRatingPadel.setVisibility(View.VISIBLE);
            viewHolder.tvKnltbIconPadel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvKnltbRatingPadel.setVisibility(View.GONE);
            viewHolder.tvKnltbIconPadel.setVisibility(View.GONE);
        }

        return convertView;
    }


    @Override
    public int getCount() {
        // A null list gives zero rows instead of an exception.
        return knltbPlayers == null ? 0 : knltbPlayers.size();
    }
}
