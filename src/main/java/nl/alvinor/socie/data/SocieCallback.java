/*
 * Adapts Retrofit callbacks into two abstract hooks, onSuccess and onFailure. A successful
 * response with a body goes to onSuccess. Any other response shows an error snackbar with the
 * server's ErrorMessage when it can be read, and a network failure is also recorded in
 * Crashlytics; both then call onFailure.
 */
package nl.alvinor.socie.data;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.ErrorMessage;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SocieCallback<T> implements Callback<T> {

    private static final String TAG = "SocieCallback";

    private final Context context;

    protected SocieCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A successful status with a null body counts as a failure, so onSuccess never receives
        // null.
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(response.body());
        } else {
            Log.e(TAG, "Request failed: " + response.code());
            SnackbarHelper.showSocieErrorSnackbar(context, getErrorMessage(response));
            onFailure();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "Request failed: " + t.getMessage());
        FirebaseCrashlytics.getInstance().recordException(t);
        // No server message exists for a network failure; the cast picks the ErrorMessage overload
        // with null.
        SnackbarHelper.showSocieErrorSnackbar(context, (ErrorMessage) null);
        onFailure();
    }

    private ErrorMessage getErrorMessage(Response<T> response) {
        try {
            if (response.errorBody() != null) {
                // A fresh mapper with default settings, so unknown fields in the error body make
                // parsing fail and null is returned.
                return new ObjectMapper().readValue(response.errorBody().string(), ErrorMessage.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to read errorMessage: " + e.getMessage());
        }
        return null;
    }
}
