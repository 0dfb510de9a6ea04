package ralsatra.thoughtfortheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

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

    /** The thought that the month file holds for this day, read apart from the app's code. */
    static String thoughtOf(String month, int day) throws IOException {
        List<String> lines = Files.readAllLines(
                Paths.get("src/main/assets", month.toLowerCase(Locale.US) + ".txt"));
        return lines.get(lines.indexOf(String.format("%02d %.3s", day, month)) + 1);
    }

    static String quote(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.quotebox)).getText().toString();
    }

    @Test
    public void launchShowsTodaysThought() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Date now = new Date();
        String month = new SimpleDateFormat("MMMM", Locale.US).format(now);
        String day = new SimpleDateFormat("dd", Locale.US).format(now);
        assertEquals(month + "  " + day + "\n" + thoughtOf(month, Integer.parseInt(day)), quote(activity));
    }

    @Test
    public void widgetPlacedBeforeAnyActivityShowsAThought() throws IOException {
        MainActivity.am = null; // a fresh process: no activity has shown a quote
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widget = home.createWidget(NewAppWidget.class, R.layout.new_app_widget);

        String[] text = ((TextView) home.getViewFor(widget)).getText().toString().split("\n");
        List<String> thoughts = new ArrayList<>();
        for (String file : new File("src/main/assets").list()) {
            List<String> lines = Files.readAllLines(Paths.get("src/main/assets", file));
            for (int i = 1; i < lines.size(); i += 2) {
                thoughts.add(lines.get(i));
            }
        }
        assertEquals("Thought for the day", text[0]);
        assertTrue(text[1], thoughts.contains(text[1]));
    }
}
