/*
 * Tests DetailsBiographyActivity, reached from a speaker row on a session's details screen. It
 * checks the fields shown, the hidden Twitter button, and the intents that the email, LinkedIn and
 * Facebook buttons start.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class DetailsBiographyActivityTest extends AppTestCase {

    @Test
    public void showsSpeakerWithTheContactsItHas() throws Exception {
        // The biography is reached as a user would reach it: agenda row, then details screen, then
        // speaker name.
        DetailsDefaultActivity details = DetailsDefaultActivityTest.details(MainActivityTest.agenda(),
                "Workshop: Your First Container");
        click(details, "Jordan Sample");
        Activity biography = follow(details);
        // The mail handler is installed before the email button is tapped, so the mail intent can
        // resolve.
        installMailApp();

        assertEquals("Developer Advocate", text(biography, R.id.tvPosition));
        assertEquals("Sample Data Ltd.", text(biography, R.id.tvCompany));
        assertEquals("Speaker", text(biography, R.id.tvRole));
        assertEquals("Jordan teaches hands-on workshops.", text(biography, R.id.tvDescription));
        assertEquals(View.GONE, biography.findViewById(R.id.btnTwitter).getVisibility());

        biography.findViewById(R.id.btnEmail).performClick();
        Intent mail = shadowOf(biography).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // EXTRA_EMAIL holds an array with just this speaker's address.
        assertArrayEquals(new String[]{"jordan@speaker.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        biography.findViewById(R.id.btnLinkedin).performClick();
        // Each button's intent is read right after its click, because getNextStartedActivity
        // removes it.
        assertEquals("http://linkedin.example/in/jordan", shadowOf(biography).getNextStartedActivity().getDataString());
        biography.findViewById(R.id.btnFacebook).performClick();
        assertEquals("http://facebook.example/jordan", shadowOf(biography).getNextStartedActivity().getDataString());
    }
}
