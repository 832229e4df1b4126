/*
 * Savable module definition holding a name, type, icon, community, order number, enabled flag,
 * page keys, action menu options, payment and preferences. All accessors but one read or write a
 * field directly. getPreferences instead creates empty preferences on first read, so callers
 * always get a non-null object. The about field is public and has no accessors.
 */
package nl.alvinor.socie.model;

import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.ActionMenuOption;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.model.nested.ModuleAnnouncementWidgetTennis;
import nl.alvinor.socie.model.nested.ModulePayment;
import nl.alvinor.socie.model.nested.ModulePreferences;

public class Module extends AbstractSavableObject {

    private static final long serialVersionUID = -5164398113203601275L;

    private String name;
    private String type;
    private String iconFa;
    private String community_id;
    /**
     * Boxed Integer, so an unset order is null, and unboxing it into an int, as in a numeric
     * comparison, throws NullPointerException.
     */
    private Integer orderNumber;
    /**
     * Primitive, so an unset flag reads false. Its accessors are named isEnabled and setEnabled.
     */
    private boolean isEnabled;
    private List<KeyId> pages;
    private List<ActionMenuOption> actionMenuOptions;
    private ModuleAnnouncementWidgetTennis announcementWidgetTennis;
    private ModulePayment payment;
    private ModulePreferences preferences;

    public About about;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconFa() {
        return iconFa;
    }

    public void setIconFa(String iconFa) {
        this.iconFa = iconFa;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public List<KeyId> getPages() {
        return pages;
    }

    public void setPages(List<KeyId> pages) {
        this.pages = pages;
    }

    /**
     * Lazily creates and stores a new ModulePreferences when the field is null. Later reads return
     * that same instance, so changes made to it persist on the module. A setPreferences(null) is
     * undone by the next read.
     */
    public ModulePreferences getPreferences() {
        if (preferences == null) {
            preferences = new ModulePreferences();
        }
        return preferences;
    }

    public void setPreferences(ModulePreferences preferences) {
        this.preferences = preferences;
    }

    public List<ActionMenuOption> getActionMenuOptions() {
        return actionMenuOptions;
    }

    public void setActionMenuOptions(List<ActionMenuOption> actionMenuOptions) {
        this.actionMenuOptions = actionMenuOptions;
    }

    public ModuleAnnouncementWidgetTennis getAnnouncementWidgetTennis() {
        return announcementWidgetTennis;
    }

    public void setAnnouncementWidgetTennis(ModuleAnnouncementWidgetTennis announcementWidgetTennis) {
        this.announcementWidgetTennis = announcementWidgetTennis;
    }

    public ModulePayment getPayment() {
        return payment;
    }

    public void setPayment(ModulePayment payment) {
        this.payment = payment;
    }
}
