/*
 * Closing screen that shows its layout and opens the event website in a browser when its button is
 * tapped.
 */
package com.norvanor.app.cloudsummit2017;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class EndActivity extends AppCompatActivity {

    private static final String WEBSITE_URL = "https://www.eventapp.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end);

        initialize();
    }

    private void initialize(){
    }

    /**
     * Click handler wired from the layout; hands the website address to whichever app handles
     * ACTION_VIEW links.
     */
    public void onBtnKonfxClicked(View view){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE_URL));
        startActivity(intent);
    }
}
