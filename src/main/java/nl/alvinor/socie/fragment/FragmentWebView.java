/*
 * Shows a module's configured URL either inside an embedded WebView or by handing it to another
 * app, with a placeholder view standing in whenever nothing is shown inline. onCreateView resolves
 * the module from the arguments and picks the external or inline path; onViewCreated then builds
 * the toolbar, whose back and forward items mirror the WebView history. The WebViewClient sends
 * phone, mail, intent, PDF, non-web and some app-specific links elsewhere. The WebView's enabled
 * flag is shared state between its callbacks: onPageStarted clears it when a page is sent to
 * another app, and onPageFinished reveals the WebView only while it is still set.
 */
package nl.alvinor.socie.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.ClipboardHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.BottomSheetOption;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentWebView extends Fragment {

    /**
     * Placeholder and loading indicator; created only when a module resolves, so every method that
     * reaches it runs after that check in onCreateView.
     */
    private LoadingViewHelper loadingViewHelper;
    /**
     * Null when there are no arguments or the id is unknown; the public helpers and the toolbar
     * code check for this.
     */
    private nl.alvinor.socie.model.Module module;

    /**
     * Stays null when no module resolved, which is why canGoBack, goBack and updateWebViewControls
     * check it before use.
     */
    private WebView webView;
    private MenuItem goBackMenuItem;
    private MenuItem goForwardMenuItem;

    /**
     * Looks the module up by the "module_id" argument; a null bundle leaves the field as it is,
     * which is null on a fresh instance.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_webview, container, false);

        readBundle(getArguments());

        // With no module the bare layout is returned: no loading helper, no WebView reference and
        // no page load.
        if (module == null) {
            return view;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);

        webView = view.findViewById(R.id.webView);

        // The external path needs all three: preferences present, the open-external flag set, and
        // a non-null URL; anything else loads inline or shows the empty view.
        if (module.getPreferences() != null && module.getPreferences().openUrlExternal() && module.getPreferences().getUrl() != null) {
            // May open the URL in another app and navigate up; see openUrlExternal for the cases
            // where it does neither.
            openUrlExternal();

            // The placeholder shows no text, only the module icon, because the content was sent
            // elsewhere.
            loadingViewHelper.noResults();
            loadingViewHelper.setText(null);
            loadingViewHelper.setIcon(module.getIconFa());

            if (module != null && module.getPreferences() != null && module.getPreferences().getUrl() != null) {
                // Gives the user a button that opens the same URL in a browser again.
                loadingViewHelper.setButton1WithListener(this, getString(R.string.websites_open_in_browser));
            }

            // Nothing is loaded inline on this path, so the WebView is removed from layout.
            webView.setVisibility(View.GONE);
        } else {
            // The custom client must be installed before loadWebview so the very first URL already
            // passes through its interception rules.
            WebViewClient webViewClient = getWebViewClient();
            webView.setWebViewClient(webViewClient);

            WebSettings webSettings = webView.getSettings();
            // JavaScript, DOM storage and saved form data are enabled so that interactive sites
            // and logins work inside the view.
            webSettings.setSaveFormData(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(true);

            // A default chrome client is set so that page-level browser features such as
            // JavaScript dialogs are handled by the WebView.
            webView.setWebChromeClient(new WebChromeClient());

            loadWebview();
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here, not in onCreateView, because initToolbar needs requireView() and a non-null
        // view.
        initToolbar();

        if (module != null) {
            // Only the two known module types log a screen; any other type logs nothing.
            if ("WEBSITES".equalsIgnoreCase(module.getType())) {
                UtilAnalytics.logScreen(getContext(), "Webview", null, null);
            } else if ("HOCKEY_DWF".equalsIgnoreCase(module.getType())) {
                UtilAnalytics.logScreen(getContext(), "Hockey DWF", null, null);
            }
        }
    }

    /**
     * Sets the title and up navigation, then tints the back, forward and more icons with the
     * foreground color chosen for the primary color. Back and forward act on the WebView and
     * refresh their own enabled state right away; the more item opens the option sheet.
     */
    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);

        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        toolbar.setNavigationOnClickListener((v) -> NavigationHelper.navigateUp(getContext()));

        // Without a context, only the title and up navigation are set; the menu items keep their
        // layout defaults and their fields stay null.
        if (getContext() == null) {
            return;
        }
        int color = ColorHelper.getForegroundColor(getContext(), ColorHelper.getPrimaryColor(getContext()));

        TextDrawable goBackDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_arrow_left);
        goBackDrawable.setColor(color);

        TextDrawable goForwardDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_arrow_right);
        goForwardDrawable.setColor(color);

        TextDrawable moreDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_ellipsis_v);
        moreDrawable.setColor(color);

        goBackMenuItem = toolbar.getMenu().findItem(R.id.go_back_menu_item);
        goBackMenuItem.setIcon(goBackDrawable);
        goBackMenuItem.setVisible(true);
        goBackMenuItem.setOnMenuItemClickListener((item) -> {
            // History changes at once, so the items are refreshed here; onPageFinished refreshes
            // them again after the page loads.
            webView.goBack();
            updateWebViewControls();
            return true;
        });

        goForwardMenuItem = toolbar.getMenu().findItem(R.id.go_forward_menu_item);
        goForwardMenuItem.setIcon(goForwardDrawable);
        goForwardMenuItem.setVisible(true);
        goForwardMenuItem.setOnMenuItemClickListener((item) -> {
            webView.goForward();
            updateWebViewControls();
            return true;
        });

        MenuItem moreMenuItem = toolbar.getMenu().findItem(R.id.more_menu_item);
        moreMenuItem.setIcon(moreDrawable);
        moreMenuItem.setVisible(true);
        moreMenuItem.setOnMenuItemClickListener((item) -> {
            showMoreMenuDialog();
            return true;
        });

        updateWebViewControls();
    }

    /**
     * Mirrors WebView history into the toolbar: each item is enabled only when that direction
     * exists, and its icon is drawn at alpha 255 (opaque) or 148, about 58% opacity, when
     * disabled.
     */
    private void updateWebViewControls() {
        if (webView == null) {
            return;
        }

        goBackMenuItem.setEnabled(webView.canGoBack());

        if (webView.canGoBack()) {
            goBackMenuItem.getIcon().setAlpha(255);
        } else {
            goBackMenuItem.getIcon().setAlpha(148);
        }

        goForwardMenuItem.setEnabled(webView.canGoForward());

        if (webView.canGoForward()) {
            goForwardMenuItem.getIcon().setAlpha(255);
        } else {
            goForwardMenuItem.getIcon().setAlpha(148);
        }
    }

    /**
     * A null or empty URL shows the empty view. A URL ending in ".pdf" goes to a PDF viewer while
     * the placeholder stays. Any other URL loads inline, with the loading view shown until
     * onPageFinished hides it. For example, "…/a.pdf?v=1" does not end in ".pdf", so it starts
     * loading inline and onPageStarted's contains check catches it instead.
     */
    private void loadWebview() {
        if (module.getPreferences() != null && !TextUtils.isEmpty(module.getPreferences().getUrl())) {
            loadingViewHelper.show();

            if (module.getPreferences().getUrl().endsWith(".pdf")) {
                openPdf(module.getPreferences().getUrl());
                setEmptyView();
            } else {
                webView.loadUrl(module.getPreferences().getUrl());
            }
        } else {
            setEmptyView();
        }
    }

    /**
     * Skipped unless the fragment is added, attached and not being removed, because it reads
     * string resources and binds the fragment to a button. It shows the no-results state with the
     * module icon, offers the browser button unless the preferences hide external URLs, and hides
     * the WebView.
     */
    private void setEmptyView() {
        if (isFragmentUIActive()) {
            loadingViewHelper.noResults();
            loadingViewHelper.setIcon(module.getIconFa());

            if (module != null && module.getPreferences() != null && module.getPreferences().getUrl() != null && !module.getPreferences().hideUrlExternal()) {
                loadingViewHelper.setButton1WithListener(this, getString(R.string.websites_open_in_browser));
            }

            loadingViewHelper.show();

            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the configured URL in another app; does nothing when module, preferences or URL is
     * missing.
     */
    public void onLoadingViewButtonClicked() {
        if (module != null && module.getPreferences() != null && module.getPreferences().getUrl() != null) {
            ActionHelper.openUrlExternal(getContext(), module.getPreferences().getUrl());
        }
    }

    /**
     * The client routes each navigation: shouldOverrideUrlLoading decides which links the WebView
     * loads at all, and onPageStarted and onPageFinished decide whether a started page is shown.
     */
    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page starts with the flag set again, so one earlier redirect to another app
                // does not keep later pages hidden.
                webView.setEnabled(true);

                // Check if the url is a Dropbox url
                if (url.startsWith("https://www.dropbox.com") && appInstalled("com.dropbox.android")) {
                    // A URL on this host opens in its installed app, and the WebView is disabled
                    // so onPageFinished leaves it hidden behind the empty view.
                    ActionHelper.openUrlExternal(getContext(), url);

                    // Don't load the url in the webview because it will already be opened in Dropbox.
                    webView.setEnabled(false);
                    setEmptyView();
                } else if (url.startsWith("https://drive.google.com") && appInstalled("com.google.android.apps.docs")) {
                    // Same handling as the branch above, for another host and its installed app.
                    ActionHelper.openUrlExternal(getContext(), url);

                    // Don't load the url in the webview because it will already be opened in Drive.
                    webView.setEnabled(false);
                    setEmptyView();
                } else if (url.startsWith("https://betalen.rabobank.nl/ideal-betaling") && appInstalled("nl.rabomobiel")) {
                    // Open Rabobank iDEAL payment links in the Rabobank app
                    webView.setEnabled(false);
                    setEmptyView();
                    ActionHelper.openUrlExternal(getContext(), url);
                    setEmptyView();
                } else if (url.contains(".pdf")) {
                    // Any URL containing ".pdf" anywhere, such as "…/view?file=a.pdf", is treated
                    // as a PDF: the view is disabled, the placeholder shown and openPdf called.
                    webView.setEnabled(false);
                    setEmptyView();
                    openPdf(url);
                }

                // The superclass call happens on every branch; the diverted page keeps its normal
                // callbacks, and only the enabled flag marks it as hidden.
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A disabled WebView means the page went to another app, so the loading view stays
                // and the WebView is not revealed.
                if (webView.isEnabled()) {
                    loadingViewHelper.hide();
                    webView.setVisibility(View.VISIBLE);
                }

                super.onPageFinished(view, url);

                // A finished page changes the history, so the back and forward items are refreshed
                // every time.
                updateWebViewControls();
            }

            // Returning true tells the WebView to skip the URL. Phone and mail links go to their
            // apps, intent links use their fallback URL, and PDF links go to openPdf. Other
            // non-web schemes go to the system, and plain http or https links load inline.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Is it phone number
                if (url.startsWith("tel:")) {
                    ActionHelper.openPhoneDialer(getContext(), url);
                    return true;
                }

                // Is it an email address
                if (url.startsWith("mailto:")) {
                    ActionHelper.openEmailApp(getContext(), url);
                    return true;
                }

                // Parses the intent URI and loads its browser fallback inside the WebView when it
                // has one. Without a fallback, or when parsing fails, control continues to the
                // non-network check below, which starts ACTION_VIEW with the raw URL.
                if (url.startsWith("intent://")) {
                    Intent intent = null;

                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (Exception e) {
                        // A parse failure is recorded and leaves intent null, so the fallback
                        // lookup is skipped.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    if (intent != null) {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                        if (fallbackUrl != null) {
                            webView.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                } else if (url.contains(".pdf")) {
                    openPdf(url);
                    return true;
                }

                // URLUtil.isNetworkUrl is false for any scheme other than http or https, e.g.
                // "market:". Such links are started as ACTION_VIEW. When the fragment is not
                // added, true is still returned, so the link is consumed without opening.
                if (!URLUtil.isNetworkUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    try {
                        if (isAdded()) {
                            startActivity(intent);
                        }

                        return true;
                    } catch (ActivityNotFoundException ignored) {

                    }
                }

                // Web URLs that matched no rule above load inside the WebView as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    /**
     * Starts a viewer only when some app reports it handles PDFs; otherwise, or when the start
     * fails, the user gets the download-or-browser dialog.
     */
    private void openPdf(String url) {
        if (canDisplayPdf()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                noActivityFoundDialog(url);
            }
        } else {
            noActivityFoundDialog(url);
        }
    }

    /**
     * Offers two ways out: the negative button opens the URL in a browser, and the positive button
     * opens a store page for a PDF reader.
     */
    private void noActivityFoundDialog(String url) {
        // Show dialog to download Adobe Reader or open in browser
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.SocieDialog);
        builder.setTitle(R.string.websites_no_pdf_app);
        builder.setMessage(R.string.websites_no_pdf_message);
        builder.setNegativeButton(R.string.websites_open_in_browser, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionHelper.openUrlExternal(getContext(), url);
            }
        });
        builder.setPositiveButton(R.string.common_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uses the "market" scheme; when no app can take it, an error snackbar is shown
                // instead.
                intent.setData(Uri.parse("market://details?id=com.adobe.reader"));

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e1) {
                    SnackbarHelper.showSocieErrorSnackbar(getContext(), R.string.common_status_failed);
                }
            }
        });
        // The dialog is shown only while the activity exists and is not finishing, because a
        // dialog cannot be shown over a closing window.
        if (getActivity() != null && !getActivity().isFinishing()) {
            builder.show();
        }
    }

    /**
     * Returns true when at least one activity resolves a view intent typed "application/pdf"; a
     * fragment without a context returns false.
     */
    private boolean canDisplayPdf() {
        if (getContext() == null) {
            return false;
        }

        boolean canDisplayPdf = false;

        PackageManager packageManager = getContext().getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");

        if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            canDisplayPdf = true;
        }

        return canDisplayPdf;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that is
     * logged and returns false, as does a missing context.
     */
    private boolean appInstalled(String packageName) {
        try {
            if (getContext() == null) {
                return false;
            }

            getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(FragmentWebView.class.getSimpleName(), e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * False whenever there is no WebView, so callers may use it before or without a loaded module.
     */
    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * True only while the fragment is added, not detached and not being removed; setEmptyView uses
     * it to avoid touching resources on a departing fragment.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Reload and go-to-start are always listed; share, copy link and open in browser are added
     * between them only when preferences exist and do not hide external URLs. Each option runs its
     * action and then dismisses the sheet.
     */
    private void showMoreMenuDialog() {
        if (getContext() == null) {
            return;
        }

        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(getContext());

        BottomSheetOption reloadOption = new BottomSheetOption();
        reloadOption.setIcon(getContext(), R.string.fa_redo_alt);
        reloadOption.setLabel(getContext(), R.string.common_reload_page);
        reloadOption.setOnClickListener((v -> {
            // Reloads the current page, not the configured start URL.
            webView.reload();

            genericBottomSheet.dismiss();
        }));

        BottomSheetOption shareOption = new BottomSheetOption();
        shareOption.setIcon(getContext(), R.string.fa_share);
        shareOption.setLabel(getContext(), R.string.common_share);
        shareOption.setOnClickListener((v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Shares the current WebView URL as plain text, with the page title as the chooser
            // title.
            shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(shareIntent, webView.getTitle()));

            genericBottomSheet.dismiss();
        }));

        BottomSheetOption copyLinkOption = new BottomSheetOption();
        copyLinkOption.setIcon(getContext(), R.string.fa_copy);
        copyLinkOption.setLabel(getContext(), R.string.common_copy_link);
        copyLinkOption.setOnClickListener((v -> {
            ClipboardHelper.copyToClipBoard(getContext(), webView.getUrl());

            genericBottomSheet.dismiss();
        }));

        BottomSheetOption openBrowserOption = new BottomSheetOption();
        openBrowserOption.setIcon(getContext(), R.string.fa_external_link_alt);
        openBrowserOption.setLabel(getContext(), R.string.websites_open_in_browser);
        openBrowserOption.setOnClickListener((v -> {
            ActionHelper.openUrlExternal(getContext(), webView.getUrl());

            genericBottomSheet.dismiss();
        }));

        BottomSheetOption homeOption = new BottomSheetOption();
        homeOption.setIcon(getContext(), R.string.fa_home);
        homeOption.setLabel(getContext(), R.string.common_go_back_start);
        homeOption.setOnClickListener((v -> {
            if (module != null && module.getPreferences() != null) {
                // Goes back to the configured start URL rather than stepping through history.
                webView.loadUrl(module.getPreferences().getUrl());
            }

            genericBottomSheet.dismiss();
        }));

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(reloadOption);

        // With no module or no preferences, only reload and go-to-start appear.
        if (module != null && module.getPreferences() != null && !module.getPreferences().hideUrlExternal()) {
            bottomSheetOptions.add(shareOption);
            bottomSheetOptions.add(copyLinkOption);
            bottomSheetOptions.add(openBrowserOption);
        }

        bottomSheetOptions.add(homeOption);

        genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
        genericBottomSheet.show();
    }

    /**
     * Hands the module URL to another app, unless the module is the first menu module or the
     * current destination has no parent graph. After opening, it navigates up unless the current
     * destination is its graph's start destination. For example, a module at menu index 0 is never
     * opened here and keeps the placeholder with its browser button.
     */
    private void openUrlExternal() {
        List<nl.alvinor.socie.model.Module> menuModules = DataController.getInstance().getMenuModules();

        NavController navController = NavigationHelper.getNavController(getContext());

        if (module != null && menuModules != null && !menuModules.isEmpty()) {
            if (navController != null && navController.getCurrentDestination() != null && navController.getCurrentDestination().getParent() != null) {
                if (!StringHelper.equalsIgnoreCase(menuModules.get(0).get_id(), module.get_id())) {
                    ActionHelper.openUrlExternal(getContext(), module.getPreferences().getUrl());

                    // When this screen is the start destination of its graph there is nothing to
                    // go up to, so it stays as the placeholder.
                    if (navController.getCurrentDestination().getParent().getStartDestination() == navController.getCurrentDestination().getId()) {
                        return;
                    }

                    NavigationHelper.navigateUp(getContext());
                }
            }
        }
    }
}
