/*
 * Supplies a home-screen widget that shows a quote for a random day, independent of the activity.
 * onUpdate refreshes every widget id it is given. updateAppWidget gets the text from update_tftd,
 * which picks a random month and day, scans that month's asset file for the line naming the date,
 * and gathers the lines after it. The text goes into a RemoteViews built from the widget layout
 * and is handed to the AppWidgetManager for that id.
 */
package ralsatra.thoughtfortheday;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.res.AssetManager;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

public class NewAppWidget extends AppWidgetProvider {

    /**
     * Each call draws its own random date, so widgets refreshed together can show different
     * quotes.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // When no quote is found, the widget still shows this heading line alone.
        String tftd = "Thought for the day\n" + update_tftd(context);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        views.setTextViewText(R.id.appwidget_id, tftd);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Always random, unlike MainActivity.showQuote, and builds no date heading: the result is only
     * the quote lines joined with no separator, or empty when the read fails or finds nothing.
     */
    public static String update_tftd(Context context) {
        String line;
        final Random random = new Random();
        int date = random.nextInt(28) + 1;                              //random dd and MMM
        int monthNum = random.nextInt(12);
        String filename = "";
        String dateStr = "";
        String abbrMonth = "";
        String[] abbr = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        String tftd = "";
        // Reads through the Context that onUpdate hands on, so it works before any activity has run.
        AssetManager assets = context.getAssets();

            // abbrMonth always comes from abbr, so one of the twelve cases below always matches
            // and the empty default name is never used.
            abbrMonth = abbr[monthNum];
            dateStr = Integer.toString(date);


        switch (abbrMonth) {

            case "Jan": filename="january.txt";
                break;
            case "Feb": filename="february.txt";
                break;
            case "Mar": filename="march.txt";
                break;
            case "Apr": filename="april.txt";
                break;
            case "May": filename="may.txt";
                break;
            case "Jun": filename="june.txt";
                break;
            case "Jul": filename="july.txt";
                break;
            case "Aug": filename="august.txt";
                break;
            case "Sep": filename="september.txt";
                break;
            case "Oct": filename="october.txt";
                break;
            case "Nov": filename="november.txt";
                break;
            case "Dec": filename="december.txt";
                break;
            default: filename="";
                break;
        }

        try {
            InputStream is = assets.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            line = reader.readLine();

            while (line != null) {
                // Whitespace runs collapse to one space so that headers match the single-space
                // "day month" key.
                line = line.replaceAll("\\s+"," ");
                if (line.contains(dateStr + " " + abbrMonth) ){
                    line = reader.readLine();
                    while (!line.contains(abbrMonth)) {
                        tftd = tftd + line;
                        line = reader.readLine();
                    }
                    // If a matched header is followed straight by another month line, nothing is
                    // gathered, tftd stays empty and the scan goes on to later headers.
                    if (!tftd.equals("")) {break;}
                }

                line = reader.readLine();
            }

            reader.close();

        } catch (IOException e) {
            // The failure is only logged; the caller gets whatever was gathered before it,
            // possibly an empty string.
            System.out.println("FILE NOT FOUND: " + filename );
            e.printStackTrace();
        }

        return tftd;
    }



    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }


    /**
     * No setup or teardown is needed when the first widget is placed or the last one removed; all
     * work happens in onUpdate.
     */
    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onDisabled(Context context) {

    }
}
