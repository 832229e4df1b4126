package nl.alvinor.socie.data;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.ActTicket;
import nl.alvinor.socie.fragment.FragmentComments;
import nl.alvinor.socie.fragment.FragmentEmoji;
import nl.alvinor.socie.helper.EmojiViewHelper;
import nl.alvinor.socie.model.Comment;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Like;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.ObjectId;
import nl.alvinor.socie.model.comments.CommentPatchInput;
import nl.alvinor.socie.model.comments.CommentPostInput;
import nl.alvinor.socie.model.moments.MomentPatchInput;
import nl.alvinor.socie.model.moments.MomentPatchPinInput;
import nl.alvinor.socie.model.moments.MomentPostInput;
import nl.alvinor.socie.model.moments.MomentsMediaResponse;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.post.PostBodyLike;
import nl.alvinor.socie.model.post.PostBodyTicket;
import nl.alvinor.socie.module.sharemoment.FragmentShareMoment;
import nl.alvinor.socie.util.UtilServer;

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

public class VolleyFeedLoader {
    public interface VolleyFeedListener<E> {
        void onResponse(E response);
        void onRequestFailed(int errorType, ErrorMessage errorMessage);
    }

    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T t) {
            if(listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener<T>) listener).onResponse(t);
            }
        }
    }

    private static RequestQueue volleyRequestQueue = null;
    
    private String community_id;
    private Object listener;
    private Map<String, String> headers;

    private interface UploadFileService {
        @Multipart
        @POST
        Call<KeyId> uploadFile(@Url String urlString, @HeaderMap Map<String, String> headers, @Part MultipartBody.Part image);
    }

    public void uploadFile(byte[] imageBytes, String folder, String filename, String mimeType, Callback<KeyId> callback) {
        Membership membership = DataController.getInstance().getMeMembership();
        if(membership == null) return;

        String path = "communities/" + community_id + "/" + folder + "/";
        String membershipID = membership.get_id();

        String urlString = "communities/" + community_id + "/amazon_files?path=" + path + "&membership_id=" + membershipID;

        if(filename != null) {
            filename = Normalizer.normalize(filename, Normalizer.Form.NFD).replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
            filename = filename.replaceAll("\u2019", "'");
            filename = filename.replaceAll("ß", "S");
        }

        RequestBody fileRequestBody = RequestBody.create(MediaType.parse(mimeType), imageBytes);

        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("", filename, fileRequestBody)
                .build();

        MultipartBody.Part part = multipartBody.parts().get(0);

        new Retrofit.Builder()
                .baseUrl(UtilServer.getHost())
                .addConverterFactory(JacksonConverterFactory.create())
                .build()
                .create(UploadFileService.class)
                .uploadFile(urlString, headers, part)
                .enqueue(callback);
    }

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
        uploadPhoto(photoByteArray, folder, extension, null);
    }
    
    public void uploadPhoto(byte[] photoByteArray, String folder, String extension, String album_id) {
        if(DataController.getInstance().getMeMembership() == null) return;

        if(extension.equalsIgnoreCase("webp") || extension.equalsIgnoreCase("heic")) {
            extension = "jpg";
        }

        uploadPhoto(photoByteArray, folder, DataController.getInstance().getMeMembership().get_id(), extension, album_id);
    }

    public void uploadPhoto(byte[] photoByteArray, String folder, String membership_id, String extension, String album_id) {
        String path = "communities/" + community_id + "/" + folder + "/";

        String url = UtilServer.getHost() + "communities/" + community_id + "/pictures";
            
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }

        url+= "?path=" + path;
        url+= "&membership_id=" + membership_id;
        if(album_id != null) {
            url+= "&album_id=" + album_id;
        }

        try {
            MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, url, headers, onUploadPhotoResult(), resultErrorListener(url), photoByteArray, extension, "image/jpeg", false);
            volleyRequestQueue.add(multipartRequest);
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(VolleyFeedLoader.class.getSimpleName(), "ERROR: " + e.getMessage());
        }
    }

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
        getMoments(module_id, resultLimit, resultOffset, false);
    }
    
    public void getMoments(String module_id, int resultLimit, int resultOffset, boolean insertResult) {
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/";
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
                DataController.getInstance().setMoments(module_id, Arrays.asList(response));

                if(listener.getClass() == FragmentShareMoment.class) {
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
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/search";
        url = UtilServer.addUrlParamLimit(url, 10, resultOffset);
        if(!TextUtils.isEmpty(query)) {
            url += "&q=" + Uri.encode(query.toString());
        }

        GsonRequest<Moment[]> searchMomentsRequest = new GsonRequest<>(url, Moment[].class, headers,
                new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(searchMomentsRequest);
    }

    public void getMoment(String module_id, String moment_id) {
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
                
                if(listener.getClass() == FragmentShareMoment.class) {
                    ((FragmentShareMoment) listener).onMomentsLoaded(response);
                } else if(listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener<Moment>) listener).onResponse(response);
                }
            }
        };
    }

    public void postMoment(String module_id, MomentPostInput momentPostInput) {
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
        String url = UtilServer.getHost();
        url += "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/" + moment_id + "/pin";
        
        MomentPatchPinInput momentPatchPinInput = new MomentPatchPinInput();
        momentPatchPinInput.isPinned = pinned;

        try {
            GsonRequest<Void> randomMomentsRequest = new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers,
                    momentPatchPinInput, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(randomMomentsRequest);
        } catch(Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }
    
    public void getMomentsMedia(String module_id, int resultLimit, int resultOffset) {
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments/media";
        url = UtilServer.addUrlParamLimit(url, resultLimit, resultOffset);

        GsonRequest<MomentsMediaResponse[][]> mediaRequest = new GsonRequest<>(url, MomentsMediaResponse[][].class, headers,
                new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(mediaRequest);
    }

    public void getMomentsDocuments(String module_id, int resultLimit, int resultOffset) {
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/moments//documents/";
        url = UtilServer.addUrlParamLimit(url, resultLimit, resultOffset);

        GsonRequest<MomentsMediaResponse[]> documentsRequest = new GsonRequest<>(url, MomentsMediaResponse[].class, headers,
                new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(documentsRequest);
    }

    public void getComment(String module_id, String contentType, String contentId, String comment_id) {
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + contentType + "/" + contentId + "/comments/" + comment_id;
        
        GsonRequest<Comment> commentRequest = new GsonRequest<>(url, Comment.class, headers,
                new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(commentRequest);
    }

    public void getComments(String module_id, String contentType, String contentId) {
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + contentType + "/" + contentId + "/comments/";
        
        GsonRequest<Comment[]> commentsRequest = new GsonRequest<>(url, Comment[].class, headers,
                resultComments(), resultErrorListener(url));
        volleyRequestQueue.add(commentsRequest);
    }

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
        String url = UtilServer.getHost();
        url+= "v2/app/communities/" + community_id + "/modules/" + module_id + "/" + contentType + "/" + contentId + "/likes";

        GsonRequest<Like[]> likesRequest = new GsonRequest<>(url, Like[].class, headers, resultLikes(), resultErrorListener(url));
        volleyRequestQueue.add(likesRequest);
    }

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

        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }

        PostBodyLike postBodyLike = new PostBodyLike();
        postBodyLike.module_id = module_id;
        postBodyLike.membership_id = DataController.getInstance().getMeMembership().get_id();
        postBodyLike.emoji = emoji;
        if(contentType != null) {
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
        String url = UtilServer.getHost();
        url+= "communities/" + community_id + "/tickets";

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
        if(body != null && body.length() > 0) {
            postBodyTicket.body = body;
        }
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
}
