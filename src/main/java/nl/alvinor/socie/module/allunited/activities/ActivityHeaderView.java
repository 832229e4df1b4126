/*
 * Fills an inflated header layout with an activity's type colour, type text, name and time range.
 * The view shows nothing until setActivity stores an activity and redraws every part, in a fixed
 * order. Each update step reads the stored activity field directly, so a null activity would fail
 * in the first step.
 */
package nl.alvinor.socie.module.allunited.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;

import org.joda.time.format.DateTimeFormat;

public class ActivityHeaderView extends FrameLayout {

    private final View typeIconView;
    private final TextView typeTextView;
    private final TextView nameTextView;
    private final TextView beginEndDateTextView;
    private AllUnitedActivity activity;

    /**
     * Child views are looked up once, right after the layout is inflated into this frame, so these
     * ids must exist in activity_header_view.
     */
    public ActivityHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.activity_header_view, this);

        typeIconView = findViewById(R.id.type_icon_view);
        typeTextView = findViewById(R.id.type_text_view);
        nameTextView = findViewById(R.id.name_text_view);
        beginEndDateTextView = findViewById(R.id.begin_end_date_text_view);
    }

    public void setActivity(AllUnitedActivity activity)
    {
        this.activity = activity;

        updateView();
    }

    private void updateView()
    {
        updateTypeIcon();
        updateType();
        updateName();
        updateBeginEndTime();
    }

    private void updateTypeIcon()
    {
        // mutate gives this view its own drawable state, so recolouring it does not also recolour
        // other views that share the same background resource.
        Drawable background = typeIconView.getBackground().mutate();

        if (background instanceof GradientDrawable) {
            // typeColor must be a string Color.parseColor accepts, such as "#FF0000"; an unknown
            // value makes it throw IllegalArgumentException.
            int color = Color.parseColor(activity.typeColor);
            ((GradientDrawable) background).setColor(color);
        }
    }

    private void updateType()
    {
        // A null or empty type text hides the label rather than leaving a blank line.
        if (TextUtils.isEmpty(activity.typeText)) {
            typeTextView.setVisibility(GONE);
        } else {
            typeTextView.setText(activity.typeText);
            typeTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updateName()
    {
        if (TextUtils.isEmpty(activity.name)) {
            nameTextView.setVisibility(GONE);
        } else {
            nameTextView.setText(activity.name);
            nameTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updateBeginEndTime()
    {
        // Without a begin date the text view is left unchanged, keeping whatever text it held
        // before.
        if (activity.getBeginDate() == null) {
            return;
        }

        String beginTime = activity.getBeginDate().toString(DateTimeFormat.shortTime());

        if (activity.getEndDate() != null) {
            // Both times use the locale's short time format and are passed in begin, end order to
            // the common_separate_dash string, so 19:00 and 20:30 fill its two placeholders.
            String endTime = activity.getEndDate().toString(DateTimeFormat.shortTime());
            String timeRange = getContext().getString(R.string.common_separate_dash, beginTime, endTime);

            beginEndDateTextView.setText(timeRange);
        } else {
            beginEndDateTextView.setText(beginTime);
        }
    }
}
