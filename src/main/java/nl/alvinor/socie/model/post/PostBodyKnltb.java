/*
 * Serializable set of string identifiers and names for a department, team, match, tournament, club
 * and player; nothing is parsed or checked.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;

public class PostBodyKnltb implements Serializable {
    public String departmentId;
    public String teamId;
    public String matchId;
    public String tournamentId;
    public String clubNumber;
    public String tennisBondsnummer;
    public String clubName;
    public String playerName;
}
