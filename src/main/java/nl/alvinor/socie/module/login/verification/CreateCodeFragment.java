/*
 * Lets the user choose a code of CODE_LENGTH characters, typed twice, and stores it under
 * AUTH_CODE in SecurePreferences. The continue button is enabled only while both fields hold
 * exactly that many characters. A matching pair also marks the user authenticated in
 * DataController and finishes the hosting activity with RESULT_OK.
 */
package nl.alvinor.socie.module.login.verification;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.util.Util;

public class CreateCodeFragment extends Fragment {

    /**
     * Used for the instruction text and the enable check, so it is also the only accepted length.
     */
    private static final int CODE_LENGTH = 4;

    private EditText codeEditText;
    private EditText repeatCodeEditText;
    private View continueButton;

    private final class CodeTextWatcher extends TextWatcherAdapter {
        @Override
        public void afterTextChanged(Editable s) {
            // Enable button when both codes are complete
            continueButton.setEnabled(codeEditText.length() == CODE_LENGTH && repeatCodeEditText.length() == CODE_LENGTH);
        }
    }

    public CreateCodeFragment() {
        super(R.layout.create_code_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView createCodeTextView = view.findViewById(R.id.create_code_text_view);
        createCodeTextView.setText(getString(R.string.create_code_text, CODE_LENGTH));

        codeEditText = view.findViewById(R.id.code_edit_text);
        // Each field gets its own watcher instance, and each watcher checks both lengths together.
        codeEditText.addTextChangedListener(new CodeTextWatcher());

        repeatCodeEditText = view.findViewById(R.id.repeat_code_edit_text);
        repeatCodeEditText.addTextChangedListener(new CodeTextWatcher());

        continueButton = view.findViewById(R.id.continue_button);
        // Starts disabled because both fields start empty.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(v -> createCode());

        TextViewHelper.showKeyboard(codeEditText);
    }

    private void createCode() {
        String code = codeEditText.getText().toString();
        if (!code.equals(repeatCodeEditText.getText().toString())) {
            ToastHelper.showSocieToast(getContext(), R.string.create_code_no_match, R.string.fa_exclamation_triangle);
            // Clearing the repeat field also disables the button through its watcher, so the user
            // must type the repeat again.
            repeatCodeEditText.setText(null);
            return;
        }

        // The code is stored before the user is flagged as authenticated and before the activity
        // reports RESULT_OK.
        new SecurePreferences(requireContext()).put("AUTH_CODE", code);
        DataController.getInstance().setUserAuthenticated(true);

        Util.hideKeyboard(continueButton);
        Activity activity = requireActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
