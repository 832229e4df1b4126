/*
 * A titled container that sends the one-argument addView and removeAllViews into an inner group
 * from its layout. Callers can fill the section as if it were a plain ViewGroup while the title
 * stays in place.
 */
package nl.alvinor.socie.module.account.privacy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import nl.alvinor.socie.R;

public class VisibleProfileDataGroupView extends FrameLayout {
    private final TextView titleTextView;
    private final ViewGroup profileDataViewGroup;

    public VisibleProfileDataGroupView(@NonNull Context context) {
        this(context, null);
    }

    public VisibleProfileDataGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.profile_data_group_view, this);

        titleTextView = findViewById(R.id.title_text_view);
        profileDataViewGroup = findViewById(R.id.profile_data_view_group);
    }

    public void setTitle(@StringRes int titleResId) {
        titleTextView.setText(titleResId);
    }

    @Override
    public void addView(View child) {
        // Only this overload is redirected; the other addView overloads still add to the outer
        // FrameLayout.
        profileDataViewGroup.addView(child);
    }

    @Override
    public void removeAllViews() {
        // Clears only the inner rows, while the title and the inner container remain.
        profileDataViewGroup.removeAllViews();
    }
}
