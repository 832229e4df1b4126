/*
 * Formats dates as month headers for the media grid and colours a sticky header red when it shows
 * the current month. Both methods read today's date from LocalDate.now().
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.module.members.WidgetTextHeader;

import org.joda.time.LocalDate;

public final class MomentsMediaHelper {
	private MomentsMediaHelper() {
	}

	public static String getDateText(Context context, LocalDate localDate) {
		LocalDate today = LocalDate.now();

		boolean isCurrentYear = localDate.getYear() == today.getYear();
		String dateText;
		if (isCurrentYear) {
			// A date in the current year gives only the capitalized month name; dates in other
			// years also get the four-digit year.
			dateText = StringHelper.capitalize(localDate.toString("MMMM")).toString();
		} else {
			dateText = StringHelper.capitalize(localDate.toString("MMMM yyyy")).toString();
		}
		return dateText;
	}

	public static void updateStickyHeaderText(Context context, WidgetTextHeader stickyHeader, String dateText) {
		int textColor;

		LocalDate today = LocalDate.now();
		String currentMonthText = MomentsMediaHelper.getDateText(context, today);
		// A header from the same month in another year includes the year, so it never matches this
		// text.
		boolean isCurrentMonth = dateText.equalsIgnoreCase(currentMonthText);

		if (isCurrentMonth) {
			textColor = context.getResources().getColor(R.color.txtRed);
		} else {
			textColor = context.getResources().getColor(R.color.txtPrimary);
		}

		stickyHeader.setText(dateText);
		stickyHeader.setTextColor(textColor);
	}
}
