/*
 * A tile view for adding another app. Clicking it either goes straight to the app search screen
 * or, when the current community's app type equals "SOCIE" ignoring case, first shows a bottom
 * sheet with a search option and a create option. The placeholder icon and the add label are set
 * once in the constructor. An owning switcher bottom sheet can be handed in through the setter,
 * and every path that reaches the search screen dismisses it before navigating.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.widget.WidgetAvatar;

public class AddUserAppView extends FrameLayout implements View.OnClickListener {

    /**
     * Stays null unless setUserAppsSwitcherBottomSheet is called; only startSearchForAppsActivity
     * reads it.
     */
    private UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet;

    public AddUserAppView(Context context) {
        super(context);
        // Inflation has to come before initAppIcon and initAddText, because both look up child
        // views that exist only once the layout is inflated into this FrameLayout.
        inflate(context, R.layout.user_app_view, this);
        setOnClickListener(this);

        initAppIcon();
        initAddText();
    }

    @Override
    public void onClick(View v) {
        // Calling equalsIgnoreCase on the literal means a null app type does not throw here. Null
        // or any other type takes the direct search path.
        if ("SOCIE".equalsIgnoreCase(DataController.getInstance().getCommunity().getAppType())) {
            showAppsSearchCreateBottomSheet();
        } else {
            startSearchForAppsActivity();
        }
    }

    private void showAppsSearchCreateBottomSheet() {
        // The search label comes from Util rather than from a fixed string resource.
        String searchForReadableAppType = Util.getSearchForReadableAppType(getContext());

        BottomSheetOption optionSearch = new BottomSheetOption();
        optionSearch.setIcon(getContext(), R.string.fa_search);
        optionSearch.setLabel(searchForReadableAppType);

        BottomSheetOption optionCreate = new BottomSheetOption();
        optionCreate.setIcon(getContext(), R.string.fa_plus);
        optionCreate.setLabel(getContext(), R.string.user_memberships_create_app);

        List<BottomSheetOption> options = new ArrayList<>();
        options.add(optionSearch);
        options.add(optionCreate);

        // The generic sheet is shown with both options in order: search first, create second.
        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(getContext());
        genericBottomSheet.setBottomSheetOptions(options);
        genericBottomSheet.show();

        // The click listeners are attached after show(). Each listener keeps a reference to the
        // sheet so it can dismiss the sheet before acting.
        optionSearch.setOnClickListener(new OnSearchClickListener(genericBottomSheet));
        optionCreate.setOnClickListener(new OnCreateClickListener(genericBottomSheet));
    }

    private void startSearchForAppsActivity() {
        // The switcher sheet is dismissed only if one was supplied; navigation to the search
        // fragment happens either way.
        if (userAppsSwitcherBottomSheet != null) userAppsSwitcherBottomSheet.dismiss();

        NavigationHelper.navigate(getContext(), R.id.search_apps_fragment);
    }

    private void initAppIcon() {
        // Do not use resources from the selected app, we are adding an app now!
        int placeholderBackgroundColor = ContextCompat.getColor(getContext(), R.color.btnSecondaryGray);
        int placeholderTextColor = ContextCompat.getColor(getContext(), R.color.txtSecondary);
        float appLogoPlaceholderTextSize = getResources().getDimension(R.dimen.text_size_headline);

        final WidgetAvatar appLogoWidget = findViewById(R.id.app_logo_view);
        appLogoWidget.setBackgroundColor(placeholderBackgroundColor);
        appLogoWidget.setBorderRadiusPercentage(0.25F);
        appLogoWidget.setPlaceholderText(R.string.fa_plus, true);
        appLogoWidget.setPlaceholderTextColor(placeholderTextColor);
        appLogoWidget.setPlaceholderTextSize(appLogoPlaceholderTextSize);
    }

    private void initAddText() {
        final TextView addAppSubTextWidget = findViewById(R.id.app_name_text_view);
        addAppSubTextWidget.setText(getContext().getString(R.string.common_add));
    }

    public void setUserAppsSwitcherBottomSheet(UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet) {
        this.userAppsSwitcherBottomSheet = userAppsSwitcherBottomSheet;
    }

    /**
     * Handles the search option. It closes the generic sheet, then follows the same path as a
     * direct tile click, which also closes any switcher sheet.
     */
    private final class OnSearchClickListener implements View.OnClickListener {

        private final BottomSheetDialog bottomSheetDialog;

        private OnSearchClickListener(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            bottomSheetDialog.dismiss();
            startSearchForAppsActivity();
        }
    }

    /**
     * Handles the create option. It closes the generic sheet and hands off to Util.openDemoWebsite
     * instead of navigating inside the app.
     */
    private final class OnCreateClickListener implements View.OnClickListener {

        private final BottomSheetDialog bottomSheetDialog;

        private OnCreateClickListener(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            bottomSheetDialog.dismiss();
            Util.openDemoWebsite(getContext());
        }
    }
}
