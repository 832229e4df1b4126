/*
 * Robolectric tests of UtilServer: the host is the build's API URL until the API URL preference is
 * set, and list URLs gain limit, skip and encoded query parameters.
 */
package nl.alvinor.socie.util;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import nl.alvinor.socie.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilServerTest {

    @Test
    public void hostComesFromTheServerSettingWithTheBuildsUrlAsDefault() {
        assertEquals(BuildConfig.API_URL, UtilServer.getHost());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(UtilServer.API_URL_PREFERENCE_KEY, "http://127.0.0.1:8080").commit();
        // The preference is stored without a trailing slash, and getHost is expected to add one.
        assertEquals("http://127.0.0.1:8080/", UtilServer.getHost());
    }

    @Test
    public void urlParametersAreJoinedAndQueriesEncoded() {
        String url = UtilServer.addUrlParamLimit("http://host/v2/news", 10, 20);
        assertEquals("http://host/v2/news?limit=10&skip=20", url);
        // Spaces become %20 and the ampersand %26, so the query value cannot split into separate
        // parameters.
        assertEquals("http://host/v2/news?limit=10&skip=20&q=tennis%20%26%20padel",
                UtilServer.addUrlQueryParam(url, "q", "tennis & padel"));
    }
}
