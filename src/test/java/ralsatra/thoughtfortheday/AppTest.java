/*
 * Robolectric tests drive MainActivity and the home-screen widget through what they show, click
 * and start. Expected thoughts are read straight from the month files in src/main/assets rather
 * than through the app's own code. The helpers find views by their text, fire the text-to-speech
 * engine's init callback, and read back the intents that clicks and menu items start. The two
 * tests that start activities read each started intent in turn.
 */
package ralsatra.thoughtfortheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * JUnit makes a new AppTest for each test method, so every test gets its own controller;
     * setup() takes the activity through create, start and resume.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    /** The thought that the month file holds for this day, read apart from the app's code. */
    static String thoughtOf(String month, int day) throws IOException {
        List<String> lines = Files.readAllLines(
                Paths.get("src/main/assets", month.toLowerCase(Locale.US) + ".txt"));
        // Each header line is the two-digit day and the month's first three letters, followed on
        // the next line by that day's thought; for example, "March" and 5 look up "05 Mar" in
        // march.txt and return the line after it.
        return lines.get(lines.indexOf(String.format("%02d %.3s", day, month)) + 1);
    }

    static String quote(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.quotebox)).getText().toString();
    }

    /** The engine reports ready, as a bound text-to-speech engine does. */
    static ShadowTextToSpeech engineReady() {
        // This takes the most recently created engine, so it must be called after setup() has made
        // the activity's engine.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static void click(MainActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view whose text matches is clicked.
        found.get(0).performClick();
    }

    static Intent started(MainActivity activity) {
        // Robolectric removes the intent from its queue as it is read, so successive calls return
        // successive starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String chosenText(MainActivity activity) {
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the send intent carried inside the chooser's EXTRA_INTENT.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    static void menu(MainActivity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void launchShowsTodaysThought() throws IOException {
        MainActivity activity = controller.setup().get();

        Date now = new Date();
        String month = new SimpleDateFormat("MMMM", Locale.US).format(now);
        String day = new SimpleDateFormat("dd", Locale.US).format(now);
        // The expected box is the month name, two spaces, the zero-padded day, a newline and the
        // thought; for example, "March  05\n" followed by the thought.
        assertEquals(month + "  " + day + "\n" + thoughtOf(month, Integer.parseInt(day)), quote(activity));
    }

    @Test
    public void widgetPlacedBeforeAnyActivityShowsAThought() throws IOException {
        // The static is reset because static fields can carry over from earlier tests in the same
        // run.
        MainActivity.am = null; // a fresh process: no activity has shown a quote
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widget = home.createWidget(NewAppWidget.class, R.layout.new_app_widget);

        String[] text = ((TextView) home.getViewFor(widget)).getText().toString().split("\n");
        List<String> thoughts = new ArrayList<>();
        for (String file : new File("src/main/assets").list()) {
            List<String> lines = Files.readAllLines(Paths.get("src/main/assets", file));
            // Starting at index 1 and stepping by 2 takes the line after each header, so any
            // thought from any file is accepted as the widget's second line.
            for (int i = 1; i < lines.size(); i += 2) {
                thoughts.add(lines.get(i));
            }
        }
        assertEquals("Thought for the day", text[0]);
        assertTrue(text[1], thoughts.contains(text[1]));
    }

    @Test
    public void randomShowsAnotherDatesThought() throws IOException {
        MainActivity activity = controller.setup().get();
        String today = quote(activity);
        // A random pick can land on today's thought again, so the test clicks up to ten times
        // until the text changes.
        for (int i = 0; i < 10 && quote(activity).equals(today); i++) {
            click(activity, "Random");
        }
        String[] shown = quote(activity).split("\n");
        // The header "March  05" split on two spaces gives the month name and the day that
        // thoughtOf needs.
        String[] header = shown[0].split("  ");
        assertNotEquals(today, quote(activity));
        assertEquals(thoughtOf(header[0], Integer.parseInt(header[1])), shown[1]);
    }

    @Test
    public void buttonsShareTheThoughtAndOpenTheLivePage() {
        MainActivity activity = controller.setup().get();
        click(activity, "Share");
        assertTrue(chosenText(activity).contains(quote(activity)));

        click(activity, "Live");
        Intent live = started(activity);
        assertEquals(Intent.ACTION_VIEW, live.getAction());
        assertEquals("https://www.radiosai.org/pages/thought.asp", live.getDataString());
    }

    @Test
    public void readAloudSpeaksAndStops() {
        MainActivity activity = controller.setup().get();
        // This makes the Canadian voice available; the next test omits it and expects the button
        // to stay disabled.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CANADA);
        ShadowTextToSpeech tts = engineReady();
        Button speak = activity.findViewById(R.id.button_speak);

        speak.performClick();
        assertEquals(quote(activity), tts.getLastSpokenText());
        // The same button toggles between speaking and stopping, with its label showing which
        // action it will take next.
        assertEquals("STOP!", speak.getText().toString());
        speak.performClick();
        assertTrue(tts.isStopped());
        assertEquals("Read this!", speak.getText().toString());
    }

    @Test
    public void readAloudStaysDisabledWithoutTheCanadianVoice() {
        MainActivity activity = controller.setup().get();
        engineReady();
        assertFalse(activity.findViewById(R.id.button_speak).isEnabled());
    }

    @Test
    public void closingStopsAndShutsDownSpeech() {
        controller.setup();
        ShadowTextToSpeech tts = engineReady();
        // destroy() runs onDestroy, which is expected to both stop and shut down the engine.
        controller.destroy();
        assertTrue(tts.isStopped());
        assertTrue(tts.isShutdown());
    }

    @Test
    public void menuItemsOpenTheirPagesAndDialog() {
        MainActivity activity = controller.setup().get();
        menu(activity, R.id.review);
        // Robolectric by default records a started intent even when nothing could handle it, so
        // the market link is seen as started here.
        assertEquals("market://details?id=ralsatra.thoughtfortheday", started(activity).getDataString());

        menu(activity, R.id.share);
        assertTrue(chosenText(activity).contains("details?id=ralsatra.thoughtfortheday"));

        menu(activity, R.id.other);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Apps", started(activity).getDataString());

        menu(activity, R.id.about);
        assertEquals("Thought for the day with Widget",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void reviewOpensTheWebPageWithoutAStoreApp() {
        // With checkActivities on, an intent that no registered activity resolves cannot be
        // started; registering a browser only for http leaves the market link unresolved, and the
        // test expects the review item to fall back to the http store page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);

        MainActivity activity = controller.setup().get();
        menu(activity, R.id.review);
        assertEquals("http://play.google.com/store/apps/details?id=ralsatra.thoughtfortheday#details-reviews",
                started(activity).getDataString());
    }
}
