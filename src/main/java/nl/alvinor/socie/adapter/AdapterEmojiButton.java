/*
 * ArrayAdapter that shows a list of emoji strings for selection, with one TextView per row. The
 * parent is built without a data list, so the count, item and view overrides read the emojies
 * field instead.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import nl.alvinor.socie.R;

public class AdapterEmojiButton extends ArrayAdapter<String> {

    private final Context context;
    private List<String> emojies;

    public AdapterEmojiButton(@NonNull Context context, @NonNull List<String> objects) {
        // No list is passed to the parent, whose own list stays empty, so the overrides below
        // supply the count, the items and the views.
        super(context, R.layout.view_emoji_select);
        this.context = context;
        this.emojies = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final String emoji = emojies.get(position);

        View view = convertView;

        // The layout is inflated and its holder is stored only for a new row; a recycled row
        // reuses both.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.view_emoji_select, null);

            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvEmoji = convertView.findViewById(R.id.tvEmoji);
            convertView.setTag(viewHolder);
        }

        // view holder
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // The text is reset on every bind, so a recycled row never keeps a previous emoji.
        viewHolder.tvEmoji.setText(emoji);

        return convertView;
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        if (emojies == null) return 0;
        return emojies.size();
    }

    @Override
    public String getItem(int position) {
        return emojies.get(position);
    }

    static class ViewHolder {
        public TextView tvEmoji;
    }
}
