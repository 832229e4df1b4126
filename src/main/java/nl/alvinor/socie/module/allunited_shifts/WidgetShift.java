/*
 * Renders one shift as a tappable card: a header with the shift's name, time and description, a
 * horizontal strip of volunteers, and a status row for the signed-in member. updateContents stores
 * the module id and shift, hands the shift to the volunteers adapter and the header, then rebuilds
 * the click target, volunteer strip and status. The card intercepts every touch, so a tap anywhere
 * opens the shift's detail screen with the shift and module ids.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.Membership;

public class WidgetShift extends FrameLayout {

    /**
     * Created once with the view and reused for every shift bound through updateContents.
     */
    private final AdapterVolunteersSmall adapterVolunteers = new AdapterVolunteersSmall();

    private String moduleId;
    private AllUnitedShift allUnitedShift;

    private WidgetShiftHeader widgetShiftHeader;
    private View statusView;
    private TextView statusIcon;
    private TextView statusText;
    private RecyclerView recyclerVolunteers;

    public WidgetShift(@NonNull Context context) {
        this(context, null);
    }

    public WidgetShift(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_shift, this);

        widgetShiftHeader = findViewById(R.id.widget_shift_header);
        recyclerVolunteers = findViewById(R.id.recycler_volunteers);
        statusView = findViewById(R.id.status_view);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_text);

        setupVolunteers();
    }

    private void setupVolunteers() {
        // Horizontal layout, so the volunteers scroll as a single row.
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerVolunteers.setLayoutManager(lm);
        recyclerVolunteers.setAdapter(adapterVolunteers);
    }

    public void updateContents(String moduleId, AllUnitedShift allUnitedShift) {
        this.moduleId = moduleId;
        this.allUnitedShift = allUnitedShift;

        // The adapter receives the shift before updateVolunteers passes it the volunteer list.
        adapterVolunteers.setAllUnitedShift(allUnitedShift);

        widgetShiftHeader.updateContents(allUnitedShift);
        updateClickListener();
        updateVolunteers();
        updateStatus();
    }

    private void updateClickListener() {
        // The listener reads the fields when clicked, not when it is set, so it opens whichever
        // shift was bound last.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The detail screen receives its arguments under the keys shift_id and module_id.
                args.putString("shift_id", allUnitedShift.getId());
                args.putString("module_id", moduleId);
                NavigationHelper.navigate(getContext(), R.id.shift_fragment, args);
            }
        });
    }

    private void updateVolunteers() {
        // Hidden by default. The strip is shown only for shifts that have not ended and are still
        // open for registration, and ShiftHelper decides which volunteers appear.
        recyclerVolunteers.setVisibility(GONE);

        if (allUnitedShift.getEndDateTime().isBeforeNow() || !allUnitedShift.isRegistrationOpen) {
            return;
        }

        // Get volunteers to actually display
        List<AllUnitedShiftVolunteer> volunteers = ShiftHelper.getVisibleVolunteers(allUnitedShift);

        adapterVolunteers.setVolunteers(volunteers);
        recyclerVolunteers.setVisibility(VISIBLE);
    }

    private void updateStatus() {

        // Hidden for ended shifts and when the signed-in member has no entry on this shift.
        // Otherwise a yellow hand icon marks that the member made their place available, and a
        // green check marks a plain registration.
        statusView.setVisibility(GONE);

        if (allUnitedShift.getEndDateTime().isBeforeNow()) {
            return;
        }

        Membership meMembership = DataController.getInstance().getMeMembership();
        AllUnitedShiftVolunteer volunteer = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, meMembership);

        if (volunteer != null) {
            statusView.setVisibility(VISIBLE);

            if (volunteer.isReleased()) {
                statusIcon.setBackground(getResources().getDrawable(R.drawable.btn_primary_yellow));
                statusIcon.setText(getResources().getString(R.string.fa_hand_paper));
                statusText.setText(getResources().getString(R.string.allunited_shifts_you_made_available));
            } else {
                statusIcon.setBackground(getResources().getDrawable(R.drawable.btn_primary_green));
                statusIcon.setText(getResources().getString(R.string.fa_check));
                statusText.setText(getResources().getString(R.string.allunited_shifts_you_registered));
            }

        } else {
            statusView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
