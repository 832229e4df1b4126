package nl.alvinor.socie.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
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

public class VolleyFeedLoader {

    private static final String TAG = "VolleyFeedLoader";

    private Context context;
    private SharedPreferences prefs;
    private static RequestQueue volleyRequestQueue;
    private static boolean isRefreshingToken;

    private Object listener;
    private Map<String, String> headers;
    private String community_id;

    private static final String COOKIE_KEY = "Cookie";

    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        @SuppressWarnings("unchecked")
        public void onResponse(T response) {
            if(listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<T>)listener).onResponse(response);
            }
        }
    }

    public interface VolleyFeedListener<E> {
        void onResponse(E response);
        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    public VolleyFeedLoader(Object resultListener, Context context) {
        init(resultListener, context, null);
    }

    public VolleyFeedLoader(Object resultListener, Context context, String community_id) {
        init(resultListener, context, community_id);
    }

    private void init(Object resultListener, Context context, String community_id) {
        if(context == null) {
            Exception e = new Exception("VolleyFeedLoader without context");
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        listener = resultListener;

        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

        if(community_id == null) {
            this.community_id = prefs.getString("community_id", null);
        } else {
            this.community_id = community_id;
        }

        if(CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        CookieHandler cookieHandler = CookieHandler.getDefault();

        if(volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(this.context);
            // Queued Gson requests get the context handed to them
            volleyRequestQueue.addRequestEventListener((request, event) -> {
                if(event == 0 && request instanceof GsonRequest) {
                    ((GsonRequest<?>) request).setContext(context);
                }
            });
        }

        headers = new HashMap<>();

        if(SocieAuthHandler.getInstance().getSocieToken() != null) {
            headers.put("Authorization", "bearer " + SocieAuthHandler.getInstance().getSocieToken());
        }
        headers.put("Accept", "application/json");
        headers.put("Platform", "Android");
        headers.put("Language", Locale.getDefault().toString());

        if(DataController.getInstance().getMeMembership() != null) {
            headers.put("membership_id", DataController.getInstance().getMeMembership().get_id());
        }

        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);

            String packageName = Util.getBasePackageName(context);
            headers.put("AppBundle", packageName);
            headers.put("AppVersion", pInfo.versionName);
            headers.put("AppBuild", String.valueOf(pInfo.versionCode));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        if(cookieHandler instanceof CookieManager) {
            List<HttpCookie> cookies = ((CookieManager)cookieHandler).getCookieStore().getCookies();

            StringBuilder cookieHeaderValue = new StringBuilder();

            for (HttpCookie cookie : cookies) {
                if (cookieHeaderValue.length() > 0)
                    cookieHeaderValue.append(";");
                cookieHeaderValue.append(cookie.getName());
                cookieHeaderValue.append('=');
                cookieHeaderValue.append(cookie.getValue());
            }
            headers.put(COOKIE_KEY, cookieHeaderValue.toString());
        }

        SocieAuthHandler.getInstance().shouldRefreshToken(this.context);
    }

    public void cancelAll() {
        volleyRequestQueue.cancelAll(request -> true);
    }

    public void addRequest(GsonRequest<?> request) {
        if(volleyRequestQueue != null) {
            volleyRequestQueue.add(request);
        }
    }

    public void getServerPing(final int retryCounter) {
        final String url = UtilServer.getHost() + "public/ping";
        GsonRequest<Void> request = new GsonRequest<>(url
                , Void.class
                , headers
                , new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                Log.d(TAG, "Server Ping");
                if(listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onPingSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Failed to ping: " + error.getMessage());
                if(retryCounter < 10) {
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
        final String url = UtilServer.getHost() + "v2/auth/register";
        try {
            GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, headers, registerInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void resendValidation() {
        final String url = UtilServer.getHost() + "v2/auth/resend_validation";
        GsonRequest<Void> request = new GsonRequest<>(url
                , Void.class
                , headers
                , new SocieResponseListener<>()
                , resultErrorListener(url));

        volleyRequestQueue.add(request);
    }

    public void getPregnancyCalendar(DateTime date) {
        String url = UtilServer.getHost() + "public/pregnancy_calendar";
        if(date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            String dateString = sdf.format(date.toDate());
            url = UtilServer.addUrlParam(url, "dueDate", dateString);
        }

        GsonRequest<PregnancyWeek[]> request = new GsonRequest<>(url
                , PregnancyWeek[].class
                , headers
                , new Response.Listener<PregnancyWeek[]>() {
            @Override
            public void onResponse(PregnancyWeek[] response) {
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
                if(listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<OverviewWidgetResponse[]>)listener).onResponse(response);
                }
            }
        };
    }

    public void sendRecoverEmail(String email) {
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
        String url = UtilServer.getHost() + "v2/auth/change_password";
        try {
            GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, headers, changePasswordInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void refreshToken() {
        refreshToken(null);
    }

    public void refreshToken(String acceptPolicyId) {
        refreshToken(acceptPolicyId, false);
    }

    public void forceRefreshToken() {
        refreshToken(null, true);
    }

    private void refreshToken(String acceptPolicyId, boolean force) {
        if(isRefreshingToken) {
            if(force) {
                volleyRequestQueue.addRequestEventListener(new OnRefreshTokenFinishedListener());
            }
            return;
        }

        String refreshUrl = UtilServer.getHost() + "v2/auth/refresh_token";
        final String url = acceptPolicyId != null ? refreshUrl + "?acceptPolicy=" + acceptPolicyId : refreshUrl;
        SecurePreferences securePreferences = new SecurePreferences(this.context);
        RefreshTokenInput refreshTokenInput = new RefreshTokenInput(securePreferences.getString("AUTH_REFRESH_TOKEN"));
        isRefreshingToken = true;
        try {
            GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, headers, refreshTokenInput,
                    response -> {
                        if (listener instanceof VolleyFeedListener) {
                            ((VolleyFeedListener<AuthResponse>) listener).onResponse(response);
                        }
                        isRefreshingToken = false;
                    },
                    error -> {
                        resultErrorListener(url).onErrorResponse(error);
                        isRefreshingToken = false;
                    });
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void login(LoginInput loginInput) {
        login(loginInput, null);
    }

    public void login(LoginInput loginInput, String acceptPolicyId) {
        String loginUrl = UtilServer.getHost() + "v2/auth/login";
        final String url = acceptPolicyId != null ? loginUrl + "?acceptPolicy=" + acceptPolicyId : loginUrl;

        try {
            GsonRequest<AuthResponse> request = new GsonRequest<>(Request.Method.POST, url, AuthResponse.class, headers, loginInput, new SocieResponseListener<>(), (VolleyError error) -> {
                int statusCode = 0;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                if (statusCode != 412 && statusCode != 426) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("membership_id");
                    editor.apply();
                }
                resultErrorListener(url).onErrorResponse(error);
            });
            volleyRequestQueue.add(request);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void deleteUser(final String password) {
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
        final String url = UtilServer.getHost() + "v2/me/memberships_available/";
        GsonRequest<UserMemberships[]> request = new GsonRequest<>(url
                , UserMemberships[].class
                , headers
                , new SocieResponseListener<>()
                , resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    public void registerUserMemberships(final String community_id) {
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
        final String url = UtilServer.getHost() + "users/" + SocieAuthHandler.getInstance().getUser_id() + "/devices";

        PostBodyDevice postBody = new PostBodyDevice();
        postBody.user_id = SocieAuthHandler.getInstance().getUser_id();
        postBody.osName = "Android";
        postBody.osVersion = Build.VERSION.RELEASE;
        postBody.deviceManufacturer = Build.MANUFACTURER;
        postBody.deviceName = Build.MODEL;
        postBody.firebaseToken = firebaseToken;
        postBody.firebaseProjectId = FirebaseApp.getInstance().getOptions().getProjectId();

        try {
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
        Object postBody = new Object() {
            final boolean isPushEnabled = is_push_enabled;
        };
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
        final String url = UtilServer.getHost() + "communities/" + community_id;
        GsonRequest<Community> request = new GsonRequest<>(url
                , Community.class
                , headers
                , resultCommunity()
                , resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private Response.Listener<Community> resultCommunity() {
        return new Response.Listener<Community>() {
            @Override
            public void onResponse(Community response) {
                Log.d(TAG, response.getClass().getSimpleName() + " fetched");
                DataController.getInstance().setCommunity(response);

                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onCommunityResult(response);
                } else if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Community>)listener).onResponse(response);
                }
            }
        };
    }

    public void getCommunityByAppId(String appIdAndroid) {
        final String url = UtilServer.getHost() + "communities/?appIdAndroid=" + appIdAndroid;
        GsonRequest<Community[]> request = new GsonRequest<>(url
                , Community[].class
                , headers
                , new SocieResponseListener<>()
                , resultErrorListener(url));
        volleyRequestQueue.add(request);
    }

    private class OnRefreshTokenFinishedListener implements RequestQueue.RequestEventListener {
        @Override
        public void onRequestEvent(Request<?> request, int event) {
            if (request != null && request.getUrl() != null && request.getUrl().contains("/refresh_token") && event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                forceRefreshToken();
                volleyRequestQueue.removeRequestEventListener(this);
            }
        }
    }

}
