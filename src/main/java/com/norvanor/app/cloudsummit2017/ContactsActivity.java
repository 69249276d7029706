/*
 * Shows staff grouped by category, one tab per category, using a JSON reply cached in shared
 * preferences under STAFF_KEY. On start, a cached reply whose "version" matches
 * SharedResources.currentVersion is used as is. A cache that is absent, out of date or has an
 * empty list leads to a download from the Speakers.svc endpoint. A successful download replaces
 * the cache and is parsed with Gson into staffList, which feeds StaffPagerAdapter and the tab
 * layout. With no connection the cache is used without a version check, and choosing a staff
 * member in a fragment opens DetailsBiographyActivity with that item.
 */
package com.norvanor.app.cloudsummit2017;

import adapter.StaffPagerAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norvanor.app.cloudsummit2017.fragments.ContactsFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.StaffCategoryItem;
import datacontract.StaffItem;

import helper.ClientDownloadAsync;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends AppCompatActivity
        implements ContactsFragment.OnDelegateSelectedListener {

    /**
     * Preference key holding the whole raw reply, including its "version" and "staffList" fields,
     * not only the list.
     */
    private static final String STAFF_KEY = "staffInfo";

    private TabLayout tlCategory;
    private ViewPager vpCategory;
    private FrameLayout flLoading;

    /**
     * Preferences file named by SharedResources.APP_INFO; it is set in initialize before
     * checkVersion, which reads it at once.
     */
    private SharedPreferences prefs;

    /**
     * Set by whichever of deserializeStaff, checkOffline or getOfflineStaff ran last, and read by
     * setupTabRecyclerView.
     */
    private ArrayList<StaffCategoryItem> staffList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initialize() {
        getReferences();

        prefs = getSharedPreferences(SharedResources.APP_INFO, MODE_PRIVATE);

        checkVersion();
    }

    private void getReferences() {
        tlCategory = (TabLayout) findViewById(R.id.tlCategory);
        vpCategory = (ViewPager) findViewById(R.id.vpCategory);
        flLoading = (FrameLayout) findViewById(R.id.flLoading);
    }

    private void checkVersion() {
        // Any non-empty cached reply goes through the version check in checkOffline; the empty
        // default means nothing was ever saved under the key.
        if (!StringHelper.isNullOrEmpty(prefs.getString(STAFF_KEY, ""))) {
            checkOffline();
        } else {
            downloadStaff();
        }
    }

    private void downloadStaff() {
        // With no network, the cached reply, if any, is shown whatever its version, so older data
        // still appears.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideProgress(true);

            ClientDownloadAsync download = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String jsonResult) {
                    // An empty result means the server could not be reached
                    if (!StringHelper.isNullOrEmpty(jsonResult)) {
                        deserializeStaff(jsonResult);
                    } else {
                        showToast("Unable connect to server");
                        showHideProgress(false);
                    }
                }
            });

            // Runs on the thread pool executor rather than the default serial one, so this
            // download does not wait behind other AsyncTasks.
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedResources.serverUrl + "Speakers.svc/");
        } else {
            if (!StringHelper.isNullOrEmpty(prefs.getString(STAFF_KEY, ""))) {
                showToast(getResources().getString(R.string.offline) + " Offline data will be used");

                getOfflineStaff();
            } else {
                showToast(getResources().getString(R.string.offline));
            }
        }
    }

    /**
     * Unparseable JSON gets the same toast as an empty reply. A missing or false "success" counts
     * as an API error.
     */
    private void deserializeStaff(String jsonString) {
        // jo stays null when the reply is not valid JSON, which leads to the final else branch.
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {
            boolean isSuccess = false;
            try {
                isSuccess = jo.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isSuccess) {
                // The raw reply is cached before staffList is read, so a later start can compare
                // its "version" field in checkOffline.
                prefs.edit().putString(STAFF_KEY, jsonString).apply();

                /* Get list of staff */
                String categoryString = null;
                try {
                    categoryString = jo.getString("staffList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A missing staffList key leaves categoryString null, which hides the progress and
                // shows no tabs.
                if (!StringHelper.isNullOrEmpty(categoryString)) {

                    /* Process JSON List */
                    Type categoryType = new TypeToken<ArrayList<StaffCategoryItem>>() {
                    }.getType();
                    // The TypeToken keeps the element type StaffCategoryItem, which a plain
                    // ArrayList.class would lose to type erasure.
                    staffList = new Gson().fromJson(categoryString, categoryType);

                    if (staffList != null && staffList.size() > 0) {

                        /* Initiate staff page items */
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupTabRecyclerView();
                            }
                        });

                        showHideProgress(false);
                    } else {
                        showHideProgress(false);
                    }
                } else {
                    showHideProgress(false);
                }
            } else {
                // A reply that parsed but reported failure leaves the earlier cache untouched,
                // since it is only written on success.
                showAPIError(jo);

                showHideProgress(false);
            }
        } else {
            showToast("Unable connect to server");
            showHideProgress(false);
        }
    }

    private void setupTabRecyclerView() {
        // Checked again because three parse paths call this; an empty list leaves the pager
        // without an adapter.
        if (staffList != null && staffList.size() > 0) {
            vpCategory.setAdapter(new StaffPagerAdapter(getSupportFragmentManager(), staffList));
            tlCategory.setupWithViewPager(vpCategory);

            // Posted so the tab mode is chosen after setupWithViewPager has added one tab per
            // page.
            tlCategory.post(tabLayoutConfig);
        }
    }

    /**
     * Picks fixed, full-width tabs when they fit at 100 each across the screen width in dp, and
     * scrolling tabs otherwise. Example: a 1080 px screen at density 3 gives 360, and 360 / 100 =
     * 3.6, so three tabs are fixed and four scroll.
     */
    Runnable tabLayoutConfig = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float width = displayMetrics.widthPixels / displayMetrics.density;

            tlCategory.setMinimumWidth(100);

            if (tlCategory.getTabCount() < (width / tlCategory.getMinimumWidth())) {
                tlCategory.setTabMode(TabLayout.MODE_FIXED);

                tlCategory.setTabGravity(TabLayout.GRAVITY_FILL);

                ViewGroup.LayoutParams params = tlCategory.getLayoutParams();
                // MATCH_PARENT lets GRAVITY_FILL spread the fixed tabs across the full width.
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tlCategory.setLayoutParams(params);
            } else {
                tlCategory.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    };

    private void checkOffline() {
        showHideProgress(true);

        // Called only from checkVersion after it found a non-empty cached reply.
        String jsonString = prefs.getString(STAFF_KEY, "");
        JSONObject jo = null;

        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {

            /* Check version if valid and the same */
            String versionString = "";
            try {
                versionString = jo.getString("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A missing or empty version on either side counts as a mismatch and triggers a new
            // download. Example: cached "2" against current "2" (in any letter case) uses the
            // cache, while cached "1" downloads.
            if (!StringHelper.isNullOrEmpty(versionString) && !StringHelper.isNullOrEmpty(SharedResources.currentVersion)) {
                if (versionString.equalsIgnoreCase(SharedResources.currentVersion)) {

                    /* Get list of staff */
                    String categoryString = null;
                    try {
                        categoryString = jo.getString("staffList");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!StringHelper.isNullOrEmpty(categoryString)) {

                        /* Process JSON List */
                        Type categoryType = new TypeToken<ArrayList<StaffCategoryItem>>() {
                        }.getType();
                        staffList = new Gson().fromJson(categoryString, categoryType);

                        if (staffList != null && staffList.size() > 0) {

                            /* Initiate staff page items */
                            setupTabRecyclerView();

                            showHideProgress(false);
                        } else {
                            showHideProgress(false);

                            // A cached reply with an empty list is not used and is fetched again.
                            this.downloadStaff();
                        }
                    } else {
                        showHideProgress(false);

                        this.downloadStaff();
                    }
                } else {
                    showHideProgress(false);

                    downloadStaff();
                }
            } else {
                showHideProgress(false);

                // update speaker
                downloadStaff();
            }
        }
    }

    /**
     * Used only when there is no connection, and it skips the version check that checkOffline
     * applies.
     */
    private void getOfflineStaff() {
        showHideProgress(true);

        String jsonString = prefs.getString(STAFF_KEY, "");
        JSONObject jo = null;

        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {

            /* Get list of staff */
            String categoryString = null;
            try {
                categoryString = jo.getString("staffList");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!StringHelper.isNullOrEmpty(categoryString)) {

                /* Process JSON List */
                Type categoryType = new TypeToken<ArrayList<StaffCategoryItem>>() {
                }.getType();
                staffList = new Gson().fromJson(categoryString, categoryType);

                if (staffList != null && staffList.size() > 0) {

                    // Initialize category page items
                    setupTabRecyclerView();

                    showHideProgress(false);
                } else {
                    showHideProgress(false);
                }
            } else {
                showHideProgress(false);
            }
        }
    }

    private void showToast(final String message) {
        // Posted to the UI thread so callers on any thread, such as the download callback, can
        // show a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAPIError(JSONObject jo) {
        // The server's "error" text is shown when present, otherwise a generic message.
        String error = "";
        try {
            error = jo.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        } else {
            showToast("Unable connect to server.");
        }
    }

    private void showHideProgress(final boolean isShow) {
        // Visibility changes also go through runOnUiThread, for the same reason as showToast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onDelegateSelected(StaffItem item) {
        if (item != null) {
            Intent intent = new Intent(getApplicationContext(), DetailsBiographyActivity.class);
            // The item is sent as a Parcelable under "detail", the key that
            // DetailsBiographyActivity.getStaffDetail reads.
            intent.putExtra("detail", item);
            this.startActivity(intent);
        }
    }
}
