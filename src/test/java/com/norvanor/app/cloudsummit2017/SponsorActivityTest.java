/*
 * Checks the sponsor screen, which shows one tab per sponsor category and a list of sponsors. The
 * tests cover the placeholder image and website link, reuse of the stored reply while the shared
 * current version matches against a download when it differs, offline fallback to stored data, and
 * server errors that must end loading with a message.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import helper.SharedResources;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SponsorActivityTest extends AppTestCase {

    private static int tabCount(Activity activity) {
        return ((TabLayout) activity.findViewById(R.id.tlCategory)).getTabCount();
    }

    /**
     * The sample has two categories, so two tabs are expected, and the first sponsor shows the
     * watermark drawable as its photo.
     */
    @Test
    public void showsTabPerCategoryAndOpensWebsiteInBrowser() throws Exception {
        SponsorActivity sponsors = open(SponsorActivity.class);
        waitForText(sponsors, "Example Cloud Co.");

        TabLayout tabs = (TabLayout) sponsors.findViewById(R.id.tlCategory);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Gold", tabs.getTabAt(0).getText().toString());
        assertEquals("Silver", tabs.getTabAt(1).getText().toString());
        View first = ((RecyclerView) sponsors.findViewById(R.id.rvSponsor)).getChildAt(0);
        assertEquals("Example Cloud Co.", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
        assertEquals(R.drawable.img_watermark_sponsor,
                shadowOf(((ImageView) first.findViewById(R.id.imgPhoto)).getDrawable()).getCreatedFromResId());

        // Clicking the sponsor's website text must open it in a browser through a view intent.
        click(sponsors, "http://sample-data.example");
        Intent browser = shadowOf(sponsors).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://sample-data.example", browser.getDataString());
    }

    @Test
    public void storedReplyIsReusedWhileVersionMatchesElseDownloaded() throws Exception {
        // The first open stores the version "1" reply; the reply served afterwards is version 2
        // with a renamed sponsor.
        waitForText(open(SponsorActivity.class), "Example Cloud Co.");
        JsonObject data = sampleData();
        data.addProperty("version", "2");
        data.getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("sponsorList").get(0)
                .getAsJsonObject().addProperty("name", "Cloud Co. Renamed");
        serve(data);

        // While the current version matches the stored reply, the stored names show and loading is
        // already hidden, with no new download.
        SharedResources.currentVersion = "1";
        SponsorActivity cached = open(SponsorActivity.class);
        assertNotNull(find(cached.getWindow().getDecorView(), "Example Cloud Co."));
        assertEquals(View.GONE, cached.findViewById(R.id.flLoading).getVisibility());

        // A differing version downloads the new reply and replaces the stored one, so the old name
        // is gone from stored data.
        SharedResources.currentVersion = "2";
        waitForText(open(SponsorActivity.class), "Cloud Co. Renamed");
        assertFalse(prefs().getString("sponsorInfo", "").contains("Example Cloud Co."));
    }

    @Test
    public void offlineShowsStoredDataWhateverItsVersionElseOnlyTheToast() throws Exception {
        waitForText(open(SponsorActivity.class), "Example Cloud Co.");
        offline();
        // The version no longer matches the stored reply, yet offline the stored data still shows
        // with the offline toast.
        SharedResources.currentVersion = "2";

        SponsorActivity stored = open(SponsorActivity.class);
        assertEquals("No internet connection. Offline data will be used", waitForToast());
        waitForText(stored, "Example Cloud Co.");

        // With nothing stored, offline gives only the plain connection toast and no tabs.
        prefs().edit().clear().commit();
        ShadowToast.reset();
        SponsorActivity empty = open(SponsorActivity.class);
        assertEquals("No internet connection.", waitForToast());
        assertEquals(0, tabCount(empty));
    }

    @Test
    public void serverErrorsShowAMessageAndEndLoading() throws Exception {
        JsonObject data = sampleData();
        // A reply without categories must show its message, build no tabs, hide loading and leave
        // nothing stored.
        data.remove("categories");
        serve(data);

        SponsorActivity sponsors = open(SponsorActivity.class);
        assertEquals("The event has no categories yet", waitForToast());
        idle();
        assertEquals(0, tabCount(sponsors));
        assertEquals(View.GONE, sponsors.findViewById(R.id.flLoading).getVisibility());
        assertEquals("", prefs().getString("sponsorInfo", ""));

        // An error page instead of JSON must show the server message and also end loading.
        serveErrorPage();
        ShadowToast.reset();
        sponsors = open(SponsorActivity.class);
        assertEquals("Unable connect to server", waitForToast());
        idle();
        assertEquals(View.GONE, sponsors.findViewById(R.id.flLoading).getVisibility());
    }
}
