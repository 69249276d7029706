/*
 * An activity whose screen is only the activity_about layout, set right after the base class's
 * onCreate runs.
 */
package com.norvanor.app.cloudsummit2017;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
