/*
 * Stand-in for the Socie REST API's accounts (for runs and tests on this machine): logging in with e-mail and
 * password, registering, refreshing, changing and recovering passwords, policies to accept, removing an account
 * and a user's memberships, checked against the users kept in the stand-in's documents (the list at "users",
 * each with a password that is never sent back). Access tokens are JWTs whose payload names the user and the
 * user's memberships, as the app's SocieAuthHandler reads them.
 */
package nl.alvinor.socie.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.standin.SocieApiStandIn.Request;
import nl.alvinor.socie.standin.SocieApiStandIn.Response;

final class Accounts {

    static final String USERS = "users";
    static final String POLICIES = "policies";

    static final String NOT_LOGGED_IN = "Log in to continue.";

    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder BASE64_URL = Base64.getUrlEncoder().withoutPadding();

    private final DocumentStore store;
    private final Map<String, AccessToken> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    private static final class AccessToken {
        final String userId;
        final long expires;

        AccessToken(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    Accounts(DocumentStore store) {
        this.store = store;
    }

    /**
     * The answer of an account route, or null when the request is for no account route.
     */
    Response route(Request request) {
        String path = request.path;
        boolean post = "POST".equals(request.method);
        if (post && "v2/auth/login".equals(path)) {
            return login(request);
        } else if (post && "v2/auth/register".equals(path)) {
            return register(request);
        } else if (post && "v2/auth/refresh_token".equals(path)) {
            return refresh(request);
        } else if (post && "v2/auth/change_password".equals(path)) {
            return changePassword(request);
        } else if (post && "public/socie_user_recover".equals(path)) {
            return recover(request);
        } else if ("GET".equals(request.method) && "v2/auth/resend_validation".equals(path)) {
            return resendValidation(request);
        }

        String[] segments = path.split("/");
        if (segments.length >= 3 && USERS.equals(segments[0])) {
            if (post && segments.length == 3 && "terminate".equals(segments[2])) {
                return terminate(request);
            } else if ("memberships".equals(segments[2])) {
                if (post && segments.length == 3) {
                    return join(request);
                } else if ("GET".equals(request.method) && segments.length == 3) {
                    return memberships(request);
                } else if ("DELETE".equals(request.method) && segments.length == 4) {
                    return leave(request, segments[3]);
                }
            }
        }
        return null;
    }

    /**
     * The id of the user whose access token the request carries, null without a valid one.
     */
    String userId(Request request) {
        JsonObject user = user(request);
        return user != null ? DocumentStore.text(user, "_id") : null;
    }

    /**
     * The id of the community's membership of the user whose access token the request carries, null without one.
     */
    String membershipId(Request request, String communityId) {
        JsonObject user = user(request);
        for (JsonElement membership : user != null ? memberships(user) : new JsonArray()) {
            if (communityId.equals(DocumentStore.text(membership, "community_id"))) {
                return DocumentStore.text(membership, "_id");
            }
        }
        return null;
    }

    private JsonObject user(Request request) {
        AccessToken token = request.bearerToken() != null ? accessTokens.get(request.bearerToken()) : null;
        if (token == null || token.expires <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return userById(token.userId);
    }

    private Response login(Request request) {
        JsonObject body = request.jsonObject();
        JsonObject user = userByEmail(sentText(body.get("email")));
        if (user == null || !isPassword(user, body.get("password"))) {
            return Response.error(401, "The e-mail address or password is incorrect.");
        }
        return authorized(user, request);
    }

    private Response register(Request request) {
        JsonObject body = request.jsonObject();
        String email = sentText(body.get("email"));
        String password = sentText(body.get("password"));
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
            return Response.error(400, "Enter an e-mail address and a password.");
        }
        if (userByEmail(email) != null) {
            return Response.error(409, "An account with this e-mail address already exists.");
        }

        JsonObject user = new JsonObject();
        user.addProperty("email", email.trim());
        user.addProperty("password", password);
        if (body.has("appType")) {
            user.add("appType", body.get("appType"));
        }
        user.addProperty("isEmailVerified", false);
        user.add("memberships", new JsonArray());
        // Who registers accepts the policies of that moment
        JsonArray acceptedPolicies = new JsonArray();
        for (JsonElement policy : policies()) {
            if (DocumentStore.text(policy, "type") != null) {
                acceptedPolicies.add(DocumentStore.text(policy, "type"));
            }
        }
        user.add("acceptedPolicies", acceptedPolicies);
        store.append(USERS, user);
        return authorized(user, request);
    }

    private Response refresh(Request request) {
        String refreshToken = sentText(request.jsonObject().get("refreshToken"));
        JsonObject user = refreshToken != null && refreshTokens.containsKey(refreshToken) ? userById(refreshTokens.get(refreshToken)) : null;
        if (user == null) {
            return Response.error(401, "Your session has ended, log in again.");
        }
        return authorized(user, request);
    }

    private Response changePassword(Request request) {
        JsonObject user = user(request);
        if (user == null) {
            return Response.error(401, NOT_LOGGED_IN);
        }
        JsonObject body = request.jsonObject();
        String newPassword = sentText(body.get("newPassword"));
        if (!isPassword(user, body.get("oldPassword")) || newPassword == null || newPassword.isEmpty()) {
            return Response.error(403, "The current password is incorrect.");
        }
        user.addProperty("password", newPassword);
        return authorized(user, request);
    }

    private Response recover(Request request) {
        JsonObject body = request.jsonObject();
        if (userByEmail(sentText(body.get("email"))) == null) {
            return Response.error(404, "There is no account with this e-mail address.");
        }
        return Response.json(200, store.append(request.path, body));
    }

    private Response resendValidation(Request request) {
        JsonObject user = user(request);
        if (user == null) {
            return Response.error(401, NOT_LOGGED_IN);
        }
        JsonObject sent = new JsonObject();
        sent.add("user_id", user.get("_id"));
        sent.add("email", user.get("email"));
        return Response.json(200, store.append(request.path, sent));
    }

    private Response terminate(Request request) {
        JsonObject user = user(request);
        if (user == null) {
            return Response.error(401, NOT_LOGGED_IN);
        }
        if (!isPassword(user, request.jsonObject().get("password"))) {
            return Response.error(403, "The password is incorrect.");
        }

        String userId = DocumentStore.text(user, "_id");
        users().remove(user);
        accessTokens.values().removeIf(token -> token.userId.equals(userId));
        refreshTokens.values().removeIf(userId::equals);
        return Response.empty(204);
    }

    /**
     * Asks to join a community: a community that admits guests gives the user a guest membership.
     */
    private Response join(Request request) {
        JsonObject user = user(request);
        if (user == null) {
            return Response.error(401, NOT_LOGGED_IN);
        }
        String communityId = sentText(request.jsonObject().get("community_id"));
        DocumentStore.Found community = communityId != null ? store.find("communities/" + communityId) : null;
        if (community == null) {
            return Response.error(404, "This community does not exist.");
        }
        for (JsonElement membership : memberships(user)) {
            if (communityId.equals(DocumentStore.text(membership, "community_id"))) {
                return Response.json(200, membership);
            }
        }
        JsonElement guestAllowed = community.document.isJsonObject() ? community.document.getAsJsonObject().get("isGuestAllowed") : null;
        if (guestAllowed == null || !guestAllowed.isJsonPrimitive() || !guestAllowed.getAsBoolean()) {
            return Response.error(403, "This community admits its members only.");
        }

        return Response.json(201, addMembership(user, communityId, "guest", new JsonObject()));
    }

    /**
     * Answers an invite (the document at its code, null when there is none) with the name sent: an invite that
     * admits at once ("becomeMember": "INSTANT") makes the user a member of its community; any other is the user's
     * request to join, listed with their requests ("v2/users/U/invite_requests") by the invite's community.
     */
    Response answerInvite(Request request, JsonElement invite) {
        JsonObject user = user(request);
        if (user == null) {
            return Response.error(401, NOT_LOGGED_IN);
        }
        if (invite == null || !invite.isJsonObject()) {
            return Response.error(404, "Not found: " + request.path);
        }
        JsonObject sent = request.jsonObject();
        JsonElement community = invite.getAsJsonObject().get("community");
        if ("INSTANT".equals(DocumentStore.text(invite, "becomeMember"))) {
            return Response.json(201, addMembership(user, DocumentStore.text(community, "_id"), "user", sent));
        }
        sent.add("community", community);
        sent.add("customization", invite.getAsJsonObject().get("customization"));
        sent.addProperty("status", "REQUESTED_ACCESS");
        return Response.json(201, store.append("v2/users/" + DocumentStore.text(user, "_id") + "/invite_requests", sent));
    }

    /**
     * A new membership of the community for the user, with the role: kept in the user's record (the memberships
     * their tokens name) and among the user's memberships of the community, where the app reads it back
     * ("v2/users/U/communities/C/memberships"), named as sent (firstName, middleName, lastName).
     */
    private JsonObject addMembership(JsonObject user, String communityId, String role, JsonObject name) {
        JsonObject membership = new JsonObject();
        membership.addProperty("_id", DocumentStore.newObjectId());
        membership.addProperty("community_id", communityId);
        JsonArray roles = new JsonArray();
        roles.add(role);
        membership.add("roles", roles);
        memberships(user).add(membership);

        JsonObject person = new JsonObject();
        person.add("emailAddress", user.get("email"));
        JsonObject appended = new JsonObject();
        appended.add("_id", membership.get("_id"));
        StringBuilder fullName = new StringBuilder();
        for (String field : new String[]{"firstName", "middleName", "lastName"}) {
            String part = DocumentStore.text(name, field);
            if (part != null && !part.trim().isEmpty()) {
                person.addProperty(field, part.trim());
                appended.addProperty(field, part.trim());
                fullName.append(fullName.length() > 0 ? " " : "").append(part.trim());
            }
        }
        if (fullName.length() > 0) {
            appended.addProperty("fullName", fullName.toString());
        }
        JsonObject listed = new JsonObject();
        listed.add("_id", membership.get("_id"));
        listed.add("appendedMembership", appended);
        listed.add("person", person);
        store.append("v2/users/" + DocumentStore.text(user, "_id") + "/communities/" + communityId + "/memberships", listed);
        listAvailable(user, communityId, "guest".equals(role), appended);
        return membership;
    }

    /**
     * Lists a new membership with the user's apps ("v2/users/U/memberships_available"), under its community and the
     * community's first customization.
     */
    private void listAvailable(JsonObject user, String communityId, boolean isGuest, JsonObject appended) {
        JsonObject membership = new JsonObject();
        membership.add("emailAddress", user.get("email"));
        membership.addProperty("isGuest", isGuest);
        membership.add("appendedMembership", appended);
        JsonArray memberships = new JsonArray();
        memberships.add(membership);
        JsonObject available = new JsonObject();
        available.add("memberships", memberships);
        JsonElement community = store.get("communities/" + communityId);
        JsonObject listedCommunity = new JsonObject();
        for (String field : new String[]{"_id", "name", "isGuestAllowed"}) {
            listedCommunity.add(field, community != null && community.isJsonObject() ? community.getAsJsonObject().get(field) : null);
        }
        available.add("community", listedCommunity);
        JsonElement customizations = store.get("communities/" + communityId + "/customizations");
        if (customizations != null && customizations.isJsonArray() && customizations.getAsJsonArray().size() > 0) {
            available.add("customization", customizations.getAsJsonArray().get(0));
        }
        store.append("v2/users/" + DocumentStore.text(user, "_id") + "/memberships_available", available);
    }

    private Response memberships(Request request) {
        JsonObject user = user(request);
        return user != null ? Response.json(200, memberships(user)) : Response.error(401, NOT_LOGGED_IN);
    }

    private Response leave(Request request, String membershipId) {
        JsonObject user = user(request);
        if (user == null) {
            return Response.error(401, NOT_LOGGED_IN);
        }
        JsonArray memberships = memberships(user);
        for (Iterator<JsonElement> iterator = memberships.iterator(); iterator.hasNext(); ) {
            JsonElement membership = iterator.next();
            if (membershipId.equals(DocumentStore.text(membership, "_id"))) {
                iterator.remove();
                return Response.json(200, membership);
            }
        }
        return Response.error(404, "Not found: " + request.path);
    }

    /**
     * The answer of a successful sign-in (the app's AuthResponse), unless a policy is still to be accepted: then
     * the policy itself, with status 426, as the app's ActPolicyChanges shows it. The request's
     * {@code acceptPolicy} parameter accepts the policy of that type.
     */
    private Response authorized(JsonObject user, Request request) {
        Response policyToAccept = policyToAccept(user, request.parameters.get("acceptPolicy"));
        if (policyToAccept != null) {
            return policyToAccept;
        }

        String userId = DocumentStore.text(user, "_id");
        long issued = System.currentTimeMillis() / 1000;
        long expires = issued + TOKEN_LIFETIME_SECONDS;
        String accessToken = accessToken(user, issued, expires);
        accessTokens.put(accessToken, new AccessToken(userId, expires));
        String refreshToken = randomText(32);
        refreshTokens.put(refreshToken, userId);

        JsonElement verified = user.get("isEmailVerified");
        JsonObject auth = new JsonObject();
        auth.addProperty("accessToken", accessToken);
        auth.addProperty("expires", DocumentStore.timestamp(new Date(expires * 1000)));
        auth.addProperty("expiresIn", TOKEN_LIFETIME_SECONDS);
        auth.addProperty("isEmailVerified", verified != null && verified.isJsonPrimitive() && verified.getAsBoolean());
        auth.addProperty("platform", request.header("Platform"));
        auth.addProperty("refreshToken", refreshToken);
        auth.addProperty("tokenType", "bearer");
        return Response.json(200, auth);
    }

    private Response policyToAccept(JsonObject user, String acceptPolicy) {
        if (!user.has("acceptedPolicies") || !user.get("acceptedPolicies").isJsonArray()) {
            user.add("acceptedPolicies", new JsonArray());
        }
        JsonArray acceptedPolicies = user.getAsJsonArray("acceptedPolicies");
        List<String> accepted = new ArrayList<>();
        for (JsonElement type : acceptedPolicies) {
            accepted.add(type.getAsString());
        }

        for (JsonElement policy : policies()) {
            String type = DocumentStore.text(policy, "type");
            if (type == null || accepted.contains(type)) {
                continue;
            }
            if (type.equals(acceptPolicy)) {
                acceptedPolicies.add(type);
                continue;
            }
            return Response.json(426, policy);
        }
        return null;
    }

    /**
     * A JWT: its payload names the user and the user's memberships ({@code _id}, {@code community_id},
     * {@code roles}); the signature is random, the app does not check it.
     */
    private String accessToken(JsonObject user, long issued, long expires) {
        JsonObject header = new JsonObject();
        // The header names HS256, but the third part is 32 random bytes, unlike a real HS256
        // token's HMAC-SHA256 of header and payload. Any check of the signature therefore rejects
        // it.
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");

        JsonArray tokenMemberships = new JsonArray();
        for (JsonElement membership : memberships(user)) {
            JsonObject tokenMembership = new JsonObject();
            for (String field : new String[]{"_id", "community_id", "roles"}) {
                if (membership.isJsonObject() && membership.getAsJsonObject().has(field)) {
                    tokenMembership.add(field, membership.getAsJsonObject().get(field));
                }
            }
            tokenMemberships.add(tokenMembership);
        }

        JsonObject payload = new JsonObject();
        payload.add("user_id", user.get("_id"));
        payload.add("email", user.get("email"));
        payload.add("memberships", tokenMemberships);
        payload.addProperty("exp", expires);
        payload.addProperty("iat", issued);

        return base64Url(header.toString()) + "." + base64Url(payload.toString()) + "." + randomText(32);
    }

    private JsonArray memberships(JsonObject user) {
        if (!user.has("memberships") || !user.get("memberships").isJsonArray()) {
            user.add("memberships", new JsonArray());
        }
        return user.getAsJsonArray("memberships");
    }

    private JsonArray users() {
        JsonElement users = store.get(USERS);
        if (users == null || !users.isJsonArray()) {
            users = new JsonArray();
            store.put(USERS, users);
        }
        return users.getAsJsonArray();
    }

    private JsonArray policies() {
        JsonElement policies = store.get(POLICIES);
        return policies != null && policies.isJsonArray() ? policies.getAsJsonArray() : new JsonArray();
    }

    private JsonObject userById(String userId) {
        for (JsonElement user : users()) {
            if (userId != null && userId.equals(DocumentStore.text(user, "_id"))) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userByEmail(String email) {
        for (JsonElement user : users()) {
            String userEmail = DocumentStore.text(user, "email");
            if (email != null && userEmail != null && userEmail.equalsIgnoreCase(email.trim())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isPassword(JsonObject user, JsonElement given) {
        String password = sentText(user.get("password"));
        return password != null && password.equals(sentText(given));
    }

    /**
     * A text the app sends: a JSON string, or the list of characters a char[] may travel as.
     */
    private static String sentText(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonArray()) {
            StringBuilder text = new StringBuilder();
            for (JsonElement character : value.getAsJsonArray()) {
                text.append(character.getAsString());
            }
            return text.toString();
        }
        return value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static String base64Url(String text) {
        return BASE64_URL.encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String randomText(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return BASE64_URL.encodeToString(random);
    }
}
