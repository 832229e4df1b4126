/*
 * Drives app startup from launch to the main screen: it decides which community and membership to
 * open, checks the server, logs the user in, validates access, and then preloads that community's
 * content before starting MainActivity. The community and membership ids are held in fields and
 * mirrored in default shared preferences, and most steps read them. Control moves through
 * asynchronous VolleyFeedLoader callbacks, some of them the public on...Result methods: ping, app
 * info, login, community, membership, and then a batch of content feeds. Those feeds are tracked
 * by two counters, feedsFired and feedsDone. Any failure or refusal along the way ends in a
 * dialog, the login start screen or the memberships list.
 */
package nl.alvinor.socie;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.BadTokenException;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.act_user.ActPolicyChanges;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.data.VolleyFeedLoader.SocieVolleyFeedListener;
import nl.alvinor.socie.data.VolleyFeedLoader.VolleyFeedListener;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.FileHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.InviteCodeHelper;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AppInfo;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.CustomizationsMenu;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.OverviewWidgetResponse;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.module.login.verification.VerificationRequiredActivity;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.util.UtilStatistics;
import nl.alvinor.socie.widget.WidgetAvatar;

/**
 * The activity passes itself to VolleyFeedLoader as the callback target, so its public handlers
 * run as requests complete and each one picks the next step.
 */
public class ActSplashscreen extends AppCompatActivity {
    public static final String INVITE_CODE_EXTRA_NAME = "invite_code";
    public static final String FIRST_START_COMMUNITY_ID_EXTRA_NAME = "first_start_community_id";
    public static final float APP_ICON_BORDER_RADIUS_DP = 37.5f;
    /**
     * Built from the runtime class, so log lines carry the simple class name.
     */
    private final String TAG = getClass().getSimpleName();
    private String inviteCode;
    private String firstStartCommunityId;
    /**
     * Current community id, kept in step with the "community_id" preference by
     * setCommunityIdMembershipId; it also suffixes per-community preference keys and selects the
     * FileHelper storage.
     */
    private String community_id;
    private String membership_id;
    /**
     * Plain preferences hold the ids, screen size, app type, per-community colours and last-login
     * times; the secure preferences below hold login credentials and the refresh token.
     */
    private SharedPreferences prefs;
    private SecurePreferences preferences;
    private VolleyFeedLoader volleyFeedLoader;
    /**
     * feedsFired counts content requests started and feedsDone counts those finished;
     * loadCommunity resets both to 0, and feedDone opens MainActivity once done catches up with
     * fired.
     */
    private int feedsFired = -1;
    private int feedsDone;
    /**
     * Makes init run at most once per activity instance, even though onResume calls it on every
     * resume.
     */
    private boolean isInitDone;
    /**
     * Set in onActivityResult, which Android runs before the following onResume, so that resume
     * skips init once and clears the flag.
     */
    private boolean isReturnedFromUserAuthentication;
    /**
     * Starts as an empty menu so MainActivity still gets a value if the customizations-menu
     * request fails.
     */
    private CustomizationsMenu customizationsMenu = new CustomizationsMenu();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        //  Set SP
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        preferences = new SecurePreferences(this);

        // Store width and height of screen
        if (prefs.getInt("deviceResW", 0) == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Editor edit = prefs.edit();
            edit.putInt("deviceResW", metrics.widthPixels);
            edit.putInt("deviceResH", metrics.heightPixels);
            edit.apply();
        }

        // WebView.setDataDirectorySuffix exists from API 28 and throws IllegalStateException once
        // a WebView is already set up in this process; that case is swallowed because the suffix
        // cannot be changed then anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = Util.getProcessName(this);
                if (processName != null) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
            catch (IllegalStateException ignored) {
            }
        }

        // Reads the invite code from the launch intent before any network step, so login or the
        // memberships list can pass it on later.
        readInviteCode();
    }

    @Override protected void onResume() {
        super.onResume();
        if (!isReturnedFromUserAuthentication) {
            init();
        }
        else {
            isReturnedFromUserAuthentication = false;
        }
    }

    private void init() {
        if (isInitDone) {
            return;
        }
        isInitDone = true;

        // Cancels requests still pending on a loader from an earlier content load before the
        // shared data is cleared.
        if (volleyFeedLoader != null) {
            volleyFeedLoader.cancelAll();
        }

        Log.d(TAG, "Clear DataController");
        DataController.getInstance().clear();

        // Set ids
        setCommunityIdMembershipIdFromPrefs();
        if (startFromNotification()) {
            setCommunityIdMembershipId(getIntent().getStringExtra("community_id"), getIntent().getStringExtra("membership_id"));
        }

        initAndroidDemoCommunity();

        // Ids must be settled before this point, because the splash image, the logo and the
        // Crashlytics keys below all read community_id.
        initLogo();

        // Set Crashlytics keys
        final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("COMMUNITY_ID", community_id);
        crashlytics.setCustomKey("MEMBERSHIP_ID", membership_id);
        crashlytics.setCustomKey("SERVER", "PRODUCTIE");

        showSplashscreenImage();
        showLogo();

        // Test server ping
        VolleyFeedLoader loader = new VolleyFeedLoader(this, this);
        // The ping result arrives in onPingSuccess or onPingFailed; everything after the splash
        // display depends on that outcome.
        loader.getServerPing(0);
    }

    private void initAndroidDemoCommunity() {
        // For the demo account the community is forced to one of three fixed ids, picked by app
        // type and by which ones the account belongs to, using its first membership there. If none
        // match, both ids become null, which also clears them from preferences.
        if (SocieAuthHandler.getInstance().isAndroidDemoAccount()) {
            String communityId = null;
            String membershipId = null;

            if (Util.isAppTypeAllUnited(this) && SocieAuthHandler.getInstance().hasCommunityId("5c2dd38e5c4ba20d3e31fcca")) {
                communityId = "5c2dd38e5c4ba20d3e31fcca";
                membershipId = SocieAuthHandler.getInstance().getCommunityMembershipIds(communityId).get(0);
            }
            else if (Util.isAppType(this, "CHURCH") && SocieAuthHandler.getInstance().hasCommunityId("5c2dd5315c4ba20d3e320482")) {
                communityId = "5c2dd5315c4ba20d3e320482";
                membershipId = SocieAuthHandler.getInstance().getCommunityMembershipIds(communityId).get(0);
            }
            else if (SocieAuthHandler.getInstance().hasCommunityId("53076500e4b0e94cc2c20b6a")) {
                communityId = "53076500e4b0e94cc2c20b6a";
                membershipId = SocieAuthHandler.getInstance().getCommunityMembershipIds(communityId).get(0);
            }

            setCommunityIdMembershipId(communityId, membershipId);
        }
    }

    private void initLogo() {
        final WidgetAvatar appIconView = findViewById(R.id.app_icon_view);
        appIconView.setBackgroundColor(Color.TRANSPARENT);
        appIconView.setBorderRadiusPercentage(0.25f);
        appIconView.setScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }

    /**
     * Both extras are needed; a notification_id without membership_id counts as a normal start.
     */
    private boolean startFromNotification() {
        return getIntent().getStringExtra("notification_id") != null && getIntent().getStringExtra("membership_id") != null;
    }

    /**
     * Request 1346 is the verification screen opened from onCommunityResult; USER_POLICY_REQUEST
     * is the policy screen opened on a 426 login failure.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1346:
                isReturnedFromUserAuthentication = true;

                if (resultCode == RESULT_OK) {
                    // A successful verification resumes where onCommunityResult stopped, but only
                    // if the community is still in DataController; otherwise the splash just
                    // closes.
                    if (DataController.getInstance().getCommunity() != null) {
                        // Ids are reread from preferences here because they may have changed while
                        // the verification screen was open.
                        setCommunityIdMembershipIdFromPrefs();
                        // Continue the get membership request for the community.
                        getUserMembership();
                    }
                    else {
                        finish();
                    }
                }
                else {
                    // A cancelled verification stops any pending feeds and falls back to the
                    // memberships list.
                    if (volleyFeedLoader != null) {
                        volleyFeedLoader.cancelAll();
                    }
                    startUserMembershipsActivity();
                }
                break;
            case ActPolicyChanges.USER_POLICY_REQUEST:
                isReturnedFromUserAuthentication = true;
                // Parse result
                if (resultCode == RESULT_OK && data != null) {
                    // Refresh the token of the selected type
                    VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new LoginListener(), this);
                    volleyFeedLoader.refreshToken(data.getStringExtra("type"));
                }
                else {
                    AuthHelper.logOff(this);
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showSplashscreenImage() {
        SimpleDraweeView fullImageView = findViewById(R.id.imgSplash);
        FileHelper fileHelper = new FileHelper(this, community_id);
        Bitmap splashscreenImage = fileHelper.getBitmap("splash_picture_POR1024");

        // Shows nothing when no splash file is stored for this community yet, such as on a first
        // run before the customization download finishes.
        if (fullImageView != null && splashscreenImage != null) {
            fullImageView.setImageBitmap(splashscreenImage);
        }
    }

    /**
     * Called again after customization data and logo downloads arrive, so the logo picks up newly
     * stored files and colours.
     */
    private void showLogo() {
        FileHelper fileHelper = new FileHelper(this, community_id);
        Bitmap appIcon = fileHelper.getBitmap("logo_SQR500");

        final WidgetAvatar avatar = findViewById(R.id.app_icon_view);

        boolean hideLogo = prefs.getBoolean("community_hide_logo_on_splash" + community_id, false);
        // The logo is hidden when no logo file is stored or the community's hide-logo flag is set;
        // otherwise its background uses the stored primary colour, falling back to transparent.
        if (appIcon == null || hideLogo) {
            avatar.setVisibility(View.GONE);
        }
        else {
            int defaultBorderColor = ContextCompat.getColor(this, R.color.transparent);
            avatar.setBackgroundColor(prefs.getInt("community_primary_color" + community_id, defaultBorderColor));
            avatar.setBorderColor(defaultBorderColor);
            avatar.setImageBitmap(appIcon);
        }
    }

    public void onPingSuccess() {
        // Worked case: a non-premium app with "appType" already stored skips the app-info request
        // and goes straight to login, while a premium app always fetches it.
        if (!(prefs.getString("appType", null) != null && !Util.isPremiumApp(this))) {
            // Get appType and store it in SP, but only if not already set, or always in a premium app.
            // Get community id of first_start_community_id.
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, this);
            volleyFeedLoader.getAppInfo();
        }
        else {
            login();
        }
    }

    /**
     * Saves the app type, and for premium apps the multiple-communities flag, then keeps the
     * first-start community id for setFirstStartCommunity and the start screen.
     */
    public void onAppInfoResult(AppInfo appInfo) {
        Editor editor = prefs.edit();
        editor.putString("appType", appInfo.getAppType());

        if (Util.isPremiumApp(this)) {
            editor.putBoolean("hasMultiplePremiumCommunities", appInfo.hasMultiplePremiumCommunities());
        }
        editor.apply();
        firstStartCommunityId = appInfo.firstStartCommunity_id;

        login();
    }

    /**
     * Three ways in: stored username and password log in again, a stored refresh token forces a
     * token refresh, and with neither the user goes to the start screen. The invite code and
     * first-start community id are handed over there; the latter is null if app info was not
     * fetched on this launch.
     */
    private void login() {
        if (preferences.getString("AUTH_USERNAME") != null && preferences.getString("AUTH_PASSWORD") != null) {
            LoginInput input = new LoginInput(preferences.getString("AUTH_USERNAME"), preferences.getString("AUTH_PASSWORD").toCharArray(),
                    Util.getAppType(this));

            VolleyFeedLoader loader = new VolleyFeedLoader(new LoginListener(), this);
            loader.login(input);
        }
        else if (preferences.getString("AUTH_REFRESH_TOKEN") != null) {
            new VolleyFeedLoader(new LoginListener(), this).forceRefreshToken();
        }
        else {
            Intent intent = new Intent(this, nl.alvinor.socie.module.login.StartActivity.class);
            // No animation in either direction, so the splash is replaced without a visible
            // transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(INVITE_CODE_EXTRA_NAME, inviteCode);
            intent.putExtra(FIRST_START_COMMUNITY_ID_EXTRA_NAME, firstStartCommunityId);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    public void onLoginSocieSuccess() {
        // Check if the android demo account is used to log in
        if (SocieAuthHandler.getInstance().isAndroidDemoAccount()) {
            preferences.clear();
        }

        // Set community id and membership id to the 'first' community if set.
        setFirstStartCommunity();

        // A pending invite code wins over any stored community, so the user can pick the
        // organization the code is for.
        if (inviteCode != null) {
            // Invite code read, show the organization list and pass the invite code.
            startUserMembershipsActivity();
        }
        else if (community_id != null && membership_id != null) {
            Log.i(TAG, "Start loading community");

            // Verify the membership id and community id by loading the community and getting the membership for this community
            // If this fails the ids will be invalid and will be cleared.
            SocieVolleyFeedListener<Community> listener = new SocieVolleyFeedListener<Community>() {
                @Override public void onResponse(Community community) {
                    onCommunityResult(community);
                }

                @Override public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    // Any failure to load the stored community clears its ids, so the next launch
                    // does not try it again; a 403 gets the no-access dialog and other codes the
                    // generic failure dialog.
                    removeCommunityIdAndMembershipIdFromSharedPreferences();

                    if (statusCode == 403) {
                        showDialogNoAccess();
                    }
                    else {
                        showRequestFailedDialog();
                    }
                }
            };
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, this, community_id);
            loader.getCommunity();
        }
        else {
            startUserMembershipsActivity();
        }
    }

    /**
     * A 426 sends the user to the policy screen and waits for the result. Any other code finishes
     * the splash: with a known membership the user goes to the memberships list, otherwise the
     * server message, or a generic message, is shown and the user is logged off.
     */
    public void onLoginSocieFailed(int statuscode, ErrorMessage errorMessage) {
        if (statuscode == 426) {
            Intent intent = new Intent(this, ActPolicyChanges.class);
            intent.putExtra("errorMessage", errorMessage);
            startActivityForResult(intent, ActPolicyChanges.USER_POLICY_REQUEST);
        }
        else {
            if (membership_id != null) {
                startUserMembershipsActivity();
            }
            else {
                if (errorMessage != null && errorMessage.getErrorMessage() != null) {
                    Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(this, R.string.login_reset_error, Toast.LENGTH_LONG).show();
                }

                AuthHelper.logOff(this);
            }

            finish();
        }
    }

    /**
     * The checks run in order and the first match wins: a terminated account, then a separate app
     * for this community, then a premium app whose community has no app available, then
     * community-level verification, and only then the membership lookup. The first three also
     * clear the stored ids.
     */
    public void onCommunityResult(Community community) {
        String basePackageName = Util.getBasePackageName(this);
        if (community.getAccountType().equalsIgnoreCase("TERMINATED")) {
            // Show error message
            showDialogCommunityTerminated(community);
            removeCommunityIdAndMembershipIdFromSharedPreferences();
        }
        else if (community.getPreferences() != null && community.getPreferences().isAppAvailable() && !CommunityHelper.getAppPackageName(community)
                .equalsIgnoreCase(basePackageName) && !SocieAuthHandler.getInstance().isAndroidDemoAccount()) {
            // The community has its own app available.
            // Ask if the user wishes to install that app.
            showDialogPremium(community);
            removeCommunityIdAndMembershipIdFromSharedPreferences();
        }
        else if (Util.isPremiumApp(this) && (community.getPreferences() == null || !community.getPreferences().isAppAvailable()) && !SocieAuthHandler.getInstance()
                .isAndroidDemoAccount()) {
            showDialogPremiumTerminated(community);
            removeCommunityIdAndMembershipIdFromSharedPreferences();
        }
        else if ("COMMUNITY".equalsIgnoreCase(community.getAuthLevel())) {
            // Verification runs first; its result comes back to onActivityResult under code 1346,
            // which then continues with getUserMembership.
            startActivityForResult(new Intent(this, VerificationRequiredActivity.class), 1346);
        }
        else {
            getUserMembership();
        }
    }

    /**
     * Without a membership id there is nothing to verify, so the user picks one from the
     * memberships list; a failed lookup is shown as no access.
     */
    private void getUserMembership() {
        if (membership_id == null) {
            startUserMembershipsActivity();
        }
        else {
            Log.d(TAG, "Get user membership");
            SocieVolleyFeedListener<Membership> listener = new SocieVolleyFeedListener<Membership>() {
                @Override public void onResponse(Membership membership) {
                    onMeMembershipResult();
                }

                @Override public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                    showDialogNoAccess();
                }
            };
            VolleyFeedLoader loader = new VolleyFeedLoader(listener, this, community_id);
            loader.getMeMembership();
        }
    }

    public void onMeMembershipResult() {
        Community community = DataController.getInstance().getCommunity();
        // A null community here means the shared data was cleared mid-flow; init is called again,
        // but it returns early once the isInitDone flag is set.
        if (community == null) {
            init();
        }
        else if (!community.isGuestAllowed() && !SocieAuthHandler.getInstance().hasRole(community_id, membership_id, "user")) {
            showDialogNoAccess();
            // Record the fact that the user has no access with so much data as possible.
            String errorMessage = "Community: " + DataController.getInstance().getCommunity() + "\nHas role user: " + SocieAuthHandler.getInstance()
                    .hasRole(community_id, membership_id, "user") + "\nMembership ids: " + SocieAuthHandler.getInstance()
                    .getMembershipIds(community_id, "user") + "\nSocieAuthHandler: " + SocieAuthHandler.getInstance();

            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.log(errorMessage);
            crashlytics.recordException(new Exception(errorMessage));
            crashlytics.sendUnsentReports();
        }
        else {
            loadCommunity();
        }
    }

    /**
     * Fires six content requests (customization, modules, pages, extra fields, customizations
     * menu, advertisements) and counts each one. Further requests are added to the count by the
     * customization and modules handlers.
     */
    private void loadCommunity() {
        Log.i(TAG, "Start loading community content");
        UtilAnalytics.logScreen(this, "Splashscreen", null, null);
        UtilStatistics.logAction(this, "COMMUNITY_STARTED");

        // Resetting both counters before firing makes feedDone compare against this load only;
        // feedsFired then reaches 6 from the increments below.
        feedsFired = 0;
        feedsDone = 0;

        // This loader is kept in the field because the modules and notification handlers fire
        // follow-up requests on it.
        volleyFeedLoader = new VolleyFeedLoader(this, this);
        volleyFeedLoader.getCustomization();
        feedsFired++;
        volleyFeedLoader.getModules();
        feedsFired++;
        volleyFeedLoader.getPages();
        feedsFired++;
        volleyFeedLoader.getExtraFields();
        feedsFired++;

        new VolleyFeedLoader(new OnCustomizationsMenuListener(), this).getCustomizationsMenu();
        feedsFired++;

        VolleyFeedListener<Advertisement[]> listener = new OnAdvertisementsLoadedListener();
        new VolleyFeedLoader(listener, this).getAdvertisements();
        feedsFired++;

        // Register the device to the SOCIE backend for receiving push notifications.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isComplete() && task.isSuccessful()) {
                    volleyFeedLoader.registerUserDevice(task.getResult());
                }
            }
        });
    }

    public void onCustomizationResult(Customization customization) {
        if (customization != null) {
            // Check if there are images
            if (customization.getImages() != null && (SocieAuthHandler.getInstance().getSocieToken() != null)) {
                // For each image id that we need, download it if not stored yet or delete it if no longer set
                addRemoveCustomizationImage(customization, "logo_SQR500");
                addRemoveCustomizationImage(customization, "splash_picture_POR1024");
                addRemoveCustomizationImage(customization, "overview_picture_LAND1024");
            }

            // Colour and the hide-logo flag are stored only when a primary colour is sent, under
            // keys suffixed with the community id so each community keeps its own values.
            if (customization.getColors() != null && customization.getColors().primary != null) {
                int primaryColor = Color.parseColor(customization.getColors().primary);

                Editor edit = prefs.edit();
                edit.putInt("community_primary_color" + community_id, primaryColor);
                edit.putBoolean("community_hide_logo_on_splash" + community_id, customization.hideLogoOnSplash);
                edit.apply();
            }
        }

        // Show logo
        showLogo();

        // Customization done
        feedDone();
    }

    /**
     * The "image_stored" flag is keyed by image id, so a changed image gets downloaded again.
     * Example: if the logo id changes from A to B, "image_storedB" is still false and B is
     * fetched, even though A was already stored. An image name no longer in the customization has
     * its local file deleted.
     */
    private void addRemoveCustomizationImage(Customization customization, String imageName) {
        if (customization.getImages().containsKey(imageName)) {
            String imageId = customization.getImages().get(imageName).get("_id");

            if (!prefs.getBoolean("image_stored" + imageId, false)) {
                String url = ImageHelper.getLargeImageById(this, imageId);

                // Start downloading and storing the bitmap.
                FileHelper fileHelper = new FileHelper(this, community_id);
                fileHelper.downloadAndStoreBitmap(url, imageName, imageId, getApplicationContext(), this);
                // Each started download adds one to feedsFired; onImageDownloadedResult later
                // counts it as done.
                feedsFired++;
            }
        }
        else {
            FileHelper fileHelper = new FileHelper(this, community_id);
            if (fileHelper.fileExists(imageName)) {
                fileHelper.deleteFile(imageName);
            }
        }
    }

    /**
     * The download counts as done whether or not it worked; only a successful logo or splash file
     * is shown again.
     */
    public void onImageDownloadedResult(boolean wasSuccessful, String fileName) {
        // Feed Done
        feedDone();

        if (wasSuccessful) {
            if (fileName.equalsIgnoreCase("logo_SQR500")) {
                showLogo();
            }
            else if (fileName.equalsIgnoreCase("splash_picture_POR1024")) {
                showSplashscreenImage();
            }
        }
    }

    /**
     * Follow-up requests are counted before this feed's own feedDone, so the total cannot be
     * reached early. Example: 6 initial feeds, plus 1 for memberships, 1 for family memberships in
     * a CHURCH app and 3 primary module requests makes feedsFired 11 before the modules feed is
     * marked done.
     */
    public void onModulesResult() {
        volleyFeedLoader.getMeMemberships();
        feedsFired++;

        if (SocieAuthHandler.getInstance().hasRole("user")) {
            // Adult Memberships that the user is in the relation with.
            if (Util.isAppType(this, "CHURCH")) {
                volleyFeedLoader.getMeFamilyMemberships();
                feedsFired++;
            }

            List<nl.alvinor.socie.model.Module> modules = DataController.getInstance().getModules();
            if (modules != null && modules.size() > 0) {
                // getPrimaryModuleContent returns how many requests it started, and that number is
                // added to the count.
                feedsFired += volleyFeedLoader.getPrimaryModuleContent(modules);
            }

            // Handle notification if start from notification
            if (startFromNotification()) {
                volleyFeedLoader.getNotification(getIntent().getStringExtra("notification_id"));
                feedsFired++;
            }
        }

        // Users without the "user" role still get primary module content, but not memberships of
        // relations or notification handling.
        if (!SocieAuthHandler.getInstance().hasRole("user")) {
            List<nl.alvinor.socie.model.Module> modules = DataController.getInstance().getModules();
            if (modules != null && !modules.isEmpty()) {
                feedsFired += volleyFeedLoader.getPrimaryModuleContent(modules);
            }
        }

        // All United: load the user's favorite teams
        getAllunitedUserData();

        // Modules done
        feedDone();

        // The overview request is chained after the modules feed because it reads the first menu
        // module.
        loadOverview();
    }

    /**
     * Runs only when the first menu module is of type OVERVIEW and is in the menu; the widgets end
     * up in DataController for the main screen.
     */
    private void loadOverview() {
        if (!DataController.getInstance().getMenuModules().isEmpty()) {
            nl.alvinor.socie.model.Module overviewModule = DataController.getInstance().getMenuModules().get(0);
            if (overviewModule != null && "OVERVIEW".equalsIgnoreCase(overviewModule.getType()) && ModuleHelper.isInMenu(
                    overviewModule.get_id())) {
                SocieVolleyFeedListener<OverviewWidgetResponse[]> responseListener = new SocieVolleyFeedListener<OverviewWidgetResponse[]>(this) {
                    @Override public void onResponse(OverviewWidgetResponse... response) {
                        DataController.getInstance().overviewWidgets = response;

                        // Feed done
                        feedDone();
                    }

                    @Override public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                        // Success and failure both call feedDone, so a failed widget request
                        // cannot hold back the main screen.
                        super.onRequestFailed(statusCode, errorMessage);

                        // Feed done
                        feedDone();
                    }
                };
                new VolleyFeedLoader(responseListener, this).getOverviewWidgets(overviewModule.get_id());
                feedsFired++;
            }
        }
    }

    public void onMeMembershipsResult() {
        // Feed done
        feedDone();
    }

    public void onMeFamilyMembershipsResult() {
        // Feed done
        feedDone();
    }

    public void onPagesResult() {
        // Feed done
        feedDone();
    }

    public void onExtraFieldsResult() {
        // Feed done
        feedDone();
    }

    /**
     * When the notification points to an event not yet in DataController, the event is fetched and
     * onEventResult counts the notification feed as done; otherwise it is counted here.
     */
    public void onNotificationResult(Notification notification) {
        if (notification != null && notification.objectReference != null && notification.objectReference.event_id != null && DataController.getInstance()
                .getEvent(notification.objectReference.event_id) == null) {
            volleyFeedLoader.getEvent(notification.objectReference.event_id);
        }
        else {
            // Feed done
            feedDone();
        }
    }

    public void onEventResult() {
        // Feed done
        feedDone();
    }

    public void onModuleNewsResult() {
        // Feed done
        feedDone();
    }

    /**
     * Favourite teams are fetched only for the All United app type, for a user with the "user"
     * role, once community, modules, own membership and external reference are loaded, and for
     * TRIAL, PLUS or PREMIUM accounts. The request is not counted in feedsFired.
     */
    public void getAllunitedUserData() {
        if (SocieAuthHandler.getInstance().hasRole("user")) {
            Community community = DataController.getInstance().getCommunity();

            // Get modules
            List<nl.alvinor.socie.model.Module> modules = DataController.getInstance().getModules();

            Membership meMembership = DataController.getInstance().getMeMembership();

            if (community != null && modules != null && meMembership != null && DataController.getInstance()
                    .getUserMembershipExternalReference() != null && Util.isAppTypeAllUnited(this) && community.getAccountType() != null && (community
                    .getAccountType().equalsIgnoreCase("TRIAL") || community.getAccountType().equalsIgnoreCase("PLUS")
                    || community.getAccountType().equalsIgnoreCase("PREMIUM"))) {

                // Basic info is loaded: get fav teams
                VolleyFeedListener<FavoriteTeam[]> listener = new OnAllUnitedFavoriteTeamsListener();
                new VolleyFeedLoader(listener, this).getAllUnitedFavoriteTeams();
            }
        }
    }

    /**
     * With a valid token a failed feed still counts as done, so loading carries on; with an
     * invalid token the stored ids are cleared and the user picks a membership again.
     */
    public void requestFailed(int statusCode) {
        if (SocieAuthHandler.getInstance().isTokenValid()) {
            // Feed done
            feedDone();
        }
        else {
            removeCommunityIdAndMembershipIdFromSharedPreferences();
            startUserMembershipsActivity();
        }
    }

    public void onDocumentsResult() {
        // Feed done
        feedDone();
    }

    /**
     * Uses >= rather than ==, so the main screen opens once the count is reached even if done
     * overtakes fired.
     */
    private void feedDone() {
        feedsDone++;
        Log.i(TAG, "Progress: " + feedsDone + "/" + feedsFired);
        if (feedsDone >= feedsFired && !isFinishing()) {
            // Set last login
            DataController.getInstance().setLastLogin(new Date(prefs.getLong(membership_id + "_lastLogin", 0)));

            Editor edit = prefs.edit();
            edit.putLong(membership_id + "_lastLogin", new Date().getTime());
            edit.remove("dateSelected");
            edit.apply();

            Log.i(TAG, "Start main activity");
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TASK with NEW_TASK makes MainActivity the only activity in the task, which
            // also removes this splash.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Carries the loaded customizations menu, or the empty default if that request failed.
            intent.putExtra("customizations_menu", customizationsMenu);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.zoom_fade_out);
        }
    }

    /**
     * Every dialog here is non-cancelable, so the user has to press a button to leave. It is shown
     * only while the activity is not finishing, yet the report below is sent either way.
     */
    private void showDialogCommunityTerminated(final Community community) {
        Builder builder = new Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.splashscreen_no_access);
        builder.setMessage(getString(R.string.splashscreen_community_terminated, community.getName()));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                startUserMembershipsActivity();
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
        recordException();
    }

    public void showDialogPremium(final Community community) {
        Builder builder = new Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.splashscreen_new_app);
        builder.setMessage(getString(R.string.splashscreen_launch_app, community.getName()));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // Yes opens the store page of the community's own app; the splash stays behind the
                // dialog.
                ActionHelper.openUrlExternal(ActSplashscreen.this, "http://play.google.com/store/apps/details?id=" + community.getPreferences().getAppIdAndroid());
            }
        });
        builder.setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                startUserMembershipsActivity();
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
        recordException();
    }

    public void showDialogPremiumTerminated(final Community community) {
        Builder builder = new Builder(this, R.style.SocieDialog);
        builder.setTitle(getString(R.string.splashscreen_premium_terminated, community.getName()));
        builder.setMessage(getString(R.string.splashscreen_premium_terminated_message, community.getName()));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                startUserMembershipsActivity();
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
        recordException();
    }

    /**
     * Shown for a 403 on the community, a failed membership lookup, or a missing role; closing it
     * leads to the memberships list.
     */
    private void showDialogNoAccess() {
        Builder builder = new Builder(this, R.style.SocieDialog);
        builder.setTitle(R.string.splashscreen_no_access);
        builder.setMessage(R.string.splashscreen_contact_app_manager);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startUserMembershipsActivity();
            }
        });
        if (!isFinishing()) {
            builder.show();
        }
        recordException();
    }

    /**
     * Has no retry option; the only button closes the app.
     */
    public void onPingFailed() {
        if (isFinishing()) {
            return;
        }

        Log.e(TAG, "Ping Failed!");
        Builder builder = new Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.common_failed_to_connect);
        builder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        try {
            builder.show();
        }
        catch (BadTokenException e) {
            // Activity has already gone.
            FirebaseCrashlytics.getInstance().recordException(e);
            finish();
        }
        recordException();
    }

    /**
     * Only removes the stored values; the fields keep their ids for the rest of this flow.
     */
    private void removeCommunityIdAndMembershipIdFromSharedPreferences() {
        Editor editor = prefs.edit();
        editor.remove("community_id");
        editor.remove("membership_id");
        editor.apply();
    }

    /**
     * A Crashlytics report is sent on every fallback to the memberships list, before the list
     * opens in a fresh task with the invite code.
     */
    private void startUserMembershipsActivity() {
        recordException();

        // my_apps_fragment
        Intent intent = new Intent(ActSplashscreen.this, FullScreenFragmentActivity.class);
        intent.putExtra("start_destination", R.id.my_apps_fragment);
        intent.putExtra(INVITE_CODE_EXTRA_NAME, inviteCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Falls back to the start screen after showing the server message, or a generic one, without
     * passing the invite code.
     */
    public void onAppInfoFailed(ErrorMessage errorMessage) {
        if (errorMessage != null && errorMessage.getErrorMessage() != null) {
            Toast.makeText(this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, getString(R.string.common_request_failed), Toast.LENGTH_LONG).show();
        }

        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        finish();
    }

    private void showRequestFailedDialog() {
        if (isFinishing()) {
            return;
        }

        Builder builder = new Builder(this, R.style.SocieDialog);
        builder.setMessage(R.string.common_request_failed);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_close, (dialog, which) -> startUserMembershipsActivity());
        builder.show();
        recordException();
    }

    private void readInviteCode() {
        // The callback writes the field rather than a local, so login and the memberships list can
        // pass the code on.
        InviteCodeHelper.onInviteCode(this, getIntent(), inviteCode -> ActSplashscreen.this.inviteCode = inviteCode);
    }

    /**
     * Builds one text from the auth handler, the data controller, both ids and the full
     * preferences map; it is sent as a log line and as a non-fatal exception so it shows up in
     * Crashlytics.
     */
    private void recordException() {
        String errorMessage = "See Logs in Firebase Crashlytics for non-truncated data" + "\n" + SocieAuthHandler.getInstance() + "\n" + DataController.getInstance()
                + "\nCommunity Id: " + community_id + "\nMembership Id: " + membership_id + "\nShared Preferences: " + prefs.getAll();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(errorMessage);
        crashlytics.recordException(new Exception(errorMessage));
        crashlytics.sendUnsentReports();
    }

    private void setFirstStartCommunity() {
        // Switches to the first-start community only if it is known, the app was not opened from a
        // notification, it was launched by ACTION_MAIN or no community is stored, and either a
        // different community is stored or no membership is. Example: community X is stored and
        // the first-start community is Y at a normal launch, so Y is opened.
        if (firstStartCommunityId != null && !startFromNotification() && (StringHelper.equalsIgnoreCase(getIntent().getAction(), Intent.ACTION_MAIN) || community_id == null) && (!StringHelper.equalsIgnoreCase(firstStartCommunityId, community_id) || membership_id == null)) {
            // First start community id should be activated
            List<String> membershipIds = SocieAuthHandler.getInstance().getMembershipIds(firstStartCommunityId, "user");
            // The first membership with the "user" role is used; with none the current ids stay as
            // they are.
            if (!membershipIds.isEmpty()) {
                setCommunityIdMembershipId(firstStartCommunityId, membershipIds.get(0));
            }
        }
    }

    public void setCommunityIdMembershipId(String community_id, String membership_id) {
        this.community_id = community_id;
        this.membership_id = membership_id;

        Editor edit = prefs.edit();
        edit.putString("community_id", community_id);
        edit.putString("membership_id", membership_id);
        // commit writes synchronously, so the ids are in preferences before the next step reads
        // them. A null id is stored as a removal, since Editor.putString treats null that way.
        edit.commit();
    }

    private void setCommunityIdMembershipIdFromPrefs() {
        setCommunityIdMembershipId(prefs.getString("community_id", null), prefs.getString("membership_id", null));
    }

    /**
     * Both callbacks are empty; the request only needs to run, and it adds nothing to the feed
     * count.
     */
    private static class OnAllUnitedFavoriteTeamsListener implements VolleyFeedListener<FavoriteTeam[]> {
        @Override public void onResponse(FavoriteTeam... response) {
        }

        @Override public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
        }
    }

    private class LoginListener extends SocieVolleyFeedListener<AuthResponse> {
        @Override public void onResponse(AuthResponse response) {
            // Only a verified email keeps the session: the auth data is saved and the flow
            // continues, while an unverified one is logged off.
            if (response.isEmailVerified) {
                AuthHelper.setAuth(ActSplashscreen.this, response);
                onLoginSocieSuccess();
            }
            else {
                AuthHelper.logOff(ActSplashscreen.this);
            }
        }

        @Override public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // 401 means the stored credentials or token were rejected, so the start screen opens
            // on its login form with the invite code, in a fresh task.
            if (statusCode == 401) {
                Intent intent = new Intent(ActSplashscreen.this, StartActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("show_log_in", true);
                intent.putExtra(INVITE_CODE_EXTRA_NAME, inviteCode);
                startActivity(intent);
            }
            else {
                onLoginSocieFailed(statusCode, errorMessage);
            }
        }
    }

    private class OnAdvertisementsLoadedListener implements VolleyFeedListener<Advertisement[]> {
        @Override public void onResponse(Advertisement... response) {
            // Arrays.asList wraps the response array as a fixed-size list before handing it to
            // DataController.
            List<Advertisement> advertisements = Arrays.asList(response);
            DataController.getInstance().setAdvertisements(advertisements);

            // Both outcomes count the advertisements feed as done, so a failure does not block the
            // main screen.
            feedDone();
        }

        @Override public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            feedDone();
        }
    }

    private class OnCustomizationsMenuListener implements VolleyFeedListener<CustomizationsMenu> {
        @Override public void onResponse(CustomizationsMenu customizationsMenu) {
            // Replaces the default empty menu; feedDone later passes this instance to
            // MainActivity.
            ActSplashscreen.this.customizationsMenu = customizationsMenu;
            // Feed done
            feedDone();
        }

        /**
         * On failure the empty default menu is kept and the feed still counts as done.
         */
        @Override public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Feed done
            feedDone();
        }
    }
}
