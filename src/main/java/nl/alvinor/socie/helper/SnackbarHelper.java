/*
 * Success and error variants pick a color and an icon string, then funnel into showSocieSnackbar.
 * That method builds a TopSnackbarView and adds it to the parent found by getSnackbarParentView. A
 * null context makes every entry point return without doing anything.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.TopSnackbarView;

/**
 * Shows a snackbar at the top of a visible bottom sheet, or else of the activity's decor view.
 * The snackbar starts below the toolbar when the parent view contains a view with id toolbar.
 */
public final class SnackbarHelper {

    private SnackbarHelper() {
    }

    public static void showSocieSnackbar(Context context, CharSequence message, CharSequence icon, @ColorInt int backgroundColor) {
        if (context == null)
            return;

        ViewGroup snackbarParent = getSnackbarParentView(context);
        if (snackbarParent == null)
            return;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View toolbar = snackbarParent.findViewById(R.id.toolbar);
        if (toolbar != null) {
            Rect childRect = new Rect();
            // The empty rect is converted from the toolbar's coordinates into the parent's, which
            // gives the toolbar's top inside the parent. Adding its height places the snackbar
            // just below it. For example, a top of 24 plus a height of 56 gives a margin of 80.
            snackbarParent.offsetDescendantRectToMyCoords(toolbar, childRect);
            lp.topMargin = childRect.top + toolbar.getHeight();
        }

        TopSnackbarView snackbar = new TopSnackbarView(context);
        snackbar.setLayoutParams(lp);
        // A color value of 0 keeps the view's own background.
        if (backgroundColor != 0) {
            snackbar.setBackgroundColor(backgroundColor);
        }
        snackbar.setText(message, icon);
        snackbar.startShowAnimation();
        // It is added as the last child, so it draws above the parent's other children.
        snackbarParent.addView(snackbar);
    }

    private static ViewGroup getSnackbarParentView(Context context) {
        // Visible dialog fragments are checked first, so the snackbar lands inside the dialog's
        // own window and not in the activity window beneath it.
        List<Fragment> children = ContextHelper.getChildFragmentsRecursive(context);
        for (Fragment child : children) {
            if (child instanceof DialogFragment && child.getView() != null && child.isVisible()) {
                // Only dialogs whose window contains the Material design_bottom_sheet container
                // qualify. Other dialogs are skipped.
                View view = getBottomSheetView(child.getView().getRootView());
                if (view instanceof ViewGroup)
                    return (ViewGroup) view;
            }
        }

        // This is reached only when no visible bottom sheet dialog was found, and here the context
        // must resolve to an Activity.
        Activity activity = Util.getActivityByContext(context);
        View rootView = activity.getWindow().getDecorView();

        View view = getBottomSheetView(rootView);
        if (view instanceof ViewGroup)
            return (ViewGroup) view;

        if (rootView instanceof ViewGroup)
            return (ViewGroup) rootView;

        return null;
    }

    private static View getBottomSheetView(View rootView) {
        if (rootView == null)
            return null;

        return rootView.findViewById(R.id.design_bottom_sheet);
    }

    public static void showSocieSuccessSnackbar(Context context, CharSequence message) {
        if (context == null)
            return;

        int color = context.getResources().getColor(R.color.btnPrimaryGreen);
        showSocieSnackbar(context, message, context.getString(R.string.fa_check), color);
    }

    public static void showSocieSuccessSnackbar(Context context, @StringRes int message) {
        if (context == null)
            return;

        showSocieSuccessSnackbar(context, context.getString(message));
    }

    public static void showSocieErrorSnackbar(Context context, CharSequence message) {
        if (context == null)
            return;

        int color = context.getResources().getColor(R.color.btnPrimaryRed);
        showSocieSnackbar(context, message, context.getString(R.string.fa_times), color);
    }

    public static void showSocieErrorSnackbar(Context context, @StringRes int message) {
        if (context == null)
            return;

        showSocieErrorSnackbar(context, context.getString(message));
    }

    public static void showSocieErrorSnackbar(Context context, ErrorMessage errorMessage) {
        if (context == null)
            return;

        CharSequence message;
        if (errorMessage != null && !TextUtils.isEmpty(errorMessage.getErrorMessage())) {
            message = errorMessage.getErrorMessage();
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            message = context.getString(R.string.common_failed_to_connect_old_version);
        } else {
            message = context.getString(R.string.common_request_failed);
        }

        showSocieErrorSnackbar(context, message);
    }
}
