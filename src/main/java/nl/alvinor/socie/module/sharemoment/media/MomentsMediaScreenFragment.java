/*
 * Hosts MomentsMediaFragment under a toolbar titled with the media string, taking the module id
 * and an optional toolbar colour from its arguments. The same colour sets the status bar colour
 * whenever this fragment's primary-navigation state changes.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;

public class MomentsMediaScreenFragment extends Fragment {
	private int toolbarColor;

	public MomentsMediaScreenFragment() {
		super(R.layout.toolbar_fragment);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		String moduleId = null;
		if (getArguments() != null) {
			moduleId = getArguments().getString("module_id");
			// Bundle.getInt returns 0 when the key is absent, and 0 selects the default toolbar
			// styling below.
			toolbarColor = getArguments().getInt("toolbar_color");
		}

		Toolbar toolbar = view.findViewById(R.id.toolbar);

		if (toolbarColor == 0) {
			ToolbarHelper.init(toolbar);
		} else {
			ToolbarHelper.init(toolbar, toolbarColor);
		}

		toolbar.setTitle(R.string.common_media);

		// When the fragment is recreated, the child manager restores the existing child, so a new
		// one is only added on first creation. commitAllowingStateLoss commits even after state
		// has been saved, but then the transaction can be lost.
		if (getChildFragmentManager().findFragmentById(R.id.fragment_container_view) == null) {
			MomentsMediaFragment momentsMediaFragment = MomentsMediaFragment.newInstance(moduleId);
			getChildFragmentManager().beginTransaction()
					.add(R.id.fragment_container_view, momentsMediaFragment)
					.commitAllowingStateLoss();
		}
	}

	@Override
	public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
		super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
		// toolbarColor is 0 here when no colour argument was given.
		ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment, toolbarColor);
	}
}
