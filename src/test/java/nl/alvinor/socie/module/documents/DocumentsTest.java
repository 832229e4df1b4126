package nl.alvinor.socie.module.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.ActPdfViewer;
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

/** The documents module: its pages, a document and opening its file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentsTest {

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
    public void openADocumentAndItsFile() throws Exception {
        MainActivity main = AppDriver.logIn(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD);
        Fragment documents = AppDriver.openModule(main, "Documents");
        // Waits for a title in the list before reading all its texts once.
        AppDriver.waitUntil("the documents", () -> AppDriver.texts(documents.requireView()).contains("Minutes of the general meeting"));
        List<String> list = AppDriver.texts(documents.requireView());
        // The two file counts belong to different documents; the check does not tie either count
        // to a particular one.
        assertTrue(list.toString(), list.contains("Club rules 2025") && list.contains("1 file") && list.contains("2 files"));

        AppDriver.clickText(documents.requireView(), "Club rules 2025");
        Fragment document = waitForFragment(main, DocumentFragment.class);
        AppDriver.waitUntil("the document", () -> AppDriver.texts(document.requireView()).contains("Club rules 2025"));
        List<String> texts = AppDriver.texts(document.requireView());
        assertTrue(texts.toString(), texts.contains("The rules agreed at the general meeting.") && texts.contains("1 file")
                && texts.contains("Club rules") && texts.contains("pdf"));
        // The modification date comes from the data, so only the prefix is checked.
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("Last modified ")));

        // The PDF file opens in the app's PDF viewer, which fetches it from the community's files
        AppDriver.clickText(document.requireView().findViewById(R.id.llFiles), "Club rules");
        // Returns the activity started from main, here the one the file click started.
        Activity viewer = AppDriver.follow(main);
        assertTrue(viewer instanceof ActPdfViewer);
        assertEquals("Club rules", viewer.getIntent().getStringExtra("title"));
        // The URL is the failure message. Only the part up to "bearer%20", an encoded space, is
        // checked; the token follows it.
        assertTrue(viewer.getIntent().getStringExtra("url"), viewer.getIntent().getStringExtra("url")
                .startsWith(standIn.getBaseUrl() + "communities/5c0000000000000000000001/amazon_files/5b0510000000000000000001?Authorization=bearer%20"));
        // The stand-in holds no bytes for the seeded file: the viewer says that the request failed
        AppDriver.waitUntil("the viewer's answer", () -> AppDriver.texts(viewer).contains("The request failed. Please try again."));
        // The title stays on screen next to the error.
        assertTrue(AppDriver.texts(viewer).contains("Club rules"));
    }

    private static Fragment waitForFragment(MainActivity main, Class<? extends Fragment> type) {
        Fragment[] shown = new Fragment[1];
        // The assignment inside isInstance stores each candidate before its type is checked, so
        // the wait returns the same fragment that passed both checks.
        AppDriver.waitUntil(type.getSimpleName(), () -> type.isInstance(shown[0] = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment())
                && shown[0].getView() != null);
        return shown[0];
    }
}
