package nl.alvinor.socie.data;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.CommunityEditableMembership;
import nl.alvinor.socie.model.CommunityEditableMembershipPatchInput;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacy;
import nl.alvinor.socie.model.CommunityEditableMembershipPrivacyPatchInput;
import nl.alvinor.socie.model.CommunityEditableScipioMembership;
import nl.alvinor.socie.model.CommunityEditableScipioMembershipPatchInput;
import nl.alvinor.socie.model.CommunityMembershipResponse;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.GroupMembershipResponse;
import nl.alvinor.socie.model.GroupResponse;
import nl.alvinor.socie.model.MembersModuleGroupResponse;
import nl.alvinor.socie.model.MembersResponse;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;
import nl.alvinor.socie.model.post.PostBodyStatistics;
import nl.alvinor.socie.util.UtilServer;

public class VolleyFeedLoader {

    private Object listener;
    private static RequestQueue volleyRequestQueue;
    private Map<String, String> headers;
    private SharedPreferences prefs;
    private String community_id;

    public interface VolleyFeedListener<E> {
        void onResponse(E response);

        void onRequestFailed(int statusCode, ErrorMessage errorMessage);
    }

    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<T>) listener).onResponse(response);
            }
        }
    }

    public void addAppStatistics(PostBodyStatistics statisticsBody) {
        String requestUrl = UtilServer.getHost() + "/statistics";

        try {
            GsonRequest<Void> statisticsRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Void.class, headers, statisticsBody,
                    (Response.Listener<Void>) response -> {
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
        if (community_id == null) return;
        if (statisticsBody.category == null)
            FirebaseCrashlytics.getInstance().recordException(new Exception("No category specified"));

        String requestUrl = UtilServer.getHost() + "communities/" + community_id + "/statistics";

        try {
            GsonRequest<Void> statisticsRequest = new GsonRequest<>(Request.Method.POST, requestUrl, Void.class, headers, statisticsBody,
                    (Response.Listener<Void>) response -> {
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
        if (prefs == null) return;

        String membership_id = prefs.getString("membership_id", null);
        if (membership_id != null) {

            String requestUrl = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id;

            GsonRequest<Membership> membershipRequest = new GsonRequest<>(requestUrl, Membership.class, headers,
                    (Response.Listener<Membership>) membership -> {
                        Log.d("VolleyFeedLoader", membership.getClass().getSimpleName() + " fetched");
                        DataController.getInstance().setMeMembership(membership);

                        if (listener.getClass() == ActSplashscreen.class) {

                            ((ActSplashscreen) listener).onMeMembershipResult();

                        } else if (listener instanceof VolleyFeedListener) {

                            ((VolleyFeedListener<Membership>) listener).onResponse(membership);

                        }
                    },
                    error -> {
                        int statusCode = 0;
                        if (error.networkResponse != null) statusCode = error.networkResponse.statusCode;

                        if (listener instanceof ActSplashscreen) {
                            ((ActSplashscreen) listener).requestFailed(statusCode);
                        } else if (listener instanceof VolleyFeedListener)
                            ((VolleyFeedListener) listener).onRequestFailed(statusCode, getParsedErrorMessage(error));
                    }
            );

            volleyRequestQueue.add(membershipRequest);
        } else {
            Log.e("VolleyFeedLoader", "No membership_id defined");
        }

    }

    public void getMeFamilyMemberships() {

        String membership_id = prefs.getString("membership_id", null);
        String requestUrl = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/" + membership_id + "/family_members/";

        GsonRequest<AppendedMembership[]> membershipsRequest = new GsonRequest<>(requestUrl, AppendedMembership[].class, headers,
                resultMeFamilyMemberships(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(membershipsRequest);

    }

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

        String requestUrl = UtilServer.getHost() + "v2/me/communities/" + community_id + "/memberships/";

        GsonRequest<Membership[]> membershipsRequest = new GsonRequest<>(requestUrl, Membership[].class, headers,
                resultMeMemberships(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(membershipsRequest);

    }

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

        if (membersModule != null && !TextUtils.isEmpty(query)) {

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
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_tennis_courts/search_players?q=" + Uri.encode(query);

        GsonRequest<AppendedMembership[]> membersRequest = new GsonRequest<>(requestUrl, AppendedMembership[].class, headers,
                onGetAllUnitedTennisCourtsSearchPlayers(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(membersRequest);
    }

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
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + groupId;

        GsonRequest<GroupResponse> groupRequest = new GsonRequest<>(requestUrl, GroupResponse.class, headers,
                new SocieResponseListener<GroupResponse>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupRequest);
    }

    public void getGroupMemberships(String groupId) {
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/groups/" + groupId + "/memberships";

        GsonRequest<GroupMembershipResponse[]> groupRequest = new GsonRequest<>(requestUrl, GroupMembershipResponse[].class, headers,
                new SocieResponseListener<GroupMembershipResponse[]>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupRequest);
    }

    public void getEditableMembership(String membership_id) {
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
            public void onResponse(Void logoutResponse) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(logoutResponse);
                }
            }
        };
    }

    public void getEditableMembershipPrivacy(String membership_id) {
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
            public void onResponse(Void logoutResponse) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(logoutResponse);
                }
            }
        };
    }

    public void patchEditableScipioMembershipPrivacy(String membership_id, CommunityEditableMembershipPrivacyPatchInput communityEditableMembershipPrivacyPatchInput) {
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
            public void onResponse(Void logoutResponse) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(logoutResponse);
                }
            }
        };
    }

    public void getEditableScipioMembership(String membership_id) {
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
            public void onResponse(Void logoutResponse) {
                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Void>) listener).onResponse(logoutResponse);
                }
            }
        };
    }

    public void getEditableScipioMembershipPrivacy(String membership_id) {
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
        this.getGroups(moduleId, null);
    }

    public void getGroups(String moduleId, CharSequence query) {
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/groups/";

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
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/teams";

        GsonRequest<TeamsModuleGroupsResponse[]> teamsRequest = new GsonRequest<>(requestUrl, TeamsModuleGroupsResponse[].class, headers,
                new SocieResponseListener<TeamsModuleGroupsResponse[]>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(teamsRequest);
    }

    public void getCircles(String moduleId) {
        this.getCircles(moduleId, null);
    }

    public void getCircles(String moduleId, CharSequence query) {
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/circles";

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
        this.getDistricts(moduleId, null);
    }

    public void getDistricts(String moduleId, CharSequence query) {
        String requestUrl = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/districts";

        if (!StringHelper.isBlank(query)) {
            requestUrl += "/members_module_search?q=" + Uri.encode(query.toString());
        }

        GsonRequest<MembersModuleGroupResponse[]> groupsRequest = new GsonRequest<>(requestUrl, MembersModuleGroupResponse[].class, headers,
                new SocieResponseListener<MembersModuleGroupResponse[]>(),
                resultErrorListener(requestUrl)
        );

        volleyRequestQueue.add(groupsRequest);
    }


}
