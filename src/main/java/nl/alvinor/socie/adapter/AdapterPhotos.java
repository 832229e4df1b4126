/*
 * Shows a list of image URLs with one SimpleDraweeView per row. The superclass gets no list, so
 * items and counts come only from the urls field through the overridden getItem and getCount.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import nl.alvinor.socie.R;

public class AdapterPhotos extends ArrayAdapter<String> {

    private final Context context;
    private ArrayList<String> urls;

    public AdapterPhotos(Context context, ArrayList<String> values) {
        super(context, R.layout.adapter_photo);

        this.context = context;
        this.urls = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String url = urls.get(position);
        View rowView = convertView;

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_photo, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imgPhoto = (SimpleDraweeView) rowView.findViewById(R.id.imgPhoto);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The previous image is cleared first, so a recycled row whose new URL is null or empty
        // ends up blank rather than showing a stale photo.
        holder.imgPhoto.setActualImageResource(0);

        if (url != null && url.length() > 0) {
            holder.imgPhoto.setImageURI(url);
        }

        return rowView;
    }

    @Override
    public String getItem(int position) {
        return this.urls.get(position);
    }

    static class ViewHolder {
        public SimpleDraweeView imgPhoto;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        if (urls == null)
            return 0;

        return urls.size();
    }
}
