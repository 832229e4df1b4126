/*
 * Player record whose fields are private strings reached through matching getters and setters,
 * which store and return values unchanged with no checks. Levels and ratings for singles, doubles
 * and padel are all kept as text, so any numeric use must parse them first. matchRatingResultColor
 * is the one public field and has no accessor pair.
 */
package nl.alvinor.socie.model.tennis;

public class KnltbPlayer {

    private String id;

    private String gender;

    private String firstName;

    private String middleName;

    private String lastName;

    /**
     * Stored separately: setting the name parts does not update it, and setting it does not update
     * them.
     */
    private String fullName;

    /**
     * Kept as a string, so whatever characters the caller passes, such as leading zeros, are
     * preserved.
     */
    private String tennisBondsnummer;

    private String tennisLevelSingle;

    private String tennisLevelDouble;

    private String padelLevel;

    /**
     * Held as text like the levels above; nothing in this class converts or compares ratings.
     */
    private String tennisRatingSingle;

    private String tennisRatingDouble;

    private String padelRating;

    private String clubName;

    /**
     * matchRating, its result and the result color are set independently, and no setter keeps them
     * in step.
     */
    private String matchRating;

    /**
     * Public and without accessors, so it is read and written directly, unlike every other field
     * here.
     */
    public String matchRatingResultColor;

    private String matchRatingResult;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns only the stored value; it is not built from the first, middle and last name, so it
     * stays null until setFullName is called.
     */
    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTennisBondsnummer() {
        return tennisBondsnummer;
    }

    public void setTennisBondsnummer(String tennisBondsnummer) {
        this.tennisBondsnummer = tennisBondsnummer;
    }

    public String getTennisLevelSingle() {
        return tennisLevelSingle;
    }

    public void setTennisLevelSingle(String tennisLevelSingle) {
        this.tennisLevelSingle = tennisLevelSingle;
    }

    public String getTennisLevelDouble() {
        return tennisLevelDouble;
    }

    public void setTennisLevelDouble(String tennisLevelDouble) {
        this.tennisLevelDouble = tennisLevelDouble;
    }

    public String getPadelLevel() {
        return padelLevel;
    }

    public void setPadelLevel(String padelLevel) {
        this.padelLevel = padelLevel;
    }

    public String getTennisRatingSingle() {
        return tennisRatingSingle;
    }

    public void setTennisRatingSingle(String tennisRatingSingle) {
        this.tennisRatingSingle = tennisRatingSingle;
    }

  public String getTennisRatingDouble() {
    return tennisRatingDouble;
  }

  public void setTennisRatingDouble(String tennisRatingDouble) {
    this.tennisRatingDouble = tennisRatingDouble;
  }

  public String getPadelRating() {
    return padelRating;
  }

  public void setPadelRating(String padelRating) {
    this.padelRating = padelRating;
  }

  public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getMatchRating() {
        return matchRating;
    }

    public void setMatchRating(String matchRating) {
        this.matchRating = matchRating;
    }

    public String getMatchRatingResult() {
        return matchRatingResult;
    }

    public void setMatchRatingResult(String matchRatingResult) {
        this.matchRatingResult = matchRatingResult;
    }

}
