/*
 * Shows the attendances of one activity as rows of an expandable list built on the shared
 * expandable adapter base. setAttendants hands the attendances to the base through setItems.
 * getItemViewType keeps any positive type the base reports and maps every other position to the
 * attendance type. Creation and binding handle only that type themselves and leave all other view
 * types to the base. Each attendance row is bound with the single activity given at construction
 * plus the attendance at its position.
 */
package nl.alvinor.socie.module.allunited.activities.detail;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.widget.ExpandableRecyclerViewAdapter;

public class AttendantsAdapter extends ExpandableRecyclerViewAdapter {

    private static final int COLLAPSED_MEMBERSHIP_COUNT = 6;

    private static final int ATTENDANT_VIEW_TYPE = 1;

    private final AllUnitedActivity activity;

    public AttendantsAdapter(AllUnitedActivity activity) {
        // The base constructor receives six, the collapsed count named by the constant.
        super(COLLAPSED_MEMBERSHIP_COUNT);
        this.activity = activity;
    }

    public void setAttendants(AllUnitedActivityAttendance... attendances) {
        setItems(Arrays.asList(attendances));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ATTENDANT_VIEW_TYPE) {
            ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            AttendanceView view = new AttendanceView(parent.getContext());
            RecyclerView.ViewHolder holder = new AttendanceViewHolder(view);
            holder.itemView.setLayoutParams(params);
            return holder;
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AttendanceViewHolder) {
            // The cast relies on getItemViewType having chosen the attendance type here, which it
            // does only when the base reported no positive type of its own.
            AllUnitedActivityAttendance attendance = (AllUnitedActivityAttendance) getItem(position);
            ((AttendanceViewHolder) holder).view.setActivityAttendance(activity, attendance);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType > 0) {
            return viewType;
        }

        return ATTENDANT_VIEW_TYPE;
    }

    private static final class AttendanceViewHolder extends RecyclerView.ViewHolder {

        private final AttendanceView view;

        private AttendanceViewHolder(@NonNull AttendanceView view) {
            super(view);
            this.view = view;
        }
    }
}
