/*
 * A clickable menu row that renders one CustomizationsMenuItem as a Font Awesome icon and a name,
 * and routes taps by item type. For the notifications item it can also show an unread badge.
 * setBadgeVisibility must be called before setMenuItem, since setMenuItem redraws the row
 * immediately and reads the flag. The same type switch supplies both names and actions. Built-in
 * types get fixed strings and destinations, MODULE gets the module's name and
 * MainActivity.openModule, and the membership card and invite link open a dialog.
 */
package nl.alvinor.socie.module.menu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.CustomizationsMenuItem;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.Util;

public class MenuItemView extends FrameLayout implements View.OnClickListener
{

    /**
     * Read only in updateBadge, so changing it has no effect until setMenuItem is called again.
     */
    private boolean badgeVisibility;
    private CustomizationsMenuItem menuItem;

    public MenuItemView(Context context)
    {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        inflate(context, R.layout.menu_item_view, this);

        setOnClickListener(this);
    }

    public void setMenuItem(CustomizationsMenuItem menuItem)
    {
        this.menuItem = menuItem;
        updateView();
    }

    private void updateView()
    {
        String unicode = FontAwesomeHelper.getUnicode(menuItem.iconFa);
        int secondaryIconColor = ColorHelper.getSecondaryIconColor(getContext());
        Typeface typeface = FontAwesomeHelper.getTypeface(getContext(), menuItem.iconFa);

        TextView iconTextView = findViewById(R.id.icon_text_view);
        iconTextView.setText(unicode);
        iconTextView.setTextColor(secondaryIconColor);
        iconTextView.setTypeface(typeface);

        // An item without a type gets its icon set, but its name and badge stay as the layout
        // defines them.
        if(menuItem.type == null)
        {
            return;
        }

        // Stays empty for a MODULE item whose module_id is not found in DataController.
        String itemName = "";

        switch(menuItem.type)
        {
            case MY_EVENTS:
                itemName = getResources().getString(R.string.events_my_events);
                break;
            case MY_NOTIFICATIONS:
                itemName = getResources().getString(R.string.members_notifications_title);
                break;
            case MY_GROUPS:
                itemName = getResources().getString(R.string.groups_my_groups);
                break;
            case MY_KNLTB_MEMBERSHIP_CARD:
                itemName = getResources().getString(R.string.tennis_knltb_my_membership_card);
                break;
            case SHARE_INVITE_LINK:
                itemName = getResources().getString(R.string.user_invite_url_share_people);
                break;
            case MODULE:
                Module module = DataController.getInstance().getModule(menuItem.module_id);
                if(module != null)
                {
                    itemName = module.getName();
                }
                break;
        }

        TextView nameTextView = findViewById(R.id.name_text_view);
        nameTextView.setText(itemName);

        updateBadge();
    }

    private void updateBadge()
    {
        View badgeView = findViewById(R.id.badge_view);
        // Hidden by default. It is shown only when badges are enabled, the item is
        // MY_NOTIFICATIONS, a NOTIFICATIONS module exists, a membership is present and the stored
        // counter set is non-empty.
        badgeView.setVisibility(View.GONE);

        if(badgeVisibility && menuItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS && ModuleHelper.hasModuleType("NOTIFICATIONS") && DataController.getInstance().getMeMembership() != null)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String meembershipId = DataController.getInstance().getMeMembership().get_id();
            // Unread notifications are stored as a string set under the membership id plus
            // "_notificationCounter"; an id of "m1" reads the key "m1_notificationCounter".
            Set<String> notifications = preferences.getStringSet(meembershipId + "_notificationCounter", new HashSet<>());

            boolean haveUnreadNotifications = notifications != null && !notifications.isEmpty();

            if(haveUnreadNotifications)
            {
                badgeView.setVisibility(View.VISIBLE);
            }
        }

        // mutate gives this row its own drawable state, so setting the color does not recolor
        // badges in other rows that share the same resource.
        Drawable badgeBackground = badgeView.getBackground().mutate();
        if(badgeBackground instanceof GradientDrawable)
        {
            // The badge color is derived from the icon's current text color, which updateView set
            // to the secondary icon color just before calling here.
            TextView iconTextView = findViewById(R.id.icon_text_view);
            ((GradientDrawable)badgeBackground).setColor(ColorHelper.getBadgeColor(getContext(), iconTextView.getCurrentTextColor()));
        }
    }

    @Override
    public void onClick(View view)
    {
        if(menuItem.type == null)
        {
            return;
        }

        switch(menuItem.type)
        {
            case MY_EVENTS:
                NavigationHelper.navigate(getContext(), R.id.my_events_fragment);
                break;
            case MY_NOTIFICATIONS:
                NavigationHelper.navigate(getContext(), R.id.my_notifications_fragment);
                break;
            case MY_GROUPS:
                NavigationHelper.navigate(getContext(), R.id.my_groups_fragment);
                break;
            case MY_KNLTB_MEMBERSHIP_CARD:
                MyKnltbMembershipCardFragment myKnltbMembershipCardFragment = new MyKnltbMembershipCardFragment();
                // Finds the fragment hosting this view so the card dialog is shown in that
                // fragment's child manager; this requires the view to be attached inside a
                // fragment.
                Fragment fragment = FragmentManager.findFragment(this);
                myKnltbMembershipCardFragment.show(fragment.getChildFragmentManager(), "MY_KNLTB_MEMBERSHIP_CARD");
                break;
            case SHARE_INVITE_LINK:
                // The item's value is the invitation link that the dialog shows and shares.
                InvitePeopleDialog invitePeopleDialog = new InvitePeopleDialog(getContext(), menuItem.value);
                invitePeopleDialog.show();
                break;
            case MODULE:

                Activity activity = Util.getActivityByContext(getContext());
                // Modules open only when the context resolves to MainActivity; in any other host
                // the tap does nothing.
                if(activity instanceof MainActivity)
                {
                    ((MainActivity) activity).openModule(menuItem.module_id);
                }
                break;
        }

    }

    public void setBadgeVisibility(boolean badgeVisibility)
    {
        this.badgeVisibility = badgeVisibility;
    }

}
