/*
 * Confirms a submitted membership request. Its button closes the dialog that hosts the invite
 * flow.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.FragmentHelper;

public class RequestSubmittedFragment extends Fragment {

	public RequestSubmittedFragment() {
		super(R.layout.request_submitted_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((Button) view.findViewById(R.id.got_it_button)).setOnClickListener(v -> {
			// Looks for an enclosing dialog fragment. dismissAllowingStateLoss lets the close go
			// through even after state was saved, and nothing happens when the screen is not
			// inside a dialog.
			DialogFragment dialogFragment = FragmentHelper.getParentDialogFragment(RequestSubmittedFragment.this);
			if (dialogFragment != null) {
				dialogFragment.dismissAllowingStateLoss();
			}
		});
	}
}
