/*
 * Runs the login screen. A nonblank, trimmed email is serialized with Gson and posted to the
 * server's login endpoint through ClientPostAsync. The reply is parsed with org.json. On success,
 * the raw "stamps" and "user" texts go into private shared preferences, the user is parsed into
 * SharedResources.user, and MainActivity starts. Every failure path hides the loading overlay and
 * shows a toast. UI work is wrapped in runOnUiThread, so these helpers can be called from the post
 * callback on whatever thread it runs.
 */
package com.norvanor.app.cloudsummit2017;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.LoginItem;
import datacontract.userItem;

import helper.ClientPostAsync;
import helper.ConnectionHelper;
import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {
    /**
     * Opened in initialize; deserializeUser writes the login reply's raw JSON text here under
     * USER_KEY and STAMP_KEY.
     */
    private SharedPreferences prefs;
    private EditText txtEmail;
    /**
     * Loading overlay; it is shown only once a request is actually sent, and every reply path
     * hides it again.
     */
    private FrameLayout frLoading;

    private static final String USER_KEY = "userInfo";
    private static final String STAMP_KEY = "stampInfo";

    private static final String REGISTER_URL = "https://ti.to/example-org/example-event/registrations/REGISTRATION_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        getSupportActionBar().hide();

        initialize();
    }

    private void initialize() {
        getReferences();
        txtEmail.requestFocus();

        // Set during onCreate, before any button can trigger a login, so deserializeUser always
        // finds prefs assigned.
        prefs = getSharedPreferences(SharedResources.APP_INFO, Context.MODE_PRIVATE);
    }

    private void getReferences() {
        txtEmail = (EditText)findViewById(R.id.txtEmail);
        frLoading = (FrameLayout)findViewById(R.id.frLoading);
    }

    private void postUserLogin(String email) {
        // When offline the overlay is never shown, so there is nothing to hide before the toast.
        if (ConnectionHelper.isConnected(getApplicationContext())) {
            showHideProgress(true);

            LoginItem loginItem = new LoginItem();
            loginItem.email = email;

            // The TypeToken gives Gson the declared type to serialize LoginItem's fields into the
            // request body.
            Type type = new TypeToken<LoginItem>() {}.getType();
            String jsonString = new Gson().toJson(loginItem, type);

            ClientPostAsync clientPostAsync = new ClientPostAsync(SharedResources.serverUrl + "Authentications.svc/login/",
                    new ClientPostAsync.OnPostCompleteListener() {
                        @Override
                        public void onPostCompleted(String result) {
                            // A null or empty reply counts as a connection failure; the overlay is
                            // hidden here because deserializeUser is skipped.
                            if (!StringHelper.isNullOrEmpty(result)) {
                                deserializeUser(result);
                            }
                            else {
                                showToast("Unable connect to server");
                                showHideProgress(false);
                            }
                        }
                    });

            // THREAD_POOL_EXECUTOR lets the post run alongside other AsyncTasks instead of queuing
            // on the default serial executor.
            clientPostAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonString);
        }
        else {
            showToast(getResources().getString(R.string.offline));
        }
    }

    /**
     * Each JSON read catches its exception and keeps a default (null, false or ""), so a malformed
     * reply or a missing key lands in one of the failure branches below.
     */
    private void deserializeUser(String result) {
        JSONObject jo = null;

        try {
            jo = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jo != null) {
            boolean isSuccess = false;

            try {
                // A missing or non-boolean "success" leaves isSuccess false, so the reply is
                // treated as an API error.
                isSuccess = jo.getBoolean("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isSuccess) {
                String stampString = "";

                try {
                    // getString coerces a nested array or object to its JSON text; a missing or
                    // empty "stamps" is not stored and does not fail the login.
                    stampString = jo.getString("stamps");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(stampString)) {
                    prefs.edit().putString(STAMP_KEY, stampString).apply();
                }

                String userInfo = "";

                try {
                    userInfo = jo.getString("user");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!StringHelper.isNullOrEmpty(userInfo)) {
                    // The raw user text is saved before Gson parses it, so it stays stored even
                    // when parsing returns null.
                    prefs.edit().putString(USER_KEY, userInfo).apply();

                    userItem user = new userItem();
                    Type type = new TypeToken<userItem>() {}.getType();
                    // The parsed result replaces the empty userItem created above.
                    user = new Gson().fromJson(userInfo, type);

                    if (user != null) {
                        // The user is published in static shared state before MainActivity starts,
                        // so it is already set when that screen opens.
                        SharedResources.user = user;
                        showHideProgress(false);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    else {
                        showHideProgress(false);
                        showToast("Failed to retrieve user information");
                    }
                }
                else {
                    showHideProgress(false);
                    showToast("Failed to retrieve user information");
                }
            }
            else {
                showHideProgress(false);
                showAPIError(jo);
            }
        }
        else {
            showHideProgress(false);
            showToast("Unable connect to server");
        }
    }

    /**
     * Uses the application context so the toast does not depend on this activity's window.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the server's "error" text when present; otherwise, for example with no "error" key, it
     * falls back to a generic message.
     */
    private void showAPIError(JSONObject jo) {
        String error = "";

        try {
            error = jo.getString("error");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringHelper.isNullOrEmpty(error)) {
            showToast(error);
        }
        else {
            showToast("Unable connect to server.");
        }
    }

    private void showHideProgress(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                frLoading.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void onBtnLoginClicked(View view) {
        // The keyboard is hidden only when the email field holds focus, using the token of the
        // clicked button's window.
        if (txtEmail.isFocused()) {
            View v = this.getCurrentFocus();
            if (v != null) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

        if (!StringHelper.isNullOrEmpty(txtEmail.getText().toString().trim())) {
            postUserLogin(txtEmail.getText().toString().trim());
        }
        else {
            showToast("Please insert email address to login");
        }
    }

    public void onBtnRegisterClicked(View view) {
        // Hands the registration page to whatever app handles ACTION_VIEW for this URL, usually a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(REGISTER_URL));
        startActivity(intent);
    }

    public void onBtnGuestLoginClicked(View view) {
        // Guest entry sends no request and leaves SharedResources.user as it was.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }
}
