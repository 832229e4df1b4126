/*
 * Shows a bottom sheet where a trainer reviews an activity's attendance before handing it in. The
 * constructor splits the activity's attendants once into present and absent lists, which feed two
 * horizontal lists and their count labels. The hand-in button blocks cancelling, shows a loading
 * view and sends the whole activity through VolleyFeedLoader. The response listener dismisses the
 * sheet on success and on failure. Only on success does it also call the saved listener, flag the
 * activity id and the module-plus-activity id in DataController for refreshing, and log an
 * analytics event.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.util.UtilAnalytics;

public class TrainerSaveAttendanceListBottomSheet extends BottomSheetDialog {

    /**
     * Filled only by initAttendances, before either adapter receives it; absentAttendances below
     * is filled the same way.
     */
    private final Collection<AllUnitedActivityAttendance> presentAttendances = new ArrayList<>();
    private final Collection<AllUnitedActivityAttendance> absentAttendances = new ArrayList<>();
    private final String moduleId;
    private final AllUnitedActivity activity;
    /**
     * Called only after a successful hand-in, never when the sheet is closed or the request fails;
     * it reuses the DismissListener type, so callers receive this dialog as its argument.
     */
    private DialogInterface.OnDismissListener onSavedListener;

    public TrainerSaveAttendanceListBottomSheet(Context context, String moduleId, AllUnitedActivity activity) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        // setContentView has to run before any findViewById below. initAttendances must also run
        // before the two list setups, because each adapter is handed a list that must already be
        // filled.
        setContentView(R.layout.trainer_save_attendance_bottom_sheet);

        this.moduleId = moduleId;
        this.activity = activity;

        initAttendances();
        initPresentRecyclerView();
        initAbsentRecyclerView();
        findViewById(R.id.close_button).setOnClickListener(new OnCloseClickListener());
        findViewById(R.id.hand_in_button).setOnClickListener(new OnHandInClickListener());

        updateView();
    }

    public void setOnSavedListener(DialogInterface.OnDismissListener onSavedListener) {
        this.onSavedListener = onSavedListener;
    }

    /**
     * Attendants whose trainerCategory is neither PRESENT nor ABSENT go into neither list, so they
     * are neither shown nor counted on this sheet.
     */
    private void initAttendances() {
        for (AllUnitedActivityAttendance attendance : activity.attendants) {
            if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.PRESENT) {
                presentAttendances.add(attendance);
            } else if (attendance.trainerCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
                absentAttendances.add(attendance);
            }
        }
    }

    /**
     * Same setup as initAbsentRecyclerView but for the present list; the horizontal
     * LinearLayoutManager lays the attendants out in a single scrolling row.
     */
    private void initPresentRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        SaveAttendantsAdapter adapter = new SaveAttendantsAdapter();
        adapter.setAttendances(presentAttendances);

        RecyclerView recyclerView = findViewById(R.id.present_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initAbsentRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        SaveAttendantsAdapter adapter = new SaveAttendantsAdapter();
        adapter.setAttendances(absentAttendances);

        RecyclerView recyclerView = findViewById(R.id.absent_recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void updateView() {
        updateHeader();
        updateCounts();
    }

    private void updateHeader() {
        ActivityHeaderView headerView = findViewById(R.id.header_view);
        headerView.setActivity(activity);
    }

    /**
     * For each group, shows the icon, count label and list only when the group has entries, and
     * hides all three otherwise. For example, three present attendants fill the present string
     * resource with "3", while zero absent attendants remove the absent section entirely.
     */
    private void updateCounts() {
        TextView iconTextView = findViewById(R.id.present_icon_text_view);
        TextView textView = findViewById(R.id.present_count_text_view);
        RecyclerView recyclerView = findViewById(R.id.present_recycler_view);

        if (!presentAttendances.isEmpty()) {
            String presentText = getContext().getString(R.string.allunited_activities_number_present, String.valueOf(presentAttendances.size()));

            iconTextView.setVisibility(View.VISIBLE);
            textView.setText(presentText);
            textView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            iconTextView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        iconTextView = findViewById(R.id.absent_icon_text_view);
        textView = findViewById(R.id.absent_count_text_view);
        recyclerView = findViewById(R.id.absent_recycler_view);

        if (!absentAttendances.isEmpty()) {
            String absentText = getContext().getString(R.string.allunited_activities_number_absent, String.valueOf(absentAttendances.size()));

            iconTextView.setVisibility(View.VISIBLE);
            textView.setText(absentText);
            textView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            iconTextView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private final class OnCloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    private class OnHandInClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Stops back presses and outside taps from cancelling the sheet while the request
            // runs; the loading view stays visible until a response callback dismisses the sheet.
            setCancelable(false);

            findViewById(R.id.loading_animation_view).setVisibility(View.VISIBLE);

            OnHandInResponseListener listener = new OnHandInResponseListener(getContext());
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, getContext());
            // The whole activity is sent, not the two local lists; those lists only mirror the
            // trainerCategory values of its attendants.
            loader.registerAllUnitedActivityMany(moduleId, activity);
        }
    }

    private final class OnHandInResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnHandInResponseListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            // The sheet is dismissed before the saved listener runs, so the listener sees a closed
            // dialog.
            dismiss();

            if (onSavedListener != null) {
                onSavedListener.onDismiss(TrainerSaveAttendanceListBottomSheet.this);
            }

            // Flags both the bare activity id and the module id directly followed by the activity
            // id, so screens that check either key in DataController know to reload.
            DataController.getInstance().setObjectIdToUpdate(activity.id);
            DataController.getInstance().setObjectIdToUpdate(moduleId + activity.id);
            UtilAnalytics.logEvent(TrainerSaveAttendanceListBottomSheet.this.getContext(), "ALLUNITED_ACTIVITY_REGISTERED_ATTENDANCE_LIST");
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // The base listener handles the failure first, then the sheet closes without calling
            // the saved listener.
            super.onRequestFailed(statusCode, errorMessage);

            dismiss();
        }
    }
}
