/*
 * Lists pledge settings and marks each one that has a matching pledge. The match is made in
 * getPledge by comparing the pledge id with the setting id, ignoring case. Each row shows the
 * setting's name, a status text with a check icon, and a photo. The photo is the setting's image
 * URL, or else a bitmap stored for the current community, or else a bundled splash drawable.
 * pledges must not be null, since getView both iterates it and reads its size.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeSettings;

public class AdapterPledges extends ArrayAdapter<PledgeSettings> {

    private final Context context;
    private final List<PledgeSettings> pledgeSettings;
    private final List<Pledge> pledges;

    /**
     * collectives is cast to a PledgeSettings list without a check. Rows come from this list,
     * while pledges is used only for lookups.
     */
    public AdapterPledges(Context context, List<?> collectives, List<Pledge> pledges) {
        super(context, R.layout.adapter_view_pledge, (List<PledgeSettings>) collectives);

        this.context = context;
        this.pledgeSettings = (List<PledgeSettings>) collectives;
        this.pledges = pledges;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        PledgeSettings settings = pledgeSettings.get(position);
        Pledge pledge = getPledge(settings.getId());
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_view_pledge, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) rowView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) rowView.findViewById(R.id.tvSub);
            viewHolder.checkMarkView = (TextView) rowView.findViewById(R.id.checkMarkView);
            viewHolder.imgPhoto = (SimpleDraweeView) rowView.findViewById(R.id.imgPhoto);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.tvName.setText(settings.getName());

        // A matched setting shows the pledged text and the check icon. An unmatched setting shows
        // the "not yet pledged" text only when both lists have the same size; otherwise its text
        // is blank. For example, with 3 settings and 3 pledges an unmatched row gets the text, but
        // with 3 settings and 2 pledges it stays blank.
        if (pledge != null) {
            holder.tvSub.setText("Toezegging gedaan");
            FontAwesomeHelper.getInstance(context).setIconFa(holder.checkMarkView, "FAS_f00c");
            holder.checkMarkView.setVisibility(View.VISIBLE);
        } else if (pledgeSettings.size() == pledges.size()) {
            holder.tvSub.setText("Nog geen toezegging gedaan");
            holder.checkMarkView.setVisibility(View.GONE);
        } else {
            holder.tvSub.setText("");
            holder.checkMarkView.setVisibility(View.GONE);
        }

        // The old drawable is cleared so a recycled row never shows another setting's photo while
        // the new one loads.
        holder.imgPhoto.setImageDrawable(null);

        if (settings.getImageUrl() != null && settings.getImageUrl().length() > 0) {
            holder.imgPhoto.setImageURI(settings.getImageUrl());
        } else {
            // The fallback reads a bitmap through FileHelper for the current community's id. If
            // the file yields no bitmap, the bundled bg_splash resource is used.
            FileHelper fileHelper = new FileHelper(getContext(), DataController.getInstance().getCommunity().get_id());
            Bitmap logo = fileHelper.getBitmap("overview_picture_LAND1024");

            if (logo != null) {
                holder.imgPhoto.setImageBitmap(logo);
            } else {
                holder.imgPhoto.setActualImageResource(R.drawable.bg_splash);
            }
        }

        return rowView;
    }

    /**
     * This is a linear scan that returns the first pledge whose id matches, ignoring case. Pledges
     * with a null id are skipped, and null is returned when nothing matches.
     */
    private Pledge getPledge(String pledgeSettingsId) {
        for(Pledge pledge : pledges) {
            if (pledge.getId() != null && pledge.getId().equalsIgnoreCase(pledgeSettingsId)) {
                return pledge;
            }
        }

        return null;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public TextView checkMarkView;
        public SimpleDraweeView imgPhoto;
    }

    @Override
    public int getCount() {
        if (pledgeSettings == null)
            return 0;

        return pledgeSettings.size();
    }
}
