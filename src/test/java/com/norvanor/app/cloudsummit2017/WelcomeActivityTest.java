/*
 * Robolectric tests of the sign-in screen covering a registered email, an empty, unknown or
 * offline attempt, the register link and guest entry. loginWith drives each failing attempt and
 * checks that the screen stays put, with no activity started and the loading frame hidden, then
 * returns the toast text for the test to compare.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import helper.SharedResources;

import org.junit.Test;

public class WelcomeActivityTest extends AppTestCase {

    private String loginWith(String email) throws Exception {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        ((EditText) welcome.findViewById(R.id.txtEmail)).setText(email);
        click(welcome, "Login");
        // The checks run once the toast has appeared, when the attempt is over.
        String toast = waitForToast();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(View.GONE, welcome.findViewById(R.id.frLoading).getVisibility());
        return toast;
    }

    @Test
    public void registeredEmailSignsInAndOpensMain() throws Exception {
        // The email has outer spaces and upper-case letters, so sign-in is expected to trim it and
        // match it regardless of case.
        Activity main = signIn("  ALEX@attendee.example ");

        assertTrue(main instanceof MainActivity);
        assertEquals("session-u1-7f3a", SharedResources.user.session);
        // The user and their stamps are expected to be kept under the userInfo and stampInfo
        // preferences.
        assertTrue(prefs().getString("userInfo", "").contains("Alex Attendee"));
        assertTrue(prefs().getString("stampInfo", "").contains("stamp-p1"));
        assertEquals("Alex Attendee,", text(main, R.id.tvName));
        // A signed-in attendee gets the QR and Passport buttons and no Login button.
        assertEquals(View.GONE, main.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnQR).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPassport).getVisibility());
    }

    @Test
    public void emptyEmailAsksForOne() throws Exception {
        // An email of only spaces counts as empty, so it is trimmed before this check.
        assertEquals("Please insert email address to login", loginWith("   "));
    }

    @Test
    public void unknownEmailShowsServerError() throws Exception {
        assertEquals("Email is not registered", loginWith("nobody@example.com"));
        // A refused email must leave no signed-in user behind.
        assertNull(SharedResources.user);
    }

    @Test
    public void offlineShowsOfflineToast() throws Exception {
        offline();
        assertEquals("No internet connection.", loginWith("alex@attendee.example"));
    }

    @Test
    public void registerOpensRegistrationPageInBrowser() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        click(welcome, "Register");

        Intent browser = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the /registrations/ path part is checked, not the host.
        assertTrue(browser.getDataString().contains("/registrations/"));
    }

    @Test
    public void guestOpensMainWithLogin() throws Exception {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        click(welcome, "Continue as guest");
        Activity main = follow(welcome);

        assertTrue(main instanceof MainActivity);
        assertNull(SharedResources.user);
        // A guest gets Login and no Passport button, the reverse of a signed-in attendee.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btnPassport).getVisibility());
    }
}
