/*
 * Finds the loading-view children inside a root view, tints the progress bar and icon with the
 * primary icon colour, and switches them between a loading state (progress bar only) and a result
 * state (icon, text and an optional button). Every init overload ends in the three-argument one.
 * That one must run before any other call, because the string overloads of setText and
 * setButton1WithListener read the context it stores. init leaves the view in the loading state but
 * hidden, so a caller shows it with loading() or noResults(). Any of the views may be missing from
 * the layout, and each use of them checks for null first.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentWebView;
import nl.alvinor.socie.model.Module;

/**
 * Shows the loading view of a screen (the views with ids loading_view, loading_view_progress_bar, loading_view_icon,
 * loading_view_text and loading_view_button in its layout): a progress bar while loading, or an icon, text and an
 * optional button when there is nothing to show. The view keeps its state while it is hidden.
 */
public class LoadingViewHelper {

    /**
     * Stored by init and used to resolve string resources and to load Font Awesome icons.
     */
    private Context context;
    /**
     * Module whose icon noResults shows; when it is null, no icon is shown.
     */
    private Module module;

    private View loadingView;
    private ProgressBar progressBar;
    private TextView iconTextView;
    private TextView textView;
    private TextView button;

    public void init(Activity activity) {
        init(activity, null);
    }

    public void init(Activity activity, Module module) {
        // android.R.id.content is the activity's content root, so the lookup covers the whole
        // layout.
        init(activity, activity.findViewById(android.R.id.content), module);
    }

    public void init(Context context, View view, Module module, @ColorInt int backgroundColor) {
        init(context, view, module);

        // The colour is set after the base init because that is where loadingView is looked up; it
        // stays null when the layout has no loading view.
        if (loadingView != null) {
            loadingView.setBackgroundColor(backgroundColor);
        }
    }

    public void init(Context context, View view, Module module) {
        this.context = context;
        this.module = module;

        // A null root skips the lookup, so views found by an earlier init stay in the fields.
        if (view != null) {
            loadingView = view.findViewById(R.id.loading_view);
            progressBar = view.findViewById(R.id.loading_view_progress_bar);
            iconTextView = view.findViewById(R.id.loading_view_icon);
            textView = view.findViewById(R.id.loading_view_text);
            button = view.findViewById(R.id.loading_view_button);
        }

        if (progressBar != null) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ColorHelper.getPrimaryIconColor(context)));
        }
        if (iconTextView != null) {
            iconTextView.setTextColor(ColorHelper.getPrimaryIconColor(context));
        }

        // The state is reset before hiding, so a later plain show() shows the progress bar and not
        // the icon and text of an earlier result.
        setLoadingState();
        hide();
    }

    /**
     * Shows the progress bar.
     */
    public void loading() {
        setLoadingState();
        show();
    }

    /**
     * Shows the module's icon and a "no results" text instead of the progress bar.
     */
    public void noResults() {
        // The button is hidden as well, so a button set earlier with setButton1WithListener does
        // not stay on the no-results screen.
        setVisibility(progressBar, View.GONE);
        setVisibility(button, View.GONE);

        // Without a module the icon is null, which setIcon turns into a hidden icon view.
        setIcon(module != null ? module.getIconFa() : null);
        setText(R.string.common_status_no_results);

        show();
    }

    public void show() {
        setVisibility(loadingView, View.VISIBLE);
    }

    public void hide() {
        setVisibility(loadingView, View.GONE);
    }

    public void setText(@StringRes int textRes) {
        setText(context.getString(textRes));
    }

    public void setText(String text) {
        if (textView == null) {
            return;
        }

        // Null or empty text hides the text view rather than leaving an empty line.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param icon Font Awesome icon, as "FAS_f00c" or as the icon's character
     */
    public void setIcon(String icon) {
        if (iconTextView == null) {
            return;
        }

        if (TextUtils.isEmpty(icon)) {
            iconTextView.setVisibility(View.GONE);
        } else {
            // FontAwesomeHelper takes care of both icon forms, the "FAS_" code and the plain
            // character.
            FontAwesomeHelper.getInstance(context).setIconFa(iconTextView, icon);
            iconTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the button; a click calls the fragment's onLoadingViewButtonClicked.
     */
    public void setButton1WithListener(Fragment fragment, String text) {
        setButton1WithListener(text, view -> {
            // Any fragment other than these two gets a listener that does nothing on a click.
            if (fragment instanceof FragmentWebView) {
                ((FragmentWebView) fragment).onLoadingViewButtonClicked();
            } else if (fragment instanceof FragmentHockeyDwf) {
                ((FragmentHockeyDwf) fragment).onLoadingViewButtonClicked();
            }
        });
    }

    public void setButton1WithListener(@StringRes int textRes, View.OnClickListener onClickListener) {
        setButton1WithListener(context.getString(textRes), onClickListener);
    }

    /**
     * Without a button in the layout, the text and the listener are dropped.
     */
    private void setButton1WithListener(String text, View.OnClickListener onClickListener) {
        if (button == null) {
            return;
        }

        button.setText(text);
        button.setOnClickListener(onClickListener);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * The state shared by init and loading: only the progress bar is visible.
     */
    private void setLoadingState() {
        setVisibility(progressBar, View.VISIBLE);
        setVisibility(iconTextView, View.GONE);
        setVisibility(textView, View.GONE);
        setVisibility(button, View.GONE);
    }

    /**
     * Null-safe, because any child may be missing from the layout.
     */
    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
