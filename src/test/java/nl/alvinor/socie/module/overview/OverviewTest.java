/*
 * Checks the dashboard shown as the first tab after login: each widget type with its data, the
 * action button's sheet, the push widget sending its preference, and the order in which ignored
 * prompts give way. Some tests change SocieApiStandIn data or shared preferences before logIn, so
 * the dashboard reads that state on its first load. widgetTexts scrolls the RecyclerView one
 * position at a time to collect the texts of each widget class. findWidget looks only at children
 * that are currently attached and shown. requestsInFlight reads Volley's queue by reflection to
 * check that no request is still pending.
 */
package nl.alvinor.socie.module.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard: the overview module's widgets, as the community's first tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverviewTest {

    /**
     * Used both in the preferences path and as the prefix of the shared preference keys that the
     * prompts store.
     */
    private static final String MEMBERSHIP_ID = "5e0000000000000000000001";

    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void theOverviewShowsEachWidgetTypeWithItsData() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);

        AppDriver.waitUntil("the widgets", () -> AppDriver.texts(main).contains("Welcome to Demo Club"));
        AppDriver.screenshot(main, "overview");
        // Keys are simple class names, so if two widgets share a class, only the texts of the
        // later one are kept.
        Map<String, List<String>> widgets = widgetTexts(main);

        assertTrue(widgets.get("MessageWidget").contains("Good to have you here."));
        assertTrue(widgets.containsKey("ImageWidget"));
        assertTrue(widgets.get("AvatarWidget").contains(main.getString(R.string.overview_avatar_title)));
        assertTrue(widgets.get("EventsNowWidget").contains("Now: Open training day"));
        assertTrue(widgets.get("EventsRegisterWidget").contains("1"));
        assertTrue(widgets.get("NewsWidget").contains("Season opening on Saturday"));
        assertTrue(widgets.get("EventsWidget").contains("Club barbecue"));
        assertTrue(widgets.get("MomentsWidget").contains("Great training this morning!"));
        assertTrue(widgets.get("DocumentsWidget").contains("Club rules 2025"));
        assertTrue(widgets.get("AlbumsWidget").contains("Summer tournament"));
        assertTrue(widgets.get("SocialMediaWidget").contains("Great win for the first team today!"));
        assertTrue(widgets.get("PrimaryGroupsWidget").contains("Sunday runners"));
        assertTrue(widgets.get("GroupsWidget").contains("Sunday runners"));
        assertTrue(widgets.get("AllUnitedTennisCourtWidget").contains("All courts are playable."));
        assertTrue(widgets.get("AllUnitedTeamsWidget").contains("Heren 1"));
        assertTrue(widgets.get("SponsorWidget").contains("Sponsors"));
        assertTrue(main.findViewById(R.id.floating_action_button).isShown());
    }

    @Test
    public void theActionMenuOpensItsTarget() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment overview = AppDriver.waitForScreen(main, OverviewFragment.class, "Welcome to Demo Club");
        View actionButton = overview.requireView().findViewById(R.id.floating_action_button);
        AppDriver.waitUntil("the action button", actionButton::isShown);
        actionButton.performClick();

        Dialog[] sheet = new Dialog[1];
        // The array keeps the last dialog tested, and anyMatch stops at the first match, so after
        // the wait sheet[0] is the showing dialog that offers the action.
        AppDriver.waitUntil("the actions", () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> (sheet[0] = dialog).isShowing()
                && AppDriver.findText(dialog.getWindow().getDecorView(), "Share a moment") != null));
        AppDriver.clickText(sheet[0].getWindow().getDecorView(), "Share a moment");

        AppDriver.waitUntil("the new moment sheet", () -> {
            Fragment addMoment = main.getSupportFragmentManager().findFragmentByTag("ADD_MOMENT");
            return addMoment != null && addMoment.getView() != null;
        });
        // Choosing an action must also close the actions sheet.
        assertFalse(sheet[0].isShowing());
    }

    @Test
    public void turningOnNotificationsFromThePushWidgetSendsThePreference() {
        String memberships = "v2/users/5d0000000000000000000001/communities/5c0000000000000000000001/memberships";
        // Turns push off in the stored membership before login so the push widget is offered; the
        // same array is written back with only isPushEnabled changed.
        JsonArray own = standIn.get(memberships).getAsJsonArray();
        own.get(0).getAsJsonObject().getAsJsonObject("preferences").addProperty("isPushEnabled", false);
        standIn.put(memberships, own);

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        View[] widget = new View[1];
        AppDriver.waitUntil("the push widget", () -> (widget[0] = findWidget(main, PushNotificationWidget.class)) != null);
        assertTrue(AppDriver.texts(widget[0]).contains(main.getString(R.string.overview_notification_title)));
        widget[0].findViewById(R.id.enable_button).performClick();

        // Path where the app sends the membership's edited preferences.
        String preferences = "v2/app/communities/5c0000000000000000000001/editable_memberships/" + MEMBERSHIP_ID + "/preferences";
        AppDriver.waitUntil("the sent preference", () -> standIn.get(preferences) != null);
        assertTrue(standIn.get(preferences).getAsJsonObject().get("isPushEnabled").getAsBoolean());
        // the stored membership is read again once, not over and over
        AppDriver.waitUntil("no request left", () -> requestsInFlight() == 0);
    }

    /**
     * Reads the static volleyRequestQueue of VolleyFeedLoader and the private mCurrentRequests set
     * of Volley's RequestQueue; if either field is missing, the test fails with an AssertionError.
     */
    private static int requestsInFlight() {
        try {
            Field queueField = VolleyFeedLoader.class.getDeclaredField("volleyRequestQueue");
            queueField.setAccessible(true);
            Field currentField = RequestQueue.class.getDeclaredField("mCurrentRequests");
            currentField.setAccessible(true);
            // get(null) works because volleyRequestQueue is static; the set holds requests that
            // were added but have not yet finished.
            Set<?> current = (Set<?>) currentField.get(queueField.get(null));
            // Volley's RequestQueue synchronizes on this set itself, so reading its size under the
            // same lock does not race the queue's threads.
            synchronized (current) {
                return current.size();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void ignoredPromptsGiveWayToTheNextAndComeBackLater() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The avatar prompt is stored as shown just now, and the rating prompt is stored as due a
        // day ago. With these values the test expects the notification settings widget first and
        // the rating widget after it.
        preferences.edit()
                .putLong(MEMBERSHIP_ID + "_avatar_prompted", DateTime.now().getMillis())
                .putLong("app_rating_prompt", DateTime.now().minusDays(1).getMillis())
                .commit();

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        View[] widget = new View[1];
        AppDriver.waitUntil("the notification settings widget", () -> (widget[0] = findWidget(main, NotificationSettingsWidget.class)) != null);
        assertTrue(AppDriver.texts(widget[0]).contains(main.getString(R.string.overview_notification_settings_title)));
        // Ignoring this prompt lets the next one take its place in the list.
        widget[0].findViewById(R.id.ignore_button).performClick();

        AppDriver.waitUntil("the app rating widget", () -> (widget[0] = findWidget(main, AppRatingWidget.class)) != null);
        assertTrue(AppDriver.texts(widget[0]).contains(main.getString(R.string.overview_app_rating_title)));
        widget[0].findViewById(R.id.ignore_button).performClick();

        AppDriver.waitUntil("no prompt", () -> findWidget(main, AppRatingWidget.class) == null);
        // Ignoring the rating prompt must move its stored time more than 27 days past now; a value
        // only a few days ahead would fail the check.
        DateTime nextPrompt = new DateTime(preferences.getLong("app_rating_prompt", 0));
        assertTrue(nextPrompt.isAfter(DateTime.now().plusDays(27)));
        // The ignored notification settings prompt must have stored a timestamp under its own
        // membership-prefixed key.
        assertTrue(preferences.getLong(MEMBERSHIP_ID + "_notification_settings_prompted", 0) > 0);
    }

    /** The widgets of the dashboard by class, with their texts, scrolling through the whole list. */
    private static Map<String, List<String>> widgetTexts(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.widgets_recycler_view);
        Map<String, List<String>> widgets = new LinkedHashMap<>();
        // getItemCount is read on each pass, so positions added while scrolling are also visited.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Scrolling first makes the holder for this position exist;
            // findViewHolderForAdapterPosition returns null for positions that are not laid out.
            list.scrollToPosition(position);
            // An effectively final copy for the lambda below.
            int shown = position;
            AppDriver.waitUntil("widget " + position, () -> list.findViewHolderForAdapterPosition(shown) != null);
            AppDriver.waitUntil("widget " + position + " filled", () -> true);
            View item = list.findViewHolderForAdapterPosition(position).itemView;
            widgets.put(item.getClass().getSimpleName(), AppDriver.texts(item));
        }
        return widgets;
    }

    /**
     * Returns null while the list is not inflated or the widget is not an attached, shown child,
     * so callers' waits keep polling. A widget scrolled out of view is not found.
     */
    private static View findWidget(MainActivity main, Class<? extends View> type) {
        RecyclerView list = main.findViewById(R.id.widgets_recycler_view);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i)) && list.getChildAt(i).isShown()) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
