package ralsatra.thoughtfortheday;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * The start: Robolectric hosts the app. This does the device's part only (the Canadian English
 * voice is installed, and the engine reports ready once the activity has made it). It places one
 * widget, as the home screen does after a restart, and prints its text; then it launches
 * MainActivity and prints what its screen shows. Run with mvn -q test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        // Placed before any activity runs, as after a restart when no quote has been shown yet.
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widget = home.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        System.out.println("Widget: " + ((TextView) home.getViewFor(widget)).getText() + "\n");

        // Added before the engine reports ready, so the read-aloud button can come up enabled.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CANADA);
        // Closing the controller takes the activity to the end of its life cycle.
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)) {
            MainActivity activity = controller.setup().get();
            // The engine exists only once setup has created the activity.
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
                    .onInit(TextToSpeech.SUCCESS);

            System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
            System.out.println(((TextView) activity.findViewById(R.id.quotebox)).getText());
            ViewGroup screen = activity.findViewById(android.R.id.content);
            printButtons(screen);
        }
    }

    /**
     * Walks the view tree depth first, so buttons print in layout order; other views are skipped.
     */
    private static void printButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view instanceof Button) {
                Button button = (Button) view;
                System.out.println("Button " + button.getText() + (button.isEnabled() ? " (enabled)" : " (disabled)"));
            } else if (view instanceof ViewGroup) {
                printButtons((ViewGroup) view);
            }
        }
    }
}
