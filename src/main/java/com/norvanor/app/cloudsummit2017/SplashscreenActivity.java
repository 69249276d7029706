/*
 * Decides at launch whether a saved user exists and, after a one-second pause, opens
 * WelcomeActivity or MainActivity. checkSession reads the user JSON that PassportActivity also
 * saves under the same key. When that JSON parses to a user, it becomes SharedResources.user
 * before MainActivity starts.
 */
package com.norvanor.app.cloudsummit2017;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import datacontract.userItem;

import helper.SharedResources;
import helper.StringHelper;

import java.lang.reflect.Type;

public class SplashscreenActivity extends AppCompatActivity {

    /**
     * Must match the key that PassportActivity writes in storeOfflineUser.
     */
    private static final String USER_KEY = "userInfo";

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        getSupportActionBar().hide();
        initialize();
    }

    private void initialize() {
        prefs = getSharedPreferences(SharedResources.APP_INFO, Context.MODE_PRIVATE);
        checkSession();
    }

    private void checkSession() {
        String strUser = prefs.getString(USER_KEY, "");
        // An absent key returns the default empty string, which sends the user to WelcomeActivity.
        if(!StringHelper.isNullOrEmpty(strUser))
            getOfflineUser(strUser);
        else
            timerToNavigate(true);
    }

    private void getOfflineUser(String strUser) {
        Type type = new TypeToken<userItem>(){}.getType();
        userItem item = new Gson().fromJson(strUser, type);
        // Gson yields null for JSON null, so that case also routes to WelcomeActivity.
        if(item != null) {
            SharedResources.user = item;
            timerToNavigate(false);
        }  else
            timerToNavigate(true);
    }

    private void timerToNavigate(final boolean isLogin) {
        // Total and interval are both 1000 ms, so onFinish runs once after one second and onTick
        // has nothing to do.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not in use
            }

            public void onFinish() {
                if(isLogin) {
                    Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
        }.start();
    }
}
