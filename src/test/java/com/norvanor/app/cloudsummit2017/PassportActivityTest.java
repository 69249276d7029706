/*
 * Exercises the passport screen of a signed-in attendee: the name, points and stamp grid, and the
 * camera-driven stamp scan. Helpers grant or withhold a camera and its permission, find the
 * screen's current content, and wait on a shown alert or on the scanner view with its preview
 * attached. The scan helper passes a decoded result straight to the screen's result handler and
 * reads the alert that follows. The tests cover a missing camera, denied and granted permission,
 * resuming the scanner, redeeming new, repeated and unknown codes, and retrying a redemption that
 * failed while offline.
 */
package com.norvanor.app.cloudsummit2017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

public class PassportActivityTest extends AppTestCase {

    /**
     * Signs in first because the screen shows the signed-in attendee's name, points and stamps.
     */
    private static PassportActivity passport(String email) throws Exception {
        signIn(email);
        return open(PassportActivity.class);
    }

    /** Gives the device a back camera, and the app the permission to use it when asked. */
    private static void camera(boolean permitted) {
        Application app = RuntimeEnvironment.getApplication();
        // Both the camera feature and a camera info entry are registered, because the no-camera
        // test expects the device-check message when neither is set.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        if (permitted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
    }

    /**
     * The first child of the content frame is whichever view the screen has set, so it tells the
     * passport layout apart from the scanner view.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits until the scanner is the screen's content with its camera preview attached. */
    private static void waitForScanner(final Activity activity) throws Exception {
        waitUntil(() -> content(activity) instanceof ZXingScannerView
                && ((ViewGroup) content(activity)).getChildCount() > 0);
    }

    /** Waits for an alert shown after the one given, and returns its message. */
    private static String alertAfter(final Dialog earlier) throws Exception {
        // Comparing by identity against the alert seen before the action keeps a stale alert from
        // passing, and the null check short-circuits when no dialog was ever shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() != earlier && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Used where the click ends in an alert without opening the scanner, such as when there is no
     * camera.
     */
    private static String scanClicked(PassportActivity passport) throws Exception {
        Dialog earlier = ShadowDialog.getLatestDialog();
        click(passport, "Scan stamp");
        return alertAfter(earlier);
    }

    /** Scans this code with the camera permission already held, as the library hands it on. */
    private static String scan(PassportActivity passport, String code) throws Exception {
        Dialog earlier = ShadowDialog.getLatestDialog();
        click(passport, "Scan stamp");
        // With permission already granted no request may be made, and the scanner must open
        // directly.
        assertNull(shadowOf(passport).getLastRequestedPermission());
        waitForScanner(passport);
        passport.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        return alertAfter(earlier);
    }

    /** Opens the scanner and goes Up from it, which shows the passport again. */
    private static void scanAndGoBack(PassportActivity passport) throws Exception {
        click(passport, "Scan stamp");
        waitForScanner(passport);
        shadowOf(passport).clickMenuItem(android.R.id.home);
    }

    private static RecyclerView stamps(Activity passport) {
        return (RecyclerView) passport.findViewById(R.id.rvStamp);
    }

    /** The stamp shown at this position: its name, and its badge or null when hidden. */
    private static String stamp(Activity passport, int position) {
        // The result has the form "name badge", for example "X x 3" when the badge is shown, or "X
        // null" when its frame is hidden.
        View row = stamps(passport).findViewHolderForAdapterPosition(position).itemView;
        String badge = row.findViewById(R.id.flQuantity).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.tvQuantity)).getText().toString() : null;
        return ((TextView) row.findViewById(R.id.tvName)).getText() + " " + badge;
    }

    @Test
    public void showsNameAndPointsAndStoredStampsInTwoColumns() throws Exception {
        JsonObject data = sampleData();
        // The first attendee's first stamp gets count 3 and a copy with a new id, a new name and
        // count 1 is appended, so one row shows a badge and the other does not.
        JsonArray alexStamps = data.getAsJsonArray("attendees").get(0).getAsJsonObject().getAsJsonArray("stamps");
        alexStamps.get(0).getAsJsonObject().addProperty("count", 3);
        JsonObject second = alexStamps.get(0).getAsJsonObject().deepCopy();
        second.addProperty("id", "stamp-p3");
        second.addProperty("name", "Demo Systems Inc.");
        second.addProperty("count", 1);
        alexStamps.add(second);
        serve(data);

        PassportActivity passport = passport("alex@attendee.example");

        assertEquals("Alex Attendee's Passport", text(passport, R.id.tvName));
        // The points come from the served sample, which starts the first attendee at 10.
        assertEquals("10", text(passport, R.id.tvPoint));
        assertEquals(2, ((GridLayoutManager) stamps(passport).getLayoutManager()).getSpanCount());
        assertEquals(2, stamps(passport).getAdapter().getItemCount());
        assertEquals("Example Cloud Co. x 3", stamp(passport, 0));
        assertEquals("Demo Systems Inc. null", stamp(passport, 1));
    }

    @Test
    public void scanWithoutCameraSaysSo() throws Exception {
        assertEquals("No camera detected on device", scanClicked(passport("sam@attendee.example")));
    }

    /**
     * Without a granted permission the click must request it; the request code the screen used,
     * 888, is handed back with a denial to reach the denied message.
     */
    @Test
    public void scanAsksForCameraPermissionAndDenialSaysSo() throws Exception {
        camera(false);
        PassportActivity passport = passport("sam@attendee.example");
        Dialog earlier = ShadowDialog.getLatestDialog();
        click(passport, "Scan stamp");

        PermissionsRequest request = shadowOf(passport).getLastRequestedPermission();
        assertEquals(888, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        passport.onRequestPermissionsResult(888, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Camera access permission has been denied", alertAfter(earlier));
        // The denied path must leave the passport layout in place rather than swap in the scanner.
        assertFalse(content(passport) instanceof ZXingScannerView);
    }

    @Test
    public void grantedPermissionOpensScannerAndUpReturnsToPassport() throws Exception {
        camera(false);
        PassportActivity passport = passport("sam@attendee.example");
        click(passport, "Scan stamp");
        passport.onRequestPermissionsResult(888, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        waitForScanner(passport);

        // The first Up only swaps the scanner out for the passport; a second Up on the passport
        // itself finishes the screen.
        shadowOf(passport).clickMenuItem(android.R.id.home);
        assertEquals("Sam Visitor's Passport", text(passport, R.id.tvName));
        assertFalse(passport.isFinishing());
        shadowOf(passport).clickMenuItem(android.R.id.home);
        assertTrue(passport.isFinishing());
    }

    @Test
    public void scannerTakesTheCameraAgainWhenTheScreenResumes() throws Exception {
        camera(true);
        signIn("sam@attendee.example");
        ActivityController<PassportActivity> controller = Robolectric.buildActivity(PassportActivity.class).setup();
        final PassportActivity passport = controller.get();
        click(passport, "Scan stamp");
        waitForScanner(passport);
        // The preview is the scanner's first child, and after pause and resume a different child
        // object must replace it, showing that the camera was taken again.
        final View preview = ((ViewGroup) content(passport)).getChildAt(0);

        controller.pause().resume();
        waitUntil(() -> ((ViewGroup) content(passport)).getChildAt(0) != preview);
    }

    @Test
    public void redeemedNewStampGoesFirstAndIsKept() throws Exception {
        camera(true);
        PassportActivity passport = passport("alex@attendee.example");

        // Redeeming a new stamp raises the points from 10 to 30, puts the new stamp at position 0
        // ahead of the existing one, and writes the new reward to stored user data.
        assertEquals("Success! 20 points has been redeemed!", scan(passport, "SAMPLEDATA-2030"));
        assertEquals("30", text(passport, R.id.tvPoint));
        assertEquals("Sample Data Ltd. null", stamp(passport, 0));
        assertEquals("Example Cloud Co. null", stamp(passport, 1));
        assertTrue(prefs().getString("userInfo", "").contains("\"reward\":30"));

        // A freshly opened screen must show the redeemed state from storage, including the
        // ordering with the new stamp first.
        PassportActivity reopened = open(PassportActivity.class);
        assertEquals("30", text(reopened, R.id.tvPoint));
        assertEquals(2, stamps(reopened).getAdapter().getItemCount());
        assertEquals("Sample Data Ltd. null", stamp(reopened, 0));
    }

    @Test
    public void unknownCodeShowsServerError() throws Exception {
        camera(true);
        PassportActivity passport = passport("sam@attendee.example");

        // An unknown code leaves points at 0 and must still hide the loading overlay after the
        // error alert.
        assertEquals("Invalid stamp code", scan(passport, "NOPE-2030"));
        assertEquals("0", text(passport, R.id.tvPoint));
        assertEquals(View.GONE, passport.findViewById(R.id.flLoading).getVisibility());
    }

    @Test
    public void firstStampStartsTheList() throws Exception {
        camera(true);
        PassportActivity passport = passport("sam@attendee.example");

        // An attendee with no stamps gets a one-row list after the first redemption, and the
        // stamp's id is written to stored stamp data.
        assertEquals("Success! 5 points has been redeemed!", scan(passport, "DEMOSYS-2030"));
        assertEquals("5", text(passport, R.id.tvPoint));
        assertEquals(1, stamps(passport).getAdapter().getItemCount());
        assertEquals("Demo Systems Inc. null", stamp(passport, 0));
        assertTrue(prefs().getString("stampInfo", "").contains("stamp-p3"));
    }

    @Test
    public void repeatedStampCountsUp() throws Exception {
        camera(true);
        PassportActivity passport = passport("alex@attendee.example");

        // Scanning a stamp already held raises the points from 10 to 20 and bumps that row's count
        // to 2 instead of adding a row.
        scan(passport, "CLOUDCO-2030");
        assertEquals("20", text(passport, R.id.tvPoint));
        assertEquals(1, stamps(passport).getAdapter().getItemCount());
        assertEquals("Example Cloud Co. x 2", stamp(passport, 0));
        assertTrue(prefs().getString("stampInfo", "").contains("\"count\":2"));
    }

    @Test
    public void failedPostIsRetriedOnReturnFromScannerUntilRedeemed() throws Exception {
        camera(true);
        PassportActivity passport = passport("alex@attendee.example");
        ConnectivityManager manager = (ConnectivityManager) passport.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here so that it can be restored after the offline step.
        NetworkInfo network = manager.getActiveNetworkInfo();
        offline();

        // While offline the redemption fails with the connection message and the points stay at
        // 10.
        assertEquals("No internet connection.", scan(passport, "SAMPLEDATA-2030"));
        assertEquals("10", text(passport, R.id.tvPoint));

        shadowOf(manager).setActiveNetworkInfo(network);
        Dialog earlier = ShadowDialog.getLatestDialog();
        // With the network back, returning from the scanner must retry the earlier code and redeem
        // it without a new scan.
        scanAndGoBack(passport);
        assertEquals("Success! 20 points has been redeemed!", alertAfter(earlier));
        assertEquals("30", text(passport, R.id.tvPoint));
        assertEquals("Sample Data Ltd. null", stamp(passport, 0));

        Dialog success = ShadowDialog.getLatestDialog();
        // Once redeemed nothing is pending, so returning from the scanner again must neither show
        // a new alert nor leave loading visible.
        scanAndGoBack(passport);
        assertEquals(View.GONE, passport.findViewById(R.id.flLoading).getVisibility());
        assertSame(success, ShadowDialog.getLatestDialog());
    }
}
