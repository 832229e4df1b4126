/*
 * Search field that debounces typing. Each text change cancels the pending timer and tells the
 * listener whether the trimmed text has reached the minimum length. If it has, a new timer
 * schedules a delayed callback that reports back on the UI thread. The field also shows a search
 * icon, hides the keyboard on the search action, and shows a clear button while it holds text. The
 * listener, minimum length and delay are set by the caller and read on each change; both numbers
 * default to 0.
 */
package nl.alvinor.socie.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.util.Util;

@SuppressWarnings({"UnusedReturnValue", "unused", "WeakerAccess"})
public class SearchEditText extends FrameLayout {

    // Read on each text change and again when a timer fires, so replacing it also affects a
    // pending search.
    private OnSearchListener onSearchListener;
    // One timer per scheduled search; cancelling it drops the pending callback for older text.
    private Timer searchTimer;
    private int minimalSearchLength;
    private int searchDelayMillis;

    private final EditText editText;
    private final View clearButton;

    public SearchEditText(@NonNull Context context) {
        this(context, null);
    }

    public SearchEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.search_edit_text, this);

        TextDrawable searchIcon = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_search);
        searchIcon.setColor(getResources().getColor(R.color.txtSecondaryLighter));

        editText = findViewById(R.id.edit_text);
        editText.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        // The search key only hides the keyboard and consumes the action; the search itself is
        // driven by text changes.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Util.hideKeyboard(v);
                return true;
            }
            return false;
        });
        editText.addTextChangedListener(new SearchTextWatcher());

        clearButton = findViewById(R.id.clear_button);
        // Clearing the text runs the watcher, which reports the empty text and hides this button.
        clearButton.setOnClickListener(v -> editText.setText(null));
    }

    public void setMinimalSearchLength(int minimalSearchLength) {
        this.minimalSearchLength = minimalSearchLength;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setSearchDelayMillis(int searchDelayMillis) {
        this.searchDelayMillis = searchDelayMillis;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // The keyboard is shown after the current event, once focus has been handled.
        post(() -> TextViewHelper.showKeyboard(editText));
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    // A class with empty methods rather than an interface, so callers override only the callbacks
    // they need.
    public static class OnSearchListener {

        public void onLengthBelowMinimum(String searchText) {

        }

        public void onSearchStarted(String searchText) {

        }

        public void afterSearchDelay(String searchText) {

        }
    }

    private class SearchTextWatcher extends TextWatcherAdapter {

        @Override
        public void afterTextChanged(Editable s) {
            // The length check uses trimmed text, so spaces alone don't count toward the minimum,
            // while the clear button below goes by the raw text.
            String text = s.toString().trim();

            if (searchTimer != null) {
                searchTimer.cancel();
            }

            if (onSearchListener != null) {
                if (text.length() >= minimalSearchLength) {
                    // Example: with a minimum of 3 and a delay of 500 ms, typing "cat" reports
                    // onSearchStarted at once and afterSearchDelay 500 ms later, unless another
                    // change comes first.
                    searchTimer = new Timer();
                    searchTimer.schedule(new SearchTimerTask(text), searchDelayMillis);
                    onSearchListener.onSearchStarted(text);
                } else {
                    onSearchListener.onLengthBelowMinimum(text);
                }
            }

            if (s.length() == 0) {
                clearButton.setVisibility(GONE);
            } else {
                clearButton.setVisibility(VISIBLE);

                // Keep the text clear of the clear button
                editText.post(() -> editText.setPadding(editText.getPaddingLeft(),
                        editText.getPaddingTop(),
                        clearButton.getWidth(),
                        editText.getPaddingBottom()));
            }
        }
    }

    // Runs on the timer's background thread, not the UI thread.
    private final class SearchTimerTask extends TimerTask {

        private final String searchText;

        private SearchTimerTask(String searchText) {
            this.searchText = searchText;
        }

        @Override
        public void run() {
            // The listener is called only when the context resolves to an activity, and the call
            // is made on that activity's UI thread.
            Activity activity = Util.getActivityByContext(getContext());

            if (activity != null && onSearchListener != null) {
                activity.runOnUiThread(() -> onSearchListener.afterSearchDelay(searchText));
            }
        }
    }
}
