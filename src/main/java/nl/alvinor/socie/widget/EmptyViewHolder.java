/*
 * A holder around a new blank View, used where an adapter needs a row that shows nothing.
 */
package nl.alvinor.socie.widget;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(Context context) {
        super(new View(context));
    }
}
