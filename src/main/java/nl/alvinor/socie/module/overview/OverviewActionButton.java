/*
 * A floating action button showing a bolt glyph on the primary colour. On tap it shows a bottom
 * sheet listing the options of the action menu it was last given. Each option closes the sheet and
 * then acts by its type: it opens the tennis buddy search, opens a court reservation module
 * through MainActivity, or opens the add-moment sheet for a moments module. The sheet is kept in a
 * field so that option listeners can dismiss it.
 */
package nl.alvinor.socie.module.overview;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.FontHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.ActionMenuWidgetResponse;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.nested.ActionMenuOption;
import nl.alvinor.socie.module.sharemoment.AddMomentBottomSheet;
import nl.alvinor.socie.util.Util;

public final class OverviewActionButton extends FloatingActionButton {

    /**
     * This size is converted by ContextHelper.getDimension before it is used as the glyph's text
     * size.
     */
    private static final int TEXT_SIZE_DP = 28;
    private ActionMenuWidgetResponse actionMenu;
    private GenericBottomSheet bottomSheet;

    public OverviewActionButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setupDrawable();
        setupColor();

        setOnClickListener(new OnButtonClickListener());
    }

    /**
     * The icon is the bolt glyph drawn as text in the solid icon font, not an image resource.
     */
    private void setupDrawable() {
        String drawableText = getContext().getString(R.string.fa_bolt);
        Typeface typeface = FontHelper.getFont(getContext(), R.font.fontawesome_solid);
        float textSize = ContextHelper.getDimension(getContext(), TEXT_SIZE_DP);
        TextDrawable drawable = new TextDrawable(drawableText);
        drawable.setTextSize(textSize);
        drawable.setTypeface(typeface);
        setImageDrawable(drawable);
    }

    private void setupColor() {
        int primaryColor = ColorHelper.getPrimaryColor(getContext());
        setBackgroundTintList(ColorStateList.valueOf(primaryColor));

        // White is used on dark primary colours and the primary text colour on light ones, to keep
        // the glyph readable.
        int textColor = ColorHelper.isDarkColor(primaryColor) ?
          ContextCompat.getColor(getContext(), R.color.white) :
          ContextCompat.getColor(getContext(), R.color.txtPrimary);

        // getDrawable() is non-null only because setupDrawable ran first in the constructor.
        // Reversing that order would skip the tint.
        if (getDrawable() != null) {
            getDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * A null menu, or one without options, makes a tap show an empty sheet.
     */
    public void setActionMenu(ActionMenuWidgetResponse actionMenu) {
        this.actionMenu = actionMenu;
    }

    private final class OnButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // The option list is rebuilt on every tap, so it always reflects the latest
            // setActionMenu call.
            List<BottomSheetOption> options = new ArrayList<>();

            if (actionMenu != null && actionMenu.options != null) {
                for (final ActionMenuOption actionMenuOption : actionMenu.options) {
                    BottomSheetOption bottomSheetOption = new BottomSheetOption();
                    String iconFa = actionMenuOption.getIconFa();
                    bottomSheetOption.setIcon(FontAwesomeHelper.getUnicode(iconFa));
                    bottomSheetOption.setIconFont(FontAwesomeHelper.getTypeface(getContext(), iconFa));
                    bottomSheetOption.setLabel(actionMenuOption.getName());
                    bottomSheetOption.setOnClickListener(new OnActionMenuOptionClickListener(actionMenuOption));
                    options.add(bottomSheetOption);
                }
            }

            // A new sheet replaces the field on every tap. Option listeners dismiss whichever
            // sheet was stored last.
            bottomSheet = new GenericBottomSheet(getContext());
            bottomSheet.setBottomSheetOptions(options);
            bottomSheet.show();
        }

    }

    private final class OnActionMenuOptionClickListener implements View.OnClickListener {

        private final ActionMenuOption actionMenuOption;

        private OnActionMenuOptionClickListener(ActionMenuOption actionMenuOption) {
            this.actionMenuOption = actionMenuOption;
        }

        @Override
        public void onClick(View v) {
            // The sheet is dismissed before acting, for every option, including one that ends up
            // doing nothing.
            bottomSheet.dismiss();

            // This type is compared ignoring case and needs no module lookup.
            if ("TENNIS_BUDDY_SEARCH".equalsIgnoreCase(actionMenuOption.getType())) {
                NavigationHelper.navigate(getContext(), R.id.tennis_search_fragment);
            } else {
                String module_id = actionMenuOption.getModule_id();
                // An id that DataController doesn't know gives null, and the tap then only closes
                // the sheet.
                Module module = DataController.getInstance().getModule(module_id);
                Activity activity = Util.getActivityByContext(getContext());

                if (module != null) {
                    // Both court reservation types open the module through MainActivity. Any other
                    // host activity does nothing.
                    if ("TENNIS_COURT_RESERVATION".equalsIgnoreCase(module.getType()) || "ALLUNITED_COURTS_RESERVATIONS".equalsIgnoreCase(module.getType())) {
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).openModule(module_id);
                        }
                    } else if ("MOMENTS".equalsIgnoreCase(module.getType())) {
                        // A moments module opens the add-moment sheet for its id. Module types
                        // other than the ones checked here do nothing.
                        if (activity instanceof FragmentActivity) {
                            FragmentActivity fragmentActivity = (FragmentActivity) activity;
                            AddMomentBottomSheet.newInstance(module.get_id()).show(fragmentActivity.getSupportFragmentManager(), "ADD_MOMENT");
                        }
                    }
                }
            }
        }

    }

}
