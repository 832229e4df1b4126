/*
 * Stand-in for the Socie REST API, for runs and tests on this machine: a plain HTTP server on the loopback
 * address that keeps JSON documents by path, starting from the seed data (the JSON files of the folder
 * stubs/api/seed/, each a map from path to document). The seed's dates are written as seen on SEED_DAY: each is moved by the days from then to today, so
 * what was coming then is coming now. GET answers what is stored at a path, or the item with that id in the list one level up; POST to a
 * list appends the body with a new _id; PATCH merges into the document; PUT replaces it; DELETE removes it. The
 * accounts (log in, tokens, passwords) are checked against the seeded users, uploads are kept and served back.
 * No answer is fixed here: every one comes from the seed data and what the app sent.
 */
package nl.alvinor.socie.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SocieApiStandIn {

    /** The seed data: every JSON file of this folder (relative to the project), each a map from path to document. */
    private static final String SEED_FOLDER = "stubs/api/seed";
    /** The day the seed data's dates are written for. */
    private static final LocalDate SEED_DAY = LocalDate.of(2026, 12, 10);
    /** A date at the start of a JSON string: "2026-12-10", "2026-12-10T12:00:00.000Z". */
    private static final Pattern SEED_DATE = Pattern.compile("\"(\\d{4}-\\d{2}-\\d{2})");
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Routes the app POSTs its criteria to and reads the stored documents from (those of the list that match
     * the criteria), rather than adding to them.
     */
    private static final List<String> LOOKUP_ROUTES = Arrays.asList(
            "allunited_contact_mutation_form", "allunited_contact_mutation_data", "allunited_qr_code",
            "allunited_team", "allunited_activity",
            "knltb_players", "knltb_player_teams", "knltb_player_tournaments",
            "knltb_player_tournament_matches", "knltb_teams", "knltb_team_standings", "knltb_team_matches",
            "knltb_team_program", "knltb_clubs", "knltb_team_match_results", "tennis_player_availability",
            "rkk_member");

    /**
     * Lookup routes the app reads one document from: the first stored item that matches the criteria, not found
     * when none does.
     */
    private static final List<String> ONE_ITEM_LOOKUP_ROUTES = Arrays.asList("allunited_qr_code", "allunited_team", "rkk_member",
            "allunited_contact_mutation_data");

    /**
     * Lookup routes that answer what is kept for the member the app names by "externalReference": nothing is
     * found when it names none.
     */
    private static final List<String> MEMBER_LOOKUP_ROUTES = Arrays.asList("allunited_qr_code", "allunited_contact_mutation_data");

    /**
     * Routes the app GETs to act, with its input in the URL's parameters: they are kept as sent (and a court
     * reservation's change, COURT_RESERVATION_ACTION, changes the court plan).
     */
    private static final List<String> ACTION_GET_ROUTES = Arrays.asList(
            "tennis_court_reservation_create", "tennis_court_reservation_update", "tennis_court_reservation_delete");

    /**
     * Lists the app queries by its items' fields only (a favourite by its club, team or player): a field that
     * no item has selects none.
     */
    private static final List<String> FIELD_QUERY_ROUTES = Arrays.asList("favorites");

    /**
     * The KNLTB favourites the app looks up for a membership: the route, the community's list they are items of, the
     * favourite's field that names one ("communities/C/favorites") and the item's field.
     */
    private static final Map<String, List<String>> KNLTB_FAVORITES = new HashMap<>();
    static {
        KNLTB_FAVORITES.put("knltb_favorite_teams", Arrays.asList("knltb_teams", "knltbTeamId", "id"));
        KNLTB_FAVORITES.put("knltb_favorite_players", Arrays.asList("knltb_players", "tennisBondsnummer", "tennisBondsnummer"));
    }

    /** A reservation of the club's court plan made, changed or removed: community, "create", "update" or "delete". */
    private static final Pattern COURT_RESERVATION_ACTION = Pattern.compile("communities/([^/]+)/tennis_court_reservation_(create|update|delete)");

    /** A court module's reservations, or the user's own of them: community, "reservations" or "my_reservations". */
    private static final Pattern COURT_RESERVATIONS = Pattern.compile(
            "v2/app/communities/([^/]+)/modules/[^/]+/allunited_tennis_courts/(reservations|my_reservations)");

    /** One reservation of a court module, whose registered players are saved: community, reservation. */
    private static final Pattern COURT_RESERVATION = Pattern.compile(
            "v2/app/communities/([^/]+)/modules/[^/]+/allunited_tennis_courts/reservations/([^/]+)");

    /** A presence reported for an event: community, event. */
    private static final Pattern EVENT_REGISTER = Pattern.compile("communities/([^/]+)/events/([^/]+)/register");

    /**
     * The lists whose items the app reads with their comments and likes counted (commentCount, likeCount), by the
     * name of the list as it reads it (a path's or a field's) and the kind of item its reactions are read under
     * (ITEM_REACTIONS): a module's news, moments and documents, the overview's articles and the groups' timeline.
     */
    private static final Map<String, String> COUNTED_ITEMS = new HashMap<>();
    static {
        COUNTED_ITEMS.put("news", "news");
        COUNTED_ITEMS.put("articles", "news");
        COUNTED_ITEMS.put("moments", "moments");
        COUNTED_ITEMS.put("groups_timeline", "moments");
        COUNTED_ITEMS.put("documents", "documents");
    }

    /** A path of a community's: the community. */
    private static final Pattern COMMUNITY_PATH = Pattern.compile("(?:.*/)?communities/([^/]+)(?:/.*)?");

    /** An item's likes or comments: community, module, the item's id, "likes" or "comments". */
    private static final Pattern ITEM_REACTIONS = Pattern.compile(
            "v2/app/communities/([^/]+)/modules/([^/]+)/[^/]+/([^/]+)/(likes|comments)");

    /** A user's request to join a community, named by the community's id. */
    private static final Pattern INVITE_REQUEST = Pattern.compile("v2/users/[^/]+/invite_requests/([^/]+)");

    /** An invite to join a community, named by its code: the user's own or the one shared by every user. */
    private static final Pattern INVITE = Pattern.compile("v2/(?:me|users/[^/]+)/invites/[^/]+");

    /** A member's request to join a group, or invitation: community, group, the member's membership id. */
    private static final Pattern GROUP_REQUEST = Pattern.compile(
            "v2/app/communities/([^/]+)/modules/[^/]+/groups/([^/]+)/(?:requests|invites)/([^/]+)");

    /** A member added to a group: community, group. */
    private static final Pattern GROUP_MEMBERSHIPS = Pattern.compile("v2/app/communities/([^/]+)/groups/([^/]+)/memberships");

    /** Members invited to a group: community, group. */
    private static final Pattern GROUP_INVITES = Pattern.compile("v2/app/communities/([^/]+)/modules/[^/]+/groups/([^/]+)/invites");

    /** The groups of a groups module that the user is a member of: community. */
    private static final Pattern INTERACTIVE_GROUPS = Pattern.compile("v2/app/communities/([^/]+)/modules/[^/]+/interactive_groups");

    /** The groups of a groups module that the user may join: community. */
    private static final Pattern DISCOVER_GROUPS = Pattern.compile("v2/app/communities/([^/]+)/modules/[^/]+/discover_groups");

    /** The groups of a groups module, that the app creates a group in: community. */
    private static final Pattern MODULE_GROUPS = Pattern.compile("v2/app/communities/([^/]+)/modules/[^/]+/groups");

    /** A membership's settings: community, membership, "preferences" or "privacy". */
    private static final Pattern MEMBERSHIP_SETTINGS = Pattern.compile(
            "v2/app/communities/([^/]+)/editable_(?:scipio_)?memberships/([^/]+)/(preferences|privacy)");

    /** A team made a favourite or not: community. */
    private static final Pattern FAVORITE_TEAM = Pattern.compile("communities/([^/]+)/allunited_favorite");

    /** A survey vote: community, module, page, survey, answer. */
    private static final Pattern SURVEY_VOTE = Pattern.compile(
            "communities/([^/]+)/modules/([^/]+)/pages/([^/]+)/surveys/([^/]+)/answers/([^/]+)/vote");

    /** A moment or comment posted: community, module. */
    private static final Pattern POSTED_MESSAGE = Pattern.compile("v2/app/communities/([^/]+)/modules/([^/]+)/(?:moments|comments)");

    /** A shift registered for, taken over or made available: community, module, "register", "take_over" or "release". */
    private static final Pattern SHIFT_ACTION = Pattern.compile(
            "v2/app/communities/([^/]+)/modules/([^/]+)/allunited_shifts/(register|take_over|release)");

    private final DocumentStore store = new DocumentStore();
    private final Accounts accounts = new Accounts(store);
    private final Map<String, Upload> uploads = new HashMap<>();
    /** The slot key that each court reservation made here took, by the reservation's id, offered again when it is removed. */
    private final Map<String, JsonObject> takenSlotKeys = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private SocieApiStandIn() {
    }

    public static void main(String[] args) throws IOException {
        SocieApiStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(standIn.getBaseUrl());
    }

    public static SocieApiStandIn start() throws IOException {
        return start(0);
    }

    /**
     * Starts the stand-in with the seed data on the port (0: a free one) of 127.0.0.1.
     */
    public static SocieApiStandIn start(int port) throws IOException {
        SocieApiStandIn standIn = new SocieApiStandIn();
        File[] seedFiles = new File(SEED_FOLDER).listFiles((folder, name) -> name.endsWith(".json"));
        if (seedFiles == null) {
            throw new FileNotFoundException("No seed folder " + SEED_FOLDER);
        }
        Arrays.sort(seedFiles);
        for (File seedFile : seedFiles) {
            Matcher date = SEED_DATE.matcher(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
            StringBuffer seed = new StringBuffer();
            while (date.find()) {
                date.appendReplacement(seed, "\"" + seedDay(date.group(1)));
            }
            date.appendTail(seed);
            for (Map.Entry<String, JsonElement> document : JsonParser.parseString(seed.toString()).getAsJsonObject().entrySet()) {
                standIn.store.put(DocumentStore.normalize(document.getKey()), document.getValue());
            }
        }

        standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        standIn.server.createContext("/", standIn::handle);
        standIn.executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "socie-api-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        standIn.server.setExecutor(standIn.executor);
        standIn.server.start();
        return standIn;
    }

    /**
     * The day that a date of the seed data ("2026-12-20") stands for today.
     */
    public static LocalDate seedDay(String seeded) {
        return LocalDate.parse(seeded).plusDays(ChronoUnit.DAYS.between(SEED_DAY, LocalDate.now()));
    }

    /**
     * The base URL of the API, ending with a slash: "http://127.0.0.1:PORT/".
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * What is stored at the path (or the item with that id in the list one level up), null when nothing is.
     */
    public synchronized JsonElement get(String path) {
        DocumentStore.Found found = store.find(DocumentStore.normalize(path));
        return found != null ? found.document.deepCopy() : null;
    }

    /**
     * Stores the document at the path, in place of what was there.
     */
    public synchronized void put(String path, JsonElement document) {
        store.put(DocumentStore.normalize(path), document.deepCopy());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            synchronized (this) {
                response = route(request);
            }
        } catch (JsonParseException e) {
            response = Response.error(400, "The request is not valid JSON: " + e.getMessage());
        } catch (RuntimeException e) {
            response = Response.error(500, String.valueOf(e));
        }

        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if (response.data.length == 0) {
            exchange.sendResponseHeaders(response.status, -1);
        } else {
            exchange.sendResponseHeaders(response.status, response.data.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(response.data);
            }
        }
        exchange.close();
    }

    private Response route(Request request) {
        Response accountAnswer = accounts.route(request);
        if (accountAnswer != null) {
            return accountAnswer;
        }

        String path = request.path;
        if (path.equals("v2/me") || path.startsWith("v2/me/")) {
            String userId = accounts.userId(request);
            if (userId == null) {
                return Response.error(401, Accounts.NOT_LOGGED_IN);
            }
            path = resolveMe(path, userId);
        }

        switch (request.method) {
            case "GET":
                return read(path, request);
            case "POST":
                return Multipart.isMultipart(request.contentType) ? receiveParts(path, request) : post(path, request);
            case "PATCH":
                Matcher reservation = COURT_RESERVATION.matcher(path);
                if (reservation.matches()) {
                    changeReservation(reservation.group(1), reservation.group(2), registeredPlayers(request, reservation.group(1), request.json()));
                }
                Response patched = patch(path, request.json());
                keepMembershipSettings(path, accounts.userId(request));
                return patched;
            case "PUT":
                return replace(path, request.json());
            case "DELETE":
                return delete(path, request.parameters);
            default:
                return Response.error(405, "Method not allowed: " + request.method);
        }
    }

    /**
     * A "v2/me/..." path is the user's own, "v2/users/USER_ID/...", unless only the path shared by every user
     * holds the document.
     */
    private String resolveMe(String path, String userId) {
        String userPath = "v2/users/" + userId + path.substring("v2/me".length());
        return store.find(userPath) != null || store.find(path) == null ? userPath : path;
    }

    private Response read(String path, Request request) {
        Upload upload = uploads.get(path);
        if (upload != null) {
            return new Response(200, upload.contentType, upload.data);
        }
        if (ACTION_GET_ROUTES.contains(DocumentStore.lastSegmentOf(path))) {
            JsonObject sent = new JsonObject();
            for (Map.Entry<String, String> parameter : request.parameters.entrySet()) {
                sent.addProperty(parameter.getKey(), parameter.getValue());
            }
            store.append(path, sent);
            Matcher action = COURT_RESERVATION_ACTION.matcher(path);
            return action.matches() && !changeCourtReservation(action.group(1), action.group(2), request)
                    ? Response.error(409, "The court plan offers no such slot or reservation.") : Response.json(200, sent);
        }

        DocumentStore.Found found = findForReading(path);
        JsonElement document = withPostedReactions(path, found != null ? found.document : null);
        document = withMyGroups(path, document, request);
        document = withMyReservations(path, document, request);
        document = withoutMyGroups(path, document, request);
        if (document == null) {
            return notFound(path);
        }
        if (DocumentStore.lastSegmentOf(path).equals("pregnancy_calendar")) {
            document = withCurrentWeek(document.getAsJsonArray(), request.parameters.get("dueDate"));
        }
        if (document.isJsonArray()) {
            document = DocumentStore.query(document.getAsJsonArray(), request.parameters,
                    FIELD_QUERY_ROUTES.contains(DocumentStore.lastSegmentOf(path)));
        }
        Matcher community = COMMUNITY_PATH.matcher(path);
        countReactions(document, DocumentStore.lastSegmentOf(store.get(path) != null ? path : DocumentStore.parentOf(path)),
                community.matches() ? community.group(1) : null);
        return Response.json(200, document);
    }

    /**
     * The counts an item keeps of what was sent for it, wherever it is read (its list, itself, a widget of the
     * overview): the comments and likes of an item of COUNTED_ITEMS, as the app reads them (ITEM_REACTIONS, of the
     * item's module and community, or else the community read), and an event's presence.
     */
    private void countReactions(JsonElement element, String listName, String communityId) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                countReactions(item, listName, communityId);
            }
        } else if (element.isJsonObject()) {
            JsonObject item = element.getAsJsonObject();
            if (COUNTED_ITEMS.containsKey(listName) && item.has("module_id") && item.has("_id")) {
                String reactions = "v2/app/communities/" + (item.has("community_id") ? DocumentStore.text(item, "community_id") : communityId)
                        + "/modules/" + DocumentStore.text(item, "module_id") + "/" + COUNTED_ITEMS.get(listName) + "/"
                        + DocumentStore.text(item, "_id") + "/";
                for (String reaction : new String[]{"comments", "likes"}) {
                    JsonElement found = withPostedReactions(reactions + reaction, store.get(reactions + reaction));
                    item.addProperty(reaction.substring(0, reaction.length() - 1) + "Count",
                            found != null && found.isJsonArray() ? found.getAsJsonArray().size() : 0);
                }
            }
            countPresence(item);
            for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                countReactions(field.getValue(), field.getKey(), communityId);
            }
        }
    }

    /**
     * An event's presence counts, as the memberships of its presence group ("communities/C/groups/G") report them.
     */
    private void countPresence(JsonObject event) {
        String groupId = DocumentStore.text(event.get("registration"), "group_id");
        JsonElement group = groupId == null ? null : store.get("communities/" + DocumentStore.text(event, "community_id") + "/groups/" + groupId);
        JsonElement presences = group != null && group.isJsonObject() ? group.getAsJsonObject().get("groupMemberships") : null;
        if (presences == null || !presences.isJsonArray()) {
            return;
        }
        JsonObject count = new JsonObject();
        for (String category : new String[]{"present", "absent", "maybe"}) {
            count.addProperty(category, 0);
        }
        for (JsonElement presence : presences.getAsJsonArray()) {
            String category = String.valueOf(DocumentStore.text(presence, "category")).toLowerCase(Locale.ROOT);
            if (count.has(category)) {
                count.addProperty(category, count.get(category).getAsInt() + 1);
            }
        }
        event.add("count", count);
    }

    /**
     * The pregnancy calendar's weeks, the current one marked: the week today lies in, of the 40 weeks up to the
     * due date sent ("2027-07-08T00:00:00.000Z"); none without a due date.
     */
    private static JsonArray withCurrentWeek(JsonArray weeks, String dueDate) {
        long current = dueDate == null ? -1
                : Math.floorDiv(280 - ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(dueDate.substring(0, 10))), 7);
        JsonArray answer = weeks.deepCopy();
        for (int i = 0; i < answer.size(); i++) {
            answer.get(i).getAsJsonObject().addProperty("isCurrentWeek", i == current);
        }
        return answer;
    }

    /**
     * The likes and comments of an item ("v2/app/communities/C/modules/M/moments/ID/likes"): the app posts them
     * to the community's list ("communities/C/likes", "v2/app/communities/C/modules/M/comments") naming the item
     * by a field ("moment_id": ID; the poster's "membership_id" names no item), so those are read here with what
     * is stored at the path itself.
     */
    private JsonElement withPostedReactions(String path, JsonElement stored) {
        Matcher reactions = ITEM_REACTIONS.matcher(path);
        if (!reactions.matches() || (stored != null && !stored.isJsonArray())) {
            return stored;
        }
        JsonElement posted = store.get(reactions.group(4).equals("likes") ? "communities/" + reactions.group(1) + "/likes"
                : "v2/app/communities/" + reactions.group(1) + "/modules/" + reactions.group(2) + "/comments");
        if (posted == null || !posted.isJsonArray()) {
            return stored;
        }
        JsonArray joined = stored != null ? stored.getAsJsonArray().deepCopy() : new JsonArray();
        for (JsonElement item : posted.getAsJsonArray()) {
            for (Map.Entry<String, JsonElement> field : item.getAsJsonObject().entrySet()) {
                if (field.getKey().endsWith("_id") && !field.getKey().equals("_id") && !field.getKey().equals("membership_id")
                        && field.getValue().isJsonPrimitive()
                        && field.getValue().getAsString().equals(reactions.group(3))) {
                    joined.add(item);
                    break;
                }
            }
        }
        return joined;
    }

    /**
     * The document for the path; a path ending in a search ("search", "members_module_search") searches the
     * list one level up.
     */
    private DocumentStore.Found findForReading(String path) {
        DocumentStore.Found found = store.find(path);
        String lastSegment = DocumentStore.lastSegmentOf(path);
        if (found == null && (lastSegment.equals("search") || lastSegment.endsWith("_search"))) {
            DocumentStore.Found list = store.find(DocumentStore.parentOf(path));
            if (list != null && list.document.isJsonArray()) {
                return list;
            }
        }
        return found;
    }

    private Response post(String path, Request request) {
        JsonElement body = request.json();
        String lastSegment = DocumentStore.lastSegmentOf(path);
        if (lastSegment.equals("allunited_qr_code_check")) {
            return Response.json(200, checkQrCode(path, body));
        }
        if (INVITE.matcher(path).matches()) {
            return accounts.answerInvite(request, store.get(path));
        }
        if (lastSegment.equals("rkk_member")) {
            return lookUp(path, rkkCriteria(body));
        }
        if (KNLTB_FAVORITES.containsKey(lastSegment)) {
            return Response.json(200, knltbFavorites(DocumentStore.parentOf(path), KNLTB_FAVORITES.get(lastSegment), body));
        }
        if (LOOKUP_ROUTES.contains(lastSegment) || lastSegment.equals("search")) {
            return lookUp(path, body);
        }
        Matcher courtReservation = COURT_RESERVATIONS.matcher(path);
        if (courtReservation.matches() && courtReservation.group(2).equals("reservations") && body.isJsonObject()) {
            JsonObject reserved = reserveCourt(courtReservation.group(1), DocumentStore.text(body, "md5slotkey"),
                    registeredPlayers(request, courtReservation.group(1), body), body.getAsJsonObject(), request);
            return reserved != null ? Response.json(201, reserved) : Response.error(409, "The court plan offers no such slot.");
        }
        if (body.isJsonObject()) {
            joinPosted(path, body.getAsJsonObject(), request);
        }
        Response answer = add(path, body);
        Matcher newGroup = MODULE_GROUPS.matcher(path);
        if (newGroup.matches() && answer.status == 201) {
            keepNewGroup(path, newGroup.group(1), userMembership(accounts.userId(request), newGroup.group(1),
                    accounts.membershipId(request, newGroup.group(1))));
        }
        return answer;
    }

    /**
     * The group just added to a groups module's list at the path, kept as the group document that the app opens
     * next ("v2/app/communities/C/groups/ID"): the group as sent, with its timeline (a moments module, no moments
     * yet), and its creator (the user's membership of the community) as its admin.
     */
    private void keepNewGroup(String path, String communityId, JsonObject membership) {
        JsonArray groups = store.get(path).getAsJsonArray();
        JsonObject appendedGroup = groups.get(groups.size() - 1).getAsJsonObject().deepCopy();
        String groupId = appendedGroup.get("_id").getAsString();
        JsonArray groupMemberships = new JsonArray();
        if (membership != null) {
            groupMemberships.add(groupMembership(communityId, groupId, DocumentStore.text(membership, "_id"), "admin",
                    membership.get("appendedMembership")));
        }
        String timelineId = DocumentStore.newObjectId();
        store.put("v2/app/communities/" + communityId + "/modules/" + timelineId + "/moments", new JsonArray());
        JsonObject timeline = new JsonObject();
        timeline.addProperty("_id", timelineId);
        timeline.addProperty("type", "MOMENTS");
        timeline.add("name", appendedGroup.get("name"));
        JsonArray modules = new JsonArray();
        modules.add(timeline);
        appendedGroup.addProperty("showTimeline", true);
        appendedGroup.add("modules", modules);
        appendedGroup.addProperty("membershipCount", groupMemberships.size());

        JsonObject group = new JsonObject();
        group.addProperty("_id", groupId);
        group.addProperty("community_id", communityId);
        group.add("created", appendedGroup.get("created"));
        group.add("appendedGroup", appendedGroup);
        group.add("groupMemberships", groupMemberships);
        group.add("nonMembers", new JsonArray());
        store.put("v2/app/communities/" + communityId + "/groups/" + groupId, group);
    }


    /**
     * The KNLTB teams or players (KNLTB_FAVORITES) that the membership sent has among the community's favourites, in
     * the order they were followed.
     */
    private JsonArray knltbFavorites(String communityPath, List<String> join, JsonElement sent) {
        JsonArray answer = new JsonArray();
        JsonElement favorites = store.get(communityPath + "/favorites");
        JsonElement items = store.get(communityPath + "/" + join.get(0));
        if (favorites == null || items == null) {
            return answer;
        }
        for (JsonElement favorite : favorites.getAsJsonArray()) {
            String id = DocumentStore.text(favorite, join.get(1));
            if (id == null || !String.valueOf(DocumentStore.text(sent, "membership_id")).equals(DocumentStore.text(favorite, "membership_id"))) {
                continue;
            }
            for (JsonElement item : items.getAsJsonArray()) {
                if (id.equals(DocumentStore.text(item, join.get(2)))) {
                    answer.add(item);
                    break;
                }
            }
        }
        return answer;
    }

    /**
     * What a POST changes besides the list it is added to.
     */
    private void joinPosted(String path, JsonObject body, Request request) {
        Matcher matcher;
        if ((matcher = FAVORITE_TEAM.matcher(path)).matches()) {
            registerFavoriteTeam(matcher.group(1), body);
        } else if ((matcher = EVENT_REGISTER.matcher(path)).matches()) {
            reportPresence(matcher.group(1), matcher.group(2), body, request);
        } else if ((matcher = SURVEY_VOTE.matcher(path)).matches()) {
            countVote(matcher, body, accounts.userId(request));
        } else if ((matcher = GROUP_MEMBERSHIPS.matcher(path)).matches()) {
            addGroupMember(matcher.group(1), matcher.group(2), DocumentStore.text(body, "membership_id"), request);
        } else if ((matcher = GROUP_INVITES.matcher(path)).matches()) {
            inviteToGroup(matcher.group(1), matcher.group(2), body.get("membershipIds"), request);
        } else if ((matcher = POSTED_MESSAGE.matcher(path)).matches()) {
            addPosterAndMentions(matcher.group(1), matcher.group(2), body, request);
        } else if ((matcher = SHIFT_ACTION.matcher(path)).matches()) {
            changeShift(matcher.group(1), matcher.group(2), matcher.group(3), body, request);
        }
    }

    /**
     * A moment or comment posted (POSTED_MESSAGE) carries its poster's membership of the community (membership_id,
     * appendedMembership, as the user's memberships list it) and, for its "@[i]" tags, the members of
     * mentionedMembershipIds as the module's mentionable memberships describe them (mentionedMemberships).
     */
    private void addPosterAndMentions(String communityId, String moduleId, JsonObject posted, Request request) {
        String membershipId = accounts.membershipId(request, communityId);
        JsonObject membership = userMembership(accounts.userId(request), communityId, membershipId);
        posted.addProperty("membership_id", membershipId);
        posted.addProperty("community_id", communityId);
        posted.addProperty("module_id", moduleId);
        if (membership != null) {
            posted.add("appendedMembership", membership.get("appendedMembership"));
        }

        JsonElement ids = posted.get("mentionedMembershipIds");
        if (ids == null || !ids.isJsonArray()) {
            return;
        }
        JsonArray mentioned = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            DocumentStore.Found member = store.findItem("v2/app/communities/" + communityId + "/modules/" + moduleId
                    + "/mentionable_memberships/" + DocumentStore.text(id, "_id"));
            if (member != null) {
                mentioned.add(member.document.getAsJsonObject().get("appendedMembership"));
            }
        }
        posted.add("mentionedMemberships", mentioned);
    }

    /**
     * A shift action (SHIFT_ACTION) changes the module's shifts as the app reads them ("v2/app/communities/C/modules/M/
     * allunited_shifts", a shift by its _id), whose volunteers are named by their member's externalReference: "register"
     * (date, code) makes the user (the extraFields of their membership of the community, its appendedMembership and
     * fullName) a volunteer of the shift with a new functionId, one open place less; "take_over" (date, code, functionId)
     * makes the shift's released volunteer with that functionId the user's, no longer released; "release" (functionId)
     * releases the user's volunteer with that functionId: it stays theirs, its place filled, until taken over.
     */
    private void changeShift(String communityId, String moduleId, String action, JsonObject sent, Request request) {
        JsonElement shifts = store.get("v2/app/communities/" + communityId + "/modules/" + moduleId + "/allunited_shifts");
        JsonObject membership = userMembership(accounts.userId(request), communityId, accounts.membershipId(request, communityId));
        String reference = membership == null ? null : DocumentStore.text(membership.get("extraFields"), "externalReference");
        if (shifts == null || !shifts.isJsonArray() || reference == null) {
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("externalReference", reference);
        user.add("appendedMembership", membership.get("appendedMembership"));
        user.addProperty("isReleased", false);
        user.addProperty("name", DocumentStore.text(membership.get("appendedMembership"), "fullName"));
        for (JsonElement element : shifts.getAsJsonArray()) {
            JsonObject shift = element.getAsJsonObject();
            boolean named = String.valueOf(DocumentStore.text(sent, "date")).equals(DocumentStore.text(shift, "date"))
                    && String.valueOf(DocumentStore.text(sent, "code")).equals(DocumentStore.text(shift, "code"));
            JsonArray volunteers = shift.getAsJsonArray("volunteers");
            boolean registered = false;
            for (JsonElement volunteer : volunteers) {
                JsonObject function = volunteer.getAsJsonObject();
                registered |= reference.equals(DocumentStore.text(function, "externalReference"));
                if (!String.valueOf(DocumentStore.text(function, "functionId")).equals(DocumentStore.text(sent, "functionId"))) {
                    continue;
                }
                if (action.equals("take_over") && named && "true".equals(DocumentStore.text(function, "isReleased"))) {
                    for (Map.Entry<String, JsonElement> field : user.entrySet()) {
                        function.add(field.getKey(), field.getValue().deepCopy());
                    }
                } else if (action.equals("release") && reference.equals(DocumentStore.text(function, "externalReference"))) {
                    function.addProperty("isReleased", true);
                }
            }
            if (action.equals("register") && named && !registered && shift.get("countOpen").getAsInt() > 0) {
                user.addProperty("functionId", DocumentStore.newObjectId());
                volunteers.add(user);
                shift.addProperty("countOpen", shift.get("countOpen").getAsInt() - 1);
            }
        }
    }

    /**
     * A presence reported for an event (EVENT_REGISTER: membership_id, category; none withdraws it) is the
     * membership's category in the event's presence group, as the app reads it ("communities/C/groups/G") and lists
     * its members ("v2/app/communities/C/groups/G/memberships").
     */
    private void reportPresence(String communityId, String eventId, JsonObject sent, Request request) {
        DocumentStore.Found event = store.find("communities/" + communityId + "/events/" + eventId);
        String groupId = event == null ? null : DocumentStore.text(event.document.getAsJsonObject().get("registration"), "group_id");
        JsonElement group = groupId == null ? null : store.get("communities/" + communityId + "/groups/" + groupId);
        String membershipId = DocumentStore.text(sent, "membership_id");
        if (group == null || !group.getAsJsonObject().has("groupMemberships") || membershipId == null) {
            return;
        }
        JsonArray presences = group.getAsJsonObject().getAsJsonArray("groupMemberships");
        String membersPath = "v2/app/communities/" + communityId + "/groups/" + groupId + "/memberships";
        JsonElement members = store.get(membersPath);
        removeItems(presences, "_id", membershipId);
        removeItems(members != null ? members.getAsJsonArray() : new JsonArray(), "membership_id", membershipId);
        String category = DocumentStore.text(sent, "category");
        if (category == null) {
            return;
        }
        JsonObject presence = new JsonObject();
        presence.addProperty("_id", membershipId);
        presence.addProperty("category", category);
        presences.add(presence);
        JsonObject member = groupMembership(communityId, groupId, membershipId, "member", appendedMembership(request, communityId, membershipId));
        member.addProperty("category", category);
        store.append(membersPath, member);
    }

    /**
     * A member of the community as the app shows one (appendedMembership): as the user's memberships of the
     * community describe it, or else the family members of the user's own membership, or else the community's
     * members module; null when none holds it.
     */
    private JsonElement appendedMembership(Request request, String communityId, String membershipId) {
        String userId = accounts.userId(request);
        JsonObject own = userMembership(userId, communityId, membershipId);
        DocumentStore.Found family = store.findItem("v2/users/" + userId + "/communities/" + communityId + "/memberships/"
                + accounts.membershipId(request, communityId) + "/family_members/" + membershipId);
        if (own != null || family != null) {
            return own != null ? own.get("appendedMembership") : family.document;
        }
        JsonElement modules = store.get("communities/" + communityId + "/modules");
        for (JsonElement module : modules != null && modules.isJsonArray() ? modules.getAsJsonArray() : new JsonArray()) {
            DocumentStore.Found member = "MEMBERS".equals(DocumentStore.text(module, "type")) ? store.findItem("v2/app/communities/"
                    + communityId + "/modules/" + DocumentStore.text(module, "_id") + "/members/" + membershipId) : null;
            if (member != null && member.document.isJsonObject()) {
                return member.document.getAsJsonObject().get("appendedMembership");
            }
        }
        return null;
    }

    /**
     * Removes the items of the list whose field has the value.
     */
    private static void removeItems(JsonArray list, String field, String value) {
        for (Iterator<JsonElement> iterator = list.iterator(); iterator.hasNext(); ) {
            if (value.equals(DocumentStore.text(iterator.next(), field))) {
                iterator.remove();
            }
        }
    }

    /**
     * A vote sent to SURVEY_VOTE (membership_id, register): the membership leaves the survey's answers as the app
     * reads them ("v2/app/communities/C/modules/M/pages/P/surveys/S/answers") and, with "register": true, joins the
     * memberships of the answer voted for, described as the user's memberships list it.
     */
    private void countVote(Matcher vote, JsonObject sent, String userId) {
        JsonElement answers = store.get("v2/app/communities/" + vote.group(1) + "/modules/" + vote.group(2) + "/pages/"
                + vote.group(3) + "/surveys/" + vote.group(4) + "/answers");
        String membershipId = DocumentStore.text(sent, "membership_id");
        if (answers == null || !answers.isJsonArray() || membershipId == null) {
            return;
        }
        for (JsonElement answer : answers.getAsJsonArray()) {
            JsonArray voters = new JsonArray();
            JsonElement stored = answer.getAsJsonObject().get("memberships");
            for (JsonElement voter : stored != null && stored.isJsonArray() ? stored.getAsJsonArray() : new JsonArray()) {
                if (!membershipId.equals(DocumentStore.text(voter, "_id"))) {
                    voters.add(voter);
                }
            }
            if ("true".equals(DocumentStore.text(sent, "register")) && vote.group(5).equals(DocumentStore.text(answer, "_id"))) {
                JsonObject voter = new JsonObject();
                voter.addProperty("_id", membershipId);
                JsonObject membership = userMembership(userId, vote.group(1), membershipId);
                if (membership != null) {
                    voter.add("appendedMembership", membership.get("appendedMembership"));
                }
                voters.add(voter);
            }
            answer.getAsJsonObject().add("memberships", voters);
        }
    }

    /**
     * A team sent to FAVORITE_TEAM (teamcode, activitycode, activitycatcode) is among the favourite teams of the
     * community's TEAMS modules ("v2/app/communities/C/modules/M/allunited_favorite_teams") when it has "register":
     * true, and not among them otherwise.
     */
    private void registerFavoriteTeam(String communityId, JsonObject sent) {
        JsonObject team = new JsonObject();
        team.addProperty("activityCatCode", DocumentStore.text(sent, "activitycatcode"));
        team.addProperty("activityCode", DocumentStore.text(sent, "activitycode"));
        team.addProperty("teamCode", DocumentStore.text(sent, "teamcode"));
        JsonElement modules = store.get("communities/" + communityId + "/modules");
        for (JsonElement module : modules != null && modules.isJsonArray() ? modules.getAsJsonArray() : new JsonArray()) {
            if (!"TEAMS".equals(DocumentStore.text(module, "type"))) {
                continue;
            }
            String favoritesPath = "v2/app/communities/" + communityId + "/modules/" + DocumentStore.text(module, "_id") + "/allunited_favorite_teams";
            JsonElement stored = store.get(favoritesPath);
            JsonArray favorites = new JsonArray();
            for (JsonElement favorite : stored != null && stored.isJsonArray() ? stored.getAsJsonArray() : new JsonArray()) {
                if (!favorite.equals(team)) {
                    favorites.add(favorite);
                }
            }
            if ("true".equals(DocumentStore.text(sent, "register"))) {
                favorites.add(team);
            }
            store.put(favoritesPath, favorites);
        }
    }

    /**
     * The stored document for the criteria: of a list, the items whose fields have the values sent (one of them
     * for a route that answers one).
     */
    private Response lookUp(String path, JsonElement criteria) {
        DocumentStore.Found found = findForReading(path);
        if (found == null) {
            return notFound(path);
        }
        if (!found.document.isJsonArray()) {
            return Response.json(200, found.document);
        }

        Map<String, String> fields = new HashMap<>();
        if (criteria.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : criteria.getAsJsonObject().entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    fields.put(field.getKey(), field.getValue().getAsString());
                }
            }
        }
        if (MEMBER_LOOKUP_ROUTES.contains(DocumentStore.lastSegmentOf(path)) && !fields.containsKey("externalReference")) {
            return notFound(path);
        }
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement item : found.document.getAsJsonArray()) {
            items.add(item);
        }
        JsonArray result = new JsonArray();
        for (JsonElement item : DocumentStore.matching(items, fields, false)) {
            result.add(item);
        }
        if (ONE_ITEM_LOOKUP_ROUTES.contains(DocumentStore.lastSegmentOf(path))) {
            return result.size() > 0 ? Response.json(200, result.get(0)) : notFound(path);
        }
        return Response.json(200, result);
    }

    /**
     * The check of a scanned membership QR code ("scanData"): valid when it is the code of a membership (one of
     * the codes at "allunited_qr_code" beside the check) that is valid until today or later.
     */
    private JsonObject checkQrCode(String path, JsonElement sent) {
        String scanned = DocumentStore.text(sent, "scanData");
        boolean valid = false;
        JsonElement codes = store.get(DocumentStore.parentOf(path) + "/allunited_qr_code");
        for (JsonElement code : codes != null ? codes.getAsJsonArray() : new JsonArray()) {
            if (scanned != null && scanned.equals(DocumentStore.text(code, "scanString"))) {
                valid = !LocalDate.parse(DocumentStore.text(code, "validUntil")).isBefore(LocalDate.now());
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isValid", valid);
        return answer;
    }

    /**
     * The RKK member form's criteria (surname, postal code, house number, birth date) as the parish's records name
     * them.
     */
    private static JsonObject rkkCriteria(JsonElement sent) {
        JsonObject criteria = new JsonObject();
        criteria.addProperty("ACHTERNAAM", DocumentStore.text(sent, "name"));
        criteria.addProperty("POSTCODE", DocumentStore.text(sent, "postalCode"));
        criteria.addProperty("HUISNUMMER", DocumentStore.text(sent, "houseNumber"));
        criteria.addProperty("GEBOORTEDATUM", DocumentStore.text(sent, "birthDate"));
        return criteria;
    }

    /**
     * Adds the body to the list at the path (a new one when nothing is stored there); posted to a single
     * document, the body's fields are merged into it.
     */
    private Response add(String path, JsonElement body) {
        JsonElement stored = store.get(path);
        if (stored != null && stored.isJsonObject()) {
            JsonElement merged = DocumentStore.merge(stored, body);
            store.put(path, merged);
            return Response.json(200, merged);
        }
        JsonObject item;
        if (body.isJsonObject()) {
            item = body.getAsJsonObject();
        } else {
            item = new JsonObject();
            item.add("value", body);
        }
        JsonObject added = store.append(path, item);
        if (DocumentStore.lastSegmentOf(path).equals("payments") && "MOLLIE".equals(DocumentStore.text(added, "paymentProvider"))) {
            openCheckout(added);
        }
        return Response.json(201, added);
    }

    /**
     * A payment at the payment provider (Mollie): open (unpaid) until marked paid, payable on its checkout page,
     * which is served here at "checkout/ID".
     */
    private void openCheckout(JsonObject payment) {
        String id = payment.get("_id").getAsString();
        payment.addProperty("payment_id", id);
        payment.addProperty("status", "OPEN");
        payment.addProperty("checkoutUrl", getBaseUrl() + "checkout/" + id);
        String page = "<html><body><h1>Checkout</h1><p>Payment " + id + "</p></body></html>";
        uploads.put("checkout/" + id, new Upload("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A multipart/form-data POST: its files are kept and served back at the path followed by their id. Only
     * files (an upload): the answer names the first one's _id. With form fields: the fields (each file under its
     * part's name by its _id) are added as a JSON body would be.
     */
    private Response receiveParts(String path, Request request) {
        JsonObject fields = new JsonObject();
        String firstFileId = null;
        boolean hasFormFields = false;
        for (Multipart.Part part : Multipart.parse(request.body, request.contentType)) {
            if (part.isFile()) {
                String fileId = keepUpload(path, part, request.parameters);
                if (firstFileId == null) {
                    firstFileId = fileId;
                }
                if (!part.name.isEmpty()) {
                    JsonObject file = new JsonObject();
                    file.addProperty("_id", fileId);
                    fields.add(part.name, file);
                }
            } else {
                fields.addProperty(part.name, part.text());
                hasFormFields = true;
            }
        }

        if (hasFormFields) {
            return add(path, fields);
        }
        if (firstFileId == null) {
            return Response.error(400, "No file was sent.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("_id", firstFileId);
        return Response.json(201, answer);
    }

    /**
     * Keeps the file's bytes, served at the upload's path followed by the new id, and describes the file (as the
     * app's File reads it) in the "files" list beside the upload's path.
     */
    private String keepUpload(String path, Multipart.Part part, Map<String, String> parameters) {
        String fileId = DocumentStore.newObjectId();
        String contentType = part.contentType != null ? part.contentType : "application/octet-stream";
        uploads.put(path + "/" + fileId, new Upload(contentType, part.data));

        JsonObject file = new JsonObject();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            file.addProperty(parameter.getKey(), parameter.getValue());
        }
        file.addProperty("_id", fileId);
        file.addProperty("fileName", part.fileName);
        file.addProperty("fileType", contentType);
        file.addProperty("size", part.data.length);
        file.addProperty("url", getBaseUrl() + path + "/" + fileId);
        String parent = DocumentStore.parentOf(path);
        store.append(parent.isEmpty() ? "files" : parent + "/files", file);
        return fileId;
    }

    /**
     * Merges the body into the document at the path and into the item with that id in the list one level up;
     * when neither is stored, the body is stored at the path.
     */
    private Response patch(String path, JsonElement body) {
        JsonElement answer = null;
        JsonElement stored = store.get(path);
        if (stored != null) {
            answer = DocumentStore.merge(stored, body);
            store.put(path, answer);
        }
        DocumentStore.Found item = store.findItem(path);
        if (item != null) {
            JsonElement merged = DocumentStore.merge(item.document, body);
            item.list.set(item.index, merged);
            if (answer == null) {
                answer = merged;
            }
        }
        if (answer == null) {
            answer = DocumentStore.merge(null, body);
            store.put(path, answer);
        }
        return Response.json(200, answer);
    }

    /**
     * Settings saved at MEMBERSHIP_SETTINGS are the membership's own: what is stored there goes into that field of
     * the membership as the user's memberships list it ("v2/users/U/communities/C/memberships"), with the time
     * they were saved ("modified").
     */
    private void keepMembershipSettings(String path, String userId) {
        Matcher settings = MEMBERSHIP_SETTINGS.matcher(path);
        JsonObject membership = settings.matches() ? userMembership(userId, settings.group(1), settings.group(2)) : null;
        if (membership != null) {
            JsonObject saved = DocumentStore.merge(membership.get(settings.group(3)), store.get(path)).getAsJsonObject();
            saved.addProperty("modified", DocumentStore.timestamp(new Date()));
            membership.add(settings.group(3), saved);
        }
    }

    /**
     * The membership with the id as the user's memberships of the community list it, null when they hold none such.
     */
    private JsonObject userMembership(String userId, String communityId, String membershipId) {
        DocumentStore.Found found = userId == null || membershipId == null ? null
                : store.findItem("v2/users/" + userId + "/communities/" + communityId + "/memberships/" + membershipId);
        return found != null && found.document.isJsonObject() ? found.document.getAsJsonObject() : null;
    }

    /**
     * Replaces the document at the path, and the item with that id in the list one level up (keeping its _id);
     * when neither is stored, the body is stored at the path.
     */
    private Response replace(String path, JsonElement body) {
        boolean replaced = false;
        if (store.get(path) != null) {
            store.put(path, body);
            replaced = true;
        }
        DocumentStore.Found item = store.findItem(path);
        if (item != null) {
            JsonElement replacement = body.deepCopy();
            if (replacement.isJsonObject() && !replacement.getAsJsonObject().has("_id") && item.document.isJsonObject()
                    && item.document.getAsJsonObject().has("_id")) {
                replacement.getAsJsonObject().add("_id", item.document.getAsJsonObject().get("_id"));
            }
            item.list.set(item.index, replacement);
            replaced = true;
        }
        if (!replaced) {
            store.put(path, body);
        }
        return Response.json(200, body);
    }

    /**
     * Removes the document at the path and the item with that id in the list one level up. A DELETE with URL
     * parameters on a list removes the items whose fields have those values.
     */
    private Response delete(String path, Map<String, String> parameters) {
        if (removeInviteRequest(path) || removeGroupRequest(path)) {
            return Response.empty(204);
        }
        JsonElement stored = store.get(path);
        DocumentStore.Found item = store.findItem(path);
        if (stored == null && item == null) {
            return notFound(path);
        }

        JsonElement answer = null;
        if (stored != null && stored.isJsonArray() && !parameters.isEmpty()) {
            List<JsonElement> items = new ArrayList<>();
            for (JsonElement listItem : stored.getAsJsonArray()) {
                items.add(listItem);
            }
            JsonArray removed = new JsonArray();
            for (JsonElement match : DocumentStore.matching(items, parameters, true)) {
                stored.getAsJsonArray().remove(match);
                removed.add(match);
            }
            answer = removed;
        } else if (stored != null) {
            answer = store.remove(path);
        }
        if (item != null) {
            item.list.remove(item.index);
            if (answer == null) {
                answer = item.document;
            }
        }
        return Response.json(200, answer);
    }

    /**
     * Removes a user's request to join a community ("v2/users/U/invite_requests/C"), which the app names by its
     * community: the item of the list whose community has that _id. False when there is none.
     */
    private boolean removeInviteRequest(String path) {
        Matcher request = INVITE_REQUEST.matcher(path);
        JsonElement requests = request.matches() ? store.get(DocumentStore.parentOf(path)) : null;
        if (requests == null || !requests.isJsonArray()) {
            return false;
        }
        for (Iterator<JsonElement> iterator = requests.getAsJsonArray().iterator(); iterator.hasNext(); ) {
            JsonElement item = iterator.next();
            if (item.isJsonObject() && request.group(1).equals(DocumentStore.text(item.getAsJsonObject().get("community"), "_id"))) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Removes a member's request to join a group or invitation ("v2/app/communities/C/modules/M/groups/G/requests/
     * MEMBERSHIP", ".../invites/MEMBERSHIP"): the non-member of the group's document with that membership. False
     * when there is none.
     */
    private boolean removeGroupRequest(String path) {
        Matcher request = GROUP_REQUEST.matcher(path);
        return request.matches() && removeNonMember(request.group(1), request.group(2), request.group(3)) != null;
    }

    /**
     * A member added to a group (GROUP_MEMBERSHIPS), accepted or joining it: the non-member with that membership
     * leaves the group's non-members and joins its memberships, and the group counts one member more.
     */
    private void addGroupMember(String communityId, String groupId, String membershipId, Request request) {
        JsonObject nonMember = removeNonMember(communityId, groupId, membershipId);
        JsonElement stored = store.get("v2/app/communities/" + communityId + "/groups/" + groupId);
        if (stored == null || !stored.isJsonObject() || membershipId == null || isGroupMember(stored, membershipId)) {
            return;
        }
        JsonObject group = stored.getAsJsonObject();
        group.getAsJsonArray("groupMemberships").add(groupMembership(communityId, groupId, membershipId, "member",
                nonMember != null ? nonMember.get("appendedMembership") : appendedMembership(request, communityId, membershipId)));
        JsonObject appendedGroup = group.getAsJsonObject("appendedGroup");
        appendedGroup.addProperty("membershipCount", group.getAsJsonArray("groupMemberships").size());
    }

    /**
     * Members of the community invited to a group (GROUP_INVITES, membershipIds) are its non-members with the status
     * INVITED, as the group's document ("v2/app/communities/C/groups/G") lists them; its members stay as they are.
     */
    private void inviteToGroup(String communityId, String groupId, JsonElement membershipIds, Request request) {
        JsonElement group = store.get("v2/app/communities/" + communityId + "/groups/" + groupId);
        if (group == null || !group.isJsonObject() || membershipIds == null || !membershipIds.isJsonArray()) {
            return;
        }
        for (JsonElement id : membershipIds.getAsJsonArray()) {
            JsonElement member = appendedMembership(request, communityId, id.getAsString());
            if (member != null && !isGroupMember(group, id.getAsString())) {
                removeNonMember(communityId, groupId, id.getAsString());
                JsonObject invited = new JsonObject();
                invited.add("_id", id);
                invited.addProperty("status", "INVITED");
                invited.addProperty("created", DocumentStore.timestamp(new Date()));
                invited.add("appendedMembership", member);
                group.getAsJsonObject().getAsJsonArray("nonMembers").add(invited);
            }
        }
    }

    /**
     * A user's groups of a groups module (INTERACTIVE_GROUPS) are read from the community's group documents
     * ("v2/app/communities/C/groups/G"): each group that the user's membership of the community is a member of.
     */
    private JsonElement withMyGroups(String path, JsonElement stored, Request request) {
        Matcher groups = INTERACTIVE_GROUPS.matcher(path);
        if (!groups.matches()) {
            return stored;
        }
        String membershipId = accounts.membershipId(request, groups.group(1));
        JsonArray myGroups = new JsonArray();
        for (JsonElement group : store.childrenOf("v2/app/communities/" + groups.group(1) + "/groups")) {
            if (membershipId != null && isGroupMember(group, membershipId)) {
                myGroups.add(group.getAsJsonObject().get("appendedGroup"));
            }
        }
        return myGroups;
    }

    /**
     * The groups to discover of a groups module (DISCOVER_GROUPS) are those of the stored list that the user's
     * membership of the community is not a member of, as the community's group documents
     * ("v2/app/communities/C/groups/G") list their members.
     */
    private JsonElement withoutMyGroups(String path, JsonElement stored, Request request) {
        Matcher discover = DISCOVER_GROUPS.matcher(path);
        if (!discover.matches() || stored == null || !stored.isJsonArray()) {
            return stored;
        }
        String membershipId = accounts.membershipId(request, discover.group(1));
        JsonArray groups = new JsonArray();
        for (JsonElement group : stored.getAsJsonArray()) {
            JsonElement document = store.get("v2/app/communities/" + discover.group(1) + "/groups/" + DocumentStore.text(group, "_id"));
            if (membershipId == null || document == null || !isGroupMember(document, membershipId)) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Whether the group's document lists the membership among its memberships.
     */
    private static boolean isGroupMember(JsonElement group, String membershipId) {
        JsonElement memberships = group.isJsonObject() ? group.getAsJsonObject().get("groupMemberships") : null;
        for (JsonElement groupMembership : memberships != null && memberships.isJsonArray() ? memberships.getAsJsonArray() : new JsonArray()) {
            if (membershipId.equals(DocumentStore.text(groupMembership, "membership_id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A membership of a group as the group's document lists it.
     */
    private static JsonObject groupMembership(String communityId, String groupId, String membershipId, String role,
            JsonElement appendedMembership) {
        JsonObject groupMembership = new JsonObject();
        groupMembership.addProperty("group_id", groupId);
        groupMembership.addProperty("membership_id", membershipId);
        groupMembership.addProperty("role", role);
        groupMembership.addProperty("community_id", communityId);
        groupMembership.add("appendedMembership", appendedMembership);
        return groupMembership;
    }

    /**
     * Removes the non-member with the membership from the group's document ("v2/app/communities/C/groups/G"); null
     * when there is none.
     */
    private JsonObject removeNonMember(String communityId, String groupId, String membershipId) {
        JsonElement group = store.get("v2/app/communities/" + communityId + "/groups/" + groupId);
        JsonElement nonMembers = group != null && group.isJsonObject() ? group.getAsJsonObject().get("nonMembers") : null;
        if (nonMembers == null || !nonMembers.isJsonArray()) {
            return null;
        }
        for (Iterator<JsonElement> iterator = nonMembers.getAsJsonArray().iterator(); iterator.hasNext(); ) {
            JsonElement nonMember = iterator.next();
            if (nonMember.isJsonObject() && membershipId.equals(DocumentStore.text(nonMember.getAsJsonObject().get("appendedMembership"), "_id"))) {
                iterator.remove();
                return nonMember.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A reservation of the club's court plan made, changed or removed (COURT_RESERVATION_ACTION, the URL's parameters):
     * "create" reserves the slot key md5slotkey for the players of externalReferences (comma separated); "update"
     * gives the reservation reservationId the players of externalReferences; "delete" removes it (changeReservation).
     * False when the plan has no such slot key or reservation.
     */
    private boolean changeCourtReservation(String communityId, String action, Request request) {
        JsonArray players = new JsonArray();
        for (String reference : request.parameters.getOrDefault("externalReferences", "").split(",")) {
            if (!reference.trim().isEmpty()) {
                players.add(courtPlayer(request, communityId, reference.trim(), 0));
            }
        }
        if (action.equals("create")) {
            return reserveCourt(communityId, request.parameters.get("md5slotkey"), players, new JsonObject(), request) != null;
        }
        return changeReservation(communityId, String.valueOf(request.parameters.get("reservationId")), action.equals("update") ? players : null);
    }

    /**
     * Gives the reservation with the id the players, in its slot of the plans and in the court modules' reservations;
     * without players, frees its slot, which offers again the slot key that the reservation took, and removes it from
     * the reservations. False when no plan or module has it.
     */
    private boolean changeReservation(String communityId, String id, JsonArray players) {
        boolean found = false;
        for (JsonObject court : courts(communityId)) {
            JsonArray slots = court.getAsJsonArray("slots");
            for (int i = 0; i < slots.size(); i++) {
                JsonObject slot = slots.get(i).getAsJsonObject();
                if (id.equals(DocumentStore.text(slot, "reservationId"))) {
                    found = true;
                    if (players != null) {
                        slot.add("players", players.deepCopy());
                    } else {
                        JsonObject free = new JsonObject();
                        free.add("beginDate", slot.get("beginDate"));
                        free.add("endDate", slot.get("endDate"));
                        free.addProperty("status", "available");
                        if (slot.has("slotKeys")) {
                            JsonArray keys = new JsonArray();
                            if (takenSlotKeys.containsKey(id)) {
                                keys.add(takenSlotKeys.get(id).deepCopy());
                            }
                            free.add("slotKeys", keys);
                        }
                        slots.set(i, free);
                    }
                }
            }
        }
        for (String folder : courtFolders(communityId)) {
            DocumentStore.Found reservation = store.findItem(folder + "/reservations/" + id);
            if (reservation != null && players != null) {
                reservation.document.getAsJsonObject().add("players", players.deepCopy());
            } else if (reservation != null) {
                reservation.list.remove(reservation.index);
            }
            found |= reservation != null;
        }
        return found;
    }

    /**
     * A court reserved for the players (TENNIS_COURT_RESERVATION's create, or posted to COURT_RESERVATIONS) in the
     * slot key md5slotkey that the club's court plan offers: the reservation (what was sent, with the key's court and
     * time, the user's membership as its owner and the players) joins the reservations of every court module, and
     * takes the key's time on its court in the plans ("overview", "slots"), with the colour of the plan's
     * reservations. Null when no plan offers the key.
     */
    private JsonObject reserveCourt(String communityId, String slotKeyId, JsonArray players, JsonObject reservation, Request request) {
        JsonObject slotKey = null;
        String color = null;
        for (JsonObject court : courts(communityId)) {
            for (JsonElement slot : court.getAsJsonArray("slots")) {
                JsonElement keys = slot.getAsJsonObject().get("slotKeys");
                for (JsonElement key : keys != null && keys.isJsonArray() ? keys.getAsJsonArray() : new JsonArray()) {
                    slotKey = slotKeyId != null && slotKeyId.equals(DocumentStore.text(key, "md5slotkey")) ? key.getAsJsonObject() : slotKey;
                }
                color = color == null && "reservation".equals(DocumentStore.text(slot, "type")) ? DocumentStore.text(slot, "color") : color;
            }
        }
        if (slotKey == null) {
            return null;
        }
        String id = DocumentStore.newObjectId();
        takenSlotKeys.put(id, slotKey.deepCopy());
        reservation.addProperty("_id", id);
        reservation.addProperty("id", id);
        for (String field : new String[]{"beginDate", "endDate", "courtName", "courtColor", "duration", "groupCode", "groupName"}) {
            reservation.add(field, slotKey.get(field));
        }
        JsonObject owner = userMembership(accounts.userId(request), communityId, accounts.membershipId(request, communityId));
        reservation.addProperty("ownerExternalReference", owner != null ? DocumentStore.text(owner.get("extraFields"), "externalReference") : null);
        reservation.add("ownerAppendedMembership", owner != null ? owner.get("appendedMembership") : null);
        reservation.add("players", players);
        for (String field : new String[]{"isConfirmed", "canUpdate", "canDelete"}) {
            reservation.addProperty(field, true);
        }

        JsonObject reserved = new JsonObject();
        for (String field : new String[]{"beginDate", "endDate"}) {
            reserved.add(field, slotKey.get(field));
        }
        reserved.addProperty("type", "reservation");
        reserved.addProperty("status", "reserved");
        reserved.addProperty("color", color);
        reserved.addProperty("reservationId", id);
        for (String field : new String[]{"ownerExternalReference", "ownerAppendedMembership", "players"}) {
            reserved.add(field, reservation.get(field));
        }
        for (JsonObject court : courts(communityId)) {
            if (String.valueOf(DocumentStore.text(slotKey, "courtName")).equals(DocumentStore.text(court, "name"))) {
                reserveSlot(court, reserved.deepCopy());
            }
        }
        for (String folder : courtFolders(communityId)) {
            JsonElement reservations = store.get(folder + "/reservations");
            if (reservations != null && reservations.isJsonArray()) {
                reservations.getAsJsonArray().add(reservation.deepCopy());
            }
        }
        return reservation;
    }

    /**
     * Puts the reserved slot into the court's slots in place of its time of the free slot that holds it: what lies
     * before and after it stays free, each part with its slot keys (when the plan lists them, the reserved slot has
     * none).
     */
    private static void reserveSlot(JsonObject court, JsonObject reserved) {
        Instant begins = DocumentStore.instant(DocumentStore.text(reserved, "beginDate"));
        Instant ends = DocumentStore.instant(DocumentStore.text(reserved, "endDate"));
        JsonArray slots = new JsonArray();
        for (JsonElement slot : court.getAsJsonArray("slots")) {
            JsonObject free = slot.getAsJsonObject();
            if (!"available".equals(DocumentStore.text(free, "status"))
                    || DocumentStore.instant(DocumentStore.text(free, "beginDate")).isAfter(begins)
                    || DocumentStore.instant(DocumentStore.text(free, "endDate")).isBefore(ends)) {
                slots.add(free);
                continue;
            }
            if (free.has("slotKeys")) {
                reserved.add("slotKeys", new JsonArray());
            }
            addFreePart(slots, free, free.get("beginDate"), reserved.get("beginDate"));
            slots.add(reserved);
            addFreePart(slots, free, reserved.get("endDate"), free.get("endDate"));
        }
        court.add("slots", slots);
    }

    /**
     * Adds the part of the free slot from a time until a time to the slots, with those of its slot keys that lie
     * within it; none when it lasts no time.
     */
    private static void addFreePart(JsonArray slots, JsonObject free, JsonElement begins, JsonElement ends) {
        Instant from = DocumentStore.instant(begins.getAsString());
        Instant until = DocumentStore.instant(ends.getAsString());
        if (!from.isBefore(until)) {
            return;
        }
        JsonObject part = free.deepCopy();
        part.add("beginDate", begins);
        part.add("endDate", ends);
        if (free.has("slotKeys")) {
            JsonArray keys = new JsonArray();
            for (JsonElement key : free.getAsJsonArray("slotKeys")) {
                if (!DocumentStore.instant(DocumentStore.text(key, "beginDate")).isBefore(from)
                        && !DocumentStore.instant(DocumentStore.text(key, "endDate")).isAfter(until)) {
                    keys.add(key);
                }
            }
            part.add("slotKeys", keys);
        }
        slots.add(part);
    }

    /**
     * The players of a reservation's registeredPlayers sent (externalReference, guests), described as courtPlayer does.
     */
    private JsonArray registeredPlayers(Request request, String communityId, JsonElement sent) {
        JsonArray players = new JsonArray();
        JsonElement registered = sent.isJsonObject() ? sent.getAsJsonObject().get("registeredPlayers") : null;
        for (JsonElement player : registered != null && registered.isJsonArray() ? registered.getAsJsonArray() : new JsonArray()) {
            String guests = DocumentStore.text(player, "guests");
            players.add(courtPlayer(request, communityId, DocumentStore.text(player, "externalReference"),
                    guests != null ? Integer.parseInt(guests) : 0));
        }
        return players;
    }

    /**
     * A player of a court reservation as the plan's reservations describe one (externalReference, firstName, lastName,
     * appendedMembership, guestAmount): the member with the external reference as the user's membership of the
     * community or the court modules' players ("search_players") describe them.
     */
    private JsonObject courtPlayer(Request request, String communityId, String externalReference, int guests) {
        List<JsonElement> members = new ArrayList<>();
        JsonObject own = userMembership(accounts.userId(request), communityId, accounts.membershipId(request, communityId));
        if (own != null) {
            members.add(own.get("appendedMembership"));
        }
        for (String folder : courtFolders(communityId)) {
            JsonElement found = store.get(folder + "/search_players");
            found = found != null && found.isJsonArray() ? found : new JsonArray();
            found.getAsJsonArray().forEach(members::add);
        }
        JsonObject player = new JsonObject();
        player.addProperty("externalReference", externalReference);
        for (JsonElement member : members) {
            if (externalReference != null && externalReference.equals(DocumentStore.text(member, "externalReference"))) {
                player.add("firstName", member.getAsJsonObject().get("firstName"));
                player.add("lastName", member.getAsJsonObject().get("lastName"));
                player.add("appendedMembership", member.deepCopy());
                break;
            }
        }
        player.addProperty("guestAmount", guests);
        return player;
    }

    /**
     * The user's reservations of a court module (COURT_RESERVATIONS, "my_reservations") are read from the module's
     * reservations: those that the user's membership of the community (its external reference) owns or plays in.
     */
    private JsonElement withMyReservations(String path, JsonElement stored, Request request) {
        Matcher mine = COURT_RESERVATIONS.matcher(path);
        JsonElement reservations = mine.matches() && mine.group(2).equals("my_reservations")
                ? store.get(DocumentStore.parentOf(path) + "/reservations") : null;
        if (reservations == null || !reservations.isJsonArray()) {
            return stored;
        }
        JsonObject own = userMembership(accounts.userId(request), mine.group(1), accounts.membershipId(request, mine.group(1)));
        String reference = own != null ? DocumentStore.text(own.get("extraFields"), "externalReference") : null;
        JsonArray myReservations = new JsonArray();
        for (JsonElement reservation : reservations.getAsJsonArray()) {
            boolean plays = reference != null && reference.equals(DocumentStore.text(reservation, "ownerExternalReference"));
            JsonElement players = reservation.getAsJsonObject().get("players");
            for (JsonElement player : players != null && players.isJsonArray() ? players.getAsJsonArray() : new JsonArray()) {
                plays |= reference != null && reference.equals(DocumentStore.text(player, "externalReference"));
            }
            if (plays) {
                myReservations.add(reservation);
            }
        }
        return myReservations;
    }

    /**
     * The folders of the community's court modules' documents ("v2/app/communities/C/modules/M/allunited_tennis_courts"),
     * one for each of its modules.
     */
    private List<String> courtFolders(String communityId) {
        List<String> folders = new ArrayList<>();
        JsonElement modules = store.get("communities/" + communityId + "/modules");
        for (JsonElement module : modules != null && modules.isJsonArray() ? modules.getAsJsonArray() : new JsonArray()) {
            folders.add("v2/app/communities/" + communityId + "/modules/" + DocumentStore.text(module, "_id") + "/allunited_tennis_courts");
        }
        return folders;
    }

    /**
     * The courts (locations, with their slots) of the court plans of the community's court modules: of the plan read
     * without players ("overview") and with them ("slots").
     */
    private List<JsonObject> courts(String communityId) {
        List<JsonObject> courts = new ArrayList<>();
        for (String folder : courtFolders(communityId)) {
            for (String plan : new String[]{"/overview", "/slots"}) {
                JsonElement document = store.get(folder + plan);
                JsonElement locations = document != null && document.isJsonObject() ? document.getAsJsonObject().get("locations") : null;
                for (JsonElement location : locations != null && locations.isJsonArray() ? locations.getAsJsonArray() : new JsonArray()) {
                    if (location.isJsonObject() && location.getAsJsonObject().has("slots")) {
                        courts.add(location.getAsJsonObject());
                    }
                }
            }
        }
        return courts;
    }

    private static Response notFound(String path) {
        return Response.error(404, "Not found: " + path);
    }

    /**
     * A request as the routes read it: its method, its path without the leading and doubled slashes, its URL
     * parameters (decoded) and its body.
     */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> parameters = new LinkedHashMap<>();
        final String contentType;
        final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = exchange.getRequestURI();
            path = DocumentStore.normalize(uri.getPath() != null ? uri.getPath() : "");
            if (uri.getRawQuery() != null) {
                for (String parameter : uri.getRawQuery().split("&")) {
                    if (!parameter.isEmpty()) {
                        int equals = parameter.indexOf('=');
                        parameters.put(decode(equals < 0 ? parameter : parameter.substring(0, equals)),
                                equals < 0 ? "" : decode(parameter.substring(equals + 1)));
                    }
                }
            }
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            body = readAll(exchange.getRequestBody());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /**
         * The token of the "Authorization: bearer TOKEN" header, null without one.
         */
        String bearerToken() {
            String authorization = header("Authorization");
            if (authorization == null || !authorization.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
                return null;
            }
            String token = authorization.substring("bearer ".length()).trim();
            return token.isEmpty() ? null : token;
        }

        /**
         * The JSON body; an empty object when there is none.
         */
        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        }

        JsonObject jsonObject() {
            JsonElement json = json();
            return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return text;
            }
        }

        private static byte[] readAll(InputStream input) throws IOException {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    /**
     * An answer: its status, content type and body. JSON answers never hold a password.
     */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] data;

        Response(int status, String contentType, byte[] data) {
            this.status = status;
            this.contentType = contentType;
            this.data = data;
        }

        static Response json(int status, JsonElement document) {
            return new Response(status, JSON, GSON.toJson(withoutPasswords(document)).getBytes(StandardCharsets.UTF_8));
        }

        /**
         * An error as the app's ErrorMessage reads it.
         */
        static Response error(int status, String errorMessage) {
            JsonObject error = new JsonObject();
            error.addProperty("errorMessage", errorMessage);
            return json(status, error);
        }

        static Response empty(int status) {
            return new Response(status, JSON, new byte[0]);
        }

        private static JsonElement withoutPasswords(JsonElement element) {
            if (element.isJsonObject()) {
                JsonObject copy = new JsonObject();
                for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
                    if (!field.getKey().equals("password")) {
                        copy.add(field.getKey(), withoutPasswords(field.getValue()));
                    }
                }
                return copy;
            }
            if (element.isJsonArray()) {
                JsonArray copy = new JsonArray();
                for (JsonElement item : element.getAsJsonArray()) {
                    copy.add(withoutPasswords(item));
                }
                return copy;
            }
            return element;
        }
    }
}
