/*
 * Shows the signed-in user's stamp passport and turns a scanned QR code into a reward claim.
 * Stamps and the user are cached as JSON in SharedPreferences. initialize rebuilds the screen from
 * the in-memory list or that cache, then posts any pending sponsorId to the server. Scanning swaps
 * the content view for a ZXingScannerView. handleResult stores the decoded text as sponsorId and
 * restores the layout, so the following initialize sends the claim. A successful reply updates the
 * points on SharedResources.user, merges the stamp into the list and saves both caches.
 */
package com.norvanor.app.cloudsummit2017;

import adapter.StampRecyclerAdapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;

import datacontract.RewardItem;
import datacontract.StampItem;
import datacontract.userItem;

import helper.ClientPostAsync;
import helper.ConnectionHelper;
import helper.PermissionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Preference keys for the cached stamp list and user JSON; SplashscreenActivity reads the same
     * user key at launch.
     */
    private static final String STAMP_KEY = "stampInfo";
    private static final String USER_KEY = "userInfo";

    private ZXingScannerView scanner;
    /**
     * True while the scanner view is the content view; the home button uses it to close the
     * scanner instead of the activity, and onPause copies it into isCameraPaused.
     */
    private boolean isScanning;
    /** True when onPause released the camera of the scanner that is showing, for onResume. */
    private boolean isCameraPaused;
    private SharedPreferences prefs;
    private StampRecyclerAdapter adapter;
    /**
     * Reply of the last successful claim, held only from deserializeReward until bindScannedStamp
     * consumes and clears it.
     */
    private RewardItem rewardItem;
    /**
     * Scanned text awaiting a claim; it is cleared only after the server returns a reward, so each
     * initialize sends it again until then.
     */
    private String sponsorId;
    /**
     * Kept across layout swaps, so returning from the scanner rebinds from memory rather than from
     * the cache.
     */
    private ArrayList<StampItem> stampList;
    private FrameLayout flLoading;
    private TextView tvName;
    private TextView tvPoint;
    private RecyclerView rvStamp;
    /**
     * View passed to onBtnScanClicked, kept so QrScanner can still be called after the permission
     * dialog returns.
     */
    private View selectedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value = false;
        if(item.getItemId() == android.R.id.home)
        {
            // While scanning, the home button returns to the passport. The camera is stopped
            // first, then the layout is restored and re-initialized, because setContentView
            // discarded the old views.
            if(isScanning) {
                scanner.stopCamera();
                setContentView(R.layout.activity_passport);
                isScanning = false;
                initialize();
            } else
                finish();
            return_value = true;
        }
        else
        {
            return_value = super.onOptionsItemSelected(item);
        }
        return return_value;
    }

    /**
     * Must run after every setContentView of the passport layout, since the view references and
     * the adapter belong to that layout. Example: on first launch with a cache, it reads and binds
     * the cached list; later calls bind the in-memory list; a non-empty sponsorId then starts a
     * claim.
     */
    private void initialize() {
        getReferences();
        prefs = getSharedPreferences(SharedResources.APP_INFO, Context.MODE_PRIVATE);
        bindData();
        if(stampList == null) {
            // An empty or missing cache leaves stampList null and the grid unbound until the first
            // scanned stamp.
            if(!StringHelper.isNullOrEmpty(prefs.getString(STAMP_KEY, "")))
                getStamp();
        } else
            bindStamp();
        if(!StringHelper.isNullOrEmpty(sponsorId))
            postReward(sponsorId);
    }

    private void getReferences() {
        tvName = (TextView) findViewById(R.id.tvName);
        tvPoint = (TextView) findViewById(R.id.tvPoint);
        rvStamp = (RecyclerView) findViewById(R.id.rvStamp);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
    }

    private void bindData() {
        tvName.setText(SharedResources.user.name + "'s Passport");
        tvPoint.setText(String.valueOf(SharedResources.user.reward));
    }

    private void getStamp() {
        String strList = prefs.getString(STAMP_KEY, "");
        Type type = new TypeToken<ArrayList<StampItem>>(){}.getType();
        // An empty list also skips binding, so bindScannedStamp later builds a fresh list and
        // adapter.
        stampList = new Gson().fromJson(strList, type);
        if(stampList != null && stampList.size() > 0)
            bindStamp();
    }

    private void bindStamp() {
        adapter = new StampRecyclerAdapter(getApplicationContext(), stampList);
        rvStamp.setLayoutManager(new LinearLayoutManager(rvStamp.getContext()));
        rvStamp.setLayoutManager(new GridLayoutManager(rvStamp.getContext(), 2));
        rvStamp.setAdapter(adapter);
        rvStamp.setHasFixedSize(true);
        rvStamp.invalidate();
    }

    /**
     * Merges rewardItem into the list by stamp id and saves it; rewardItem must be non-null.
     * Example: with [A count 2, B count 1], a scan of B gives B count 2, and a scan of C inserts C
     * at the front with count 1. An empty list gets a new list and adapter, because the adapter is
     * only created by bindStamp.
     */
    private void bindScannedStamp() {
        if(stampList == null || stampList.size() == 0) {
            stampList = new ArrayList<>();
            StampItem item = new StampItem();
            item.id = rewardItem.stampId;
            item.name = rewardItem.sponsorName;
            item.photo = rewardItem.stampPhoto;
            item.reward = rewardItem.stampReward;
            item.count = 1;
            stampList.add(item);
            bindStamp();
        } else {
            boolean isExisted = false;
            for (int i=0; i<stampList.size(); i++) {
                if(stampList.get(i).id.equals(rewardItem.stampId)) {
                    isExisted = true;
                    stampList.get(i).count++;
                    break;
                }
            }
            if(!isExisted) {
                StampItem item = new StampItem();
                item.id = rewardItem.stampId;
                item.name = rewardItem.sponsorName;
                item.photo = rewardItem.stampPhoto;
                item.reward = rewardItem.stampReward;
                item.count = 1;
                stampList.add(0, item);
            }
            adapter.notifyDataSetChanged();
        }
        // Saved after each merge so the cache matches the screen on the next launch.
        storeOfflineStamp();
        rewardItem = null;
    }

    private void storeOfflineUser() {
        Type type = new TypeToken<userItem>(){}.getType();
        String strUser = new Gson().toJson(SharedResources.user, type);
        if(!StringHelper.isNullOrEmpty(strUser))
            prefs.edit().putString(USER_KEY, strUser).apply();
    }

    private void storeOfflineStamp() {
        Type type = new TypeToken<ArrayList<StampItem>>(){}.getType();
        String strList = new Gson().toJson(stampList, type);
        if(!StringHelper.isNullOrEmpty(strList))
            prefs.edit().putString(STAMP_KEY, strList).apply();
    }

    private void postReward(String id) {
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            // The scanned text is URI-encoded so characters such as & or spaces stay inside the
            // stamp parameter; the session comes from the stored user.
            final String url = SharedResources.serverUrl + "authentications.svc/reward/?session="
                    +SharedResources.user.session+"&stamp="+Uri.encode(id);
            // All data travels in the query string; the request body is an empty JSON object.
            final String jsonText = "{}";
            showLoading(true);
            // An empty result is treated as a connection failure. Otherwise deserializeReward
            // decides the outcome and hides the loading overlay itself.
            ClientPostAsync post = new ClientPostAsync(url, new ClientPostAsync.OnPostCompleteListener() {
                @Override
                public void onPostCompleted(String jsonResult) {
                    if(!StringHelper.isNullOrEmpty(jsonResult))
                        deserializeReward(jsonResult);
                    else {
                        showAlert("Unable connect to server");
                        showLoading(false);
                    }
                }
            });
            post.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonText);
        } else
            showAlert(getResources().getString(R.string.offline));
    }

    /**
     * Reads a reply with success, reward (a JSON object string) and error fields. Unparseable JSON
     * only hides the overlay. A missing or false success shows the server's error. A success
     * without a usable reward only hides the overlay, leaving sponsorId set for the next
     * initialize.
     */
    private void deserializeReward(String jsonString) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jo != null) {
            boolean success = false;
            try {
                success = jo.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(success) {
                String jsonReward = "";
                try {
                    jsonReward = jo.getString("reward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(!StringHelper.isNullOrEmpty(jsonReward)) {
                    Type type = new TypeToken<RewardItem>(){}.getType();
                    rewardItem = new Gson().fromJson(jsonReward, type);
                    if(rewardItem != null) {
                        // The server's point total replaces the local value. The view updates are
                        // posted to the main thread so views are touched only there.
                        SharedResources.user.reward = rewardItem.reward;
                        sponsorId = null;
                        showAlert("Success! "+String.valueOf(rewardItem.stampReward)+" points has been redeemed!");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                storeOfflineUser();
                                bindData();
                                bindScannedStamp();
                            }
                        });
                    }
                }
                showLoading(false);
            } else {
                showAPIError(jo);
                showLoading(false);
            }
        } else
            showLoading(false);
    }

    public void QrScanner(View view) {
        scanner = new ZXingScannerView(this);
        setContentView(scanner);
        scanner.setResultHandler(this);
        scanner.startCamera();
        isScanning = true;
    }

    /**
     * Builds the dialog on the calling thread but shows and dismisses it on the UI thread, so the
     * network callback can call it.
     */
    private void showAlert(String message) {
        final AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setMessage(message);

        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        alert.dismiss();
                    }
                });
            }
        });

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.show();
            }
        });
    }

    private void showAPIError(JSONObject jo) {
        String message = "";
        try {
            message = jo.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(!StringHelper.isNullOrEmpty(message))
            showAlert(message);
        else
            showAlert("Unable connect to server.");
    }

    /**
     * Posted to the UI thread for the same reason as showAlert.
     */
    private void showLoading(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility((isShow)?View.VISIBLE:View.GONE);
            }
        });
    }

    public void onBtnScanClicked(View view) {
        PackageManager pm = getApplicationContext().getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            selectedView = view;
            // Request code 888 ties this request to its case in onRequestPermissionsResult; when
            // checkPermission returns true, the scanner opens at once.
            if(PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, "Camera", 888))
                QrScanner(view);
        } else
            showAlert("No camera detected on device");
    }

    @Override
    public void handleResult(Result result) {
        // The decoded text becomes the pending claim; initialize sends it once the passport layout
        // is back.
        sponsorId = result.getText();
        isScanning = false;
        scanner.stopCamera();
        setContentView(R.layout.activity_passport);
        initialize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the activity leaves the foreground, including while the
        // scanner is showing; onResume then starts it again.
        if(scanner != null) {
            scanner.stopCamera();
            isCameraPaused = isScanning;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera only when onPause stopped it during a scan, so a paused passport
        // screen never starts it.
        if(isCameraPaused) {
            isCameraPaused = false;
            scanner.startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 888:
                // An empty grantResults array, as from an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    QrScanner(selectedView);
                else
                    showAlert("Camera access permission has been denied");
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
