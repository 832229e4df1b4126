/*
 * List adapter for recorded contractions, with one row for each showing a number, its duration and
 * the interval before it. Rows are numbered downward from the list size. The row at index 0
 * replaces the interval with a clock animation.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.model.Contraction;

public class AdapterContractions extends ArrayAdapter<Contraction> {

    private final Context context;
    private final List<Contraction> contractions;

    public AdapterContractions(@NonNull Context context, @NonNull List<Contraction> objects) {
        super(context, R.layout.adapter_view_contraction, objects);
        this.context = context;
        this.contractions = objects;

    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final Contraction item = contractions.get(position);

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.adapter_view_contraction, null);

            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.llAnimation = convertView.findViewById(R.id.llAnimation);
            viewHolder.animation_view = convertView.findViewById(R.id.animation_view);
            viewHolder.tvCount = convertView.findViewById(R.id.tvCount);
            viewHolder.tvDuration = convertView.findViewById(R.id.tvDuration);
            viewHolder.tvInterval = convertView.findViewById(R.id.tvInterval);

            convertView.setTag(viewHolder);
        }

        // view holder
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Numbers count down by position. With 5 contractions, index 0 reads as contraction 5 and
        // index 4 reads as contraction 1.
        viewHolder.tvCount.setText(context.getString(R.string.common_separate_space, context.getString(R.string.contraction_timer_contraction), String.valueOf(contractions.size() - position)));
        viewHolder.tvDuration.setText(DateHelper.getElapsedTime(item.getDuration()));

        // Index 0 hides the interval and shows the animation, and every other row does the
        // reverse. Both branches set both views so that a recycled row does not keep the other
        // state.
        if (position == 0) {
            viewHolder.llAnimation.setVisibility(View.VISIBLE);
            // Lottie loads this name as a path in the app's assets each time row 0 is bound.
            viewHolder.animation_view.setAnimation("lottie/clock.json");
            viewHolder.tvInterval.setVisibility(View.GONE);
        } else {
            viewHolder.llAnimation.setVisibility(View.GONE);
            viewHolder.tvInterval.setVisibility(View.VISIBLE);
            // Row 0 takes this branch only if the adapter is rebound after more contractions are
            // added, at which point it shows its own stored interval.
            viewHolder.tvInterval.setText(DateHelper.getElapsedTime(item.getInterval()));
        }


        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (contractions == null) return 0;
        return contractions.size();
    }

    static class ViewHolder {
        LinearLayout llAnimation;
        LottieAnimationView animation_view;
        TextView tvCount;
        TextView tvDuration;
        TextView tvInterval;
    }
}
