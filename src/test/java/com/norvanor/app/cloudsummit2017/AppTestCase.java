/*
 * Base class for Robolectric tests. Before each test it clears the app's static SharedResources
 * and serves the sample JSON from a local EventServer, and after each test it stops that server
 * and any error page. Tests can switch the served data partway through with serve or
 * serveErrorPage; both repoint SharedResources.serverUrl. The helpers open activities, follow the
 * intents they start, and run the main looper until the background requests answer. They also find
 * and click views by their text, and they simulate a lost network or an installed mail app.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import helper.SharedResources;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.EventServer;

/**
 * Runs the app's screens against the event server's stand-in, started on stubs/event.json or on
 * a test's own copy of it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * serve replaces the server. errorPage is set only by serveErrorPage.
     */
    private EventServer server;
    private HttpServer errorPage;

    @Before
    public void resetApp() throws Exception {
        // These static fields can outlive one test, so each one is cleared here. Otherwise a user,
        // version or cached list from an earlier test could change what a screen loads.
        SharedResources.user = null;
        SharedResources.eventType = 0;
        SharedResources.currentVersion = null;
        SharedResources.dayList = null;
        SharedResources.activitySurveyList = null;
        SharedResources.eventSurveyList = null;
        serve(sampleData());
    }

    @After
    public void stopServer() {
        // server is never null here, because resetApp always calls serve.
        server.stop();
        if (errorPage != null) {
            errorPage.stop(0);
        }
    }

    static JsonObject sampleData() throws Exception {
        // The path is resolved against the test's working directory.
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/event.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The sample data as version 2, with every question of this survey list under a new id. */
    static JsonObject withNewQuestionIds(String surveyList) throws Exception {
        JsonObject data = sampleData();
        // The version changes to "2" so that a stored copy tagged "1" no longer matches.
        data.addProperty("version", "2");
        for (JsonElement question : data.getAsJsonArray(surveyList)) {
            // Every id x becomes "x-new". Answers saved under the old ids then match no question.
            question.getAsJsonObject().addProperty("id", question.getAsJsonObject().get("id").getAsString() + "-new");
        }
        return data;
    }

    /** Serves this data from now on, as a new server would. */
    void serve(JsonObject data) throws Exception {
        if (server != null) {
            // The old server stops before a new one starts in its place.
            server.stop();
        }
        File file = File.createTempFile("event", ".json");
        // The temp file is deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = new EventServer(file.toPath());
        // Port 0 lets the system choose a free port. The URL that start returns becomes the app's
        // server address.
        SharedResources.serverUrl = server.start(0);
    }

    /** From now on every request gets an HTML error page, as from a proxy in front of a server that is down. */
    void serveErrorPage() throws Exception {
        // HttpClient returns the body of an error response too, so the app gets this HTML instead
        // of JSON.
        final byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
        // The server binds to loopback on a free port. A backlog of 0 uses the system default.
        errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        errorPage.createContext("/", (HttpExchange exchange) -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
        // The trailing slash matches the form of the URL that serve sets.
        SharedResources.serverUrl = "http://127.0.0.1:" + errorPage.getAddress().getPort() + "/";
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionHelper.isConnected returns false.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume. idle then runs whatever those
        // steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the activity started last. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so a second follow opens the
        // activity that was started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return open(type, next);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the network replies come in. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The loop stops after ten seconds. The 10 ms sleep gives the AsyncTask threads time to
        // answer before the looper runs again. The final assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    static String waitForToast() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The latest toast stays until ShadowToast.reset, so a caller that expects a new
                // toast resets it first.
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent waitForStart(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place, so follow can still take it afterwards.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Waits until the screen shows this text, as the network replies come in. */
    static void waitForText(final Activity activity, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /** Clicks the first view under root that shows this text, or the row around it, as a user would. */
    static void click(View root, String text) {
        View view = find(root, text);
        // Climbs from the matched TextView to the nearest ancestor with a click listener. For
        // example, a title inside an agenda row reaches the row view on which
        // ActivityRecyclerAdapter sets its listener.
        while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // performClick returns true only when a listener ran, so a view without one fails here.
        assertTrue("no view shows " + text, view != null && view.performClick());
        idle();
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static View find(View view, String text) {
        // Matches only the whole text. The search is depth-first in child order and returns the
        // first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Installs an app that handles mailto: links, so the screens' mail intents resolve. */
    static void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in through the welcome screen and returns the screen it opens. */
    static Activity signIn(String email) throws Exception {
        // Types the email, taps Login, waits until the welcome screen starts its next activity,
        // and then opens that activity.
        WelcomeActivity welcome = open(WelcomeActivity.class);
        ((EditText) welcome.findViewById(R.id.txtEmail)).setText(email);
        click(welcome, "Login");
        waitForStart(welcome);
        return follow(welcome);
    }
}
