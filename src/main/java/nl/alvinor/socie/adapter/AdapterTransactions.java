/*
 * Lists account transactions with a description, a date and an amount whose colour and prefix
 * follow its sign. getView recycles rows through a holder stored as the view tag.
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
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.nested.USCTransaction;

public class AdapterTransactions extends ArrayAdapter<USCTransaction> {

    private final Context context;
    private final List<USCTransaction> transactions;

    public AdapterTransactions(Context context, List<USCTransaction> values) {
        super(context, R.layout.adapter_view_transaction, values);

        this.context = context;
        this.transactions = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        USCTransaction transaction = transactions.get(position);
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_view_transaction, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) rowView.findViewById(R.id.tvName);
            viewHolder.tvSub = (TextView) rowView.findViewById(R.id.tvSub);
            viewHolder.tvAmount = (TextView) rowView.findViewById(R.id.tvAmount);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.tvName.setText(transaction.getMutatieOmschrijving());
        holder.tvSub.setText(DateHelper.getDateNoTime(context, transaction.getMutatieDatum()));

        // A missing amount is treated as 0 and shown in the neutral colour without a sign.
        double amount = transaction.getMutatieBedrag() == null ? 0 : transaction.getMutatieBedrag();
        // Positive amounts are green with a plus prefix.
        if (amount > 0) {
            holder.tvAmount.setTextColor(context.getResources().getColor(R.color.btnPrimaryGreen));
            holder.tvAmount.setText(context.getString(R.string.common_prefix_plus_space, CurrencyHelper.getCurrency(amount)));
        } else if (amount < 0) {
            holder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtRed));
            holder.tvAmount.setText(context.getString(R.string.common_prefix_dash_space, CurrencyHelper.getCurrency(amount * -1)));
        } else {
            holder.tvAmount.setTextColor(context.getResources().getColor(R.color.txtPrimary));
            holder.tvAmount.setText(CurrencyHelper.getCurrency(amount));
        }

        return rowView;
    }

    static class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public TextView tvAmount;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (transactions == null)
            return 0;

        return transactions.size();
    }
}
