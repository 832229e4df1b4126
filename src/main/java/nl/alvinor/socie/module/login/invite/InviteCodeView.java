/*
 * Shows an invite code as six separate character boxes backed by a single EditText from the
 * inflated layout. Input passes through a filter that rejects any chunk containing something other
 * than a letter or digit and upper-cases the rest. Every text change redraws the boxes. Clicking
 * the view or requesting focus brings up the keyboard for the EditText.
 */
package nl.alvinor.socie.module.login.invite;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.helper.TextViewHelper;

public class InviteCodeView extends FrameLayout implements View.OnClickListener {

	private final EditText codeEditText;
	/**
	 * Fixed at six boxes, matching the code length used by EnterInviteCodeFragment. Any characters
	 * beyond the sixth are not drawn.
	 */
	private final TextView[] characterTextViews = new TextView[6];

	public InviteCodeView(Context context) {
		this(context, null);
	}

	public InviteCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.invite_code_view, this);

		setOnClickListener(this);

		codeEditText = findViewById(R.id.code_edit_text);

		// Filters already set by the layout are kept, and the new filter is appended after them.
		ArrayList<InputFilter> inputFilters = new ArrayList<>(Arrays.asList(codeEditText.getFilters()));
		inputFilters.add(new AllCapsLetterOrDigitInputFilter());
		codeEditText.setFilters(inputFilters.toArray(new InputFilter[0]));
		codeEditText.addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				updateCharacterViews();
			}
		});

		characterTextViews[0] = findViewById(R.id.character_text_view_1);
		characterTextViews[1] = findViewById(R.id.character_text_view_2);
		characterTextViews[2] = findViewById(R.id.character_text_view_3);
		characterTextViews[3] = findViewById(R.id.character_text_view_4);
		characterTextViews[4] = findViewById(R.id.character_text_view_5);
		characterTextViews[5] = findViewById(R.id.character_text_view_6);

		updateCharacterViews();
	}

	public void setText(CharSequence text) {
		codeEditText.setText(text);
		updateCharacterViews();
	}

	public void addTextChangedListener(TextWatcher watcher) {
		codeEditText.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		requestFocus();
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		TextViewHelper.showKeyboard(codeEditText);
		updateCharacterViews();

		return super.requestFocus(direction, previouslyFocusedRect);
	}

	private void updateCharacterViews() {
		int length = codeEditText.length();

		int normalTextColor = getResources().getColor(R.color.txtPrimary);
		int placeholderTextColor = getResources().getColor(R.color.txtSecondaryLighter);

		for (int i = 0; i < characterTextViews.length; i++) {
			char character;
			int textColor;
			// Positions past the current length show a dash in the lighter placeholder colour.
			// With "AB1", boxes 4 to 6 read "-".
			if (i >= length) {
				character = '-';
				textColor = placeholderTextColor;
			} else {
				character = codeEditText.getText().charAt(i);
				textColor = normalTextColor;
			}

			TextView characterTextView = characterTextViews[i];
			characterTextView.setText(String.valueOf(character));
			characterTextView.setTextColor(textColor);
		}
	}

	// Invite codes only contain letters and numbers.
	private static class AllCapsLetterOrDigitInputFilter extends InputFilter.AllCaps {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				// One bad character rejects the whole inserted chunk by returning an empty
				// replacement. So pasting "ab-1" inserts nothing, while "ab12" becomes "AB12"
				// through AllCaps.
				if (!Character.isLetterOrDigit(source.charAt(i))) {
					return "";
				}
			}

			return super.filter(source, start, end, dest, dstart, dend);
		}
	}
}
