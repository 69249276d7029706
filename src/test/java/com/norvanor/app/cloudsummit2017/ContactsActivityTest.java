/*
 * Tests ContactsActivity. It checks one tab per staff category, the row fields, and that tapping a
 * person opens the biography. It also checks when the reply stored under "staffInfo" is reused,
 * what happens offline, and that a missing list or an HTML error page ends loading with a toast.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import datacontract.StaffItem;

import helper.SharedResources;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContactsActivityTest extends AppTestCase {

    private static int tabCount(Activity activity) {
        return ((TabLayout) activity.findViewById(R.id.tlCategory)).getTabCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTabPerCategoryAndOpensTappedDelegate() throws Exception {
        ContactsActivity contacts = open(ContactsActivity.class);
        waitForText(contacts, "Avery Example");

        TabLayout tabs = (TabLayout) contacts.findViewById(R.id.tlCategory);
        // The sample data has two categories, and the tabs appear in the order of that data.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Speakers", tabs.getTabAt(0).getText().toString());
        assertEquals("Moderators", tabs.getTabAt(1).getText().toString());
        View first = ((RecyclerView) contacts.findViewById(R.id.rvStaff)).getChildAt(0);
        // tvAlphabet shows the first letter of the name, so "Avery Example" shows "A".
        assertEquals("A", text(first, R.id.tvAlphabet));
        assertEquals("Avery Example", text(first, R.id.tvName));
        assertEquals("Principal Engineer", text(first, R.id.tvPosition));
        assertEquals("Example Cloud Co.", text(first, R.id.tvCompany));

        click(contacts, "Jordan Sample");
        Activity biography = follow(contacts);
        assertEquals(DetailsBiographyActivity.class, biography.getClass());
        // The tapped person reaches DetailsBiographyActivity as a parcelled StaffItem under
        // "detail". "s2" is that person's id in the sample data.
        assertEquals("s2", ((StaffItem) biography.getIntent().getParcelableExtra("detail")).id);
    }

    @Test
    public void storedReplyIsReusedWhileVersionMatchesElseDownloaded() throws Exception {
        // This first open downloads version 1 and stores it. The rest of the test relies on that
        // stored copy.
        waitForText(open(ContactsActivity.class), "Avery Example");
        JsonObject data = sampleData();
        data.addProperty("version", "2");
        data.getAsJsonArray("staffList").get(0).getAsJsonObject().getAsJsonArray("staffList").get(0)
                .getAsJsonObject().addProperty("name", "Avery Renamed");
        // The server now holds version 2, in which the first person of the first category is
        // renamed.
        serve(data);

        // With the version still "1", the screen shows the stored name as soon as it opens, and
        // the loading frame is already gone, so no download was waited for.
        SharedResources.currentVersion = "1";
        ContactsActivity cached = open(ContactsActivity.class);
        assertNotNull(find(cached.getWindow().getDecorView(), "Avery Example"));
        assertEquals(View.GONE, cached.findViewById(R.id.flLoading).getVisibility());

        // A version that differs from the stored one makes the screen download again, and the new
        // reply replaces the stored text.
        SharedResources.currentVersion = "2";
        waitForText(open(ContactsActivity.class), "Avery Renamed");
        assertFalse(prefs().getString("staffInfo", "").contains("Avery Example"));
    }

    @Test
    public void offlineShowsStoredDataWhateverItsVersionElseOnlyTheToast() throws Exception {
        waitForText(open(ContactsActivity.class), "Avery Example");
        // Offline, the stored copy is shown even though the version no longer matches it. The
        // toast says so.
        offline();
        SharedResources.currentVersion = "2";

        ContactsActivity stored = open(ContactsActivity.class);
        assertEquals("No internet connection. Offline data will be used", waitForToast());
        waitForText(stored, "Avery Example");

        // commit writes at once, so the next screen finds nothing stored. The toast is reset so
        // that waitForToast picks up the new message.
        prefs().edit().clear().commit();
        ShadowToast.reset();
        ContactsActivity empty = open(ContactsActivity.class);
        assertEquals("No internet connection.", waitForToast());
        // With no network and nothing stored, no tabs are built.
        assertEquals(0, tabCount(empty));
    }

    @Test
    public void serverErrorsShowAMessageAndEndLoading() throws Exception {
        JsonObject data = sampleData();
        // Without staffList the request fails, and the toast shows the message expected for that
        // case.
        data.remove("staffList");
        serve(data);

        ContactsActivity contacts = open(ContactsActivity.class);
        assertEquals("The event has no staffList yet", waitForToast());
        // The looper runs again, so anything posted after the toast has finished before the
        // asserts.
        idle();
        assertEquals(0, tabCount(contacts));
        assertEquals(View.GONE, contacts.findViewById(R.id.flLoading).getVisibility());
        // A failed load stores nothing.
        assertEquals("", prefs().getString("staffInfo", ""));

        serveErrorPage();
        ShadowToast.reset();
        contacts = open(ContactsActivity.class);
        // An HTML reply gives the generic connection message, not the page's text.
        assertEquals("Unable connect to server", waitForToast());
        idle();
        assertEquals(View.GONE, contacts.findViewById(R.id.flLoading).getVisibility());
    }
}
