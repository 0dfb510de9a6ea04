/*
 * Shows one quote at a time from month-named text files in the app's assets, either for today's
 * date or for a random day, and lets the user hear it, share it or open related pages. showQuote
 * picks a month and day, scans that month's file for the line naming the date, and gathers the
 * lines after it into the tftd field. speak and shareTheQuote then use whatever tftd holds. One
 * TextToSpeech engine is created in onCreate and released in onDestroy, and the speak button's
 * label doubles as its play/stop state.
 */
package ralsatra.thoughtfortheday;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate; its onInit enables mButtonSpeak only when the engine accepts Canadian
     * English, and onDestroy stops and shuts it down.
     */
    private TextToSpeech mTTS;
    private Button mButtonSpeak;
    /** Set in showQuote, which reads the month files through it. */
    public static AssetManager am;
    /**
     * Read cursor for showQuote's scan of a month file; it holds the last line read, or null at
     * end of file.
     */
    public String line;
    /**
     * The quote currently on screen, heading included; speak and shareTheQuote both read it, so
     * they act on whatever showQuote last built.
     */
    public String tftd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must be looked up before the engine is created, because onInit reads it and runs
        // asynchronously once the engine is ready.
        mButtonSpeak = findViewById(R.id.button_speak);
        mTTS = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                if (status == TextToSpeech.SUCCESS) {
                    // setLanguage answers with a code rather than throwing; on missing data or an
                    // unsupported language the button is left as it was.
                    int result = mTTS.setLanguage(Locale.CANADA);
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "Lang not supported");
                    } else {
                        mButtonSpeak.setEnabled(true);
                    }
                } else {
                    Log.e("TTS", "Initialization failed");
                }
            }
        });
        // Speech that ends on its own turns the label back, so the next tap reads again.
        mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {}
            @Override
            public void onDone(String utteranceId) {
                // Progress callbacks can arrive off the main thread, so the label change is posted
                // to it.
                runOnUiThread(() -> mButtonSpeak.setText("Read this!"));
            }
            @Override
            public void onError(String utteranceId) {}
        });

        mButtonSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // The label is the only play state: "Read this!" means idle, so a tap starts
                // speech and flips it to "STOP!"; any other label stops the engine and restores
                // the idle text. These strings must stay in step with the one set in onDone.
                if(mButtonSpeak.getText().equals("Read this!")) {
                    speak();
                    mButtonSpeak.setText("STOP!");
                    return;
                } else {
                    mTTS.stop();
                    mButtonSpeak.setText("Read this!");
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Must follow setContentView, since showQuote looks up the quote box; false shows the
        // entry for today's date.
        showQuote(false);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void speak(){
        // QUEUE_FLUSH drops anything still queued, so only the current quote is read; the id
        // "tftd" is what onDone later receives.
        mTTS.speak(tftd, TextToSpeech.QUEUE_FLUSH, null, "tftd");
    }

    @Override
    protected void onDestroy() {
        // Shutdown TTS
        if (mTTS != null) {
            // stop ends any speech in progress before shutdown frees the engine; mTTS must not be
            // used after this.
            mTTS.stop();
            mTTS.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each id is tested separately, and the method always ends by returning the superclass
        // result, even for an item it handled.
        if (id == R.id.review) {
            rateTheApp();
        }
        if (id == R.id.share) {
            shareTheApp(new Intent(Intent.ACTION_SEND));
        }
        if (id == R.id.other) {
            showOtherApps();
        }
        if (id == R.id.about) {
            aboutTheApp();
        }

        return super.onOptionsItemSelected(item);
    }

    public void getLiveFeed(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.radiosai.org/pages/thought.asp")));
    }

    public void showRandTftd(View view) {
        // Same path as at start-up but with a random month and day; it replaces both the shown
        // quote and the text that speak reads.
        showQuote(true);

    }


    public void showQuote (boolean randomize) {
        final Random random = new Random();
        // A day from 1 to 28 and a month index from 0 to 11; capping at 28 keeps every day valid
        // in every month, February included. Both are drawn on every call but only used when
        // randomize is true.
        int date = random.nextInt(28) + 1;
        int monthNum = random.nextInt(12);
        String filename = "";
        String dateStr = "";
        String fullMonth = "";
        String abbrMonth = "";
        String[] abbr = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Refreshed on every call, so the shared static handle belongs to the current activity.
        am = this.getAssets();


        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy" with English names whatever
        // the locale, so field 1 is the month abbreviation and field 2 the two-digit day, e.g.
        // "Jan" and "05".
        String[] splitdate = new Date().toString().split(" ");
        abbrMonth = splitdate[1];
        dateStr = splitdate[2];

        // Cleared first so that a failed read or a date with no entry shows an empty box rather
        // than the previous quote.
        tftd = "";

        if (randomize) {
            abbrMonth = abbr[monthNum];
            dateStr = Integer.toString(date);
        }

        // Maps the abbreviation to an asset name and a spelled-out heading; the default only runs
        // for an abbreviation outside these twelve, and then reads january.txt with an empty
        // heading.
        switch (abbrMonth) {

            case "Jan": filename="january.txt";
                fullMonth = "January";
                break;
            case "Feb": filename="february.txt";
                fullMonth = "February";
                break;
            case "Mar": filename="march.txt";
                fullMonth = "March";
                break;
            case "Apr": filename="april.txt";
                fullMonth = "April";
                break;
            case "May": filename="may.txt";
                fullMonth = "May";
                break;
            case "Jun": filename="june.txt";
                fullMonth = "June";
                break;
            case "Jul": filename="july.txt";
                fullMonth = "July";
                break;
            case "Aug": filename="august.txt";
                fullMonth = "August";
                break;
            case "Sep": filename="september.txt";
                fullMonth = "September";
                break;
            case "Oct": filename="october.txt";
                fullMonth = "October";
                break;
            case "Nov": filename="november.txt";
                fullMonth = "November";
                break;
            case "Dec": filename="december.txt";
                fullMonth = "December";
                break;
            default: filename="january.txt";
                fullMonth = "";
                break;
        }

        try {
            InputStream is = am.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            line = reader.readLine();
            while (line != null) {
                // Runs of spaces or tabs collapse to one space, so a header with extra whitespace
                // between day and month still matches the single-space key.
                line = line.replaceAll("\\s+"," ");
                if (line.contains(dateStr + " " + abbrMonth) ){
                    // The heading is the full month, two spaces and the day, e.g. "January  5"
                    // plus a newline; the quote lines after it are appended with no separator
                    // between them.
                    tftd = fullMonth + "  " + dateStr+"\n";
                    line = reader.readLine();
                    // The quote runs until the next line that names the month
                    while (!line.contains(abbrMonth)) {
                        tftd = tftd + line;
                        line = reader.readLine();
                        if (line == null) {break;}
                    }
                    // The heading alone makes tftd non-empty, so the scan always stops after the
                    // first matching header.
                    if (!tftd.equals("")) {break;}
                }

                line = reader.readLine();
            }

            reader.close();

        } catch (IOException e) {
            // A missing or unreadable file is only logged; tftd then stays empty and the box shows
            // nothing.
            System.out.println("FILE NOT FOUND: " +
                    filename + e);
            e.printStackTrace();
        }
        TextView t = findViewById(R.id.quotebox);
        t.setText(tftd);

        // Longer quotes get smaller text: over 800 characters size 10, over 500 size 14, otherwise
        // 16, so a 600-character quote is set at 14.
        if (tftd.length() > 800) {
            t.setTextSize(10);
        } else if (tftd.length() > 500) {
            t.setTextSize(14);
        } else {
            t.setTextSize(16);
        }

    }

    public void shareTheQuote(View view) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String p1 =  "Here is the Thought for the Day from Sathya Sai Baba that I would like to share with you.\n\n";
        String p2 = "\n\n By the app:\nhttp://play.google.com/store/apps/details?id=" + this.getPackageName();
        // Sends the current tftd between a fixed introduction and a store link built from the
        // package name, through a chooser of sharing apps.
        sendIntent.putExtra(Intent.EXTRA_TEXT, p1 + tftd + p2);
        startActivity(Intent.createChooser(sendIntent, "Share using"));
    }

    private void shareTheApp(Intent i1) {
        String p1 = "Get the app that gives you the \"Thought for the day\" from Sai Baba.\n";
        String p2 = "http://play.google.com/store/apps/details?id=" + this.getPackageName();
        i1.setType("text/plain");
        i1.putExtra(Intent.EXTRA_TEXT, p1 + p2);
        startActivity(Intent.createChooser(i1,"Share using"));
    }

    private void rateTheApp() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse
                ("market://details?id=" + this.getPackageName()));

        try {
            // The market: scheme needs an installed store app; when no activity takes it, the same
            // details page opens over http with the reviews anchor.
            startActivity(i);
        }catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("http://play.google.com/store/apps/details?id=" + this.getPackageName() + "#details-reviews")));
        }
    }

    private void showOtherApps() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                ("https://play.google.com/store/apps/developer?id=Example+Apps")));
    }

    public void aboutTheApp() {


            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogTheme);
            builder.setTitle("Thought for the day with Widget");
            String s = "Gives you the thought for the day from Sathya Sai Baba.\n"
                    + "This app can be made a widget on your device too. That will update the thought for the day.\n"
                    + "Widgets can be added on any home screen panel from the widget picker.\n"
                    + "To access the widget picker, touch & hold any blank space on the home screen, and then choose the widget.\n"
                    + "Touch & hold the widget and drag it to the home screen.\n"
                    + "You can also touch & hold an already-placed widget to move or resize it.";
            builder.setMessage(s);
            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

            builder.create().show();
        }

}
