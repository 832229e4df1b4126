/*
 * Renders one row per individual match inside a team match: the match type, the result, the home
 * and away player names and up to three set scores. getView inflates the row layout only when no
 * recycled view is given, caches its TextViews in a ViewHolder stored as the view's tag, and then
 * rebinds every view from the item at that position. While it fills in the set scores it counts
 * the sets each side won, and those counts decide which side's names are drawn bold. getCount
 * reports zero rows when the list is null.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.nested.KnltbSet;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;

public class AdapterKnltbTeamMatchResults extends ArrayAdapter<KnltbTeamMatchResult> {

    /**
     * Used to get the LayoutInflater when a row has to be inflated.
     */
    private final Context context;
    /**
     * The same list handed to the superclass; getView and getCount read it directly, so they see
     * any change made to it.
     */
    private final List<KnltbTeamMatchResult> knltbTeamMatchResults;

    /**
     * Holds the twelve TextViews of one row so findViewById runs only once per inflated row, not
     * on every bind.
     */
    static class ViewHolder {

        public TextView tvCategory;
        public TextView tvMatchResult;

        public TextView tvHome1;
        public TextView tvHome2;
        public TextView tvAway1;
        public TextView tvAway2;

        public TextView tvHomeSet1;
        public TextView tvAwaySet1;
        public TextView tvHomeSet2;
        public TextView tvAwaySet2;
        public TextView tvHomeSet3;
        public TextView tvAwaySet3;

    }

    public AdapterKnltbTeamMatchResults(Context context, List<KnltbTeamMatchResult> knltbTeamMatchResults) {
        super(context, R.layout.adapter_view_knltb_match, knltbTeamMatchResults);
        this.context = context;
        this.knltbTeamMatchResults = knltbTeamMatchResults;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item is read first, so a position outside the list throws before any view is
        // touched.
        KnltbTeamMatchResult knltbTeamMatchResult = knltbTeamMatchResults.get(position);

        ViewHolder viewHolder;
        View rowView = convertView;
        // A null convertView means there is no row to recycle: a new row is inflated and its
        // holder is attached as the tag. A recycled row already carries the holder from its first
        // inflation.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.adapter_view_knltb_match, null);
            viewHolder = new ViewHolder();

            viewHolder.tvCategory = rowView.findViewById(R.id.tvCategory);
            viewHolder.tvMatchResult = rowView.findViewById(R.id.tvMatchResult);

            viewHolder.tvHome1 = rowView.findViewById(R.id.tvHome1);
            viewHolder.tvHome2 = rowView.findViewById(R.id.tvHome2);
            viewHolder.tvAway1 = rowView.findViewById(R.id.tvAway1);
            viewHolder.tvAway2 = rowView.findViewById(R.id.tvAway2);

            viewHolder.tvHomeSet1 = rowView.findViewById(R.id.tvHomeSet1);
            viewHolder.tvHomeSet2 = rowView.findViewById(R.id.tvHomeSet2);
            viewHolder.tvHomeSet3 = rowView.findViewById(R.id.tvHomeSet3);
            viewHolder.tvAwaySet1 = rowView.findViewById(R.id.tvAwaySet1);
            viewHolder.tvAwaySet2 = rowView.findViewById(R.id.tvAwaySet2);
            viewHolder.tvAwaySet3 = rowView.findViewById(R.id.tvAwaySet3);

            rowView.setTag(viewHolder);
        }

        // Read from the tag in both paths, so the tag must always be set right after inflation.
        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.tvCategory.setText(knltbTeamMatchResult.getMatchType());
        holder.tvMatchResult.setText(knltbTeamMatchResult.getMatchResult());
        // Exactly two players is treated as singles: index 0 is home and index 1 is away, and the
        // second name views are hidden.
        if (knltbTeamMatchResult.getPlayers().size() == 2) {
            holder.tvHome1.setText(knltbTeamMatchResult.getPlayers().get(0).getFullName());
            holder.tvAway1.setText(knltbTeamMatchResult.getPlayers().get(1).getFullName());
            holder.tvHome2.setVisibility(View.GONE);
            holder.tvAway2.setVisibility(View.GONE);
        } else {
            // Any other count is read as doubles order: indexes 0 and 1 are home, 2 and 3 are
            // away. Each index is filled only when the list is long enough.
            if (knltbTeamMatchResult.getPlayers().size() > 0) {
                holder.tvHome1.setText(knltbTeamMatchResult.getPlayers().get(0).getFullName());
            }
            if (knltbTeamMatchResult.getPlayers().size() > 1) {
                holder.tvHome2.setText(knltbTeamMatchResult.getPlayers().get(1).getFullName());
            }
            if (knltbTeamMatchResult.getPlayers().size() > 2) {
                holder.tvAway1.setText(knltbTeamMatchResult.getPlayers().get(2).getFullName());
            }
            if (knltbTeamMatchResult.getPlayers().size() > 3) {
                holder.tvAway2.setText(knltbTeamMatchResult.getPlayers().get(3).getFullName());
            }
            // Shown again because a recycled row may still have them hidden from an earlier
            // singles row.
            holder.tvHome2.setVisibility(View.VISIBLE);
            holder.tvAway2.setVisibility(View.VISIBLE);
        }

        // Sets won by each side. For sets 6-4, 3-6 and 7-5, home ends at 2 and away at 1, so the
        // home names turn bold. A level set such as 6-6 counts for neither side.
        int home = 0;
        int away = 0;

        // All six score views are first made visible, emptied and set to normal weight, so a
        // recycled row keeps no old score or bold. Only the sets that exist are then filled; sets
        // after the third are ignored.
        if (knltbTeamMatchResult.getSets().size() > 0) {
            holder.tvHomeSet1.setVisibility(View.VISIBLE);
            holder.tvHomeSet1.setText("");
            holder.tvHomeSet1.setTypeface(null, Typeface.NORMAL);
            holder.tvAwaySet1.setVisibility(View.VISIBLE);
            holder.tvAwaySet1.setText("");
            holder.tvAwaySet1.setTypeface(null, Typeface.NORMAL);
            holder.tvHomeSet2.setVisibility(View.VISIBLE);
            holder.tvHomeSet2.setText("");
            holder.tvHomeSet2.setTypeface(null, Typeface.NORMAL);
            holder.tvAwaySet2.setVisibility(View.VISIBLE);
            holder.tvAwaySet2.setText("");
            holder.tvAwaySet2.setTypeface(null, Typeface.NORMAL);
            holder.tvHomeSet3.setVisibility(View.VISIBLE);
            holder.tvHomeSet3.setText("");
            holder.tvHomeSet3.setTypeface(null, Typeface.NORMAL);
            holder.tvAwaySet3.setVisibility(View.VISIBLE);
            holder.tvAwaySet3.setText("");
            holder.tvAwaySet3.setTypeface(null, Typeface.NORMAL);


            holder.tvHomeSet1.setText(String.valueOf(knltbTeamMatchResult.getSets().get(0).getHome()));
            holder.tvAwaySet1.setText(String.valueOf(knltbTeamMatchResult.getSets().get(0).getAway()));
            // The higher score of the set is bolded and counted; equal scores leave both normal.
            if (knltbTeamMatchResult.getSets().get(0).getHome() > knltbTeamMatchResult.getSets().get(0).getAway()) {
                home++;
                holder.tvHomeSet1.setTypeface(null, Typeface.BOLD);
            } else if (knltbTeamMatchResult.getSets().get(0).getHome() < knltbTeamMatchResult.getSets().get(0).getAway()) {
                away++;
                holder.tvAwaySet1.setTypeface(null, Typeface.BOLD);
            }

            // Set 2 is read only when there are at least two sets, and set 3 only when there are
            // three or more, so get never runs past the list.
            if (knltbTeamMatchResult.getSets().size() > 1) {
                holder.tvHomeSet2.setText(String.valueOf(knltbTeamMatchResult.getSets().get(1).getHome()));
                holder.tvAwaySet2.setText(String.valueOf(knltbTeamMatchResult.getSets().get(1).getAway()));
                if (knltbTeamMatchResult.getSets().get(1).getHome() > knltbTeamMatchResult.getSets().get(1).getAway()) {
                    home++;
                    holder.tvHomeSet2.setTypeface(null, Typeface.BOLD);
                } else if (knltbTeamMatchResult.getSets().get(1).getHome() < knltbTeamMatchResult.getSets().get(1).getAway()) {
                    away++;
                    holder.tvAwaySet2.setTypeface(null, Typeface.BOLD);
                }

                if (knltbTeamMatchResult.getSets().size() > 2) {
                    holder.tvHomeSet3.setText(String.valueOf(knltbTeamMatchResult.getSets().get(2).getHome()));
                    holder.tvAwaySet3.setText(String.valueOf(knltbTeamMatchResult.getSets().get(2).getAway()));
                    if (knltbTeamMatchResult.getSets().get(2).getHome() > knltbTeamMatchResult.getSets().get(2).getAway()) {
                        home++;
                        holder.tvHomeSet3.setTypeface(null, Typeface.BOLD);
                    } else if (knltbTeamMatchResult.getSets().get(2).getHome() < knltbTeamMatchResult.getSets().get(2).getAway()) {
                        away++;
                        holder.tvAwaySet3.setTypeface(null, Typeface.BOLD);
                    }

                }
            }
        } else {
            // With no sets, all score views are hidden and home and away stay 0, so no name is
            // bolded below.
            holder.tvHomeSet1.setVisibility(View.GONE);
            holder.tvHomeSet2.setVisibility(View.GONE);
            holder.tvHomeSet3.setVisibility(View.GONE);
            holder.tvAwaySet1.setVisibility(View.GONE);
            holder.tvAwaySet2.setVisibility(View.GONE);
            holder.tvAwaySet3.setVisibility(View.GONE);
        }

        // Reset before bolding because a recycled row may still show the previous row's winner in
        // bold.
        holder.tvHome1.setTypeface(null, Typeface.NORMAL);
        holder.tvHome2.setTypeface(null, Typeface.NORMAL);
        holder.tvAway1.setTypeface(null, Typeface.NORMAL);
        holder.tvAway2.setTypeface(null, Typeface.NORMAL);

        // Equal counts, including no sets at all, leave every name normal.
        if (home > away) {
            holder.tvHome1.setTypeface(null, Typeface.BOLD);
            holder.tvHome2.setTypeface(null, Typeface.BOLD);
        } else if (home < away) {
            holder.tvAway1.setTypeface(null, Typeface.BOLD);
            holder.tvAway2.setTypeface(null, Typeface.BOLD);
        }

        return rowView;
    }

    /**
     * Returning 0 for a null list means the list view never calls getView, so get is never called
     * on null.
     */
    @Override
    public int getCount() {
        if (knltbTeamMatchResults == null) {
            return 0;
        }
        return knltbTeamMatchResults.size();
    }

}
