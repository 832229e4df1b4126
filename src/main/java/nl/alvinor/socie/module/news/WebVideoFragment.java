/*
 * Shows a view handed in through the constructor in a dialog that fills the window on a black
 * background, hiding the status bar on API 30 and up. When the framework rebuilds the fragment
 * with the no-argument constructor, there is no view, so the dialog closes itself.
 */
package nl.alvinor.socie.module.news;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class WebVideoFragment extends DialogFragment {

    /**
     * Kept only in memory, not in the fragment's arguments, so it does not survive recreation by
     * the system.
     */
    private final View view;

    public WebVideoFragment() {
        // The framework calls this constructor when recreating the fragment, so the view stays
        // null.
        this(null);
    }

    public WebVideoFragment(View view) {
        this.view = view;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Rebuilt without the web page's video view, as after a rotation: nothing is left to show
            dismissAllowingStateLoss();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            ColorDrawable back = new ColorDrawable(Color.BLACK);

            Window window = dialog.getWindow();
            // MATCH_PARENT for both width and height stretches the dialog window to full screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(back);

            // getInsetsController exists only from API 30, so on older devices the status bar
            // stays visible.
            if (Build.VERSION.SDK_INT >= 30) {
                WindowInsetsController controller = window.getInsetsController();
                controller.hide(WindowInsets.Type.statusBars());
            }
        }
    }
}
