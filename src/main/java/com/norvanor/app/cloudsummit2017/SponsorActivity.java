/*
 * Loads the sponsor categories and shows each category as a tab in a view pager. The server's full
 * JSON response is cached in shared preferences under one key. On start the cache is reused if its
 * "version" field matches SharedResources.currentVersion. Otherwise the list is downloaded again,
 * or the cached copy is used when there is no connection. Both paths parse the "categories" array
 * with Gson into sponsorList, then build the pager and tabs on the UI thread. A loading overlay is
 * shown and hidden around each path, and website clicks from the fragments open in an external
 * viewer.
 */
package com.norvanor.app.cloudsummit2017;

import adapter.SponsorPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

import com.norvanor.app.cloudsummit2017.fragments.SponsorFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.SponsorCategoryItem;

import helper.ClientDownloadAsync;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsorActivity extends AppCompatActivity implements SponsorFragment.OnWebsiteClickedListener{

    /**
     * Preference key holding the whole raw server response, including its "version" and
     * "categories" fields. deserializeSponsor writes it, and checkOffline and getOfflineSponsor
     * read it back.
     */
    private static final String SPONSOR_KEY = "sponsorInfo";

    private TabLayout tlCategory;
    private ViewPager vpCategory;
    private FrameLayout flLoading;

    /**
     * Category list last parsed from either the server or the cache. setupTabRecyclerView builds
     * the pager only when this list is non-null and non-empty.
     */
    private ArrayList<SponsorCategoryItem> sponsorList;
    private SharedPreferences prefs;

    // Runnable to stretch the tabs over the screen when they all fit, otherwise make them scrollable
    Runnable tabLayoutConfig = new Runnable() {
        @Override
        public void run() {
            // Determine the screen width
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Screen width converted from pixels to dp by dividing by density, e.g. 1080 px at
            // density 3.0 gives 360 dp.
            float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
            int minimumDpWidthPerTab = 100;
            tlCategory.setMinimumWidth(minimumDpWidthPerTab);
            // How many tabs of minimum width fit across the screen. With the 360 dp example and a
            // minimum of 100 this is 3.6, so 3 tabs are stretched to fill and 4 or more become
            // scrollable.
            float numberOfTabs = dpWidth / tlCategory.getMinimumWidth();
            if (tlCategory.getTabCount() < numberOfTabs) {
                tlCategory.setTabMode(TabLayout.MODE_FIXED);
                tlCategory.setTabGravity(TabLayout.GRAVITY_FILL);
                // Fixed mode with fill gravity only spreads the tabs evenly if the tab layout
                // itself spans the parent, so its width is forced to MATCH_PARENT.
                ViewGroup.LayoutParams lp = tlCategory.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                tlCategory.setLayoutParams(lp);
            } else {
                tlCategory.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsor);

        // Show the back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Initialize variable and components
     */
    private void initialize() {

        getReferences();

        // Create or Use Shared Preference File
        prefs = getSharedPreferences(SharedResources.APP_INFO, Context.MODE_PRIVATE);

        // prefs must be assigned before this call, because checkVersion reads the cached response
        // from it.
        checkVersion();
    }

    /**
     * Get the view component references
     */
    private void getReferences() {

        tlCategory = (TabLayout)findViewById(R.id.tlCategory);
        vpCategory = (ViewPager)findViewById(R.id.vpCategory);
        flLoading = (FrameLayout)findViewById(R.id.flLoading);

    }

    /**
     * Check sponsor saved in preference is required to be updated or not
     */
    private void checkVersion() {

        // An empty default means nothing is cached, and that case goes straight to a download.
        String sponsorInfo = prefs.getString(SPONSOR_KEY, "");

        if (!StringHelper.isNullOrEmpty(sponsorInfo)) {
            checkOffline();

        } else {
            downloadSponsor();
        }
    }

    /**
     * Setup view pager and tablayout
     */
    private void setupTabRecyclerView() {

        if (sponsorList != null && sponsorList.size() > 0) {

            vpCategory.setAdapter(new SponsorPagerAdapter(getSupportFragmentManager(), sponsorList));
            tlCategory.setupWithViewPager(vpCategory);
            // The tab sizing runnable is queued on the tab layout's message queue instead of
            // running inline, so it reads the tab count and layout params on a later UI pass.
            tlCategory.post(tabLayoutConfig);
        }

    }

    /**
     * Download the latest sponsor list
     */
    private void downloadSponsor() {

        // When connected, the loading overlay stays visible until the callback hides it through
        // deserializeSponsor or the empty-result branch.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showLoading(true);

            ClientDownloadAsync downloadAsync = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String result) {

                    // A null or empty response is treated as a connection failure.
                    if(!StringHelper.isNullOrEmpty(result)) {
                        deserializeSponsor(result);

                    } else {
                        showLoading(false);
                        showToast("Unable connect to server");
                    }
                }
            });

            // Runs on the thread pool executor, so the download does not queue behind other
            // AsyncTasks on the default serial executor.
            downloadAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SharedResources.serverUrl + "sponsors.svc/");

        } else {

            // Offline fallback uses the cache without the version comparison that checkOffline
            // applies. With no cache, only the offline message is shown.
            if (!StringHelper.isNullOrEmpty(prefs.getString(SPONSOR_KEY, ""))) {
                showToast(getResources().getString(R.string.offline) + " Offline data will be used");
                getOfflineSponsor();
            } else {
                showToast(getResources().getString(R.string.offline));
            }
        }
    }

    /**
     * Deserialize sponsor and display them and save to preference
     * @param result
     */
    private void deserializeSponsor(final String result) {

        // A parse failure leaves rootJson null and falls through to the generic connection error
        // at the end.
        JSONObject rootJson = null;

        try {
            rootJson = new JSONObject(result);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (rootJson != null) {

            boolean isSuccess = false;

            try {
                // A missing or non-boolean "success" field leaves isSuccess false, and the
                // response is then handled as an API error.
                isSuccess = rootJson.getBoolean("success");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On success the full raw response is cached before the categories are read. A later
            // launch can then compare its version in checkOffline even if this parse yields
            // nothing.
            if (isSuccess) {

                // Save the requested sponsor
                prefs.edit().putString(SPONSOR_KEY, result).apply();

                // Read the info list
                String categoryString = "";

                try {
                    categoryString = rootJson.getString("categories");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(categoryString)) {

                    // The anonymous TypeToken subclass keeps the element type at runtime, so Gson
                    // builds SponsorCategoryItem objects rather than generic maps.
                    Type categoryType = new TypeToken<ArrayList<SponsorCategoryItem>>(){}.getType();
                    sponsorList = new Gson().fromJson(categoryString, categoryType);

                    // runOnUiThread runs the setup at once when already on the UI thread and posts
                    // it otherwise, so the views are only touched on that thread.
                    if (sponsorList != null && sponsorList.size() > 0) {

                        // Show the tab layout and view pager in UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupTabRecyclerView();
                            }
                        });
                    }

                    // Loading is hidden whether or not the list had entries. An empty list leaves
                    // the screen with no tabs.
                    showLoading(false);

                } else {
                    showLoading(false);
                }

            } else {
                // Display the error
                showAPIError(rootJson);
                showLoading(false);
            }

        } else {
            showLoading(false);
            showToast("Unable connect to server");
        }
    }

    /**
     * Check pre-loaded sponsor is required to be updated or not
     */
    private void checkOffline() {
        // The cache is used only when its "version" equals SharedResources.currentVersion,
        // ignoring case, and it holds a non-empty category list. Every other outcome hides loading
        // and calls downloadSponsor.
        showLoading(true);

        String preSponsorInfo = prefs.getString(SPONSOR_KEY, "");

        if (!StringHelper.isNullOrEmpty(preSponsorInfo)) {
            JSONObject rootJson = null;

            try {
                rootJson =  new JSONObject(preSponsorInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (rootJson != null) {

                String requestedVersion = "";

                try {
                    requestedVersion = rootJson.getString("version");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(requestedVersion) && !StringHelper.isNullOrEmpty(SharedResources.currentVersion)) {

                    // Example: cached "3" with current "3" reuses the cache, while cached "2"
                    // against current "3" triggers a download.
                    if (requestedVersion.equalsIgnoreCase(SharedResources.currentVersion)) {

                        // Read the category list
                        String categoryString = "";

                        try {
                            categoryString = rootJson.getString("categories");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (!StringHelper.isNullOrEmpty(categoryString)) {

                            Type categoryType = new TypeToken<ArrayList<SponsorCategoryItem>>(){}.getType();
                            sponsorList = new Gson().fromJson(categoryString, categoryType);

                            if (sponsorList != null && sponsorList.size() > 0) {

                                // Show the tab layout and view pager in UI thread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupTabRecyclerView();
                                    }
                                });

                                showLoading(false);

                            } else {
                                showLoading(false);
                                // downloadSponsor falls back to getOfflineSponsor when there is no
                                // connection, so in that case the cached list is still shown
                                // despite failing this check.
                                downloadSponsor();
                            }

                        } else {
                            showLoading(false);
                            downloadSponsor();
                        }

                    } else {
                        showLoading(false);
                        downloadSponsor();
                    }

                } else {
                    showLoading(false);
                    downloadSponsor();
                }

            } else {
                showLoading(false);
                downloadSponsor();
            }

        } else {
            showLoading(false);
            downloadSponsor();
        }
    }

    /**
     * Get the offline sponsor list
     */
    private void getOfflineSponsor() {
        showLoading(true);

        // Parse failures or an empty category list end with the overlay hidden and no tabs built.
        String preSponsorInfo = prefs.getString(SPONSOR_KEY, "");

        JSONObject rootJson = null;

        try {
            rootJson =  new JSONObject(preSponsorInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (rootJson != null) {

            // Read the category list
            String categoryString = "";

            try {
                categoryString = rootJson.getString("categories");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (!StringHelper.isNullOrEmpty(categoryString)) {

                Type categoryType = new TypeToken<ArrayList<SponsorCategoryItem>>(){}.getType();
                sponsorList = new Gson().fromJson(categoryString, categoryType);

                if (sponsorList != null && sponsorList.size() > 0) {

                    // Show the tab layout and view pager in UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupTabRecyclerView();
                        }
                    });
                }
            }
        }

        showLoading(false);
    }

    /**
     * Display toast notification in UI thread
     * @param message
     */
    private void showToast(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the activity as the toast context.
                Toast.makeText(SponsorActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Display API error message
     * @param rootObject
     */
    private void showAPIError(final JSONObject rootObject) {

        String errorMsg = "";

        try {
            // A missing "error" field leaves errorMsg empty, which selects the generic message
            // below.
            errorMsg = rootObject.getString("error");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(errorMsg)) {
            showToast(errorMsg);

        } else {
            showToast("Unable connect to server.");
        }

    }

    /**
     * Toggle loading view
     * @param isShow show or hide
     */
    private void showLoading(final boolean isShow) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
                flLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * When the user click the company website
     * @param website
     */
    @Override
    public void onWebsiteClicked(final String website) {

        // The website string is parsed as given and handed to whichever installed app handles
        // ACTION_VIEW for that URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
        startActivity(intent);

    }
}
