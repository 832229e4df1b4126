/*
 * Runs a community's main screen: a bottom navigation bar whose tabs come from the customizations
 * menu passed in the launching intent, plus a final "Menu" tab, with each tab backed by its own
 * NavHostFragment. A tab's position is also its menu item id and its index in navHostFragments, so
 * selection, badges, reselection and back handling all move between the bar and the hosts by that
 * number. Selecting a tab other than the first content tab shows its host and pushes a back stack
 * entry named after the first content host, and the back stack listener moves the bar back once
 * that entry is popped. Around this the activity checks module access through a verification
 * screen, shows notification badges and opens pending notifications, drives Play in-app updates,
 * reacts to invite codes and shows a delayed signed-in-as snackbar.
 */
package nl.alvinor.socie;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHost;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentTennisCourts;
import nl.alvinor.socie.fragment.FragmentWebView;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.FontHelper;
import nl.alvinor.socie.helper.InviteCodeHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.CustomizationsMenu;
import nl.alvinor.socie.model.CustomizationsMenuItem;
import nl.alvinor.socie.model.CustomizationsMenuItemType;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.module.account.SignedInAsView;
import nl.alvinor.socie.module.account.logged_in_as_guest_user.LoggedInAsGuestUserDialog;
import nl.alvinor.socie.module.account.privacy.CheckPrivacyFragment;
import nl.alvinor.socie.module.community_switcher.CommunitySwitcherView;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.module.menu.SocieFragmentNavigator;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilStatistics;

/**
 * Acts as the bar's selection and reselection listener (registered in initBottomNavigationView)
 * and as the activity fragment manager's back stack listener (registered in onCreate).
 */
public class MainActivity extends ParentCommunityActivity implements BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener, FragmentManager.OnBackStackChangedListener {

    private BottomNavigationView bottomNavigationView;
    /**
     * The empty default is replaced in onCreate by the menu from the intent, which may be null
     * there and then triggers the splash redirect.
     */
    private CustomizationsMenu customizationsMenu = new CustomizationsMenu();
    /**
     * Index i holds the host for bottom item i, and index bottom.length holds the menu host, so
     * the list has one more entry than the bottom array once onCreate has finished.
     */
    private final ArrayList<NavHostFragment> navHostFragments = new ArrayList<>();
    /**
     * Bottom positions whose module was not accessible when the hosts were built;
     * updateUserAuthenticationNavigation rebuilds these hosts after a successful verification.
     */
    private final Collection<Integer> userAuthenticationPositions = new ArrayList<>();
    private boolean hasNavigated;
    /**
     * Module id to open once the verification screen returns; null when verification was started
     * by a tab rather than by openModule.
     */
    private String userAuthenticationModuleId;
    /**
     * Bar position last passed to selectNavigationItem; it stays 0 until the first selection.
     */
    private int selectedFragmentIndex;
    /**
     * Created in initInAppUpdate during onCreate, which runs before onResume uses it in
     * checkInAppUpdateState.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * The layout resource is handed to the parent activity class.
     */
    public MainActivity() {
        super(R.layout.main_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The menu is read from the serialized intent extra and published on DataController so
        // other screens work with the same instance.
        customizationsMenu = (CustomizationsMenu) getIntent().getSerializableExtra("customizations_menu");
        DataController.getInstance().customizationsMenu = customizationsMenu;

        // App links and launches without a menu both go back through the splash screen, which
        // receives this intent's action and data; CLEAR_TASK together with NEW_TASK starts it as a
        // fresh task. Returning right after finish keeps the rest of onCreate from running against
        // a null menu.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(getIntent().getAction()) || customizationsMenu == null) {
            // app link or no menu, so start ActSplashscreen
            Intent intent = new Intent(this, ActSplashscreen.class);
            intent.setAction(getIntent().getAction());
            intent.setData(getIntent().getData());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }

        bottomNavigationView = findViewById(R.id.bottom_navigation_view);

        // The order matters: the bottom hosts must exist before the menu host so the menu host
        // lands at index bottom.length, and all hosts must exist before the bar is built and the
        // first content item is selected, because selection looks hosts up by the menu item id.
        initNavigation();
        initMenuNavigation();
        initBottomNavigationView();
        openFirsContentMenuItem();
        updateNotificationsIcon();

        // Posted on the root view so the memberships snackbar appears one second after creation
        // rather than during the first layout.
        getWindow().getDecorView().getRootView().postDelayed(new MembershipsSnackbarRunnable(), 1000L);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        initPrivacyOnboarding();
        initMaxWidthViewSize();
        initInAppUpdate();

        // A guest session that still has at least one membership gets the guest dialog on top of
        // the main screen.
        if (shouldShowLoggedInAsGuestUserDialog()) {
            showLoggedInAsGuestUserDialog();
        }
    }

    /**
     * Creates one host per bottom item, tagged "Main#" plus its position, starting at the item's
     * destination with the module bundle. Only for the first content position does it log a module
     * view and, if that module is not accessible, open the verification screen right away. Every
     * inaccessible position is remembered so those hosts can be rebuilt after verification
     * succeeds.
     */
    private void initNavigation() {
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[i];
            Module module = DataController.getInstance().getModule(customizationsMenuBottomItem.module_id);
            int fragmentId = getFragmentId(customizationsMenuBottomItem);
            Bundle bundle = getBundle(module);

            addNavHostFragment("Main#" + i, fragmentId, bundle);

            if (i == getFirstContentMenuItemPosition() && module != null) {
                UtilStatistics.logViewModule(this, "MODULE", module.get_id());

                if (!ModuleHelper.hasAccessToModule(module)) {
                    showUserAuthenticationActivity();
                }
            }

            if (!ModuleHelper.hasAccessToModule(module)) {
                userAuthenticationPositions.add(i);
            }
        }
    }

    /**
     * The menu host receives the whole customizations menu as its start argument; because it is
     * added after the bottom hosts it sits at index bottom.length, matching the id of the extra
     * "Menu" bar item.
     */
    private void initMenuNavigation() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("customizations_menu", customizationsMenu);
        addNavHostFragment("Main#Menu", R.id.menu_fragment, bundle);
    }

    /**
     * The add is committed synchronously so the host's child fragment manager and NavController
     * exist before the custom navigator is registered; the navigator is added before the graph is
     * set, and setFragmentStartDestination then installs the graph.
     */
    @SuppressLint("RestrictedApi")
    private void addNavHostFragment(String tag, @IdRes int startDestId, Bundle bundle) {
        NavHostFragment navHostFragment = new NavHostFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container_view, navHostFragment, tag)
                .commitNow();

        SocieFragmentNavigator socieFragmentNavigatorFragment = new SocieFragmentNavigator(this, navHostFragment.getChildFragmentManager(), R.id.fragment_container_view);
        navHostFragment.getNavController().getNavigatorProvider().addNavigator(socieFragmentNavigatorFragment);
        setFragmentStartDestination(navHostFragment, startDestId, bundle);

        // The list size before adding equals this host's index, so exactly the host at the first
        // content position stays attached and becomes the primary navigation fragment, while each
        // other host is detached until its tab is selected. Example: with bottom items
        // [COMMUNITY_SWITCHER, MODULE, MY_EVENTS] the first content position is 1, so host 1 is
        // attached and hosts 0, 2 and the menu host at 3 are detached.
        if (navHostFragments.size() == getFirstContentMenuItemPosition()) {
            getSupportFragmentManager().beginTransaction().attach(navHostFragment).setPrimaryNavigationFragment(navHostFragment).commitNow();
        } else {
            getSupportFragmentManager().beginTransaction().detach(navHostFragment).commitNow();
        }

        navHostFragments.add(navHostFragment);
        // Each host gets its own accessibility listener bound to its child fragment manager, so
        // screen reader focus follows the top screen inside every tab separately.
        navHostFragment.getChildFragmentManager().addOnBackStackChangedListener(new OnGoogleTalkBackBackStackChangedListener(navHostFragment.getChildFragmentManager()));
    }

    /**
     * Inflates the shared navigation graph anew for each call and overrides its start destination,
     * so every tab uses the same graph but opens on a different screen; the bundle becomes the
     * start destination's arguments. Calling it again on an existing host replaces that host's
     * graph, which updateUserAuthenticationNavigation relies on.
     */
    @SuppressLint("RestrictedApi")
    private static void setFragmentStartDestination(@NonNull NavHost navHost, @IdRes int startDestinationId, Bundle bundle) {
        NavController navController = navHost.getNavController();
        NavInflater navInflater = navController.getNavInflater();
        NavGraph navGraph = navInflater.inflate(R.navigation.navigation);
        navGraph.setStartDestination(startDestinationId);
        navController.setGraph(navGraph, bundle);
    }

    /**
     * Maps a module type string to its destination. A null module, a module without access and an
     * unknown type all fall back to the module-unavailable screen. Example: both
     * "TENNIS_COURT_OVERVIEW" and "TENNIS_COURT_RESERVATION" resolve to the tennis courts screen.
     */
    @IdRes
    private static int getFragmentId(@Nullable Module module) {
        int fragmentId = R.id.module_unavailable_fragment;

        if (module != null && ModuleHelper.hasAccessToModule(module)) {
            switch (module.getType()) {
                case "ALLUNITED_ACTIVITIES":
                    fragmentId = R.id.allunited_activities_fragment;
                    break;
                case "ALLUNITED_COURTS_OVERVIEW":
                    fragmentId = R.id.courts_overview_fragment;
                    break;
                case "ALLUNITED_COURTS_RESERVATIONS":
                    fragmentId = R.id.courts_reservations_fragment;
                    break;
                case "ALLUNITED_SHIFTS":
                    fragmentId = R.id.allunited_shifts_fragment;
                    break;
                case "BARTAB":
                    fragmentId = R.id.bar_tab_fragment;
                    break;
                case "BIRTHDAYS":
                    fragmentId = R.id.birthdays_fragment;
                    break;
                case "CHURCH_PLEDGES":
                    fragmentId = R.id.church_pledges_fragment;
                    break;
                case "CONTRACTION_TIMER":
                    fragmentId = R.id.contraction_timer_fragment;
                    break;
                case "DOCUMENTS":
                    fragmentId = R.id.documents_fragment;
                    break;
                case "DONATIONS":
                    fragmentId = R.id.donations_fragment;
                    break;
                case "EVENTS":
                    fragmentId = R.id.events_fragment;
                    break;
                case "GROUPS":
                    fragmentId = R.id.groups_module_fragment;
                    break;
                case "HOCKEY_DWF":
                    fragmentId = R.id.hockey_dwf_fragment;
                    break;
                case "INFORMATION":
                    fragmentId = R.id.information_fragment;
                    break;
                case "LADDERLEAGUE":
                    fragmentId = R.id.ladder_league_fragment;
                    break;
                case "MATCHES":
                    fragmentId = R.id.matches_fragment;
                    break;
                case "MEDIA":
                    fragmentId = R.id.media_fragment;
                    break;
                case "MEMBERS":
                    fragmentId = R.id.members_fragment;
                    break;
                case "MOMENTS":
                    fragmentId = R.id.moments_fragment;
                    break;
                case "NEWS":
                    fragmentId = R.id.news_fragment;
                    break;
                case "OVERVIEW":
                    fragmentId = R.id.overview_fragment;
                    break;
                case "PREGNANCY_CALENDAR":
                    fragmentId = R.id.pregnancy_calendar_fragment;
                    break;
                case "RKK_MEMBER":
                    fragmentId = R.id.rkk_member_fragment;
                    break;
                case "SCIPIO_PLEDGES":
                    fragmentId = R.id.scipio_pledges_fragment;
                    break;
                case "SOCIAL":
                    fragmentId = R.id.social_fragment;
                    break;
                case "SURVEYS":
                    fragmentId = R.id.surveys_fragment;
                    break;
                case "TEAMS":
                    fragmentId = R.id.teams_fragment;
                    break;
                case "TENNIS_COURT_OVERVIEW":
                case "TENNIS_COURT_RESERVATION":
                    fragmentId = R.id.tennis_courts_fragment;
                    break;
                case "TENNIS_KNLTB":
                    fragmentId = R.id.tennis_knltb_fragment;
                    break;
                case "WEBSITES":
                    fragmentId = R.id.websites_fragment;
                    break;
            }
        }

        return fragmentId;
    }

    /**
     * Personal events and personal notifications have fixed screens, module items go through the
     * module lookup, and a missing type or any other type, such as a community switcher slot, gets
     * the module-unavailable screen.
     */
    @IdRes
    private static int getFragmentId(@NonNull CustomizationsMenuItem customizationsMenuItem) {
        int fragmentId = R.id.module_unavailable_fragment;

        if (customizationsMenuItem.type != null) {
            if (customizationsMenuItem.type == CustomizationsMenuItemType.MY_EVENTS) {
                fragmentId = R.id.my_events_fragment;
            } else if (customizationsMenuItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                fragmentId = R.id.my_notifications_fragment;
            } else if (customizationsMenuItem.type == CustomizationsMenuItemType.MODULE) {
                Module module = DataController.getInstance().getModule(customizationsMenuItem.module_id);
                fragmentId = getFragmentId(module);
            }
        }

        return fragmentId;
    }

    /**
     * "module" is put even when the module is null, while "module_id" is added only for a real
     * module, so receivers of the bundle must handle its absence.
     */
    @NonNull
    private static Bundle getBundle(@Nullable Module module) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("module", module);

        if (module != null) {
            bundle.putString("module_id", module.get_id());
        }

        return bundle;
    }

    @SuppressLint("RestrictedApi")
    private void initBottomNavigationView() {
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemReselectedListener(this);

        // Selected icons use the community's primary colour when it is dark, otherwise a fixed
        // blue resource; setBottomNavigationSelectedIconColor also recolours the notification
        // badge.
        int primaryColor = ColorHelper.getPrimaryColor(this);
        if (ColorHelper.isDarkColor(primaryColor)) {
            setBottomNavigationSelectedIconColor(primaryColor);
        } else {
            setBottomNavigationSelectedIconColor(ContextCompat.getColor(this, R.color.txtBlue));
        }

        // Each bottom item becomes a menu item whose id and order equal its position, the same
        // index used for navHostFragments. Title and icon stay null when the item or its type is
        // missing, and a module item whose module cannot be found keeps a null title.
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[i];
            String title = null;
            StateListDrawable stateListDrawable = null;
            if (customizationsMenuBottomItem != null && customizationsMenuBottomItem.type != null) {
                if (customizationsMenuBottomItem.type == CustomizationsMenuItemType.MY_EVENTS) {
                    title = getResources().getString(R.string.events_my_events);
                } else if (customizationsMenuBottomItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                    title = getResources().getString(R.string.members_notifications_title);
                } else if (customizationsMenuBottomItem.type == CustomizationsMenuItemType.MODULE) {
                    Module module = DataController.getInstance().getModule(customizationsMenuBottomItem.module_id);
                    if (module != null) {
                        title = module.getName();
                    }
                }

                stateListDrawable = getIconSelectorDrawable(customizationsMenuBottomItem.iconFa);
            }

            bottomNavigationView.getMenu().add(Menu.NONE, i, i, title).setIcon(stateListDrawable);
        }

        // The extra menu item uses a fixed icon code and takes id bottom.length, one past the last
        // bottom position, to line up with the menu host.
        StateListDrawable menuStateListDrawable = getIconSelectorDrawable("FAR_f0c9");
        bottomNavigationView.getMenu().add(Menu.NONE, customizationsMenu.bottom.length, customizationsMenu.bottom.length, R.string.common_menu).setIcon(menuStateListDrawable);

        // Community switcher slots are replaced only after all items are added, because the item
        // views exist only then; the bar's first child is taken as the menu view, and the item
        // view at position i is emptied and filled with a full-size CommunitySwitcherView in place
        // of its icon and label.
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[i];
            if (customizationsMenuBottomItem != null && customizationsMenuBottomItem.type == CustomizationsMenuItemType.COMMUNITY_SWITCHER) {
                BottomNavigationItemView navigationItemView = (BottomNavigationItemView) ((BottomNavigationMenuView) bottomNavigationView.getChildAt(0)).getChildAt(i);
                CommunitySwitcherView communitySwitcherView = new CommunitySwitcherView(this);
                communitySwitcherView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                navigationItemView.removeAllViews();
                navigationItemView.addView(communitySwitcherView);
            }
        }
    }

    /**
     * Builds a two-state icon from a Font Awesome code: a code starting with "FAB" uses the brands
     * font for both states, and any other code uses the regular font when unselected and the solid
     * font when selected. Both glyphs are sized to the bar's item icon size so they match standard
     * icons.
     */
    private StateListDrawable getIconSelectorDrawable(String faIcon) {
        String icon = FontAwesomeHelper.getUnicode(faIcon);

        Typeface faRegularTypeface;
        Typeface faSolidTypeface;

        if (faIcon.startsWith("FAB")) {
            faRegularTypeface = FontHelper.getFont(this, R.font.fontawesome_brands);
            faSolidTypeface = FontHelper.getFont(this, R.font.fontawesome_brands);
        } else {
            faRegularTypeface = FontHelper.getFont(this, R.font.fontawesome_regular);
            faSolidTypeface = FontHelper.getFont(this, R.font.fontawesome_solid);
        }

        TextDrawable drawableFA_Regular = new TextDrawable(icon);
        drawableFA_Regular.setTypeface(faRegularTypeface);
        drawableFA_Regular.setTextSize(bottomNavigationView.getItemIconSize());

        TextDrawable drawableFA_Solid = new TextDrawable(icon);
        drawableFA_Solid.setTypeface(faSolidTypeface);
        drawableFA_Solid.setTextSize(bottomNavigationView.getItemIconSize());

        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the empty-state fallback
        // has to be added after the selected entry; in the other order the regular glyph would
        // match every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, drawableFA_Solid);
        stateListDrawable.addState(new int[]{}, drawableFA_Regular);

        return stateListDrawable;
    }

    /**
     * Item ids below bottom.length are bottom positions; the menu item's id equals bottom.length
     * and skips the module check. A module tab without access starts verification but is still
     * selected, and returning true keeps the bar showing it as selected.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int fragmentPosition = item.getItemId();

        if (fragmentPosition < customizationsMenu.bottom.length) {
            CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[fragmentPosition];
            if (customizationsMenuBottomItem.type == CustomizationsMenuItemType.MODULE) {
                Module module = DataController.getInstance().getModule(customizationsMenuBottomItem.module_id);

                if (!ModuleHelper.hasAccessToModule(module)) {
                    showUserAuthenticationActivity();
                }

                if (module != null) {
                    UtilStatistics.logViewModule(this, "MODULE", module.get_id());
                }
            }
        }

        selectNavigationItem(fragmentPosition);
        return true;
    }

    private void selectNavigationItem(int navigationItemId) {
        // The stored index is what getSelectedFragment returns to onBackPressed, and it is
        // reselected after verification.
        selectedFragmentIndex = navigationItemId;

        final int firstContentMenuItemPosition = getFirstContentMenuItemPosition();

        Fragment primaryNavigationFragment = navHostFragments.get(firstContentMenuItemPosition);

        // Popping inclusively the entry named after the first content host's tag undoes any
        // earlier tab switch and returns to the first content tab. The pop is skipped once state
        // has been saved, since FragmentManager rejects popBackStack after onSaveInstanceState.
        if (!getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().popBackStack(primaryNavigationFragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Selecting the first content tab needs nothing beyond that pop. For any other tab the
        // host is attached if it is detached, shown and made primary, and the transaction is
        // pushed under the first host's tag. Example: first content 0, select 2: pop, attach host
        // 2, show it, push "Main#0"; a back press pops that entry and onBackStackChanged selects 0
        // again.
        if(navigationItemId != firstContentMenuItemPosition) {
            Fragment selectedNavHostFragment = navHostFragments.get(navigationItemId);

            if (!selectedNavHostFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().attach(selectedNavHostFragment).commitNowAllowingStateLoss();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().show(selectedNavHostFragment).setPrimaryNavigationFragment(selectedNavHostFragment);

            for(int i = 0; i < navHostFragments.size(); i++){
                if (i != navigationItemId) {
                    transaction.hide(primaryNavigationFragment);
                }
            }

            transaction.addToBackStack(primaryNavigationFragment.getTag()).commit();
        }

        hasNavigated = false;
    }

    /**
     * Reselecting a tab pops that tab's own NavController back to its graph's start destination;
     * passing false keeps the start screen itself on the stack.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onNavigationItemReselected(@NonNull MenuItem menuItem) {
        int fragmentPosition = menuItem.getItemId();

        NavHostFragment navHostFragment = navHostFragments.get(fragmentPosition);
        NavController navController = navHostFragment.getNavController();
        navController.popBackStack(navController.getGraph().getStartDestination(), false);
    }

    public void openModule(String moduleId) {
        openModule(moduleId, false);
    }

    /**
     * An unknown module, or one without access while ignoreAccess is false, opens verification and
     * stores the id so onActivityResult can open it afterwards. Otherwise it navigates through
     * NavigationHelper with the module's destination and bundle and logs the view.
     */
    public void openModule(String moduleId, boolean ignoreAccess) {
        Module module = DataController.getInstance().getModule(moduleId);

        if (module == null || (!ModuleHelper.hasAccessToModule(module) && !ignoreAccess)) {
            showUserAuthenticationActivity(moduleId);
            return;
        }

        NavigationHelper.navigate(this, getFragmentId(module), getBundle(module));
        UtilStatistics.logViewModule(this, "MODULE", module.get_id());
    }

    @Override
    public void onBackStackChanged() {
        // Handle bottom navigation selection when there are no more items on the back stack
        final int firstMenuItem = getFirstContentMenuItemPosition();
        // The first content host's tag names every tab-switch entry, so its absence from the stack
        // means the user is back on the first tab.
        Fragment fragment = navHostFragments.get(firstMenuItem);

        // Setting the selected item triggers onNavigationItemSelected; for the first content tab
        // that only pops, so no new entry is pushed and this listener does not loop.
        if (bottomNavigationView.getSelectedItemId() != firstMenuItem && !isOnBackStack(fragment.getTag())) {
            bottomNavigationView.setSelectedItemId(firstMenuItem);
        }
    }

    /**
     * Scans entries by name from the bottom of the stack; entries pushed without a name never
     * match.
     */
    private boolean isOnBackStack(String tag) {
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
            if (backStackEntry.getName() != null && backStackEntry.getName().equals(tag)) {
                return true;
            }
        }

        return false;
    }

    private void showUserAuthenticationActivity() {
        showUserAuthenticationActivity(null);
    }

    /**
     * Request code 1346 ties the verification result back to onActivityResult.
     */
    private void showUserAuthenticationActivity(String moduleId) {
        userAuthenticationModuleId = moduleId;
        startActivityForResult(new Intent(this, VerificationRequiredActivity.class), 1346);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned membership with RESULT_OK switches to that membership. Otherwise a stored
        // module id is opened with the access check bypassed, whatever the result code, and only
        // RESULT_OK rebuilds the tabs that lacked access.
        if (requestCode == 1346) {
            if (data != null && data.hasExtra("membership") && resultCode == RESULT_OK) {
                MembershipHelper.openMembership(this, (AppendedMembership) data.getSerializableExtra("membership"));
            } else {
                if (userAuthenticationModuleId != null) {
                    openModule(userAuthenticationModuleId, true);
                }

                if (resultCode == RESULT_OK) {
                    updateUserAuthenticationNavigation();
                }
            }
        }
    }

    /**
     * For each position that lacked access at start, the host is attached but kept hidden,
     * committed synchronously so its NavController is ready, and given a graph whose start
     * destination is computed now, so a module that has become accessible replaces the unavailable
     * screen. Reselecting the stored index afterwards reapplies which host is shown.
     */
    @SuppressLint("RestrictedApi")
    private void updateUserAuthenticationNavigation() {
        for (int i : userAuthenticationPositions) {
            CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[i];
            Module module = DataController.getInstance().getModule(customizationsMenuBottomItem.module_id);
            int fragmentId = getFragmentId(customizationsMenuBottomItem);
            Bundle bundle = getBundle(module);

            NavHostFragment navHostFragment = navHostFragments.get(i);
            getSupportFragmentManager().beginTransaction().attach(navHostFragment).hide(navHostFragment).commitNow();
            setFragmentStartDestination(navHostFragment, fragmentId, bundle);
        }

        selectNavigationItem(selectedFragmentIndex);
    }

    /**
     * Looks at the last child fragment of the selected tab's host, taken as its top screen. A web
     * view with history goes back a page, the hockey screen goes back in its own history, and an
     * open tennis bottom bar is closed. Only when none of these consumes the press does the
     * default back handling run.
     */
    @Override
    public void onBackPressed() {
        boolean isWebViewOrBottomSheetVisible = false;

        List<Fragment> fragments = getSelectedFragment().getChildFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            Fragment currentFragment = fragments.get(fragments.size() - 1);

            if (currentFragment instanceof FragmentWebView) {
                FragmentWebView fragmentWebView = (FragmentWebView) currentFragment;
                if (fragmentWebView.canGoBack()) {
                    fragmentWebView.goBack();
                    isWebViewOrBottomSheetVisible = true;
                }
            } else if (currentFragment instanceof FragmentHockeyDwf) {
                FragmentHockeyDwf fragmentHockeyDwf = (FragmentHockeyDwf) currentFragment;
                if (fragmentHockeyDwf.canGoBack()) {
                    fragmentHockeyDwf.goBack();
                    isWebViewOrBottomSheetVisible = true;
                }
            } else if (currentFragment instanceof FragmentTennisCourts) {
                FragmentTennisCourts tennisCourts = (FragmentTennisCourts) currentFragment;
                if (tennisCourts.isBottomBarVisible()) {
                    tennisCourts.closeBottomBar();
                    isWebViewOrBottomSheetVisible = true;
                }
            }
        }

        if (!isWebViewOrBottomSheetVisible) {
            super.onBackPressed();
        }
    }

    @SuppressLint("RestrictedApi")
    public void updateNotificationsIcon() {
        Membership meMembership = DataController.getInstance().getMeMembership();
        // Nothing is updated unless the community has a notifications module and a signed-in
        // membership exists.
        if ((ModuleHelper.hasModuleType("NOTIFICATIONS")) && meMembership != null) {
            // Unread state is stored as a string set under the membership id plus
            // "_notificationCounter"; any entry in it counts as unread, and a missing or empty set
            // hides the badge.
            Set<String> counts = PreferenceManager.getDefaultSharedPreferences(this).getStringSet(meMembership.get_id() + "_notificationCounter", new HashSet<String>());
            boolean hasNotification = counts != null && !counts.isEmpty();

            BadgeDrawable badgeDrawable = null;

            for (int i = 0; i < customizationsMenu.bottom.length; i++) {
                CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[i];
                if (customizationsMenuBottomItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                    badgeDrawable = bottomNavigationView.getOrCreateBadge(i);
                    break;
                }
            }

            // Without a personal notifications tab the badge is placed on the menu item, whose id
            // is bottom.length.
            if (badgeDrawable == null) {
                badgeDrawable = bottomNavigationView.getOrCreateBadge(customizationsMenu.bottom.length);
            }

            // The badge colour is derived from the selected icon tint; without a tint list the
            // base colour passed to ColorHelper is 0.
            int backgroundColor = 0;

            ColorStateList stateList = bottomNavigationView.getItemIconTintList();
            if (stateList != null) {
                backgroundColor = stateList.getColorForState(new int[] { android.R.attr.state_selected }, 0);
            }

            int badgeColor = ColorHelper.getBadgeColor(this, backgroundColor);

            // The bounce runs only when the badge goes from hidden to visible, so repeated calls
            // with unread notifications already shown do not replay it.
            if (!badgeDrawable.isVisible() && hasNotification) {
                startMyNotificationsBounceAnimation();
            }

            badgeDrawable.setBackgroundColor(badgeColor);
            badgeDrawable.setVisible(hasNotification);
        }
    }

    /**
     * Animates the first child view of the first personal notifications tab; when the badge sits
     * on the menu item no position is found and nothing animates.
     */
    private void startMyNotificationsBounceAnimation() {
        View child = bottomNavigationView.getChildAt(0);
        if (child instanceof BottomNavigationMenuView) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) child;

            Integer myNotificationsPosition = null;
            for (int i = 0; i < customizationsMenu.bottom.length; i++) {
                if (customizationsMenu.bottom[i].type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                    myNotificationsPosition = i;
                    break;
                }
            }

            if (myNotificationsPosition != null) {
                View itemView = bottomNavigationMenuView.getChildAt(myNotificationsPosition);
                if (itemView instanceof BottomNavigationItemView) {
                    BottomNavigationItemView navigationItemView = (BottomNavigationItemView) itemView;
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
                    View icon = navigationItemView.getChildAt(0);

                    icon.startAnimation(animation);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending notification is opened only while the activity is not finishing.
        if (!isFinishing()) {
            handleNotification();
        }

        // The application is told about this activity on each resume, provided the application
        // context is a SocieApplication.
        Context context = getApplicationContext();
        if (context instanceof SocieApplication) {
            ((SocieApplication) context).setCurrentActivity(this);
        }

        checkInAppUpdateState();
    }

    /**
     * The pending notification is cleared after handling whether or not one was present, so a
     * stored notification opens at most once.
     */
    private void handleNotification() {
        Notification notification = DataController.getInstance().getNotification();
        if (notification != null) {
            NotificationHelper.openNotification(this, notification, false);
            UtilAnalytics.logEvent(this, "Notification Opened",  "notification_id", notification._id);
        }
        DataController.getInstance().setNotification(null);
    }

    public void openMyNotificationsModule() {
        openNotificationModule(CustomizationsMenuItemType.MY_NOTIFICATIONS, null);
    }

    public void openNotificationModule(String moduleId) {
        openNotificationModule(CustomizationsMenuItemType.MODULE, moduleId);
    }

    /**
     * Selects the first bottom tab with the given type; with a moduleId given, a tab whose
     * module_id matches it case-insensitively, or a tab with no module id at all, is matched.
     * Without a match the menu tab is selected and the target is opened inside the menu host,
     * either the notifications screen or the module through openModule.
     */
    private void openNotificationModule(CustomizationsMenuItemType type, String moduleId) {
        boolean menuItemSelected = false;
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[i];
            if (type == customizationsMenuBottomItem.type &&
                    (customizationsMenuBottomItem.module_id == null || moduleId.equalsIgnoreCase(customizationsMenuBottomItem
                            .module_id))) {
                bottomNavigationView.setSelectedItemId(i);
                menuItemSelected = true;
                break;
            }
        }

        if (!menuItemSelected) {
            bottomNavigationView.setSelectedItemId(customizationsMenu.bottom.length);
            NavHostFragment navHostFragment = navHostFragments.get(customizationsMenu.bottom.length);
            NavController navController = navHostFragment.getNavController();

            if (type == CustomizationsMenuItemType.MY_NOTIFICATIONS) {
                navController.navigate(R.id.my_notifications_fragment);
            } else if (type == CustomizationsMenuItemType.MODULE) {
                openModule(moduleId, false);
            }
        }
    }

    public NavHostFragment getSelectedFragment() {
        return navHostFragments.get(selectedFragmentIndex);
    }

    public boolean hasNavigated() {
        return hasNavigated;
    }

    public void setBottomNavigationBackgroundColor(int color) {
        bottomNavigationView.setBackgroundColor(color);
    }

    /**
     * States are checked in order, so selected icons and labels take the given colour and
     * everything else falls through to the unselected gray.
     */
    public void setBottomNavigationSelectedIconColor(int color) {
        int gray = ContextCompat.getColor(this, R.color.tabUnselected);
        ColorStateList colorStateList = new ColorStateList(new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{}
        }, new int[] {
                color,
                gray
        });

        bottomNavigationView.setItemIconTintList(colorStateList);
        bottomNavigationView.setItemTextColor(colorStateList);

        updateNotificationsIcon();
    }

    public void setBottomNavigationVisibility(int visibility) {
        bottomNavigationView.setVisibility(visibility);
    }

    /**
     * Shown as a dialog fragment tagged "CHECK_PRIVACY" when showPrivacyOnboarding allows it.
     */
    private void initPrivacyOnboarding() {
        if (showPrivacyOnboarding()) {
            new CheckPrivacyFragment().show(getSupportFragmentManager(), "CHECK_PRIVACY");
        }
    }

    /**
     * True only for a signed-in membership whose privacy settings are absent or were never
     * modified, when the community does not hide member profiles, the app is not the AllUnited
     * type and the member is not a guest.
     */
    private boolean showPrivacyOnboarding() {
        Membership membership = DataController.getInstance().getMeMembership();
        return membership != null && (membership.getPrivacy() == null || membership.getPrivacy().modified == null) && !isCommunityPrivacyMemberSettingsProfileHidden() && !Util.isAppTypeAllUnited(this) && !SocieAuthHandler.isMeMembershipGuest();
    }

    /**
     * Each link of the chain must be present; a null anywhere yields false.
     */
    private static boolean isCommunityPrivacyMemberSettingsProfileHidden() {
        Community community = DataController.getInstance().getCommunity();
        return community != null && community.memberSettings != null && community.memberSettings.privacy != null && community.memberSettings.privacy.profilesHidden;
    }

    /**
     * Posted so the decor view has been laid out and reports its size; the view's maximum width
     * becomes the shorter window side. Example: a 1080 × 2340 window gives 1080, and the same
     * device turned to 2340 × 1080 also gives 1080.
     */
    private void initMaxWidthViewSize() {
        View maxWidthView = findViewById(R.id.max_width_view);
        if (maxWidthView != null && maxWidthView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            maxWidthView.post(() -> {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) maxWidthView.getLayoutParams();
                layoutParams.matchConstraintMaxWidth = Math.min(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());
            });
        }
    }

    /**
     * Forces an immediate update when Play reports one available and immediate updates are
     * allowed, and either its priority is 5 or this install is at least DAYS_FOR_IMMEDIATE_UPDATE
     * days stale. Example: staleness 75 days starts the flow; 30 days with priority 3 does not; a
     * null staleness relies on priority alone.
     */
    private void initInAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                Integer clientVersionStalenessDays = appUpdateInfo.clientVersionStalenessDays();
                if (appUpdateInfo.updatePriority() == 5
                        || (clientVersionStalenessDays != null && clientVersionStalenessDays
                        >= DAYS_FOR_IMMEDIATE_UPDATE)) {
                    AppUpdateOptions options = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build();
                    appUpdateManager.startUpdateFlow(appUpdateInfo, this, options);
                }
            }
        });
    }

    /**
     * Runs on every resume so an immediate update that was started earlier and left is brought
     * back on screen.
     */
    private void checkInAppUpdateState() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        appUpdateInfo -> {
                            if (appUpdateInfo.updateAvailability()
                                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                // If an in-app update is already running, resume the update.
                                AppUpdateOptions options = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build();
                                appUpdateManager.startUpdateFlow(
                                        appUpdateInfo,
                                        this,
                                        options);
                            }
                        });
    }

    /**
     * Invite codes arriving while the activity already exists are read here; the helper decides
     * whether the intent holds a code.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readInviteCode(intent);
    }

    private void readInviteCode(final Intent intent) {
        // For each code found, the member's invites are requested and InviteResponseListener shows
        // the invite dialog with the response.
        InviteCodeHelper.onInviteCode(this, intent, inviteCode -> {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new InviteResponseListener(inviteCode), this);
            volleyFeedLoader.getMeInvites(inviteCode);
        });
    }

    /**
     * Selecting through the bar runs onNavigationItemSelected, so the first content tab gets the
     * same access check and selectNavigationItem as a tap.
     */
    private void openFirsContentMenuItem() {
        bottomNavigationView.setSelectedItemId(getFirstContentMenuItemPosition());
    }

    /**
     * Returns the first position holding a module, personal events or personal notifications item,
     * or 0 when none does. Example: [COMMUNITY_SWITCHER, MY_EVENTS, MODULE] gives 1.
     */
    private int getFirstContentMenuItemPosition() {
        int firstItem = 0;

        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[i];
            if (customizationsMenuBottomItem != null &&
                    (customizationsMenuBottomItem.type == CustomizationsMenuItemType.MODULE ||
                    customizationsMenuBottomItem.type == CustomizationsMenuItemType.MY_EVENTS ||
                    customizationsMenuBottomItem.type == CustomizationsMenuItemType.MY_NOTIFICATIONS)) {
                firstItem = i;
                break;
            }
        }

        return firstItem;
    }

    /**
     * True when any bottom item is a community switcher; null items are skipped.
     */
    private boolean hasCommunitySwitcher() {
        for (int i = 0; i < customizationsMenu.bottom.length; i++) {
            CustomizationsMenuItem customizationsMenuBottomItem = customizationsMenu.bottom[i];
            if (customizationsMenuBottomItem != null && customizationsMenuBottomItem.type == CustomizationsMenuItemType.COMMUNITY_SWITCHER) {
                return true;
            }
        }

        return false;
    }

    /**
     * True for a guest session that still has at least one membership.
     */
    private static boolean shouldShowLoggedInAsGuestUserDialog() {
        List<Membership> memberships = DataController.getInstance().getMeMemberships();

        return SocieAuthHandler.isMeMembershipGuest() && memberships != null && !memberships.isEmpty();
    }

    private void showLoggedInAsGuestUserDialog() {
        new LoggedInAsGuestUserDialog(this).show();
    }

    /**
     * Keeps screen readers focused on a host's top screen by changing accessibility importance of
     * every child view after each back stack change.
     */
    private static final class OnGoogleTalkBackBackStackChangedListener implements FragmentManager.OnBackStackChangedListener {

        private final FragmentManager fragmentManager;

        private OnGoogleTalkBackBackStackChangedListener(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        @Override
        public void onBackStackChanged() {
            // Only the top fragment stays visible to accessibility services
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                View fragmentView = fragmentManager.getFragments().get(i).getView();
                if (fragmentView != null) {
                    // The last fragment in the manager's list is taken as the top screen; earlier
                    // views get NO_HIDE_DESCENDANTS, which also hides their whole subtree from
                    // accessibility services.
                    if (i == fragmentManager.getFragments().size() - 1) {
                        fragmentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    } else {
                        fragmentView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
            }
        }
    }

    /**
     * Holds the invite code so the dialog can show it together with the server's invite response.
     */
    private final class InviteResponseListener extends VolleyFeedLoader.SocieVolleyFeedListener<InviteResponse> {

        private final String inviteCode;

        private InviteResponseListener(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        @Override
        public void onResponse(InviteResponse inviteResponse) {
            InviteCodeHelper.showInviteDialog(MainActivity.this.getSupportFragmentManager(), inviteCode, inviteResponse);
        }
    }

    /**
     * Shows the signed-in-as view as a snackbar above the bar when the user has more than one
     * membership or community.
     */
    private class MembershipsSnackbarRunnable implements Runnable {

        @Override
        public void run() {
            if (hasCommunitySwitcher() && DataController.getInstance().getMeMemberships().size() <= 1) {
                // Don't show separate snackbar, since it's included in community switcher
                return;
            }
            // Either several memberships or more than one community known to the auth handler is
            // enough to show it.
            if (DataController.getInstance().getMeMemberships().size() > 1 || SocieAuthHandler.getInstance().getCommunityCount() > 1) {
                // The text is empty because the snackbar's content is replaced by the signed-in-as
                // view below.
                Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.coordinator_layout), "", Snackbar.LENGTH_LONG);
                snackbar.setAnchorView(bottomNavigationView);
                snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);

                final GestureDetector detector = new GestureDetector(MainActivity.this, new SnackbarGestureListener(snackbar));
                SignedInAsView signedInAsView = new SignedInAsView(MainActivity.this);
                // Raw touches on the custom view are fed to the detector so a fling can dismiss
                // the snackbar.
                signedInAsView.setOnTouchListener((view, event) -> detector.onTouchEvent(event));

                // The default layout's background is made transparent, its padding cleared and its
                // children removed so only the signed-in-as view is visible.
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
                snackbarLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.transparent));
                snackbarLayout.setPadding(0,0,0,0);
                snackbarLayout.removeAllViews();
                snackbarLayout.addView(signedInAsView);
                snackbar.show();
            }
        }
    }

    /**
     * Turns a downward fling on the snackbar's content into a dismissal.
     */
    private static final class SnackbarGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final Snackbar snackbar;

        private SnackbarGestureListener(Snackbar snackbar) {
            this.snackbar = snackbar;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Screen y grows downward, so positive velocityY is a downward fling. Example:
            // velocityX 100 and velocityY 800 dismiss (800 beats both 100 and 500); velocityY -800
            // is upward and is ignored; velocityY 400 is too slow.
            boolean result = false;
            // Dismiss on a fast, mainly vertical downward fling
            if (Math.abs(velocityY) > Math.abs(velocityX) && velocityY > DISMISS_SNACKBAR_VELOCITY) {
                snackbar.dismiss();
                result = true;
            }
            return result;
        }
    }

    /**
     * Minimum downward speed for dismissal, in pixels per second as GestureDetector reports to
     * onFling.
     */
    private static final int DISMISS_SNACKBAR_VELOCITY = 500;
    /**
     * Staleness in days at which an available update is started as an immediate update.
     */
    private static final int DAYS_FOR_IMMEDIATE_UPDATE = 60;
}
