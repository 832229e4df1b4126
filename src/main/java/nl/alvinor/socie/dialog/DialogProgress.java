/*
 * Shows a spinner dialog with an optional title and message that the user cannot dismiss. setTitle
 * and setMessage must be called before the dialog is shown, because their values are read only in
 * onCreateDialog.
 */
package nl.alvinor.socie.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import nl.alvinor.socie.R;

public class DialogProgress extends DialogFragment {

    private String title;
    private String message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);

        // A null or empty title or message leaves the layout's default text in place.
        if (title != null && title.length() > 0) {
            tvTitle.setText(title);
        }

        if (message != null && message.length() > 0) {
            tvMessage.setText(message);
        }

        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        // Tints the indeterminate spinner with the app's primary blue.
        progressBar.getIndeterminateDrawable().setColorFilter(getActivity().getResources().getColor(R.color.btnPrimaryBlue), PorterDuff.Mode.SRC_IN);

        // Back presses and outside taps do not close it, so the caller must dismiss it.
        setCancelable(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setView(view);

        return builder.create();
    }

    public void setTitle(String _title) {
        this.title = _title;
    }

    public void setMessage(String _message) {
        this.message = _message;
    }


}
