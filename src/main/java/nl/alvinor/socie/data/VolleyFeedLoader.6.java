package nl.alvinor.socie.data;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.act_tennis.KnltbClubFragment;
import nl.alvinor.socie.act_tennis.KnltbSearchFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamFragment;
import nl.alvinor.socie.act_tennis.KnltbTeamMatchFragment;
import nl.alvinor.socie.act_tennis.KnltbTournamentFragment;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentKnltbFavorites;
import nl.alvinor.socie.fragment.FragmentKnltbPlayerOverview;
import nl.alvinor.socie.model.HockeyDwf;
import nl.alvinor.socie.model.KnltbMembershipCardResponse;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.post.PostBodyKnltb;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.util.UtilServer;

public class VolleyFeedLoader {

    // Forwards a response to the listener when it implements VolleyFeedListener
    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T response) {
            if(listener instanceof VolleyFeedLoader.VolleyFeedListener) {
                ((VolleyFeedListener)listener).onResponse(response);
            }
        }
    }

    private static RequestQueue volleyRequestQueue;
    private Object listener;

    private String community_id;
    private Map<String, String> headers;

    public void getFavoriteKnltbTeams() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_favorite_teams";
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }
        PostBody postBody = new PostBody();
        postBody.membership_id = DataController.getInstance().getMeMembership().get_id();
        try {
            GsonRequest<KnltbTeam[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeam[].class, headers, postBody, getKnltbFavoriteTeamsResult(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTeam[]> getKnltbFavoriteTeamsResult() {
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] response) {
                Log.d("VolleyFeedLoader", "Knltb Favorite Teams result");
                DataController.getInstance().setKnltbFavoriteTeams(Arrays.asList(response));
                if(listener.getClass() == FragmentKnltbFavorites.class) {
                    ((FragmentKnltbFavorites) listener).onFavoriteTeamsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getFavoriteKnltbPlayers() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_favorite_players";
        if(DataController.getInstance().getMeMembership() == null) {
            return;
        }
        PostBody postBody = new PostBody();
        postBody.membership_id = DataController.getInstance().getMeMembership().get_id();
        try {
            GsonRequest<KnltbPlayer[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbPlayer[].class, headers, postBody, getKnltbFavoritePlayersResult(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbPlayer[]> getKnltbFavoritePlayersResult() {
        return new Response.Listener<KnltbPlayer[]>() {
            @Override
            public void onResponse(KnltbPlayer[] response) {
                Log.d("VolleyFeedLoader", "Knltb Favorite Players result");
                DataController.getInstance().setKnltbFavoritePlayers(Arrays.asList(response));
                if(listener.getClass() == FragmentKnltbFavorites.class) {
                    ((FragmentKnltbFavorites) listener).onFavoritePlayersResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbPlayers(String tennisBondsnummer, String playerName) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_players";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.tennisBondsnummer = tennisBondsnummer;
        postBodyKnltb.playerName = playerName;
        try {
            GsonRequest<KnltbPlayer[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbPlayer[].class, headers, postBodyKnltb, getKnltbPlayersResult(tennisBondsnummer), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbPlayer[]> getKnltbPlayersResult(String tennisBondsnummer) {
        return new Response.Listener<KnltbPlayer[]>() {
            @Override
            public void onResponse(KnltbPlayer[] response) {
                Log.d("VolleyFeedLoader", "Knltb Players result");
                if(tennisBondsnummer != null) {
                    DataController.getInstance().setKnltbPlayers(tennisBondsnummer, Arrays.asList(response));
                }
                if(listener.getClass() == FragmentKnltb.class) {
                    ((FragmentKnltb) listener).onKnltbPlayersResult(Arrays.asList(response));
                } else if(listener.getClass() == KnltbSearchFragment.class) {
                    ((KnltbSearchFragment) listener).onKnltbPlayersResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbPlayerTeams(String tennisBondsnummer) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_teams";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.tennisBondsnummer = tennisBondsnummer;

        try {
            GsonRequest<KnltbTeam[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeam[].class, headers, postBodyKnltb, getKnltbPlayerTeamsResult(tennisBondsnummer), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTeam[]> getKnltbPlayerTeamsResult(String tennisBondsnummer) {
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] response) {
                Log.d("VolleyFeedLoader", "Knltb Player Teams result");
                DataController.getInstance().setKnltbTeams(tennisBondsnummer, Arrays.asList(response));
                if(listener.getClass() == FragmentKnltbPlayerOverview.class) {
                    ((FragmentKnltbPlayerOverview) listener).onKnltbPlayerTeamsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbPlayerTournaments(String tennisBondsnummer) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournaments";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.tennisBondsnummer = tennisBondsnummer;

        try {
            GsonRequest<KnltbTournament[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTournament[].class, headers, postBodyKnltb, getKnltbPlayerTournamentsResult(tennisBondsnummer), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTournament[]> getKnltbPlayerTournamentsResult(String tennisBondsnummer) {
        return new Response.Listener<KnltbTournament[]>() {
            @Override
            public void onResponse(KnltbTournament[] response) {
                Log.d("VolleyFeedLoader", "Knltb Player Tournament result");
                DataController.getInstance().setKnltbTournaments(tennisBondsnummer, Arrays.asList(response));
                if(listener.getClass() == FragmentKnltbPlayerOverview.class) {
                    ((FragmentKnltbPlayerOverview) listener).onKnltbPlayerTournamentsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbPlayerTournamentMatches(String tennisBondsnummer, String tournament_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournament_matches";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.tennisBondsnummer = tennisBondsnummer;
        postBodyKnltb.tournamentId = tournament_id;

        try {
            GsonRequest<KnltbTournamentMatch[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTournamentMatch[].class, headers, postBodyKnltb, getKnltbPlayerTournamentMatchesResult(tournament_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTournamentMatch[]> getKnltbPlayerTournamentMatchesResult(String tournament_id) {
        return new Response.Listener<KnltbTournamentMatch[]>() {
            @Override
            public void onResponse(KnltbTournamentMatch[] response) {
                Log.d("VolleyFeedLoader", "Knltb Player Tournament match result");
                DataController.getInstance().setKnltbTournamentMatches(tournament_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTournamentFragment.class) {
                    ((KnltbTournamentFragment) listener).onKnltbPlayerTournamentMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeams(String team_id, String club_nummer) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_teams";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        if(team_id != null) {
            postBodyKnltb.teamId = team_id;
        }
        if(club_nummer != null) {
            postBodyKnltb.clubNumber = club_nummer;
        }

        try {
            GsonRequest<KnltbTeam[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeam[].class, headers, postBodyKnltb, getKnltbTeamsResult(team_id, club_nummer), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTeam[]> getKnltbTeamsResult(String team_id, String club_nummer) {
        return new Response.Listener<KnltbTeam[]>() {
            @Override
            public void onResponse(KnltbTeam[] response) {
                Log.d("VolleyFeedLoader", "Knltb Teams result");
                if(team_id != null && response.length == 1) {
                    DataController.getInstance().setKnltbTeam(team_id, response[0]);
                } else if(club_nummer != null) {
                    DataController.getInstance().setKnltbClubTeams(club_nummer, Arrays.asList(response));
                }

                if(listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onKnltbTeamsResult(Arrays.asList(response));
                } else if(listener.getClass() == KnltbClubFragment.class) {
                    ((KnltbClubFragment) listener).onKnltbTeamsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamStandings(String department_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_standings";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.departmentId = department_id;

        try {
            GsonRequest<KnltbTeamStanding[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeamStanding[].class, headers, postBodyKnltb, getKnltbTeamStandingsResult(department_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTeamStanding[]> getKnltbTeamStandingsResult(String department_id) {
        return new Response.Listener<KnltbTeamStanding[]>() {
            @Override
            public void onResponse(KnltbTeamStanding[] response) {
                Log.d("VolleyFeedLoader", "Knltb Team standings result");
                DataController.getInstance().setKnltbTeamStandings(department_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onKnltbTeamStandingsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamMatches(String team_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_matches";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.teamId = team_id;

        try {
            GsonRequest<KnltbTeamMatch[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeamMatch[].class, headers, postBodyKnltb, getKnltbTeamMatchesResult(team_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTeamMatch[]> getKnltbTeamMatchesResult(String team_id) {
        return new Response.Listener<KnltbTeamMatch[]>() {
            @Override
            public void onResponse(KnltbTeamMatch[] response) {
                Log.d("VolleyFeedLoader", "Knltb Team matches result");
                DataController.getInstance().setKnltbTeamMatchesPlayed(team_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onKnltbTeamMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamProgram(String team_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_program";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.teamId = team_id;

        try {
            GsonRequest<KnltbTeamProgram[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeamProgram[].class, headers, postBodyKnltb, getKnltbTeamProgramResult(team_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTeamProgram[]> getKnltbTeamProgramResult(String team_id) {
        return new Response.Listener<KnltbTeamProgram[]>() {
            @Override
            public void onResponse(KnltbTeamProgram[] response) {
                Log.d("VolleyFeedLoader", "Knltb Team program result");
                DataController.getInstance().setKnltbTeamMatchesProgram(team_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTeamFragment.class) {
                    ((KnltbTeamFragment) listener).onKnltbTeamProgramResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbClubs(String club_nummer, String clubName) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_clubs";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        if(club_nummer != null) {
            postBodyKnltb.clubNumber = club_nummer;
        } else {
            postBodyKnltb.clubName = clubName;
        }

        try {
            GsonRequest<KnltbClub[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbClub[].class, headers, postBodyKnltb, getKnltbClubsResult(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbClub[]> getKnltbClubsResult() {
        return new Response.Listener<KnltbClub[]>() {
            @Override
            public void onResponse(KnltbClub[] response) {
                Log.d("VolleyFeedLoader", "Knltb Clubs result");
                DataController.getInstance().setKnltbClubs(Arrays.asList(response));
                if(listener.getClass() == KnltbSearchFragment.class) {
                    ((KnltbSearchFragment) listener).onKnltbClubsResult(Arrays.asList(response));
                } else if(listener.getClass() == KnltbClubFragment.class) {
                    ((KnltbClubFragment) listener).onKnltbClubsResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbTeamMatchResults(String team_id, String match_id) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_match_results";
        PostBodyKnltb postBodyKnltb = new PostBodyKnltb();
        postBodyKnltb.teamId = team_id;
        postBodyKnltb.matchId = match_id;

        try {
            GsonRequest<KnltbTeamMatchResult[]> gsonRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeamMatchResult[].class, headers, postBodyKnltb, getKnltbTeamMatchResultsResult(match_id), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }
    private Response.Listener<KnltbTeamMatchResult[]> getKnltbTeamMatchResultsResult(String match_id) {
        return new Response.Listener<KnltbTeamMatchResult[]>() {
            @Override
            public void onResponse(KnltbTeamMatchResult[] response) {
                Log.d("VolleyFeedLoader", "Knltb Team match results result");
                DataController.getInstance().setKnltbTeamMatchResults(match_id, Arrays.asList(response));
                if(listener.getClass() == KnltbTeamMatchFragment.class) {
                    ((KnltbTeamMatchFragment) listener).onKnltbTeamMatchesResult(Arrays.asList(response));
                }
            }
        };
    }

    public void getKnltbMembershipCard() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/knltb/membership_card";

        GsonRequest<KnltbMembershipCardResponse> gsonRequest = new GsonRequest<>(url, KnltbMembershipCardResponse.class, headers, new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void getAllUnitedCourtStatus() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_court_status";

        GsonRequest<AppAllUnitedCourtStatus> gsonRequest = new GsonRequest<>(url, AppAllUnitedCourtStatus.class, headers, new SocieResponseListener<>(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    public void patchAllUnitedCourtStatus(AppAllUnitedCourtStatusInput body) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_court_status";

        try {
            GsonRequest<Void> gsonRequest = new GsonRequest<>(Request.Method.PATCH, url, Void.class, headers, body, new SocieResponseListener<>(), resultErrorListener(url));
            volleyRequestQueue.add(gsonRequest);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getHockeyDwfUrl() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/hockey_dwf";
        url = UtilServer.addUrlParam(url, "externalReference", DataController.getInstance().getUserMembershipExternalReference());
        GsonRequest<HockeyDwf> gsonRequest = new GsonRequest<>(url, HockeyDwf.class, headers, resultHockeyDwfUrl(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }
    private Response.Listener<HockeyDwf> resultHockeyDwfUrl() {
        return new Response.Listener<HockeyDwf>() {
            @Override
            public void onResponse(HockeyDwf response) {
                Log.d("VolleyFeedLoader", "Hockey URL fetched");
                if(listener.getClass() == FragmentHockeyDwf.class) {
                    ((FragmentHockeyDwf) listener).onHockeyDwfUrlResult(response);
                }
            }
        };
    }

    public void getTennisDays() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_days";
        url = UtilServer.addUrlParam(url, "externalReference", DataController.getInstance().getUserMembershipExternalReference());
        GsonRequest<TennisDay[]> gsonRequest = new GsonRequest<>(url, TennisDay[].class, headers, resultTennisDays(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }
}
