/*
 * Lists secretariat contacts and hands each one off to the phone's own apps. Every contact has a
 * call handler, which opens the dialer with the number filled in through ACTION_DIAL. It also has
 * an SMS handler, which opens a messaging app through an sms: URI. The activity itself never
 * places a call or sends a message.
 */
package com.norvanor.app.cloudsummit2017;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

public class SecretariatActivity extends AppCompatActivity {

    /**
     * Numbers carry a + country prefix, so the dialer and messaging app receive them in
     * international form.
     */
    private static final String MOBILE_1 = "+60100000001";
    private static final String MOBILE_2 = "+60100000002";
    private static final String MOBILE_3 = "+60100000003";
    private static final String MOBILE_4 = "+60100000004";
    private static final String MOBILE_5 = "+60100000005";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secretariat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value = false;
        // The action-bar up arrow simply closes this screen rather than navigating to a parent
        // activity.
        if(item.getItemId() == android.R.id.home)
        {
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
     * Public with a single View parameter, the signature Android requires for a handler named by a
     * layout's onClick attribute. ACTION_DIAL needs no call permission because the user still
     * confirms the call in the dialer.
     */
    public void onBtnCall1Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_1, null));
        startActivity(intent);
    }

    public void onBtnSMS1Clicked(View view) {
        // Uri.fromParts builds an sms: URI with the number, which ACTION_VIEW resolves to a
        // messaging app; startActivity throws ActivityNotFoundException if no app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_1, null));
        startActivity(intent);
    }

    /**
     * Handlers 2 to 5 repeat the same pair of intents, each with its own number.
     */
    public void onBtnCall2Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_2, null));
        startActivity(intent);
    }

    public void onBtnSMS2Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_2, null));
        startActivity(intent);
    }

    public void onBtnCall3Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_3, null));
        startActivity(intent);
    }

    public void onBtnSMS3Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_3, null));
        startActivity(intent);
    }

    public void onBtnCall4Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_4, null));
        startActivity(intent);
    }

    public void onBtnSMS4Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_4, null));
        startActivity(intent);
    }

    public void onBtnCall5Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MOBILE_5, null));
        startActivity(intent);
    }

    public void onBtnSMS5Clicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", MOBILE_5, null));
        startActivity(intent);
    }
}
