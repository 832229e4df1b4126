package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.SurveyFragment;
import nl.alvinor.socie.act_tennis.KnltbClubFragment;
import nl.alvinor.socie.act_tennis.KnltbPlayerFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamFragment;
import nl.alvinor.socie.fragment.FragmentKnltbFavorites;
import nl.alvinor.socie.fragment.FragmentPregnancyCalendar;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.model.Birthday;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.Favorite;
import nl.alvinor.socie.model.Follower;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.post.PostBodyFavorite;
import nl.alvinor.socie.model.post.PostBodyFollower;
import nl.alvinor.socie.model.post.PostBodyTicket;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;

public class VolleyFeedLoader {
    private static RequestQueue volleyRequestQueue;

    private Map<String, String> headers;
    private String community_id;
    private Object listener;

    public interface VolleyFeedListener<E> {
        void onResponse(E data);
        void onRequestFailed(int errorCode, ErrorMessage message);
    }

    // Ticket register endpoints
    public void addTicketRegister(String type, String message, String ticketMembershipId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tickets";
        if (DataController.getInstance().getMeMembership() == null || DataController.getInstance().getMeMembership().getPerson() == null) { return; }

        PostBodyTicket postBodyTicket = new PostBodyTicket();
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
                DataController.getInstance().setFavorites(Arrays.asList(favorites));
                if (listener.getClass() == FragmentKnltbFavorites.class) { ((FragmentKnltbFavorites) listener).onFavoritesResult(); }
            }
        };
    }

    public void getFavorites(String key, String id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";
        if (DataController.getInstance().getMeMembership() == null) { return; }

        url += "?" + key + "=" + id;
        url += "&membership_id=" + DataController.getInstance().getMeMembership().get_id();

        volleyRequestQueue.add(new GsonRequest<>(url, Favorite[].class, headers, resultFavoritesByKey(), resultErrorListener(url)));
    }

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

    public void setFavorite(String key, String id) { setFavorite(key, id, null, null); }

    public void setFavorite(String key, String id, String label, String text) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/favorites";
        if (DataController.getInstance().getMeMembership() == null) { return; }

        PostBodyFavorite postBodyFavorite = new PostBodyFavorite();
        postBodyFavorite.membership_id = DataController.getInstance().getMeMembership().get_id();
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
        String url  = UtilServer.getHost() + "communities/" + community_id + "/favorites/" + id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, onDeleteFavoriteResult(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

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
        if (key != null && id != null) {
            if (key.equalsIgnoreCase("news")) { key = "news_id"; }
            if (key.equalsIgnoreCase("documents")) { key = "document_id"; }
            if (key.equalsIgnoreCase("moments")) { key = "moment_id"; }
            if (key.equalsIgnoreCase("photos")) { key = "photo_id"; }
            url += "&" + key + "=" + id;
        }
        if (type != null) { url += "&type=" + type; }

        volleyRequestQueue.add(new GsonRequest<>(url, Follower[].class, headers, resultFollower(), resultErrorListener(url)));
    }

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

    public void setFollower(String id, String type) { setFollower(id, type, null, null, null); }

    public void setFollower(String id, String type, DateTime dateTime) { setFollower(id, type, null, null, dateTime); }

    public void setFollower(String module_id, String type, String key, String id) { setFollower(module_id, type, key, id, null); }

    private void setFollower(String module_id, String type, String key, String id, DateTime dateTime) {
        String url  = UtilServer.getHost() + "communities/" + community_id + "/followers";
        if (DataController.getInstance().getMeMembership() == null) { return; }

        PostBodyFollower postBodyFollower = new PostBodyFollower();
        postBodyFollower.module_id = module_id;
        postBodyFollower.membership_id = DataController.getInstance().getMeMembership().get_id();
        postBodyFollower.type = type;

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
        String url  = UtilServer.getHost() + "communities/" + community_id + "/followers/" + id;

        try {
            volleyRequestQueue.add(new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null, onDeleteFollowerResult(), resultErrorListener(url)));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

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
                DataController.getInstance().setNotification(notification);
                if (listener instanceof ActSplashscreen) { ((ActSplashscreen) listener).onNotificationResult(notification); }
            }
        };
    }

    public void getEvent(String eventId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/events/" + eventId;
        volleyRequestQueue.add(new GsonRequest<>(url, Event.class, headers, resultGetEvent(), resultErrorListener(url)));
    }

    private Response.Listener<Event> resultGetEvent() {
        return new Response.Listener<Event>() {
            @Override
            public void onResponse(Event event) {
                Log.d("VolleyFeedLoader", event.getClass().getSimpleName() + " fetched");
                DataController.getInstance().setEvent(event);
                if (listener instanceof ActSplashscreen) { ((ActSplashscreen) listener).onEventResult(); }
                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(event); }
            }
        };
    }

    public void getMeEvents() {
        String url = UtilServer.getHost() + "v2/me/communities/" + community_id + "/events";
        volleyRequestQueue.add(new GsonRequest<>(url, Event[].class, headers, onGetMeEvents(), resultErrorListener(url)));
    }

    private Response.Listener<Event[]> onGetMeEvents() {
        return new Response.Listener<Event[]>() {
            @Override
            public void onResponse(Event[] events) {
                Log.d("VolleyFeedLoader", events.getClass().getSimpleName() + " fetched: " + events.length);
                DataController.getInstance().setEvents(Arrays.asList(events));
                if (listener instanceof VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(events); }
            }
        };
    }

    public void getMyNotifications() {
        Module module = DataController.getInstance().getModuleByType("NOTIFICATIONS");
        if (module == null || module.get_id() == null) {
            if (listener instanceof ActSplashscreen) { ((ActSplashscreen) listener).onNotificationResult(null); }
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/my_notifications/";
        volleyRequestQueue.add(new GsonRequest<>(url, Notification[].class, headers, resultMembershipNotifications(), resultErrorListener(url)));
    }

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


    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T data) {
            if (listener instanceof VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(data); }
        }
    }

    public void getBirthdays(String module_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module_id + "/birthdays/";
        volleyRequestQueue.add(new GsonRequest<>(url, Birthday[].class, headers, resultGetBirthdays(), resultErrorListener(url)));
    }

    private Response.Listener<Birthday[]> resultGetBirthdays() {
        return new Response.Listener<Birthday[]>() {
            @Override
            public void onResponse(Birthday[] birthdays) {
                Log.d("VolleyFeedLoader", birthdays.getClass().getSimpleName() + " fetched: " + birthdays.length);
                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) { ((VolleyFeedListener) listener).onResponse(birthdays); }
            }
        };
    }

}
