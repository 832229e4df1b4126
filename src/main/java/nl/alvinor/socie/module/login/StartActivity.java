/*
 * Runs the start screen shown before sign-in. It themes the background and welcome text for the
 * app variant, floats looping bubble images, opens the create-account and log-in dialogs, and can
 * show an invite hint. It also tries Google Smart Lock sign-in, either when the activity starts or
 * when the log-in button is tapped, depending on an intent extra. Each bubble loops by chaining
 * two ViewPropertyAnimator legs through end listeners, and onDestroy breaks that chain. The invite
 * code from the intent is shared by both dialogs and the log-in callback, and a background thread
 * fills in the invited community's name.
 */
package nl.alvinor.socie.module.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import java.io.IOException;
import java.util.regex.Pattern;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.model.AppType;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.module.login.create_account.CreateAccountFragment;
import nl.alvinor.socie.module.login.login.LogInFragment;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class StartActivity extends AppCompatActivity {
    /**
     * Six bubble layouts, where entry i is drawn with entry i of the drawable array chosen in
     * initStartBubbles. Narrow screens use only the first four entries, so every drawable array
     * must hold at least six items to match.
     */
    private static final AnimatingImage[] BUBBLES = {
            new AnimatingImage(44, new PointF(0.9f, 0.7f), 0.8f, -0.4f, 0.1f),
            new AnimatingImage(48, new PointF(0.1f, 0.5f), 0.3f, 0.2f, 0f),
            new AnimatingImage(73, new PointF(0.7f, .15f), 0.85f, 0.5f, 0.3f),
            new AnimatingImage(38, new PointF(0.2f, 0.9f), 0.15f, -0.1f, -0.3f),
            new AnimatingImage(48, new PointF(0.5f, 0.3f), 0.55f, -0.1f, 0.1f),
            new AnimatingImage(38, new PointF(0.6f, 0.8f), 0.45f, 0.2f, -0.2f)
    };
    /**
     * Each drawable array below has six images, one per BUBBLES entry in the same order;
     * initStartBubbles picks exactly one array per app variant.
     */
    private static final int[] SOCIE_BUBBLE_IMAGE_RESOURCE_IDS = {
            R.drawable.start_bubble_images,
            R.drawable.start_bubble_post,
            R.drawable.start_bubble_bell,
            R.drawable.start_bubble_calendar,
            R.drawable.start_bubble_files,
            R.drawable.start_bubble_male
    };
    private static final int[] CHURCH_BUBBLE_IMAGE_RESOURCE_IDS = {
            R.drawable.start_bubble_church,
            R.drawable.start_bubble_calendar,
            R.drawable.start_bubble_bell,
            R.drawable.start_bubble_pray,
            R.drawable.start_bubble_female,
            R.drawable.start_bubble_male
    };
    private static final int[] ALLUNITED_BUBBLE_IMAGE_RESOURCE_IDS = {
            R.drawable.start_bubble_gymnastics,
            R.drawable.start_bubble_hockey,
            R.drawable.start_bubble_athletics,
            R.drawable.start_bubble_cycling,
            R.drawable.start_bubble_skating,
            R.drawable.start_bubble_swimming
    };
    private static final int[] SCHOOLS_BUBBLE_IMAGE_RESOURCE_IDS = {
            R.drawable.start_bubble_male,
            R.drawable.start_bubble_bell,
            R.drawable.start_bubble_calendar,
            R.drawable.start_bubble_globe,
            R.drawable.start_bubble_book,
            R.drawable.start_bubble_child
    };
    private static final int[] MIDWIVES_BUBBLE_IMAGE_RESOURCE_IDS = {
            R.drawable.start_bubble_calendar,
            R.drawable.start_bubble_bell,
            R.drawable.start_bubble_baby,
            R.drawable.start_bubble_carriage,
            R.drawable.start_bubble_clock,
            R.drawable.start_bubble_child
    };
    private static final int[] SCOUTING_BUBBLE_IMAGE_RESOURCE_IDS = {
            R.drawable.start_bubble_campfire,
            R.drawable.start_bubble_tent,
            R.drawable.start_bubble_compass,
            R.drawable.start_bubble_sailboat,
            R.drawable.start_bubble_male,
            R.drawable.start_bubble_bell
    };

    /**
     * Screens wider than this many dp show all six bubbles, and narrower ones show four.
     */
    private static final int WIDE_DISPLAY_WIDTH_DP = 450;
    /**
     * One full bubble cycle lasts 60000 ms, split between the rise to the top and the return from
     * the bottom according to the bubble's starting height.
     */
    private static final int BOTTOM_TO_TOP_ANIMATION_DURATION = 1000 * 60;
    /**
     * Used with Math.PI to turn radians into degrees, since π radians equal 180 degrees.
     */
    private static final float HALF_DEGREES = 180f;
    private static final float BALLOON_ARROW_POSITION = 0.9f;
    private static final int BALLOON_WIDTH = 270;
    private static final int BALLOON_DIM_FADE_DURATION = 200;

    /**
     * Must match in startResolutionForResult and onActivityResult so the picked credential is
     * routed back to login.
     */
    private static final int AUTH_CREDENTIALS_READ_REQUEST_CODE = 249;

    public static final String SHOW_LOG_IN_EXTRA_NAME = "show_log_in";
    /**
     * If true, the Google Credentials dialog is shown when the log-in button is tapped. If false, the dialog is shown when the activity starts.
     */
    public static final String DISABLE_REQUEST_CREDENTIALS_EXTRA_NAME = "disable_request_credentials";

    /**
     * Stays null when the intent has no invite_code extra; otherwise it is passed to both dialogs
     * and to AuthHelper.logIn after a successful log-in.
     */
    private String inviteCode;

    /**
     * Giving the layout to the superclass makes super.onCreate inflate it, so the findViewById
     * calls in onCreate find their views.
     */
    public StartActivity() {
        super(R.layout.start_activity);
    }

    /**
     * Read once in onCreate and also checked inside the credential callback, so an auto-returned
     * credential is only used when this is false.
     */
    private boolean showRequestCredentialsOnLoginButtonAndDontStartImmediately;

    private View createAccountButton;
    private View inviteCommunityViewGroup;
    private View balloonDimView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first because both the log-in button listener and the later credential request
        // depend on it.
        showRequestCredentialsOnLoginButtonAndDontStartImmediately = getIntent().getBooleanExtra(DISABLE_REQUEST_CREDENTIALS_EXTRA_NAME, false);

        // Initialize activity.
        // Show different background depending on app type (not for Socie).
        final boolean green = Util.getAppType(this) != AppType.SOCIE && !Util.isPremiumApp(this);
        // With green true, the variant's default primary colour is used; for the Socie type or a
        // premium app, the fixed blue is used.
        final int backgroundColor = green ? ColorHelper.getDefaultPrimaryColor(this) : getResources().getColor(R.color.btnPrimaryBlue);
        findViewById(R.id.background_view_group).setBackgroundColor(backgroundColor);
        String welcomeText;
        final String basePackageName = Util.getBasePackageName(this);
        final String appName = getString(R.string.app_name);
        // Chooses the welcome string by base package name, compared case-insensitively. Some
        // packages insert the app name, with or without a suffix, or a fixed phrase into a shared
        // template; any other package gets the generic template with the app name.
        if ("nl.alvinor.socie".equalsIgnoreCase(basePackageName)) {
            welcomeText = getString(R.string.start_up_to_date_socie);
        } else if ("nl.alvinor.socie.tennis".equalsIgnoreCase(basePackageName)) {
            welcomeText = getString(R.string.start_up_to_date_allunited);
        } else if ("nl.alvinor.socie.scipio".equalsIgnoreCase(basePackageName)) {
            welcomeText = getString(R.string.start_welcome_to_the, appName + " App");
        } else if ("nl.alvinor.socie.mijnrkk".equalsIgnoreCase(basePackageName)) {
            welcomeText = getString(R.string.start_welcome_to_the, appName + " app");
        } else if ("nl.alvinor.socie.schools".equalsIgnoreCase(basePackageName)) {
            welcomeText = getString(R.string.start_welcome_to_the, appName);
        } else if ("nl.alvinor.socie.scoutingnl".equalsIgnoreCase(basePackageName)) {
            welcomeText = getString(R.string.start_welcome_to_the, "app van Scouting");
        } else {
            welcomeText = getString(R.string.start_welcome_to, appName);
        }
        final TextView welcomeTextView = findViewById(R.id.welcome_text_view);
        // Counts lines so the view can show exactly that many. "\r\n" comes before "\r" in the
        // alternation so a CRLF counts as one break. For example, "A\nB" gives 2 lines, and a
        // trailing break adds none because split drops trailing empty strings.
        final String[] lines = Pattern.compile("(\r\n|\n\r|\r|\n)").split(welcomeText);
        welcomeTextView.setMaxLines(lines.length);
        welcomeTextView.setText(welcomeText);

        balloonDimView = findViewById(R.id.balloon_dim_view);

        createAccountButton = findViewById(R.id.create_account_button);
        // The lambda reads the field when the button is clicked, so it sees the invite code that
        // initInviteCode set later in onCreate.
        createAccountButton.setOnClickListener((v) -> CreateAccountFragment.newInstance(inviteCode).show(getSupportFragmentManager(), "CREATE_ACCOUNT"));

        // The log-in dialog opens first. With the flag set, credentials are requested afterwards
        // and only a resolution prompt can lead to login.
        findViewById(R.id.log_in_button).setOnClickListener((v) -> {
            showLogIn();
            if (showRequestCredentialsOnLoginButtonAndDontStartImmediately) {
                requestCredentials();
            }
        });

        inviteCommunityViewGroup = findViewById(R.id.invite_community_view_group);
        inviteCommunityViewGroup.setOnClickListener((v) -> showInviteHint());

        initStartBubbles();
        initInviteCode();

        // Without the flag, Smart Lock is asked at start and can sign in straight away when it
        // returns a credential.
        if (!showRequestCredentialsOnLoginButtonAndDontStartImmediately) {
            // Request Smart Lock credentials
            requestCredentials();
        }

        // Opens the log-in dialog on top of the start screen when the caller asks for it; this is
        // independent of the credential request.
        if (getIntent().getBooleanExtra(SHOW_LOG_IN_EXTRA_NAME, false)) {
            showLogIn();
        }

        UtilAnalytics.logScreen(this, "Start");
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before cancel because cancelling still reports the animation's
        // end. The end listener would then start the next leg and keep the loop running on a
        // destroyed activity.
        final ViewGroup startBubblesViewGroup = findViewById(R.id.start_bubbles_view_group);
        for (int i = 0; i < startBubblesViewGroup.getChildCount(); i++) {
            startBubblesViewGroup.getChildAt(i).animate().setListener(null).cancel();
        }
        super.onDestroy();
    }

    private void initStartBubbles() {
        final ViewGroup startBubblesViewGroup = findViewById(R.id.start_bubbles_view_group);

        // (widthPixels/density) : (density = densityDpi / 160;)
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts pixels to dp. For example, 1080 px at density 3.0 is 360 dp, which gives 4
        // bubbles, while 1440 px at density 2.0 is 720 dp, which gives 6.
        final float widthDp = displayMetrics.widthPixels / displayMetrics.density;
        final int bubblesToShow = widthDp > WIDE_DISPLAY_WIDTH_DP ? 6 : 4;

        final AppType appType = Util.getAppType(this);
        final String basePackageName = Util.getBasePackageName(this);
        final int[] bubbleImageResourceIds;
        // The package check comes before the app-type checks, so that package gets its own images
        // whatever its type. Any type without a case falls back to the default set.
        if ("nl.alvinor.socie.tennis".equalsIgnoreCase(basePackageName)) {
            bubbleImageResourceIds = ALLUNITED_BUBBLE_IMAGE_RESOURCE_IDS;
        } else if (appType == AppType.CHURCH || appType == AppType.RKK) {
            bubbleImageResourceIds = CHURCH_BUBBLE_IMAGE_RESOURCE_IDS;
        } else if (appType == AppType.SCHOOLS) {
            bubbleImageResourceIds = SCHOOLS_BUBBLE_IMAGE_RESOURCE_IDS;
        } else if (appType == AppType.MIDWIVES) {
            bubbleImageResourceIds = MIDWIVES_BUBBLE_IMAGE_RESOURCE_IDS;
        } else if (appType == AppType.SCOUTING_NL) {
            bubbleImageResourceIds = SCOUTING_BUBBLE_IMAGE_RESOURCE_IDS;
        } else {
            bubbleImageResourceIds = SOCIE_BUBBLE_IMAGE_RESOURCE_IDS;
        }

        // The index i selects both the layout and the image, and it stays below 6 because
        // bubblesToShow is 4 or 6.
        for (int i = 0; i < bubblesToShow; i++) {
            final AnimatingImage bubbleData = BUBBLES[i];
            final int size = ContextHelper.getDimensionPixelSize(this, bubbleData.size);
            final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);

            final ImageView imageView = new ImageView(this);
            imageView.setImageResource(bubbleImageResourceIds[i]);
            imageView.setLayoutParams(layoutParams);
            imageView.setRotation(getRotationDegrees(bubbleData.startRotationAngle));
            // Places the bubble's centre at the start fraction of the screen width and height; see
            // getPositionByPercentage.
            imageView.setX(getPositionByPercentage(displayMetrics.widthPixels, size, bubbleData.startPointPercentage.x));
            imageView.setY(getPositionByPercentage(displayMetrics.heightPixels, size, bubbleData.startPointPercentage.y));
            startBubblesViewGroup.addView(imageView);

            // Starts the endless rise-and-return cycle for this bubble.
            startStartToTopBubbleAnimation(imageView, displayMetrics, bubbleData);
        }
    }

    /**
     * Converts rotation radians to degrees.
     */
    private static float getRotationDegrees(float rotationRadians) {
        // For example, 0.1 radians gives 180 × 0.1 / π ≈ 5.73 degrees.
        return (float) (HALF_DEGREES * rotationRadians / Math.PI);
    }

    private static void startStartToTopBubbleAnimation(View view, DisplayMetrics displayMetrics, AnimatingImage bubble) {
        final int size = ContextHelper.getDimensionPixelSize(view.getContext(), bubble.size);
        // The rise takes time in proportion to the start height, so speed stays roughly constant.
        // For example, a start y of 0.7 gives 0.7 × 60000 = 42000 ms.
        final int duration = Math.round(bubble.startPointPercentage.y * BOTTOM_TO_TOP_ANIMATION_DURATION);
        // Ending y at -size moves the bubble fully above the top edge, while x drifts to the end
        // fraction and rotation moves to the end angle.
        view.animate()
                .rotation(getRotationDegrees(bubble.endRotationAngle))
                .x(getPositionByPercentage(displayMetrics.widthPixels, size, bubble.endPointXPercentage))
                .y(-size)
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hands over to the return leg when the rise finishes, which forms half of
                        // the loop.
                        startBottomToStartBubbleAnimation(view, displayMetrics, bubble);
                    }
                })
                .start();
    }

    private static void startBottomToStartBubbleAnimation(View view, DisplayMetrics displayMetrics, AnimatingImage bubble) {
        // Recomputed the same way as in the rise, so this leg gets the rest of the cycle. For
        // example, 60000 − 42000 = 18000 ms for a start y of 0.7.
        final int initialDuration = Math.round(bubble.startPointPercentage.y * BOTTOM_TO_TOP_ANIMATION_DURATION);

        // Jumps the bubble to just below the bottom edge before it glides back up to its start
        // point.
        view.setY(displayMetrics.heightPixels);
        // Uses the view's laid-out width and height, which after the first leg equal the pixel
        // size set from the layout params.
        view.animate()
                .rotation(getRotationDegrees(bubble.startRotationAngle))
                .x(getPositionByPercentage(displayMetrics.widthPixels, view.getWidth(), bubble.startPointPercentage.x))
                .y(getPositionByPercentage(displayMetrics.heightPixels, view.getHeight(), bubble.startPointPercentage.y))
                .setDuration(BOTTOM_TO_TOP_ANIMATION_DURATION - initialDuration)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startStartToTopBubbleAnimation(view, displayMetrics, bubble);
                    }
                })
                .start();
    }

    private void requestCredentials() {
        final CredentialsClient credentialsClient = Credentials.getClient(this);
        // Asks only for saved username and password credentials.
        final CredentialRequest credentialRequest = new CredentialRequest.Builder().setPasswordLoginSupported(true).build();
        credentialsClient.request(credentialRequest).addOnCompleteListener((final Task<CredentialRequestResponse> task) -> {
            // A directly returned credential is used only when the start-time request is enabled.
            // Otherwise control falls through, and a successful task has no exception, so nothing
            // more happens.
            if (task.isSuccessful() && task.getResult().getCredential() != null && !showRequestCredentialsOnLoginButtonAndDontStartImmediately) {
                // Automatically sign in
                login(task.getResult().getCredential());
                return;
            }
            final Exception exception = task.getException();
            if (exception instanceof ResolvableApiException) {
                final ResolvableApiException resolvableApiException = (ResolvableApiException) exception;
                final int statusCode = resolvableApiException.getStatusCode();
                // Only RESOLUTION_REQUIRED leads to a prompt; other status codes and failures are
                // ignored silently.
                if (statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    // Prompt the user for a credential
                    try {
                        // The user's choice comes back through onActivityResult with this request
                        // code.
                        resolvableApiException.startResolutionForResult(this, AUTH_CREDENTIALS_READ_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        // A prompt that cannot be launched is only recorded to Crashlytics, and
                        // the user can still log in by hand.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }

    private void login(final Credential credential) {
        // A credential without a password cannot be sent to the log-in call, so it is skipped
        // without any request.
        if (credential.getPassword() == null) {
            // No password found, nothing to log in with.
            return;
        }

        final VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AuthResponse>() {
            @Override
            public void onResponse(AuthResponse feedItem) {
                final String firstStartCommunityId = getIntent().getStringExtra("first_start_community_id");
                // The invite code and first-start community id are passed on so that AuthHelper
                // can finish sign-in with them.
                AuthHelper.logIn(StartActivity.this, feedItem, inviteCode, firstStartCommunityId);
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage error) {
                // The default failure handling runs first; the credential cleanup below is extra.
                super.onRequestFailed(statusCode, error);
                // A 400 response removes the stored credential, so the same failing entry is not
                // offered again.
                if (statusCode == 400) {
                    // Username/password wrong, probably data was wrong
                    // Remove from Smart Lock
                    removeSmartLockCredentials(credential.getId());
                }
            }
        };

        // The password is passed as a char array built from the credential's string.
        LoginInput loginInput = new LoginInput(credential.getId(), credential.getPassword().toCharArray(), Util.getAppType(this));
        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, StartActivity.this);
        volleyFeedLoader.login(loginInput);

        // The username is saved as soon as the request is sent, before the server has answered.
        final SecurePreferences securePreferences = new SecurePreferences(this);
        securePreferences.put("AUTH_USERNAME", credential.getId());
    }

    private void removeSmartLockCredentials(String username) {
        final CredentialsClient credentialsClient = Credentials.getClient(this);
        // Built from the username alone, because the delete call identifies the saved entry by its
        // id.
        final Credential credential = new Credential.Builder(username).build();
        credentialsClient.delete(credential);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Smart Lock prompt result is handled here. A cancelled prompt or missing data
        // leaves the user on the start screen.
        if (requestCode == AUTH_CREDENTIALS_READ_REQUEST_CODE) {
            // Credential Read: This requestCode matches the int passed to startResolutionForResult(...);
            if (resultCode == RESULT_OK && data != null) {
                // Obtain the Credential object, and use it to sign the user in.
                final Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                login(credential);
            }
        }
    }

    private void showLogIn() {
        final String firstStartCommunityId = getIntent().getStringExtra("first_start_community_id");
        // Reads the first-start community id from the intent each time, so the dialog gets the
        // same extras as the credential log-in.
        LogInFragment.newInstance(inviteCode, firstStartCommunityId).show(getSupportFragmentManager(), "LOG_IN");
    }

    private void initInviteCode() {
        // Sets inviteCode, which stays null without the extra, and fetches the community name only
        // when a code is present.
        if (getIntent() != null) {
            inviteCode = getIntent().getStringExtra("invite_code");
            if (inviteCode == null) {
                // No invite
                return;
            }

            // Get community name
            new Thread(() -> {
                // Runs on a separate thread because the Jsoup fetch is blocking network I/O, which
                // Android forbids on the main thread.
                try {
                    final Document doc = Jsoup.connect("https://link.community-app.example" + getString(R.string.deep_link_path_prefix) + "i/" + inviteCode).get();
                    // Looks for the meta tag with the community-name attribute; if it is absent,
                    // the invite group is not made visible.
                    final Element metaElement = doc.getElementsByAttributeValue("name", "socie:communityName").first();
                    if (metaElement != null) {
                        final String communityName = metaElement.attr("content");
                        // View changes must run on the UI thread, so the name and visibility are
                        // posted back to it.
                        runOnUiThread(() -> {
                            final TextView inviteCommunityNameTextView = findViewById(R.id.invite_community_name_text_view);
                            inviteCommunityNameTextView.setText(communityName);
                            inviteCommunityViewGroup.setVisibility(View.VISIBLE);
                        });
                    }
                } catch (IOException e) {
                    // A network failure is only recorded to Crashlytics and leaves the invite
                    // group unchanged.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }).start();
        }
    }

    private void showInviteHint() {
        // Fades the dim overlay in over 200 ms; the balloon's dismiss listener fades it back out.
        balloonDimView.animate().alpha(1.0f).setDuration(BALLOON_DIM_FADE_DURATION).start();
        final Balloon balloon = new Balloon.Builder(this)
                .setArrowPosition(BALLOON_ARROW_POSITION)
                .setBackgroundColorResource(R.color.btnPrimaryBlue)
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setCornerRadiusResource(R.dimen.radius_large)
                .setDismissWhenTouchOutside(false)
                .setHeight(Integer.MIN_VALUE)
                .setMarginRightResource(R.dimen.spacing)
                .setOnBalloonDismissListener(() -> balloonDimView.animate().alpha(0f).setDuration(BALLOON_DIM_FADE_DURATION).start())
                .setPaddingResource(R.dimen.spacing_half)
                .setTextColorResource(R.color.white)
                .setTextGravity(Gravity.END)
                .setTextResource(R.string.user_memberships_start_invite_tip)
                .setTextSizeResource(R.dimen.text_size)
                .setWidth(BALLOON_WIDTH)
                .build();
        // An outside touch is handled here by an explicit dismiss, which in turn triggers the
        // fade-out of the dim overlay.
        balloon.setOnBalloonOutsideTouchListener((view, event) -> balloon.dismiss());
        balloon.showAlignTop(createAccountButton, 1000);
    }

    private static float getPositionByPercentage(int parentDimensionPx, int itemDimensionPx, float position) {
        // Returns the top-left offset that centres the item on the given fraction. For example,
        // 0.9 × 1080 − 0.5 × 132 = 906.
        return (position * parentDimensionPx) - (0.5f * itemDimensionPx);
    }

    /**
     * Fixed motion data for one bubble, with positions as fractions of the screen and angles in
     * radians, read by both animation legs.
     */
    private static final class AnimatingImage {
        /**
         * Size in DP.
         */
        private final int size;
        /**
         * The x and y fractions of the screen where the bubble's centre rests; y also sets how the
         * 60 s cycle is split.
         */
        private final PointF startPointPercentage;
        /**
         * The x fraction of the screen width where the bubble leaves past the top edge.
         */
        private final float endPointXPercentage;
        /**
         * Rotation angle in radians.
         */
        private final float startRotationAngle;
        /**
         * Rotation angle in radians.
         */
        private final float endRotationAngle;

        private AnimatingImage(int size, PointF startPointPercentage, float endPointXPercentage, float startRotationAngle, float endRotationAngle) {
            this.size = size;
            this.startPointPercentage = startPointPercentage;
            this.endPointXPercentage = endPointXPercentage;
            this.startRotationAngle = startRotationAngle;
            this.endRotationAngle = endRotationAngle;
        }
    }
}
