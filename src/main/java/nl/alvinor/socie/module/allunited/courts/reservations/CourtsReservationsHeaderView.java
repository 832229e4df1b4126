/*
 * Builds the header row for the reservations list: a court status widget plus two option buttons,
 * one opening the tennis search screen and one opening the reservations overview. The module is
 * looked up by type in DataController once, at construction. Its preferences decide the buddy
 * button's title and visibility, and the status widget's visibility follows each setCourtStatus
 * call.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.module.account.MyMembershipOptionView;
import nl.alvinor.socie.module.overview.AllUnitedTennisCourtWidget;

public class CourtsReservationsHeaderView
        extends FrameLayout {

    private final AllUnitedTennisCourtWidget tennisCourtWidget;

    public CourtsReservationsHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public CourtsReservationsHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.courts_reservations_header_view, this);

        // Looked up on each construction and may be null; every use below checks for that.
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");

        tennisCourtWidget = findViewById(R.id.tennis_court_widget);

        String tennisSearchFindBuddy;
        // A custom name from preferences wins. Otherwise the default string is used, including
        // when the module or its preferences are missing.
        if (module != null && module.getPreferences() != null && module.getPreferences().widgetTennisBuddyName != null) {
            tennisSearchFindBuddy = module.getPreferences().widgetTennisBuddyName;
        } else {
            tennisSearchFindBuddy = context.getString(R.string.tennis_search_find_buddy);
        }

        MyMembershipOptionView findTennisBuddyButton = findViewById(R.id.find_tennis_buddy_button);
        findTennisBuddyButton.setIconText(R.string.fa_user_friends);
        findTennisBuddyButton.setTitleText(tennisSearchFindBuddy);
        findTennisBuddyButton.setOnClickListener(v -> NavigationHelper.navigate(getContext(), R.id.tennis_search_fragment));

        // Shown only when preferences exist and do not mark the buddy widget hidden; a missing
        // module or missing preferences hide it.
        if (module != null && module.getPreferences() != null && !module.getPreferences().isWidgetTennisBuddyHidden) {
            findTennisBuddyButton.setVisibility(View.VISIBLE);
        } else {
            findTennisBuddyButton.setVisibility(View.GONE);
        }

        MyMembershipOptionView courtOverviewButton = findViewById(R.id.court_overview_button);
        courtOverviewButton.setIconText(R.string.fa_tv);
        courtOverviewButton.setTitleText(R.string.tennis_court_reservation_overview);
        courtOverviewButton.setOnClickListener(v -> {
            // Without a module the overview cannot be given its "module" argument, so the tap is
            // ignored.
            if (module == null) {
                return;
            }
            Bundle arguments = new Bundle();
            arguments.putSerializable("module", module);
            NavigationHelper.navigate(getContext(), R.id.courts_reservations_overview_fragment, arguments);
        });
    }

    /**
     * Called on every header bind. A null status, whether from no load yet, a failed load or a
     * hidden status widget, hides the widget.
     */
    public void setCourtStatus(@Nullable AppAllUnitedCourtStatus courtStatus) {
        tennisCourtWidget.setCourtStatus(courtStatus);

        if (courtStatus != null) {
            tennisCourtWidget.setVisibility(View.VISIBLE);
        } else {
            tennisCourtWidget.setVisibility(View.GONE);
        }
    }
}
