package nl.alvinor.socie.helper;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.AllUnitedTeam;
import nl.alvinor.socie.model.AppendedGroup;
import nl.alvinor.socie.model.TeamsModuleGroupsResponse;
import nl.alvinor.socie.model.nested.FavoriteTeam;

public class TeamHelper {
    public static class TeamGroups extends ArrayList<String[]> {
        private static final long serialVersionUID = -4379002859224484188L;

        public final Map<String, Integer> teamCounts = new HashMap<>();
    }

    /**
     * Returns the name only when exactly one standing line is marked as the home team. With zero
     * or several home-team lines it returns null, because no single name applies.
     */
    public static String getTeamNameFromPool(AllUnitedTeam.AllUnitedTeamPool pool) {
        int homeTeamCount = 0;
        String name = null;

        if (pool != null && pool.standing != null && pool.standing.lines != null) {
            for (AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingLine line : pool.standing.lines) {
                if (line.isHomeTeam) {
                    name = line.teamName;
                    homeTeamCount++;
                }
            }
        }

        if (homeTeamCount == 1) {
            return name;
        } else {
            return null;
        }
    }

    /**
     * Counts home-team lines the same way as getTeamNameFromPool. Only a count of two or more
     * gives true, so a pool with one or zero home teams returns false.
     */
    public static boolean hasMultipleHomeTeams(AllUnitedTeam.AllUnitedTeamPool pool) {
        int homeTeamCount = 0;

        if (pool != null && pool.standing != null) {
            for (AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingLine line : pool.standing.lines) {
                if (line.isHomeTeam) {
                    homeTeamCount++;
                }
            }
        }

        return homeTeamCount > 1;
    }

    /**
     * A draw returns false, as does any input that Integer.parseInt rejects, such as null, empty
     * or non-numeric text. The rejected case is logged to Crashlytics and never thrown to the
     * caller.
     */
    public static boolean hasTeamWon(String homeTeamsGoals, String awayTeamsGoals) {
        try {
            int homeGoals = Integer.parseInt(homeTeamsGoals);
            int awayGoals = Integer.parseInt(awayTeamsGoals);

            return homeGoals > awayGoals;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return false;
    }

    /**
     * Get the last match played in a certain pool.
     *
     * @param pool The pool to get the last match for.
     * @return The last match played in a certain pool.
     */
    public static AllUnitedTeam.AllUnitedTeamMatch getLastMatchPlayedInPool(AllUnitedTeam.AllUnitedTeamPool pool) {
        // The pool and its matchesPlayed must be non-null here. Only matches involving this team
        // count, meaning the home or away flag is set. The one with the latest beginDate wins, and
        // on equal dates the first match seen is kept.
        AllUnitedTeam.AllUnitedTeamMatch lastMatchPlayedInPool = null;

        for (AllUnitedTeam.AllUnitedTeamMatch match : pool.matchesPlayed) {
            if (match.isHomeTeam || match.isAwayTeam) {
                if (lastMatchPlayedInPool == null || match.beginDate.after(lastMatchPlayedInPool.beginDate)) {
                    lastMatchPlayedInPool = match;
                }
            }
        }

        return lastMatchPlayedInPool;
    }

    /**
     * Get the last match played for a team.
     *
     * @param allUnitedTeam The team to get the last match for.
     * @return The last match played for a team.
     */
    public static AllUnitedTeam.AllUnitedTeamMatch getLastMatchPlayed(@NonNull AllUnitedTeam allUnitedTeam) {
        AllUnitedTeam.AllUnitedTeamMatch previousMatch = null;

        // Returns null when there are no pools or no pool has a team match. Pools that yield null
        // never replace a match already found.
        if (allUnitedTeam.pools != null && allUnitedTeam.pools.size() > 0) {
            for (AllUnitedTeam.AllUnitedTeamPool pool : allUnitedTeam.pools) {
                AllUnitedTeam.AllUnitedTeamMatch match = getLastMatchPlayedInPool(pool);

                if (previousMatch == null || (match != null && match.beginDate.after(previousMatch.beginDate))) {
                    previousMatch = match;
                }
            }
        }

        return previousMatch;
    }

    /**
     * Gets an ArrayList of String arrays of the sport type code and the sport type name
     *
     * @param groups The list to get the sport types from
     * @return Returns an ArrayList of String arrays with the sport type code on place 0 and the sport type name on place 1
     */
    public static ArrayList<String[]> getSportTypes(Iterable<TeamsModuleGroupsResponse> groups) {
        ArrayList<String[]> list = new ArrayList<>();

        if (groups != null) {
            // Keeps one entry per activityCode, taking the activity name of the first group seen.
            // The list is then sorted by that name, index 1.
            Collection<String> typesAdded = new HashSet<>();

            for (TeamsModuleGroupsResponse group : groups) {
                if (group != null && group.appendedGroup != null && !typesAdded.contains(group.appendedGroup.activityCode)) {
                    list.add(new String[]{group.appendedGroup.activityCode, group.activity});
                    typesAdded.add(group.appendedGroup.activityCode);
                }
            }

            Collections.sort(list, new Comparator<String[]>() {
                public int compare(String[] lhs, String[] rhs) {
                    // Since string arrays can throw error when you try to get a place for which it isn't defined...
                    if (lhs.length > 1 && rhs.length > 1) {
                        return lhs[1].compareTo(rhs[1]);
                    } else {
                        return 0;
                    }
                }
            });
        }

        return list;
    }

    /**
     * Gets an ArrayList of TeamsModuleGroupsResponse objects of group names without double preset group names.
     *
     * @param groups        The list to get the group names from
     * @param sportTypeCode The sport type code to filter the groups on
     * @return Returns an ArrayList of TeamsModuleGroupsResponse objects
     */
    public static ArrayList<TeamsModuleGroupsResponse> getGroupNames(Iterable<TeamsModuleGroupsResponse> groups, String sportTypeCode) {
        ArrayList<TeamsModuleGroupsResponse> list = new ArrayList<>();

        if (groups != null) {
            // Keeps one group per displayGroupName, the first seen for the given activity. The
            // result is ordered by displayGroupOrder.
            Collection<String> groupNamesAdded = new HashSet<>();

            for (TeamsModuleGroupsResponse group : groups) {
                if (group != null && group.activity != null && group.activity.equalsIgnoreCase(sportTypeCode) && !groupNamesAdded.contains(group.displayGroupName)) {
                    list.add(group);
                    groupNamesAdded.add(group.displayGroupName);
                }
            }

            Collections.sort(list, new Comparator<TeamsModuleGroupsResponse>() {
                public int compare(TeamsModuleGroupsResponse lhs, TeamsModuleGroupsResponse rhs) {
                    return lhs.displayGroupOrder.compareTo(rhs.displayGroupOrder);
                }
            });
        }

        return list;
    }

    /**
     * Filter the list that's given on the appended group's activityCode and the displayGroupName
     *
     * @param groups    The list to filter
     * @param catCode   The activity code to filter on
     * @param groupName The groupName to filter on
     * @return The filtered arrayList of the given list
     */
    public static ArrayList<TeamsModuleGroupsResponse> filter(Iterable<TeamsModuleGroupsResponse> groups, String catCode, String groupName) {
        ArrayList<TeamsModuleGroupsResponse> list = new ArrayList<>();

        if (groups != null) {
            for (TeamsModuleGroupsResponse group : groups) {
                // activityCode is matched ignoring case against catCode, and displayGroupName
                // ignoring case against groupName. Matches are ordered by displayTeamOrder.
                if (group != null && group.appendedGroup != null && group.appendedGroup.activityCode != null && group.appendedGroup.activityCode.equalsIgnoreCase(catCode) && group.displayGroupName.equalsIgnoreCase(groupName)) {
                    list.add(group);
                }
            }

            Collections.sort(list, new Comparator<TeamsModuleGroupsResponse>() {
                public int compare(TeamsModuleGroupsResponse lhs, TeamsModuleGroupsResponse rhs) {
                    return lhs.displayTeamOrder.compareTo(rhs.displayTeamOrder);
                }
            });
        }

        return list;
    }

    /**
     * Get all TeamsModuleGroupsResponse objects of the favorite teams
     *
     * @param groups The list to get the favoritesTeams objects from
     * @return The ArrayList of TeamsModuleGroupsResponse objects
     */
    public static ArrayList<TeamsModuleGroupsResponse> getFavorites(Iterable<TeamsModuleGroupsResponse> groups) {
        ArrayList<TeamsModuleGroupsResponse> favorites = new ArrayList<>();

        // Output follows the order of the favorite teams rather than the order of groups. groups
        // must be non-null because it is iterated once per favorite.
        FavoriteTeam[] favoriteTeams = DataController.getInstance().favoriteTeams;

        for (FavoriteTeam favoriteTeam : favoriteTeams) {
            if (favoriteTeam != null) {
                for (TeamsModuleGroupsResponse group : groups) {
                    if (group != null
                            && group.appendedGroup != null
                            && group.appendedGroup.activityCatCode != null
                            && group.appendedGroup.activityCatCode.equalsIgnoreCase(favoriteTeam.activityCatCode)
                            && group.appendedGroup.activityCode != null
                            && group.appendedGroup.activityCode.equalsIgnoreCase(favoriteTeam.activityCode)
                            && group.appendedGroup.teamCode != null
                            && group.appendedGroup.teamCode.equalsIgnoreCase(favoriteTeam.teamCode)) {
                        favorites.add(group);
                        // Each favorite adds at most one group: the first one whose three codes
                        // all match, ignoring case.
                        break;
                    }
                }
            }
        }

        return favorites;
    }

    /**
     * Gets an ArrayList of String arrays of the sport type code and the group names without double preset group names.
     *
     * @param groups The list to get the group names from
     * @return Returns an ArrayList of String arrays with the sport code on place 0 and the group names on place 1
     */
    public static TeamGroups getTeamGroups(Iterable<TeamsModuleGroupsResponse> groups) {
        TeamGroups list = new TeamGroups();

        if (groups != null) {
            for (TeamsModuleGroupsResponse group : groups) {
                if (group != null && group.appendedGroup != null) {
                    // Entries are keyed by displayGroupName alone, so only the first group with a
                    // given name adds an entry with its activityCode. Later groups with that name
                    // only increase its count. For example, three groups named "A" give one entry
                    // with a count of 3.
                    if (list.teamCounts.containsKey(group.displayGroupName)) {
                        Integer i = list.teamCounts.get(group.displayGroupName);
                        if (i != null) {
                            list.teamCounts.put(group.displayGroupName, i + 1);
                        }
                    } else {
                        list.add(new String[]{
                                group.appendedGroup.activityCode,
                                group.displayGroupName
                        });
                        list.teamCounts.put(group.displayGroupName, 1);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Filter out all TeamsModuleGroupsResponse objects that don't have the same value in the activity field as the one given
     *
     * @param groups        The list to filter
     * @param sportTypeCode The text to filter on
     * @return The filtered list
     */
    public static ArrayList<TeamsModuleGroupsResponse> filter(Iterable<TeamsModuleGroupsResponse> groups, String sportTypeCode) {
        ArrayList<TeamsModuleGroupsResponse> filteredGroups = new ArrayList<>();

        if (groups != null) {
            for (TeamsModuleGroupsResponse group : groups) {
                if (group != null && group.activity != null && group.activity.equalsIgnoreCase(sportTypeCode)) {
                    filteredGroups.add(group);
                }
            }
        }

        return filteredGroups;
    }

    /**
     * Check whether or not a certain group is one of the favorite teams of the DataController.
     *
     * @param group The group to check.
     * @return True if the group is one of the favorite teams, false otherwise.
     */
    public static boolean isFavoriteTeam(AppendedGroup group) {
        if (group == null) {
            return false;
        }

        DataController dc = DataController.getInstance();

        FavoriteTeam[] favoriteTeams = dc.favoriteTeams;

        if (favoriteTeams != null) {
            for (FavoriteTeam favoriteTeam : favoriteTeams) {
                // All three codes must be non-null on the favorite and match ignoring case. A null
                // code on the group therefore never matches.
                if (favoriteTeam != null
                        && favoriteTeam.activityCode != null
                        && favoriteTeam.activityCode.equalsIgnoreCase(group.activityCode)
                        && favoriteTeam.activityCatCode != null
                        && favoriteTeam.activityCatCode.equalsIgnoreCase(group.activityCatCode)
                        && favoriteTeam.teamCode != null
                        && favoriteTeam.teamCode.equalsIgnoreCase(group.teamCode)
                ) {
                    return true;
                }
            }
        }

        return false;
    }
}
