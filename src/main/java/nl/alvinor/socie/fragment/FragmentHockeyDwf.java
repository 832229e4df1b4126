/*
 * Shows a web page whose address is fetched at runtime for the signed-in user's membership.
 * onCreateView resolves the module from the arguments, configures the WebView and asks
 * VolleyFeedLoader for the address, but only when the user has an external membership reference.
 * onHockeyDwfUrlResult then stores the address on the module preferences and loads it. The
 * WebView's enabled flag records whether the main frame failed: onPageStarted sets it,
 * onReceivedError clears it, and onPageFinished reveals the page only while it is set. The toolbar
 * back arrow steps back through web history before leaving the screen.
 */
package nl.alvinor.socie.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.HockeyDwf;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentHockeyDwf extends Fragment {

    private Module module;

    private LoadingViewHelper loadingViewHelper;

    private String url;

    private WebView webView;

    public FragmentHockeyDwf() {
        // Required empty public constructor
    }

    /**
     * Looks the module up by the "module_id" argument; with no arguments the module stays null.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String moduleId = bundle.getString("module_id");
            module = DataController.getInstance().getModule(moduleId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        readBundle(getArguments());

        // Without a module nothing else is set up: webView stays null and no address is requested,
        // which is why canGoBack and goBack check it for null.
        if (module == null) {
            return view;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, module);

        webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(getWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Starts the asynchronous address request; the page itself is loaded later from
        // onHockeyDwfUrlResult.
        getUrl();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar();

        UtilAnalytics.logScreen(getContext(), "Hockey DWF");
    }

    private void initToolbar() {
        Toolbar toolbar = requireView().findViewById(R.id.toolbar);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Opens the module's preference URL, which onHockeyDwfUrlResult overwrites with
                // the fetched address, so after a result the browser opens the same page as the
                // WebView.
                if (item.getItemId() == R.id.action_open_in_browser && module != null && module.getPreferences() != null) {
                    ActionHelper.openUrlExternal(getContext(), module.getPreferences().getUrl());
                    return true;
                }
                return false;
            }
        });

        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        MenuItem openInBrowserMenuItem = toolbar.getMenu().findItem(R.id.action_open_in_browser);
        // Shown only when a module with preferences exists and those preferences do not ask to
        // hide the external link.
        openInBrowserMenuItem.setVisible(module != null && module.getPreferences() != null && !module.getPreferences().hideUrlExternal());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back through the WebView history first, and only when there is none
                // navigates up out of the screen.
                if (canGoBack()) {
                    goBack();
                } else {
                    NavigationHelper.navigateUp(getContext());
                }
            }
        });
    }

    private void getUrl() {
        // Skips the request once the fragment is no longer attached or is being removed.
        if (!isFragmentUIActive()) {
            return;
        }

        String externalId = DataController.getInstance().getUserMembershipExternalReference();

        // A null external reference means there is no membership to fetch an address for, so the
        // unavailable message is shown instead.
        if (externalId != null) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getHockeyDwfUrl();
        } else {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.common_module_unavailable);
        }
    }

    public void onHockeyDwfUrlResult(HockeyDwf hockeyDwf) {
        url = hockeyDwf.getUrl();
        // Stored on the module preferences so the toolbar's open-in-browser action uses the
        // fetched address.
        module.getPreferences().setUrl(url);

        loadWebview();
    }

    private void loadWebview() {
        // A null or empty address skips loading and shows the empty view with its open-in-browser
        // button.
        if (!TextUtils.isEmpty(url)) {
            loadingViewHelper.show();
            webView.loadUrl(url);
        } else {
            setEmptyView();
        }
    }

    private void setEmptyView() {
        if (!isFragmentUIActive()) {
            return;
        }

        loadingViewHelper.noResults();
        loadingViewHelper.setIcon(module.getIconFa());
        // Passes this fragment as the button listener; onLoadingViewButtonClicked handles the
        // click.
        loadingViewHelper.setButton1WithListener(this, getString(R.string.websites_open_in_browser));
        loadingViewHelper.show();

        webView.setVisibility(View.GONE);
    }

    public void onLoadingViewButtonClicked() {
        ActionHelper.openUrlExternal(getContext(), url);
    }

    private WebViewClient getWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Re-enabled at every page start, so a later navigation can clear the failed state
                // left by an earlier main-frame error.
                webView.setEnabled(true);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A disabled WebView marks a main-frame error, so the empty view stays up and the
                // failed page stays hidden.
                if (webView.isEnabled()) {
                    loadingViewHelper.hide();
                    webView.setVisibility(View.VISIBLE);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: and mailto: links are handed to the dialer or mail app; returning true
                // stops the WebView from loading them itself.
                if (url.startsWith("tel:")) {
                    ActionHelper.openPhoneDialer(getContext(), url);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    ActionHelper.openEmailApp(getContext(), url);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main page switches to the empty view; failed images or
                // scripts are ignored.
                if (request.isForMainFrame()) {
                    webView.setEnabled(false);
                    setEmptyView();
                }

                super.onReceivedError(view, request, error);
            }
        };
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    /**
     * Reports a failed address request: empty view plus a toast, both skipped when the fragment is
     * detached.
     */
    public void requestFailed() {
        setEmptyView();

        if (isFragmentUIActive()) {
            Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only while the fragment is added, not detached and not being removed; callbacks use it
     * before touching views.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

}
