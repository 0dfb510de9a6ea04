package ralsatra.thoughtfortheday;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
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
}
