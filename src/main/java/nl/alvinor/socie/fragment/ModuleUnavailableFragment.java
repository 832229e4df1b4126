/*
 * Shows a fixed module-unavailable layout. After the toolbar is set up, it takes its title from a
 * serialized module passed in the "module" argument.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;

public class ModuleUnavailableFragment extends Fragment {

    public ModuleUnavailableFragment() {
        super(R.layout.module_unavailable_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        Module module = null;

        // A missing bundle or missing key leaves module null, and the toolbar then keeps the title
        // from its layout.
        if (getArguments() != null && getArguments().containsKey("module")) {
            module = (Module) getArguments().getSerializable("module");
        }

        if (module != null) {
            toolbar.setTitle(module.getName());
        }
    }
}
