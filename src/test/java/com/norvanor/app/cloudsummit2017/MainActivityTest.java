/*
 * Drives the main agenda screen under Robolectric against JSON served by the shared test base,
 * checking that screen's behaviour. The cases cover day paging with the spinner and arrow buttons,
 * page and tab layout per event type, and reuse of stored data against a fresh download by
 * version. They also cover offline fallback, error handling, the thirty-day end cut-off and the
 * drawer and survey entries. The static helpers read the screen's views and the shared day list.
 * Tests that restart the screen clear the stored preferences first, because the next start reads
 * them.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import helper.SharedResources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

    /** Opens the main screen and waits until its agenda is set up, or it has closed. */
    static MainActivity agenda() throws Exception {
        final MainActivity main = open(MainActivity.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The finishing check stops the wait from hanging when the screen hands over to
                // another one, for example after the event has ended, and never sets an adapter.
                return main.isFinishing() || ((ViewPager) main.findViewById(R.id.vpMain)).getAdapter() != null;
            }
        });
        // The wait only proves the adapter exists, so pending main-thread work is run before
        // callers read tabs, pages or visibility.
        idle();
        return main;
    }

    /**
     * Throws if the screen closed before an adapter was set, so call it only on a screen that
     * stays open.
     */
    static int pages(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.vpMain)).getAdapter().getCount();
    }

    /**
     * Joins tab titles with "|", so two tabs titled A and B give "A|B" and no tabs give "".
     */
    static String tabs(MainActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tlMain);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(i == 0 ? "" : "|").append(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    static int visibility(MainActivity main, int id) {
        return main.findViewById(id).getVisibility();
    }

    /**
     * Reads the first activity of the first track of the first day from the shared static list, so
     * it reflects whatever the screen last loaded; an empty list throws.
     */
    static String firstTitle() {
        return SharedResources.dayList.get(0).trackList.get(0).activityList.get(0).title;
    }

    /**
     * The first day has two tracks shown as tabs, the second day has one page and no tab strip,
     * and the arrow buttons hide at each end of the three days.
     */
    @Test
    public void calendarEventMovesBetweenDays() throws Exception {
        MainActivity main = agenda();
        Spinner day = (Spinner) main.findViewById(R.id.spDate);

        assertEquals("Day 1, 05 Mar", day.getSelectedItem());
        assertEquals("Main Hall|Workshop Room", tabs(main));
        assertEquals(View.VISIBLE, visibility(main, R.id.tlMain));
        assertEquals(View.GONE, visibility(main, R.id.btnPrevious));

        main.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals("Day 2, 06 Mar", day.getSelectedItem());
        assertEquals(1, pages(main));
        assertEquals(View.GONE, visibility(main, R.id.tlMain));
        assertEquals(View.VISIBLE, visibility(main, R.id.btnPrevious));

        main.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals("Day 3, 07 Mar", day.getSelectedItem());
        assertEquals(View.GONE, visibility(main, R.id.btnNext));

        main.findViewById(R.id.btnPrevious).performClick();
        idle();
        assertEquals("Day 2, 06 Mar", day.getSelectedItem());
        assertEquals(View.VISIBLE, visibility(main, R.id.btnNext));
    }

    @Test
    public void eventTypeDecidesThePages() throws Exception {
        JsonObject data = sampleData();
        data.addProperty("eventType", 2);
        serve(data);
        MainActivity main = agenda();
        assertEquals("Main Hall|Workshop Room", tabs(main));
        assertEquals(View.GONE, visibility(main, R.id.rlCalendar));

        // Stored data is cleared before each restart so the newly served event type is read
        // instead of what the earlier run stored.
        prefs().edit().clear().commit();
        data.addProperty("eventType", 3);
        serve(data);
        main = agenda();
        assertEquals("Day 1|Day 2|Day 3", tabs(main));
        assertEquals(View.GONE, visibility(main, R.id.rlCalendar));

        prefs().edit().clear().commit();
        data.addProperty("eventType", 1);
        // Keeps only the first day, with its second track removed, so the event has a single page,
        // and that page needs no toolbar, tabs or calendar.
        JsonObject day = data.getAsJsonArray("dayList").get(0).getAsJsonObject();
        day.getAsJsonArray("trackList").remove(1);
        JsonArray oneDay = new JsonArray();
        oneDay.add(day);
        data.add("dayList", oneDay);
        serve(data);
        main = agenda();
        assertEquals(1, pages(main));
        assertEquals(View.GONE, visibility(main, R.id.tbMain));
        assertEquals(View.GONE, visibility(main, R.id.tlMain));
        assertEquals(View.GONE, visibility(main, R.id.rlCalendar));
    }

    @Test
    public void versionDecidesBetweenStoredDataAndDownload() throws Exception {
        agenda();
        assertEquals("1", prefs().getString("eventVersion", ""));
        assertTrue(prefs().getString("dayInfo", "").contains("Registration and Breakfast"));

        // The served title changes while the version stays "1", so the second start must keep the
        // stored title.
        JsonObject data = sampleData();
        firstActivity(data).addProperty("title", "Doors open");
        serve(data);
        agenda();
        assertEquals("Registration and Breakfast", firstTitle());

        // Raising the version makes the screen download again, which both replaces the title and
        // stores the new version.
        data.addProperty("version", "2");
        serve(data);
        agenda();
        assertEquals("Doors open", firstTitle());
        assertEquals("2", prefs().getString("eventVersion", ""));
    }

    @Test
    public void offlineShowsStoredEvent() throws Exception {
        agenda();
        // The in-memory list is cleared so the offline start can only show data read back from
        // storage; the two pages are the two tracks of the first day.
        SharedResources.dayList = null;
        ShadowToast.reset();
        offline();

        MainActivity main = agenda();
        assertEquals("No internet connection. Offline data will be used", ShadowToast.getTextOfLatestToast());
        assertEquals(2, pages(main));
    }

    @Test
    public void errorPageForVersionOrEventEndsLoadingWithAToast() throws Exception {
        // The first run stores data, so the error page is met once with stored data present and
        // once, after clearing, with none, and both must end loading with the same toast.
        agenda();
        serveErrorPage();
        ShadowToast.reset();
        MainActivity main = open(MainActivity.class);
        assertEquals("Unable connect to server", waitForToast());
        idle();
        assertEquals(View.GONE, visibility(main, R.id.frLoading));

        prefs().edit().clear().commit();
        ShadowToast.reset();
        main = open(MainActivity.class);
        assertEquals("Unable connect to server", waitForToast());
        idle();
        assertEquals(View.GONE, visibility(main, R.id.frLoading));
    }

    @Test
    public void eventEndsThirtyDaysAfterItsLastDay() throws Exception {
        // Twenty-nine days after the last day the agenda still shows, while thirty days after it
        // the end screen opens.
        assertFalse(agendaEndedDaysAgo(29));
        prefs().edit().clear().commit();
        assertTrue(agendaEndedDaysAgo(30));
    }

    private boolean agendaEndedDaysAgo(int days) throws Exception {
        JsonObject data = sampleData();
        Calendar date = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so thirty days back from the 5th of a
        // month lands in the previous month.
        date.add(Calendar.DAY_OF_MONTH, -days);
        JsonArray dayList = data.getAsJsonArray("dayList");
        dayList.get(dayList.size() - 1).getAsJsonObject().addProperty("date",
                new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(date.getTime()));
        serve(data);

        MainActivity main = agenda();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The event counts as ended only when the next started screen is the end screen, and the
        // assertion after it requires the agenda to close in exactly that case.
        boolean ended = next != null && next.getComponent().getClassName().equals(EndActivity.class.getName());
        assertEquals(ended, main.isFinishing());
        return ended;
    }

    @Test
    public void drawerOpensScreensAndSurveyNeedsSignIn() throws Exception {
        MainActivity main = agenda();
        // Each entry pairs a drawer label with the short class name of the screen it opens; the
        // login entry also closes the agenda, as the check after the loop shows.
        String[][] entries = {{"Delegates", "ContactsActivity"}, {"Sponsors", "SponsorActivity"},
                {"Login", "WelcomeActivity"}};
        for (String[] entry : entries) {
            click(main, entry[0]);
            // A short class name starts with a dot here, so substring(1) drops it to compare with
            // the bare name.
            assertEquals(entry[1], shadowOf(main).getNextStartedActivity().getComponent().getShortClassName().substring(1));
        }
        assertTrue(main.isFinishing());

        shadowOf(main).clickMenuItem(R.id.btnSurvey);
        assertEquals("Please login to access evaluation feature", waitForToast());

        // Signing in returns a fresh agenda on which the survey menu item now opens the survey
        // screen instead of asking for login.
        main = (MainActivity) signIn("sam@attendee.example");
        click(main, "My QR code");
        assertEquals(".QrActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        click(main, "Passport");
        assertEquals(".PassportActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
        shadowOf(main).clickMenuItem(R.id.btnSurvey);
        assertEquals(".SurveyActivity", shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
    }

    /**
     * Walks first day, first track, first activity of the raw JSON, so edits made to the returned
     * object change the data later served.
     */
    static JsonObject firstActivity(JsonObject data) {
        JsonElement day = data.getAsJsonArray("dayList").get(0);
        return day.getAsJsonObject().getAsJsonArray("trackList").get(0).getAsJsonObject()
                .getAsJsonArray("activityList").get(0).getAsJsonObject();
    }
}
