/*
 * Colors a text view blue when its date is later than the user's last login, and otherwise with
 * the given color resource, secondary text by default; a null context, date or view leaves it
 * unchanged.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.widget.TextView;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;

/**
 * Helper class for label functionality in the app.
 */
public class LabelHelper {
    public static void setTextColor(Context context, Date date, TextView tv) {
        setTextColor(context, date, tv, R.color.txtSecondary);
    }

    public static void setTextColor(Context context, Date date, TextView tv, int standardColor) {
        if (context != null && date != null && tv != null) {
            if (DataController.getInstance().getLastLogin().before(date)) {
                tv.setTextColor(context.getResources().getColor(R.color.txtBlue));
            } else {
                tv.setTextColor(context.getResources().getColor(standardColor));
            }
        }
    }

}
