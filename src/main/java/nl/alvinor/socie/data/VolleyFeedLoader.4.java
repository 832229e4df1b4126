package nl.alvinor.socie.data;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.alvinor.socie.ActSplashscreen;
import nl.alvinor.socie.SurveyFragment;
import nl.alvinor.socie.fragment.FragmentArticle;
import nl.alvinor.socie.fragment.FragmentSurveys;
import nl.alvinor.socie.helper.ModuleHelper;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AllUnitedField;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.ErrorMessage;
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
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.module.documents.DocumentFragment;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;

public class VolleyFeedLoader {
    private String community_id;
    private Object listener;
    private Map<String, String> headers;
    private static RequestQueue volleyRequestQueue;

    public interface VolleyFeedListener<E> {
        void onResponse(E response);
        void onRequestFailed(int errorCode, ErrorMessage errorMessage);
    }

    public void getMediaAlbumItems(String module_id, String page_id, String album_id, String filter) {
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/albums/" + album_id + "/photos";

        if(filter != null){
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
                DataController.getInstance().addStoredPageFeeds(page_id, Arrays.asList(response));

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getEvents(String module_id, DateTime from, DateTime until) {
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/modules/" + module_id + "/events";

        if(from != null){
            url = url + "?from=" + from.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        if(until != null){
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
        getPageItemsNews(module_id, page_id, 50, 0);
    }
    public void getPageItemsNews(final String module_id, final String page_id, int limit, int offset) {
        String url = UtilServer.getHost() + "communities/" + this.community_id + "/modules/" + module_id + "/pages/" + page_id + "/news/";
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
                DataController.getInstance().setPageArticle(page_id, response);

                if(listener.getClass() == FragmentArticle.class) {
                    ((FragmentArticle) listener).onArticleResult(response);
                }
            }
        };
    }

    public void getDocuments(String module_id, String page_id) {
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
                DataController.getInstance().setPageDocument(page_id, response);

                if(listener.getClass() == DocumentFragment.class) {
                    ((DocumentFragment) listener).onDocumentResult();
                }
            }
        };
    }

    public void getFile(String path){
        getFile(path, null);
    }
    public void getFile(String path, String extraPath) {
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
                Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
                DataController.getInstance().setFile(response);

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(response);
                }
            }
        };
    }

    public void getSurveys(String module_id, String page_id) {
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
                if(listener.getClass() == FragmentSurveys.class) {
                    ((FragmentSurveys) listener).onSurveysResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getSurvey(String module_id, String page_id, String survey_id) {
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
                DataController.getInstance().setPageSurvey(page_id, response);

                if(listener.getClass() == SurveyFragment.class) {
                    ((SurveyFragment) listener).onSurveyResult();
                }
            }
        };
    }

    public void getSurveyAnswers(String module_id, String page_id, String survey_id) {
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

        if (DataController.getInstance().getMeMembership() == null) return;

        PostBody body = new PostBody();
        body.membership_id = DataController.getInstance().getMeMembership().get_id();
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
                DataController.getInstance().addStoredPage(page_id, Arrays.asList(response));

                if (listener instanceof VolleyFeedListener) {
                    ((VolleyFeedListener) listener).onResponse(Arrays.asList(response));
                }
            }
        };
    }

    public void getExtraFields() {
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
                DataController.getInstance().setExtraFields(Arrays.asList(response));

                if (listener.getClass() == ActSplashscreen.class) {
                    ((ActSplashscreen) listener).onExtraFieldsResult();
                }
            }
        };
    }

    public void getAdvertisements() {
        String url = UtilServer.getHost() + "v2/app/communities/" + this.community_id + "/advertisements/";

        volleyRequestQueue.add(new GsonRequest<> (
            url,
            Advertisement[].class,
            this.headers,
            new SocieResponseListener<>(),
            resultErrorListener(url))
        );
    }
    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    public void getAllUnitedFavoriteTeams() {
        nl.alvinor.socie.model.Module modTeams = DataController.getInstance().getModuleByType("TEAMS");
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
    private class AllUnitedFavoriteTeamsResponseListener implements Response.Listener<FavoriteTeam[]> {
        @Override
        public void onResponse(FavoriteTeam[] response) {
            DataController.getInstance().favoriteTeams = response.clone();

            if (listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    public void getAllUnitedMembershipFields(){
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
        String url = UtilServer.getHost() + "v2/me/allunited_privacy/data";

        volleyRequestQueue.add(new GsonRequest<> (
                url,
                Map.class,
                this.headers,
                new SocieResponseListener<>(),
                resultErrorListener(url))
        );
    }
}
