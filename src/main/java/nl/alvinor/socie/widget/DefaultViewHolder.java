/*
 * A RecyclerView holder that only wraps the given item view and has no binding logic.
 */
package nl.alvinor.socie.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DefaultViewHolder extends RecyclerView.ViewHolder {

    public DefaultViewHolder(View itemView) {
        super(itemView);
    }
}
