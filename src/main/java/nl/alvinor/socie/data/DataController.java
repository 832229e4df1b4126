/*
 * Holds the app's loaded data in memory as one shared instance: the community, the user's
 * memberships, modules, page content, events, tennis data, favorites, the cart and change flags.
 * Data comes in through setters and put-style methods. Many of these are package-private, so only
 * code in this package can fill them. Per-page content sits in HashMaps keyed by page id. Lookups
 * that get no page id scan every page's list and return the first case-insensitive id match.
 * Nothing is persisted here: clear() drops the shared instance, and the next getInstance() call
 * starts from empty state.
 */
package nl.alvinor.socie.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AllUnitedShift;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.CartItem;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.CustomizationsMenu;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.Event;
import nl.alvinor.socie.model.ExtraField;
import nl.alvinor.socie.model.Favorite;
import nl.alvinor.socie.model.Feed;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.LadderLeagueStanding;
import nl.alvinor.socie.model.Like;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.MediaItem;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.Moment;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Notification;
import nl.alvinor.socie.model.OverviewWidgetResponse;
import nl.alvinor.socie.model.Page;
import nl.alvinor.socie.model.PledgeSettings;
import nl.alvinor.socie.model.RkkMember;
import nl.alvinor.socie.model.Survey;
import nl.alvinor.socie.model.SurveyAnswer;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisSearchAvailability;

/**
 * Lazy singleton reached only through getInstance(). Its state lasts until clear() is called, and
 * most lookups compare ids case-insensitively.
 */
public class DataController {

    /**
     * The one shared instance. getInstance() creates it on first use and clear() sets it back to
     * null.
     */
    private static DataController dataController;
    /**
     * Public array read and written directly by callers. Only toString() touches it in this class,
     * and it may be null because it has no initializer.
     */
    public OverviewWidgetResponse[] overviewWidgets;
    /**
     * Starts as an empty array, not null, so callers can iterate it before anything is assigned.
     */
    public FavoriteTeam[] favoriteTeams = new FavoriteTeam[0];
    private boolean isUserAuthenticated;
    private Community community;
    private Membership meMembership;
    /**
     * Starts as an empty list, but setMeMemberships can replace it with any list, including null.
     */
    private List<Membership> meMemberships = new ArrayList<>();
    private List<AppendedMembership> meFamilyMemberships;
    /**
     * Moments keyed by user id. setMoments merges new moments into the stored list instead of
     * replacing it.
     */
    private final HashMap<String, ArrayList<Moment>> moments = new HashMap<>();
    private List<Page> pages;
    /**
     * Holds every module, disabled ones included. getModules() filters out disabled modules, while
     * getModule/getModuleByType search this full list.
     */
    private List<Module> modules = new ArrayList<>();
    private List<Event> rsvpEvents;
    private List<ExtraField> extraFields;
    /**
     * Final so setAdvertisements refills this same collection instead of swapping the reference.
     */
    private final Collection<Advertisement> advertisements = new ArrayList<>();
    private List<AllUnitedTeam.AllUnitedTeamMatch> matchesUpcoming;
    private List<AllUnitedTeam.AllUnitedTeamMatch> matchesPlayed;
    /**
     * Single match slot written by setTmpMatch and read back by getTmpMatch. No other method here
     * uses it.
     */
    private AllUnitedTeam.AllUnitedTeamMatch tmpMatch;
    private Customization customization;

    private RkkMember rkkMember;

    /**
     * Keyed by the course code taken from each standing's preferences. Standings without
     * preferences are never stored.
     */
    private final HashMap<String, LadderLeagueStanding> ladderLeagueStandings = new HashMap<>();
    private HashMap<String, AllUnitedTeam> allUnitedTeams = new HashMap<>();
    private final HashMap<String, AllUnitedShift> allUnitedShifts = new HashMap<>();
    /**
     * Events keyed by their id. Storing an event with an existing id replaces the earlier one.
     */
    private final HashMap<String, Event> allEvents = new HashMap<>();

    /**
     * Lists of mixed object types keyed by page id. getStoredPageItem can only find News, Event,
     * MediaAlbum and Survey entries in them.
     */
    private final HashMap<String, List<?>> storedPages = new HashMap<>();
    private final HashMap<String, List<Feed>> pageFeeds = new HashMap<>();
    /**
     * Article lists are stored as ArrayList copies so setPageArticle can append to them later.
     */
    private final HashMap<String, List<News>> articlePages = new HashMap<>();
    private final HashMap<String, List<Document>> pageDocuments = new HashMap<>();
    private final HashMap<String, List<MediaAlbum>> pageMediaAlbums = new HashMap<>();
    /**
     * Keyed by album id, not page id. Filled by setMediaAlbumItems.
     */
    private final HashMap<String, List<MediaItem>> mediaAlbumItems = new HashMap<>();
    /**
     * Declared with ArrayList values so setPageSurvey can add to a stored list in place.
     */
    private final HashMap<String, ArrayList<Survey>> pageSurveys = new HashMap<>();
    /**
     * Answers keyed by survey id. A list passed in is stored as given, without a copy.
     */
    private final HashMap<String, List<SurveyAnswer>> surveyAnswers = new HashMap<>();
    private List<Donation> donations;
    private List<PledgeSettings> pledgeSettings;

    private ArrayList<Favorite> favorites;
    private Notification notification;

    /**
     * The Knltb maps below each use the key named in their setter: bondsnummer, club id,
     * tournament id, department id, team id or team match id.
     */
    private final HashMap<String, List<KnltbPlayer>> knltbPlayers = new HashMap<>();
    private final HashMap<String, List<KnltbTeam>> knltbTeamsByBondsNumber = new HashMap<>();
    private final HashMap<String, List<KnltbTeam>> knltbClubTeams = new HashMap<>();
    private final HashMap<String, List<KnltbTournament>> knltbTournamentsByBondsNumber = new HashMap<>();
    private final HashMap<String, List<KnltbTournamentMatch>> knltbTournamentMatches = new HashMap<>();
    private final HashMap<String, List<KnltbTeamStanding>> knltbTeamStandings = new HashMap<>();
    private final HashMap<String, List<KnltbTeamProgram>> knltbTeamMatchesProgram = new HashMap<>();
    private final HashMap<String, List<KnltbTeamMatch>> knltbTeamMatchesPlayed = new HashMap<>();
    private final HashMap<String, List<KnltbTeamMatchResult>> knltbTeamMatchResults = new HashMap<>();
    private final HashMap<String, KnltbTeam> knltbTeamsById = new HashMap<>();
    /**
     * Files keyed by their own _id, as set by setFile.
     */
    private final HashMap<String, File> files = new HashMap<>();
    private TennisSearchAvailability tennisSearchAvailability;
    private List<KnltbClub> knltbClubs;

    /**
     * Both favorite lists are ArrayList copies made by their setters, which lets the remove
     * methods delete entries by index.
     */
    private ArrayList<KnltbTeam> knltbFavoriteTeams;
    private ArrayList<KnltbPlayer> knltbFavoritePlayers;

    /**
     * Returned directly by getCartItems, so callers share this list until removeAllCartItems swaps
     * in a new one.
     */
    private ArrayList<CartItem> cartItems = new ArrayList<>();

    /**
     * Stays null until set or first read. getLastLogin() then fills it with the current time.
     */
    private Date lastLogin;
    /**
     * Created on the first addToViewedContent call. Until then, isViewedContent treats every id as
     * unviewed.
     */
    private ArrayList<String> viewedContents;

    /**
     * Ids waiting for a refresh. Being a Set, adding the same id twice leaves one entry.
     */
    private final Set<String> objectIdsToUpdate = new HashSet<>();

    public CustomizationsMenu customizationsMenu = new CustomizationsMenu();

    /**
     * Public final map that callers fill and read directly. Only toString() uses it here.
     */
    public final Map<String, List<Like>> objectIdsWithEmojis = new HashMap<>();

    private DataController() {
    }

    /**
     * Creates the instance on first call and marks the user unauthenticated. Every later call
     * returns that same object until clear() resets the field.
     */
    public static DataController getInstance() {
        if (dataController == null) {
            dataController = new DataController();
            dataController.setUserAuthenticated(false);
        }
        return dataController;
    }

    /**
     * Only the static reference is dropped. Callers still holding the old object keep seeing its
     * data, while the next getInstance() builds a fresh, empty one.
     */
    public void clear() {
        dataController = null;
    }

    /**
     * The first read fixes lastLogin at the current time when none was set. Content updated before
     * that moment then counts as old in isViewedContent.
     */
    public Date getLastLogin() {
        if (lastLogin == null) {
            lastLogin = new Date();
        }

        return lastLogin;
    }

    /**
     * The list is created lazily. Null ids are ignored and duplicates are kept, which is harmless
     * because only contains() reads it.
     */
    public void addToViewedContent(String _id) {
        if (viewedContents == null) viewedContents = new ArrayList<>();
        if (_id != null) viewedContents.add(_id);
    }

    /**
     * Returns true only when updatedAt is after the last login and the id has not been recorded
     * through addToViewedContent. Example: last login at 10:00 and an item updated at 11:00 that
     * was never added gives true. Once its id is added, the result is false. A null updatedAt
     * always gives false.
     */
    public boolean isViewedContent(Date updatedAt, String _id) {
        return updatedAt != null &&
                getLastLogin().before(updatedAt) &&
                (viewedContents == null || !viewedContents.contains(_id));
    }

    //Cart Items
    public void addToCart(CartItem cartItem){
        // Appends to the shared cart list without any duplicate check, so the same item can appear
        // twice.
        cartItems.add(cartItem);
    }

    /**
     * Removes by index. A position outside 0..size-1 makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void removeFromCart(int position){
        cartItems.remove(position);
    }

    /**
     * Removes only the first item whose id matches, ignoring case. The break stops the loop at
     * once, so later items with the same id stay in the cart.
     */
    public void removeFromCartById(String cartItemId){
        if(cartItems != null && cartItemId != null){
            for (int i=0; i < cartItems.size(); ++i){
                if(cartItems.get(i).getIdValue().equalsIgnoreCase(cartItemId)){
                    cartItems.remove(i);
                    break;
                }
            }
        }
    }

    public ArrayList<CartItem> getCartItems(){
        return cartItems;
    }

    /**
     * Linear search comparing ids case-insensitively. Returns the first match, or null when the id
     * is null or nothing matches.
     */
    public CartItem getCartItem(final String cartItemId){
        if(cartItems != null && cartItemId != null){
            for (CartItem cart: cartItems){
                if(cart.getIdValue().equalsIgnoreCase(cartItemId)) return cart;
            }
        }
        return null;
    }

    /**
     * Assigns a new list rather than clearing the old one. A list obtained earlier from
     * getCartItems still holds the removed items.
     */
    public void removeAllCartItems(){
        cartItems = new ArrayList<>();
    }



    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public Membership getMeMembership() {
        return meMembership;
    }

    public void setMeMembership(Membership meMembership) {
        this.meMembership = meMembership;
    }

    /**
     * Reads the "externalReference" entry of the membership's extra fields and turns it into text
     * with String.valueOf. A missing membership, a missing map or a missing entry each give null.
     */
    public String getUserMembershipExternalReference() {
        if (meMembership != null && meMembership.getExtraFields() != null && meMembership.getExtraFields().get("externalReference") != null) {
            return String.valueOf(meMembership.getExtraFields().get("externalReference"));
        }
        return null;
    }

    public Customization getCustomization() {
        return customization;
    }

    void setCustomization(Customization customization) {
        this.customization = customization;
    }

    /**
     * Builds a new list holding only enabled modules, in stored order. It returns null, not an
     * empty list, when the module list itself is null.
     */
    public List<Module> getModules() {
        if (modules == null) {
            return null;
        }

        List<Module> enabledModules = new ArrayList<>();
        for (Module module : modules) {
            if (module.isEnabled()) {
                enabledModules.add(module);
            }
        }

        return enabledModules;
    }

    /**
     * Starts from the enabled modules and drops NOTIFICATIONS, STATISTICS and SPONSORS, ignoring
     * case. BIRTHDAYS is dropped only when no enabled MEMBERS module exists. Example: enabled
     * modules NEWS, BIRTHDAYS and SPONSORS with no MEMBERS give just NEWS. Without a community the
     * result is empty.
     */
    public List<Module> getMenuModules() {
        List<Module> modules = getModules();

        List<Module> menuModules = new ArrayList<>();

        if (modules == null || community == null) {
            return menuModules;
        }

        for (int i = 0; i < modules.size(); i++) {
            // The BIRTHDAYS test calls hasAccessToModuleType, which filters the modules again on
            // each such check.
            if (modules.get(i).getType().equalsIgnoreCase("NOTIFICATIONS") ||
                    modules.get(i).getType().equalsIgnoreCase("STATISTICS") ||
                    modules.get(i).getType().equalsIgnoreCase("SPONSORS") ||
                    (modules.get(i).getType().equalsIgnoreCase("BIRTHDAYS") && !hasAccessToModuleType("MEMBERS"))) {
                continue;
            }
            menuModules.add(modules.get(i));
        }

        return menuModules;
    }

    /**
     * Checks the enabled modules only, so a disabled module of that type gives false.
     */
    public boolean hasAccessToModuleType(String moduleType) {
        List<Module> modules = getModules();
        if (modules != null) {
            for (Module module : modules) {
                if (module.getType().equalsIgnoreCase(moduleType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like hasAccessToModuleType but matches on module id. It is package-private and also ignores
     * disabled modules.
     */
    boolean hasAccessToModuleId(String moduleId) {
        List<Module> modules = getModules();
        if (modules != null) {
            for (Module module : modules) {
                if (module.get_id().equalsIgnoreCase(moduleId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike hasAccessToModuleId, this searches all modules, disabled ones included, and returns
     * the first id match ignoring case.
     */
    public Module getModule(String _id) {
        if (_id != null && modules != null) {
            for (Module module : modules) {
                if (module.get_id().equalsIgnoreCase(_id)) {
                    return module;
                }
            }
        }
        return null;
    }

    /**
     * Searches all modules, including disabled ones. Modules with a null type are skipped, and the
     * first type match ignoring case is returned.
     */
    public Module getModuleByType(String type) {
        if (modules != null) {
            for (Module module : modules) {
                if (module.getType() != null && module.getType().equalsIgnoreCase(type)) {
                    return module;
                }
            }
        }
        return null;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }

    /**
     * Adds to or overwrites entries in the event map by id and never removes anything. Events
     * absent from the new list stay cached.
     */
    public void setEvents(List<Event> events) {
        for (Event event : events) {
            allEvents.put(event.get_id(), event);
        }
    }

    public void setEvent(Event event) {
        allEvents.put(event.get_id(), event);
    }

    public Event getEvent(String _id) {
        return allEvents.get(_id);
    }

    /**
     * Returns the first page whose id matches ignoring case. Null entries, pages with null ids and
     * a null search id all lead to no match.
     */
    public Page getPage(String _id) {
        if (pages != null && _id != null) {
            for (Page page : pages) {
                if (page != null && page.get_id() != null && page.get_id().equalsIgnoreCase(_id)) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Copies the list so the cached one can grow through setPageArticle without touching the
     * caller's list. This replaces any earlier articles for the page.
     */
    void setPageArticles(String pageId, List<News> articles) {
        articlePages.put(pageId, new ArrayList<>(articles));
    }

    /**
     * Appends one article to the page's list, creating the list when the page has none yet. The
     * put back into the map is needed only for that new-list case.
     */
    void setPageArticle(String pageId, News article) {
        List<News> tmpArticles = null;
        if (articlePages.get(pageId) != null) {
            tmpArticles = articlePages.get(pageId);
        }
        if (tmpArticles == null) tmpArticles = new ArrayList<>();
        tmpArticles.add(article);
        articlePages.put(pageId, tmpArticles);
    }

    public List<News> getPageArticles(String pageId) {
        return articlePages.get(pageId);
    }

    /**
     * Scans every page's articles and returns the first id match, ignoring case. HashMap iteration
     * order is unspecified, so when two pages hold the same id, which one is returned is not
     * fixed.
     */
    public News getArticle(String articleId) {
        if (articlePages != null) {
            for (List<News> articles : articlePages.values()) {
                for (News news : articles) {
                    if (news.get_id() != null && news.get_id().equalsIgnoreCase(articleId)) {
                        return news;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Copies the list for the same reason as setPageArticles, and replaces the page's documents.
     */
    void setPageDocuments(String pageId, List<Document> documents) {
        pageDocuments.put(pageId, new ArrayList<>(documents));
    }

    /**
     * Appends one document, creating the page's list on first use.
     */
    void setPageDocument(String pageId, Document document) {
        List<Document> documents = null;
        if (pageDocuments.get(pageId) != null) {
            documents = pageDocuments.get(pageId);
        }
        if (documents == null) documents = new ArrayList<>();
        documents.add(document);
        pageDocuments.put(pageId, documents);
    }

    /**
     * Searches the documents of every page, in unspecified page order, for an id match ignoring
     * case.
     */
    public Document getPageDocument(String documentId) {
        if (pageDocuments != null) {
            for (List<Document> documents : pageDocuments.values()) {
                for (Document document : documents) {
                    if (document.get_id().equalsIgnoreCase(documentId)) {
                        return document;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stores an ArrayList copy, which is needed both for the map's value type and so setPageSurvey
     * can add to it.
     */
    public void setPageSurveys(String pageId, List<Survey> surveys) {
        pageSurveys.put(pageId, new ArrayList<>(surveys));
    }

    /**
     * The first survey for a page starts a new list. Later ones are added to the stored list in
     * place.
     */
    void setPageSurvey(String pageId, Survey survey) {
        if (pageSurveys.get(pageId) == null) {
            List<Survey> surveys = new ArrayList<>();
            surveys.add(survey);
            pageSurveys.put(pageId, new ArrayList<>(surveys));
        } else {
            pageSurveys.get(pageId).add(survey);
        }
    }

    public List<Survey> getPageSurveys(String pageId) {
        return pageSurveys.get(pageId);
    }

    /**
     * Searches only the given page's surveys. Surveys with a null id are skipped.
     */
    public Survey getPageSurvey(String pageId, String surveyId) {
        if (pageSurveys != null && pageSurveys.containsKey(pageId)) {
            for (Survey survey : pageSurveys.get(pageId)) {
                if (survey.get_id() != null && survey.get_id().equalsIgnoreCase(surveyId)) {
                    return survey;
                }
            }
        }
        return null;
    }

    void setSurveyAnswers(String surveyId, List<SurveyAnswer> surveyAnswers) {
        this.surveyAnswers.put(surveyId, surveyAnswers);
    }

    public List<SurveyAnswer> getSurveyAnswers(String surveyId) {
        return this.surveyAnswers.get(surveyId);
    }

    /**
     * Stores the caller's list as given, replacing any earlier albums for that page.
     */
    void setPageMediaAlbums(String pageId, List<MediaAlbum> albums) {
        pageMediaAlbums.put(pageId, albums);
    }

    /**
     * Tries each page in unspecified order and returns the first album found by the two-argument
     * overload. A hit runs that search twice, once to test and once to return.
     */
    public MediaAlbum getPageMediaAlbum(String albumId) {
        if (pageMediaAlbums != null) {
            for (String pageId : pageMediaAlbums.keySet()) {
                if (getPageMediaAlbum(pageId, albumId) != null) {
                    return getPageMediaAlbum(pageId, albumId);
                }
            }
        }
        return null;
    }

    /**
     * An album matches when its albumId equals the wanted id, or failing that its _id, both
     * ignoring case. Example: an album with albumId "a1" and _id "x9" is found by either "A1" or
     * "x9".
     */
    public MediaAlbum getPageMediaAlbum(String pageId, String albumId) {
        if (pageMediaAlbums != null && pageMediaAlbums.get(pageId) != null) {
            for (MediaAlbum album : pageMediaAlbums.get(pageId)) {
                if (album.getAlbumId() != null && album.getAlbumId().equalsIgnoreCase(albumId)) {
                    return album;
                } else if (album.get_id() != null && album.get_id().equalsIgnoreCase(albumId)) {
                    return album;
                }
            }
        }
        return null;
    }

    void setMediaAlbumItems(String albumId, List<MediaItem> items) {
        mediaAlbumItems.put(albumId, items);
    }

    void setPages(List<Page> pages) {
        this.pages = pages;
    }

    /**
     * Replaces any earlier feed list for the page.
     */
    void addStoredPageFeeds(String pageId, List<Feed> feeds) {
        pageFeeds.put(pageId, feeds);
    }

    void addStoredPage(String pageId, List<?> objects) {
        storedPages.put(pageId, objects);
    }

    /**
     * Scans every stored page in unspecified order and returns the first object from
     * getStoredPageItem. A hit runs the page search twice.
     */
    public Object getStoredItem(String _id) {
        if (storedPages != null) {
            for (String pageId : storedPages.keySet()) {
                if (getStoredPageItem(pageId, _id) != null) {
                    return getStoredPageItem(pageId, _id);
                }
            }
        }
        return null;
    }

    /**
     * Matches by exact runtime class, so subclasses of News, Event, MediaAlbum or Survey are never
     * found, and objects of any other class are skipped. A MediaAlbum is checked by _id first,
     * then by albumId.
     */
    Object getStoredPageItem(String pageId, String _id) {
        if (storedPages != null && storedPages.get(pageId) != null) {
            for (Object object : storedPages.get(pageId)) {
                if (object.getClass() == News.class && ((News) object).get_id().equalsIgnoreCase(_id)) {
                    return object;
                } else if (object.getClass() == Event.class && ((Event) object).get_id().equalsIgnoreCase(_id)) {
                    return object;
                } else if (object.getClass() == MediaAlbum.class) {
                    MediaAlbum mediaAlbum = (MediaAlbum) object;
                    if (mediaAlbum.get_id() != null && mediaAlbum.get_id().equalsIgnoreCase(_id)) {
                        return object;
                    } else if (mediaAlbum.getAlbumId() != null && mediaAlbum.getAlbumId().equalsIgnoreCase(_id)) {
                        return object;
                    }
                } else if (object.getClass() == Survey.class && ((Survey) object).get_id().equalsIgnoreCase(_id)) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * On the first call for a user the list is copied. Example of a later merge: stored [a, b]
     * plus incoming [b, c] gives [a, b, c], with matches found by case-insensitive id.
     */
    void setMoments(String userId, List<Moment> moments) {
        // Existing moments are kept; only moments with a new id are appended
        if (this.moments.get(userId) == null) {
            this.moments.put(userId, new ArrayList<>(moments));
        } else {
            for (Moment moment : moments) {
                boolean isInArray = false;
                // The inner scan finishes before any add, so changing the stored list does not
                // disturb the loop. Because the list grows as the loop runs, an id repeated within
                // one incoming list is added only once.
                for (Moment tmpMoment : this.moments.get(userId)) {
                    if (moment != null && moment.get_id() != null && tmpMoment != null && tmpMoment.get_id() != null && moment.get_id().equalsIgnoreCase(tmpMoment.get_id())) {
                        isInArray = true;
                    }
                }
                if (!isInArray) this.moments.get(userId).add(moment);
            }
        }
    }

    /**
     * Searches the moments of every user, in unspecified key order, and returns the first id match
     * ignoring case.
     */
    public Moment getMoment(String _id) {
        if (_id != null && moments != null) {
            for (String key : moments.keySet()) {
                for (Moment moment : moments.get(key)) {
                    if (moment.get_id().equalsIgnoreCase(_id)) {
                        return moment;
                    }
                }
            }
        }
        return null;
    }

    public List<Membership> getMeMemberships() {
        return meMemberships;
    }

    public void setMeMemberships(List<Membership> meMemberships) {
        this.meMemberships = meMemberships;
    }

    public List<AppendedMembership> getMeFamilyMemberships() {
        return meFamilyMemberships;
    }

    public void setMeFamilyMemberships(List<AppendedMembership> meFamilyMemberships) {
        this.meFamilyMemberships = meFamilyMemberships;
    }

    public List<AllUnitedTeam.AllUnitedTeamMatch> getMatchesUpcoming() {
        return matchesUpcoming;
    }

    public void setMatchesUpcoming(List<AllUnitedTeam.AllUnitedTeamMatch> matchesUpcoming) {
        this.matchesUpcoming = matchesUpcoming;
    }

    public List<AllUnitedTeam.AllUnitedTeamMatch> getMatchesPlayed() {
        return matchesPlayed;
    }

    public void setMatchesPlayed(List<AllUnitedTeam.AllUnitedTeamMatch> matchesPlayed) {
        this.matchesPlayed = matchesPlayed;
    }

    public AllUnitedTeam.AllUnitedTeamMatch getTmpMatch() {
        return tmpMatch;
    }

    public void setTmpMatch(AllUnitedTeam.AllUnitedTeamMatch allUnitedTeamMatch) {
        this.tmpMatch = allUnitedTeamMatch;
    }

    /**
     * Collects each distinct activityCode in first-seen order, upcoming matches before played
     * ones. Example: upcoming codes [X, Y] and played [Y, Z] give [X, Y, Z]. Either list may be
     * null.
     */
    public List<String> getActivityTypes() {
        List<String> activityTypes = new ArrayList<>();

        if (matchesUpcoming != null) {
            for (AllUnitedTeam.AllUnitedTeamMatch allUnitedTeamMatch : matchesUpcoming) {
                if (!activityTypes.contains(allUnitedTeamMatch.activityCode)) {
                    activityTypes.add(allUnitedTeamMatch.activityCode);
                }
            }
        }

        if (matchesPlayed != null) {
            for (AllUnitedTeam.AllUnitedTeamMatch allUnitedTeamMatch : matchesPlayed) {
                if (!activityTypes.contains(allUnitedTeamMatch.activityCode)) {
                    activityTypes.add(allUnitedTeamMatch.activityCode);
                }
            }
        }

        return activityTypes;
    }

    public List<Event> getRsvpEvents() {
        return rsvpEvents;
    }

    public void setRsvpEvents(List<Event> rsvpEvents) {
        this.rsvpEvents = rsvpEvents;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public List<ExtraField> getExtraFields() {
        return extraFields;
    }

    public void setExtraFields(List<ExtraField> extraFields) {
        this.extraFields = extraFields;
    }

    /**
     * Stores the standing under its preferences' course code, replacing an earlier one for the
     * same code. A standing with null preferences is ignored.
     */
    void addLadderLeagueStanding(LadderLeagueStanding ladderLeagueStanding) {
        if (ladderLeagueStanding.preferences != null) {
            ladderLeagueStandings.put(ladderLeagueStanding.preferences.courseCode, ladderLeagueStanding);
        }
    }

    public LadderLeagueStanding getLadderLeagueStanding(String courseCode) {
        return ladderLeagueStandings.get(courseCode);
    }

    public AllUnitedTeam getAllUnitedTeam(String teamCode) {
        return allUnitedTeams.get(teamCode);
    }

    /**
     * Recreates the map if it is null, then adds or replaces the team under its code.
     */
    void addAllUnitedTeam(String teamCode, AllUnitedTeam allUnitedTeam) {
        if (allUnitedTeams == null) {
            allUnitedTeams = new HashMap<>();
        }
        allUnitedTeams.put(teamCode, allUnitedTeam);
    }

    public TennisSearchAvailability getTennisSearchAvailability() {
        return tennisSearchAvailability;
    }

    void setTennisSearchAvailability(TennisSearchAvailability tennisSearchAvailability) {
        this.tennisSearchAvailability = tennisSearchAvailability;
    }

    /**
     * Keeps only ads that have modules, are visible according to AdvertisementHelper and list the
     * given module id, ignoring case. It then picks one uniformly at random. Example: three
     * matching ads make nextInt(3) choose index 0, 1 or 2. With no match the result is null.
     */
    public Advertisement getAdvertisement(String moduleId) {
        List<Advertisement> visibleAdvertisements = new ArrayList<>();

        if (advertisements == null) {
            return null;
        }
        for (Advertisement advertisement : advertisements) {
            if (advertisement.getModules() == null || !AdvertisementHelper.isVisible(advertisement)) {
                continue;
            }
            for (KeyId advertisementModule : advertisement.getModules()) {
                if (advertisementModule.get_id().equalsIgnoreCase(moduleId)) {
                    // The break adds each advertisement at most once, even if it lists the module
                    // twice, so duplicates do not raise its chance.
                    visibleAdvertisements.add(advertisement);
                    break;
                }
            }
        }
        if (visibleAdvertisements.size() > 0) {
            return visibleAdvertisements.get(new Random().nextInt(visibleAdvertisements.size()));
        }
        return null;
    }

    /**
     * Clears and refills the final collection, so it always holds exactly the latest set.
     */
    public void setAdvertisements(Collection<Advertisement> advertisements) {
        this.advertisements.clear();
        this.advertisements.addAll(advertisements);
    }

    void setDonations(List<Donation> donations) {
        this.donations = donations;
    }

    /**
     * Creates the list on first use. If the list came from setDonations and cannot grow, for
     * example a fixed-size list, the add throws UnsupportedOperationException, which is caught,
     * and the donation is not stored.
     */
    public void setDonation(Donation donation) {
        if (donations == null) {
            donations = new ArrayList<>();
        }

        try {
            donations.add(donation);
        } catch (UnsupportedOperationException ignore) {

        }


    }

    public List<Donation> getDonations() {
        return donations;
    }

    /**
     * Linear search by id, ignoring case, returning the first match or null.
     */
    public Donation getDonation(String _id) {
        if (donations != null) {
            for (Donation donation : donations) {
                if (donation.get_id().equalsIgnoreCase(_id)) {
                    return donation;
                }
            }
        }
        return null;
    }

    void setPledgeSettings(List<PledgeSettings> pledgeSettings) {
        this.pledgeSettings = pledgeSettings;
    }

    /**
     * Matches on getId() rather than get_id(), ignoring case.
     */
    public PledgeSettings getPledgeSettings(String _id) {
        if (pledgeSettings != null) {
            for (PledgeSettings _pledgeSettings : pledgeSettings) {
                if (_pledgeSettings.getId().equalsIgnoreCase(_id)) {
                    return _pledgeSettings;
                }
            }
        }
        return null;
    }

    void setRkkMember(RkkMember rkkMember) {
        this.rkkMember = rkkMember;
    }

    public RkkMember getRkkMember() {
        return rkkMember;
    }

    /**
     * Copies the list into an ArrayList so removeFavorite can modify it. A null input clears the
     * favorites.
     */
    public void setFavorites(List<Favorite> favorites) {
        if (favorites == null) {
            this.favorites = null;
        } else {
            this.favorites = new ArrayList<>(favorites);
        }
    }

    public ArrayList<Favorite> getFavorites() {
        return favorites;
    }

    /**
     * Removes only the first favorite with a matching id. The break ends the for-each right after
     * the removal, which keeps the iterator from throwing ConcurrentModificationException.
     */
    public void removeFavorite(String _id) {
        if (favorites != null) {
            for (Favorite favorite : favorites) {
                if (favorite.get_id().equalsIgnoreCase(_id)) {
                    favorites.remove(favorite);
                    break;
                }
            }
        }
    }

    /**
     * Returns a new list of the favorites whose club number is set and not empty. It is empty, not
     * null, when there are no favorites.
     */
    public List<Favorite> getKnltbFavoriteClubs() {
        List<Favorite> favoriteClubs = new ArrayList<>();

        if (favorites != null) {
            for (Favorite favorite : favorites) {
                if (favorite.getClubNumber() != null && favorite.getClubNumber().length() > 0) {
                    favoriteClubs.add(favorite);
                }
            }
        }

        return favoriteClubs;
    }

    /**
     * Copies into an ArrayList so removeKnltbFavoriteTeam can delete by index. Null clears the
     * list.
     */
    public void setKnltbFavoriteTeams(List<KnltbTeam> knltbFavoriteTeams) {
        if (knltbFavoriteTeams == null) {
            this.knltbFavoriteTeams = null;
        } else {
            this.knltbFavoriteTeams = new ArrayList<>(knltbFavoriteTeams);
        }
    }

    public List<KnltbTeam> getKnltbFavoriteTeams() {
        return knltbFavoriteTeams;
    }

    /**
     * Removes the first team whose id matches ignoring case. A null id or no stored list does
     * nothing.
     */
    public void removeKnltbFavoriteTeam(String teamId) {
        if (teamId != null && knltbFavoriteTeams != null) {
            for (int i = 0; i < knltbFavoriteTeams.size(); i++) {
                if (knltbFavoriteTeams.get(i).getId().equalsIgnoreCase(teamId)) {
                    knltbFavoriteTeams.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Copies into an ArrayList for index-based removal. Null clears the list.
     */
    public void setKnltbFavoritePlayers(List<KnltbPlayer> knltbFavoritePlayers) {
        if (knltbFavoritePlayers == null) {
            this.knltbFavoritePlayers = null;
        } else {
            this.knltbFavoritePlayers = new ArrayList<>(knltbFavoritePlayers);
        }
    }

    /**
     * Matches players on their bondsnummer ignoring case, and removes only the first match.
     */
    public void removeKnltbFavoritePlayer(String tennisBondsnummer) {
        if (tennisBondsnummer != null && knltbFavoritePlayers != null) {
            for (int i = 0; i < knltbFavoritePlayers.size(); i++) {
                if (knltbFavoritePlayers.get(i).getTennisBondsnummer().equalsIgnoreCase(tennisBondsnummer)) {
                    knltbFavoritePlayers.remove(i);
                    break;
                }
            }
        }
    }

    public List<KnltbPlayer> getKnltbFavoritePlayers() {
        return knltbFavoritePlayers;
    }

    void setKnltbClubs(List<KnltbClub> knltbClubs) {
        this.knltbClubs = knltbClubs;
    }

    /**
     * Linear search by club number, ignoring case.
     */
    public KnltbClub getKnltbClub(String clubNumber) {
        if (knltbClubs != null) {
            for (KnltbClub clubData : knltbClubs) {
                if (clubData.getClubNumber().equalsIgnoreCase(clubNumber)) {
                    return clubData;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the player list cached under that bondsnummer.
     */
    public void setKnltbPlayers(String tennisBondsnummer, List<KnltbPlayer> knltbPlayers) {
        this.knltbPlayers.put(tennisBondsnummer, knltbPlayers);
    }

    public List<KnltbPlayer> getKnltbPlayers(String tennisBondsnummer) {
        return knltbPlayers.get(tennisBondsnummer);
    }

    public void setKnltbTeams(String tennisBondsnummer, List<KnltbTeam> knltbTeams) {
        knltbTeamsByBondsNumber.put(tennisBondsnummer, knltbTeams);
    }

    public List<KnltbTeam> getKnltbTeams(String tennisBondsnummer) {
        return knltbTeamsByBondsNumber.get(tennisBondsnummer);
    }

    public void setKnltbTournaments(String tennisBondsnummer, List<KnltbTournament> knltbTournaments) {
        knltbTournamentsByBondsNumber.put(tennisBondsnummer, knltbTournaments);
    }

    public List<KnltbTournament> getKnltbTournaments(String tennisBondsnummer) {
        return knltbTournamentsByBondsNumber.get(tennisBondsnummer);
    }

    /**
     * Looks only in the tournaments stored under the given bondsnummer. It returns null when that
     * key has no list or no id matches.
     */
    public KnltbTournament getKnltbTournamentById(String tennisBondsnummer, String knltbTournamentId) {
        if (knltbTournamentsByBondsNumber != null && knltbTournamentsByBondsNumber.get(tennisBondsnummer) != null) {
            for (KnltbTournament knltbTournament : knltbTournamentsByBondsNumber.get(tennisBondsnummer)) {
                if (knltbTournament.getId().equalsIgnoreCase(knltbTournamentId)) {
                    return knltbTournament;
                }
            }
        }
        return null;
    }

    void setKnltbTournamentMatches(String knltbTournamentId, List<KnltbTournamentMatch> knltbTournamentMatches) {
        this.knltbTournamentMatches.put(knltbTournamentId, knltbTournamentMatches);
    }

    public List<KnltbTournamentMatch> getKnltbTournamentMatches(String knltbTournamentId) {
        return knltbTournamentMatches.get(knltbTournamentId);
    }

    void setKnltbTeamStandings(String departmentId, List<KnltbTeamStanding> knltbTeamStandings) {
        this.knltbTeamStandings.put(departmentId, knltbTeamStandings);
    }

    public List<KnltbTeamStanding> getKnltbTeamStandings(String departmentId) {
        return knltbTeamStandings.get(departmentId);
    }

    void setKnltbTeamMatchesProgram(String knltbTeamId, List<KnltbTeamProgram> knltbTeamMatchesProgram) {
        this.knltbTeamMatchesProgram.put(knltbTeamId, knltbTeamMatchesProgram);
    }

    public List<KnltbTeamProgram> getKnltbTeamMatchesProgram(String knltbTeamId) {
        return knltbTeamMatchesProgram.get(knltbTeamId);
    }

    void setKnltbTeamMatchesPlayed(String knltbTeamId, List<KnltbTeamMatch> knltbTeamMatchesPlayed) {
        this.knltbTeamMatchesPlayed.put(knltbTeamId, knltbTeamMatchesPlayed);
    }

    public List<KnltbTeamMatch> getKnltbTeamMatchesPlayed(String knltbTeamId) {
        return knltbTeamMatchesPlayed.get(knltbTeamId);
    }

    /**
     * Needs no team id: it scans the played matches of every team, skipping null lists, and
     * returns the first id match ignoring case.
     */
    public KnltbTeamMatch getKnltbTeamMatchPlayed(String knltbTeamMatchId) {
        if (knltbTeamMatchesPlayed != null) {
            for (String key : knltbTeamMatchesPlayed.keySet()) {
                if (knltbTeamMatchesPlayed.get(key) != null) {
                    for (KnltbTeamMatch match : knltbTeamMatchesPlayed.get(key)) {
                        if (match.getId().equalsIgnoreCase(knltbTeamMatchId)) {
                            return match;
                        }
                    }
                }
            }
        }
        return null;
    }

    void setKnltbTeamMatchResults(String knltbTeamMatchId, List<KnltbTeamMatchResult> knltbTeamMatchResults) {
        this.knltbTeamMatchResults.put(knltbTeamMatchId, knltbTeamMatchResults);
    }

    public List<KnltbTeamMatchResult> getKnltbTeamMatchResults(String knltbTeamMatchId) {
        return knltbTeamMatchResults.get(knltbTeamMatchId);
    }

    void setKnltbTeam(String knltbTeamId, KnltbTeam knltbTeam) {
        this.knltbTeamsById.put(knltbTeamId, knltbTeam);
    }

    public KnltbTeam getKnltbTeam(String knltbTeamId) {
        return knltbTeamsById.get(knltbTeamId);
    }

    void setKnltbClubTeams(String clubId, List<KnltbTeam> clubTeams) {
        knltbClubTeams.put(clubId, clubTeams);
    }

    public List<KnltbTeam> getKnltbClubTeams(String clubId) {
        return knltbClubTeams.get(clubId);
    }

    public File getFile(String uuid) {
        return files.get(uuid);
    }

    /**
     * Keyed by the file's own _id. That is the value getFile expects as its uuid argument.
     */
    public void setFile(File file) {
        files.put(file.get_id(), file);
    }

    public boolean isUserAuthenticated() {
        return isUserAuthenticated;
    }

    public void setUserAuthenticated(boolean userAuthenticated) {
        isUserAuthenticated = userAuthenticated;
    }

    /**
     * Adds each shift through addAllUnitedShift, so a shift with a known id replaces the cached
     * one.
     */
    public void addAllUnitedShifts(AllUnitedShift[] allUnitedShifts) {
        for (AllUnitedShift allUnitedShift : allUnitedShifts) {
            addAllUnitedShift(allUnitedShift);
        }
    }

    public void addAllUnitedShift(AllUnitedShift allUnitedShift) {
        allUnitedShifts.put(allUnitedShift.getId(), allUnitedShift);
    }

    public AllUnitedShift getAllUnitedShift(String shiftId) {
        return allUnitedShifts.get(shiftId);
    }

    /**
     * Adding an id already present changes nothing, since the target is a Set.
     */
    public void setObjectIdToUpdate(String objectId) {
        this.objectIdsToUpdate.add(objectId);
    }

    /**
     * Flags the id of every module of the given type, enabled or not. The type is compared
     * ignoring case, and modules with a null type never match.
     */
    public void setModuleTypeToUpdate(String moduleType) {
        for (Module module : modules) {
            if (module != null && moduleType.equalsIgnoreCase(module.getType())) {
                objectIdsToUpdate.add(module.get_id());
            }
        }

    }

    /**
     * Returns true only if the id was flagged, and unflags it in the same step. Each flag can
     * therefore be consumed once.
     */
    public boolean removeObjectIdToUpdate(String objectIdToUpdate) {
        return objectIdsToUpdate.remove(objectIdToUpdate);
    }

    /**
     * Prints every instance field except the static singleton reference. The arrays go through
     * Arrays.toString so their contents appear instead of an identity hash.
     */
    @Override
    public String toString() {
        return "DataController{" +
                "isUserAuthenticated=" + isUserAuthenticated +
                ", community=" + community +
                ", meMembership=" + meMembership +
                ", customization=" + customization +
                ", modules=" + modules +
                ", pages=" + pages +
                ", extraFields=" + extraFields +
                ", advertisements=" + advertisements +
                ", meMemberships=" + meMemberships +
                ", meFamilyMemberships=" + meFamilyMemberships +
                ", moments=" + moments +
                ", matchesUpcoming=" + matchesUpcoming +
                ", matchesPlayed=" + matchesPlayed +
                ", tmpMatch=" + tmpMatch +
                ", rkkMember=" + rkkMember +
                ", overviewWidgets=" + Arrays.toString(overviewWidgets) +
                ", ladderLeagueStandings=" + ladderLeagueStandings +
                ", allUnitedTeams=" + allUnitedTeams +
                ", tennisSearchAvailability=" + tennisSearchAvailability +
                ", allUnitedShifts=" + allUnitedShifts +
                ", favoriteTeams=" + Arrays.toString(favoriteTeams) +
                ", rsvpEvents=" + rsvpEvents +
                ", allEvents=" + allEvents +
                ", notification=" + notification +
                ", storedPages=" + storedPages +
                ", pageFeeds=" + pageFeeds +
                ", articlePages=" + articlePages +
                ", pageDocuments=" + pageDocuments +
                ", pageMediaAlbums=" + pageMediaAlbums +
                ", mediaAlbumItems=" + mediaAlbumItems +
                ", pageSurveys=" + pageSurveys +
                ", surveyAnswers=" + surveyAnswers +
                ", donations=" + donations +
                ", pledgeSettings=" + pledgeSettings +
                ", favorites=" + favorites +
                ", knltbClubs=" + knltbClubs +
                ", knltbFavoriteTeams=" + knltbFavoriteTeams +
                ", knltbFavoritePlayers=" + knltbFavoritePlayers +
                ", knltbPlayers=" + knltbPlayers +
                ", knltbTeamsByBondsNumber=" + knltbTeamsByBondsNumber +
                ", knltbClubTeams=" + knltbClubTeams +
                ", knltbTournamentsByBondsNumber=" + knltbTournamentsByBondsNumber +
                ", knltbTournamentMatches=" + knltbTournamentMatches +
                ", knltbTeamStandings=" + knltbTeamStandings +
                ", knltbTeamMatchesProgram=" + knltbTeamMatchesProgram +
                ", knltbTeamMatchesPlayed=" + knltbTeamMatchesPlayed +
                ", knltbTeamMatchResults=" + knltbTeamMatchResults +
                ", knltbTeamsById=" + knltbTeamsById +
                ", cartItems=" + cartItems +
                ", files=" + files +
                ", lastLogin=" + lastLogin +
                ", viewedContents=" + viewedContents +
                ", objectIdsToUpdate=" + objectIdsToUpdate +
                ", customizationsMenu=" + customizationsMenu +
                ", objectIdsWithEmojis=" + objectIdsWithEmojis +
                '}';
    }
}
