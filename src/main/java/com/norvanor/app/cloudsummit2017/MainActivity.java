/*
 * Shows an event schedule as pages in a ViewPager, with a navigation drawer of links to other
 * screens and web pages. On create it sets up the drawer and the login-dependent buttons, then
 * checkVersion picks a loading path: with no stored version it downloads everything through
 * downloadActivity; otherwise downloadVersion asks the server for its version and either rebuilds
 * state from JSON cached in SharedPreferences (getOfflineEvent) or downloads again. Both loaders
 * fill the static lists in SharedResources, run checkExpireDate and then call setupTabRecyclerView
 * on the UI thread, which chooses the layout from SharedResources.eventType. In eventType 4 a date
 * spinner and previous/next buttons move currentCalendarIndex, and updateCalendar passes it to the
 * pager adapter.
 */
package com.norvanor.app.cloudsummit2017;

import adapter.MainPagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.app.cloudsummit2017.fragments.DayFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.ActivityItem;
import datacontract.DayItem;
import datacontract.SurveyItem;

import helper.ClientDownloadAsync;
import helper.ConnectionHelper;
import helper.DateFormat;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the tab listener, the DayFragment callback that opens an activity's details,
 * and the date spinner's selection listener.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, DayFragment.OnActivitySelectedListener, AdapterView.OnItemSelectedListener {

    private TabLayout tlMain;
    private ViewPager vpMain;
    private TextView tvName;
    private FrameLayout flLoading;
    private Button btnLogin;
    private Toolbar tbMain;
    private RelativeLayout rlCalendar;
    private ImageButton btnPrevious;
    private ImageButton btnNext;
    private Spinner spDate;
    /**
     * Index into SharedResources.dayList of the day the pager shows in eventType 4. It is kept in
     * step with the spinner and bounded to 0 through dayList.size() - 1 by the next and previous
     * handlers.
     */
    private int currentCalendarIndex;
    private Button btnQrCode;
    private Button btnPassport;
    private DrawerLayout dlNavigation;
    private ActionBarDrawerToggle dtNavigation;

    private SharedPreferences prefs;
    /**
     * SharedPreferences keys for the cached server data. getOfflineEvent reads the same keys that
     * deserializeActivity writes, so the two sets of keys must stay identical.
     */
    private static final String VERSION_KEY = "eventVersion";
    private static final String DAY_KEY = "dayInfo";
    private static final String ACTIVITY_SURVEY_KEY = "activitySurvey";
    private static final String EVENT_SURVEY_KEY = "eventSurvey";
    private static final String EVENT_TYPE_KEY = "eventType";
    /**
     * Intent extra key under which onActivitySelected passes the chosen ActivityItem to the
     * details screen.
     */
    private static final String ACTIVITY_DETAIL = "activityDetail";
    private static final String POI_URL = "http://event-site.example/interestpoint.aspx";
    private static final String SLIDE_URL = "http://event-site.example/slide.aspx";
    private static final String PRAYER_URL = "http://event-site.example/prayer.aspx";
    private static final String FOOTER_URL = "http://www.app-vendor.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // drawerInitialize must run before initialize, because onOptionsItemSelected and
        // onPostCreate use dtNavigation, which is created there.
        drawerInitialize();
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Holds the result returned to the framework. The survey branch leaves it true to mark the
        // item as handled.
        boolean callSuper = true;

        // The survey screen needs a logged-in user. Without one, only a toast is shown.
        if (item.getItemId() == R.id.btnSurvey) {
            if (SharedResources.user != null) {
                Intent intent = new Intent(getApplicationContext(), SurveyActivity.class);
                startActivity(intent);
            } else {
                showToast("Please login to access evaluation feature");
            }
        } else {
            // The drawer toggle consumes the home button to open or close the drawer. Only items
            // it does not handle fall through to the superclass.
            if (!dtNavigation.onOptionsItemSelected(item)) {
                callSuper = super.onOptionsItemSelected(item);
            }
        }

        return callSuper;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's home icon in line with the drawer's open or closed state after the
        // activity state is restored.
        dtNavigation.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dtNavigation.onConfigurationChanged(newConfig);
    }

    private void drawerInitialize() {
        dlNavigation = (DrawerLayout) findViewById(R.id.dlNavigation);
        // The overridden open and close callbacks only call through to the toggle's behaviour.
        // They are places to hook extra work when the drawer moves.
        dtNavigation = new ActionBarDrawerToggle(this, dlNavigation, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        // The toggle must be registered as a drawer listener so its icon animates as the drawer
        // slides.
        dlNavigation.addDrawerListener(dtNavigation);
        // Shows the home button in the action bar, which the toggle uses as the drawer button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void initialize() {
        getReferences();
        bindData();
        // prefs and Joda-Time are set up before checkVersion, because checkVersion reads prefs at
        // once and checkExpireDate builds Joda DateTime values.
        prefs = getSharedPreferences(SharedResources.APP_INFO, Context.MODE_PRIVATE);
        JodaTimeAndroid.init(this);
        checkVersion();
    }

    private void getReferences() {
        tlMain = (TabLayout)findViewById(R.id.tlMain);
        vpMain = (ViewPager)findViewById(R.id.vpMain);
        tvName = (TextView)findViewById(R.id.tvName);
        flLoading = (FrameLayout) findViewById(R.id.frLoading);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        tbMain = (Toolbar)findViewById(R.id.tbMain);
        rlCalendar = (RelativeLayout)findViewById(R.id.rlCalendar);
        btnPrevious = (ImageButton)findViewById(R.id.btnPrevious);
        btnNext = (ImageButton)findViewById(R.id.btnNext);
        spDate = (Spinner)findViewById(R.id.spDate);
        btnQrCode = (Button)findViewById(R.id.btnQR);
        btnPassport = (Button)findViewById(R.id.btnPassport);
    }

    private void bindData() {
        // Before the name is shown, a null check is needed because SharedResources.user is null
        // when nobody is logged in.
        if (SharedResources.user != null) {
            tvName.setText(SharedResources.user.name + ",");
        }

        // The login button and the QR and passport buttons are shown in opposite states, so
        // exactly one group is visible for a given login state.
        btnLogin.setVisibility(SharedResources.user == null ? View.VISIBLE : View.GONE);
        btnQrCode.setVisibility(SharedResources.user == null ? View.GONE : View.VISIBLE);
        btnPassport.setVisibility(SharedResources.user == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the date spinner with one label per entry in dayList, in the same order, so a spinner
     * position equals a dayList index and can be used directly as currentCalendarIndex.
     */
    private void bindSpinner() {
        List<String> calendarItems = new ArrayList<>();

        for (int i = 0;i<SharedResources.dayList.size();i++) {
            // Each label is the day's name followed by its date, which DateFormat parses from the
            // stored dd/MM/yyyy form and formats again as dd MMM.
            calendarItems.add(SharedResources.dayList.get(i).name + ", " + DateFormat.dateToString(DateFormat.stringToDate(SharedResources.dayList.get(i).date,"dd/MM/yyyy"),"dd MMM"));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_date_item_template, calendarItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDate.setAdapter(adapter);
        spDate.setOnItemSelectedListener(this);
    }

    /**
     * Chooses between fixed and scrollable tabs from the screen width. It is posted to tlMain so
     * that it runs after the current UI work, once setupWithViewPager has added the tabs.
     */
    Runnable tabLayoutConfig = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Converts the screen width to density-independent units. For example, 1080 pixels at
            // density 3 gives 360.
            float dpWidth  = displayMetrics.widthPixels / displayMetrics.density;
            tlMain.setMinimumWidth(100);

            // Divides that width by a minimum of 100 per tab. With 360, 3 tabs are under 3.6 and
            // fill the bar in fixed mode, while 4 or more tabs scroll.
            if (tlMain.getTabCount() < (dpWidth / tlMain.getMinimumWidth())) {
                tlMain.setTabMode(TabLayout.MODE_FIXED);
                tlMain.setTabGravity(TabLayout.GRAVITY_FILL);
                ViewGroup.LayoutParams layoutParams = tlMain.getLayoutParams();
                // In fixed mode the layout must span the full width, or the filled tabs would only
                // share the bar's wrapped width.
                layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
                tlMain.setLayoutParams(layoutParams);
            } else {
                tlMain.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    };

    /**
     * Runs only when dayList has at least one day. It gives the pager an adapter over the days and
     * then shows or hides the toolbar, the tabs and the calendar bar by eventType. Any eventType
     * outside 1 to 4 sets the adapter and leaves visibility untouched.
     */
    private void setupTabRecyclerView() {

        if (SharedResources.dayList != null && SharedResources.dayList.size() > 0) {
            vpMain.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),SharedResources.dayList,0));

            switch (SharedResources.eventType) {
                // eventType 1 hides the toolbar, the tabs and the calendar, so only the pager
                // content is visible.
                case 1:
                    tbMain.setVisibility(View.GONE);
                    tlMain.setVisibility(View.GONE);
                    rlCalendar.setVisibility(View.GONE);
                    break;
                // eventType 2 and eventType 3 run the same steps: tabs linked to the pager, no
                // calendar bar.
                case 2:
                    rlCalendar.setVisibility(View.GONE);
                    tlMain.setVisibility(View.VISIBLE);
                    tbMain.setVisibility(View.VISIBLE);
                    tlMain.setupWithViewPager(vpMain);
                    tlMain.addOnTabSelectedListener(this);
                    tlMain.post(tabLayoutConfig);
                    break;
                case 3:
                    rlCalendar.setVisibility(View.GONE);
                    tlMain.setVisibility(View.VISIBLE);
                    tbMain.setVisibility(View.VISIBLE);
                    tlMain.setupWithViewPager(vpMain);
                    tlMain.addOnTabSelectedListener(this);
                    tlMain.post(tabLayoutConfig);
                    break;
                // eventType 4 shows the calendar bar and drives the pager one day at a time
                // through the spinner. Tabs appear only for the first day's tracks when there are
                // two or more.
                case 4:
                    rlCalendar.setVisibility(View.VISIBLE);
                    tbMain.setVisibility(View.VISIBLE);

                    if(SharedResources.dayList.get(0).trackList != null) {
                        //hide tablayout unless there is more than one track
                        tlMain.setVisibility(SharedResources.dayList.get(0).trackList.size() > 1 ? View.VISIBLE : View.GONE);
                    } else {
                        tlMain.setVisibility(View.GONE);
                    }

                    tlMain.setupWithViewPager(vpMain);
                    tlMain.addOnTabSelectedListener(this);
                    tlMain.post(tabLayoutConfig);
                    // The spinner is bound only in this mode, so the calendar handlers and
                    // updateCalendar are meaningful only after this case has run.
                    bindSpinner();
                    currentCalendarIndex = 0;
                    break;
            }
        }
    }

    private void checkVersion() {

        // No stored version means nothing was ever cached, so a full download is needed. Otherwise
        // the stored version is compared with the server's.
        if (StringHelper.isNullOrEmpty(prefs.getString(VERSION_KEY, ""))) {
            downloadActivity();
        } else {
            downloadVersion(prefs.getString(VERSION_KEY, ""));
        }
    }

    /**
     * Takes the cached version string. Online, it fetches the server version and passes the reply
     * to deserializeVersion. Offline, it falls back to cached data only when a version, and so a
     * cache, exists.
     */
    private void downloadVersion(final String versionValue) {

        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideLoading(true);

            ClientDownloadAsync download = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String jsonResult) {

                    // An empty reply counts as a connection failure. The loading overlay is hidden
                    // here because deserializeVersion will not run.
                    if (!StringHelper.isNullOrEmpty(jsonResult)) {
                        SharedResources.currentVersion = versionValue;
                        deserializeVersion(jsonResult, versionValue);
                    } else {
                        showToast("Unable connect to server");
                        showHideLoading(false);
                    }
                }
            });

            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    SharedResources.serverUrl + "Activities.svc/getversion/");

        } else {
            // versionValue comes from prefs, and checkVersion only calls this method with a
            // non-empty value.
            if (!StringHelper.isNullOrEmpty(versionValue)) {
                showToast(getResources().getString(R.string.offline) + " Offline data will be used");
                getOfflineEvent();
            } else {
                showToast(getResources().getString(R.string.offline));
            }
        }
    }

    /**
     * Parses the version reply. A matching version loads the cache through getOfflineEvent, and a
     * different one starts downloadActivity. Each JSON read fails on its own into its default, so
     * a bad body, success false, or an empty version each end in a separate branch.
     */
    private void deserializeVersion(String jsonString, String versionValue) {

        JSONObject jo = null;

        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {

            boolean success = false;

            try {
                success = jo.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {

                String version = "";

                try {
                    version = jo.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(version)) {
                    // The overlay is hidden before either path. downloadActivity shows it again if
                    // it starts a download.
                    showHideLoading(false);
                    SharedResources.currentVersion = version;

                    // The comparison ignores case, so "V2" and "v2" count as the same version and
                    // the cache is reused.
                    if (version.equalsIgnoreCase(versionValue)) {
                        getOfflineEvent();
                    } else {
                        downloadActivity();
                    }
                } else {
                    // With success true but no version, the overlay is hidden and no data is
                    // loaded or shown.
                    showHideLoading(false);

                }
            } else {
                showAPIError(jo);
                showHideLoading(false);
            }
        } else {
            showToast("Unable connect to server");
            showHideLoading(false);
        }
    }

    /**
     * Shows the server's "error" field as a toast. When it is missing or empty, a generic
     * connection message is used.
     */
    private void showAPIError(JSONObject jo) {
        String errorMessage = "";

        try {
            errorMessage = jo.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(errorMessage)) {
            showToast(errorMessage);
        } else {
            showToast("Unable connect to server.");
        }
    }

    /**
     * Posts to the UI thread, so this method can be called from the download callbacks whatever
     * thread they run on. showHideLoading works the same way.
     */
    private void showToast(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showHideLoading(final boolean show) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Fetches the full event data and hands a non-empty reply to deserializeActivity. Offline, it
     * only shows a toast, so nothing is loaded.
     */
    private void downloadActivity() {

        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideLoading(true);

            ClientDownloadAsync download = new ClientDownloadAsync(new ClientDownloadAsync.OnDownloadCompleteListener() {
                @Override
                public void onDownloadCompleted(String jsonResult) {

                    if (!StringHelper.isNullOrEmpty(jsonResult)) {
                        deserializeActivity(jsonResult);
                    } else {
                        showToast("Unable connect to server");
                        showHideLoading(false);
                    }
                }
            });
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    SharedResources.serverUrl + "Activities.svc/");

        } else {
            showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * Each field is read on its own. A missing or failing key leaves its default, and that part is
     * skipped while the others still apply. Raw JSON strings are kept in prefs so getOfflineEvent
     * can rebuild the same state without a network.
     */
    private void deserializeActivity(String jsonString) {

        JSONObject jo = null;

        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {

            boolean success = false;

            try {
                success = jo.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (success) {

                String version = "";

                try {
                    version = jo.getString("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(version)) {
                    // The version is stored only when present. Without it, the next start finds no
                    // version and downloads everything again.
                    storeOffline(VERSION_KEY, version);
                }

                // activity survey
                String activitySurveyList = "";

                try {
                    activitySurveyList = jo.getString("activitySurveyList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The raw JSON is cached before parsing. The static list is replaced only when
                // parsing yields at least one item, so an empty array keeps the previous list.
                if (!StringHelper.isNullOrEmpty(activitySurveyList)) {
                    storeOffline(ACTIVITY_SURVEY_KEY, activitySurveyList);
                    ArrayList<SurveyItem> surveyItemList = new ArrayList<>();
                    Type surveyItemType = new TypeToken<ArrayList<SurveyItem>>() {
                    }.getType();
                    Gson surveyItemGson = new Gson();
                    surveyItemList = surveyItemGson.fromJson(activitySurveyList, surveyItemType);

                    if (surveyItemList != null) {
                        if (surveyItemList.size() > 0) {
                            SharedResources.activitySurveyList = surveyItemList;
                        }
                    }
                }

                // event survey
                String eventSurveyList = "";

                try {
                    eventSurveyList = jo.getString("eventSurveyList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(eventSurveyList)) {
                    storeOffline(EVENT_SURVEY_KEY, eventSurveyList);
                    ArrayList<SurveyItem> surveyItemList = new ArrayList<>();
                    Type surveyItemType = new TypeToken<ArrayList<SurveyItem>>() {
                    }.getType();
                    Gson surveyItemGson = new Gson();
                    surveyItemList = surveyItemGson.fromJson(eventSurveyList, surveyItemType);

                    if (surveyItemList != null) {
                        if (surveyItemList.size() > 0) {
                            SharedResources.eventSurveyList = surveyItemList;
                        }
                    }
                }

                //eventType
                int eventType = 0;

                try {
                    eventType = jo.getInt("eventType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The default of 0 stands for a missing eventType. In that case both the stored
                // and the in-memory type keep their earlier values.
                if (eventType != 0) {
                    prefs.edit().putInt(EVENT_TYPE_KEY, eventType).apply();
                    SharedResources.eventType = eventType;
                }

                // DayList
                String dayList = "";

                try {
                    dayList = jo.getString("dayList");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // checkExpireDate runs as soon as a non-empty day list is stored. It can finish
                // this activity before the tabs are set up.
                if (!StringHelper.isNullOrEmpty(dayList)) {
                    storeOffline(DAY_KEY, dayList);
                    ArrayList<DayItem> dayItemList = new ArrayList<>();
                    Type dayItemType = new TypeToken<ArrayList<DayItem>>() {
                    }.getType();
                    Gson dayItemGson = new Gson();
                    dayItemList = dayItemGson.fromJson(dayList, dayItemType);

                    if (dayItemList != null) {
                        if (dayItemList.size() > 0) {
                            SharedResources.dayList = dayItemList;
                            checkExpireDate();
                        }
                    }
                }

                // View setup goes to the UI thread because this method is reached from the
                // download callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupTabRecyclerView();
                    }
                });

                showHideLoading(false);

            } else {
                showAPIError(jo);
                showHideLoading(false);
            }
        } else {
            showToast("Unable connect to server");
            showHideLoading(false);
        }
    }

    /**
     * The three tab callbacks are empty. The activity registers itself only to meet the
     * TabLayout.OnTabSelectedListener contract.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Rebuilds the same SharedResources state as deserializeActivity from the JSON strings saved
     * in prefs, without network access. Each part loads only when its cached string is non-empty
     * and parses to at least one item.
     */
    private void getOfflineEvent() {
        showHideLoading(true);
        // event type
        int eventType = prefs.getInt(EVENT_TYPE_KEY, 0);

        // A stored type of 0 means none was saved, so the current SharedResources.eventType is
        // kept.
        if (eventType != 0) {
            SharedResources.eventType = eventType;
        }

        String dayList = prefs.getString(DAY_KEY, "");

        if (!StringHelper.isNullOrEmpty(dayList)) {
            ArrayList<DayItem> dayItemList = new ArrayList<>();
            Type dayItemType = new TypeToken<ArrayList<DayItem>>() {
            }.getType();
            Gson dayItemGson = new Gson();
            dayItemList = dayItemGson.fromJson(dayList, dayItemType);

            if (dayItemList != null) {
                if (dayItemList.size() > 0) {
                    SharedResources.dayList = dayItemList;
                    checkExpireDate();
                }
            }
        }

        String activitySurveyList = prefs.getString(ACTIVITY_SURVEY_KEY, "");

        if (!StringHelper.isNullOrEmpty(activitySurveyList)) {
            ArrayList<SurveyItem> surveyItemList = new ArrayList<>();
            Type surveyItemType = new TypeToken<ArrayList<SurveyItem>>() {
            }.getType();
            Gson surveyItemGson = new Gson();
            surveyItemList = surveyItemGson.fromJson(activitySurveyList, surveyItemType);

            if (surveyItemList != null) {
                if (surveyItemList.size() > 0) {
                    SharedResources.activitySurveyList = surveyItemList;
                }
            }
        }

        String eventSurveyList = prefs.getString(EVENT_SURVEY_KEY, "");

        if (!StringHelper.isNullOrEmpty(eventSurveyList)) {
            ArrayList<SurveyItem> surveyItemList = new ArrayList<>();
            Type surveyItemType = new TypeToken<ArrayList<SurveyItem>>() {
            }.getType();
            Gson surveyItemGson = new Gson();
            surveyItemList = surveyItemGson.fromJson(eventSurveyList, surveyItemType);

            if (surveyItemList != null) {
                if (surveyItemList.size() > 0) {
                    SharedResources.eventSurveyList = surveyItemList;
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupTabRecyclerView();
            }
        });

        showHideLoading(false);
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    private void storeOffline(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Ends the event view once 30 or more days have passed since the last day in dayList. Today is
     * formatted and parsed back as dd/MM/yyyy to drop the time of day, so the count is in whole
     * calendar days. If the last day is day N, the schedule stays open up to day N+29, and from
     * day N+30 EndActivity replaces this screen.
     */
    private void checkExpireDate() {
        // This uses the last entry of dayList, so it expects the list to be non-empty and ordered
        // by date. Both callers check the size first.
        DateTime eventDate = new DateTime(DateFormat.stringToDate(SharedResources.dayList.get(SharedResources.dayList.size() - 1).date, "dd/MM/yyyy"));
        DateTime currentDate = new DateTime(DateFormat.stringToDate(DateFormat.dateToString(Calendar.getInstance().getTime(), "dd/MM/yyyy"), "dd/MM/yyyy"));
        Days duration = Days.daysBetween(eventDate, currentDate);

        if (duration.getDays() >= 30) {
            Intent intent = new Intent( getApplicationContext(), EndActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts the details screen with the chosen item and the day's date and name as extras.
     * Passing ActivityItem through putExtra requires it to be Serializable or Parcelable.
     */
    @Override
    public void onActivitySelected(ActivityItem activityItem, String date, String dayName) {
        Intent intent = new Intent(getApplicationContext(), DetailsDefaultActivity.class);
        intent.putExtra(ACTIVITY_DETAIL, activityItem);
        intent.putExtra("date", date);
        intent.putExtra("dayName", dayName);
        startActivity(intent);
    }

    /**
     * Home is this screen, so the button only closes the left drawer.
     */
    public void onBtnHomeClicked(View view) {
        dlNavigation.closeDrawer(Gravity.LEFT);
    }

    public void onBtnDelegateClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), ContactsActivity.class);
        startActivity(intent);
    }

    public void onBtnAboutClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(intent);
    }

    public void onBtnVenueClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), DetailsVenueActivity.class);
        startActivity(intent);
    }

    public void onBtnLocalTipsClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), LocalTipsActivity.class);
        startActivity(intent);
    }

    public void onBtnSecretariatClicked(View view) {
        Intent intent = new Intent(getApplicationContext(),SecretariatActivity.class);
        startActivity(intent);
    }

    public void onBtnTipClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRAYER_URL));
        startActivity(browserIntent);
    }

    public void onBtnPOIClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(POI_URL));
        startActivity(browserIntent);
    }

    public void onBtnDocumentClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SLIDE_URL));
        startActivity(browserIntent);
    }

    /**
     * finish removes this screen, so WelcomeActivity takes its place rather than stacking on top
     * of it.
     */
    public void onBtnLoginClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    public void onBtnCalendarClicked(View view) {
        // Opens the spinner's date list as if the spinner itself had been tapped.
        spDate.performClick();
    }

    public void onBtnNextClicked(View view) {
        // Stops at the last day. With 3 days, index 2 is the end, and the button is already hidden
        // there by updateCalendar.
        if (currentCalendarIndex != SharedResources.dayList.size() - 1) {
            ++currentCalendarIndex;
            // Moving the spinner keeps its label in step with the index. If the spinner also
            // reports the change through onItemSelected, updateCalendar runs again with the same
            // index and gives the same result.
            spDate.setSelection(currentCalendarIndex,true);
            updateCalendar();
        }
    }

    public void onBtnPreviousClicked(View view) {
        if (currentCalendarIndex != 0) {
            --currentCalendarIndex;
            spDate.setSelection(currentCalendarIndex,true);
            updateCalendar();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A spinner position maps one-to-one to a dayList index, because bindSpinner built the
        // labels in dayList order.
        currentCalendarIndex = position;
        updateCalendar();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Pushes currentCalendarIndex to the pager adapter and updates the controls. The cast assumes
     * setupTabRecyclerView has already installed a MainPagerAdapter. With 3 days, index 0 hides
     * previous, index 2 hides next, and index 1 shows both.
     */
    private void updateCalendar() {
        MainPagerAdapter adapter = ((MainPagerAdapter)vpMain.getAdapter());
        adapter.updateContent(currentCalendarIndex);
        btnNext.setVisibility(currentCalendarIndex != SharedResources.dayList.size() - 1 ? View.VISIBLE : View.GONE);
        btnPrevious.setVisibility(currentCalendarIndex == 0 ? View.GONE : View.VISIBLE);
        List<?> trackList = SharedResources.dayList.get(currentCalendarIndex).trackList;
        // Tabs are shown only when the selected day has more than one track. The tab mode is then
        // recomputed, because the number of tabs can change between days.
        tlMain.setVisibility(trackList != null && trackList.size() > 1 ? View.VISIBLE : View.GONE);
        tlMain.post(tabLayoutConfig);
    }

    public void onBtnQrClicked(View view) {
        // Does nothing without a logged-in user. bindData also hides this button in that state.
        if (SharedResources.user != null) {
            Intent intent = new Intent(getApplicationContext(), QrActivity.class);
            startActivity(intent);
        }
    }

    public void onBtnSponsorClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), SponsorActivity.class);
        startActivity(intent);
    }


    public void onBtnPassportClicked(View view) {
        Intent intent = new Intent(getApplicationContext(), PassportActivity.class);
        startActivity(intent);
    }

    public void onBtnFooterLogoClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FOOTER_URL));
        startActivity(browserIntent);
    }
}
