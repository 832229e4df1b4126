/*
 * Holds the current API token in a process-wide singleton that is created lazily, and decodes the
 * token's JWT payload into the user id, the email and a list of memberships with roles.
 * setSocieToken is where a new token comes in: it clears the refresh guard and rebuilds every
 * claim, so role and community queries answer for that token. Role checks match a community id and
 * a membership id against those claims; the no-argument variant takes both ids from
 * DataController. A refresh runs through VolleyFeedLoader, and OnTokenRefreshedListener hands a
 * good response to AuthHelper.setAuth and clears refreshStarted on both success and failure.
 */
package nl.alvinor.socie.helper.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.SocieToken;
import nl.alvinor.socie.model.login.AuthResponse;

/**
 * The signed-in user as the API's access token describes it.
 * <p>
 * The access token is a JWT; its payload names the user and the user's memberships:
 * <pre>
 * { "user_id": "...", "email": "...",
 *   "memberships": [ { "_id": "...", "community_id": "...", "roles": [ "user", "admin", "guest" ... ] } ] }
 * </pre>
 * The handler lives as long as the app's process; at the app's start the splash screen signs in again with
 * the refresh token (or user name and password) kept in {@link SecurePreferences}.
 */
public final class SocieAuthHandler {

    private static final String TAG = "SocieAuthHandler";
    private static final String ANDROID_DEMO_ACCOUNT_EMAIL = "android@clubapp.example";
    /**
     * A refresh counts as running for at most 30 s after it starts; after that a new one may start
     * even if the first never answered.
     */
    private static final long REFRESH_TIMEOUT_MILLIS = 30 * 1000L;

    private static SocieAuthHandler socieAuthHandler;

    private SocieToken socieToken;
    private String user_id;
    private String userEmail;
    private final List<TokenMembership> memberships = new ArrayList<>();
    /**
     * Start time of the running refresh in milliseconds, or 0 when none is running.
     */
    private long refreshStarted;

    private SocieAuthHandler() {
    }

    public static SocieAuthHandler getInstance() {
        if (socieAuthHandler == null) {
            socieAuthHandler = new SocieAuthHandler();
        }
        return socieAuthHandler;
    }

    public static boolean isMeMembershipGuest() {
        return getInstance().hasRole("guest");
    }

    public void setSocieToken(SocieToken socieToken) {
        this.socieToken = socieToken;
        // A new token ends the refresh guard, so a refresh can start again straight away.
        refreshStarted = 0;
        readClaims(socieToken != null ? socieToken.getAccess_token() : null);
    }

    public String getSocieToken() {
        return socieToken != null ? socieToken.getAccess_token() : null;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public boolean isTokenValid() {
        // Valid only while the current time is before the expiry date; the expiry must be set
        // whenever an access token is.
        return socieToken != null && socieToken.getAccess_token() != null && System.currentTimeMillis() < socieToken.getExpires().getTime();
    }

    public boolean isAndroidDemoAccount() {
        return userEmail != null && userEmail.equalsIgnoreCase(ANDROID_DEMO_ACCOUNT_EMAIL);
    }

    /**
     * Role of the membership in use: the current community's membership of the user.
     */
    public boolean hasRole(String role) {
        // Both ids come from DataController, so the answer is false until a community and a
        // membership have been chosen.
        Community community = DataController.getInstance().getCommunity();
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (community == null || meMembership == null) {
            return false;
        }
        return hasRole(community.get_id(), meMembership.get_id(), role);
    }

    public boolean hasRole(String communityId, String membershipId, String role) {
        for (TokenMembership membership : memberships) {
            // The first membership that matches both ids decides the answer; any later duplicate
            // is ignored.
            if (equals(membership.communityId, communityId) && equals(membership._id, membershipId)) {
                return hasRole(membership, role);
            }
        }
        return false;
    }

    /**
     * Ids come in token order, for the memberships of the community that hold the role, with roles
     * compared without regard to case.
     */
    public List<String> getMembershipIds(String communityId, String role) {
        List<String> membershipIds = new ArrayList<>();
        for (TokenMembership membership : memberships) {
            if (equals(membership.communityId, communityId) && hasRole(membership, role)) {
                membershipIds.add(membership._id);
            }
        }
        return membershipIds;
    }

    public List<String> getCommunityMembershipIds(String communityId) {
        List<String> membershipIds = new ArrayList<>();
        for (TokenMembership membership : memberships) {
            if (equals(membership.communityId, communityId)) {
                membershipIds.add(membership._id);
            }
        }
        return membershipIds;
    }

    public boolean hasCommunityId(String communityId) {
        // The set is built anew from the memberships on each call.
        return getCommunityIds().contains(communityId);
    }

    public int getCommunityCount() {
        return getCommunityIds().size();
    }

    /**
     * A user with memberships of one community only goes straight to it: its membership is stored as the
     * one to start with.
     */
    public boolean initSingleCommunityMembershipPreferences(Context context) {
        // Only exactly one distinct community qualifies. For example, two memberships that are
        // both in community A give a set of size 1.
        Set<String> communityIds = getCommunityIds();
        if (communityIds.size() != 1) {
            return false;
        }

        String communityId = communityIds.iterator().next();
        // A membership with the "user" role comes first; otherwise the community's first
        // membership in token order is used.
        List<String> membershipIds = getMembershipIds(communityId, "user");
        if (membershipIds.isEmpty()) {
            membershipIds = getCommunityMembershipIds(communityId);
        }

        // Written to the default preferences under the keys the app starts with.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("community_id", communityId);
        editor.putString("membership_id", membershipIds.get(0));
        editor.apply();
        return true;
    }

    /**
     * Refreshes the token once it has lived half of its lifetime, so requests keep a valid one.
     */
    public void shouldRefreshToken(Context context) {
        if (socieToken == null || context == null || isRefreshing()) {
            return;
        }

        // expires_in is in seconds. It is turned into milliseconds and halved: 3600 s gives
        // 1,800,000 ms, so a refresh is due 30 minutes after the token was created.
        long halfLifetime = socieToken.getExpires_in() * 1000L / 2;
        boolean halfLived = System.currentTimeMillis() >= socieToken.getCreated().getTime() + halfLifetime;
        // A refresh is only started when a refresh token is stored.
        if (halfLived && new SecurePreferences(context).getString("AUTH_REFRESH_TOKEN") != null) {
            refreshToken(context);
        }
    }

    public void refreshToken(Context context) {
        if (context == null || isRefreshing()) {
            return;
        }

        // The listener keeps the application context when there is one, so a screen that was
        // passed in is not held by the pending request.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Set before the request starts, so calls within the next 30 s return early.
        refreshStarted = System.currentTimeMillis();
        new VolleyFeedLoader(new OnTokenRefreshedListener(appContext), appContext).refreshToken();
    }

    private boolean isRefreshing() {
        // For example, for a refresh started at time t, the check is true at t+10 s and false at
        // t+31 s.
        return refreshStarted != 0 && System.currentTimeMillis() - refreshStarted < REFRESH_TIMEOUT_MILLIS;
    }

    /**
     * LinkedHashSet keeps the order in which ids first appear and drops duplicates; memberships
     * without a community id are skipped.
     */
    private Set<String> getCommunityIds() {
        Set<String> communityIds = new LinkedHashSet<>();
        for (TokenMembership membership : memberships) {
            if (membership.communityId != null) {
                communityIds.add(membership.communityId);
            }
        }
        return communityIds;
    }

    private void readClaims(String accessToken) {
        // Cleared first, so a null or unreadable token leaves no claims of the previous one.
        user_id = null;
        userEmail = null;
        memberships.clear();

        if (accessToken == null) {
            return;
        }

        // A JWT is header.payload.signature, so the payload is the second part.
        String[] parts = accessToken.split("\\.");
        if (parts.length < 2) {
            Log.e(TAG, "Access token is no JWT");
            return;
        }

        try {
            // JWTs use URL-safe base64 without padding or line breaks.
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JsonNode claims = new ObjectMapper().readTree(new String(payload, StandardCharsets.UTF_8));

            // A missing field gives null instead of an empty string.
            user_id = claims.path("user_id").asText(null);
            userEmail = claims.path("email").asText(null);

            // path() on a missing key gives a node without elements, so a token without
            // memberships leaves the list empty.
            for (JsonNode membershipNode : claims.path("memberships")) {
                TokenMembership membership = new TokenMembership();
                membership._id = membershipNode.path("_id").asText(null);
                membership.communityId = membershipNode.path("community_id").asText(null);
                for (JsonNode roleNode : membershipNode.path("roles")) {
                    membership.roles.add(roleNode.asText());
                }
                memberships.add(membership);
            }
        } catch (Exception e) {
            // If parsing fails partway, the claims read before the failure stay in place.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "Failed to read access token: " + e.getMessage());
        }
    }

    private static boolean hasRole(TokenMembership membership, String role) {
        for (String membershipRole : membership.roles) {
            if (membershipRole.equalsIgnoreCase(role)) {
                return true;
            }
        }
        return false;
    }

    private static boolean equals(String a, String b) {
        // A null first argument never matches, not even another null.
        return a != null && a.equals(b);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SocieAuthHandler{user_id=").append(user_id)
                .append(", email=").append(userEmail)
                .append(", tokenValid=").append(isTokenValid())
                .append(", memberships=[");
        for (TokenMembership membership : memberships) {
            builder.append(' ').append(membership);
        }
        return builder.append(" ]}").toString();
    }

    private static final class TokenMembership {
        private String _id;
        private String communityId;
        private final List<String> roles = new ArrayList<>();

        @Override
        public String toString() {
            return _id + "@" + communityId + roles;
        }
    }

    private static final class OnTokenRefreshedListener implements VolleyFeedLoader.VolleyFeedListener<AuthResponse> {
        private final Context context;

        private OnTokenRefreshedListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(AuthResponse authResponse) {
            // A response without an access token leaves the current token as it is.
            if (authResponse != null && authResponse.accessToken != null) {
                AuthHelper.setAuth(context, authResponse);
            }
            // Cleared in both callbacks, so the next refresh may start at once instead of waiting
            // out the timeout.
            getInstance().refreshStarted = 0;
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            Log.e(TAG, "Token refresh failed: " + statusCode);
            getInstance().refreshStarted = 0;
        }
    }
}
