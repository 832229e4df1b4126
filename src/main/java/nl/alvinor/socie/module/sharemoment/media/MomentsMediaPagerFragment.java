/*
 * Builds a pager with a media page and a documents page for the module passed as the serializable
 * "module" argument, under a fixed toolbar title. Without that argument both the page list and the
 * title list stay empty, and setFragments receives two empty collections.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.ViewPagerFragment;
import nl.alvinor.socie.model.Module;

public class MomentsMediaPagerFragment extends ViewPagerFragment {
	private Module module;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			module = (Module) getArguments().getSerializable("module");
		}

		setToolbarTitle(getString(R.string.moments_media_and_documents));

		Collection<Fragment> fragments = new ArrayList<>();
		if (module != null) {
			// Both pages get the same module id. The titles below are added in the same order as
			// these pages.
			fragments.add(MomentsMediaFragment.newInstance(module.get_id()));
			fragments.add(MomentsDocumentsFragment.newInstance(module.get_id()));
		}

		Collection<String> elementTitles = new ArrayList<>();
		if (module != null) {
			elementTitles.add(getString(R.string.common_media));
			elementTitles.add(getString(R.string.common_documents));
		}

		setFragments(fragments, elementTitles);
	}
}
