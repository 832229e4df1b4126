/*
 * Lists a shift's volunteers as full-width WidgetVolunteer rows. setVolunteers copies a new list
 * in and redraws every row, while the module id and shift given at construction are passed to each
 * row on binding. The showReleased flag is handed to each widget only when the widget is created.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;

public class AdapterVolunteers extends RecyclerView.Adapter<AdapterVolunteers.WidgetVolunteerViewHolder> {

    /**
     * Keeps the widget typed as WidgetVolunteer, so binding can call updateContents without a
     * cast.
     */
    static class WidgetVolunteerViewHolder extends RecyclerView.ViewHolder {
        private WidgetVolunteer widget;

        public WidgetVolunteerViewHolder(WidgetVolunteer widget) {
            super(widget);
            this.widget = widget;
        }
    }

    /**
     * An adapter-owned copy. Later changes to the list passed to setVolunteers do not reach it.
     */
    private ArrayList<AllUnitedShiftVolunteer> volunteers = new ArrayList<>();
    private String moduleId;
    private AllUnitedShift shift;
    private boolean showReleased = false;

    public  AdapterVolunteers(String moduleId, AllUnitedShift shift) {
        this.moduleId = moduleId;
        this.shift = shift;
    }

    public void setVolunteers(List<AllUnitedShiftVolunteer> volunteers) {
        // Clearing before adding replaces the contents. An empty input list leaves zero rows.
        this.volunteers.clear();
        this.volunteers.addAll(volunteers);
        notifyDataSetChanged();
    }

    @Override
    public WidgetVolunteerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Rows fill the parent's width and take their height from their content.
        ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WidgetVolunteer widget = new WidgetVolunteer(viewGroup.getContext());
        widget.setLayoutParams(params);
        // The flag is read only here, so a widget keeps the value that was current when it was
        // created.
        widget.setShowReleased(showReleased);

        return new WidgetVolunteerViewHolder(widget);
    }

    @Override
    public void onBindViewHolder(WidgetVolunteerViewHolder widget, int position) {
        AllUnitedShiftVolunteer volunteer = volunteers.get(position);
        widget.widget.updateContents(moduleId, shift, volunteer);
    }

    @Override
    public int getItemCount() {
        return volunteers.size();
    }

    /**
     * No refresh is triggered here, so only widgets created after this call see the new value.
     */
    public void setShowReleased(boolean showReleased) {
        this.showReleased = showReleased;
    }
}
