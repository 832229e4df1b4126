/*
 * Shows the comments and the emoji reactions for one item in swipeable tabs under a toolbar.
 * onViewCreated first requires the "user" role and non-null "idKey" and "idValue" arguments, and
 * navigates up otherwise. It then stores the key and value, sets the toolbar title from them, and
 * adds a comments tab, an emoji tab or both depending on the key. The main activity's bottom
 * navigation is hidden while this screen shows. onPrimaryNavigationFragmentChanged toggles that
 * navigation and the status bar color as the fragment gains or loses primary navigation.
 */
package nl.alvinor.socie.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.ViewPagerAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.util.Util;

public class CommentsFragment extends Fragment {

    /**
     * Item type such as "moments" or "news", compared case-insensitively, while idValue is that
     * item's id. Both are set in onViewCreated before initToolbar reads them.
     */
    private String idKey;
    private String idValue;

    public CommentsFragment() {
        super(R.layout.activity_comments);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checked before any views are bound, so the tabs never start without the user role or
        // without the two ids they need.
        if (!SocieAuthHandler.getInstance().hasRole("user") || requireArguments().getString("idKey") == null || requireArguments().getString("idValue") == null) {
            NavigationHelper.navigateUp(getContext());
            return;
        }

        String moduleId  = requireArguments().getString("module_id");
        idKey = requireArguments().getString("idKey");
        idValue = requireArguments().getString("idValue");
        String commentId = requireArguments().getString("comment_id");

        // Must follow the assignments above, because the toolbar title is derived from idKey and
        // idValue.
        initToolbar();

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.btnPrimaryYellow));
        tabLayout.setupWithViewPager(viewPager);

        // The comments tab exists for moments, news, documents, photos and birthdays. The emoji
        // tab below covers the same keys plus "comments". As a result, "comments" yields only the
        // emoji tab and an unknown key yields no tabs.
        if (idKey.equalsIgnoreCase("moments") || idKey.equalsIgnoreCase("news") || idKey.equalsIgnoreCase("documents") || idKey.equalsIgnoreCase("photos") || idKey.equalsIgnoreCase("birthdays")) {
            AppendedGroup appendedGroup = (AppendedGroup) requireArguments().getSerializable("group");
            adapter.addFragment(FragmentComments.newInstanceGroupsModule(moduleId, idKey, idValue, commentId, appendedGroup), getString(R.string.common_comments));
        }

        if (idKey.equalsIgnoreCase("moments") || idKey.equalsIgnoreCase("news") || idKey.equalsIgnoreCase("documents") || idKey.equalsIgnoreCase("birthdays") || idKey.equalsIgnoreCase("photos") || idKey.equalsIgnoreCase("comments")) {
            adapter.addFragment(FragmentEmoji.newInstance(moduleId, idKey, idValue), getString(R.string.common_emojis));
        }

        // A lone tab needs no tab strip. Example: idKey "comments" adds only the emoji tab, so the
        // count is 1 and the strip is hidden.
        if (adapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        // The emoji tab sits at index 1 only when both tabs exist, hence the count check. Passing
        // false switches pages without a scroll animation.
        if (adapter.getCount() == 2 && requireArguments().getBoolean("toPageEmoji", false)) {
            viewPager.setCurrentItem(1, false);
        }

        adapter.notifyDataSetChanged();

        // Hidden on creation. onPrimaryNavigationFragmentChanged shows it again when this fragment
        // stops being primary.
        updateBottomNavigationVisiblity(false);
    }

    private void initToolbar() {
        @ColorInt int colorInt = ContextCompat.getColor(requireContext(), R.color.white);
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, colorInt);
        toolbar.setTitle(getToolbarName());
    }

    /**
     * Falls back to the generic comments string when no specific title can be built, for example
     * when DataController has no such item or its title is empty.
     */
    private String getToolbarName() {
        if (idKey != null) {
            if (idKey.equalsIgnoreCase("moments")) {
                Moment moment = DataController.getInstance().getMoment(idValue);
                if (moment != null) {
                    String subTitle;
                    // A moment with a group id is titled after its group; otherwise it is titled
                    // after the membership's full name. If that name is empty, the method falls
                    // through to the generic title.
                    if (moment.group_id != null && moment.group_id.length() > 0) {
                        subTitle = GroupHelper.getName(getContext(), moment.appendedGroup);
                    } else {
                        subTitle = MembershipHelper.getFullName(getContext(), moment.appendedMembership);
                    }

                    if (subTitle != null && subTitle.length() > 0) {
                        return getString(R.string.moments_post_of, subTitle);
                    }
                }
            } else if (idKey.equalsIgnoreCase("news")) {
                News news = (News) DataController.getInstance().getStoredItem(idValue);
                if (news != null && news.getTitle() != null && news.getTitle().length() > 0) {
                    return news.getTitle();
                }
            } else if (idKey.equalsIgnoreCase("documents")) {
                Document document = (Document) DataController.getInstance().getStoredItem(idValue);
                if (document != null && document.getTitle() != null && document.getTitle().length() > 0) {
                    return document.getTitle();
                }
            } else if (idKey.equalsIgnoreCase("birthdays")) {
                // The name comes from the "birthday_name" argument rather than from
                // DataController.
                String birthdayName = requireArguments().getString("birthday_name");
                return getString(R.string.birthdays_of, birthdayName);
            } else if ("comments".equalsIgnoreCase(idKey)) {
                return getString(R.string.common_emojis);
            }
        }

        return getString(R.string.common_comments);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
        // Acts only while the view exists, because the callback can also arrive when there is no
        // view. Status bar and navigation move in opposite directions: when the fragment is
        // primary, the navigation is hidden.
        if (getView() != null) {
            ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
            updateBottomNavigationVisiblity(!isPrimaryNavigationFragment);
        }
    }

    private void updateBottomNavigationVisiblity(boolean visible) {
        // Only a MainActivity host has a bottom navigation to toggle; any other host is left
        // untouched.
        Activity activity = Util.getActivityByContext(getContext());
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            if (visible) {
                mainActivity.setBottomNavigationVisibility(View.VISIBLE);
            } else {
                mainActivity.setBottomNavigationVisibility(View.GONE);
            }
        }
    }
}
