package nl.alvinor.socie.util;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import nl.alvinor.socie.BuildConfig;

public final class UtilServer {

    /**
     * Key in the default shared preferences holding the API's base URL; when absent {@link BuildConfig#API_URL} is used.
     */
    public static final String API_URL_PREFERENCE_KEY = "api_url";

    private static Context applicationContext;

    private UtilServer() {
    }

    /**
     * Keeps the application context, so the API's base URL can be read from the app's settings.
     */
    public static void init(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The API's base URL, ending with a slash: the paths of the API are appended to it.
     */
    public static String getHost() {
        String host = null;
        if (applicationContext != null) {
            host = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(API_URL_PREFERENCE_KEY, null);
        }
        if (host == null || host.isEmpty()) {
            host = BuildConfig.API_URL;
        }
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * The bar tab system's base URL, from the app's settings (key "bartab_url"), by default that of the USC bar tab server;
     * without a trailing slash, as the bar tab's paths ("/DebtorTransactions/...") are appended to it.
     */
    public static String getBarTabHost() {
        String host = null;
        if (applicationContext != null) {
            host = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("bartab_url", null);
        }
        if (host == null || host.isEmpty()) {
            host = "http://bartab-host.example:8080";
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public static boolean inDebugMode() {
        return BuildConfig.DEBUG;
    }

    public static String addUrlParam(String url, String key, String value) {
        if (value == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }

    public static String addUrlQueryParam(String url, String key, String value) {
        if (value == null) {
            return url;
        }
        return addUrlParam(url, key, Uri.encode(value));
    }

    public static String addUrlParamLimit(String url, int limit, int offset) {
        url = addUrlParam(url, "limit", String.valueOf(limit));
        return addUrlParam(url, "skip", String.valueOf(offset));
    }

    /**
     * Sort of the API's first version: a field name, descending when it starts with '-' ("-created").
     */
    public static String addUrlSortParams(String url, String sort) {
        return addUrlParam(url, "sort", sort);
    }

    /**
     * Sort of the API's second version: a field name and a direction ("created:desc").
     */
    public static String addUrlV2SortParams(String url, String sort) {
        return addUrlParam(url, "sort", sort);
    }
}
