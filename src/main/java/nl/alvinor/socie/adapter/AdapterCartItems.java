/*
 * List adapter for cart rows. Each CartItem is matched to its Donation through DataController, and
 * the row shows the donation's name, closing date and first image together with the item amount.
 * Rows are recycled through a ViewHolder kept in the view tag. The remove link deletes the item by
 * position from DataController's cart and redraws the list.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Donation;

public class AdapterCartItems extends ArrayAdapter<CartItem> {

    private final Context context;
    private final List<CartItem> cartItems;

    public AdapterCartItems(@NonNull Context context, @NonNull List<CartItem> objects) {
        super(context, R.layout.adapter_cart_item, objects);
        this.context = context;
        this.cartItems = objects;

    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final CartItem item = cartItems.get(position);

        View view = convertView;

        // Only a fresh row is inflated and wired to a new holder. A recycled convertView already
        // carries its holder in the tag, and the code below reads the holder from the tag in both
        // cases.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_cart_item, null);

            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.imgPhoto = convertView.findViewById(R.id.imgPhoto);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.tvSub = convertView.findViewById(R.id.tvSub);
            viewHolder.tvAmount = convertView.findViewById(R.id.tvAmount);
            viewHolder.tvRemove = convertView.findViewById(R.id.tvRemove);

            convertView.setTag(viewHolder);
        }

        // The cart item holds only an id, so the name, end date and images come from
        // DataController's donation with that id.
        Donation donation = DataController.getInstance().getDonation(item.getIdValue());

        // view holder
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.tvTitle.setText(donation.getName());
        viewHolder.tvSub.setText(context.getString(R.string.donations_closes, DateHelper.getDateNoTime(context, donation.getEndDate())));
        viewHolder.tvAmount.setText(CurrencyHelper.getCurrency(item.getAmount()));


        // The large version of the donation's first image is used. With no images, or an empty
        // URL, the launcher icon is shown faded instead.
        String imageUrl = null;
        if (donation.getImages() != null && donation.getImages().size() > 0)
            imageUrl = ImageHelper.getLargeImageById(context, donation.getImages().get(0).get_id());
        if (imageUrl != null && imageUrl.length() > 0) {
            // Alpha and scale type are set in both branches because a recycled row may still carry
            // the values from the other branch.
            viewHolder.imgPhoto.setAlpha(1f);
            viewHolder.imgPhoto.setImageURI(imageUrl);
            viewHolder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            viewHolder.imgPhoto.setAlpha(0.25f);
            viewHolder.imgPhoto.setImageResource(R.mipmap.ic_launcher);
            viewHolder.imgPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // The listener captures this row's position. A redraw rebinds every visible row, so each
        // listener is given its current position again.
        viewHolder.tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is by index into DataController's cart. notifyDataSetChanged then makes
                // getCount and getView run again over the changed list.
                DataController.getInstance().removeFromCart(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (cartItems == null) return 0;
        return cartItems.size();
    }

    static class ViewHolder {
        public SimpleDraweeView imgPhoto;
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvAmount;
        public TextView tvRemove;
    }
}
