package nl.alvinor.socie.module.birthdays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nl.alvinor.socie.AppDriver;
import nl.alvinor.socie.MainActivity;
import nl.alvinor.socie.standin.SocieApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The birthdays module: the members' birthdays, earlier, today and soon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BirthdaysTest {

    /**
     * The module's birthdays path; it is written before login so the module's first load reads it.
     */
    private static final String BIRTHDAYS = "v2/app/communities/5c0000000000000000000001/modules/5f0000000000000000000010/birthdays";

    private SocieApiStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = AppDriver.startStandIn();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void birthdaysAreShownEarlierTodayAndSoon() throws Exception {
        // The server's birthdays around today
        LocalDate today = LocalDate.now();
        JsonArray birthdays = new JsonArray();
        // Two days back, today and five days ahead put one member in each of the sections Earlier,
        // Today and Soon.
        birthdays.add(birthday("Anna", "Jansen", today.minusDays(2)));
        birthdays.add(birthday("Bram", "de Vries", today));
        birthdays.add(birthday("Carla", "Bakker", today.plusDays(5)));
        standIn.put(BIRTHDAYS, birthdays);

        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment module = AppDriver.openModule(main, "Birthdays");
        // Waits for the last member's name before reading all texts once.
        AppDriver.waitUntil("the birthdays", () -> AppDriver.texts(module.requireView()).contains("Carla Bakker"));
        List<String> texts = AppDriver.texts(module.requireView());
        // Uses the default locale with weekday, day and month name, for example "Saturday 19
        // December".
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.getDefault());
        List<String> expected = Arrays.asList("Earlier", "Anna Jansen", "Birthday was: " + today.minusDays(2).format(day),
                "Today", "Bram de Vries", "Birthday: Today", "Soon", "Carla Bakker", "Birthday: " + today.plusDays(5).format(day));
        // Compares the run of texts that starts at "Earlier" and is as long as the expected list,
        // so texts before and after it don't matter but the order within it must match exactly.
        // Without "Earlier", indexOf gives -1 and subList throws, which fails the test.
        assertEquals(expected, texts.subList(texts.indexOf("Earlier"), texts.indexOf("Earlier") + expected.size()));
    }

    /**
     * The membership id is the two names joined with nothing between them, for example "Bramde
     * Vries", and membership_id repeats it. The birthday is set at noon UTC on the day, and the
     * birth date thirty years before that.
     */
    private static JsonObject birthday(String firstName, String lastName, LocalDate day) {
        JsonObject membership = new JsonObject();
        membership.addProperty("_id", firstName + lastName);
        membership.addProperty("firstName", firstName);
        membership.addProperty("lastName", lastName);
        membership.addProperty("isVisible", true);
        JsonObject birthday = new JsonObject();
        birthday.addProperty("membership_id", firstName + lastName);
        birthday.addProperty("birthday", day + "T12:00:00.000Z");
        birthday.addProperty("birthDate", day.minusYears(30) + "T12:00:00.000Z");
        birthday.add("appendedMembership", membership);
        return birthday;
    }

    private static Fragment waitForFragment(MainActivity main, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        AppDriver.waitUntil(type.getSimpleName(), () -> type.isInstance(shown[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment())
                && shown[0].getView() != null);
        return shown[0];
    }
}
