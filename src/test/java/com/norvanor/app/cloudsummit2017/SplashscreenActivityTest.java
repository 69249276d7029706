/*
 * Checks the splash screen's one-second hand-off: nothing starts at first, and once the main
 * looper advances a second the next screen depends on whether a user is stored.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import helper.SharedResources;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the Robolectric runner directly instead of the shared test base.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {

    @Before
    public void setUp() {
        // The user is held in a static field that outlives each test, so it is reset to keep a
        // user restored by one test from changing the next.
        SharedResources.user = null;
    }

    private Intent nextAfterOneSecond() {
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        // Nothing may start before the delay, so a screen started at once fails here instead of
        // passing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withNothingStoredOpensWelcome() {
        assertEquals(WelcomeActivity.class.getName(), nextAfterOneSecond().getComponent().getClassName());
    }

    @Test
    public void withStoredUserOpensMainAndRestoresUser() {
        // A user stored as JSON under the "userInfo" key in the "app_info" preferences must send
        // the splash to the main screen and be read back into the shared user.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_info", Context.MODE_PRIVATE).edit()
                .putString("userInfo", "{\"name\":\"Ada\",\"email\":\"ada@example.com\"}").commit();

        assertEquals(MainActivity.class.getName(), nextAfterOneSecond().getComponent().getClassName());
        assertEquals("Ada", SharedResources.user.name);
    }
}
