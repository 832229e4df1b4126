/*
 * Confirmation sheet shown after a reservation is made. It takes its title and body from the court
 * reservations module's preferences when those are set and non-empty; otherwise the layout's own
 * texts stay. The button only dismisses it.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.court_time;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Module;

public class ReservationCreatedDialog extends BottomSheetDialog {

    public ReservationCreatedDialog(@NonNull Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);

        setContentView(R.layout.reservation_created_dialog);

        // Looked up by type from the shared data controller; a missing module or missing
        // preferences leaves both texts untouched.
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");

        if (module != null && module.getPreferences() != null) {
            // Each text is replaced on its own, so a custom title can pair with the default body.
            if (!TextUtils.isEmpty(module.getPreferences().getReservationConfirmTitle())) {
                TextView titleTextView = findViewById(R.id.title_text_view);
                titleTextView.setText(module.getPreferences().getReservationConfirmTitle());
            }
            if (!TextUtils.isEmpty(module.getPreferences().getReservationConfirmContent())) {
                TextView contentTextView = findViewById(R.id.content_text_view);
                contentTextView.setText(module.getPreferences().getReservationConfirmContent());
            }
        }

        View gotItButton = findViewById(R.id.got_it_button);

        gotItButton.setOnClickListener(v -> dismiss());
    }
}
