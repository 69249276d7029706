/*
 * Host's part of a start of the app, with Robolectric standing in for Android: it starts the event
 * server's stand-in (EventServer) on a data file, points SharedResources.serverUrl at it, opens
 * the manifest's launcher, signs in and prints each screen that it reaches. The README gives the
 * command; -Dlaunch.data names another data file, -Dlaunch.email another attendee.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvanor.app.cloudsummit2017.R;

import helper.SharedResources;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Path data = Paths.get(System.getProperty("launch.data", "stubs/event.json"));
        String email = System.getProperty("launch.email", "");
        if (email.isEmpty()) {
            JsonObject event = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
            email = event.getAsJsonArray("attendees").get(0).getAsJsonObject()
                    .getAsJsonObject("user").get("email").getAsString();
        }

        EventServer server = new EventServer(data);
        SharedResources.serverUrl = server.start(0);
        System.out.println("Event server stand-in at " + SharedResources.serverUrl + " on " + data);
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = open(launcher);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            screen = open(shadowOf(screen).getNextStartedActivity());

            if (screen.findViewById(R.id.txtEmail) != null) {
                ((EditText) screen.findViewById(R.id.txtEmail)).setText(email);
                System.out.println("  signing in as " + email);
                click(screen.getWindow().getDecorView(), "Login");
                Intent next = null;
                for (long end = System.currentTimeMillis() + 15000; next == null && ShadowToast.getLatestToast() == null
                        && System.currentTimeMillis() < end; Thread.sleep(20)) {
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(screen).peekNextStartedActivity();
                }
                if (next == null) {
                    System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                    return;
                }
                screen = open(shadowOf(screen).getNextStartedActivity());
            }
            showAgenda(screen);
        } finally {
            server.stop();
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[" + type.getSimpleName() + "] " + activity.getTitle());
        return activity;
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void showAgenda(Activity main) throws InterruptedException {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpMain);
        for (long end = System.currentTimeMillis() + 15000; pager.getAdapter() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (main.isFinishing()) {
            System.out.println("  the event is over: " + shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
            return;
        }
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        System.out.println("  name: " + ((TextView) main.findViewById(R.id.tvName)).getText());
        for (int id : new int[]{R.id.btnLogin, R.id.btnQR, R.id.btnPassport}) {
            TextView button = (TextView) main.findViewById(id);
            System.out.println("  " + button.getText() + (button.getVisibility() == View.VISIBLE ? ": shown" : ": hidden"));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Spinner day = (Spinner) main.findViewById(R.id.spDate);
        if (day.isShown() && day.getSelectedItem() != null) {
            System.out.println("  day: " + day.getSelectedItem());
        }
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tlMain);
        if (tabs.isShown()) {
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            }
            System.out.println("  tabs: " + titles);
        }
        if (pager.getAdapter() == null) {
            System.out.println("  no agenda");
            return;
        }
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.rvDay);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvTime)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.tvTitle)).getText());
        }
    }
}
