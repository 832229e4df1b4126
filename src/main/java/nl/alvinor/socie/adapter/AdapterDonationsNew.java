/*
 * List adapter for a module's donations that shows them in an open group and a closed group. Each
 * row shows the donation's name, a sub line with the closing date or a closed label, and the first
 * image, which is greyed out once the collection has ended. A header appears above the first open
 * donation and above the first closed donation, which the two isFirst helpers find. Tapping a card
 * opens the donation detail with the module id and the donation id.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Donation;

public class AdapterDonationsNew extends ArrayAdapter<Donation> {

    private final Context context;
    private final List<Donation> donations;
    private final String module_id;

    public AdapterDonationsNew(@NonNull Context context, String module_id, @NonNull List<Donation> objects) {
        super(context, R.layout.adapter_view_donation_new, objects);
        this.context = context;
        this.module_id = module_id;
        this.donations = objects;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Donation donation = donations.get(position);

        View view = convertView;

        // Only a new row is inflated and given a holder; a recycled row reuses the holder stored
        // in its tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_donation_new, null);

            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.cardView = convertView.findViewById(R.id.cardView);
            viewHolder.tvHeader = convertView.findViewById(R.id.tvHeader);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvName);
            viewHolder.tvSub = convertView.findViewById(R.id.tvSub);

            viewHolder.imgPhoto = convertView.findViewById(R.id.imgPhoto);

            convertView.setTag(viewHolder);
        }

        // view holder
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.tvTitle.setText(donation.getName());

        // The calendar starts at the current time and takes the end date only when there is one.
        // It is read only in the open branch, where the end date is never null.
        Calendar calendar = Calendar.getInstance();

        if (donation.getEndDate() != null)
            calendar.setTime(donation.getEndDate());

        // A missing end date counts as closed, and so does any end date before the current moment.
        if (donation.getEndDate() == null || donation.getEndDate().before(new Date())) {
            // Each row checks the whole list, so this header shows only on the row whose id
            // matches the first closed donation in list order.
            if (isFirstClosedDonation(donation)) {
                viewHolder.tvHeader.setVisibility(View.VISIBLE);
                viewHolder.tvHeader.setText(R.string.donations_past_collects);
            } else {
                viewHolder.tvHeader.setVisibility(View.GONE);
            }

            viewHolder.tvSub.setText(R.string.donations_closed);
        } else {
            // Only index 0 can count as first open, so the current-collects header appears only
            // when the first item in the list is still open.
            if (isFirstOpenDonation(donation)) {
                viewHolder.tvHeader.setVisibility(View.VISIBLE);
                viewHolder.tvHeader.setText(R.string.donations_current_collects);
            } else {
                viewHolder.tvHeader.setVisibility(View.GONE);
            }

            // show the closing time unless the collect ends at the end of the day
            if (calendar.get(Calendar.HOUR_OF_DAY) < 23 && calendar.get(Calendar.MINUTE) < 59) {
                // For example, an end time of 17:30 gives hour 17 and minute 30, both under the
                // limits, so the date is shown with its time. An end time of 23:59 falls through
                // to the date-only form below.
                viewHolder.tvSub.setText(context.getString(R.string.donations_closes, DateHelper.getSimpleDateFormat(context, donation.getEndDate())));
            } else {
                viewHolder.tvSub.setText(context.getString(R.string.donations_closes, DateHelper.getDateNoTime(context, donation.getEndDate())));
            }
        }

        String imageUrl = null;
        if (donation.getImages() != null && donation.getImages().size() > 0)
            imageUrl = ImageHelper.getLargeImageById(context, donation.getImages().get(0).get_id());
        if (imageUrl != null && imageUrl.length() > 0) {
            viewHolder.imgPhoto.setVisibility(View.VISIBLE);
            viewHolder.imgPhoto.setImageURI(imageUrl);

            // A closed donation gets a zero-saturation filter, which draws the image in greyscale,
            // plus 80 percent alpha. An open donation clears both, because a recycled card may
            // still hold them.
            if (donation.getEndDate() == null || donation.getEndDate().before(new Date())) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);

                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                viewHolder.imgPhoto.setColorFilter(filter);
                viewHolder.imgPhoto.setAlpha(.8f);
            } else {
                viewHolder.imgPhoto.clearColorFilter();
                viewHolder.imgPhoto.setAlpha(1f);
            }

        } else {
            // With no usable image URL the photo view is hidden and takes no space.
            viewHolder.imgPhoto.setVisibility(View.GONE);
        }

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail destination receives the adapter's module id and this donation's id
                // under these two keys.
                Bundle bundle = new Bundle();
                bundle.putString("module_id", module_id);
                bundle.putString("donation_id", donation.get_id());
                NavigationHelper.navigate(getContext(), R.id.detail_donation_fragment, bundle);
            }
        });

        return convertView;
    }

    /**
     * Compares ids, ignoring case, with the donation at index 0 only, so no other open donation
     * can match.
     */
    private boolean isFirstOpenDonation(Donation thisDonation) {
        Donation firstDonation = donations.get(0);
        return firstDonation.get_id().equalsIgnoreCase(thisDonation.get_id());
    }

    /**
     * Scans in list order, skips null entries and stops at the first closed donation. It returns
     * true only if that donation has this donation's id, and returns false when no donation is
     * closed.
     */
    private boolean isFirstClosedDonation(Donation thisDonation) {
        for (Donation donation : donations) {
            if (donation != null && (donation.getEndDate() == null || donation.getEndDate().before(new Date()))) {

                return donation.get_id().equalsIgnoreCase(thisDonation.get_id());
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (donations == null) return 0;
        return donations.size();
    }

    static class ViewHolder {
        CardView cardView;
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvHeader;
        public SimpleDraweeView imgPhoto;
    }
}
