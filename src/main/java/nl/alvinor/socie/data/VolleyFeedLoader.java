/*
 * Issues every backend call the app makes, one public method per endpoint, through one Volley
 * request queue shared by all instances. Construction copies the auth token, the user's own
 * membership id, the locale, the app version and stored cookies into one header map, and fixes the
 * community id that almost every URL is built from. Each call enqueues a request. Its success
 * listener often caches the result in DataController, then calls back the single listener object
 * given at construction, picked either by exact class or by whether it implements
 * VolleyFeedListener. Failures pass through resultErrorListener, which logs to Crashlytics, may
 * show toasts and routes to that listener's failure method. The queue and the token-refresh guard
 * are static, so they span all instances.
 */
package nl.alvinor.socie.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.fragment.FragmentPregnancyCalendar;
import nl.alvinor.socie.helper.auth.SecurePreferences;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.AppInfo;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.CommunitySearch;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.OverviewWidgetResponse;
import nl.alvinor.socie.model.PregnancyWeek;
import nl.alvinor.socie.model.login.AuthResponse;
import nl.alvinor.socie.model.login.ChangePasswordInput;
import nl.alvinor.socie.model.login.LoginInput;
import nl.alvinor.socie.model.login.RefreshTokenInput;
import nl.alvinor.socie.model.login.RegisterInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyDevice;
import nl.alvinor.socie.model.post.PostBodyLogin;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;
import android.net.Uri;
import android.text.TextUtils;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.CommunityEditableMembership;
import nl.alvinor.socie.model.CommunityEditableMembershipPatchInput;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.CommunityEditableScipioMembership;
import nl.alvinor.socie.model.CommunityEditableScipioMembershipPatchInput;
import nl.alvinor.socie.model.CommunityMembershipResponse;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;
import nl.alvinor.socie.model.post.PostBodyStatistics;
import java.util.Collection;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.CustomizationsMenu;
import nl.alvinor.socie.model.LadderLeague;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.groups.GroupInvitePostInput;
import nl.alvinor.socie.model.groups.GroupMembershipsPostInput;
import nl.alvinor.socie.model.groups.GroupPatchInput;
import nl.alvinor.socie.model.groups.GroupPostInput;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.model.media.MediaAlbumEditBy;
import nl.alvinor.socie.model.media.MediaAlbumPatchInput;
import nl.alvinor.socie.model.media.MediaAlbumPostInput;
import nl.alvinor.socie.model.post.PostBodyImageId;
import org.joda.time.DateTimeZone;
import nl.alvinor.socie.SurveyFragment;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.fragment.FragmentSurveys;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AllUnitedField;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.Social;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.SurveyAnswer;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.module.documents.DocumentFragment;
import java.util.ArrayList;
import nl.alvinor.socie.ActMembershipQrCodeScanner;
import nl.alvinor.socie.DetailTeamFragment;
import nl.alvinor.socie.MembershipQrCodeFragment;
import nl.alvinor.socie.TennisLadderLeagueMatchesFragment;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.model.AllUnitedMemberResponse;
import nl.alvinor.socie.model.AllUnitedQrCode;
import nl.alvinor.socie.model.AllUnitedQrCodeCheck;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityGetInput;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityRegisterManyInput;
import org.joda.time.LocalDate;
import nl.alvinor.socie.act_tennis.KnltbClubFragment;
import nl.alvinor.socie.act_tennis.KnltbSearchFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamMatchFragment;
import nl.alvinor.socie.act_tennis.KnltbTournamentFragment;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentKnltbFavorites;
import nl.alvinor.socie.fragment.FragmentKnltbPlayerOverview;
import nl.alvinor.socie.model.HockeyDwf;
import nl.alvinor.socie.model.KnltbMembershipCardResponse;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.model.post.PostBodyKnltb;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.DetailDonationNewFragment;
import nl.alvinor.socie.act_tennis.TennisCourtReservationFragment;
import nl.alvinor.socie.act_tennis.TennisCourtReservationsFragment;
import nl.alvinor.socie.act_tennis.TennisSearchFragment;
import nl.alvinor.socie.act_tennis.TennisSearchSettingsFragment;
import nl.alvinor.socie.fragment.DonationsNewFragment;
import nl.alvinor.socie.fragment.FragmentTennisCourts;
import nl.alvinor.socie.fragment.FragmentTennisReservationUpdate;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.DonationAmount;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPatchInput;
import nl.alvinor.socie.model.allunited.courts.AllUnitedTennisCourtsReservationPostInput;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsGuestsInfoResponse;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.model.tennis.TennisCourtReservation;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;
import nl.alvinor.socie.model.tennis.TennisSearchRequest;
import nl.alvinor.socie.model.tennis.TennisSearchResponse;
import nl.alvinor.socie.ActCheckout;
import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.ActPledgeConfirm;
import nl.alvinor.socie.ActPledgeConfirmOld;
import nl.alvinor.socie.ChargeNewFragment;
import nl.alvinor.socie.PaymentsNewFragment;
import nl.alvinor.socie.fragment.FragmentBarTab;
import nl.alvinor.socie.fragment.FragmentDonationsCheckout;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.model.BarTab;
import nl.alvinor.socie.model.MembershipBalance;
import nl.alvinor.socie.model.Payment;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeOld;
import nl.alvinor.socie.model.PledgeSettingsOld;
import nl.alvinor.socie.model.post.OldPostBodyScipio;
import nl.alvinor.socie.model.post.PostBodyDonation;
import nl.alvinor.socie.model.post.PostBodyScipio;
import java.text.Normalizer;
import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentEmoji;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.Like;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.comments.CommentPatchInput;
import nl.alvinor.socie.model.comments.CommentPostInput;
import nl.alvinor.socie.model.moments.MomentPatchInput;
import nl.alvinor.socie.model.moments.MomentPatchPinInput;
import nl.alvinor.socie.model.moments.MomentPostInput;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.post.PostBodyLike;
import nl.alvinor.socie.model.post.PostBodyTicket;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;
import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.act_tennis.KnltbPlayerFragment;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.model.Birthday;
import nl.alvinor.socie.model.Favorite;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.post.PostBodyFavorite;
import nl.alvinor.socie.model.post.PostBodyFollower;
import android.widget.Toast;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.net.ProtocolException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.DialogMembershipsSelect;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.FragmentRkkMember;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.MentionableMembershipResponse;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.model.login.InviteInput;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.model.post.PostBodyRKK;

/**
 * Create one loader per calling screen or helper and pass that screen as the listener. Headers are
 * copied once at construction, so a loader built before login, a token refresh or a membership
 * switch keeps sending the old values. Build a new loader after any of those change.
 */
public class VolleyFeedLoader {

    private static final String TAG = "VolleyFeedLoader";

    /**
     * Caller's context, used for preferences, package info, toasts and string resources. It stays
     * null only when init returned early because it was given no context.
     */
    private Context context;
    /**
     * Default shared preferences. They are read for community_id, membership_id and appType, and
     * written when a login fails or a device registration succeeds.
     */
    private SharedPreferences prefs;
    /**
     * Created by the first loader that receives a non-null context and reused by every later
     * instance. Requests from all screens therefore share one queue, and cancelAll reaches all of
     * them.
     */
    private static RequestQueue volleyRequestQueue;
    /**
     * Static guard shared by all loaders. It is true from the moment a refresh_token request is
     * built until that request's success or error callback runs, so refresh calls from different
     * screens during that window collapse into one.
     */
    private static boolean isRefreshingToken;

    /**
     * Typed as Object because callbacks are dispatched two ways: by exact class match to concrete
     * screens, and by instanceof to VolleyFeedListener. Exact matches use getClass() ==, so a
     * subclass never hits those branches. A listener that fits neither kind receives nothing.
     */
    private Object listener;
    /**
     * Headers sent with every request from this loader. They are filled once in init and never
     * rebuilt, so token, membership and cookie values are the ones present at construction.
     */
    private Map<String, String> headers;
    /**
     * Community whose id is pasted into most URLs. It is either passed to the constructor or read
     * from preferences, and it is null when neither source supplies one.
     */
    private String community_id;

    /**
     * Header name under which the cookie store's cookies are joined and sent.
     */
    private static final String COOKIE_KEY = "Cookie";

    /**
     * Generic success listener for calls that need no caching: it forwards the parsed body
     * unchanged to a VolleyFeedListener. The cast is unchecked, so the listener's type parameter
     * must match the request's response class, or a ClassCastException appears where the listener
     * uses the value.
     */
    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        @SuppressWarnings("unchecked")
        public void onResponse(T response) {
            // A listener of any other type gets no success callback through this path.
            if(listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<T>)listener).onResponse(response);
            }
        }
    }

    /**
     * Generic callback contract used by most newer screens. E is whatever the particular call
     * hands over, and that is not always the raw response type: some calls pass a List built from
     * the array, and event registration passes null.
     */
    public interface VolleyFeedListener<E> {
        /**
         * Invoked through Volley's response delivery, which runs on the main thread for a queue
         * made by Volley.newRequestQueue.
         */
        void onResponse(E response);
        /**
         * statusCode is the HTTP status, or 0 when no response arrived, as on a timeout or with no
         * connection. errorMessage is the JSON error body parsed by getParsedErrorMessage, or
         * null.
         */
        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    /**
     * Uses the community_id saved in preferences.
     */
    public VolleyFeedLoader(Object resultListener, Context context) {
        init(resultListener, context, null);
    }

    /**
     * Lets a caller target a community other than the saved one. Passing null falls back to the
     * saved one.
     */
    public VolleyFeedLoader(Object resultListener, Context context, String community_id) {
        init(resultListener, context, community_id);
    }

    /**
     * Shared constructor body. The order matters: context and prefs must exist before community_id
     * can be resolved, and the shared queue must exist before any request method runs.
     */
    private void init(Object resultListener, Context context, String community_id) {
        // Without a context nothing else can be set up. The problem is recorded in Crashlytics and
        // every field, including listener and headers, stays null.
        if(context == null) {
            Exception e = new Exception("VolleyFeedLoader without context");
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        listener = resultListener;

        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        // A null argument means use the community last saved under community_id.
        if(community_id == null) {
            this.community_id = prefs.getString("community_id", null);
        } else {
            this.community_id = community_id;
        }

        // Installs a process-wide java.net CookieManager once, if none is installed. Cookies kept
        // there can then be copied into the Cookie header further down.
        if(CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        CookieHandler cookieHandler = CookieHandler.getDefault();

        // Lazy, process-wide creation. Later loaders reuse this queue and the event listener
        // registered on it here.
        if(volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(this.context);
            // The application context is captured instead of the caller's, so the listener
            // attached to the long-lived queue does not keep a screen alive.
            final Context applicationContext = context.getApplicationContext();
            // Queued Gson requests get the context handed to them
            volleyRequestQueue.addRequestEventListener((request, event) -> {
                // Fires for every request any loader adds. Only GsonRequest instances receive the
                // context. MultipartRequest and other request types pass through untouched.
                if(event == RequestQueue.RequestEvent.REQUEST_QUEUED && request instanceof GsonRequest) {
                    ((GsonRequest<?>) request).setContext(applicationContext);
                }
            });
        }

        // A fresh map for each loader, filled once by the steps below.
        headers = new HashMap<>();

        // The bearer header is added only when a token exists, so calls made before login go out
        // without authorization.
        if(SocieAuthHandler.getInstance().getSocieToken() != null) {
            headers.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
        }
        headers.put("Accept", "application/json");
        headers.put("Platform", "Android");
        // Sends the JVM default locale string, for example nl_NL or en_US.
        headers.put("Language", Locale.getDefault().toString());

        // Tells the backend which of the user's memberships is acting. The header is left out
        // until DataController holds one.
        if(DataController.getInstance().getMeMembership() != null) {
            headers.put("membership_id", DataController.getInstance().getMeMembership().get_id());
        }

        // The package lookup can throw. If it does, the three app headers are left out and
        // construction carries on.
        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);

            // AppBundle comes from Util.getBasePackageName, not from getPackageName.
            String packageName = Util.getBasePackageName(context);
            headers.put("AppBundle", packageName);
            headers.put("AppVersion", pInfo.versionName);
            // versionCode is sent as a decimal string.
            headers.put("AppBuild", String.valueOf(pInfo.versionCode));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        // Only a CookieManager exposes a cookie store. Any other installed CookieHandler means no
        // Cookie header is sent.
        if(cookieHandler instanceof CookieManager) {
            List<HttpCookie> cookies = ((CookieManager)cookieHandler).getCookieStore().getCookies();

            StringBuilder cookieHeaderValue = new StringBuilder();

            // Builds name=value pairs joined by ';' with no space: cookies a=1 and b=2 give
            // a=1;b=2. An empty store still adds the Cookie header, with an empty value.
            for (HttpCookie cookie : cookies) {
                if (cookieHeaderValue.length() > 0)
                    cookieHeaderValue.append(";");
                cookieHeaderValue.append(cookie.getName());
                cookieHeaderValue.append('=');
                cookieHeaderValue.append(cookie.getValue());
            }
            headers.put(COOKIE_KEY, cookieHeaderValue.toString());
        }

        // Runs last, after the headers are complete. SocieAuthHandler decides from the context
        // whether a token refresh is due.
        SocieAuthHandler.getInstance().shouldRefreshToken(this.context);
    }

    /**
     * Cancels every pending request in the shared queue, including those started by other loaders
     * and screens. Volley does not deliver callbacks for cancelled requests.
     */
    public void cancelAll() {
        volleyRequestQueue.cancelAll(request -> true);
    }

    /**
     * Lets callers enqueue a request they built themselves. The request is silently dropped if the
     * shared queue was never created.
     */
    public void addRequest(GsonRequest<?> request) {
        if(volleyRequestQueue != null) {
            volleyRequestQueue.add(request);
        }
    }

    /**
     * Startup health check with a linearly growing back-off. Called with 0, a failed attempt n
     * waits n×500 ms before attempt n+1 (0, 500, …, 4500 ms). That makes eleven attempts and 22.5
     * s of waiting before onPingFailed.
     */
    public void getServerPing(final int retryCounter) {
        final String url = UtilServer.getHost() + "public/ping";
        GsonRequest<Void> request = new GsonRequest<>(url
                , Void.class
                , headers
                , new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(TAG, "Server Ping");
                // Success is reported only to the splash screen. Any other listener gets no
                // callback from the ping.
                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onPingSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Failed to ping: " + error.getMessage());
                // Retries while the counter is below 10. The attempt made with counter 10 is the
                // last one.
                if(retryCounter < 10) {
                    // A Handler made with no arguments binds to the calling thread's looper.
                    // Volley delivers errors on the main thread, so the retry is posted there.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            getServerPing(retryCounter + 1);
                        }
                    }, (retryCounter) * 500);
                } else {
                    if(listener.getClass() == ActSplashscreen.class) {
                        ((ActSplashscreen) listener).onPingFailed();
                    }
                }
            }
        });
        volleyRequestQueue.add(request);
    }

    public void getAppInfo() {
        // Public startup call. Both outcomes go only to ActSplashscreen, and the error path
        // bypasses resultErrorListener, so no toast and no Crashlytics record result.
        final String url = UtilServer.getHost() + "public/app_info";
        GsonRequest<AppInfo> request = new GsonRequest<>(url
                , AppInfo.class
                , headers
                , new Response.Listener<AppInfo>() {
            @Override
            public void onResponse(AppInfo response) {
                Log.d(TAG, "App Info");
                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onAppInfoResult(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Failed to get App Info: " + error.getMessage());

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onAppInfoFailed(getParsedErrorMessage(error));
                }
            }
        });
        volleyRequestQueue.add(request);
    }

    public void registerUser(RegisterInput registerInput) {
        // POSTs the registration form and hands the AuthResponse to a VolleyFeedListener. The
        // catch covers the GsonRequest constructor, which declares IOException for the body it is
        // given.
        final String url = UtilServer.getHost() + "v2/auth/register";
        try {
            GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, headers, registerInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void resendValidation() {
        // Sends no body. The outcome reaches a VolleyFeedListener, or the shared error path.
        final String url = UtilServer.getHost() + "v2/auth/resend_validation";
        GsonRequest<Void> request = new GsonRequest<>(url
                , Void.class
                , headers
                , new SocieResponseListener<>()
                , resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    public void getPregnancyCalendar(DateTime date) {
        // Without a date the calendar is requested with no dueDate parameter.
        String url = UtilServer.getHost() + "public/pregnancy_calendar";
        if(date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String dateString = sdf.format(date.toDate());
            // The formatted due date is attached as the dueDate query parameter through
            // UtilServer.addUrlParam.
            url = UtilServer.addUrlParam(url, "dueDate", dateString);
        }

        GsonRequest<PregnancyWeek[]> request = new GsonRequest<>(url
                , PregnancyWeek[].class
                , headers
                , new Response.Listener<PregnancyWeek[]>() {
            @Override
            public void onResponse(PregnancyWeek[] response) {
                // Only FragmentPregnancyCalendar receives the weeks, converted to a List. Its
                // failures also bypass resultErrorListener.
                if (listener.getClass() == FragmentPregnancyCalendar.class) {
                    ((FragmentPregnancyCalendar) listener).onPregnancyCalendar(Arrays.asList(response));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Failed to get pregnancy calendar: " + error.getMessage());

                if (listener.getClass() == FragmentPregnancyCalendar.class) {
                    ((FragmentPregnancyCalendar) listener).onPregnancyCalendarFailed(getParsedErrorMessage(error));
                }
            }
        });
        volleyRequestQueue.add(request);
    }

    public void getOverviewWidgets(String module_id) {
        // Loads the overview widgets of one module within this loader's community.
        final String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/widgets";
        GsonRequest<OverviewWidgetResponse[]> request = new GsonRequest<>(url
                , OverviewWidgetResponse[].class
                , headers
                , onGetOverviewWidgets()
                , resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<OverviewWidgetResponse[]> onGetOverviewWidgets() {
        return new Response.Listener<OverviewWidgetResponse[]>() {
            @Override
            public void onResponse(OverviewWidgetResponse[] response) {
                Log.d(TAG, response.getClass().getSimpleName() + " fetched: " + response.length);
                // The raw array is passed on unchanged, with no list conversion and no caching.
                if(listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<OverviewWidgetResponse[]>)listener).onResponse(response);
                }
            }
        };
    }

    public void sendRecoverEmail(String email) {
        // Public password-recovery request. appType is read from preferences and sent as-is, or
        // null if it was never stored.
        String url = UtilServer.getHost() + "public/socie_user_recover";

        PostBodyLogin postBody = new PostBodyLogin();
        postBody.email = email;
        postBody.appType = prefs.getString("appType", null);

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBody, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    public void changePassword(ChangePasswordInput changePasswordInput) {
        // The new AuthResponse goes to the listener. Storing the returned tokens is left to the
        // caller.
        String url = UtilServer.getHost() + "v2/auth/change_password";
        try {
            GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, headers, changePasswordInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Plain refresh: no policy acceptance and no forcing.
     */
    public void refreshToken() {
        refreshToken(null);
    }

    /**
     * acceptPolicyId, when given, is appended as the acceptPolicy query parameter.
     */
    public void refreshToken(String acceptPolicyId) {
        refreshToken(acceptPolicyId, false);
    }

    /**
     * Guarantees that a refresh happens after any refresh already running, instead of being
     * dropped.
     */
    public void forceRefreshToken() {
        refreshToken(null, true);
    }

    /**
     * Shared body of the three public refresh entry points.
     */
    private void refreshToken(String acceptPolicyId, boolean force) {
        // A refresh is already in flight. A plain request is dropped, since that one will produce
        // a token anyway. A forced request registers a one-shot queue listener that starts another
        // refresh once the current one finishes.
        if(isRefreshingToken) {
            if(force) {
                volleyRequestQueue.addRequestEventListener(new OnRefreshTokenFinishedListener());
            }
            return;
        }

        String refreshUrl = UtilServer.getHost() + "v2/auth/refresh_token";
        // Example: policy id p1 gives …/v2/auth/refresh_token?acceptPolicy=p1. The id is appended
        // without URL encoding.
        final String url = acceptPolicyId != null ? refreshUrl + "?acceptPolicy=" + acceptPolicyId : refreshUrl;
        SecurePreferences securePreferences = new SecurePreferences(this.context);
        // The refresh token is read from SecurePreferences under AUTH_REFRESH_TOKEN.
        RefreshTokenInput refreshTokenInput = new RefreshTokenInput(securePreferences.getString("AUTH_REFRESH_TOKEN"));
        // Set before the request is enqueued so that a call arriving meanwhile sees the refresh as
        // running.
        isRefreshingToken = true;
        try {
            GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, headers, refreshTokenInput,
                    response -> {
                        if (listener instanceof VolleyFeedListener) {
                            ((VolleyFeedListener<AuthResponse>) listener).onResponse(response);
                        }
                        // Cleared only after the listener has run. A forced refresh waiting on
                        // OnRefreshTokenFinishedListener therefore finds the flag false when it
                        // retries.
                        isRefreshingToken = false;
                    },
                    error -> {
                        // Failure goes through the shared error handling before the flag is
                        // cleared.
                        resultErrorListener(url).onErrorResponse(error);
                        isRefreshingToken = false;
                    });
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void login(LoginInput loginInput) {
        // Login without accepting a policy.
        login(loginInput, null);
    }

    public void login(LoginInput loginInput, String acceptPolicyId) {
        String loginUrl = UtilServer.getHost() + "v2/auth/login";
        // Same acceptPolicy query convention as refreshToken.
        final String url = acceptPolicyId != null ? loginUrl + "?acceptPolicy=" + acceptPolicyId : loginUrl;

        try {
            // A custom error handler wraps the shared one so the saved membership can be dropped
            // first.
            GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, headers, loginInput, new SocieResponseListener<>(), (VolleyError error) -> {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                // Any status except 412 and 426, including 0 when no response came, removes the
                // saved membership_id, so a later getMeMembership finds none. With those two
                // statuses the saved membership is kept.
                if (statusCode != 412 && statusCode != 426) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("membership_id");
                    editor.apply();
                }
                // Then the shared handling runs as usual, with the toast, Crashlytics record and
                // listener dispatch.
                resultErrorListener(url).onErrorResponse(error);
            });
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void deleteUser(final String password) {
        // Terminates the account. user_id is read from SocieAuthHandler when the method is called,
        // and the password travels in the body.
        final String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/terminate";

        PostBody postBody = new PostBody();
        postBody.password = password;

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBody, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    Log.i(TAG, "User email terminated");

                    if (listener instanceof VolleyFeedListener) {
                        ((VolleyFeedListener<Void>)listener).onResponse(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Failed user terminate");

                    // Failures skip resultErrorListener: only a VolleyFeedListener hears of them,
                    // with the status from getErrorStatusCode and the parsed error body. No toast
                    // is shown except the HTTP 500 debug toast.
                    if (listener instanceof VolleyFeedListener) {
                        ((VolleyFeedListener<Void>)listener).onRequestFailed(getErrorStatusCode(error, url), getParsedErrorMessage(error));
                    }
                }
            });
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    public void getMembershipsAvailable() {
        // Lists the memberships the logged-in user could pick. They go unchanged to a
        // VolleyFeedListener.
        final String url = UtilServer.getHost() + "v2/me/memberships_available/";
        GsonRequest<UserMemberships[]> request = new GsonRequest<>(url
                , UserMemberships[].class
                , headers
                , new SocieResponseListener<>()
                , resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void registerUserMemberships(final String community_id) {
        // The community_id parameter shadows the field, so it registers the user in the given
        // community, not in this loader's.
        final String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/memberships/";

        PostBody postBody = new PostBody();
        postBody.community_id = community_id;

        try {
            GsonRequest<KeyId> request = new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBody, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    public void deleteUserMembership(final String membership_id) {
        // Removes one of the current user's memberships, sending no body.
        final String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/memberships/" + membership_id;
        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    public void registerUserDevice(final String firebaseToken) {
        // Registers this device for push messages. The body records OS, OS version, manufacturer,
        // model and the token, plus the Firebase project id.
        final String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices";

        PostBodyDevice postBody = new PostBodyDevice();
        postBody.user_id = SocieAuthHandler.getInstance().getUser_id();
        postBody.osName = "Android";
        postBody.osVersion = Build.VERSION.RELEASE;
        postBody.deviceManufacturer = Build.MANUFACTURER;
        postBody.deviceName = Build.MODEL;
        postBody.firebaseToken = firebaseToken;
        // The project id is taken from the default FirebaseApp, which must already be initialised.
        postBody.firebaseProjectId = FirebaseApp.getInstance().getOptions().getProjectId();

        try {
            // The package lookup sits inside the try. If it fails, the failure is recorded and no
            // registration request is sent.
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);

            postBody.appBundle = Util.getBasePackageName(context);
            postBody.appVersion = pInfo.versionName;

            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody, resultRegisterUserDevice(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Success only stores firebaseTokenRegistered = true. A failure leaves the flag as it was and
     * goes through the shared error path.
     */
    private Response.Listener<Object> resultRegisterUserDevice() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                Log.d(TAG, "Device Registration completed!");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("firebaseTokenRegistered", true);
                editor.apply();
            }
        };
    }

    public void unRegisterUserDevice(final String firebaseToken) {
        // The token is appended to the query without encoding. Both outcomes are only logged, and
        // nobody is called back.
        final String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices?firebaseToken=" + firebaseToken;
        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new Response.Listener<Void>() {
                @Override
                public void onResponse(Void response) {
                    Log.d(TAG, "Device delete success");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Device delete failed");
                }
            });
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    public void updateMembershipPreferences(boolean is_push_enabled) {
        // An anonymous object whose only field, isPushEnabled, becomes the PATCH body.
        Object postBody = new Object() {
            final boolean isPushEnabled = is_push_enabled;
        };
        // Without a loaded own membership there is nothing to update, so the call returns
        // silently.
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }
        String membership_id = DataController.getInstance().getMeMembership().get_id();
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + membership_id + "/preferences/";
        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, postBody, resultUpdateMembershipPreferences(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    /**
     * Forwards the PATCH response to a VolleyFeedListener after logging it.
     */
    private Response.Listener<Object> resultUpdateMembershipPreferences() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                Log.i(TAG, "Membership update completed!");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Object>)listener).onResponse(response);
                }
            }
        };
    }

    // Community Listeners

    public void getCommunitiesSearch(String query) {
        // Free-text search across communities. addUrlQueryParam attaches the query text, and the
        // results go unchanged to a VolleyFeedListener.
        String url = UtilServer.getHost() + "registration/search";
        url = UtilServer.addUrlQueryParam(url, "query", query);
        GsonRequest<CommunitySearch[]> request = new GsonRequest<>(url
                , CommunitySearch[].class
                , headers
                , new SocieResponseListener<>()
                , resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void getCommunity() {
        // Loads this loader's community through the v1 path, without the v2/app prefix.
        final String url = UtilServer.getHost() + "communities/" + community_id;
        GsonRequest<Community> request = new GsonRequest<>(url
                , Community.class
                , headers
                , resultCommunity()
                , resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    /**
     * Stores the community in DataController before any callback, so the splash flow and other
     * screens can read it from there.
     */
    private Response.Listener<Community> resultCommunity() {
        return new Response.Listener<Community>() {
            @Override
            public void onResponse(Community response) {
                Log.d(TAG, response.getClass().getSimpleName() + " fetched");
                DataController.getInstance().setCommunity(response);

                // The splash screen gets its own callback. Otherwise a VolleyFeedListener is told,
                // and never both.
                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onCommunityResult(response);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Community>)listener).onResponse(response);
                }
            }
        };
    }

    public void getCommunityByAppId(String appIdAndroid) {
        // Looks a community up by its Android app id. The id is appended raw, and the result is an
        // array that may be empty.
        final String url = UtilServer.getHost() + "communities/?appIdAndroid=" + appIdAndroid;
        GsonRequest<Community[]> request = new GsonRequest<>(url
                , Community[].class
                , headers
                , new SocieResponseListener<>()
                , resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    /**
     * One-shot queue listener used by forceRefreshToken while another refresh is running. It waits
     * for that refresh request to finish and then starts a new forced refresh.
     */
    private class OnRefreshTokenFinishedListener implements RequestQueue.RequestEventListener {
        /**
         * Guards against firing twice, because the queue may report more finish events before the
         * posted removal runs.
         */
        private boolean handled;

        @Override
        public void onRequestEvent(Request<?> request, int event) {
            // Matches any finished request whose URL contains /refresh_token, whichever loader
            // sent it.
            if (!handled && request != null && request.getUrl() != null && request.getUrl().contains("/refresh_token") && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                handled = true;
                // Posting to the main looper lets the current event dispatch finish before this
                // listener removes itself. By then the finished request's callback has normally
                // cleared isRefreshingToken, so the new call is not dropped.
                new Handler(Looper.getMainLooper()).post(() -> {
                    volleyRequestQueue.removeRequestEventListener(this);
                    forceRefreshToken();
                });
            }
        }
    }

    public void addAppStatistics(PostBodyStatistics statisticsBody) {
        // Fire-and-forget app-level statistic. Both outcomes are only logged and no listener is
        // told.
        String requestUrl = UtilServer.getHost() + "statistics";

        try {
            GsonRequest<Void> statisticsRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Void.class, headers, statisticsBody,
                    response -> {
                        Log.d("VolleyFeedLoader", "Statistics sent successfully!");
                    },
                    error -> {
                        Log.e("VolleyFeedLoader", "Statistics failed");
                    }
            );

            volleyRequestQueue.add(statisticsRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void addCommunityStatistics(PostBodyStatistics statisticsBody) {
        // Community statistics need a community, so the call does nothing without one.
        if (community_id == null) return;
        // A missing category is recorded in Crashlytics but does not stop the request.
        if (statisticsBody.category == null)
            FirebaseCrashlytics.getInstance().recordException(new Exception("No category specified"));

        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/statistics";

        try {
            GsonRequest<Void> statisticsRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Void.class, headers, statisticsBody,
                    response -> {
                        Log.d("VolleyFeedLoader", "Statistics sent successfully!");
                    },
                    error -> {
                        Log.e("VolleyFeedLoader", "Statistics failed");
                    }
            );

            volleyRequestQueue.add(statisticsRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getMeMembership() {
        // prefs is null only when init returned early for lack of a context.
        if (prefs == null) return;

        // Uses the membership id saved in preferences, not the one in DataController, and loads it
        // into DataController on success.
        String membership_id = prefs.getString("membership_id", null);
        if (membership_id != null) {

            String requestUrl = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id;

            GsonRequest<Membership> membershipRequest = new GsonRequest<>(requestUrl, Membership.class, headers,
                    membership -> {
                        Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                        DataController.getInstance().setMeMembership(membership);

                        // The splash screen is called back without the membership, which it then
                        // reads from DataController. Other VolleyFeedListeners receive the
                        // Membership itself.
                        if (listener.getClass() == ActSplashscreen.class) {

                            ((ActSplashscreen) listener).onMeMembershipResult();

                        } else if (listener instanceof VolleyFeedListener) {

                            ((VolleyFeedListener<Membership>) listener).onResponse(membership);

                        }
                    },
                    error -> {
                        // Stays 0 when no HTTP response was received.
                        int statusCode = 0;
                        if (error.networkResponse != null) statusCode = error.networkResponse.statusCode;

                        // This handler bypasses resultErrorListener. The splash screen is matched
                        // by instanceof here, and other listeners get the parsed error body.
                        if (listener instanceof ActSplashscreen) {
                            ((ActSplashscreen) listener).requestFailed(statusCode);
                        } else if (listener instanceof VolleyFeedListener)
                            ((VolleyFeedListener) listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                    }
            );

            volleyRequestQueue.add(membershipRequest);
        } else {
            // Without a saved membership id no request is sent and no callback fires.
            Log.e("VolleyFeedLoader", "No membership_id defined");
        }

    }

    public void getMeFamilyMemberships() {

        // Uses the saved membership_id as the parent of the family-member list.
        String membership_id = prefs.getString("membership_id", null);
        String requestUrl = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id + "/family_members/";

        GsonRequest<AppendedMembership[]> membershipsRequest = new GsonRequest<>(requestUrl, AppendedMembership[].class, headers,
                resultMeFamilyMemberships(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(membershipsRequest);

    }

    /**
     * Stores the family memberships in DataController. Only the splash screen is called back, so
     * other screens must read the cache.
     */
    private Response.Listener<AppendedMembership[]> resultMeFamilyMemberships() {
        return new Response.Listener<AppendedMembership[]>() {
            @Override
            public void onResponse(AppendedMembership[] memberships) {
                Log.d("VolleyFeedLoader", "Memberships Available: " + memberships.length);
                DataController.getInstance().setMeFamilyMemberships(Arrays.asList(memberships));

                if (listener.getClass() == ActSplashscreen.class) {

                    ((ActSplashscreen) listener).onMeFamilyMembershipsResult();

                }
            }
        };
    }

    public void getMeMemberships() {

        // Lists all of the user's memberships in this community.
        String requestUrl = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/";

        GsonRequest<Membership[]> membershipsRequest = new GsonRequest<>(requestUrl, Membership[].class, headers,
                resultMeMemberships(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(membershipsRequest);

    }

    /**
     * Caches the list in DataController and notifies only ActSplashscreen.
     */
    private Response.Listener<Membership[]> resultMeMemberships() {
        return new Response.Listener<Membership[]>() {
            @Override
            public void onResponse(Membership[] memberships) {
                Log.d("VolleyFeedLoader", "Memberships Available: " + memberships.length);
                DataController.getInstance().setMeMemberships(Arrays.asList(memberships));

                if (listener.getClass() == ActSplashscreen.class) {

                    ((ActSplashscreen) listener).onMeMembershipsResult();

                }
            }
        };
    }

    public void getMembership(String membershipId) {
        // Needs the community's MEMBERS module id for the URL. Without that module nothing is sent
        // and no callback fires.
        nl.alvinor.socie.model.Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");

        if (membersModule != null) {

            String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + membersModule.get_id() + "/memberships/" + membershipId;

            GsonRequest<CommunityMembershipResponse> membersRequest = new GsonRequest<>(requestUrl, CommunityMembershipResponse.class, headers,
                    onGetMembership(),
                    resultErrorListener(requestUrl)
            );

            volleyRequestQueue.add(membersRequest);
        }
    }

    /**
     * Passes the single CommunityMembershipResponse unchanged to a VolleyFeedListener.
     */
    private Response.Listener<CommunityMembershipResponse> onGetMembership() {
        return new Response.Listener<CommunityMembershipResponse>() {
            @Override
            public void onResponse(CommunityMembershipResponse membership) {
                Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<CommunityMembershipResponse>) listener).onResponse(membership);
                }
            }
        };
    }

    public void getMembers() {
        // Lists members through the MEMBERS module. Without that module the call does nothing.
        nl.alvinor.socie.model.Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");

        if (membersModule != null) {

            String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + membersModule.get_id() + "/members/";

            GsonRequest<MembersResponse[]> membersRequest = new GsonRequest<>(requestUrl, MembersResponse[].class, headers,
                    onGetMembers(),
                    resultErrorListener(requestUrl)
            );

            volleyRequestQueue.add(membersRequest);
        }
    }

    /**
     * The array is converted with Arrays.asList, so the listener's type parameter must be
     * List<MembersResponse>.
     */
    private Response.Listener<MembersResponse[]> onGetMembers() {
        return new Response.Listener<MembersResponse[]>() {
            @Override
            public void onResponse(MembersResponse[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<List<MembersResponse>>) listener).onResponse(Arrays.asList(response));
                }
            }
        };
    }

    public void getMembersSearch(String query) {
        nl.alvinor.socie.model.Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");

        // Empty or null queries and a missing MEMBERS module both skip the request without any
        // callback.
        if (membersModule != null && !TextUtils.isEmpty(query)) {

            // The query is percent-encoded with Uri.encode, for example "de jong" becomes
            // de%20jong.
            String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + membersModule.get_id() + "/members/search?q=" + Uri.encode(query);

            GsonRequest<MembersResponse[]> membersRequest = new GsonRequest<>(requestUrl, MembersResponse[].class, headers,
                    onGetMembersSearch(),
                    resultErrorListener(requestUrl)
            );

            volleyRequestQueue.add(membersRequest);
        }
    }

    private Response.Listener<MembersResponse[]> onGetMembersSearch() {
        return new Response.Listener<MembersResponse[]>() {
            @Override
            public void onResponse(MembersResponse[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<List<MembersResponse>>) listener).onResponse(Arrays.asList(response));
                }
            }
        };
    }

    public void getAllUnitedTennisCourtsSearchPlayers(String moduleId, String query) {
        // Searches players within a court-reservation module. Unlike the member search, an empty
        // query is still sent.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_tennis_courts/search_players?q=" + Uri.encode(query);

        GsonRequest<AppendedMembership[]> membersRequest = new GsonRequest<>(requestUrl, AppendedMembership[].class, headers,
                onGetAllUnitedTennisCourtsSearchPlayers(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(membersRequest);
    }

    /**
     * Delivers the matches as a List<AppendedMembership>.
     */
    private Response.Listener<AppendedMembership[]> onGetAllUnitedTennisCourtsSearchPlayers() {
        return new Response.Listener<AppendedMembership[]>() {
            @Override
            public void onResponse(AppendedMembership[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<List<AppendedMembership>>) listener).onResponse(Arrays.asList(response));
                }
            }
        };
    }

    public void getGroupV1(String groupId) {
        // Older group endpoint that returns the Group model. getGroup below uses the v2 path and
        // GroupResponse.
        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/groups/" + groupId;

        GsonRequest<Group> groupRequest = new GsonRequest<>(requestUrl, Group.class, headers,
                resultGroup(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupRequest);
    }

    private Response.Listener<Group> resultGroup() {
        return new Response.Listener<Group>() {
            @Override
            public void onResponse(Group group) {
                Log.d("VolleyFeedLoader", group.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Group>) listener).onResponse(group);
                }
            }
        };
    }

    public void getGroup(String groupId) {
        // v2 group detail. The GroupResponse goes unchanged to a VolleyFeedListener.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + groupId;

        GsonRequest<GroupResponse> groupRequest = new GsonRequest<>(requestUrl, GroupResponse.class, headers,
                new SocieResponseListener<GroupResponse>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupRequest);
    }

    public void getGroupMemberships(String groupId) {
        // Lists the memberships inside one group of this community.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + groupId + "/memberships";

        GsonRequest<GroupMembershipResponse[]> groupRequest = new GsonRequest<>(requestUrl, GroupMembershipResponse[].class, headers,
                new SocieResponseListener<GroupMembershipResponse[]>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupRequest);
    }

    public void getEditableMembership(String membership_id) {
        // Loads the editable profile of one membership in this community.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + membership_id;

        GsonRequest<CommunityEditableMembership> request = new GsonRequest<>(requestUrl, CommunityEditableMembership.class, headers,
                onGetEditableMembership(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(request);
    }

    private Response.Listener<CommunityEditableMembership> onGetEditableMembership() {
        return new Response.Listener<CommunityEditableMembership>() {
            @Override
            public void onResponse(CommunityEditableMembership membership) {
                Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<CommunityEditableMembership>) listener).onResponse(membership);
                }
            }
        };
    }

    public void patchEditableMembership(String membership_id, CommunityEditableMembershipPatchInput communityEditableMembershipPatchInput) {
        // PATCHes the profile with only the fields the input object carries. The listener gets a
        // null-bodied success.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + membership_id;

        try {
            GsonRequest<Void> response = new GsonRequest<>(Request.Method.PATCH, requestUrl, Void.class, headers,
                    communityEditableMembershipPatchInput, this.onPatchEditableMembership(),
                    this.resultErrorListener(requestUrl)
            );

            volleyRequestQueue.add(response);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> onPatchEditableMembership() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(response);
                }
            }
        };
    }

    public void getEditableMembershipPrivacy(String membership_id) {
        // Privacy settings of one editable membership.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + membership_id + "/privacy";

        GsonRequest<CommunityEditableMembershipPrivacy> request = new GsonRequest<>(requestUrl, CommunityEditableMembershipPrivacy.class, headers,
                onGetEditableMembershipPrivacy(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(request);
    }

    private Response.Listener<CommunityEditableMembershipPrivacy> onGetEditableMembershipPrivacy() {
        return new Response.Listener<CommunityEditableMembershipPrivacy>() {
            @Override
            public void onResponse(CommunityEditableMembershipPrivacy membership) {
                Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<CommunityEditableMembershipPrivacy>) listener).onResponse(membership);
                }
            }
        };
    }

    public void patchEditableMembershipPrivacy(String membership_id, CommunityEditableMembershipPrivacyPatchInput communityEditableMembershipPrivacyPatchInput) {
        // Updates those privacy settings. Only the path differs from the profile PATCH.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_memberships/" + membership_id + "/privacy";

        try {
            GsonRequest<Void> response = new GsonRequest<>(Request.Method.PATCH, requestUrl, Void.class, headers,
                    communityEditableMembershipPrivacyPatchInput, this.onPatchEditableMembershipPrivacy(),
                    this.resultErrorListener(requestUrl)
            );

            volleyRequestQueue.add(response);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> onPatchEditableMembershipPrivacy() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(response);
                }
            }
        };
    }

    public void patchEditableScipioMembershipPrivacy(String membership_id, CommunityEditableMembershipPrivacyPatchInput communityEditableMembershipPrivacyPatchInput) {
        // Same privacy PATCH against the editable_scipio_memberships path. It reuses the same
        // input type.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_scipio_memberships/" + membership_id + "/privacy";

        try {
            GsonRequest<Void> response = new GsonRequest<>(Request.Method.PATCH, requestUrl, Void.class, headers,
                    communityEditableMembershipPrivacyPatchInput, this.onPatchEditableScipioMembershipPrivacy(),
                    this.resultErrorListener(requestUrl)
            );

            volleyRequestQueue.add(response);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> onPatchEditableScipioMembershipPrivacy() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(response);
                }
            }
        };
    }

    public void getEditableScipioMembership(String membership_id) {
        // Loads the scipio variant of an editable membership, which has its own model type.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_scipio_memberships/" + membership_id;

        GsonRequest<CommunityEditableScipioMembership> request = new GsonRequest<>(requestUrl, CommunityEditableScipioMembership.class, headers,
                onGetEditableScipioMembership(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(request);
    }

    private Response.Listener<CommunityEditableScipioMembership> onGetEditableScipioMembership() {
        return new Response.Listener<CommunityEditableScipioMembership>() {
            @Override
            public void onResponse(CommunityEditableScipioMembership membership) {
                Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<CommunityEditableScipioMembership>) listener).onResponse(membership);
                }
            }
        };
    }

    public void patchEditableScipioMembership(String membership_id, CommunityEditableScipioMembershipPatchInput communityEditableScipioMembershipPatchInput) {
        // PATCHes that variant with its own input type.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_scipio_memberships/" + membership_id;

        try {
            GsonRequest<Void> response = new GsonRequest<>(Request.Method.PATCH, requestUrl, Void.class, headers,
                    communityEditableScipioMembershipPatchInput, this.onPatchEditableScipioMembership(),
                    this.resultErrorListener(requestUrl)
            );

            volleyRequestQueue.add(response);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> onPatchEditableScipioMembership() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(response);
                }
            }
        };
    }

    public void getEditableScipioMembershipPrivacy(String membership_id) {
        // Reads the scipio variant's privacy settings into the shared privacy model.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/editable_scipio_memberships/" + membership_id + "/privacy";

        GsonRequest<CommunityEditableMembershipPrivacy> request = new GsonRequest<>(requestUrl, CommunityEditableMembershipPrivacy.class, headers,
                onGetEditableScipioMembershipPrivacy(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(request);
    }

    private Response.Listener<CommunityEditableMembershipPrivacy> onGetEditableScipioMembershipPrivacy() {
        return new Response.Listener<CommunityEditableMembershipPrivacy>() {
            @Override
            public void onResponse(CommunityEditableMembershipPrivacy membership) {
                Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<CommunityEditableMembershipPrivacy>) listener).onResponse(membership);
                }
            }
        };
    }

    public void getGroups(String moduleId) {
        // Lists the groups of a members module, without a search.
        this.getGroups(moduleId, null);
    }

    public void getGroups(String moduleId, CharSequence query) {
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/groups/";

        // A non-blank query switches to the members_module_search sub-path with the encoded text
        // as q. A blank or null query keeps the plain list.
        if (!StringHelper.isBlank(query)) {
            requestUrl += "/members_module_search?q=" + Uri.encode(query.toString());
        }

        GsonRequest<MembersModuleGroupResponse[]> groupsRequest = new GsonRequest<>(requestUrl, MembersModuleGroupResponse[].class, headers,
                new SocieResponseListener<MembersModuleGroupResponse[]>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupsRequest);
    }

    public void getTeams(String moduleId) {
        // Teams of a teams module. The result type differs from the group lists.
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/teams";

        GsonRequest<TeamsModuleGroupsResponse[]> teamsRequest = new GsonRequest<>(requestUrl, TeamsModuleGroupsResponse[].class, headers,
                new SocieResponseListener<TeamsModuleGroupsResponse[]>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(teamsRequest);
    }

    public void getCircles(String moduleId) {
        // Lists circles, without a search.
        this.getCircles(moduleId, null);
    }

    public void getCircles(String moduleId, CharSequence query) {
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/circles";

        // Same switch to the search sub-path as in getGroups.
        if (!StringHelper.isBlank(query)) {
            requestUrl += "/members_module_search?q=" + Uri.encode(query.toString());
        }

        GsonRequest<MembersModuleGroupResponse[]> groupsRequest = new GsonRequest<>(requestUrl, MembersModuleGroupResponse[].class, headers,
                new SocieResponseListener<MembersModuleGroupResponse[]>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupsRequest);
    }

    public void getDistricts(String moduleId) {
        // Lists districts, without a search.
        this.getDistricts(moduleId, null);
    }

    public void getDistricts(String moduleId, CharSequence query) {
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/districts";

        // Same query handling as getGroups and getCircles.
        if (!StringHelper.isBlank(query)) {
            requestUrl += "/members_module_search?q=" + Uri.encode(query.toString());
        }

        GsonRequest<MembersModuleGroupResponse[]> groupsRequest = new GsonRequest<>(requestUrl, MembersModuleGroupResponse[].class, headers,
                new SocieResponseListener<MembersModuleGroupResponse[]>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupsRequest);
    }

    public void getContactInfoGroups(String m_id) {
        // Groups shown as contact info in the given module.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/contact_info_groups";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getCommentGroups() {
        // Groups that may be chosen when commenting. This is community-wide, with no module in the
        // path.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/comment_groups";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getAlbumGroups(String m_id) {
        // Groups that albums of the given module can be limited to.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/album_groups";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void postGroup(GroupPostInput payload) {
        // Group creation always targets the community's GROUPS module. Without one the call
        // returns silently.
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups/";
        try {
            GsonRequest<ObjectId> jsonObjRequest = new GsonRequest<>(Request.Method.POST, url, ObjectId.class, headers, payload, new SocieResponseListener<ObjectId>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void postGroupInvites(String m_id, String group_id, Collection<String> keyIds) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/groups/" + group_id + "/invites/";
        GroupInvitePostInput payload = new GroupInvitePostInput();
        // Copies the chosen membership ids into the array field of the invite body. A duplicate id
        // in the collection is sent twice.
        payload.membershipIds = keyIds.toArray(new String[0]);

        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, payload, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getMyGroups() {
        // Groups the current membership belongs to, in one MyGroupsResponse.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/my_groups";
        GsonRequest<MyGroupsResponse> jsonObjRequest = new GsonRequest<>(url, MyGroupsResponse.class, headers, new SocieResponseListener<MyGroupsResponse>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void postGroupMembership(String group_id, String membership_id) {
        // Adds a membership to a group through the module-less group path.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + group_id + "/memberships/";
        GroupMembershipsPostInput payload = new GroupMembershipsPostInput();
        payload.membership_id = membership_id;
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, payload, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void postRequestAccess(String group_id, String membership_id) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // Sends no body. The membership_id argument does not appear in the request.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups/" + group_id + "/requests/";
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void deleteGroupRequest(String group_id) {
        // Withdraws the current user's own join request, whose id is taken to be the own
        // membership id. Without a loaded membership nothing is sent.
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership != null) deleteGroupRequest(group_id, membership.get_id());
    }

    public void deleteGroupRequest(String group_id, String invite_id) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // Deletes a request by id. It serves both for withdrawing one's own request and for
        // handling someone else's.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups/" + group_id + "/requests/" + invite_id;
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void deleteGroupInvite(String group_id, String invite_id) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // Deletes one invite of a group in the GROUPS module.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups/" + group_id + "/invites/" + invite_id;
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void patchGroup(String group_id, GroupPatchInput payload) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // PATCHes group settings in the GROUPS module.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups/" + group_id;
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers, payload, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getDiscoverGroups() {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // Groups the user could join, within the GROUPS module.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/discover_groups";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getGroupsSearch(String query) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // Encoded free-text group search in the GROUPS module.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups//search?q=" + Uri.encode(query);
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void postAddAdmin(String group_id, String membership_id) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // Makes a membership admin of a group. The body carries just that membership id.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups/" + group_id + "/admins/";
        GroupMembershipsPostInput payload = new GroupMembershipsPostInput();
        payload.membership_id = membership_id;
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, payload, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void deleteAdmin(String group_id, String membership_id) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // Removes a membership's admin role.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups/" + group_id + "/admins/" + membership_id;
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getMyInvites() {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        // Groups that have invited the current user.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/my_invites";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void deleteGroupMembership(String group_id, String membership_id) {
        // Removes a membership from a group through the module-less path.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + group_id + "/memberships/" + membership_id;
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getCustomization() {
        // Community look-and-feel settings, requested through the v1 path.
        String url  = UtilServer.getHost() + "communities/" + community_id + "/customizations/";
        GsonRequest<Customization[]> jsonObjRequest = new GsonRequest<>(url, Customization[].class, headers, resultCustomization(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    private Response.Listener<Customization[]> resultCustomization() {
        return new Response.Listener<Customization[]>() {
            @Override
            public void onResponse(Customization[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // Only the first entry is used. An empty array stores null, so later readers must
                // cope with no customization.
                Customization customization = response.length>0?response[0]:null;
                DataController.getInstance().setCustomization(customization);
                // Only the splash screen is notified, and it receives the same value that was
                // cached.
                if (listener.getClass() == ActSplashscreen.class) ((ActSplashscreen) listener).onCustomizationResult(customization);
            }
        };
    }

    public void getCustomizationsMenu() {
        // The menu layout goes unchanged to a VolleyFeedListener.
        String url = UtilServer.getHost() +  "v2/app/communities/" + community_id + "/customizations/menu";
        GsonRequest<CustomizationsMenu> jsonObjRequest = new GsonRequest<>(url, CustomizationsMenu.class, headers, onGetCustomizationsMenu(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    private Response.Listener<CustomizationsMenu> onGetCustomizationsMenu() {
        return new Response.Listener<CustomizationsMenu>() {
            @Override
            public void onResponse(CustomizationsMenu response) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<CustomizationsMenu>) listener).onResponse(response);
                }

            }
        };
    }

    public void getModules() {
        // All modules of the community, cached for the module lookups used throughout this class.
        String url  = UtilServer.getHost() + "communities/" + community_id + "/modules/";
        GsonRequest<nl.alvinor.socie.model.Module[]> jsonObjRequest = new GsonRequest<>(url, nl.alvinor.socie.model.Module[].class, headers, resultModules(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    private Response.Listener<nl.alvinor.socie.model.Module[]> resultModules() {
        return new Response.Listener<nl.alvinor.socie.model.Module[]>() {
            @Override
            public void onResponse(nl.alvinor.socie.model.Module[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // After this, getModuleByType and getModule in the other calls can find modules.
                DataController.getInstance().setModules(Arrays.asList(response));
                if (listener.getClass() == ActSplashscreen.class) ((ActSplashscreen) listener).onModulesResult();
            }
        };
    }

    /**
     * @return int - number of accessible news modules whose first page is about to get loaded
     */
    public int getPrimaryModuleContent(List<nl.alvinor.socie.model.Module> modules) {
        // Counts the NEWS modules, among those the user can access, whose first page is loaded.
        // For example, modules [NEWS with 2 pages, NEWS with none, EVENTS] return 1, and one
        // getPageItemsNews request is sent, for the first page of the first module.
        int amount = 0;
        for (nl.alvinor.socie.model.Module module: modules) {
            // Modules with no type and modules without access both land in the else branch and are
            // logged as "No module type".
            if (module.getType() != null && DataController.getInstance().hasAccessToModuleId(module.get_id())){
                if (module.getType().equalsIgnoreCase("NEWS")) {
                    // Requires a non-empty page list whose first entry is not null.
                    if (module.getPages() != null && module.getPages().size()>0 && module.getPages()!=null && module.getPages().get(0)!=null) {
                        getPageItemsNews(module.get_id(), module.getPages().get(0).get_id());
                        amount++;
                    }
                }
            }
            else {
                Log.e("VolleyFeedLoader", "No module type");
            }

        }

        return amount;
    }

    public void getLadderLeagues(String m_id) {
        // Lists the ladder leagues of the given module.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/allunited_ladder_leagues/";
        GsonRequest<LadderLeague[]> jsonObjRequest = new GsonRequest<>(url, LadderLeague[].class, headers, new SocieResponseListener<LadderLeague[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getMediaAlbums(String m_id, final String page_id) {
        // Caches the albums under page_id before the generic forward, so listeners can rely on the
        // cache being current.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/";
        GsonRequest<MediaAlbum[]> jsonObjRequest = new GsonRequest<>(url, MediaAlbum[].class, headers, new SocieResponseListener<MediaAlbum[]>() {
            public void onResponse(MediaAlbum[] response) {
                DataController.getInstance().setPageMediaAlbums(page_id, Arrays.asList(response));
                // Then the inherited forward to a VolleyFeedListener runs.
                super.onResponse(response);
            }
        }, resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getMediaAlbum(String m_id, String page_id, String album_id) {
        // Loads one album. The result goes unchanged to a VolleyFeedListener.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/" + album_id;
        GsonRequest<MediaAlbum> jsonObjRequest = new GsonRequest<>(url, MediaAlbum.class, headers, new SocieResponseListener<MediaAlbum>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void postMediaAlbum(String m_id, String page_id, MediaAlbum data) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/";

        MediaAlbumPostInput payload = new MediaAlbumPostInput();
        payload.title = data.getTitle();
        payload.summary = data.getSummary();
        // A new album is always published at the current UTC time, formatted with millis and a
        // literal Z.
        payload.publishDate = DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // getEditBy must name a MediaAlbumEditBy constant. Otherwise valueOf throws here, before
        // the try below.
        payload.editBy = MediaAlbumEditBy.valueOf(data.getEditBy());
        // Groups are sent only when the album has a group list. Otherwise the field is left unset.
        if (data.getGroups()!=null) payload.groups = data.getGroups().toArray(new KeyId[0]);

        try {
            GsonRequest<KeyId> jsonObjRequest = new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, payload, new SocieResponseListener<KeyId>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void updateMediaAlbum(String m_id, String page_id, MediaAlbum data) {
        // The URL uses the album's own id from data, so data must carry one.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/" + data.get_id();

        MediaAlbumPatchInput payload = new MediaAlbumPatchInput();
        payload.title = data.getTitle();
        payload.summary = data.getSummary();
        // Keeps the album's existing publish date, re-formatted to the same ISO pattern as on
        // creation.
        payload.publishDate = new DateTime(data.getPublishDate()).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        payload.editBy = MediaAlbumEditBy.valueOf(data.getEditBy());
        if (data.getGroups()!=null) payload.groups = data.getGroups().toArray(new KeyId[0]);

        try {
            GsonRequest<Object> jsonObjRequest = new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, payload, new SocieResponseListener<Object>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void updateMediaAlbumCover(String m_id, String page_id, String album_id, String image_id) {
        // Sets the cover through the v1 album path, with only image_id in the body.
        String url  = UtilServer.getHost() + "communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/" + album_id;
        PostBodyImageId data = new PostBodyImageId();
        data.image_id = image_id;

        try {
            GsonRequest<Object> jsonObjRequest = new GsonRequest<>(Request.Method.PATCH, url, Object.class, headers, data, resultUpdateMediaAlbumCover(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Forwards the PATCH result to a VolleyFeedListener after logging it.
     */
    private Response.Listener<Object> resultUpdateMediaAlbumCover() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                Log.i("VolleyFeedLoader", "Media Album Cover updated!");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Object>) listener).onResponse(response);
                }
            }
        };
    }

    public void deleteMediaAlbum(String m_id, String page_id, String album_id) {
        // Deletes an album through the v2 path, sending no body.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/" + album_id;
        try {
            GsonRequest<Void> jsonObjRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, new SocieResponseListener<Void>(), resultErrorListener(url));
            volleyRequestQueue.add(jsonObjRequest);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void getPageAlbumPhotos(String m_id, String page_id, String album_id, String orderBy) {
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/" + album_id  + "/photos";
        // "NEW", in any case, sorts newest first (created:desc). Any other value, including null,
        // sorts oldest first (created:asc).
        url = ("NEW".equalsIgnoreCase(orderBy))?UtilServer.addUrlV2SortParams(url,"created:desc"):UtilServer.addUrlV2SortParams(url,"created:asc");

        GsonRequest<AlbumPhotosResponse[]> jsonObjRequest = new GsonRequest<>(url, AlbumPhotosResponse[].class, headers, onGetPageAlbumPhotos(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    /**
     * The photos array goes unchanged to a VolleyFeedListener.
     */
    private Response.Listener<AlbumPhotosResponse[]> onGetPageAlbumPhotos() {
        return new Response.Listener<AlbumPhotosResponse[]>() {
            @Override
            public void onResponse(AlbumPhotosResponse[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<AlbumPhotosResponse[]>) listener).onResponse(response);
                }
            }
        };
    }

    public void getPageAlbumPhoto(String m_id, String page_id, String album_id, String photo_id) {
        // Loads a single photo of an album.
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/" + album_id + "/photos/" + photo_id;
        GsonRequest<AlbumPhotosResponse> jsonObjRequest = new GsonRequest<>(url, AlbumPhotosResponse.class, headers, onGetPageAlbumPhoto(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    private Response.Listener<AlbumPhotosResponse> onGetPageAlbumPhoto() {
        return new Response.Listener<AlbumPhotosResponse>() {
            @Override
            public void onResponse(AlbumPhotosResponse response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<AlbumPhotosResponse>) listener).onResponse(response);
                }
            }
        };
    }

    public void getMediaAlbumItems(String module_id, String page_id, String album_id, String filter) {
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos";

        if(filter != null){
            // The filter is passed on as the feedId query parameter, appended without encoding.
            url += "?feedId=" + filter ;
        }

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            MediaItem[].class,
            this.headers,
            resultMediaAlbumItems(album_id),
            resultErrorListener(url))
        );
    }

    /**
     * Caches the items under album_id, then forwards the raw array through the untyped listener.
     */
    private Response.Listener<MediaItem[]> resultMediaAlbumItems(final String album_id) {
        return new Response.Listener<MediaItem[]>() {
            @Override
            public void onResponse(MediaItem[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                DataController.getInstance().setMediaAlbumItems(album_id, Arrays.asList(response));

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getPages() {
        // All pages of the community, through the v1 path.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/pages/";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Page[].class,
            this.headers,
            resultPages(),
            resultErrorListener(url))
        );
    }

    private Response.Listener<Page[]> resultPages() {
        return new Response.Listener<Page[]>() {
            @Override
            public void onResponse(Page[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // Caches the pages. The splash screen is told that the pages are ready, while
                // other listeners receive the array.
                DataController.getInstance().setPages(Arrays.asList(response));

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onPagesResult();
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getPageFeeds(String module_id, final String page_id) {
        // Lists the feeds of one page.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/feeds";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Feed[].class,
            this.headers,
            resultPageFeeds(page_id),
            resultErrorListener(url))
        );
    }

    private Response.Listener<Feed[]> resultPageFeeds(final String page_id) {
        return new Response.Listener<Feed[]>() {
            @Override
            public void onResponse(Feed[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // addStoredPageFeeds stores the result under the page id before the listener is
                // told.
                DataController.getInstance().addStoredPageFeeds(page_id, Arrays.asList(response));

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getEvents(String module_id, DateTime from, DateTime until) {
        // Lists events of a module, optionally bounded by time.
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/modules/" + module_id + "/events";

        // from opens the query string with ?.
        if(from != null){
            url = url + "?from=" + from.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        if(until != null){
            // until uses ? when there is no from, otherwise &. With both present the URL ends
            // …/events?from=…&until=….
            if(from == null){
                url = url + "?until=" + until.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } else {
                url = url + "&until=" + until.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
        }

        volleyRequestQueue.add(new GsonRequest<> (
                url,
                Event[].class,
                this.headers,
                onGetEvents(),
                resultErrorListener(url))
        );
    }

    /**
     * Replaces the cached events with this result and forwards the array.
     */
    private Response.Listener<Event[]> onGetEvents() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                DataController.getInstance().setEvents(Arrays.asList(response));

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getPageItemsNews(final String module_id, final String page_id) {
        // Default page: 50 articles starting at offset 0.
        getPageItemsNews(module_id, page_id, 50, 0);
    }

    public void getPageItemsNews(final String module_id, final String page_id, int limit, int offset) {
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/news/";
        // limit and offset are added by UtilServer.addUrlParamLimit.
        url = UtilServer.addUrlParamLimit(url, limit, offset);

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            News[].class,
            this.headers,
            resultPageItemsNews(page_id),
            resultErrorListener(url))
        );
    }

    private Response.Listener<News[]> resultPageItemsNews(final String page_id) {
        return new Response.Listener<News[]>() {
            @Override
            public void onResponse(News[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // Stores this batch of articles under page_id, then notifies the splash flow or
                // the listener.
                DataController.getInstance().setPageArticles(page_id, Arrays.asList(response));

                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onModuleNewsResult();
                } else if(listener instanceof VolleyFeedListener){
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getNewsItem(final String module_id, final String page_id, final String news_id) {
        // Loads one article by id.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/news/" + news_id;

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            News.class,
            this.headers,
            resultGetNewsItem(page_id),
            resultErrorListener(url))
        );
    }

    private Response.Listener<News> resultGetNewsItem(final String page_id) {
        return new Response.Listener<News>() {
            @Override
            public void onResponse(News response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                // Caches the article for its page. Only FragmentArticle is called back.
                DataController.getInstance().setPageArticle(page_id, response);

                if(listener.getClass() == FragmentArticle.class) {
                    ((FragmentArticle) listener).onArticleResult(response);
                }
            }
        };
    }

    public void getDocuments(String module_id, String page_id) {
        // v2 document list of one page.
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/documents/";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Document[].class,
            this.headers,
            resultDocuments(page_id),
            resultErrorListener(url))
        );
    }

    private Response.Listener<Document[]> resultDocuments(final String page_id) {
        return new Response.Listener<Document[]>() {
            @Override
            public void onResponse(Document[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // Caches the documents per page. The splash screen is only told they are ready,
                // and other listeners get the array.
                DataController.getInstance().setPageDocuments(page_id, Arrays.asList(response));

                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onDocumentsResult();
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getDocument(String module_id, String page_id, String document_id) {
        // Loads one document by id.
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/documents/" + document_id;

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Document.class,
            this.headers,
            resultGetDocument(page_id),
            resultErrorListener(url))
        );
    }

    private Response.Listener<Document> resultGetDocument(final String page_id) {
        return new Response.Listener<Document>() {
            @Override
            public void onResponse(Document response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                // The cached document is what DocumentFragment reads, since its callback carries
                // no value.
                DataController.getInstance().setPageDocument(page_id, response);

                if(listener.getClass() == DocumentFragment.class) {
                    ((DocumentFragment) listener).onDocumentResult();
                }
            }
        };
    }

    public void getFile(String path){
        // Convenience overload without the extra path.
        getFile(path, null);
    }

    public void getFile(String path, String extraPath) {
        // The file is requested by path under the community's files. extraPath does not appear in
        // the URL.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/files/" + path;

        volleyRequestQueue.add(new GsonRequest<> (
                url,
                File.class,
                this.headers,
                resultGetFile(),
                resultErrorListener(url))
        );
    }

    private Response.Listener<File> resultGetFile() {
        return new Response.Listener<File>() {
            @Override
            public void onResponse(File response) {
                // Caches the file, then forwards it.
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                DataController.getInstance().setFile(response);

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getSurveys(String module_id, String page_id) {
        // All surveys of one page, through the v1 path.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/surveys/";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Survey[].class,
            this.headers,
            resultSurveys(),
            resultErrorListener(url))
        );
    }

    private Response.Listener<Survey[]> resultSurveys() {
        return new Response.Listener<Survey[]>() {
            @Override
            public void onResponse(Survey[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // Only FragmentSurveys receives them, as a List. Nothing is cached.
                if(listener.getClass() == FragmentSurveys.class) {
                    ((FragmentSurveys) listener).onSurveysResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getSurvey(String module_id, String page_id, String survey_id) {
        // Loads one survey.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/surveys/" + survey_id;

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Survey.class,
            this.headers,
            resultGetSurvey(page_id),
            resultErrorListener(url))
        );
    }

    private Response.Listener<Survey> resultGetSurvey(final String page_id) {
        return new Response.Listener<Survey>() {
            @Override
            public void onResponse(Survey response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                // Caches the survey per page. SurveyFragment is then told without arguments and
                // reads the cache.
                DataController.getInstance().setPageSurvey(page_id, response);

                if(listener.getClass() == SurveyFragment.class) {
                    ((SurveyFragment) listener).onSurveyResult();
                }
            }
        };
    }

    public void getSurveyAnswers(String module_id, String page_id, String survey_id) {
        // Answers of one survey, through the v2 path.
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/surveys/" + survey_id + "/answers/";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            SurveyAnswer[].class,
            this.headers,
            resultSurveyAnswers(survey_id),
            resultErrorListener(url))
        );
    }

    private Response.Listener<SurveyAnswer[]> resultSurveyAnswers(final String survey_id) {
        return new Response.Listener<SurveyAnswer[]>() {
            @Override
            public void onResponse(SurveyAnswer[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // Cached per survey. SurveyFragment gets the list, FragmentSurveys also gets the
                // survey id, and any other listener gets nothing.
                DataController.getInstance().setSurveyAnswers(survey_id, Arrays.asList(response));

                if(listener.getClass() == SurveyFragment.class) {
                    ((SurveyFragment) listener).onSurveyAnswersResult(Arrays.asList(response));
                }
                else if(listener.getClass() == FragmentSurveys.class) {
                    ((FragmentSurveys) listener).onSurveyAnswersResult(survey_id, Arrays.asList(response));
                }
            }
        };
    }

    public void registerSurveyVote(String module_id, String page_id, String survey_id, String answer_id, final boolean voted) {
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" +  page_id + "/surveys/" + survey_id + "/answers/" + answer_id + "/vote";

        // Votes need the voter's membership id, so without a loaded own membership nothing is
        // sent.
        if (DataController.getInstance().getMeMembership() == null) return;

        PostBody body = new PostBody();
        body.membership_id = DataController.getInstance().getMeMembership().get_id();
        // register = true casts the vote and false withdraws it.
        body.register = voted;

        try {
            volleyRequestQueue.add(new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    Object.class,
                    this.headers,
                    body,
                    resultRegisterSurveyVote(voted),
                    resultErrorListener(url))
            );
        } catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * The voted flag is captured so SurveyFragment learns which of the two actions succeeded.
     */
    private Response.Listener<Object> resultRegisterSurveyVote(final boolean isUserVoted) {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                Log.i("VolleyFeedLoader", "Survey vote (un)registration done");

                if (listener.getClass() == SurveyFragment.class) {
                    ((SurveyFragment) listener).surveyAnswerRegisterSuccess(isUserVoted);
                }
            }
        };
    }

    public void getPageItemsSocial(String module_id, final String page_id) {
        // Social-media items of one page.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/social_media/";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Social[].class,
            this.headers,
            resultPageItemsSocial(page_id),
            resultErrorListener(url))
        );
    }

    private Response.Listener<Social[]> resultPageItemsSocial(final String page_id) {
        return new Response.Listener<Social[]>() {
            @Override
            public void onResponse(Social[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // Stored under page_id through addStoredPage, then delivered as a List.
                DataController.getInstance().addStoredPage(page_id, Arrays.asList(response));

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(Arrays.asList(response));
                }
            }
        };
    }

    public void getExtraFields() {
        // Community-wide extra profile fields.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/extrafields/";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            ExtraField[].class,
            this.headers,
            resultExtraFields(),
            resultErrorListener(url))
        );
    }

    private Response.Listener<ExtraField[]> resultExtraFields() {
        return new Response.Listener<ExtraField[]>() {
            @Override
            public void onResponse(ExtraField[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                // Cached, and only the splash screen is notified.
                DataController.getInstance().setExtraFields(Arrays.asList(response));

                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onExtraFieldsResult();
                }
            }
        };
    }

    public void getAdvertisements() {
        // Community advertisements, delivered unchanged.
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/advertisements/";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Advertisement[].class,
            this.headers,
            new SocieResponseListener<>(),
            resultErrorListener(url))
        );
    }

    public void getAllUnitedFavoriteTeams() {
        nl.alvinor.socie.model.Module modTeams = DataController.getInstance().getModuleByType("TEAMS");
        // Runs only when the community has a TEAMS module that is also placed in the menu.
        // Otherwise nothing is sent.
        if(modTeams == null || !ModuleHelper.isInMenu(modTeams.get_id()))
            return;
        String module_id = modTeams.get_id();
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/modules/" + module_id + "/allunited_favorite_teams";

        volleyRequestQueue.add(new GsonRequest<>(
                url,
                FavoriteTeam[].class,
                this.headers,
                new AllUnitedFavoriteTeamsResponseListener(),
                resultErrorListener(url)));

    }

    /**
     * Success handler for the favourite-teams call.
     */
    private class AllUnitedFavoriteTeamsResponseListener implements Response.Listener<FavoriteTeam[]> {
        @Override
        public void onResponse(FavoriteTeam[] response) {
            // A copy of the array is stored in DataController.favoriteTeams, so later changes to
            // the listener's array do not change the cache.
            DataController.getInstance().favoriteTeams = response.clone();

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    public void getAllUnitedMembershipFields(){
        // POSTs the user's external reference and receives the field definitions of the contact
        // mutation form.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/allunited_contact_mutation_form/";

        PostBodyAllUnited body = new PostBodyAllUnited();
        body.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            volleyRequestQueue.add(new GsonRequest<> (
                    Request.Method.POST,
                    url,
                    AllUnitedField[].class,
                    this.headers,
                    body,
                    resultAllUnitedMembershipFields(),
                    resultErrorListener(url)));
        } catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * The field array goes unchanged to a VolleyFeedListener.
     */
    private Response.Listener<AllUnitedField[]> resultAllUnitedMembershipFields() {
        return new Response.Listener<AllUnitedField[]>() {
            @Override
            public void onResponse(AllUnitedField[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getAllUnitedMembershipData(){
        // Same external-reference body. The answer is read as an untyped HashMap of field values.
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/allunited_contact_mutation_data/";

        PostBodyAllUnited body = new PostBodyAllUnited();
        body.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            volleyRequestQueue.add(new GsonRequest<> (
                    Request.Method.POST,
                    url,
                    HashMap.class,
                    this.headers,
                    body,
                    new Response.Listener<HashMap>() {
                        @Override
                        public void onResponse(HashMap response) {
                            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

                            if (listener instanceof VolleyFeedListener) {
                                ((VolleyFeedListener) listener).onResponse(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // This handler bypasses resultErrorListener, so no toast and no
                        // Crashlytics record. The listener still gets the parsed error body.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VolleyFeedLoader", "Request failed: " +error.getMessage());
                            if (listener instanceof VolleyFeedListener) {
                                ((VolleyFeedListener) listener).onRequestFailed(400, getParsedErrorMessage(error));
                            }                        }
                    }
            ));
        } catch (Exception ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    public void getAllUnitedPrivacyForm() {
        // Privacy form definition for the user, not tied to a community.
        String url = UtilServer.getHost() + "v2/me/allunited_privacy/form";

        volleyRequestQueue.add(new GsonRequest<> (
                url,
                AllUnitedField[].class,
                this.headers,
                new SocieResponseListener<>(),
                resultErrorListener(url))
        );
    }

    public void getAllUnitedPrivacyData() {
        // The user's current privacy values, parsed as an untyped Map.
        String url = UtilServer.getHost() + "v2/me/allunited_privacy/data";

        volleyRequestQueue.add(new GsonRequest<> (
                url,
                Map.class,
                this.headers,
                new SocieResponseListener<>(),
                resultErrorListener(url))
        );
    }

    public void postAllUnitedPrivacyData(Map<Object, Object> data) {
        // Saves the privacy values. The map is sent as the JSON body.
        String url = UtilServer.getHost() + "v2/me/allunited_privacy/data";

        try {
            GsonRequest<AllUnitedMemberResponse> gsonRequest = new GsonRequest<>(Request.Method.POST, url, AllUnitedMemberResponse.class, headers, data, new SocieResponseListener<AllUnitedMemberResponse>(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getAllUnitedQrCode() {
        // Requests the user's membership QR code by external reference.
        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_qr_code/";

        PostBodyAllUnited postBodyAllUnited = new PostBodyAllUnited();

        postBodyAllUnited.externalReference = DataController.getInstance().getUserMembershipExternalReference();

        try {
            GsonRequest<AllUnitedQrCode> gsonRequest = new GsonRequest<>(Request.Method.POST, url, AllUnitedQrCode.class, headers, postBodyAllUnited, resultAllUnitedQrCode(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<AllUnitedQrCode> resultAllUnitedQrCode() {
        return new Response.Listener<AllUnitedQrCode>() {

            @Override
            public void onResponse(AllUnitedQrCode result) {
                Log.i("VolleyFeedLoader", "AllUnitedQrCode fetched");

                // Only MembershipQrCodeFragment receives the code.
                if (listener.getClass() == MembershipQrCodeFragment.class) {
                    ((MembershipQrCodeFragment) listener).onAllunitedQrCodeResult(result);
                }
            }
        };
    }

    public void getAllUnitedQrCodeCheck(String qr) {
        // Checks a scanned code. The body carries only the scan data.
        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_qr_code_check/";

        PostBodyAllUnited postBodyAllUnitedQrCodeCheck = new PostBodyAllUnited();
        postBodyAllUnitedQrCodeCheck.scanData = qr;

        try {
            GsonRequest<AllUnitedQrCodeCheck> gsonRequest = new GsonRequest<>(Request.Method.POST, url, AllUnitedQrCodeCheck.class, headers, postBodyAllUnitedQrCodeCheck, resultAllUnitedQrCodeCheck(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<AllUnitedQrCodeCheck> resultAllUnitedQrCodeCheck() {
        return new Response.Listener<AllUnitedQrCodeCheck>() {

            @Override
            public void onResponse(AllUnitedQrCodeCheck result) {
                Log.i("VolleyFeedLoader", "AllUnitedQrCode fetched");

                // Only the scanner activity receives the check result.
                if (listener.getClass() == ActMembershipQrCodeScanner.class) {
                    ((ActMembershipQrCodeScanner) listener).onAllunitedQrCodeCheckResult(result);
                }
            }
        };
    }

    public void getAllUnitedTeam(final AppendedGroup group) {
        // Fetches team details, selected by the group's three codes.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_team/";

        // Anonymous body object with three public fields copied from the group when the method is
        // called.
        Object postBody = new Object() {
            public final String activityCode = group.activityCode;
            public final String activityCatCode = group.activityCatCode;
            public final String teamCode = group.teamCode;
        };

        try {
            GsonRequest<AllUnitedTeam> gsonRequest = new GsonRequest<>(Request.Method.POST, url, AllUnitedTeam.class, headers, postBody, resultAllUnitedTeam(group._id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * The team is cached under the group's _id so DetailTeamFragment can find it again.
     */
    private Response.Listener<AllUnitedTeam> resultAllUnitedTeam(final String _id) {
        return new Response.Listener<AllUnitedTeam>() {

            @Override
            public void onResponse(AllUnitedTeam result) {
                Log.i("VolleyFeedLoader", "AllUnitedTeam fetched");

                DataController.getInstance().addAllUnitedTeam(_id, result);

                if (listener.getClass() == DetailTeamFragment.class) {
                    ((DetailTeamFragment) listener).getAllunitedTeamResult(result);
                }
            }
        };
    }

    public void setAllUnitedFavorite(final AppendedGroup group, final boolean register) {
        // A null group is ignored, with no request and no callback.
        if (group == null) return;

        String url = UtilServer.getHost() +"communities/"+community_id+"/allunited_favorite/";

        PostBodyAllUnited postBodyAllUnitedFavorite = new PostBodyAllUnited();

        postBodyAllUnitedFavorite.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        // register = true adds the team as a favourite and false removes it, under the user's
        // external reference.
        postBodyAllUnitedFavorite.register = register;
        postBodyAllUnitedFavorite.activitycode = group.activityCode;
        postBodyAllUnitedFavorite.activitycatcode = group.activityCatCode;
        postBodyAllUnitedFavorite.teamcode = group.teamCode;

        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.POST,url,Void.class,headers, postBodyAllUnitedFavorite, resultAllUnitedFavorite(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Success is signalled only to DetailTeamFragment, with no payload.
     */
    private Response.Listener<Void> resultAllUnitedFavorite() {
        return new Response.Listener<Void>() {

            @Override
            public void onResponse(Void result) {
                Log.i("VolleyFeedLoader", "AllUnitedFavorite done");

                if (listener.getClass() == DetailTeamFragment.class) {
                    ((DetailTeamFragment) listener).onAllunitedFavoriteResult();
                }
            }
        };
    }

    public void getLadderLeagueStanding(String moduleCode, String id) {
        // Standing of one ladder league within a module.
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_ladder_leagues/"+id;

        GsonRequest<LadderLeagueStanding> gsonRequest = new GsonRequest<>(url, LadderLeagueStanding.class, headers, resultLadderLeagueStanding(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<LadderLeagueStanding> resultLadderLeagueStanding() {
        return new Response.Listener<LadderLeagueStanding>() {

            @Override
            public void onResponse(LadderLeagueStanding result) {
                Log.d("VolleyFeedLoader", result.getClass().getSimpleName() + " fetched");

                // Cached first. Both fragment checks below are independent ifs, although only one
                // class can match.
                DataController.getInstance().addLadderLeagueStanding(result);

                if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                    ((FragmentTennisLadderLeagueStandings) listener).getLadderLeagueStandingResult(result);
                }

                if (listener.getClass() == TennisLadderLeagueMatchesFragment.class) {
                    ((TennisLadderLeagueMatchesFragment) listener).onLadderLeagueStandingResult(result);
                }
            }
        };
    }

    public void registerLadderLeagueChallenge(final String _id, final String _externalReferenceChallenger, final String _externalReferenceChallenged) {
        // Records a challenge between two players given by their external references.
        String url = UtilServer.getHost() +"communities/"+community_id+"/ladder_leagues/"+_id+"/challenge";

        PostBodyAllUnited postBody = new PostBodyAllUnited();

        postBody.externalReferenceChallenger = _externalReferenceChallenger;
        postBody.externalReferenceChallenged = _externalReferenceChallenged;

        try {
            GsonRequest<Object> gsonRequest = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody, resultRegisterLadderLeagueChallenge(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only the standings fragment is told that the challenge succeeded.
     */
    private Response.Listener<Object> resultRegisterLadderLeagueChallenge() {
        return new Response.Listener<Object>() {

            @Override
            public void onResponse(Object result) {
                Log.i("VolleyFeedLoader", "Ladder League challenge done");

                if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                    ((FragmentTennisLadderLeagueStandings) listener).onChallengeSuccess();
                }
            }
        };
    }

    public void registerLadderLeagueScore(final String _id, final String _matchId, final String _scoreChallenger, final String _scoreChallenged) {
        // Submits a match score. The submitting user's own external reference is added to the
        // body.
        String url = UtilServer.getHost() +"communities/"+community_id+"/ladder_leagues/"+_id+"/score";

        PostBodyAllUnited postBody = new PostBodyAllUnited();

        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        postBody.matchId = _matchId;
        postBody.scoreChallenger = _scoreChallenger;
        postBody.scoreChallenged = _scoreChallenged;

        try {
            GsonRequest<Object> gsonRequest = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody, resultRegisterLadderLeagueScore(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only the standings fragment is told that the score succeeded.
     */
    private Response.Listener<Object> resultRegisterLadderLeagueScore() {
        return new Response.Listener<Object>() {

            @Override
            public void onResponse(Object result) {
                Log.i("VolleyFeedLoader", "Ladder League score done");

                if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                    ((FragmentTennisLadderLeagueStandings) listener).onScoreSuccess();
                }
            }
        };
    }

    public void getAllUnitedShifts(String moduleCode, DateTime forDateTime) {

        // Start of the month containing forDateTime, at 00:00 in its own zone, then shifted to
        // UTC.
        DateTime dateTimeStart = forDateTime.withDayOfMonth(1).withTimeAtStartOfDay().withZone(DateTimeZone.UTC);
        // Last day of that month at 23:59, keeping forDateTime's seconds and millis, then shifted
        // to UTC. For a 30-day month this is day 30, 23:59:ss.
        DateTime dateTimeEnd = forDateTime.withDayOfMonth(forDateTime.dayOfMonth().getMaximumValue()).withHourOfDay(23).withMinuteOfHour(59).withZone(DateTimeZone.UTC);

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleCode + "/allunited_shifts";

        if (dateTimeStart != null)
            url += "?from=" + dateTimeStart.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        if (dateTimeEnd != null)
            if (dateTimeStart == null)
                url += "?until=" + dateTimeEnd.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            else
                url += "&until=" + dateTimeEnd.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        // Both bounds always exist, so the URL ends …/allunited_shifts?from=…&until=….
        GsonRequest<AllUnitedShift[]> gsonRequest = new GsonRequest<>(url, AllUnitedShift[].class, headers, onGetAllUnitedShiftsResult(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<AllUnitedShift[]> onGetAllUnitedShiftsResult() {
        return new Response.Listener<AllUnitedShift[]>() {

            @Override
            public void onResponse(AllUnitedShift[] result) {
                Log.d("VolleyFeedLoader", result.getClass().getSimpleName() + " fetched: " + result.length);

                // Added to the DataController shift cache before the listener is told.
                DataController.getInstance().addAllUnitedShifts(result);

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<AllUnitedShift[]>) listener).onResponse(result);
                }
            }
        };
    }

    public void getAllUnitedShift(String moduleCode, String shiftId) {
        // Loads one shift by id.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleCode + "/allunited_shifts/" + shiftId;

        GsonRequest<AllUnitedShift> gsonRequest = new GsonRequest<>(url, AllUnitedShift.class, headers, onGetAllUnitedShiftResult(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<AllUnitedShift> onGetAllUnitedShiftResult() {
        return new Response.Listener<AllUnitedShift>() {

            @Override
            public void onResponse(AllUnitedShift result) {
                Log.d("VolleyFeedLoader", result.getClass().getSimpleName() + " fetched");

                // The single shift is also added to the cache.
                DataController.getInstance().addAllUnitedShift(result);

                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) {
                    ((VolleyFeedListener<AllUnitedShift>) listener).onResponse(result);
                }
            }
        };
    }

    public void registerAllUnitedShift(String moduleCode, final AllUnitedShift allUnitedShift) {
        // Signs the user up for a shift, identified by its date and code.
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_shifts/register";

        // Anonymous body with date and code read from the shift when the method is called.
        Object postBody = new Object() {
            final String date = allUnitedShift.getDate();
            final String code = allUnitedShift.getCode();
        };

        try {
            GsonRequest<Object> gsonRequest = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody, onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Shared success handler for register, take-over and release. The listener cannot tell which
     * action finished.
     */
    private Response.Listener<Object> onRegisterAllUnitedShift() {
        return new Response.Listener<Object>() {

            @Override
            public void onResponse(Object result) {
                Log.i("VolleyFeedLoader", "AllUnited Shift (un)registration done");

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Object>) listener).onResponse(result);
                }
            }
        };
    }

    public void takeOverAllUnitedShift(String moduleCode, final AllUnitedShift allUnitedShift, final AllUnitedShiftVolunteer volunteer) {
        // Takes over a volunteer function. The shift's date and code plus the volunteer's
        // functionId go in the body.
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_shifts/take_over";

        Object postBody = new Object() {
            final String date = allUnitedShift.getDate();
            final String code = allUnitedShift.getCode();
            final String functionId = volunteer.getFunctionId();
        };

        try {
            GsonRequest<Object> gsonRequest = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody, onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void releaseAllUnitedShift(String moduleCode, final AllUnitedShiftVolunteer volunteer) {
        // Gives a function back. Only the functionId is sent.
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_shifts/release";

        Object postBody = new Object() {
            final String functionId = volunteer.getFunctionId();
        };

        try {
            GsonRequest<Object> gsonRequest = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody, onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getAllUnitedActivities(String moduleCode, LocalDate startDate, LocalDate endDate) {
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_activities";

        if (startDate != null) {
            // from is the start of startDate in the default zone, converted to UTC and written in
            // Joda's ISO toString form.
            DateTime dateTime = startDate.toDateTimeAtStartOfDay().withZone(DateTimeZone.UTC);
            url += "?from=" + dateTime;
        }

        if (endDate != null) {
            // until is one millisecond before endDate begins, so endDate itself is excluded: for
            // startDate D and endDate D+7, activities on D through D+6 are returned.
            DateTime dateTime = endDate.toDateTimeAtStartOfDay().minusMillis(1).withZone(DateTimeZone.UTC);
            // ? opens the query when there is no from, otherwise & joins the second parameter.
            url += startDate == null ? "?" : "&";
            url += "until=" + dateTime;
        }

        GsonRequest<AllUnitedActivity[]> gsonRequest = new GsonRequest<>(url, AllUnitedActivity[].class, headers, onGetAllUnitedActivities(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    /**
     * The array is passed on unchanged.
     */
    private Response.Listener<AllUnitedActivity[]> onGetAllUnitedActivities(){
        return new Response.Listener<AllUnitedActivity[]>() {

            @Override
            public void onResponse(AllUnitedActivity[] result) {
                Log.d("VolleyFeedLoader", result.getClass().getSimpleName()+" fetched: "+result.length);

                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) {
                    ((VolleyFeedListener<AllUnitedActivity[]>)listener).onResponse(result);
                }
            }
        };
    }

    public void getAllUnitedActivity(String moduleCode, String activityId) {
        // Reads one activity by POSTing its id.
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_activity";

        AllUnitedActivityGetInput getInput = new AllUnitedActivityGetInput();
        getInput.activityId = activityId;

        try {
            GsonRequest<AllUnitedActivity> gsonRequest = new GsonRequest<>(Request.Method.POST, url, AllUnitedActivity.class, headers, getInput, onGetAllUnitedActivity(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (IOException e) {
        }
    }

    /**
     * The single activity is forwarded unchanged.
     */
    private Response.Listener<AllUnitedActivity> onGetAllUnitedActivity(){
        return new Response.Listener<AllUnitedActivity>() {

            @Override
            public void onResponse(AllUnitedActivity result) {
                Log.d("VolleyFeedLoader", result.getClass().getSimpleName()+" fetched");

                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) {
                    ((VolleyFeedListener<AllUnitedActivity>)listener).onResponse(result);
                }
            }
        };
    }

    public void registerAllUnitedActivity(final String moduleCode, final AllUnitedActivityRegisterInput activityRegisterInput) {
        // Registers one attendance. The input object is sent as-is.
        final String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleCode + "/allunited_activities/register";

        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, activityRegisterInput, onRegisterAllUnitedActivity(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (IOException e) {
        }
    }

    private Response.Listener<Void> onRegisterAllUnitedActivity(){
        return new Response.Listener<Void>() {

            @Override
            public void onResponse(Void result) {
                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) {
                    ((VolleyFeedListener<Void>)listener).onResponse(result);
                }
            }
        };
    }

    public void registerAllUnitedActivityMany(String moduleCode, AllUnitedActivity activity) {
        // Registers every attendant of an activity in one request.
        String url = UtilServer.getHost() +"v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_activities/register/many";

        Collection<AllUnitedActivityRegisterInput> registerInputs = new ArrayList<>();

        // One input per attendant, each carrying the activity id, the attendance id, the external
        // reference and the trainer's category and comment.
        for (AllUnitedActivityAttendance attendance : activity.attendants) {
            AllUnitedActivityRegisterInput registerInput = new AllUnitedActivityRegisterInput();

            registerInput.activityId = activity.id;
            registerInput.attendanceId = attendance.attendanceId;
            registerInput.externalReference = attendance.externalReference;
            registerInput.category = attendance.trainerCategory;
            registerInput.comment = attendance.trainerComment;

            registerInputs.add(registerInput);
        }

        AllUnitedActivityRegisterManyInput registerManyInput = new AllUnitedActivityRegisterManyInput();
        // The collection keeps the attendants' order, so the array lines up with
        // activity.attendants.
        registerManyInput.attendants = registerInputs.toArray(new AllUnitedActivityRegisterInput[activity.attendants.length]);

        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, registerManyInput, onRegisterAllUnitedActivityMany(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);

        } catch (IOException e) {
        }

    }

    private Response.Listener<Void> onRegisterAllUnitedActivityMany() {
        return new Response.Listener<Void>() {

            @Override
            public void onResponse(Void result) {
                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(result);
                }
            }
        };
    }

    public void getFavoriteKnltbTeams() {
        // The user's favourite teams, selected by the own membership id in the POST body.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_favorite_teams";
        // Without a loaded own membership the call returns silently.
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }
        PostBody postBody = new PostBody();
        postBody.membership_id = DataController.getInstance().getMeMembership().get_id();
        try {
            GsonRequest<KnltbTeam[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeam[].class, headers, postBody, getKnltbFavoriteTeamsResult(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTeam[]> getKnltbFavoriteTeamsResult() {
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] response) {
                Log.d("VolleyFeedLoader", "Knltb Favorite Teams result");
                // Cached, then given to FragmentKnltbFavorites as a List.
                DataController.getInstance().setKnltbFavoriteTeams(Arrays.asList(response));
                if(listener.getClass() == FragmentKnltbFavorites.class) {
                    ((FragmentKnltbFavorites) listener).onFavoriteTeamsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getFavoriteKnltbPlayers() {
        // Favourite players, with the same membership guard and body as the teams call.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_favorite_players";
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }
        PostBody postBody = new PostBody();
        postBody.membership_id = DataController.getInstance().getMeMembership().get_id();
        try {
            GsonRequest<KnltbPlayer[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbPlayer[].class, headers, postBody, getKnltbFavoritePlayersResult(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbPlayer[]> getKnltbFavoritePlayersResult() {
        return new Response.Listener<KnltbPlayer[]>() {
            @Override
            public void onResponse(KnltbPlayer[] response) {
                Log.d("VolleyFeedLoader", "Knltb Favorite Players result");
                // Cached, then given to the favourites fragment.
                DataController.getInstance().setKnltbFavoritePlayers(Arrays.asList(response));
                if(listener.getClass() == FragmentKnltbFavorites.class) {
                    ((FragmentKnltbFavorites) listener).onFavoritePlayersResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbPlayers(String tennisBondsnummer, String playerName) {
        // Player lookup by bondsnummer, by name, or by both, all sent in one body.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_players";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.tennisBondsnummer = tennisBondsnummer;
        postBodyKnltb.playerName = playerName;
        try {
            GsonRequest<KnltbPlayer[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbPlayer[].class, headers, postBodyKnltb, getKnltbPlayersResult(tennisBondsnummer), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbPlayer[]> getKnltbPlayersResult(String tennisBondsnummer) {
        return new Response.Listener<KnltbPlayer[]>() {
            @Override
            public void onResponse(KnltbPlayer[] response) {
                Log.d("VolleyFeedLoader", "Knltb Players result");
                // Results are cached only for a bondsnummer lookup. A name-only search is just
                // passed to the search screens.
                if(tennisBondsnummer != null) {
                    DataController.getInstance().setKnltbPlayers(tennisBondsnummer, Arrays.asList(response));
                }
                if(listener.getClass() == FragmentKnltb.class) {
                    ((FragmentKnltb) listener).onKnltbPlayersResult(Arrays.asList(response));
                } else if(listener.getClass() == KnltbSearchFragment.class) {
                    ((KnltbSearchFragment) listener).onKnltbPlayersResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbPlayerTeams(String tennisBondsnummer) {
        // Teams of one player.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_teams";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.tennisBondsnummer = tennisBondsnummer;

        try {
            GsonRequest<KnltbTeam[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeam[].class, headers, postBodyKnltb, getKnltbPlayerTeamsResult(tennisBondsnummer), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTeam[]> getKnltbPlayerTeamsResult(String tennisBondsnummer) {
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] response) {
                Log.d("VolleyFeedLoader", "Knltb Player Teams result");
                // Cached under the bondsnummer, then given to the player overview.
                DataController.getInstance().setKnltbTeams(tennisBondsnummer, Arrays.asList(response));
                if(listener.getClass() == FragmentKnltbPlayerOverview.class) {
                    ((FragmentKnltbPlayerOverview) listener).onKnltbPlayerTeamsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbPlayerTournaments(String tennisBondsnummer) {
        // Tournaments of one player.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournaments";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.tennisBondsnummer = tennisBondsnummer;

        try {
            GsonRequest<KnltbTournament[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTournament[].class, headers, postBodyKnltb, getKnltbPlayerTournamentsResult(tennisBondsnummer), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTournament[]> getKnltbPlayerTournamentsResult(String tennisBondsnummer) {
        return new Response.Listener<KnltbTournament[]>() {
            @Override
            public void onResponse(KnltbTournament[] response) {
                Log.d("VolleyFeedLoader", "Knltb Player Tournament result");
                // Cached under the bondsnummer.
                DataController.getInstance().setKnltbTournaments(tennisBondsnummer, Arrays.asList(response));
                if(listener.getClass() == FragmentKnltbPlayerOverview.class) {
                    ((FragmentKnltbPlayerOverview) listener).onKnltbPlayerTournamentsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbPlayerTournamentMatches(String tennisBondsnummer, String tournament_id) {
        // Matches of one player in one tournament.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournament_matches";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.tennisBondsnummer = tennisBondsnummer;
        postBodyKnltb.tournamentId = tournament_id;

        try {
            GsonRequest<KnltbTournamentMatch[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTournamentMatch[].class, headers, postBodyKnltb, getKnltbPlayerTournamentMatchesResult(tournament_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTournamentMatch[]> getKnltbPlayerTournamentMatchesResult(String tournament_id) {
        return new Response.Listener<KnltbTournamentMatch[]>() {
            @Override
            public void onResponse(KnltbTournamentMatch[] response) {
                Log.d("VolleyFeedLoader", "Knltb Player Tournament match result");
                // Cached under tournament_id rather than under the player.
                DataController.getInstance().setKnltbTournamentMatches(tournament_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTournamentFragment.class) {
                    ((KnltbTournamentFragment) listener).onKnltbPlayerTournamentMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeams(String team_id, String club_nummer) {
        // Either argument may be null. Only non-null values are set in the body.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_teams";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        if(team_id != null) {
            postBodyKnltb.teamId = team_id;
        }
        if(club_nummer != null) {
            postBodyKnltb.clubNumber = club_nummer;
        }

        try {
            GsonRequest<KnltbTeam[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeam[].class, headers, postBodyKnltb, getKnltbTeamsResult(team_id, club_nummer), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTeam[]> getKnltbTeamsResult(String team_id, String club_nummer) {
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] response) {
                Log.d("VolleyFeedLoader", "Knltb Teams result");
                // team_id with exactly one hit caches that team. Otherwise a club_nummer caches
                // the whole list. A team_id with two hits and no club number caches nothing.
                if(team_id != null && response.length == 1) {
                    DataController.getInstance().setKnltbTeam(team_id, response[0]);
                } else if(club_nummer != null) {
                    DataController.getInstance().setKnltbClubTeams(club_nummer, Arrays.asList(response));
                }

                // The list is delivered to the team or club screen whichever way it was cached.
                if(listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onKnltbTeamsResult(Arrays.asList(response));
                } else if(listener.getClass() == KnltbClubFragment.class) {
                    ((KnltbClubFragment) listener).onKnltbTeamsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamStandings(String department_id) {
        // Standings of a competition department.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_standings";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.departmentId = department_id;

        try {
            GsonRequest<KnltbTeamStanding[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeamStanding[].class, headers, postBodyKnltb, getKnltbTeamStandingsResult(department_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTeamStanding[]> getKnltbTeamStandingsResult(String department_id) {
        return new Response.Listener<KnltbTeamStanding[]>() {
            @Override
            public void onResponse(KnltbTeamStanding[] response) {
                Log.d("VolleyFeedLoader", "Knltb Team standings result");
                // Cached under department_id.
                DataController.getInstance().setKnltbTeamStandings(department_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onKnltbTeamStandingsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamMatches(String team_id) {
        // Matches a team has played.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_matches";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.teamId = team_id;

        try {
            GsonRequest<KnltbTeamMatch[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeamMatch[].class, headers, postBodyKnltb, getKnltbTeamMatchesResult(team_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTeamMatch[]> getKnltbTeamMatchesResult(String team_id) {
        return new Response.Listener<KnltbTeamMatch[]>() {
            @Override
            public void onResponse(KnltbTeamMatch[] response) {
                Log.d("VolleyFeedLoader", "Knltb Team matches result");
                // Stored as played matches for the team.
                DataController.getInstance().setKnltbTeamMatchesPlayed(team_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onKnltbTeamMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamProgram(String team_id) {
        // Upcoming program of a team.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_program";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.teamId = team_id;

        try {
            GsonRequest<KnltbTeamProgram[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeamProgram[].class, headers, postBodyKnltb, getKnltbTeamProgramResult(team_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTeamProgram[]> getKnltbTeamProgramResult(String team_id) {
        return new Response.Listener<KnltbTeamProgram[]>() {
            @Override
            public void onResponse(KnltbTeamProgram[] response) {
                Log.d("VolleyFeedLoader", "Knltb Team program result");
                // Stored as the team's match program.
                DataController.getInstance().setKnltbTeamMatchesProgram(team_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onKnltbTeamProgramResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbClubs(String club_nummer, String clubName) {
        // clubNumber takes precedence. clubName is sent only when no number is given.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_clubs";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        if(club_nummer != null) {
            postBodyKnltb.clubNumber = club_nummer;
        } else {
            postBodyKnltb.clubName = clubName;
        }

        try {
            GsonRequest<KnltbClub[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbClub[].class, headers, postBodyKnltb, getKnltbClubsResult(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbClub[]> getKnltbClubsResult() {
        return new Response.Listener<KnltbClub[]>() {
            @Override
            public void onResponse(KnltbClub[] response) {
                Log.d("VolleyFeedLoader", "Knltb Clubs result");
                // The club cache is replaced by every search result.
                DataController.getInstance().setKnltbClubs(Arrays.asList(response));
                if(listener.getClass() == KnltbSearchFragment.class) {
                    ((KnltbSearchFragment) listener).onKnltbClubsResult(Arrays.asList(response));
                } else if(listener.getClass() == KnltbClubFragment.class) {
                    ((KnltbClubFragment) listener).onKnltbClubsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamMatchResults(String team_id, String match_id) {
        // Per-match results, selected by team and match.
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_match_results";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.teamId = team_id;
        postBodyKnltb.matchId = match_id;

        try {
            GsonRequest<KnltbTeamMatchResult[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeamMatchResult[].class, headers, postBodyKnltb, getKnltbTeamMatchResultsResult(match_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<KnltbTeamMatchResult[]> getKnltbTeamMatchResultsResult(String match_id) {
        return new Response.Listener<KnltbTeamMatchResult[]>() {
            @Override
            public void onResponse(KnltbTeamMatchResult[] response) {
                Log.d("VolleyFeedLoader", "Knltb Team match results result");
                // Cached under match_id.
                DataController.getInstance().setKnltbTeamMatchResults(match_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTeamMatchFragment.class) {
                    ((KnltbTeamMatchFragment) listener).onKnltbTeamMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbMembershipCard() {
        // The user's membership card, through v2. It is delivered unchanged.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/knltb/membership_card";

        GsonRequest<KnltbMembershipCardResponse> gsonRequest = new GsonRequest<>(url, KnltbMembershipCardResponse.class, headers, new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void getAllUnitedCourtStatus() {
        // Current court status for the community.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_court_status";

        GsonRequest<AppAllUnitedCourtStatus> gsonRequest = new GsonRequest<>(url, AppAllUnitedCourtStatus.class, headers, new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void patchAllUnitedCourtStatus(AppAllUnitedCourtStatusInput body) {
        // Updates the court status with the given input.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_court_status";

        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers, body, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getHockeyDwfUrl() {
        // External reference is added as a query parameter through addUrlParam.
        String url = UtilServer.getHost() + "communities/" + community_id + "/hockey_dwf";
        url = UtilServer.addUrlParam(url, "externalReference", DataController.getInstance().getUserMembershipExternalReference());
        GsonRequest<HockeyDwf> gsonRequest = new GsonRequest<>(url, HockeyDwf.class, headers, resultHockeyDwfUrl(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<HockeyDwf> resultHockeyDwfUrl() {
        return new Response.Listener<HockeyDwf>() {
            @Override
            public void onResponse(HockeyDwf response) {
                Log.d("VolleyFeedLoader", "Hockey URL fetched");
                // Only FragmentHockeyDwf receives the result.
                if(listener.getClass() == FragmentHockeyDwf.class) {
                    ((FragmentHockeyDwf) listener).onHockeyDwfUrlResult(response);
                }
            }
        };
    }

    public void getTennisDays() {
        // Available court days for the user's external reference.
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_days";
        url = UtilServer.addUrlParam(url, "externalReference", DataController.getInstance().getUserMembershipExternalReference());
        GsonRequest<TennisDay[]> gsonRequest = new GsonRequest<>(url, TennisDay[].class, headers, resultTennisDays(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<TennisDay[]> resultTennisDays() {
        return new Response.Listener<TennisDay[]>() {
            @Override
            public void onResponse(TennisDay[] tennisDays) {
                Log.d("VolleyFeedLoader", tennisDays.getClass().getSimpleName() + " fetched: ");
                // FragmentTennisCourts gets a List. Other VolleyFeedListeners get the raw array.
                if (listener.getClass() == FragmentTennisCourts.class) {
                    ((FragmentTennisCourts)listener).onTennisDays(Arrays.asList(tennisDays));
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisDays);
                }
            }
        };
    }

    public void getTennisCourtOverview(String dateString, String moduleId) {
        // Court overview for one date within a module.
        String url = UtilServer.addUrlParam(UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_tennis_courts/overview", "date", dateString);
        GsonRequest<TennisCourts> request = new GsonRequest(url, TennisCourts.class, headers, resultTennisCourtOverview(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    /**
     * Same routing as the slots result: the courts fragment first, then generic listeners.
     */
    private Response.Listener<TennisCourts> resultTennisCourtOverview() {
        return new Response.Listener<TennisCourts>() {
            @Override
            public void onResponse(TennisCourts tennisCourts) {
                Log.d("VolleyFeedLoader", tennisCourts.getClass().getSimpleName() + " fetched: ");
                if (listener.getClass() == FragmentTennisCourts.class) {
                    ((FragmentTennisCourts)listener).onTennisCourtSlotsResult(tennisCourts);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourts);
                }
            }
        };
    }

    public void getTennisCourtSlots(String dateString, String externalReference, String moduleId) {
        // Slots without guests.
        getTennisCourtSlots(dateString, externalReference, moduleId, 0);
    }

    public void getTennisCourtSlots(String dateString, String externalReference, String moduleId, int guestAmount) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_tennis_courts/slots";
        url = UtilServer.addUrlParam(url, "date", dateString);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReference);
        // guestAmount is sent as a decimal string, for example 2 becomes "2".
        url = UtilServer.addUrlParam(url, "guestAmount", "" + guestAmount);
        GsonRequest<TennisCourts> request = new GsonRequest(url, TennisCourts.class, headers, resultTennisCourtSlots(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    /**
     * FragmentTennisCourts takes overview and slot results through the same method.
     */
    private Response.Listener<TennisCourts> resultTennisCourtSlots() {
        return new Response.Listener<TennisCourts>() {
            @Override
            public void onResponse(TennisCourts tennisCourts) {
                Log.d("VolleyFeedLoader", tennisCourts.getClass().getSimpleName() + " fetched: ");
                if (listener.getClass() == FragmentTennisCourts.class) {
                    ((FragmentTennisCourts)listener).onTennisCourtSlotsResult(tennisCourts);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourts);
                }
            }
        };
    }

    public void getTennisCourtContacts(String moduleType) {
        // Resolves the module by type. With no such module the call does nothing.
        Module module = DataController.getInstance().getModuleByType(moduleType);
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/my_contacts";
        GsonRequest<TennisCourtMembership[]> request = new GsonRequest(url, TennisCourtMembership[].class, headers, resultTennisCourtContacts(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<TennisCourtMembership[]> resultTennisCourtContacts() {
        return new Response.Listener<TennisCourtMembership[]>() {
            @Override
            public void onResponse(TennisCourtMembership[] tennisCourtMembers) {
                Log.d("VolleyFeedLoader", tennisCourtMembers.getClass().getSimpleName() + " fetched");
                // The reservation fragment is matched by instanceof, so its subclasses receive the
                // list as well.
                if (listener instanceof TennisCourtReservationFragment) {
                    ((TennisCourtReservationFragment)listener).onTennisCourtContactsResult(Arrays.asList(tennisCourtMembers));
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourtMembers);
                }
            }
        };
    }

    public void getTennisCourtGuestsInfo(String moduleId) {
        // Guest information of a courts module, delivered unchanged.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_tennis_courts/guests_info";
        GsonRequest<AllUnitedTennisCourtsGuestsInfoResponse> request = new GsonRequest(url, AllUnitedTennisCourtsGuestsInfoResponse.class, headers, new SocieResponseListener(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void getTennisCourtReservation(String moduleType, String reservationId) {
        // Resolves the module by type, then loads one reservation.
        Module module = DataController.getInstance().getModuleByType(moduleType);
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/reservations/" + reservationId;
        GsonRequest<TennisCourtReservation> request = new GsonRequest(url, TennisCourtReservation.class, headers, resultTennisCourtReservation(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<TennisCourtReservation> resultTennisCourtReservation() {
        return new Response.Listener<TennisCourtReservation>() {
            @Override
            public void onResponse(TennisCourtReservation tennisCourtReservation) {
                Log.d("VolleyFeedLoader", tennisCourtReservation.getClass().getSimpleName() + " fetched");
                // The update screen gets the reservation. Other VolleyFeedListeners get it raw.
                if (listener.getClass() == FragmentTennisReservationUpdate.class) {
                    ((FragmentTennisReservationUpdate)listener).onTennisCourtReservationResult(tennisCourtReservation);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourtReservation);
                }
            }
        };
    }

    public void getTennisCourtReservations(String moduleType) {
        // The user's own reservations in the module of the given type.
        Module module = DataController.getInstance().getModuleByType(moduleType);
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/my_reservations";
        GsonRequest<TennisCourtReservation[]> request = new GsonRequest(url, TennisCourtReservation[].class, headers, resultTennisCourtReservations(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<TennisCourtReservation[]> resultTennisCourtReservations() {
        return new Response.Listener<TennisCourtReservation[]>() {
            @Override
            public void onResponse(TennisCourtReservation[] tennisCourtReservations) {
                Log.d("VolleyFeedLoader", tennisCourtReservations.getClass().getSimpleName() + " fetched");
                // The reservations fragment gets a List, and generic listeners the array.
                if (listener.getClass() == TennisCourtReservationsFragment.class) {
                    ((TennisCourtReservationsFragment)listener).onTennisCourtReservationsResult(Arrays.asList(tennisCourtReservations));
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourtReservations);
                }
            }
        };
    }

    public void createTennisCourtReservation(String dateString, String md5SlotKey, String externalReferences) {
        // Older create call with every value in the query: date, slot key and external references,
        // none of them in a body.
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_reservation_create";
        url = UtilServer.addUrlParam(url, "date", dateString);
        url = UtilServer.addUrlParam(url, "md5slotkey", md5SlotKey);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReferences);
        GsonRequest<Void> request = new GsonRequest(url, Void.class, headers, new SocieResponseListener(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void postTennisCourtReservation(AllUnitedTennisCourtsReservationPostInput reservationPost) {
        // Newer create call. The body object is sent to the ALLUNITED_COURTS_RESERVATIONS module,
        // and nothing is sent when that module is absent.
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/reservations/";
        try {
            GsonRequest<Void> request = new GsonRequest(Request.Method.POST, url, Void.class, headers, reservationPost, new SocieResponseListener(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void updateTennisCourtReservation(String reservationId, String externalReference) {
        // Older update call, again parameters only.
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_reservation_update";
        url = UtilServer.addUrlParam(url, "reservationId", reservationId);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReference);
        GsonRequest<Void> request = new GsonRequest(url, Void.class, headers, resultTennisCourtReservationUpdate(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    /**
     * Only the update screen is told of success.
     */
    private Response.Listener<Void> resultTennisCourtReservationUpdate() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void tennisCourtReservation) {
                Log.d("VolleyFeedLoader", "TennisCourtReservation updated");
                if (listener.getClass() == FragmentTennisReservationUpdate.class) {
                    ((FragmentTennisReservationUpdate)listener).onTennisCourtReservationUpdateResult();
                }
            }
        };
    }

    public void patchTennisCourtReservation(String reservationId, AllUnitedTennisCourtsReservationPatchInput reservationPatch) {
        // Newer update. PATCHes the reservation with the given input in the same module.
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COURTS_RESERVATIONS");
        if (module == null) {
            return;
        }
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_tennis_courts/reservations//" + reservationId;
        try {
            GsonRequest<Void> request = new GsonRequest(Request.Method.PATCH, url, Void.class, headers, reservationPatch, new SocieResponseListener(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void deleteTennisCourtReservation(String reservationId, String externalReference) {
        // Older delete call, identified by reservation id and external reference.
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_reservation_delete";
        url = UtilServer.addUrlParam(url, "reservationId", reservationId);
        url = UtilServer.addUrlParam(url, "externalReferences", externalReference);
        GsonRequest<Void> request = new GsonRequest(url, Void.class, headers, resultTennisCourtReservationDelete(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    /**
     * Both reservation screens and generic listeners can receive the deletion, in that order of
     * preference.
     */
    private Response.Listener<Void> resultTennisCourtReservationDelete() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void tennisCourtReservation) {
                Log.d("VolleyFeedLoader", "TennisCourtReservation deleted");
                if (listener.getClass() == FragmentTennisReservationUpdate.class) {
                    ((FragmentTennisReservationUpdate)listener).onTennisCourtReservationDeleteResult();
                } else if (listener.getClass() == TennisCourtReservationsFragment.class) {
                    ((TennisCourtReservationsFragment)listener).onTennisCourtReservationDeleteResult();
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisCourtReservation);
                }
            }
        };
    }

    public void getTennisSearchAvailability() {
        // Reads the user's availability for partner search by external reference.
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability";
        PostBodyAllUnited postBodyAllUnited = new PostBodyAllUnited();
        postBodyAllUnited.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        try {
            GsonRequest<TennisSearchAvailability> request = new GsonRequest(Request.Method.POST, url, TennisSearchAvailability.class, headers, postBodyAllUnited, resultGetTennisSearchAvailability(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<TennisSearchAvailability> resultGetTennisSearchAvailability() {
        return new Response.Listener<TennisSearchAvailability>() {
            @Override
            public void onResponse(TennisSearchAvailability tennisSearchAvailability) {
                Log.d("VolleyFeedLoader", "TennisSearchAvailability fetched");
                // Cached before the search or settings screen is called back.
                DataController.getInstance().setTennisSearchAvailability(tennisSearchAvailability);
                if (listener.getClass() == TennisSearchFragment.class) {
                    ((TennisSearchFragment)listener).onTennisSearchAvailabilityResult(tennisSearchAvailability);
                } else if (listener.getClass() == TennisSearchSettingsFragment.class) {
                    ((TennisSearchSettingsFragment)listener).onTennisSearchAvailabilityResult(tennisSearchAvailability);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener)listener).onResponse(tennisSearchAvailability);
                }
            }
        };
    }

    public void setTennisSearchAvailabilityEdit(TennisSearchAvailability tennisSearchAvailability) {
        // Saves an edited availability object as the POST body.
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_player_availability_edit";
        try {
            GsonRequest<Void> request = new GsonRequest(Request.Method.POST, url, Void.class, headers, tennisSearchAvailability, resultGetTennisSearchAvailabilityEdit(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only the settings screen is told the save succeeded.
     */
    private Response.Listener<Void> resultGetTennisSearchAvailabilityEdit() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void tennisSearchAvailability) {
                Log.d("VolleyFeedLoader", "TennisSearchAvailabilityEdit fetched");
                if (listener.getClass() == TennisSearchSettingsFragment.class) {
                    ((TennisSearchSettingsFragment)listener).onTennisSearchAvailabilityEditResult();
                }
            }
        };
    }

    public void getTennisSearchPlayers(TennisSearchRequest tennisSearchRequest) {
        // Searches possible partners with the given request body.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_tennis_buddy/search";
        try {
            GsonRequest<TennisSearchResponse[]> request = new GsonRequest(Request.Method.POST, url, TennisSearchResponse[].class, headers, tennisSearchRequest, resultGetTennisSearchPlayers(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only TennisSearchFragment receives the matches, as a List.
     */
    private Response.Listener<TennisSearchResponse[]> resultGetTennisSearchPlayers() {
        return new Response.Listener<TennisSearchResponse[]>() {
            @Override
            public void onResponse(TennisSearchResponse[] tennisSearchResponses) {
                Log.d("VolleyFeedLoader", tennisSearchResponses.getClass().getSimpleName() + " fetched: " + tennisSearchResponses.length);
                if (listener.getClass() == TennisSearchFragment.class) {
                    ((TennisSearchFragment)listener).onTennisSearchPlayersResult(Arrays.asList(tennisSearchResponses));
                }
            }
        };
    }

    public void getUpcomingMatches(String moduleId) {
        // Upcoming matches of a module's teams, delivered raw.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_matches/upcoming";
        GsonRequest<AllUnitedTeam.AllUnitedTeamMatch[]> request = new GsonRequest(url, AllUnitedTeam.AllUnitedTeamMatch[].class, headers, new SocieResponseListener(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void getPlayedMatches(String moduleId) {
        // Played matches, same shape and delivery.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_matches/played";
        GsonRequest<AllUnitedTeam.AllUnitedTeamMatch[]> request = new GsonRequest(url, AllUnitedTeam.AllUnitedTeamMatch[].class, headers, new SocieResponseListener(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void getDonations(String moduleId) {
        // daysVisible defaults to 0 and is read from the module's preferences when both the module
        // and its preferences exist.
        int daysVisible = 0;
        Module module = DataController.getInstance().getModule(moduleId);
        if (module != null) {
            if (module.getPreferences() != null) {
                daysVisible = module.getPreferences().getDaysVisible();
            }
        }
        // Example: daysVisible 30 gives …/donations/?daysVisible=30.
        String url = UtilServer.getHost() + "communities/" + community_id + "/donations" + "/?daysVisible=" + daysVisible;
        GsonRequest<Donation[]> request = new GsonRequest(url, Donation[].class, headers, resultDonations(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Donation[]> resultDonations() {
        return new Response.Listener<Donation[]>() {
            @Override
            public void onResponse(Donation[] donations) {
                Log.d("VolleyFeedLoader", donations.getClass().getSimpleName() + " fetched: " + donations.length);
                // Cached, and only DonationsNewFragment is told. It reads the list from
                // DataController.
                DataController.getInstance().setDonations(Arrays.asList(donations));
                if (listener.getClass() == DonationsNewFragment.class) {
                    ((DonationsNewFragment)listener).onDonationsResult();
                }
            }
        };
    }

    public void getDonation(String donationId) {
        // One donation by id.
        String url = UtilServer.getHost() + "communities/" + community_id + "/donations/" + donationId;
        GsonRequest<Donation> request = new GsonRequest(url, Donation.class, headers, resultGetDonation(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Donation> resultGetDonation() {
        return new Response.Listener<Donation>() {
            @Override
            public void onResponse(Donation donation) {
                Log.d("VolleyFeedLoader", donation.getClass().getSimpleName() + " fetched");
                // Cached. The detail screen is then told without arguments.
                DataController.getInstance().setDonation(donation);
                if (listener.getClass() == DetailDonationNewFragment.class) {
                    ((DetailDonationNewFragment)listener).onDonationResult();
                }
            }
        };
    }

    public void getDonationAmount(String donationId) {
        // Amount information of one donation.
        String url = UtilServer.getHost() + "communities/" + community_id + "/donations/" + donationId + "/amount";
        GsonRequest<DonationAmount> request = new GsonRequest(url, DonationAmount.class, headers, resultDonationAmount(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<DonationAmount> resultDonationAmount() {
        return new Response.Listener<DonationAmount>() {
            @Override
            public void onResponse(DonationAmount donationAmount) {
                Log.d("VolleyFeedLoader", donationAmount.getClass().getSimpleName() + " fetched");
                // Only the detail screen receives the amount.
                if (listener.getClass() == DetailDonationNewFragment.class) {
                    ((DetailDonationNewFragment)listener).onDonationAmountResult(donationAmount);
                }
            }
        };
    }

    public void getPledgeSettings() {
        // Pledge settings for the user's external reference, which is appended without encoding.
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges";
        url += "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        GsonRequest<PledgeSettings[]> request = new GsonRequest(url, PledgeSettings[].class, headers, resultPledgeSettings(), resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<PledgeSettings[]> resultPledgeSettings() {
        return new Response.Listener<PledgeSettings[]>() {
            @Override
            public void onResponse(PledgeSettings[] pledgeSettings) {
                Log.d("VolleyFeedLoader", pledgeSettings.getClass().getSimpleName() + " fetched: " + pledgeSettings.length);
                // Cached, then given to FragmentPledges.
                DataController.getInstance().setPledgeSettings(Arrays.asList(pledgeSettings));
                if (listener.getClass() == FragmentPledges.class) {
                    ((FragmentPledges) listener).onPledgeSettingsResult(Arrays.asList(pledgeSettings));
                }
            }
        };
    }

    public void getPledgeCurrent(String pledgeId) {
        // The current pledge for one pledge id and the user's external reference.
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge" + "?pledgeId=" + pledgeId + "&externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        volleyRequestQueue.add(new GsonRequest<>(url, Pledge.class, headers, resultPledgeCurrent(), resultErrorListener(url)));
    }

    private Response.Listener<Pledge> resultPledgeCurrent() {
        return new Response.Listener<Pledge>() {
            @Override
            public void onResponse(Pledge pledge) {
                Log.d("VolleyFeedLoader", pledge.getClass().getSimpleName() + " fetched");
                // The detail activity takes precedence. FragmentPledges is the only other
                // receiver.
                if (listener.getClass() == ActDetailPledge.class) {
                    ((ActDetailPledge) listener).onPledgeResult(pledge);
                } else if (listener.getClass() == FragmentPledges.class) {
                    ((FragmentPledges) listener).onPledgeResult(pledge);
                }
            }
        };
    }

    public void getPledgePrevious(String pledgeId) {
        // The previous period's pledge, with the same parameters.
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge_previous" + "?pledgeId=" + pledgeId + "&externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        volleyRequestQueue.add(new GsonRequest<>(url, Pledge.class, headers, resultPledgePrevious(), resultErrorListener(url)));
    }

    private Response.Listener<Pledge> resultPledgePrevious() {
        return new Response.Listener<Pledge>() {
            @Override
            public void onResponse(Pledge pledge) {
                Log.d("VolleyFeedLoader", pledge.getClass().getSimpleName() + " fetched");
                // Only the detail activity receives it.
                if (listener.getClass() == ActDetailPledge.class) {
                    ((ActDetailPledge) listener).onPledgePreviousResult(pledge);
                }
            }
        };
    }

    public void getPledgeSubmit(String pledgeId, String year, String externalReference, int amount, String paymentId, String terms, String iban) {
        // Submits a pledge. Every argument is copied into the body unchanged.
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledges/pledge";
        PostBodyScipio body = new PostBodyScipio();
        body.pledgeId = pledgeId;
        body.year = year;
        body.externalReference = externalReference;
        body.amount = amount;
        body.paymentId = paymentId;
        body.terms = terms;
        body.iban = iban;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultPledgeSubmit(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only ActPledgeConfirm is told of success.
     */
    private Response.Listener<Void> resultPledgeSubmit() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.d("VolleyFeedLoader", "Pledge submit completed");
                if (listener.getClass() == ActPledgeConfirm.class) {
                    ((ActPledgeConfirm) listener).onChurchPledgeSubmitResult();
                }
            }
        };
    }

    public void getPledge() {
        // Older single-pledge endpoint, keyed only by external reference.
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledge" + "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        volleyRequestQueue.add(new GsonRequest<>(url, PledgeOld.class, headers, resultPledge(), resultErrorListener(url)));
    }

    /**
     * Only FragmentPledge receives the older pledge model.
     */
    private Response.Listener<PledgeOld> resultPledge() {
        return new Response.Listener<PledgeOld>() {
            @Override
            public void onResponse(PledgeOld pledge) {
                Log.d("VolleyFeedLoader", pledge.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == FragmentPledge.class) {
                    ((FragmentPledge) listener).onChurchPledgeResult(pledge);
                }
            }
        };
    }

    public void getPledgePrev() {
        // Older previous-pledge endpoint. It returns settings, not a pledge.
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledge_previous" + "?externalReference=" + DataController.getInstance().getUserMembershipExternalReference();
        volleyRequestQueue.add(new GsonRequest<>(url, PledgeSettingsOld.class, headers, resultPledgePrev(), resultErrorListener(url)));
    }

    /**
     * Only FragmentPledge receives the previous settings.
     */
    private Response.Listener<PledgeSettingsOld> resultPledgePrev() {
        return new Response.Listener<PledgeSettingsOld>() {
            @Override
            public void onResponse(PledgeSettingsOld pledgeSettings) {
                Log.d("VolleyFeedLoader", pledgeSettings.getClass().getSimpleName() + " fetched");
                if (listener.getClass() == FragmentPledge.class) {
                    ((FragmentPledge) listener).onChurchPledgePreviousResult(pledgeSettings);
                }
            }
        };
    }

    public void getPledgeSubmitOld(String incasso_id, String externalReference, int amount, String paymentType, String terms, String iban) {
        // Older submit with its own body type.
        String url = UtilServer.getHost() + "communities/" + community_id + "/pledge";
        OldPostBodyScipio body = new OldPostBodyScipio();
        body.incassantId = incasso_id;
        body.externalReference = externalReference;
        body.amount = amount;
        body.paymentType = paymentType;
        body.terms = terms;
        body.iban = iban;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultPledgeSubmitOld(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only the older confirm activity is told.
     */
    private Response.Listener<Void> resultPledgeSubmitOld() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.d("VolleyFeedLoader", "PledgeSettingsOld submit completed");
                if (listener.getClass() == ActPledgeConfirmOld.class) {
                    ((ActPledgeConfirmOld) listener).onChurchPledgeSubmitResultOld();
                }
            }
        };
    }

    public void registerEvent(String event_id, String membership_id, String registerCategory) {
        // Registers a membership for an event, or unregisters it.
        String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + event_id + "/register";
        PostBody body = new PostBody();
        body.membership_id = membership_id;
        body.category = registerCategory;
        // A null category means unregister. Any category registers under that category.
        body.register = registerCategory != null;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Object.class, headers, body, resultRegisterEvent(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * The listener always receives null, not the response body.
     */
    private Response.Listener<Object> resultRegisterEvent() {
        return new Response.Listener<Object>() {
            @Override
            public void onResponse(Object result) {
                Log.i("VolleyFeedLoader", "Event (un)registration done");
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Object>) listener).onResponse(null);
                }
            }
        };
    }

    public void getMembershipBalance() {
        // Needs the own membership id in the path. Without it nothing is sent.
        if (DataController.getInstance().getMeMembership() != null) {
            String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + DataController.getInstance().getMeMembership().get_id() + "/balance";
            volleyRequestQueue.add(new GsonRequest<>(url, MembershipBalance.class, headers, resultMembershipBalance(), resultErrorListener(url)));
        }
    }

    /**
     * Four payment and donation screens can receive the balance, checked in this order.
     */
    private Response.Listener<MembershipBalance> resultMembershipBalance() {
        return new Response.Listener<MembershipBalance>() {
            @Override
            public void onResponse(MembershipBalance membershipBalance) {
                Log.d("VolleyFeedLoader", "Membership balance fetched");
                if (listener.getClass() == DonationsNewFragment.class) {
                    ((DonationsNewFragment) listener).onMembershipBalanceResult(membershipBalance);
                } else if (listener.getClass() == DetailDonationNewFragment.class) {
                    ((DetailDonationNewFragment) listener).onMembershipBalanceResult(membershipBalance);
                } else if (listener.getClass() == PaymentsNewFragment.class) {
                    ((PaymentsNewFragment) listener).onMembershipBalanceResult(membershipBalance);
                } else if (listener.getClass() == ChargeNewFragment.class) {
                    ((ChargeNewFragment) listener).onMembershipBalanceResult(membershipBalance);
                }
            }
        };
    }

    public void getMembershipPayments() {
        if (DataController.getInstance().getMeMembership() != null) {
            // addUrlSortParams with -created requests the newest payments first.
            String url = UtilServer.addUrlSortParams(UtilServer.getHost() + "communities/" + community_id + "/memberships/" + DataController.getInstance().getMeMembership().get_id() + "/payments/", "-created");
            volleyRequestQueue.add(new GsonRequest<>(url, Payment[].class, headers, resultMembershipPayments(), resultErrorListener(url)));
        }
    }

    /**
     * Only PaymentsNewFragment receives the list.
     */
    private Response.Listener<Payment[]> resultMembershipPayments() {
        return new Response.Listener<Payment[]>() {
            @Override
            public void onResponse(Payment[] payments) {
                Log.d("VolleyFeedLoader", payments.getClass().getSimpleName() + " fetched: " + payments.length);
                if (listener.getClass() == PaymentsNewFragment.class) {
                    ((PaymentsNewFragment) listener).onPaymentsResult(Arrays.asList(payments));
                }
            }
        };
    }

    public void getMembershipPayment(String payment_id) {
        // One payment of the own membership.
        if (DataController.getInstance().getMeMembership() != null) {
            String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + DataController.getInstance().getMeMembership().get_id() + "/payments/" + payment_id;
            volleyRequestQueue.add(new GsonRequest<>(url, Payment.class, headers, resultMembershipPayment(), resultErrorListener(url)));
        }
    }

    /**
     * Only ActCheckout receives it.
     */
    private Response.Listener<Payment> resultMembershipPayment() {
        return new Response.Listener<Payment>() {
            @Override
            public void onResponse(Payment payment) {
                Log.d("VolleyFeedLoader", "Payment fetched");
                if (listener.getClass() == ActCheckout.class) {
                    ((ActCheckout) listener).onMembershipPaymentResult(payment);
                }
            }
        };
    }

    public void addMembershipPayment(String membership_id, String donation_id, String paymentType, int amount, String iban) {
        // Pays toward a donation for the given membership. Type, amount and IBAN are copied into
        // the body unchanged.
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.donation_id = donation_id;
        body.type = paymentType;
        body.amount = amount;
        body.iban = iban;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultAddMembershipPayment(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only the donation detail screen is told of success.
     */
    private Response.Listener<Void> resultAddMembershipPayment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.i("VolleyFeedLoader", "Membership payment done");
                if (listener.getClass() == DetailDonationNewFragment.class) {
                    ((DetailDonationNewFragment) listener).membershipPaymentSuccess();
                }
            }
        };
    }

    public void addMembershipPaymentScipio(String membership_id, String paymentType, int amount, String iban) {
        // Same payments endpoint with paymentProvider SCIPIO and no donation id.
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.type = paymentType;
        body.amount = amount;
        body.iban = iban;
        body.paymentProvider = "SCIPIO";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultMembershipPaymentScipio(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only ChargeNewFragment is told.
     */
    private Response.Listener<Void> resultMembershipPaymentScipio() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.i("VolleyFeedLoader", "Membership payment done");
                if (listener.getClass() == ChargeNewFragment.class) {
                    ((ChargeNewFragment) listener).membershipPaymentScipioSuccess();
                }
            }
        };
    }

    public void addMembershipPaymentDonationsScipio(String membership_id, ArrayList<PostBodyDonation> donations, String iban) {
        // CHARGE payment carrying a list of donations, under the SCIPIO provider.
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.type = "CHARGE";
        body.paymentProvider = "SCIPIO";
        body.donations = donations;
        // An IBAN is set only when one is given. Otherwise the body keeps its default.
        if (iban != null) {
            body.iban = iban;
        }

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, body, resultMembershipPaymentDonationsScipio(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only the donations checkout screen is told.
     */
    private Response.Listener<Void> resultMembershipPaymentDonationsScipio() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                Log.i("VolleyFeedLoader", "Membership payment donations done");
                if (listener.getClass() == FragmentDonationsCheckout.class) {
                    ((FragmentDonationsCheckout) listener).membershipPaymentDonationsScipioSuccess();
                }
            }
        };
    }

    public void addMembershipPaymentMollie(String membership_id, String paymentType, int amount) {
        // Same endpoint with the MOLLIE provider. Here the response is parsed as a Payment and
        // handed to the screen.
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.type = paymentType;
        body.amount = amount;
        body.paymentProvider = "MOLLIE";

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Payment.class, headers, body, resultMembershipPaymentMollie(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * The returned Payment goes to ChargeNewFragment.
     */
    private Response.Listener<Payment> resultMembershipPaymentMollie() {
        return new Response.Listener<Payment>() {
            @Override
            public void onResponse(Payment payment) {
                Log.i("VolleyFeedLoader", "Membership payment done");
                if (listener.getClass() == ChargeNewFragment.class) {
                    ((ChargeNewFragment) listener).membershipPaymentMollieSuccess(payment);
                }
            }
        };
    }

    public void addMembershipPaymentDonationsMollie(String membership_id, ArrayList<PostBodyDonation> donations) {
        // CHARGE with a donation list under MOLLIE, without an IBAN.
        String url = UtilServer.getHost() + "communities/" + community_id + "/memberships/" + membership_id + "/payments/";
        PostBody body = new PostBody();
        body.type = "CHARGE";
        body.paymentProvider = "MOLLIE";
        body.donations = donations;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Payment.class, headers, body, resultMembershipPaymentDonationsMollie(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * The returned Payment goes to the checkout screen.
     */
    private Response.Listener<Payment> resultMembershipPaymentDonationsMollie() {
        return new Response.Listener<Payment>() {
            @Override
            public void onResponse(Payment payment) {
                Log.i("VolleyFeedLoader", "Membership payment donations done");
                if (listener.getClass() == FragmentDonationsCheckout.class) {
                    ((FragmentDonationsCheckout) listener).membershipPaymentDonationsMollieSuccess(payment);
                }
            }
        };
    }

    public void getUSCBarTab(String debiNR, String clientGuid) {
        // The GUID is inserted without its surrounding braces
        clientGuid = clientGuid.replace("{", "").replace("}", "");
        // Uses a separate host from UtilServer.getBarTabHost. _DEBI_ and _GUID_ are placeholders
        // filled in below, and the rest of the path is fixed.
        String url = UtilServer.getBarTabHost() + "/DebtorTransactions/api/DebtorTransactions/TransAction/20/_DEBI_/_GUID_/?type=json";
        // Example: debiNR 123 and GUID {AB-CD} give …/TransAction/20/123/AB-CD/?type=json.
        url = url.replace("_DEBI_", debiNR);
        url = url.replace("_GUID_", clientGuid);
        volleyRequestQueue.add(new GsonRequest<>(url, BarTab.class, headers, resultUSCBarTab(), resultErrorListener(url)));
    }

    private Response.Listener<BarTab> resultUSCBarTab() {
        return new Response.Listener<BarTab>() {
            @Override
            public void onResponse(BarTab barTab) {
                Log.d("VolleyFeedLoader", barTab.getClass().getSimpleName() + " fetched");
                // Only FragmentBarTab receives the result.
                if (listener.getClass() == FragmentBarTab.class) {
                    ((FragmentBarTab) listener).onBarTabResult(barTab);
                }
            }
        };
    }

    public void uploadFile(byte[] data, String file_dir, String file_name, String mime_type) {
        // Uploads only when an own membership is loaded, since its id goes into the URL.
        if (DataController.getInstance().getMeMembership() != null) {
            // Storage folder path, for example communities/c1/avatars/ for file_dir avatars.
            String path = "communities/" + community_id + "/" + file_dir + "/";
            String url = UtilServer.getHost() + "communities/" + community_id + "/amazon_files";

            if (DataController.getInstance().getMeMembership() == null) {
                return;
            }
            // path and membership_id are appended raw. The path contains slashes and is not
            // encoded.
            url = url + "?path=" + path;
            url = url + "&membership_id=" + DataController.getInstance().getMeMembership().get_id();

            try {
                // Sent as a Volley multipart request with the given name and MIME type. The
                // response is read as a plain String.
                volleyRequestQueue.add(new MultipartRequest(Request.Method.POST, url, headers, onUploadFileResult(), resultErrorListener(url), data, file_name, mime_type, false));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
            }
        }
    }

    /**
     * Retrofit description of the same upload endpoint, used by the callback-based overload.
     */
    private interface UploadFileService {
        @Multipart
        @POST
        Call<KeyId> uploadFile(@Url String urlString, @HeaderMap Map<String, String> headers, @Part MultipartBody.Part image);
    }

    /**
     * Upload through Retrofit and OkHttp instead of Volley. The result goes to the given callback,
     * not to the loader's listener.
     */
    public void uploadFile(byte[] imageBytes, String folder, String filename, String mimeType, Callback<KeyId> callback) {
        Membership membership = DataController.getInstance().getMeMembership();
        // Without an own membership no request is made and the callback is never called.
        if(membership == null) return;

        String path = "communities/" + community_id + "/" + folder + "/";
        String membershipID = membership.get_id();

        // Relative URL. Retrofit resolves it against UtilServer.getHost through the @Url
        // parameter.
        String urlString = "communities/" + community_id + "/amazon_files?path=" + path + "&membership_id=" + membershipID;

        if(filename != null) {
            // Strips accents after NFD decomposition, turns ’ into ' and ß into S. For example,
            // Café’s straße.jpg becomes Cafe's straSe.jpg.
            filename = Normalizer.normalize(filename, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            filename = filename.replaceAll("\u2019", "'");
            filename = filename.replaceAll("ß", "S");
        }

        // The MIME type is parsed from the argument, and the raw bytes become the part's body.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse(mimeType), imageBytes);

        // A one-part form with an empty field name, carrying the cleaned file name.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("", filename, fileRequestBody)
                .build();

        // Only that single part is passed to the service method.
        MultipartBody.Part part = multipartBody.parts().get(0);

        // A new Retrofit instance is built for each upload, using Jackson to parse the KeyId
        // reply. On Android, Retrofit calls back on the main thread.
        new Retrofit.Builder()
                .baseUrl(UtilServer.getHost())
                .addConverterFactory(JacksonConverterFactory.create())
                .build()
                .create(UploadFileService.class)
                .uploadFile(urlString, headers, part)
                .enqueue(callback);
    }

    /**
     * The server's raw string reply goes to a VolleyFeedListener<String>.
     */
    private Response.Listener<String> onUploadFileResult() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(VolleyFeedLoader.class.getSimpleName(), "Upload file success");

                if(listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<String>) listener).onResponse(response);
                }
            }
        };
    }

    public void uploadPhoto(byte[] photoByteArray, String folder, String extension) {
        // Upload without an album.
        uploadPhoto(photoByteArray, folder, extension, null);
    }

    public void uploadPhoto(byte[] photoByteArray, String folder, String extension, String album_id) {
        // No upload without an own membership.
        if(DataController.getInstance().getMeMembership() == null) return;

        // webp and heic are renamed to jpg, whatever their case.
        if(extension.equalsIgnoreCase("webp") || extension.equalsIgnoreCase("heic")) {
            extension = "jpg";
        }

        // The own membership id is passed on as the owner.
        uploadPhoto(photoByteArray, folder, DataController.getInstance().getMeMembership().get_id(), extension, album_id);
    }

    public void uploadPhoto(byte[] photoByteArray, String folder, String membership_id, String extension, String album_id) {
        // Overload with an explicit owner. The own membership must still be loaded.
        String path = "communities/" + community_id + "/" + folder + "/";

        String url = UtilServer.getHost() + "communities/" + community_id + "/pictures";
            
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }

        // path, owner and optional album id are appended raw.
        url+= "?path=" + path;
        url+= "&membership_id=" + membership_id;
        if(album_id != null) {
            url+= "&album_id=" + album_id;
        }

        try {
            // The extension is passed in the file-name position and the MIME type is always
            // image/jpeg.
            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, headers, onUploadPhotoResult(), resultErrorListener(url), photoByteArray, extension, "image/jpeg", false);
            volleyRequestQueue.add(multipartRequest);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * The raw string reply goes to a VolleyFeedListener<String>.
     */
    private Response.Listener<String> onUploadPhotoResult() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(VolleyFeedLoader.class.getSimpleName(), "Upload Image success");

                if(listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<String>) listener).onResponse(response);
                }
            }
        };
    }

    public void deletePhoto(String module_id, String page_id, String album_id, String photo_id) {
        // Deletes a photo through the v1 album path.
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos/" + photo_id;
        
        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    public void getMoments(String module_id, int resultLimit, int resultOffset) {
        // Loads moments to be shown as a fresh list rather than inserted.
        getMoments(module_id, resultLimit, resultOffset, false);
    }

    public void getMoments(String module_id, int resultLimit, int resultOffset, boolean insertResult) {
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/";
        // limit and offset are added by addUrlParamLimit.
        url = UtilServer.addUrlParamLimit(url, resultLimit, resultOffset);

        GsonRequest<Moment[]> momentsRequest = new GsonRequest<>(url, Moment[].class, headers,
                resultGetMoments(module_id, insertResult), resultErrorListener(url));
        volleyRequestQueue.add(momentsRequest);
    }

    private Response.Listener<Moment[]> resultGetMoments(String module_id, boolean insertResult) {
        return new Response.Listener<Moment[]>() {
            @Override
            public void onResponse(Moment[] response) {
                Log.d(VolleyFeedLoader.class.getSimpleName(), response.getClass().getSimpleName() + " fetched: " + response.length);
                // The cache for module_id is replaced by each page of results.
                DataController.getInstance().setMoments(module_id, Arrays.asList(response));

                if(listener.getClass() == FragmentShareMoment.class) {
                    // insertResult picks the share fragment's callback: onMomentsInserted versus
                    // onMomentsLoaded.
                    if(insertResult) {
                        ((FragmentShareMoment) listener).onMomentsInserted(response);
                    } else {
                        ((FragmentShareMoment) listener).onMomentsLoaded(response);
                    }
                } else if(listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Moment[]>) listener).onResponse(response);
                }
            }
        };
    }

    public void searchMoments(String module_id, int resultOffset, CharSequence query) {
        // Moments search within one module.
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/search";
        // The page size is fixed at 10, and only the offset is the caller's.
        url = UtilServer.addUrlParamLimit(url, 10, resultOffset);
        // q is added only for non-empty text, encoded and joined with &.
        if(!TextUtils.isEmpty(query)) {
            url += "&q=" + Uri.encode(query.toString());
        }

        GsonRequest<Moment[]> searchMomentsRequest = new GsonRequest<>(url, Moment[].class, headers,
                new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(searchMomentsRequest);
    }

    public void getMoment(String module_id, String moment_id) {
        // Loads one moment.
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;
        
        GsonRequest<Moment> momentRequest = new GsonRequest<>(url, Moment.class, headers,
                resultGetMoment(), resultErrorListener(url));
        volleyRequestQueue.add(momentRequest);
    }

    private Response.Listener<Moment> resultGetMoment() {
        return new Response.Listener<Moment>() {
            @Override
            public void onResponse(Moment response) {
                Log.d(VolleyFeedLoader.class.getSimpleName(), response.getClass().getSimpleName() + " fetched");
                
                // The share fragment receives the single moment through onMomentsLoaded.
                if(listener.getClass() == FragmentShareMoment.class) {
                    ((FragmentShareMoment) listener).onMomentsLoaded(response);
                } else if(listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Moment>) listener).onResponse(response);
                }
            }
        };
    }

    public void postMoment(String module_id, MomentPostInput momentPostInput) {
        // Creates a moment. The new id comes back as an ObjectId.
        String url = UtilServer.getHost();
        url += "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/";
        
        try {
            GsonRequest<ObjectId> request = new GsonRequest<>(Request.Method.POST, url, ObjectId.class, headers,
                    momentPostInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch(IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    public void patchMoment(String module_id, String moment_id, MomentPatchInput patchInput) {
        // PATCHes an existing moment.
        String url = UtilServer.getHost();
        url += "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers,
                    patchInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch(IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    public void deleteMoment(String module_id, String moment_id) {
        // Deletes a moment through the v1 path.
        String url = UtilServer.getHost() + "communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id;
        
        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    resultDeleteMoment(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * The deletion is forwarded as a null-bodied success.
     */
    private Response.Listener<Void> resultDeleteMoment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(VolleyFeedLoader.class.getSimpleName(), "Moment deleted");

                if(listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(response);
                }
            }
        };
    }

    public void pinMoment(String module_id, String moment_id, boolean pinned) {
        // Pins or unpins a moment. The body carries only isPinned.
        String url = UtilServer.getHost();
        url += "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id + "/pin";
        
        MomentPatchPinInput momentPatchPinInput = new MomentPatchPinInput();
        momentPatchPinInput.isPinned = pinned;

        try {
            GsonRequest<Void> pinMomentRequest = new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers,
                    momentPatchPinInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(pinMomentRequest);
        } catch(Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public void getMomentsMedia(String module_id, int resultLimit, int resultOffset) {
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/media";
        // limit and offset apply to the media list.
        url = UtilServer.addUrlParamLimit(url, resultLimit, resultOffset);

        // The response is an array of arrays of media entries.
        GsonRequest<MomentsMediaResponse[][]> mediaRequest = new GsonRequest<>(url, MomentsMediaResponse[][].class, headers,
                new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(mediaRequest);
    }

    public void getMomentsDocuments(String module_id, int resultLimit, int resultOffset) {
        // Documents attached to moments, paged the same way.
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments//documents/";
        url = UtilServer.addUrlParamLimit(url, resultLimit, resultOffset);

        GsonRequest<MomentsMediaResponse[]> documentsRequest = new GsonRequest<>(url, MomentsMediaResponse[].class, headers,
                new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(documentsRequest);
    }

    public void getComment(String module_id, String contentType, String contentId, String comment_id) {
        // One comment on a piece of content. contentType is a path segment such as moments or
        // news.
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + contentType + "/" + contentId + "/comments/" + comment_id;
        
        GsonRequest<Comment> commentRequest = new GsonRequest<>(url, Comment.class, headers,
                new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(commentRequest);
    }

    public void getComments(String module_id, String contentType, String contentId) {
        // All comments on one piece of content.
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + contentType + "/" + contentId + "/comments/";
        
        GsonRequest<Comment[]> commentsRequest = new GsonRequest<>(url, Comment[].class, headers,
                resultComments(), resultErrorListener(url));
        volleyRequestQueue.add(commentsRequest);
    }

    /**
     * Only FragmentComments receives them, as a List.
     */
    private Response.Listener<Comment[]> resultComments() {
        return new Response.Listener<Comment[]>() {
            @Override
            public void onResponse(Comment[] response) {
                Log.d(VolleyFeedLoader.class.getSimpleName(), response.getClass().getSimpleName() + " fetched: " + response.length);

                if(listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onCommentsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void postComment(String module_id, CommentPostInput commentPostInput) {
        // Posts a comment. The target content is described in the input object.
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/comments/";
        
        try {
            GsonRequest<ObjectId> request = new GsonRequest<>(Request.Method.POST, url, ObjectId.class, headers,
                    commentPostInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch(IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    public void patchComment(String module_id, String comment_id, CommentPatchInput patchInput) {
        // PATCHes one comment in the given module.
        String url = UtilServer.getHost();
        url += "v2/app/communities/" + community_id + "/modules/" + module_id + "/comments/" + comment_id;

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers,
                    patchInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch(IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    public void deleteComment(String comment_id) {
        // Deletes a comment by id, without a module in the path.
        String url = UtilServer.getHost() + "communities/" + community_id + "/comments//" + comment_id;
        
        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    resultDeleteComment(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only FragmentComments is told of the deletion.
     */
    private Response.Listener<Void> resultDeleteComment() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(VolleyFeedLoader.class.getSimpleName(), "Comment deleted");

                if(listener.getClass() == FragmentComments.class) {
                    ((FragmentComments) listener).onCommentDeletedResult();
                }
            }
        };
    }

    public void getLikes(String module_id, String contentType, String contentId) {
        // Emoji reactions on one piece of content.
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + contentType + "/" + contentId + "/likes";

        GsonRequest<Like[]> likesRequest = new GsonRequest<>(url, Like[].class, headers, resultLikes(), resultErrorListener(url));
        volleyRequestQueue.add(likesRequest);
    }

    /**
     * EmojiViewHelper and FragmentEmoji each get the list. Nobody else does.
     */
    private Response.Listener<Like[]> resultLikes() {
        return new Response.Listener<Like[]>() {
            @Override
            public void onResponse(Like[] response) {
                Log.d(VolleyFeedLoader.class.getSimpleName(), response.getClass().getSimpleName() + " fetched: " + response.length);

                if(listener.getClass() == EmojiViewHelper.class) {
                    ((EmojiViewHelper) listener).onLikesResult(Arrays.asList(response));
                } else if(listener.getClass() == FragmentEmoji.class) {
                    ((FragmentEmoji) listener).onLikesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void setLike(String module_id, String contentType, String contentId, String emoji) {
        String url = UtilServer.getHost();
        url+= "communities/" + community_id + "/likes";

        // A reaction needs the own membership id.
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }

        PostBodyLike postBodyLike = new PostBodyLike();
        postBodyLike.module_id = module_id;
        postBodyLike.membership_id = DataController.getInstance().getMeMembership().get_id();
        postBodyLike.emoji = emoji;
        // A null contentType sends nothing. A type matching none of the branches still sends the
        // like, with no content id field set.
        if(contentType != null) {
            // Maps the path-style type to the body field: moments to moment_id, birthdays to
            // congratulatedMembership_id, and so on.
            if(contentType.equalsIgnoreCase("moments")) {
                postBodyLike.moment_id = contentId;
            } else if(contentType.equalsIgnoreCase("news")) {
                postBodyLike.news_id = contentId;
            } else if(contentType.equalsIgnoreCase("documents")) {
                postBodyLike.document_id = contentId;
            } else if(contentType.equalsIgnoreCase("birthdays")) {
                postBodyLike.congratulatedMembership_id = contentId;
            } else if("photos".equalsIgnoreCase(contentType)) {
                postBodyLike.photo_id = contentId;
            } else if("comments".equalsIgnoreCase(contentType)) {
                postBodyLike.comment_id = contentId;
            } else {
                Log.e(VolleyFeedLoader.class.getSimpleName(), "No key found for id");
            }

            try {
                GsonRequest<KeyId> likeRequest = new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers,
                        postBodyLike, onSetLikeResult(), resultErrorListener(url));
                volleyRequestQueue.add(likeRequest);
            } catch(Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
            }
        }
    }

    /**
     * Only EmojiViewHelper is told a reaction was added.
     */
    private Response.Listener<KeyId> onSetLikeResult() {
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i(VolleyFeedLoader.class.getSimpleName(), "Like added");

                if(listener.getClass() == EmojiViewHelper.class) {
                    ((EmojiViewHelper) listener).onSetLikeResult();
                }
            }
        };
    }

    public void deleteLike(String like_id) {
        // Removes a reaction by its id.
        String url = UtilServer.getHost() + "communities/" + community_id + "/likes/" + like_id;
        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
                    onDeleteLikeResult(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * Both emoji views can be told of the removal.
     */
    private Response.Listener<Void> onDeleteLikeResult() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(VolleyFeedLoader.class.getSimpleName(), "Like removed");

                if(listener.getClass() == EmojiViewHelper.class) {
                    ((EmojiViewHelper) listener).onDeleteLikeResult();
                } else if(listener.getClass() == FragmentEmoji.class) {
                    ((FragmentEmoji) listener).onDeleteLikeResult();
                }
            }
        };
    }

    public void addTicket(String module_id, String page_id, String type, String body, String key, String id) {
        // Creates a report ticket for moderation.
        String url = UtilServer.getHost();
        url+= "communities/" + community_id + "/tickets";

        // Needs the reporter's own membership id.
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }

        PostBodyTicket postBodyTicket = new PostBodyTicket();
        postBodyTicket.ticketMembership_id = DataController.getInstance().getMeMembership().get_id();
        postBodyTicket.community_id = community_id;
        postBodyTicket.type = type;
        if(module_id != null) {
            postBodyTicket.module_id = module_id;
        }
        if(page_id != null) {
            postBodyTicket.page_id = page_id;
        }
        // An empty body text is left unset rather than sent as an empty string.
        if(body != null && body.length() > 0) {
            postBodyTicket.body = body;
        }
        // key must not be null. It picks which id field id goes into, for example key moment_id
        // and id m1 set moment_id=m1. An unknown key sends the ticket with no target id.
        if(key.equalsIgnoreCase("membership_id")) {
            postBodyTicket.membership_id = id;
        } else if(key.equalsIgnoreCase("moment_id")) {
            postBodyTicket.moment_id = id;
        } else if(key.equalsIgnoreCase("comment_id")) {
            postBodyTicket.comment_id = id;
        } else if(key.equalsIgnoreCase("album_id")) {
            postBodyTicket.album_id = id;
        } else if(key.equalsIgnoreCase("photo_id")) {
            postBodyTicket.photo_id = id;
        } else {
            Log.d(VolleyFeedLoader.class.getSimpleName(), "No key for id");
        }

        try {
            GsonRequest<Void> ticketRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers,
                    postBodyTicket, onAddTicketResult(), resultErrorListener(url));
            volleyRequestQueue.add(ticketRequest);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only ActTicket is told of success.
     */
    private Response.Listener<Void> onAddTicketResult() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.i(VolleyFeedLoader.class.getSimpleName(), "Ticket added");
                if(listener.getClass() == ActTicket.class) {
                    ((ActTicket) listener).onAddTicketResult();
                }
            }
        };
    }

    // Ticket register endpoints
    public void addTicketRegister(String type, String message, String ticketMembershipId) {
        // Ticket created from the registration flow. It needs the own membership and its person
        // data.
        String url = UtilServer.getHost() + "communities/" + community_id + "/tickets";
        if (DataController.getInstance().getMeMembership() == null || DataController.getInstance().getMeMembership().getPerson() == null) { return; }

        PostBodyTicket postBodyTicket = new PostBodyTicket();
        // The ticket's subject membership is the argument, not the own membership.
        postBodyTicket.ticketMembership_id = ticketMembershipId;
        postBodyTicket.type = type;
        if (message != null && message.length() > 0) { postBodyTicket.body = message; }

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBodyTicket, onAddTicketRegisterResult(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Only ActTicketRegister is told of success.
     */
    private Response.Listener<Void> onAddTicketRegisterResult() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.i("VolleyFeedLoader", "Ticket added");
                if (listener.getClass() == ActTicketRegister.class) { ((ActTicketRegister) listener).onAddTicketRegisterResult(); }
            }
        };
    }

    public void getFavorites() {
        // All favourites of the own membership.
        String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";
        if (DataController.getInstance().getMeMembership() == null) { return; }

        url += "?membership_id=" + DataController.getInstance().getMeMembership().get_id();

        volleyRequestQueue.add(new GsonRequest<>(url, Favorite[].class, headers, resultFavorites(), resultErrorListener(url)));
    }

    private Response.Listener<Favorite[]> resultFavorites() {
        return new Response.Listener<Favorite[]>() {
            @Override
            public void onResponse(Favorite[] favorites) {
                Log.d("VolleyFeedLoader", favorites.getClass().getSimpleName() + " fetched: " + favorites.length);
                // Cached. The favourites fragment is then told without arguments.
                DataController.getInstance().setFavorites(Arrays.asList(favorites));
                if (listener.getClass() == FragmentKnltbFavorites.class) { ((FragmentKnltbFavorites) listener).onFavoritesResult(); }
            }
        };
    }

    public void getFavorites(String key, String id) {
        // Favourites narrowed to one key/value pair plus the own membership.
        String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";
        if (DataController.getInstance().getMeMembership() == null) { return; }

        // For example key clubNumber and id 42 give …/favorites?clubNumber=42&membership_id=….
        url += "?" + key + "=" + id;
        url += "&membership_id=" + DataController.getInstance().getMeMembership().get_id();

        volleyRequestQueue.add(new GsonRequest<>(url, Favorite[].class, headers, resultFavoritesByKey(), resultErrorListener(url)));
    }

    /**
     * The three player, team and club screens each receive the list.
     */
    private Response.Listener<Favorite[]> resultFavoritesByKey() {
        return new Response.Listener<Favorite[]>() {
            @Override
            public void onResponse(Favorite[] favorites) {
                Log.d("VolleyFeedLoader", favorites.getClass().getSimpleName() + " fetched: " + favorites.length);
                if (listener.getClass() == KnltbClubFragment.class) { ((KnltbClubFragment) listener).onFavoritesResult(Arrays.asList(favorites));
                } else if (listener.getClass() == KnltbTeamFragment.class) { ((KnltbTeamFragment) listener).onFavoritesResult(Arrays.asList(favorites));
                } else if (listener.getClass() == KnltbPlayerFragment.class) { ((KnltbPlayerFragment) listener).onFavoritesResult(Arrays.asList(favorites)); }
            }
        };
    }

    /**
     * Favourite without label or text.
     */
    public void setFavorite(String key, String id) { setFavorite(key, id, null, null); }

    public void setFavorite(String key, String id, String label, String text) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";
        if (DataController.getInstance().getMeMembership() == null) { return; }

        PostBodyFavorite postBodyFavorite = new PostBodyFavorite();
        postBodyFavorite.membership_id = DataController.getInstance().getMeMembership().get_id();
        // label and text are sent only for club favourites. A null key still sends a favourite
        // holding just the membership id.
        if (key != null) {
            if (key.equalsIgnoreCase("clubNumber")) {
                postBodyFavorite.clubNumber = id;
                postBodyFavorite.label = label;
                postBodyFavorite.text = text;
            } else if (key.equalsIgnoreCase("knltbTeamId")) {
                postBodyFavorite.knltbTeamId = id;
            } else if (key.equalsIgnoreCase("tennisBondsnummer")) {
                postBodyFavorite.tennisBondsnummer = id;
            } else { Log.e("VolleyFeedLoader", "No key found for id"); }
        }

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBodyFavorite, onSetFavoriteResult(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * The new favourite's id goes back to whichever of the three screens asked.
     */
    private Response.Listener<KeyId> onSetFavoriteResult() {
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i("VolleyFeedLoader", "Following");
                if (listener.getClass() == KnltbClubFragment.class) {
                    ((KnltbClubFragment) listener).onSetFavoriteResult(keyId.get_id());
                } else if (listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onSetFavoriteResult(keyId.get_id());
                } else if (listener.getClass() == KnltbPlayerFragment.class) {
                    ((KnltbPlayerFragment) listener).onSetFavoriteResult(keyId.get_id());
                }
            }
        };
    }

    public void deleteFavorite(String id) {
        // Removes a favourite by its id.
        String url  = UtilServer.getHost() + "communities/" + community_id + "/favorites/" + id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, onDeleteFavoriteResult(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Each of the three screens can be told.
     */
    private Response.Listener<Void> onDeleteFavoriteResult() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d("VolleyFeedLoader", "Stop favorite");
                if (listener.getClass() == KnltbClubFragment.class) {
                    ((KnltbClubFragment) listener).onDeleteFavoriteResult();
                } else if (listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onDeleteFavoriteResult();
                } else if (listener.getClass() == KnltbPlayerFragment.class) {
                    ((KnltbPlayerFragment) listener).onDeleteFavoriteResult();
                }
            }
        };
    }

    public void getFollowers(String key, String id) { getFollowers(key, id, null); }

    public void getFollowers(String key, String id, String type) {
        String url  = UtilServer.getHost() + "communities/" + community_id + "/followers";
        if (DataController.getInstance().getMeMembership() == null) { return; }

        url += "?membership_id=" + DataController.getInstance().getMeMembership().get_id();
        // Plural content names become id keys: key news with id n1 gives &news_id=n1. Any other
        // key is used unchanged.
        if (key != null && id != null) {
            if (key.equalsIgnoreCase("news")) { key = "news_id"; }
            if (key.equalsIgnoreCase("documents")) { key = "document_id"; }
            if (key.equalsIgnoreCase("moments")) { key = "moment_id"; }
            if (key.equalsIgnoreCase("photos")) { key = "photo_id"; }
            url += "&" + key + "=" + id;
        }
        // An optional type filter is appended as well.
        if (type != null) { url += "&type=" + type; }

        volleyRequestQueue.add(new GsonRequest<>(url, Follower[].class, headers, resultFollower(), resultErrorListener(url)));
    }

    /**
     * Three screens have their own callback. Otherwise the array goes to a VolleyFeedListener.
     */
    private Response.Listener<Follower[]> resultFollower() {
        return new Response.Listener<Follower[]>() {
            @Override
            public void onResponse(Follower[] followers) {
                Log.d("VolleyFeedLoader", followers.getClass().getSimpleName() + " fetched: " + followers.length);
                if (listener.getClass() == FollowViewHelper.class) { ((FollowViewHelper) listener).onFollowerResult(Arrays.asList(followers));
                } else if (listener.getClass() == SurveyFragment.class) { ((SurveyFragment) listener).onFollowerResult(Arrays.asList(followers));
                } else if (listener.getClass() == FragmentPregnancyCalendar.class) { ((FragmentPregnancyCalendar) listener).onFollowerResult(Arrays.asList(followers));
                } else if (listener instanceof VolleyFeedLoader.VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(followers); }
            }
        };
    }

    /**
     * Follows without a content key. The first argument is sent as module_id.
     */
    public void setFollower(String id, String type) { setFollower(id, type, null, null, null); }

    /**
     * Same as above, with a due date attached.
     */
    public void setFollower(String id, String type, DateTime dateTime) { setFollower(id, type, null, null, dateTime); }

    /**
     * Follows one content item inside a module.
     */
    public void setFollower(String module_id, String type, String key, String id) { setFollower(module_id, type, key, id, null); }

    /**
     * Shared body of the three public follow overloads.
     */
    private void setFollower(String module_id, String type, String key, String id, DateTime dateTime) {
        String url  = UtilServer.getHost() + "communities/" + community_id + "/followers";
        if (DataController.getInstance().getMeMembership() == null) { return; }

        PostBodyFollower postBodyFollower = new PostBodyFollower();
        postBodyFollower.module_id = module_id;
        postBodyFollower.membership_id = DataController.getInstance().getMeMembership().get_id();
        postBodyFollower.type = type;

        // Both singular _id keys and plural path names are accepted, for example moments and
        // moment_id both fill moment_id. An unknown key is logged and the follow is sent without a
        // content id.
        if (key != null) {
            if (key.equalsIgnoreCase("news_id") || key.equalsIgnoreCase("news")) { postBodyFollower.news_id = id;
            } else if (key.equalsIgnoreCase("moment_id") || key.equalsIgnoreCase("moments")) { postBodyFollower.moment_id = id;
            } else if (key.equalsIgnoreCase("photo_id") || key.equalsIgnoreCase("photos")) { postBodyFollower.photo_id = id;
            } else if (key.equalsIgnoreCase("document_id") || key.equalsIgnoreCase("documents")) { postBodyFollower.document_id = id;
            } else if (key.equalsIgnoreCase("birthdayMembership_id") || key.equalsIgnoreCase("birthdays")) { postBodyFollower.birthdayMembership_id = id;
            } else if (key.equalsIgnoreCase("survey_id") || key.equalsIgnoreCase("surveys")) { postBodyFollower.survey_id = id;
            } else if (key.equalsIgnoreCase("album_id") || key.equalsIgnoreCase("albums")) { postBodyFollower.album_id = id;
            } else { Log.e("VolleyFeedLoader", "No key found for id"); }
        }

        // The optional date is formatted with a literal Z suffix and sent as dueDate.
        if (dateTime != null) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            postBodyFollower.dueDate = simpleDateFormat.format(dateTime.toDate());
        }

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.POST, url, KeyId.class, headers, postBodyFollower, onSetFollowerResult(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * The new follower id goes to the first matching screen, or the KeyId itself to a
     * VolleyFeedListener.
     */
    private Response.Listener<KeyId> onSetFollowerResult() {
        return new Response.Listener<KeyId>() {
            @Override
            public void onResponse(KeyId keyId) {
                Log.i("VolleyFeedLoader", "Following");
                if (listener.getClass() == FollowViewHelper.class) {
                    ((FollowViewHelper) listener).onSetFollowerResult(keyId.get_id());
                } else if (listener.getClass() == SurveyFragment.class) {
                    ((SurveyFragment) listener).onSetFollowerResult(keyId.get_id());
                } else if (listener.getClass() == FragmentPregnancyCalendar.class) {
                    ((FragmentPregnancyCalendar) listener).onSetFollowerResult(keyId.get_id());
                } else if (listener instanceof VolleyFeedLoader.VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(keyId); }
            }
        };
    }

    public void deleteFollower(String id) {
        // Stops following by follower id.
        String url  = UtilServer.getHost() + "communities/" + community_id + "/followers/" + id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, onDeleteFollowerResult(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Same listener routing as the follow result.
     */
    private Response.Listener<Void> onDeleteFollowerResult() {
        return new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d("VolleyFeedLoader", "Stop following");
                if (listener.getClass() == FollowViewHelper.class) {
                    ((FollowViewHelper) listener).onDeleteFollowerResult();
                } else if (listener.getClass() == SurveyFragment.class) {
                    ((SurveyFragment) listener).onDeleteFollowerResult();
                } else if (listener.getClass() == FragmentPregnancyCalendar.class) {
                    ((FragmentPregnancyCalendar) listener).onDeleteFollowerResult();
                } else if (listener instanceof VolleyFeedLoader.VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(response); }
            }
        };
    }

    public void getNotification(String id) {
        // Reads one notification. Without a NOTIFICATIONS module the splash screen is still told,
        // with null, so its start flow can continue.
        Module module = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (module == null || module.get_id() == null) {
            if (listener instanceof ActSplashscreen) { ((ActSplashscreen) listener).onNotificationResult(null); }
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/my_notifications/" + id;
        volleyRequestQueue.add(new GsonRequest<>(url, Notification.class, headers, resultGetNotification(), resultErrorListener(url)));
    }

    private Response.Listener<Notification> resultGetNotification() {
        return new Response.Listener<Notification>() {
            @Override
            public void onResponse(Notification notification) {
                Log.d("VolleyFeedLoader", notification.getClass().getSimpleName() + " fetched");
                // Cached. Only the splash screen receives it.
                DataController.getInstance().setNotification(notification);
                if (listener instanceof ActSplashscreen) { ((ActSplashscreen) listener).onNotificationResult(notification); }
            }
        };
    }

    public void getEvent(String eventId) {
        // Loads one event.
        String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + eventId;
        volleyRequestQueue.add(new GsonRequest<>(url, Event.class, headers, resultGetEvent(), resultErrorListener(url)));
    }

    private Response.Listener<Event> resultGetEvent() {
        return new Response.Listener<Event>() {
            @Override
            public void onResponse(Event event) {
                Log.d("VolleyFeedLoader", event.getClass().getSimpleName() + " fetched");
                DataController.getInstance().setEvent(event);
                // Two independent ifs: a listener that is both a splash screen and a
                // VolleyFeedListener is told twice.
                if (listener instanceof ActSplashscreen) { ((ActSplashscreen) listener).onEventResult(); }
                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(event); }
            }
        };
    }

    public void getMeEvents() {
        // Events the user is involved in, through the v2/me path.
        String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/events";
        volleyRequestQueue.add(new GsonRequest<>(url, Event[].class, headers, onGetMeEvents(), resultErrorListener(url)));
    }

    private Response.Listener<Event[]> onGetMeEvents() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] events) {
                Log.d("VolleyFeedLoader", events.getClass().getSimpleName() + " fetched: " + events.length);
                // Replaces the same events cache that getEvents fills.
                DataController.getInstance().setEvents(Arrays.asList(events));
                if (listener instanceof VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(events); }
            }
        };
    }

    public void getMyNotifications() {
        // Without a NOTIFICATIONS module only the splash screen is told, with null.
        Module module = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (module == null || module.get_id() == null) {
            if (listener instanceof ActSplashscreen) { ((ActSplashscreen) listener).onNotificationResult(null); }
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/my_notifications/";
        volleyRequestQueue.add(new GsonRequest<>(url, Notification[].class, headers, resultMembershipNotifications(), resultErrorListener(url)));
    }

    /**
     * The array goes to a VolleyFeedListener. Nothing is cached.
     */
    private Response.Listener<Notification[]> resultMembershipNotifications() {
        return new Response.Listener<Notification[]>() {
            @Override
            public void onResponse(Notification[] notifications) {
                Log.d("VolleyFeedLoader", notifications.getClass().getSimpleName() + " fetched: " + notifications.length);
                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(notifications); }
            }
        };
    }

    public void deleteMyNotification(String id) {
        // Deletes one of the user's notifications. A missing module means nothing is sent.
        Module module = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (module == null) { return; }
        String module_id = module.get_id();
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/my_notifications/" + id;
        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, ObjectId.class, headers, null, new SocieResponseListener<ObjectId>(), resultErrorListener(url)));
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void getBirthdays(String module_id) {
        // Birthdays within a module.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/birthdays/";
        volleyRequestQueue.add(new GsonRequest<>(url, Birthday[].class, headers, resultGetBirthdays(), resultErrorListener(url)));
    }

    /**
     * The array goes to a VolleyFeedListener unchanged.
     */
    private Response.Listener<Birthday[]> resultGetBirthdays() {
        return new Response.Listener<Birthday[]>() {
            @Override
            public void onResponse(Birthday[] birthdays) {
                Log.d("VolleyFeedLoader", birthdays.getClass().getSimpleName() + " fetched: " + birthdays.length);
                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(birthdays); }
            }
        };
    }

    /**
     * Base for listeners that want the default failure handling: an error snackbar, given a
     * context.
     */
    public abstract static class SocieVolleyFeedListener <E> implements VolleyFeedListener<E> {
        private Context context;

        /**
         * Without a context the snackbar helper receives null unless resultErrorListener supplies
         * one through the three-argument method.
         */
        protected SocieVolleyFeedListener() { }
        protected SocieVolleyFeedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            // Stays silent only for 401 with no parsed message. 401 with a message, or 500 with
            // none, still shows the snackbar.
            if (statusCode != 401 || errorMessage != null) {
                SnackbarHelper.showSocieErrorSnackbar(context, errorMessage);
            }
        }

        /**
         * Called by resultErrorListener with the loader's context, which then replaces any context
         * set at construction.
         */
        public void onRequestFailed(Context context, int statusCode, ErrorMessage errorMessage) {
            this.context = context;
            onRequestFailed(statusCode, errorMessage);
        }
    }

    public void getMentionableMembershipsSearch(String moduleId, String query) {
        // Memberships that can be mentioned, found by encoded query within a module.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/mentionable_memberships/search?q=" + Uri.encode(query);

        GsonRequest<MentionableMembershipResponse[]> gsonRequest = new GsonRequest<>(url, MentionableMembershipResponse[].class, headers, new SocieResponseListener<MentionableMembershipResponse[]>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void getMeInvites(String inviteId) {
        // Loads an invite by id for the current user.
        String url = UtilServer.getHost() + "v2/me//invites/" + inviteId;

        GsonRequest<InviteResponse> gsonRequest = new GsonRequest<>(url, InviteResponse.class, headers, new SocieResponseListener<InviteResponse>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void postMeInvite(String inviteCode, InviteInput inviteInput) {
        // Accepts or answers an invite by code with the given input.
        String url = UtilServer.getHost() + "v2/me//invites/" + inviteCode;

        try {
            GsonRequest<ObjectId> gsonPostRequest = new GsonRequest<>(Request.Method.POST, url, ObjectId.class, headers, inviteInput, new SocieResponseListener<ObjectId>(), resultErrorListener(url));
            volleyRequestQueue.add(gsonPostRequest);
        } catch (IOException ioe) {
            FirebaseCrashlytics.getInstance().recordException(ioe);
        }
    }

    public void getMeInviteRequests() {
        // The user's pending invite requests.
        String url = UtilServer.getHost() + "v2/me//invite_requests/";

        GsonRequest<InviteRequestResponse[]> gsonRequest = new GsonRequest<>(url, InviteRequestResponse[].class, headers, new SocieResponseListener<InviteRequestResponse[]>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void deleteMeInviteRequest(String requestId) {
        // Deletes one invite request by id.
        String url = UtilServer.getHost() + "v2/me//invite_requests/" + requestId;

        try {
            GsonRequest<ObjectId> gsonDeleteRequest = new GsonRequest<ObjectId>(Request.Method.DELETE, url, ObjectId.class, headers, null, new SocieResponseListener<ObjectId>(), resultErrorListener(url));
            volleyRequestQueue.add(gsonDeleteRequest);
        } catch (IOException ioe) {
            FirebaseCrashlytics.getInstance().recordException(ioe);
        }
    }

    public void getRkkMemberForInput(PostBodyRKK rkkBody) {
        // Looks up a member in an external register with the given body. Failures use their own
        // handler rather than resultErrorListener.
        String url = UtilServer.getHost() + "communities/" + community_id + "/rkk_member";

        try {
            GsonRequest<RkkMember> gsonPostRequest = new GsonRequest<>(Request.Method.POST, url, RkkMember.class, headers, rkkBody, onRkkMemberForInput(), failedRkkMemberForInput());
            volleyRequestQueue.add(gsonPostRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<RkkMember> onRkkMemberForInput() {
        return new Response.Listener<RkkMember>() {
            @Override
            public void onResponse(RkkMember response) {
                Log.i("VolleyFeedLoader", "RKK Member for input result");

                // A response without REL_ID counts as no match: nothing is cached and the fragment
                // gets the empty callback.
                if (response != null && response.getREL_ID() != null) {
                    DataController dc = DataController.getInstance();
                    dc.setRkkMember(response);

                    if (listener.getClass() == FragmentRkkMember.class) {
                        ((FragmentRkkMember)listener).onRkkMemberForInput();
                    }
                } else {
                    if (listener.getClass() == FragmentRkkMember.class) {
                        ((FragmentRkkMember)listener).onRkkMemberForInputEmpty();
                    }
                }
            }
        };
    }

    /**
     * Only FragmentRkkMember is told of failure, with status 0 when no response came. Nothing is
     * logged to Crashlytics.
     */
    private Response.ErrorListener failedRkkMemberForInput() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }

                if (listener.getClass() == FragmentRkkMember.class) {
                    ((FragmentRkkMember)listener).failedRkkMemberForInput(statusCode);
                }
            }
        };
    }

    public void getInteractiveGroups(String moduleId) {
        // Interactive groups of any module type.
        getInteractiveGroups(moduleId, null);
    }

    public void getInteractiveGroups(String moduleId, String moduleType) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/interactive_groups";
        // The module type filter is appended raw as the only query parameter.
        if (moduleType != null) {
            url += "?moduleType=" + moduleType;
        }

        GsonRequest<AppendedGroup[]> gsonRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void getGroupsTimeline(String moduleId, int skip) {
        // Timeline page of 10 moments, starting after skip entries.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/groups_timeline?limit=10&skip=" + skip;

        GsonRequest<Moment[]> gsonRequest = new GsonRequest<>(url, Moment[].class, headers, new SocieResponseListener<Moment[]>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    /**
     * Turns a Volley error into a status code, 0 when no response came (timeout, no connection),
     * and reports it. Every call records a Crashlytics exception together with the URL.
     */
    private int getErrorStatusCode(VolleyError error, String url) {
        int statusCode = 0;
        String exception = "";
        if (error.networkResponse != null) {
            // The exception header from the response is only used in the log line below.
            exception = error.networkResponse.headers.get("exception");
            statusCode = error.networkResponse.statusCode;
            // In debug builds a 500 also shows a long toast with the Volley message.
            if (UtilServer.inDebugMode() && statusCode == 500) {
                Toast.makeText(context, "DEBUG, HTTP 500: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("Message " + error.getMessage());
        crashlytics.log("URL: " + url);
        crashlytics.recordException(new Exception("resultErrorListener (statusCode=" + statusCode + ")"));

        // Timeouts get an extra log line. Their status is always 0.
        if (error instanceof TimeoutError) {
            Log.e("VolleyFeedLoader", "RESPONSE TIMEOUT: " + statusCode + " " + error.getMessage());
        }
        Log.e("VolleyFeedLoader", "ERROR on URL: " + url);
        Log.e("VolleyFeedLoader", "ERROR statusCode: " + statusCode + ", Message: " + error.getMessage() + ", Exception: " + exception);

        return statusCode;
    }

    /**
     * Default failure handler for almost every call. It reports the error, shows a no-connection
     * toast, routes to the listener's failure method, and in debug builds adds a second toast.
     */
    private Response.ErrorListener resultErrorListener(final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int statusCode = getErrorStatusCode(error, url);

                // A no-connection toast appears only for that exact error class, and never when
                // there is no context.
                if (context != null && error.getClass() == NoConnectionError.class) {
                    // Android 4.4 and older get a different message string than newer versions.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(context, R.string.common_failed_to_connect_old_version, Toast.LENGTH_SHORT ).show();
                    } else {
                        Toast.makeText(context, R.string.common_failed_to_connect, Toast.LENGTH_SHORT ).show();
                    }
                }

                // Screens are matched in this order, and the first match wins. Most of them use
                // exact class checks, so subclasses fall through to the generic branches.
                if (listener != null) {
                    // The splash screen is matched by instanceof and is told only the status.
                    if (listener instanceof ActSplashscreen) {
                        ((ActSplashscreen)listener).requestFailed(statusCode);
                    } else if (listener.getClass() == DetailDonationNewFragment.class) {
                        ((DetailDonationNewFragment)listener).paymentFailed();
                    } else if (listener.getClass() == ChargeNewFragment.class) {
                        ((ChargeNewFragment)listener).paymentFailed(statusCode);
                    } else if (listener.getClass() == ActCheckout.class) {
                        ((ActCheckout)listener).paymentFailed(statusCode);
                    } else if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                        ((FragmentTennisLadderLeagueStandings)listener).requestFailed();
                    } else if (listener.getClass() == TennisLadderLeagueMatchesFragment.class) {
                        ((TennisLadderLeagueMatchesFragment)listener).requestFailed();
                    } else if (listener.getClass() == DetailTeamFragment.class) {
                        ((DetailTeamFragment)listener).requestFailed();
                    } else if (listener.getClass() == TennisSearchFragment.class) {
                        ((TennisSearchFragment) listener).requestFailed();
                    } else if (listener.getClass() == FragmentPledges.class) {
                        ((FragmentPledges) listener).requestFailed();
                    } else if (listener.getClass() == ActDetailPledge.class) {
                        ((ActDetailPledge) listener).requestFailed();
                    } else if (listener.getClass() == FragmentPledge.class) {
                        ((FragmentPledge) listener).requestFailed();
                    } else if (listener.getClass() == ActPledgeConfirm.class) {
                        ((ActPledgeConfirm) listener).requestFailed();
                    } else if (listener.getClass() == ActPledgeConfirmOld.class) {
                        ((ActPledgeConfirmOld) listener).requestFailed();
                    } else if (listener.getClass() == FragmentMatches.class) {
                        ((FragmentMatches) listener).requestFailed();
                    } else if (listener.getClass() == DocumentFragment.class) {
                        ((DocumentFragment) listener).requestFailed(statusCode);
                    } else if (listener.getClass() == ActTicket.class) {
                        ((ActTicket) listener).requestFailed();
                    } else if (listener.getClass() == ActTicketRegister.class) {
                        ((ActTicketRegister) listener).requestFailed();
                    } else if (listener.getClass() == FragmentKnltb.class) {
                        ((FragmentKnltb) listener).requestFailed();
                    } else if (listener.getClass() == KnltbClubFragment.class) {
                        ((KnltbClubFragment) listener).requestFailed();
                    } else if (listener.getClass() == KnltbPlayerFragment.class) {
                        ((KnltbPlayerFragment) listener).requestFailed();
                    } else if (listener.getClass() == KnltbSearchFragment.class) {
                        ((KnltbSearchFragment) listener).requestFailed();
                    } else if (listener.getClass() == KnltbTeamFragment.class) {
                        ((KnltbTeamFragment) listener).requestFailed();
                    } else if (listener.getClass() == KnltbTeamMatchFragment.class) {
                        ((KnltbTeamMatchFragment) listener).requestFailed();
                    } else if (listener.getClass() == KnltbTournamentFragment.class) {
                        ((KnltbTournamentFragment) listener).requestFailed();
                    } else if (listener.getClass() == DialogMembershipsSelect.class) {
                        ((DialogMembershipsSelect) listener).requestFailed();
                    } else if (listener.getClass() == FragmentTennisReservationUpdate.class) {
                        ((FragmentTennisReservationUpdate) listener).requestFailed(statusCode, getParsedErrorMessage(error));
                    } else if (listener instanceof TennisCourtReservationFragment) {
                        ((TennisCourtReservationFragment) listener).requestFailed();
                    } else if (listener.getClass() == FragmentTennisCourts.class) {
                        ((FragmentTennisCourts) listener).requestFailed();
                    } else if (listener.getClass() == TennisCourtReservationsFragment.class) {
                        ((TennisCourtReservationsFragment) listener).requestFailed();
                    } else if (listener.getClass() == FragmentHockeyDwf.class) {
                        ((FragmentHockeyDwf) listener).requestFailed();
                    } else if(listener.getClass() == MembershipQrCodeFragment.class) {
                        ((MembershipQrCodeFragment) listener).requestFailed();
                    } else if(listener.getClass() == ActMembershipQrCodeScanner.class){
                        ((ActMembershipQrCodeScanner) listener).requestFailed();
                    } else if(listener.getClass() == FragmentDonationsCheckout.class) {
                        ((FragmentDonationsCheckout) listener).requestFailed(statusCode);
                    } else if (listener.getClass() == SurveyFragment.class) {
                        ((SurveyFragment) listener).requestFailed(statusCode);
                    } else if (listener.getClass() == FragmentArticle.class) {
                        ((FragmentArticle) listener).requestFailed(statusCode);
                    } else if(listener.getClass() == FragmentShareMoment.class) {
                        ((FragmentShareMoment) listener).onRequestFailed(statusCode);
                    } else if (listener.getClass() == FragmentComments.class) {
                        ((FragmentComments) listener).onRequestFailed();
                    } else if (listener.getClass() == FragmentEmoji.class) {
                        ((FragmentEmoji) listener).onRequestFailed();
                    } else {
                        // Generic fallback. SocieVolleyFeedListener is checked first so it
                        // receives the context for its snackbar. Plain VolleyFeedListeners get the
                        // status and the parsed body.
                        if (listener instanceof SocieVolleyFeedListener) {
                            ((SocieVolleyFeedListener) listener).onRequestFailed(context, statusCode, getParsedErrorMessage(error));
                        } else if (listener instanceof VolleyFeedListener) {
                            ((VolleyFeedListener) listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                        } else {
                            Log.e("VolleyFeedLoader", "No failed handler defined");
                        }
                    }
                }

                // Debug-only toast showing the status and message, after the listener has been
                // told.
                if (UtilServer.inDebugMode() && context != null) {
                    Toast.makeText(context, "DEBUG, RESPONSE ERROR: " + statusCode + " " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Parses the response body as a JSON ErrorMessage. Returns null when there is no response, or
     * when the body is not valid JSON for that class.
     */
    private ErrorMessage getParsedErrorMessage(VolleyError error) {
        ErrorMessage errorMessage = null;

        try {
            if (error.networkResponse != null) {
                String message;

                // Android 4.4 and newer decode the body as UTF-8. Older versions use the platform
                // default charset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    message = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                } else {
                    message = new String(error.networkResponse.data, Charset.defaultCharset());
                }

                // A new Jackson mapper for each parse.
                ObjectMapper objectMapper = new ObjectMapper();
                errorMessage = objectMapper.readValue(message, ErrorMessage.class);
            }
        } catch (Exception e) {
            // Parse failures are recorded and swallowed, so callers just see null.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            Log.e("VolleyFeedLoader", "Failed to read errorMessage: " + e.getMessage());
        }

        // On Android below 5.0 a no-connection error caused by a ProtocolException, with no parsed
        // body, gets a made-up message that names version 5.0 as required.
        if (errorMessage == null && error instanceof NoConnectionError && error.getCause() instanceof ProtocolException && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            errorMessage = new ErrorMessage();
            errorMessage.setErrorMessage(context.getString(R.string.common_requires_android_version, "5.0"));
        }

        return errorMessage;
    }

}
