/*
 * Checks screens reached from the main drawer that show fixed content or hand off to outside apps.
 * The tests cover the secretariat screen's call and SMS buttons for each of its five numbers, the
 * end screen's website link, three drawer entries that open screens showing their own title, and
 * four drawer entries that open pages in a browser through view intents.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class ScreensTest extends AppTestCase {

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void secretariatCallsAndMessagesEachNumber() throws Exception {
        MainActivity main = open(MainActivity.class);
        click(main, "Secretariat");
        Activity secretariat = follow(main);
        // The content frame's child holds, as its first child, the container whose children are
        // the secretariat rows, one per number in order.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) content(secretariat)).getChildAt(0)).getChildAt(0);

        for (int n = 1; n <= 5; n++) {
            View row = rows.getChildAt(n - 1);
            // Row n has a number made of the fixed prefix followed by n, so the third row ends in
            // 3, and the row's label must name both.
            String number = "+6010000000" + n;
            assertNotNull(find(row, "Secretariat " + n + ": " + number));
            click(row, "Call");
            Intent call = shadowOf(secretariat).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            // The tel and sms URIs are built with Uri.fromParts so the expected data matches
            // however the number's characters are encoded.
            assertEquals(Uri.fromParts("tel", number, null), call.getData());
            click(row, "SMS");
            Intent sms = shadowOf(secretariat).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sms.getAction());
            assertEquals(Uri.fromParts("sms", number, null), sms.getData());
        }
    }

    @Test
    public void endOpensWebsite() {
        EndActivity end = open(EndActivity.class);
        click(end, "Visit our website");

        Intent browser = shadowOf(end).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.eventapp.example", browser.getDataString());
    }

    @Test
    public void drawerOpensFixedScreens() throws Exception {
        MainActivity main = open(MainActivity.class);
        // Each entry pairs a drawer label with the screen class it must open, and that screen's
        // content must contain the same label.
        Object[][] screens = {{"About", AboutActivity.class}, {"Venue", DetailsVenueActivity.class},
                {"Local tips", LocalTipsActivity.class}};

        for (Object[] screen : screens) {
            click(main, (String) screen[0]);
            Activity opened = follow(main);
            assertEquals(screen[1], opened.getClass());
            assertNotNull(find(content(opened), (String) screen[0]));
        }
    }

    @Test
    public void drawerLinksOpenTheirPages() {
        MainActivity main = open(MainActivity.class);
        // Each drawer label must start a view intent whose data string is exactly the paired
        // address.
        String[][] links = {{"Prayer times", "http://event-site.example/prayer.aspx"},
                {"Points of interest", "http://event-site.example/interestpoint.aspx"},
                {"Slides", "http://event-site.example/slide.aspx"},
                {"Powered by app vendor", "http://www.app-vendor.example"}};

        for (String[] link : links) {
            click(main, link[0]);
            Intent browser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(link[1], browser.getDataString());
        }
    }
}
