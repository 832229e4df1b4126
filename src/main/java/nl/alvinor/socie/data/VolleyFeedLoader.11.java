package nl.alvinor.socie.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.ProtocolException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import nl.alvinor.socie.ActCheckout;
import nl.alvinor.socie.ActDetailPledge;
import nl.alvinor.socie.ActMembershipQrCodeScanner;
import nl.alvinor.socie.ActPledgeConfirm;
import nl.alvinor.socie.ActPledgeConfirmOld;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.ActTicketRegister;
import nl.alvinor.socie.ChargeNewFragment;
import nl.alvinor.socie.DetailDonationNewFragment;
import nl.alvinor.socie.DetailTeamFragment;
import nl.alvinor.socie.MembershipQrCodeFragment;
import nl.alvinor.socie.R;
import nl.alvinor.socie.SurveyFragment;
import nl.alvinor.socie.TennisLadderLeagueMatchesFragment;
import nl.alvinor.socie.act_tennis.KnltbClubFragment;
import nl.alvinor.socie.act_tennis.KnltbPlayerFragment;
import nl.alvinor.socie.act_tennis.KnltbSearchFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamMatchFragment;
import nl.alvinor.socie.act_tennis.KnltbTournamentFragment;
import nl.alvinor.socie.act_tennis.TennisCourtReservationFragment;
import nl.alvinor.socie.act_tennis.TennisCourtReservationsFragment;
import nl.alvinor.socie.act_tennis.TennisSearchFragment;
import nl.alvinor.socie.dialog.DialogMembershipsSelect;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentDonationsCheckout;
import nl.alvinor.socie.fragment.FragmentEmoji;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentMatches;
import nl.alvinor.socie.fragment.FragmentPledge;
import nl.alvinor.socie.fragment.FragmentPledges;
import nl.alvinor.socie.fragment.FragmentRkkMember;
import nl.alvinor.socie.fragment.FragmentTennisCourts;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.fragment.FragmentTennisReservationUpdate;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.MentionableMembershipResponse;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.model.invites.InviteRequestResponse;
import nl.alvinor.socie.model.login.InviteInput;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.post.PostBodyRKK;
import nl.alvinor.socie.module.documents.DocumentFragment;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import nl.alvinor.socie.util.UtilServer;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public class VolleyFeedLoader {

    private static RequestQueue volleyRequestQueue;
    private Map<String, String> headers;
    private Context context;
    private Object listener;
    private String community_id;

    public interface VolleyFeedListener <E> {
        void onResponse(E response);
        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    public abstract static class SocieVolleyFeedListener <E> implements VolleyFeedListener<E> {
        private Context context;

        protected SocieVolleyFeedListener() { }
        protected SocieVolleyFeedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            if (statusCode != 401 || errorMessage != null) {
                SnackbarHelper.showSocieErrorSnackbar(context, errorMessage);
            }
        }

        public void onRequestFailed(Context context, int statusCode, ErrorMessage errorMessage) {
            this.context = context;
            onRequestFailed(statusCode, errorMessage);
        }
    }

    private class AllUnitedFavoriteTeamsResponseListener implements Response.Listener<FavoriteTeam[]> {

        @Override
        public void onResponse(FavoriteTeam[] favoriteTeams) {
            DataController dc = DataController.getInstance();
            dc.favoriteTeams = favoriteTeams.clone();

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(favoriteTeams);
            }
        }
    }

    private class SocieResponseListener<T> implements Response.Listener<T> {

        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<T>) listener).onResponse(response);
            }
        }
    }

    private class OnRefreshTokenFinishedListener implements RequestQueue.RequestEventListener {

        @Override
        public void onRequestEvent(Request<?> request, int event) {
            String url = null;
            if (request != null && request.getUrl() != null) {
                url = request.getUrl();
            }
            if (url != null && url.contains("/refresh_token")) {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    forceRefreshToken();
                    volleyRequestQueue.removeRequestEventListener(this);
                }
            }
        }
    }

    private interface UploadFileService {
        @Multipart
        @POST
        Call<KeyId> uploadFile(@Url String url, @HeaderMap Map<String, String> headers, @Part MultipartBody.Part file);
    }

    public void getMentionableMembershipsSearch(String moduleId, String query) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/mentionable_memberships/search?q=" + query;

        GsonRequest<MentionableMembershipResponse[]> gsonRequest = new GsonRequest<>(url, MentionableMembershipResponse[].class, headers, new SocieResponseListener<MentionableMembershipResponse[]>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void getMeInvites(String inviteId) {
        String url = UtilServer.getHost() + "v2/me//invites/" + inviteId;

        GsonRequest<InviteResponse> gsonRequest = new GsonRequest<>(url, InviteResponse.class, headers, new SocieResponseListener<InviteResponse>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void postMeInvite(String inviteCode, InviteInput inviteInput) {
        String url = UtilServer.getHost() + "v2/me//invites/" + inviteCode;

        try {
            GsonRequest<ObjectId> gsonPostRequest = new GsonRequest<>(Request.Method.POST, url, ObjectId.class, headers, inviteInput, new SocieResponseListener<ObjectId>(), resultErrorListener(url));
            volleyRequestQueue.add(gsonPostRequest);
        } catch (IOException ioe) {
            FirebaseCrashlytics.getInstance().recordException(ioe);
        }
    }

    public void getMeInviteRequests() {
        String url = UtilServer.getHost() + "v2/me//invite_requests/";

        GsonRequest<InviteRequestResponse[]> gsonRequest = new GsonRequest<>(url, InviteRequestResponse[].class, headers, new SocieResponseListener<InviteRequestResponse[]>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void deleteMeInviteRequest(String requestId) {
        String url = UtilServer.getHost() + "v2/me//invite_requests/" + requestId;

        try {
            GsonRequest<ObjectId> gsonDeleteRequest = new GsonRequest<ObjectId>(Request.Method.DELETE, url, ObjectId.class, headers, null, new SocieResponseListener<ObjectId>(), resultErrorListener(url));
            volleyRequestQueue.add(gsonDeleteRequest);
        } catch (IOException ioe) {
            FirebaseCrashlytics.getInstance().recordException(ioe);
        }
    }

    public void getRkkMemberForInput(PostBodyRKK rkkBody) {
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
        getInteractiveGroups(moduleId, null);
    }

    public void getInteractiveGroups(String moduleId, String moduleType) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/interactive_groups";
        if (moduleType != null) {
            url += "?moduleType=" + moduleType;
        }

        GsonRequest<AppendedGroup[]> gsonRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void getGroupsTimeline(String moduleId, int skip) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/groups_timeline?limit=10&skip=" + skip;

        GsonRequest<Moment[]> gsonRequest = new GsonRequest<>(url, Moment[].class, headers, new SocieResponseListener<Moment[]>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private int getErrorStatusCode(VolleyError error, String url) {
        int statusCode = 0;
        String exception = "";
        if (error.networkResponse != null) {
            exception = error.networkResponse.headers.get("exception");
            statusCode = error.networkResponse.statusCode;
            if (UtilServer.inDebugMode() && statusCode == 500) {
                Toast.makeText(context, "DEBUG, HTTP 500: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("Message " + error.getMessage());
        crashlytics.log("URL: " + url);
        crashlytics.recordException(new Exception("resultErrorListener (statusCode=" + statusCode + ")"));

        if (error instanceof TimeoutError) {
            Log.e("VolleyFeedLoader", "RESPONSE TIMEOUT: " + statusCode + " " + error.getMessage());
        }
        Log.e("VolleyFeedLoader", "ERROR on URL: " + url);
        Log.e("VolleyFeedLoader", "ERROR statusCode: " + statusCode + ", Message: " + error.getMessage() + ", Exception: " + exception);

        return statusCode;
    }

    private Response.ErrorListener resultErrorListener(final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int statusCode = getErrorStatusCode(error, url);

                if (context != null && error.getClass() == NoConnectionError.class) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                        Toast.makeText(context, R.string.common_failed_to_connect_old_version, Toast.LENGTH_SHORT ).show();
                    } else {
                        Toast.makeText(context, R.string.common_failed_to_connect, Toast.LENGTH_SHORT ).show();
                    }
                }

                if (listener != null) {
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
                        if (listener instanceof SocieVolleyFeedListener) {
                            ((SocieVolleyFeedListener) listener).onRequestFailed(context, statusCode, getParsedErrorMessage(error));
                        } else if (listener instanceof VolleyFeedListener) {
                            ((VolleyFeedListener) listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                        } else {
                            Log.e("VolleyFeedLoader", "No failed handler defined");
                        }
                    }
                }

                if (UtilServer.inDebugMode() && context != null) {
                    Toast.makeText(context, "DEBUG, RESPONSE ERROR: " + statusCode + " " + error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    private ErrorMessage getParsedErrorMessage(VolleyError error) {
        ErrorMessage errorMessage = null;

        try {
            if (error.networkResponse != null) {
                String message;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    message = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                } else {
                    message = new String(error.networkResponse.data, Charset.defaultCharset());
                }

                ObjectMapper objectMapper = new ObjectMapper();
                errorMessage = objectMapper.readValue(message, ErrorMessage.class);
            }
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.recordException(e);
            Log.e("VolleyFeedLoader", "Failed to read errorMessage: " + e.getMessage());
        }

        if (errorMessage == null && error instanceof NoConnectionError && error.getCause() instanceof ProtocolException && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            errorMessage = new ErrorMessage();
            errorMessage.setErrorMessage(context.getString(R.string.common_requires_android_version, "5.0"));
        }

        return errorMessage;
    }
}
