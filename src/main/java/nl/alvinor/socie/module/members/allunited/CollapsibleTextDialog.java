/*
 * Shows HTML text in a bottom sheet dialog that opens fully expanded and is closed by its done
 * button.
 */
package nl.alvinor.socie.module.members.allunited;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;

public class CollapsibleTextDialog extends BottomSheetDialog {

    private final String text;

    /**
     * The layout is set here, but the text is only rendered in onCreate, which runs when the
     * dialog is first shown.
     */
    public CollapsibleTextDialog(Context context, String text) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);
        setContentView(R.layout.collapsible_text_dialog);
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipping the collapsed state means dragging down dismisses the sheet rather than leaving
        // it half open.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        findViewById(R.id.done_button).setOnClickListener(new OnDoneClickListener());

        // The string is parsed as HTML, so tags in it become styling instead of showing literally.
        Spanned formattedText = Html.fromHtml(text);

        TextView textView = findViewById(R.id.text_view);
        textView.setText(formattedText);
    }

    private class OnDoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
