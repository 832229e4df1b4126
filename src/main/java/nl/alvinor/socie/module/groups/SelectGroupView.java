/*
 * Frame layout that only inflates the select_group_view layout into itself and adds no behaviour.
 */
package nl.alvinor.socie.module.groups;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import nl.alvinor.socie.R;

public class SelectGroupView extends FrameLayout {
    public SelectGroupView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.select_group_view, this);
    }
}
