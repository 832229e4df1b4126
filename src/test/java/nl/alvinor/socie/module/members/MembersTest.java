/*
 * Drives the app's members module in Robolectric against a SocieApiStandIn that setUp starts and
 * tearDown stops for every test. Each test logs in through AppDriver, opens the menu tab and then
 * the member list, a membership or one of its edit sheets. Tests that edit first rewrite JSON
 * records in standIn (community type, module preferences, the editable membership, extra field
 * definitions), because the app reads them only after logging in. After tapping a sheet's right
 * button they poll the stored record until the changed value arrives, since the app answers
 * asynchronously. openMembership, openEditSheet and findSheet carry the navigation the edit tests
 * share.
 */
package nl.alvinor.socie.module.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.R;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The members module: the member list and a membership. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembersTest {

    /**
     * Replaced in every setUp; the records a test puts with it belong to the instance that
     * tearDown stops.
     */
    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so no test leaves its instance running.
        standIn.stop();
    }

    @Test
    public void theMemberListOpensAMembershipWithItsContactInfo() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        // Index 4 is the fifth bottom tab, and the next wait for the "Members" text relies on it
        // opening the menu. Clicking the item's view taps the tab as a user would.
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("Members"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Members");

        // The list loads asynchronously, so the test waits for a known member before clicking
        // another.
        AppDriver.waitUntil("the members", () -> AppDriver.texts(main).contains("Bram de Vries"));
        AppDriver.screenshot(main, "members");
        AppDriver.clickText(main.getWindow().getDecorView(), "Anna Jansen");

        // The opened membership is recognised by its e-mail address; the phone number is checked
        // only after that text shows.
        AppDriver.waitUntil("the membership", () -> AppDriver.shows(main, "anna@demo-club.example"));
        assertTrue(AppDriver.texts(main).contains("+31 6 12345678"));
    }

    @Test
    public void searchingMembersShowsThoseMatchingTheText() {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("Members"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Members");
        // The search button may not be inflated yet, so the null check comes before isShown to
        // avoid a NullPointerException.
        AppDriver.waitUntil("the search button", () -> main.findViewById(R.id.search_button) != null && main.findViewById(R.id.search_button).isShown());
        main.findViewById(R.id.search_button).performClick();

        // A one-element array lets the waiting lambda store the field it finds, because a lambda
        // can only capture effectively final locals.
        EditText[] searchText = new EditText[1];
        // Searches the whole decor view by id and type, since the search field may sit outside the
        // module's own fragment view.
        AppDriver.waitUntil("the search field", () -> (searchText[0] = findEditText(main.getWindow().getDecorView(), R.id.search_text)) != null);
        searchText[0].setText("visser");
        // Texts are read only inside the results container, so the member list behind it cannot
        // satisfy the check. The lowercase query "visser" must match a capitalised name.
        AppDriver.waitUntil("the results", () -> AppDriver.texts(main.findViewById(R.id.search_results_container)).contains("Dirk Visser"));
        // A name without the query text must be left out of the results.
        assertFalse(AppDriver.texts(main.findViewById(R.id.search_results_container)).contains("Carla Smit"));
    }

    @Test
    public void aMembershipShowsItsFamilyMembersAndOpensOne() {
        MainActivity main = openMembership("Demo User", "demo@socie.example");
        View family = main.findViewById(R.id.family_members_container);
        AppDriver.waitUntil("the family members", () -> AppDriver.texts(family).contains("Sam"));
        // The family list's texts come in view order, each person giving initials and then first
        // name, e.g. "DU" then "Demo".
        assertEquals(java.util.Arrays.asList("DU", "Demo", "SU", "Sam"), AppDriver.texts(family));

        AppDriver.clickText(family, "Sam");
        AppDriver.waitUntil("the family member", () -> AppDriver.shows(main, "sam@demo-club.example"));
        assertTrue(AppDriver.texts(main).contains("Sam User"));
    }

    @Test
    public void editingOwnMembershipInTheSocieFormSendsTheChangedValues() throws Exception {
        MainActivity main = openMembership("Demo User", "demo@socie.example");
        // The prefilled street name shows that the sheet holds the loaded membership before
        // anything is typed.
        View sheet = openEditSheet(main, BottomSheetEditMembershipSocie.class, "Sportlaan");
        ((EditText) sheet.findViewById(R.id.mobile_nr_edit_text)).setText("+31 6 22222222");
        ((EditText) sheet.findViewById(R.id.city_edit_text)).setText("Haarlem");
        sheet.findViewById(R.id.right_button).performClick();

        // The editable membership record in standIn that the form's save lands in.
        String path = "v2/app/communities/5c0000000000000000000001/editable_memberships/5e0000000000000000000001";
        // The city is polled because saving finishes asynchronously; "Haarlem" appears only once
        // the sent record is stored.
        AppDriver.waitUntil("the saved membership", () -> "Haarlem".equals(standIn.get(path).getAsJsonObject().getAsJsonObject("address").get("city").getAsString()));
        JsonObject saved = standIn.get(path).getAsJsonObject();
        assertEquals("+31 6 22222222", saved.getAsJsonObject("person").get("mobileNumber").getAsString());
        // The street and about text were not edited, so these checks make sure saving sends loaded
        // values back unchanged instead of dropping them.
        assertEquals("Sportlaan", saved.getAsJsonObject("address").get("streetName").getAsString());
        assertEquals("Plays on Saturdays.", saved.getAsJsonObject("person").get("about").getAsString());
        // findSheet answers null once the sheet's fragment is gone, so this waits for the form to
        // close after a successful save.
        AppDriver.waitUntil("the sheet closed", () -> findSheet(main, BottomSheetEditMembershipSocie.class) == null);
    }

    @Test
    public void theSocieFormKeepsABirthDateOfAnEarlierCenturyOnSaving() {
        String path = "v2/app/communities/5c0000000000000000000001/editable_memberships/5e0000000000000000000001";
        // The birth date is put into the record before logging in, so the form loads it when it
        // opens.
        JsonObject editable = standIn.get(path).getAsJsonObject();
        editable.getAsJsonObject("person").addProperty("birthDate", "1940-05-12T00:00:00.000Z");
        standIn.put(path, editable);
        // Locale.setDefault changes the whole JVM, so the old default is kept and restored in
        // finally.
        Locale locale = Locale.getDefault();
        // the form shows the date in the locale's short form, which has a two-digit year here
        Locale.setDefault(Locale.US);
        try {
            MainActivity main = openMembership("Demo User", "demo@socie.example");
            // In US short form, 12 May 1940 shows as "5/12/40". Its two-digit year must not come
            // back as another century when the form saves.
            View sheet = openEditSheet(main, BottomSheetEditMembershipSocie.class, "5/12/40");
            ((EditText) sheet.findViewById(R.id.city_edit_text)).setText("Haarlem");
            sheet.findViewById(R.id.right_button).performClick();

            AppDriver.waitUntil("the saved membership", () -> "Haarlem".equals(standIn.get(path).getAsJsonObject().getAsJsonObject("address").get("city").getAsString()));
            // Only the city was edited, so the stored birth date must equal the one put in,
            // including the time part.
            assertEquals("1940-05-12T00:00:00.000Z", standIn.get(path).getAsJsonObject().getAsJsonObject("person").get("birthDate").getAsString());
        } finally {
            // Restored even when an assertion fails, so later tests run under the original locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theSocieFormKeepsARequiredExtraFieldFromBeingSavedEmpty() {
        // The community's definition marks the field mandatory. The membership's own entry, added
        // below with the same _id, is editable and empty.
        standIn.put(COMMUNITY + "/extrafields", com.google.gson.JsonParser.parseString(
                "[{\"_id\": \"5e1000000000000000000001\", \"fieldName\": \"Shirt size\", \"isMandatory\": true}]"));
        String path = "v2/app/communities/5c0000000000000000000001/editable_memberships/5e0000000000000000000001";
        JsonObject editable = standIn.get(path).getAsJsonObject();
        editable.add("extraFields", com.google.gson.JsonParser.parseString(
                "[{\"_id\": \"5e1000000000000000000001\", \"fieldName\": \"Shirt size\", \"value\": \"\", \"isEditable\": true}]"));
        standIn.put(path, editable);

        MainActivity main = openMembership("Demo User", "demo@socie.example");
        View sheet = openEditSheet(main, BottomSheetEditMembershipSocie.class, "Shirt size");
        ((EditText) sheet.findViewById(R.id.city_edit_text)).setText("Haarlem");
        // The first save has the required field empty and must be refused.
        sheet.findViewById(R.id.right_button).performClick();
        String required = main.getString(R.string.members_required_field);
        // Robolectric keeps the latest toast; the test waits until its view shows the app's
        // required-field text.
        AppDriver.waitUntil("the required field message", () -> org.robolectric.shadows.ShadowToast.getLatestToast() != null
                && AppDriver.texts(org.robolectric.shadows.ShadowToast.getLatestToast().getView()).contains(required));
        // The city is still the loaded value, so nothing was written, and the sheet stays open for
        // correction.
        assertEquals("Amsterdam", standIn.get(path).getAsJsonObject().getAsJsonObject("address").get("city").getAsString());
        assertTrue(findSheet(main, BottomSheetEditMembershipSocie.class) != null);

        // The first EditText in the extra fields container is the field's input, as the only extra
        // field here.
        EditText shirtSize = findEditTextAfter(sheet.findViewById(R.id.extra_fields_container));
        shirtSize.setText("L");
        sheet.findViewById(R.id.right_button).performClick();
        AppDriver.waitUntil("the saved membership", () -> "Haarlem".equals(standIn.get(path).getAsJsonObject().getAsJsonObject("address").get("city").getAsString()));
        // The sent entry keeps the field's _id from the definition and carries the typed value.
        JsonObject sent = standIn.get(path).getAsJsonObject().getAsJsonArray("extraFields").get(0).getAsJsonObject();
        assertEquals("5e1000000000000000000001", sent.get("_id").getAsString());
        assertEquals("L", sent.get("value").getAsString());
    }

    /**
     * Depth-first, in child order: the view itself if it is an EditText, otherwise the first match
     * among its descendants, or null when there is none.
     */
    private static EditText findEditTextAfter(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditTextAfter(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editingOwnMembershipInTheScipioFormSendsTheChangedAboutText() {
        // Setting appType to CHURCH makes the app open BottomSheetEditMembershipScipio instead of
        // the default form.
        JsonObject community = standIn.get(COMMUNITY).getAsJsonObject();
        community.addProperty("appType", "CHURCH");
        standIn.put(COMMUNITY, community);
        JsonArray modules = standIn.get(COMMUNITY + "/modules").getAsJsonArray();
        // Only the module whose type is MEMBERS gets isMembershipEditable set to false; the whole
        // array is then put back, since put replaces the record.
        for (int i = 0; i < modules.size(); i++) {
            if ("MEMBERS".equals(modules.get(i).getAsJsonObject().get("type").getAsString())) {
                modules.get(i).getAsJsonObject().getAsJsonObject("preferences").addProperty("isMembershipEditable", false);
            }
        }
        standIn.put(COMMUNITY + "/modules", modules);

        MainActivity main = openMembership("Demo User", "demo@socie.example");
        View sheet = openEditSheet(main, BottomSheetEditMembershipScipio.class, "Sings in the choir.");
        // With isMembershipEditable off, this form must hide the address section.
        assertFalse(sheet.findViewById(R.id.address_container).isShown());
        ((EditText) sheet.findViewById(R.id.about_edit_text)).setText("Sings bass in the choir.");
        sheet.findViewById(R.id.right_button).performClick();

        // This form saves to its own record path, with the about text at the top level rather than
        // under person.
        String path = "v2/app/communities/5c0000000000000000000001/editable_scipio_memberships/5e0000000000000000000001";
        AppDriver.waitUntil("the saved membership", () -> "Sings bass in the choir.".equals(standIn.get(path).getAsJsonObject().get("about").getAsString()));
        AppDriver.waitUntil("the sheet closed", () -> findSheet(main, BottomSheetEditMembershipScipio.class) == null);
    }

    @Test
    public void editingOwnMembershipInTheAllUnitedFormSendsTheChangedFields() throws Exception {
        JsonObject community = standIn.get(COMMUNITY).getAsJsonObject();
        // appType TENNIS selects BottomSheetEditMembershipAllUnited; the phone number shown is the
        // loaded contact's.
        community.addProperty("appType", "TENNIS");
        standIn.put(COMMUNITY, community);

        MainActivity main = openMembership("Demo User", "demo@socie.example");
        View sheet = openEditSheet(main, BottomSheetEditMembershipAllUnited.class, "020 1234567");
        List<String> texts = AppDriver.texts(sheet);
        assertTrue(texts.contains("Contact"));
        assertTrue(texts.contains("First name"));
        ((EditText) AppDriver.findText(sheet, "020 1234567")).setText("020 7654321");
        sheet.findViewById(R.id.right_button).performClick();

        // Retrofit answers on its own thread outside Android, so the sheet's done state is not shown here
        String send = "communities/5c0000000000000000000001/allunited_contact_mutation_send";
        // The send record gets a "phone" key only once the form's request arrives.
        AppDriver.waitUntil("the sent fields", () -> standIn.get(send).getAsJsonObject().has("phone"));
        JsonObject sent = standIn.get(send).getAsJsonObject();
        assertEquals("020 7654321", sent.get("phone").getAsString());
        // The unedited first name and the external reference go out with the changed phone number.
        assertEquals("Demo", sent.get("firstname").getAsString());
        assertEquals("1001", sent.get("externalReference").getAsString());
    }

    @Test
    public void theAllUnitedFormShowsTheDataOfTheMembersExternalReference() throws Exception {
        JsonObject community = standIn.get(COMMUNITY).getAsJsonObject();
        community.addProperty("appType", "TENNIS");
        standIn.put(COMMUNITY, community);
        String memberships = "v2/users/5d0000000000000000000001/communities/5c0000000000000000000001/memberships";
        JsonArray list = standIn.get(memberships).getAsJsonArray();
        // Changing the first membership's externalReference to "1002" must make the form load
        // another contact, recognised by a different phone number and surname.
        list.get(0).getAsJsonObject().getAsJsonObject("extraFields").addProperty("externalReference", "1002");
        standIn.put(memberships, list);

        View sheet = openEditSheet(openMembership("Demo User", "demo@socie.example"), BottomSheetEditMembershipAllUnited.class, "06 12345678");
        assertTrue(AppDriver.texts(sheet).contains("Jansen"));
    }

    /**
     * Prefix shared by the community, modules and extra field records the tests rewrite.
     */
    private static final String COMMUNITY = "communities/5c0000000000000000000001";

    /** From the menu's members module, the member with the name, once its page shows the text. */
    private static MainActivity openMembership(String name, String text) {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        BottomNavigationView bottomNavigation = main.findViewById(R.id.bottom_navigation_view);
        bottomNavigation.findViewById(bottomNavigation.getMenu().getItem(4).getItemId()).performClick();
        AppDriver.waitUntil("the menu", () -> AppDriver.texts(main).contains("Members"));
        AppDriver.clickText(main.getWindow().getDecorView(), "Members");
        // The recycler view is null until the list fragment is inflated, and the name is looked
        // for only inside it, so a heading elsewhere cannot match.
        AppDriver.waitUntil("the members", () -> main.findViewById(R.id.members_recycler_view) != null
                && AppDriver.texts(main.findViewById(R.id.members_recycler_view)).contains(name));
        AppDriver.clickText(main.findViewById(R.id.members_recycler_view), name);
        // The more button and the text in the general container together show that the membership
        // page has loaded its data.
        AppDriver.waitUntil("the membership", () -> main.findViewById(R.id.more_button) != null
                && AppDriver.texts(main.findViewById(R.id.general_container)).contains(text));
        return main;
    }

    /** Taps the membership's more button and its edit option; answers the edit sheet once it shows the text. */
    private static View openEditSheet(MainActivity main, Class<? extends DialogFragment> type, String text) {
        // The more button opens an options dialog; ShadowDialog.getLatestDialog returns the most
        // recently created dialog.
        main.findViewById(R.id.more_button).performClick();
        android.app.Dialog[] options = new android.app.Dialog[1];
        String edit = main.getString(R.string.members_edit_profile);
        AppDriver.waitUntil("the options", () -> (options[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null
                && options[0].isShowing() && AppDriver.findText(options[0].getWindow().getDecorView(), edit) != null);
        // Clicks the edit option by its localised text from resources, so the test does not depend
        // on the language.
        AppDriver.clickText(options[0].getWindow().getDecorView(), edit);
        View[] sheet = new View[1];
        // The sheet must be found and must show the text, so the form has loaded its data before
        // the caller types into it.
        AppDriver.waitUntil("the edit sheet", () -> (sheet[0] = findSheet(main, type)) != null && AppDriver.texts(sheet[0]).contains(text));
        return sheet[0];
    }

    private static View findSheet(MainActivity main, Class<? extends DialogFragment> type) {
        // Only the activity's top-level fragments are searched; the first instance of the type
        // that has a view wins, and null lets callers wait for a sheet to close.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static EditText findEditText(View view, int id) {
        // Like findEditTextAfter, depth-first in child order, but a view must also have the id to
        // match.
        if (view.getId() == id && view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
