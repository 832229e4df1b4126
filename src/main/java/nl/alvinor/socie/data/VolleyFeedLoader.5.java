package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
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
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityGetInput;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.model.allunited.activities.AllUnitedActivityRegisterManyInput;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class VolleyFeedLoader {

    private static RequestQueue volleyRequestQueue;
    private Object listener;
    private String community_id;

    private Map<String, String> headers;

    public void postAllUnitedPrivacyData(Map<Object, Object> data) {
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

                if (listener.getClass() == MembershipQrCodeFragment.class) {
                    ((MembershipQrCodeFragment) listener).onAllunitedQrCodeResult(result);
                }
            }
        };
    }

    public void getAllUnitedQrCodeCheck(String qr) {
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

                if (listener.getClass() == ActMembershipQrCodeScanner.class) {
                    ((ActMembershipQrCodeScanner) listener).onAllunitedQrCodeCheckResult(result);
                }
            }
        };
    }

    public void getAllUnitedTeam(final AppendedGroup group) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_team/";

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

    public void setAllUnitedFavorite(final AppendedGroup group, final boolean bool) {
        if (group == null) return;

        String url = UtilServer.getHost() +"communities/"+community_id+"/allunited_favorite/";

        PostBodyAllUnited postBodyAllUnitedFavorite = new PostBodyAllUnited();

        postBodyAllUnitedFavorite.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        postBodyAllUnitedFavorite.register = bool;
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
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_ladder_leagues/"+id;

        GsonRequest<LadderLeagueStanding> gsonRequest = new GsonRequest<>(url, LadderLeagueStanding.class, headers, resultLadderLeagueStanding(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<LadderLeagueStanding> resultLadderLeagueStanding() {
        return new Response.Listener<LadderLeagueStanding>() {

            @Override
            public void onResponse(LadderLeagueStanding result) {
                Log.d("VolleyFeedLoader", result.getClass().getSimpleName() + " fetched");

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

        DateTime dateTimeStart = forDateTime.withDayOfMonth(1).withTimeAtStartOfDay().withZone(DateTimeZone.UTC);
        DateTime dateTimeEnd = forDateTime.withDayOfMonth(forDateTime.dayOfMonth().getMaximumValue()).withHourOfDay(23).withMinuteOfHour(59).withZone(DateTimeZone.UTC);

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleCode + "/allunited_shifts";

        if (dateTimeStart != null)
            url += "?from=" + dateTimeStart.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        if (dateTimeEnd != null)
            if (dateTimeStart == null)
                url += "?until=" + dateTimeEnd.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            else
                url += "&until=" + dateTimeEnd.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        GsonRequest<AllUnitedShift[]> gsonRequest = new GsonRequest<>(url, AllUnitedShift[].class, headers, onGetAllUnitedShiftsResult(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<AllUnitedShift[]> onGetAllUnitedShiftsResult() {
        return new Response.Listener<AllUnitedShift[]>() {

            @Override
            public void onResponse(AllUnitedShift[] result) {
                Log.d("VolleyFeedLoader", result.getClass().getSimpleName() + " fetched: " + result.length);

                DataController.getInstance().addAllUnitedShifts(result);

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<AllUnitedShift[]>) listener).onResponse(result);
                }
            }
        };
    }

    public void getAllUnitedShift(String moduleCode, String shiftId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleCode + "/allunited_shifts/" + shiftId;

        GsonRequest<AllUnitedShift> gsonRequest = new GsonRequest<>(url, AllUnitedShift.class, headers, onGetAllUnitedShiftResult(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<AllUnitedShift> onGetAllUnitedShiftResult() {
        return new Response.Listener<AllUnitedShift>() {

            @Override
            public void onResponse(AllUnitedShift result) {
                Log.d("VolleyFeedLoader", result.getClass().getSimpleName() + " fetched");

                DataController.getInstance().addAllUnitedShift(result);

                if (listener instanceof VolleyFeedLoader.VolleyFeedListener) {
                    ((VolleyFeedListener<AllUnitedShift>) listener).onResponse(result);
                }
            }
        };
    }

    public void registerAllUnitedShift(String moduleCode, final AllUnitedShift allUnitedShift) {
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_shifts/register";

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
            DateTime dateTime = startDate.toDateTimeAtStartOfDay().withZone(DateTimeZone.UTC);
            url += "?from=" + dateTime;
        }

        if (endDate != null) {
            DateTime dateTime = endDate.toDateTimeAtStartOfDay().minusMillis(1).withZone(DateTimeZone.UTC);
            url += startDate == null ? "?" : "&";
            url += "until=" + dateTime;
        }

        GsonRequest<AllUnitedActivity[]> gsonRequest = new GsonRequest<>(url, AllUnitedActivity[].class, headers, onGetAllUnitedActivities(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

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
        String url = UtilServer.getHost() + "v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_activity";

        AllUnitedActivityGetInput getInput = new AllUnitedActivityGetInput();
        getInput.activityId = activityId;

        try {
            GsonRequest<AllUnitedActivity> gsonRequest = new GsonRequest<>(Request.Method.POST, url, AllUnitedActivity.class, headers, getInput, onGetAllUnitedActivity(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (IOException e) {
        }
    }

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
        String url = UtilServer.getHost() +"v2/app/communities/"+community_id+"/modules/"+moduleCode+"/allunited_activities/register/many";

        Collection<AllUnitedActivityRegisterInput> rootAttendace = new ArrayList<>();

        for (AllUnitedActivityAttendance attendance : activity.attendants) {
            AllUnitedActivityRegisterInput registerInput = new AllUnitedActivityRegisterInput();

            registerInput.activityId = activity.id;
            registerInput.attendanceId = attendance.attendanceId;
            registerInput.externalReference = attendance.externalReference;
            registerInput.category = attendance.trainerCategory;
            registerInput.comment = attendance.trainerComment;

            rootAttendace.add(registerInput);
        }

        AllUnitedActivityRegisterManyInput registerManyInput = new AllUnitedActivityRegisterManyInput();
        registerManyInput.attendants = rootAttendace.toArray(new AllUnitedActivityRegisterInput[activity.attendants.length]);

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

    private class SocieResponseListener<T> implements Response.Listener<T> {

        @Override
        public void onResponse(T result) {

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<T>) listener).onResponse(result);
            }
        }

    }

    public interface VolleyFeedListener<E> {
        void onResponse(E result);
        void onRequestFailed(int requestCount, ErrorMessage ret);
    }
}
