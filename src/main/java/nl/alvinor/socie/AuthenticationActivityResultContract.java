/*
 * Launch contract that opens VerificationRequiredActivity only when the current member lacks
 * access to the MEMBERS module, and otherwise reports true at once.
 */
package nl.alvinor.socie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;

public class AuthenticationActivityResultContract extends ActivityResultContract<Void, Boolean> {

    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return new Intent(context, VerificationRequiredActivity.class);
    }

    @Override
    public final Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // Only RESULT_OK counts as success; a cancel or any other code gives false, and the
        // returned intent is ignored.
        return resultCode == Activity.RESULT_OK;
    }

    @Override
    public ActivityResultContract.SynchronousResult<Boolean> getSynchronousResult(
            @NonNull Context context, @Nullable Void input) {
        // Returning null makes the launcher start the activity, while a non-null result skips it.
        // With no MEMBERS module at all, true is returned immediately.
        Module module = DataController.getInstance().getModuleByType("MEMBERS");
        if (module != null && !ModuleHelper.hasAccessToModule(module)) {
            // No access to the members module yet: launch the verification activity
            return null;
        }
        return new SynchronousResult<>(true);
    }
}
