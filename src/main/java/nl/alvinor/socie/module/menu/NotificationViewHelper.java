/*
 * Builds the context menu for a notification: a bottom sheet with a single red remove option.
 * Choosing it deletes the notification through VolleyFeedLoader. On a successful response the
 * listener shows a success snackbar and then runs the caller's callback, which is invoked only
 * from onResponse.
 */
package nl.alvinor.socie.module.menu;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.data.VolleyFeedLoader.SocieVolleyFeedListener;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.ObjectId;

public final class NotificationViewHelper {

    private NotificationViewHelper() {
    }

    /**
     * onRemoveRunnable may be null. The sheet is dismissed before the request starts, so it closes
     * whatever the result.
     */
    public static void openContextMenu(Context context, String notificationId, Runnable onRemoveRunnable) {
        GenericBottomSheet bottomSheet = new GenericBottomSheet(context);

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        int textColor = ContextCompat.getColor(context, R.color.txtRed);
        BottomSheetOption bottomSheetOption = new BottomSheetOption();
        bottomSheetOption.setIcon(context.getString(R.string.fa_trash_alt));
        bottomSheetOption.setIconTextColor(textColor);
        bottomSheetOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        bottomSheetOption.setLabel(context.getString(R.string.common_remove));
        bottomSheetOption.setLabelTextColor(textColor);
        bottomSheetOption.setOnClickListener(v -> {
            bottomSheet.dismiss();

            // A new loader and listener are created per click, each bound to this notification id
            // and callback.
            SocieVolleyFeedListener<ObjectId> onRemovedListener = new OnNotificationRemovedListener(context, onRemoveRunnable);
            VolleyFeedLoader loader = new VolleyFeedLoader(onRemovedListener, context);
            loader.deleteMyNotification(notificationId);
        });
        bottomSheetOptions.add(bottomSheetOption);
        bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        bottomSheet.show();
    }

    /**
     * Keeps the context for the snackbar and the optional callback until the delete responds; the
     * returned ObjectId is not read.
     */
    private static final class OnNotificationRemovedListener extends SocieVolleyFeedListener<ObjectId> {

        private final Context context;
        private final Runnable onRemoveRunnable;

        private OnNotificationRemovedListener(Context context, Runnable onRemoveRunnable) {
            this.context = context;
            this.onRemoveRunnable = onRemoveRunnable;
        }

        @Override
        public void onResponse(ObjectId response) {
            SnackbarHelper.showSocieSuccessSnackbar(context, R.string.common_removed);

            if (onRemoveRunnable != null) {
                onRemoveRunnable.run();
            }
        }
    }
}
