/*
 * Turns a list of payments into rows grouped by day. A row shows a date header only when its
 * creation date falls on a different day from the row before it, so the list must already be
 * ordered by date for the groups to hold together. Each payment is drawn one of two ways. A
 * donation shows an image, its name and an amount with a dash prefix. Any other type is drawn as a
 * charge, with an arrow icon and a signed, coloured amount. The status and payment method pick the
 * "via" text, and expired or failed payments are dimmed.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.model.Payment;

public class AdapterPaymentsNew extends ArrayAdapter<Payment> {

    private final Context context;
    private final List<Payment> payments;

    /**
     * values is cast to a Payment list without a check, so a wrong element type fails only when
     * getView reads that element. The same list goes to ArrayAdapter and is also kept in payments,
     * which getView and getCount read.
     */
    public AdapterPaymentsNew(Context context, List<?> values) {
        super(context, R.layout.adapter_view_transaction_new, (List<Payment>) values);

        this.context = context;
        this.payments = (List<Payment>) values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Payment payment = payments.get(position);
        View rowView = convertView;

        // Inflation and holder lookup happen only for a new row. A recycled convertView already
        // carries its ViewHolder as its tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_view_transaction_new, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvHeader = (TextView) rowView.findViewById(R.id.tvHeader);
            viewHolder.imgIcon = (SimpleDraweeView) rowView.findViewById(R.id.imgIcon);
            viewHolder.tvIcon = (TextView) rowView.findViewById(R.id.tvIcon);
            viewHolder.tvName = (TextView) rowView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) rowView.findViewById(R.id.tvSub);
            viewHolder.tvAmount = (TextView) rowView.findViewById(R.id.tvAmount);
            viewHolder.tvMethod = (TextView) rowView.findViewById(R.id.tvMethod);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The first row always gets a header. Any later row gets one only when its date differs
        // from the previous row's. For example, three payments made on days A, A and B show
        // headers at positions 0 and 2.
        if (position == 0 || !DateHelper.onSameDay(payment.getCreated(), payments.get(position - 1).getCreated())) {

            holder.tvHeader.setVisibility(View.VISIBLE);

            String dateText = DateHelper.getDateNoTime(getContext(), payment.getCreated());
            // The guard keeps null or empty text as it is, because substring(0, 1) needs at least
            // one character. Otherwise only the first character is upper-cased.
            if (dateText != null && dateText.length() > 0) {
                dateText = dateText.substring(0, 1).toUpperCase() + dateText.substring(1);
            }

            holder.tvHeader.setText(dateText);
        } else {
            holder.tvHeader.setVisibility(View.GONE);
        }

        holder.tvSub.setText(DateHelper.getTimeOfDate(payment.getCreated()));
        // Recycled rows may still hold the 0.38 alpha or the method text of a failed payment, so
        // both are reset before the branches run.
        holder.tvAmount.setAlpha(1);
        holder.tvMethod.setText("");

        // The type is compared ignoring case, and getType must not be null. Every type other than
        // DONATION, including unknown ones, falls through to the charge layout.
        if (payment.getType().equalsIgnoreCase("DONATION")) {
            holder.tvIcon.setVisibility(View.GONE);
            holder.tvName.setText(payment.getDonationName());
            holder.tvName.setTypeface(null, Typeface.NORMAL);

            holder.imgIcon.setVisibility(View.VISIBLE);
            // Only the first donation image is used, as a thumbnail. With no images, the launcher
            // icon is shown centred at 0.58 alpha.
            if (payment.getDonationImages() != null && payment.getDonationImages().size() > 0) {
                String imageid = payment.getDonationImages().get(0).get_id();
                holder.imgIcon.setImageURI(ImageHelper.getThumbImageById(context, imageid));
                holder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imgIcon.setAlpha(1f);
            } else {
                holder.imgIcon.setAlpha(0.58f);
                holder.imgIcon.setImageResource(R.mipmap.ic_launcher);
                holder.imgIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

            // A null status shows the credit text. A status with a null payment id leaves the
            // method blank from the reset above. SUCCESS shows the payment method, or
            // common_scipio if there is none. EXPIRED or FAILED shows the failed text and dims
            // both the amount and the image to 0.38. Any other status leaves the method blank.
            if (payment.getStatus() == null) {
                holder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), context.getString(R.string.common_credit)));
            } else if (payment.getPayment_id() != null) {
                if (payment.getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (payment.getPaymentMethod() != null) {
                        holder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), payment.getPaymentMethod()));
                    } else {
                        holder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), context.getString(R.string.common_scipio)));
                    }
                } else if ((payment.getStatus().equalsIgnoreCase("EXPIRED") || payment.getStatus().equalsIgnoreCase("FAILED"))) {
                    holder.tvMethod.setText(R.string.donations_status_failed);
                    holder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
                    holder.tvAmount.setAlpha(0.38f);
                    holder.imgIcon.setAlpha(0.38f);
                }
            }
            // The amount always gets a dash prefix here, so a donation of 10 is shown as a dash
            // followed by the currency text for 10.
            holder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
            holder.tvAmount.setText(context.getString(R.string.common_prefix_dash_space, CurrencyHelper.getCurrency(payment.getAmount())));
        } else {
            // The arrow icon and its green colour are set again on every bind, because the failure
            // branch below replaces them with a red cross on a row that may be recycled.
            holder.imgIcon.setVisibility(View.GONE);
            holder.tvIcon.setVisibility(View.VISIBLE);

            holder.tvIcon.setText(R.string.fa_arrow_up);
            holder.tvIcon.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));

            holder.tvName.setText(context.getResources().getString(R.string.common_charged));
            holder.tvName.setTypeface(null, Typeface.BOLD);
            // Sign picks prefix and colour. An amount of 12.5 shows a plus prefix in green. An
            // amount of -12.5 is negated to 12.5 and shown with a dash in red. Zero is shown
            // unprefixed in the primary colour.
            if (payment.getAmount() > 0) {
                holder.tvAmount.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
                holder.tvAmount.setText(context.getString(R.string.common_prefix_plus_space, CurrencyHelper.getCurrency(payment.getAmount())));
            } else if (payment.getAmount() < 0) {
                holder.tvAmount.setText(context.getString(R.string.common_prefix_dash_space, CurrencyHelper.getCurrency(payment.getAmount() * -1)));
                holder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtRed));
            } else {
                holder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
                holder.tvAmount.setText(CurrencyHelper.getCurrency(payment.getAmount()));
            }

            // A null status shows the common_scipio text. SUCCESS shows the payment method only
            // when both provider and method are set and the provider is not the one excluded in
            // the check; otherwise it shows donations_payment_automatic. EXPIRED or FAILED switch
            // to the red cross and the failed text and dim the amount.
            if (payment.getStatus() == null) {
                holder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), context.getString(R.string.common_scipio)));
            } else if (payment.getStatus().equalsIgnoreCase("SUCCESS")) {
                if (payment.getPaymentProvider() != null && payment.getPaymentMethod() != null && !payment.getPaymentProvider().equalsIgnoreCase("SCIPIO")) {
                    holder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), payment.getPaymentMethod()));
                } else {
                    holder.tvMethod.setText(context.getString(R.string.common_separate_space, context.getString(R.string.common_via), context.getString(R.string.donations_payment_automatic)));
                }
            } else if (payment.getStatus().equalsIgnoreCase("EXPIRED") || payment.getStatus().equalsIgnoreCase("FAILED")) {
                holder.tvIcon.setTextColor(context.getResources().getColor(R.color.txtRed));
                holder.tvIcon.setText(R.string.fa_times);
                holder.tvMethod.setText(R.string.donations_status_failed);
                holder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
                holder.tvAmount.setAlpha(0.38f);
            } else {
                holder.tvMethod.setText("");
            }
        }

        // The colour of both labels comes from the creation date and is recomputed on every bind,
        // so recycled rows do not keep an old colour.
        LabelHelper.setTextColor(context, payment.getCreated(), holder.tvSub);
        LabelHelper.setTextColor(context, payment.getCreated(), holder.tvMethod);

        return rowView;
    }

    /**
     * Holds the row's subviews and is stored as the row's tag, so findViewById runs once per
     * inflated row rather than on every bind.
     */
    static class ViewHolder {
        public TextView tvHeader;
        public SimpleDraweeView imgIcon;
        public TextView tvIcon;
        public TextView tvName;
        public TextView tvSub;
        public TextView tvAmount;
        public TextView tvMethod;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        if (payments == null)
            return 0;

        return payments.size();
    }
}
