package nl.alvinor.socie.data;
import android.net.Uri;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.model.AlbumPhotosResponse;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.CustomizationsMenu;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.LadderLeague;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.groups.GroupInvitePostInput;
import nl.alvinor.socie.model.groups.GroupMembershipsPostInput;
import nl.alvinor.socie.model.groups.GroupPatchInput;
import nl.alvinor.socie.model.groups.GroupPostInput;
import nl.alvinor.socie.model.groups.MyGroupsResponse;
import nl.alvinor.socie.model.media.MediaAlbumEditBy;
import nl.alvinor.socie.model.media.MediaAlbumPatchInput;
import nl.alvinor.socie.model.media.MediaAlbumPostInput;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.post.PostBodyImageId;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class VolleyFeedLoader
{
    private static RequestQueue     volleyRequestQueue;
    private Object                  listener;
    private Map<String,String>      headers;
    private String                  community_id;

    // Forwards a successful response to the listener when it is a VolleyFeedListener
    private class SocieResponseListener<T> implements Response.Listener<T> {
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) ((VolleyFeedListener) listener).onResponse(response);
        }
    }

    public interface VolleyFeedListener<E> {
        void onResponse(E response);
        void onRequestFailed(int statuscode, ErrorMessage errorMessage);
    }

    public void getContactInfoGroups(String m_id) {
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/contact_info_groups";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getCommentGroups() {
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/comment_groups";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getAlbumGroups(String m_id) {
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/album_groups";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void postGroup(GroupPostInput payload) {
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
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/my_groups";
        GsonRequest<MyGroupsResponse> jsonObjRequest = new GsonRequest<>(url, MyGroupsResponse.class, headers, new SocieResponseListener<MyGroupsResponse>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void postGroupMembership(String group_id, String membership_id) {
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
        Membership membership = DataController.getInstance().getMeMembership();
        if (membership != null) deleteGroupInvite(group_id, membership.get_id());
    }

    public void deleteGroupRequest(String group_id, String invite_id) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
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
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/discover_groups";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getGroupsSearch(String query) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/groups//search?q=" + Uri.encode(query);
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void postAddAdmin(String group_id, String membership_id) {
        nl.alvinor.socie.model.Module module = DataController.getInstance().getModuleByType("GROUPS");
        if (module == null) return;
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
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/my_invites";
        GsonRequest<AppendedGroup[]> jsonObjRequest = new GsonRequest<>(url, AppendedGroup[].class, headers, new SocieResponseListener<AppendedGroup[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void deleteGroupMembership(String group_id, String membership_id) {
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
        String url  = UtilServer.getHost() + "communities/" + community_id + "/customizations/";
        GsonRequest<Customization[]> jsonObjRequest = new GsonRequest<>(url, Customization[].class, headers, resultCustomization(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }
    private Response.Listener<Customization[]> resultCustomization() {
        return new Response.Listener<Customization[]>() {
            @Override
            public void onResponse(Customization[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                Customization customization = response.length>0?response[0]:null;
                DataController.getInstance().setCustomization(customization);
                if (listener.getClass() == ActSplashscreen.class) ((ActSplashscreen) listener).onCustomizationResult(customization);
            }
        };
    }

    public void getCustomizationsMenu() {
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
        String url  = UtilServer.getHost() + "communities/" + community_id + "/modules/";
        GsonRequest<nl.alvinor.socie.model.Module[]> jsonObjRequest = new GsonRequest<>(url, nl.alvinor.socie.model.Module[].class, headers, resultModules(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }
    private Response.Listener<nl.alvinor.socie.model.Module[]> resultModules() {
        return new Response.Listener<nl.alvinor.socie.model.Module[]>() {
            @Override
            public void onResponse(nl.alvinor.socie.model.Module[] response) {
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: " + response.length);
                DataController.getInstance().setModules(Arrays.asList(response));
                if (listener.getClass() == ActSplashscreen.class) ((ActSplashscreen) listener).onModulesResult();
            }
        };
    }

    /**
     * @return int - number of accessible news modules whose first page is about to get loaded
     */
    public int getPrimaryModuleContent(List<nl.alvinor.socie.model.Module> modules) {
        int amount = 0;
        for (nl.alvinor.socie.model.Module module: modules) {
            if (module.getType() != null && DataController.getInstance().hasAccessToModuleId(module.get_id())){
                if (module.getType().equalsIgnoreCase("NEWS")) {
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
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/allunited_ladder_leagues/";
        GsonRequest<LadderLeague[]> jsonObjRequest = new GsonRequest<>(url, LadderLeague[].class, headers, new SocieResponseListener<LadderLeague[]>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getMediaAlbums(String m_id, final String page_id) {
        String url  = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/";
        GsonRequest<MediaAlbum[]> jsonObjRequest = new GsonRequest<>(url, MediaAlbum[].class, headers, new SocieResponseListener<MediaAlbum[]>() {
            public void onResponse(MediaAlbum[] response) {
                DataController.getInstance().setPageMediaAlbums(page_id, Arrays.asList(response));
                super.onResponse(response);
            }
        }, resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void getMediaAlbum(String m_id, String page_id, String album_id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/" + album_id;
        GsonRequest<MediaAlbum> jsonObjRequest = new GsonRequest<>(url, MediaAlbum.class, headers, new SocieResponseListener<MediaAlbum>(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

    public void postMediaAlbum(String m_id, String page_id, MediaAlbum data) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/";

        MediaAlbumPostInput payload = new MediaAlbumPostInput();
        payload.title = data.getTitle();
        payload.summary = data.getSummary();
        payload.publishDate = DateTime.now(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        payload.editBy = MediaAlbumEditBy.valueOf(data.getEditBy());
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
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + m_id + "/pages/" + page_id + "/albums/" + data.get_id();

        MediaAlbumPatchInput payload = new MediaAlbumPatchInput();
        payload.title = data.getTitle();
        payload.summary = data.getSummary();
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
        url = ("NEW".equalsIgnoreCase(orderBy))?UtilServer.addUrlV2SortParams(url,"created:desc"):UtilServer.addUrlV2SortParams(url,"created:asc");

        GsonRequest<AlbumPhotosResponse[]> jsonObjRequest = new GsonRequest<>(url, AlbumPhotosResponse[].class, headers, onGetPageAlbumPhotos(), resultErrorListener(url));
        volleyRequestQueue.add(jsonObjRequest);
    }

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

}
