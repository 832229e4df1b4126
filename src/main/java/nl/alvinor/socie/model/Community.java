/*
 * Community record built on the saved-object base. It holds name, app type, account type and auth
 * level as strings, plus guest access, member settings, addresses, info, group references,
 * preferences, register and unregister settings, and a QR code. Every field except memberSettings
 * is private behind a plain getter and setter pair. toString joins all of these fields into one
 * string.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.Address;
import nl.alvinor.socie.model.nested.CommunityInfo;
import nl.alvinor.socie.model.nested.CommunityPreferences;
import nl.alvinor.socie.model.nested.CommunityRegister;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.QrCode;

@SuppressWarnings({"unused", "CanBeFinal"})
public class Community extends AbstractSavableObject {
    private String name;
    // Kept as plain strings rather than AppType values, so no conversion happens here.
    private String appType;
    private String accountType;
    private String authLevel;

    // Its accessors are named isGuestAllowed and setGuestAllowed, so JavaBeans naming sees a
    // property called guestAllowed.
    private boolean isGuestAllowed;
    // This public field has no accessors but is still printed by toString.
    public CommunityMemberSettings memberSettings;

    private List<Address> addresses;
    private CommunityInfo info;
    // Groups are held as KeyId references, not full group objects.
    private List<KeyId> groups;
    private CommunityPreferences preferences;

    // Register and unregister share one type and are set separately.
    private CommunityRegister register;
    private CommunityRegister unregister;

    private QrCode qrCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public boolean isGuestAllowed() {
        return isGuestAllowed;
    }

    public void setGuestAllowed(boolean guestAllowed) {
        isGuestAllowed = guestAllowed;
    }

    // List getters return the stored list itself, so a caller's changes affect this object.
    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }

    public CommunityInfo getInfo() {
        return info;
    }

    public void setInfo(CommunityInfo info) {
        this.info = info;
    }

    public List<KeyId> getGroups() {
        return groups;
    }

    public void setGroups(List<KeyId> groups) {
        this.groups = groups;
    }

    public CommunityPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(CommunityPreferences preferences) {
        this.preferences = preferences;
    }

    public String getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(String authLevel) {
        this.authLevel = authLevel;
    }

    public CommunityRegister getRegister() {
        return register;
    }

    public void setRegister(CommunityRegister register) {
        this.register = register;
    }

    public CommunityRegister getUnregister() {
        return unregister;
    }

    public void setUnregister(CommunityRegister unregister) {
        this.unregister = unregister;
    }

    public QrCode getQrCode() {
        return qrCode;
    }

    public void setQrCode(QrCode qrCode) {
        this.qrCode = qrCode;
    }

    // Does not call the base toString, so inherited state is not printed; null fields show as
    // null.
    @Override
    public String toString() {
        return "Community{" +
                "name='" + name + '\'' +
                ", appType='" + appType + '\'' +
                ", accountType='" + accountType + '\'' +
                ", authLevel='" + authLevel + '\'' +
                ", isGuestAllowed=" + isGuestAllowed +
                ", addresses=" + addresses +
                ", info=" + info +
                ", groups=" + groups +
                ", preferences=" + preferences +
                ", register=" + register +
                ", unregister=" + unregister +
                ", qrCode=" + qrCode +
                ", memberSettings=" + memberSettings +
                '}';
    }
}
