/*
 * Fetches a web page in the background and extracts an Open Graph style preview (image URL, title,
 * description), caching successful results per URL for the life of the process. Work runs on a
 * shared cached thread pool, and the cache is a plain HashMap guarded by synchronizing on it. The
 * listener, when given, is called on the main thread with the preview, or with null after a failed
 * fetch.
 */
package nl.alvinor.socie.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class LinkPreviewHelper {

    /**
     * Successful previews keyed by the exact URL string; entries are never removed.
     */
    private static final HashMap<String, LinkPreview> LINK_PREVIEWS = new HashMap<>();

    /**
     * Threads are created as needed and reused, so concurrent lookups do not wait for each other.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    private LinkPreviewHelper() {
        // empty constructor
    }

    public static void getLinkPreview(String url, OnLinkPreviewRetrieved listener) {
        EXECUTOR_SERVICE.execute(() -> {
            LinkPreview linkPreview = null;
            synchronized (LINK_PREVIEWS) {
                if (LINK_PREVIEWS.containsKey(url)) {
                    linkPreview = LINK_PREVIEWS.get(url);
                }
            }

            if (linkPreview == null) {
                try {
                    // Downloads and parses the page; a malformed URL throws
                    // IllegalArgumentException and network or HTTP errors throw IOException.
                    Document document = Jsoup.connect(url).get();
                    Element head = document.head();

                    linkPreview = new LinkPreview();

                    // attr returns an empty string when no element matches, which the isEmpty
                    // checks below rely on.
                    linkPreview.imageUrl = head.getElementsByAttributeValue("property", "og:image").attr("content");
                    linkPreview.title = head.getElementsByAttributeValue("property", "og:title").attr("content");
                    linkPreview.description = head.getElementsByAttributeValue("property", "og:description").attr("content");

                    // If tokens aren't found with "property"; try with "name"
                    if (TextUtils.isEmpty(linkPreview.imageUrl)) {
                        linkPreview.imageUrl = head.getElementsByAttributeValue("name", "og:image").attr("content");
                    }
                    if (TextUtils.isEmpty(linkPreview.title)) {
                        linkPreview.title = head.getElementsByAttributeValue("name", "og:title").attr("content");
                    }
                    if (TextUtils.isEmpty(linkPreview.description)) {
                        linkPreview.description = head.getElementsByAttributeValue("name", "og:description").attr("content");
                    }

                    // Final fallbacks are the title element text and the standard description meta
                    // tag; the image has no such fallback and may stay empty.
                    if (TextUtils.isEmpty(linkPreview.title)) {
                        linkPreview.title = head.getElementsByTag("title").text();
                    }
                    if (TextUtils.isEmpty(linkPreview.description)) {
                        linkPreview.description = head.getElementsByAttributeValue("name", "description").attr("content");
                    }

                    synchronized (LINK_PREVIEWS) {
                        LINK_PREVIEWS.put(url, linkPreview);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // On failure nothing is cached, so a later call for the same URL tries again,
                    // and the listener receives null.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            if (listener != null) {
                // Copied into an effectively final local so the lambda posted to the main thread
                // can capture it.
                LinkPreview finalLinkPreview = linkPreview;
                new Handler(Looper.getMainLooper()).post(() -> listener.onLinkPreview(finalLinkPreview));
            }
        });
    }

    @FunctionalInterface
    public interface OnLinkPreviewRetrieved {
        void onLinkPreview(LinkPreview linkPreview);
    }

    public static class LinkPreview {
        public String imageUrl;
        public String title;
        public String description;
    }
}
