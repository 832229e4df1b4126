/*
 * Mutable holder for one member record: about fifty String values, each behind a plain getter and
 * setter that store and return the value as given. No setter parses, trims or checks its input,
 * and none touches another field, so an instance is only as complete as the caller makes it, one
 * field at a time. The uppercase names with underscores carry into the accessors. By JavaBeans
 * rules getREL_ID maps to the property name REL_ID unchanged, because its first two letters are
 * uppercase, so a mapper that uses bean introspection sees exactly these names.
 */
package nl.alvinor.socie.model;

/**
 * There is only the implicit no-argument constructor, so a new instance has every field null until
 * its setter is called.
 */
public class RkkMember {

    /**
     * REL_ID is a String like every other field, so its text comes back exactly as stored, leading
     * zeros or letters included; nothing here ties it to any other field.
     */
    private String REL_ID;

    /**
     * The name fields are independent: setting ROEPNAAM, VOORNAMEN or INITIALEN never fills or
     * clears the others, and nothing here derives INITIALEN from VOORNAMEN.
     */
    private String ROEPNAAM;
    private String VOORNAMEN;
    private String INITIALEN;
    private String ACHTERNAAM;
    private String GESLACHTSNAAM;
    private String GESLACHT;
    /**
     * HUISNUMMER is a String, so "12" and "012" stay different values and any arithmetic on it
     * needs a parse by the caller.
     */
    private String STRAATNAAM;
    private String HUISNUMMER;
    private String HNR_LETTER;
    private String HNR_AANDUIDING;
    private String TOEVOEGING;
    private String POSTCODE;
    private String PLAATSNAAM;
    private String LAND;
    private String TELEFOON;
    private String TELEFOON_MOBIEL;
    private String EMAILADRES;

    /**
     * The POST_ group repeats the shape of the address group above, but the names do not line up
     * one to one: POST_NUMMER sits where HUISNUMMER does and POST_HNR_AANDUID where HNR_AANDUIDING
     * does. Code that copies between the two groups therefore cannot build one name by prefixing
     * the other, and nothing here fills these fields from the ones above when they are empty.
     */
    private String POST_STRAATNAAM;
    private String POST_NUMMER;
    private String POST_HNR_LETTER;
    private String POST_HNR_AANDUID;
    private String POST_TOEVOEGING;
    private String POST_POSTCODE;
    private String POST_PLAATSNAAM;
    private String POST_LAND;

    /**
     * GEBOORTEDATUM, WEDUWSTAAT_SINDS, DATUM_HUWELIJK, DATUM_ONTBIND_HUWE and VOORK_PAR_SINDS are
     * plain Strings, so their format is whatever the setter received, and compareTo orders them
     * character by character; "9" sorts after "10".
     */
    private String GEBOORTEDATUM;
    private String GEBOORTEPLAATS;
    private String GEBOORTELAND;
    private String BURGELIJKESTAAT;
    private String WEDUWSTAAT_SINDS;
    private String DATUM_HUWELIJK;
    private String VOLL_NAAM_ECHTG;
    private String DATUM_ONTBIND_HUWE;
    private String GEO_PAROCHIENAAM;
    private String GEO_PAROCHIEPLAATS;
    private String VOORK_PAROCHIENAAM;
    private String VOORK_PAROCHIEPLTS;
    private String VOORK_LOCATIENAAM;
    private String VOORK_PAR_SINDS;
    private String GELOOFSOVERTUIGING;

    /**
     * The three BANKREKNR_ fields and SILA_STIP are held as given; nothing checks their format or
     * stops SEC1 or SEC2 from repeating BANKREKNR_PRI.
     */
    private String BANKREKNR_PRI;
    private String BANKREKNR_SEC1;
    private String BANKREKNR_SEC2;
    private String SILA_STIP;

    /**
     * fullName is the only camel-case field and is not computed: it holds only what setFullName
     * stored, so changing ACHTERNAAM or VOORNAMEN later leaves it as it was, and it stays null if
     * setFullName is never called.
     */
    private String fullName;

    /**
     * Returns null if setREL_ID was never called; the class defines no equals or hashCode, so two
     * instances with the same REL_ID still compare unequal.
     */
    public String getREL_ID() {
        return REL_ID;
    }

    /**
     * Replaces the value with no check, so null or an empty string is accepted and overwrites an
     * earlier value.
     */
    public void setREL_ID(String value) {
        this.REL_ID = value;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getROEPNAAM() {
        return ROEPNAAM;
    }

    public void setROEPNAAM(String value) {
        this.ROEPNAAM = value;
    }

    public String getVOORNAMEN() {
        return VOORNAMEN;
    }

    public void setVOORNAMEN(String value) {
        this.VOORNAMEN = value;
    }

    public String getINITIALEN() {
        return INITIALEN;
    }

    public void setINITIALEN(String value) {
        this.INITIALEN = value;
    }

    public String getACHTERNAAM() {
        return ACHTERNAAM;
    }

    public void setACHTERNAAM(String value) {
        this.ACHTERNAAM = value;
    }

    public String getGESLACHTSNAAM() {
        return GESLACHTSNAAM;
    }

    public void setGESLACHTSNAAM(String value) {
        this.GESLACHTSNAAM = value;
    }

    public String getGESLACHT() {
        return GESLACHT;
    }

    public void setGESLACHT(String value) {
        this.GESLACHT = value;
    }

    public String getSTRAATNAAM() {
        return STRAATNAAM;
    }

    public void setSTRAATNAAM(String value) {
        this.STRAATNAAM = value;
    }

    public String getHUISNUMMER() {
        return HUISNUMMER;
    }

    public void setHUISNUMMER(String value) {
        this.HUISNUMMER = value;
    }

    public String getHNR_LETTER() {
        return HNR_LETTER;
    }

    public void setHNR_LETTER(String value) {
        this.HNR_LETTER = value;
    }

    public String getHNR_AANDUIDING() {
        return HNR_AANDUIDING;
    }

    public void setHNR_AANDUIDING(String value) {
        this.HNR_AANDUIDING = value;
    }

    public String getTOEVOEGING() {
        return TOEVOEGING;
    }

    public void setTOEVOEGING(String value) {
        this.TOEVOEGING = value;
    }

    public String getPOSTCODE() {
        return POSTCODE;
    }

    public void setPOSTCODE(String value) {
        this.POSTCODE = value;
    }

    public String getPLAATSNAAM() {
        return PLAATSNAAM;
    }

    public void setPLAATSNAAM(String value) {
        this.PLAATSNAAM = value;
    }

    public String getLAND() {
        return LAND;
    }

    public void setLAND(String value) {
        this.LAND = value;
    }

    public String getTELEFOON() {
        return TELEFOON;
    }

    public void setTELEFOON(String value) {
        this.TELEFOON = value;
    }

    public String getTELEFOON_MOBIEL() {
        return TELEFOON_MOBIEL;
    }

    public void setTELEFOON_MOBIEL(String value) {
        this.TELEFOON_MOBIEL = value;
    }

    public String getEMAILADRES() {
        return EMAILADRES;
    }

    public void setEMAILADRES(String value) {
        this.EMAILADRES = value;
    }

    public String getPOST_STRAATNAAM() {
        return POST_STRAATNAAM;
    }

    public void setPOST_STRAATNAAM(String value) {
        this.POST_STRAATNAAM = value;
    }

    public String getPOST_NUMMER() {
        return POST_NUMMER;
    }

    public void setPOST_NUMMER(String value) {
        this.POST_NUMMER = value;
    }

    public String getPOST_HNR_LETTER() {
        return POST_HNR_LETTER;
    }

    public void setPOST_HNR_LETTER(String value) {
        this.POST_HNR_LETTER = value;
    }

    public String getPOST_HNR_AANDUID() {
        return POST_HNR_AANDUID;
    }

    public void setPOST_HNR_AANDUID(String value) {
        this.POST_HNR_AANDUID = value;
    }

    public String getPOST_TOEVOEGING() {
        return POST_TOEVOEGING;
    }

    public void setPOST_TOEVOEGING(String value) {
        this.POST_TOEVOEGING = value;
    }

    public String getPOST_POSTCODE() {
        return POST_POSTCODE;
    }

    public void setPOST_POSTCODE(String value) {
        this.POST_POSTCODE = value;
    }

    public String getPOST_PLAATSNAAM() {
        return POST_PLAATSNAAM;
    }

    public void setPOST_PLAATSNAAM(String value) {
        this.POST_PLAATSNAAM = value;
    }

    public String getPOST_LAND() {
        return POST_LAND;
    }

    public void setPOST_LAND(String value) {
        this.POST_LAND = value;
    }

    public String getGEBOORTEDATUM() {
        return GEBOORTEDATUM;
    }

    public void setGEBOORTEDATUM(String value) {
        this.GEBOORTEDATUM = value;
    }

    public String getGEBOORTEPLAATS() {
        return GEBOORTEPLAATS;
    }

    public void setGEBOORTEPLAATS(String value) {
        this.GEBOORTEPLAATS = value;
    }

    public String getGEBOORTELAND() {
        return GEBOORTELAND;
    }

    public void setGEBOORTELAND(String value) {
        this.GEBOORTELAND = value;
    }

    public String getBURGELIJKESTAAT() {
        return BURGELIJKESTAAT;
    }

    public void setBURGELIJKESTAAT(String value) {
        this.BURGELIJKESTAAT = value;
    }

    public String getWEDUWSTAAT_SINDS() {
        return WEDUWSTAAT_SINDS;
    }

    public void setWEDUWSTAAT_SINDS(String value) {
        this.WEDUWSTAAT_SINDS = value;
    }

    public String getDATUM_HUWELIJK() {
        return DATUM_HUWELIJK;
    }

    public void setDATUM_HUWELIJK(String value) {
        this.DATUM_HUWELIJK = value;
    }

    public String getVOLL_NAAM_ECHTG() {
        return VOLL_NAAM_ECHTG;
    }

    public void setVOLL_NAAM_ECHTG(String value) {
        this.VOLL_NAAM_ECHTG = value;
    }

    public String getDATUM_ONTBIND_HUWE() {
        return DATUM_ONTBIND_HUWE;
    }

    public void setDATUM_ONTBIND_HUWE(String value) {
        this.DATUM_ONTBIND_HUWE = value;
    }

    public String getGEO_PAROCHIENAAM() {
        return GEO_PAROCHIENAAM;
    }

    public void setGEO_PAROCHIENAAM(String value) {
        this.GEO_PAROCHIENAAM = value;
    }

    public String getGEO_PAROCHIEPLAATS() {
        return GEO_PAROCHIEPLAATS;
    }

    public void setGEO_PAROCHIEPLAATS(String value) {
        this.GEO_PAROCHIEPLAATS = value;
    }

    public String getVOORK_PAROCHIENAAM() {
        return VOORK_PAROCHIENAAM;
    }

    public void setVOORK_PAROCHIENAAM(String value) {
        this.VOORK_PAROCHIENAAM = value;
    }

    public String getVOORK_PAROCHIEPLTS() {
        return VOORK_PAROCHIEPLTS;
    }

    public void setVOORK_PAROCHIEPLTS(String value) {
        this.VOORK_PAROCHIEPLTS = value;
    }

    public String getVOORK_LOCATIENAAM() {
        return VOORK_LOCATIENAAM;
    }

    public void setVOORK_LOCATIENAAM(String value) {
        this.VOORK_LOCATIENAAM = value;
    }

    public String getVOORK_PAR_SINDS() {
        return VOORK_PAR_SINDS;
    }

    public void setVOORK_PAR_SINDS(String value) {
        this.VOORK_PAR_SINDS = value;
    }

    public String getGELOOFSOVERTUIGING() {
        return GELOOFSOVERTUIGING;
    }

    public void setGELOOFSOVERTUIGING(String value) {
        this.GELOOFSOVERTUIGING = value;
    }

    public String getBANKREKNR_PRI() {
        return BANKREKNR_PRI;
    }

    public void setBANKREKNR_PRI(String value) {
        this.BANKREKNR_PRI = value;
    }

    public String getBANKREKNR_SEC1() {
        return BANKREKNR_SEC1;
    }

    public void setBANKREKNR_SEC1(String value) {
        this.BANKREKNR_SEC1 = value;
    }

    public String getBANKREKNR_SEC2() {
        return BANKREKNR_SEC2;
    }

    public void setBANKREKNR_SEC2(String value) {
        this.BANKREKNR_SEC2 = value;
    }

    /**
     * Like every accessor here, it returns the field directly with no default, so an unset value
     * reads as null rather than an empty string.
     */
    public String getSILA_STIP() {
        return SILA_STIP;
    }

    public void setSILA_STIP(String value) {
        this.SILA_STIP = value;
    }

}
