/*
 * The account screen. onViewCreated wires the toolbar, shows the signed-in email, and builds
 * option rows for change password, remove account, privacy, the terms PDF and the app version. It
 * also sets up the logout button and two website-related texts, then logs the screen view.
 * Repeated taps on the version row trigger a confetti sound, followed after a short delay by a
 * Lottie animation that hides itself when it ends. The website texts are hidden for school and
 * church app types.
 */
package nl.alvinor.socie.module.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppType;
import nl.alvinor.socie.module.login.create_account.TermsPdfActivity;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;

public class MyAccountFragment extends Fragment {

    /**
     * Delay in milliseconds between starting the confetti sound and starting the animation.
     */
    private static final int EASTER_EGG_ANIMATION_DELAY_MILLIS = 100;

    /**
     * Looked up in onViewCreated. It is shared by the version-row listener, the play runnable and
     * the animation-end listener.
     */
    private LottieAnimationView easterEggAnimationView;

    public MyAccountFragment() {
        super(R.layout.my_account_activity);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        easterEggAnimationView = requireView().findViewById(R.id.easter_egg_animation_view);
        // The animation view consumes every touch, so while it is visible the views beneath it get
        // none.
        easterEggAnimationView.setOnTouchListener(new OnEasterEggTouchListener());

        setupToolbar();
        setupEmailAddress();
        setupOptions();
        setupLogoutButton();
        setupSocieBasedTextView();
        setupWebsiteTextView();

        UtilAnalytics.logScreen(getContext(), "Account", null, null);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);

        ToolbarHelper.updateStatusBarColor(getContext(), isPrimaryNavigationFragment);
    }

    private void setupToolbar() {
        String pageTitle = getString(R.string.common_my_account);
        @ColorInt int toolbarIconsColor = ContextCompat.getColor(getContext(), R.color.white);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, toolbarIconsColor);

        toolbar.setTitle(pageTitle);

        // Inside MainActivity, toolbar navigation stays as ToolbarHelper.init left it. In any
        // other host activity, the navigation icon triggers that activity's back handling.
        if (!(getActivity() instanceof MainActivity)) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    private void setupEmailAddress() {
        String userEmail = SocieAuthHandler.getInstance().getUserEmail();

        TextView emailAddressTextView = requireView().findViewById(R.id.email_address_text_view);
        emailAddressTextView.setText(userEmail);
    }

    private void setupOptions() {
        // Each option row is a MyMembershipOptionView configured in code with a title and, for
        // some rows, an icon glyph and secondary text.
        MyMembershipOptionView changePasswordOptionWidget = requireView().findViewById(R.id.change_password_option_widget);
        changePasswordOptionWidget.setTitleText(R.string.user_account_change_password);
        changePasswordOptionWidget.setOnClickListener(new OnChangePasswordClickListener());

        MyMembershipOptionView removeAccountOptionWidget = requireView().findViewById(R.id.remove_account_option_widget);
        removeAccountOptionWidget.setTitleText(R.string.user_account_details_btn_remove);
        removeAccountOptionWidget.setOnClickListener(new OnRemoveAccountClickListener());
        // Remove account has no chevron and a red title, unlike the navigating rows.
        removeAccountOptionWidget.hideChevron();
        removeAccountOptionWidget.setTitleTextColor(getResources().getColor(R.color.txtRed));

        MyMembershipOptionView userPrivacyOptionWidget = requireView().findViewById(R.id.user_privacy_option_widget);
        userPrivacyOptionWidget.setIconText(R.string.fa_shield_alt);
        userPrivacyOptionWidget.setTitleText(R.string.user_account_privacy);
        userPrivacyOptionWidget.setSecondaryText(R.string.user_account_privacy_sub);
        userPrivacyOptionWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openPrivacy(getContext());
            }
        });

        MyMembershipOptionView dataAndMediaOptionWidget = requireView().findViewById(R.id.registration_terms_option_widget);
        dataAndMediaOptionWidget.setIconText(R.string.fa_file_alt);
        dataAndMediaOptionWidget.setTitleText(R.string.registration_terms);
        dataAndMediaOptionWidget.setSecondaryText(R.string.registration_terms_pdf);
        dataAndMediaOptionWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TermsPdfActivity.class);
                startActivity(intent);
            }
        });

        MyMembershipOptionView appVersionOptionWidget = requireView().findViewById(R.id.app_version_option_widget);
        appVersionOptionWidget.setIconText(R.string.fa_code_branch);
        appVersionOptionWidget.setTitleText(R.string.user_account_version);
        appVersionOptionWidget.hideChevron();
        // The listener is created once per view setup, so its tap counter and MediaPlayer live as
        // long as this row's listener.
        appVersionOptionWidget.setOnClickListener(new OnAppVersionClickListener());

        // Builds the secondary text as the app name, a space, versionName, then versionCode in
        // parentheses.
        StringBuilder stringBuilder = new StringBuilder(getString(R.string.app_name));
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            stringBuilder.append(" ");
            stringBuilder.append(packageInfo.versionName);
            stringBuilder.append(" (");
            stringBuilder.append(packageInfo.versionCode);
            stringBuilder.append(")");
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info only the app name is shown
        }
        // If package lookup throws NameNotFoundException, the text is just the app name, because
        // the appends happen only inside the try.
        appVersionOptionWidget.setSecondaryText(stringBuilder);
    }

    private void setupLogoutButton() {
        TextView logoutButton = requireView().findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new OnLogoutClickListener());
    }

    private void setupSocieBasedTextView(){
        TextView goToSocieWebsiteTextView = requireView().findViewById(R.id.socie_text_view);
        // Uses the same app-type test as setupWebsiteTextView, so both texts are shown or hidden
        // together.
        if(isAppBasedOnSocieTextHidden()) {
            goToSocieWebsiteTextView.setVisibility(View.GONE);
        }
    }
    private void setupWebsiteTextView(){
        TextView goToSocieWebsiteTextView = requireView().findViewById(R.id.go_to_website_text_view);
        if(isAppBasedOnSocieTextHidden()) {
            goToSocieWebsiteTextView.setVisibility(View.GONE);
        }else {
            // The click listener and the underlined text are set only when the view stays visible.
            goToSocieWebsiteTextView.setOnClickListener(new OnGoToWebsiteClickListener());
            String goToWebsiteText = getString(R.string.common_go_to_website);
            SpannableString spannableString = new SpannableString(goToWebsiteText);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // The underline covers the whole string, from index 0 to its length.
            spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);
            goToSocieWebsiteTextView.setText(spannableString);
        }
    }

    /**
     * Returns true only for SCHOOLS and CHURCH. Any other type, including null, keeps the website
     * texts visible.
     */
    private boolean isAppBasedOnSocieTextHidden(){
        AppType appType = Util.getAppType(getContext());
        return appType == AppType.SCHOOLS || appType == AppType.CHURCH;
    }

    private class OnChangePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NavigationHelper.navigate(getContext(), R.id.change_password_fragment);
        }
    }

    private class OnRemoveAccountClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tap creates and shows a new RemoveAccountDialog.
            new RemoveAccountDialog(getContext()).show();
        }
    }

    private class OnAppVersionClickListener implements View.OnClickListener {

        /**
         * Created when the listener is constructed during setupOptions, using the raw confetti
         * sound resource.
         */
        private final MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.confetti);
        /**
         * Counts taps since the last trigger; it starts at 0.
         */
        private int easterEggClickCounter;

        @Override
        public void onClick(View v) {
            // 7 clicks trigger the confetti easter egg
            easterEggClickCounter++;
            // Taps one through six only increment the counter. The seventh reaches 7, plays the
            // sound, posts the animation, resets the counter to 0 and logs an event, so the
            // fourteenth tap triggers again.
            if (easterEggClickCounter >= 7) {
                mediaPlayer.start();
                // Posted on the animation view itself, so the animation starts on that view's
                // thread after the delay.
                easterEggAnimationView.postDelayed(new PlayEasterEggAnimationRunnable(), EASTER_EGG_ANIMATION_DELAY_MILLIS);
                easterEggClickCounter = 0;
                UtilAnalytics.logEvent(getContext(), "EASTER_EGG_CONFETTI");
            }
        }
    }

    private class PlayEasterEggAnimationRunnable implements Runnable {
        @Override
        public void run() {
            // The view is made visible before playing, and the end listener sets it to GONE again.
            easterEggAnimationView.setVisibility(View.VISIBLE);
            easterEggAnimationView.addAnimatorListener(new OnEasterEggAnimatorListener());
            easterEggAnimationView.playAnimation();
        }
    }

    private class OnEasterEggAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Going GONE also stops the view from intercepting touches, since a GONE view receives
            // none.
            easterEggAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * Static because it uses no fragment state; it only consumes events.
     */
    private static class OnEasterEggTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            /*
            By enabling this OnTouchListener we intercept all touch events. The bottom view will not
            be touched.
             */
            return true;
        }
    }

    private class OnGoToWebsiteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The URL comes from a string resource and is opened outside the app through
            // ActionHelper.
            String urlSocie = getString(R.string.url_socie);
            ActionHelper.openUrlExternal(getContext(), urlSocie);
        }
    }
}
