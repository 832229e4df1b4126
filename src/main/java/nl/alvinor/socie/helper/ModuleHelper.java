/*
 * Answers questions about the community's modules, as held in the DataController singleton. It
 * covers whether a type exists, whether the user may access or open a module, which modules can be
 * followed, and whether a module id appears in the customized menu. Most type checks ignore case.
 * The exception is the authentication check, which uses exact matches. Missing lists or community
 * data lead to false or empty results.
 */
package nl.alvinor.socie.helper;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.CustomizationsMenu;
import nl.alvinor.socie.model.CustomizationsMenuItem;
import nl.alvinor.socie.model.GroupModuleResponse;
import nl.alvinor.socie.model.Module;

public class ModuleHelper {

    /**
     * The match ignores case. A null module list, or a module with a null type, counts as no
     * match.
     */
    public static boolean hasModuleType(String type) {
        List<Module> modules = DataController.getInstance().getModules();

        if (modules != null) {
            for (Module module : modules) {
                if (module.getType() != null && module.getType().equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the exact types MEMBERS and BIRTHDAYS can require login, and only when the community's
     * auth level is "MEMBERSHIP". A missing community or a missing auth level means no login is
     * needed.
     */
    private static boolean isUserAuthenticationRequired(Module module) {
        if (module != null) {
            String type = module.getType();

            if (type != null && (type.equals("MEMBERS") || type.equals("BIRTHDAYS"))) {
                if (DataController.getInstance().getCommunity() != null && DataController.getInstance().getCommunity().getAuthLevel() != null) {
                    return DataController.getInstance().getCommunity().getAuthLevel().equals("MEMBERSHIP");
                }
            }
        }

        return false;
    }

    /**
     * For example, a BIRTHDAYS module in a "MEMBERSHIP" community with a logged-out user gives
     * false. Every module that needs no authentication gives true.
     */
    public static boolean hasAccessToModule(Module module) {
        if (isUserAuthenticationRequired(module)) {
            return DataController.getInstance().isUserAuthenticated();
        }

        return true;
    }

    /**
     * Only the menu modules are searched, not all modules. A null or unknown id gives false. A
     * TENNIS_COURT_RESERVATION module can be opened only when the user's membership has an
     * external reference.
     */
    public static boolean canOpenModule(String id) {
        if (id != null) {
            List<Module> menuItems = DataController.getInstance().getMenuModules();
            if (menuItems != null) {
                for (Module module : menuItems) {
                    if (module.get_id().equalsIgnoreCase(id)) {
                        if (module.getType().equalsIgnoreCase("TENNIS_COURT_RESERVATION") && DataController.getInstance().getUserMembershipExternalReference() == null) {
                            return false;
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns a new list each call. It is empty when no modules are loaded.
     */
    public static ArrayList<Module> getFollowableModules() {
        ArrayList<Module> list = new ArrayList<>();
        if (DataController.getInstance().getModules() != null) {
            for (Module module : DataController.getInstance().getModules()) {
                if (canFollowModuleType(module.getType())) {
                    list.add(module);
                }
            }
        }

        return list;
    }

    /**
     * Six types can be followed, matched without regard to case. For example, "news" gives true,
     * while "EVENTS" or null gives false.
     */
    public static boolean canFollowModuleType(String type) {
        if (type != null) {
            if (type.equalsIgnoreCase("NEWS")) {
                return true;
            } else if (type.equalsIgnoreCase("DOCUMENTS")) {
                return true;
            } else if (type.equalsIgnoreCase("BIRTHDAYS")) {
                return true;
            } else if (type.equalsIgnoreCase("MEDIA")) {
                return true;
            } else if (type.equalsIgnoreCase("SURVEYS")) {
                return true;
            } else {
                return type.equalsIgnoreCase("MOMENTS");
            }
        }

        return false;
    }

    /**
     * Searches the bottom, personal and others arrays in that order. Null items and items without
     * a module id are skipped. The menu object and its three arrays are dereferenced directly, so
     * they must not be null.
     */
    public static boolean isInMenu(String id, CustomizationsMenu customizationsMenu) {
        CustomizationsMenuItem[][] menus = {customizationsMenu.bottom, customizationsMenu.personal, customizationsMenu.others};

        for (CustomizationsMenuItem[] menu : menus) {
            for (CustomizationsMenuItem menuItem : menu) {
                if (menuItem != null && menuItem.module_id != null && menuItem.module_id.equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isInMenu(String id) {
        return isInMenu(id, DataController.getInstance().customizationsMenu);
    }

    /**
     * Builds a minimal Module holding only the id, type and name of the group module. The type is
     * converted with String.valueOf.
     */
    public static Module getModule(GroupModuleResponse groupModule) {
        Module module = new Module();
        module.set_id(groupModule._id);
        module.setType(String.valueOf(groupModule.type));
        module.setName(groupModule.name);

        return module;
    }

    /**
     * Gives false when there is no MEMBERS module or it has no preferences. Otherwise it returns
     * the module's own editable flag.
     */
    public static boolean isMembersModuleMembershipEditable() {
        Module membersModule = DataController.getInstance().getModuleByType("MEMBERS");

        if (membersModule == null) {
            return false;
        }

        if (membersModule.getPreferences() == null) {
            return false;
        }

        return membersModule.getPreferences().isMembershipEditable();
    }
}
