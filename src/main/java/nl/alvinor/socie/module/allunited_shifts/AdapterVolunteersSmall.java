/*
 * Lists a shift's volunteers as compact WidgetVolunteerSmall items. The shift comes from
 * setAllUnitedShift rather than a constructor, and setVolunteers copies a new list in and redraws
 * every item. Each bind passes the current shift and the volunteer at that position to the widget.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;

public class AdapterVolunteersSmall extends RecyclerView.Adapter<AdapterVolunteersSmall.WidgetVolunteerViewHolder> {

    static class WidgetVolunteerViewHolder extends RecyclerView.ViewHolder {
        private WidgetVolunteerSmall widget;

        public WidgetVolunteerViewHolder(WidgetVolunteerSmall widget) {
            super(widget);
            this.widget = widget;
        }
    }

    private ArrayList<AllUnitedShiftVolunteer> volunteers = new ArrayList<>();
    private AllUnitedShift allUnitedShift;

    public void setAllUnitedShift(AllUnitedShift allUnitedShift) {
        // Read again on every bind, so it should be set before rows bind. Until then widgets
        // receive a null shift.
        this.allUnitedShift = allUnitedShift;
    }

    /**
     * The input is copied into the adapter's own list, replacing the old contents, and every item
     * is rebound.
     */
    public void setVolunteers(List<AllUnitedShiftVolunteer> volunteers) {
        this.volunteers.clear();
        this.volunteers.addAll(volunteers);
        notifyDataSetChanged();
    }

    @Override
    public WidgetVolunteerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both dimensions wrap the content, so each item takes only the space its widget needs.
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WidgetVolunteerSmall widget = new WidgetVolunteerSmall(viewGroup.getContext());
        widget.setLayoutParams(params);

        return new WidgetVolunteerViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(WidgetVolunteerViewHolder widget, int position) {
        AllUnitedShiftVolunteer volunteer = volunteers.get(position);
        // Because the current shift is passed on each bind, a change of shift reaches rows as they
        // are rebound.
        widget.widget.updateContents(allUnitedShift, volunteer);

    }

    @Override
    public int getItemCount() {
        return volunteers.size();
    }
}
