package com.pelmeza.toolkit.rooh.qibla.compass;

import android.os.Bundle;

import activity.BaseActivity;

/**
 * Shows how to use the compass: holding the phone, refreshing the location, calibrating.
 */
public class HelpActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The help content comes entirely from this layout; the screen has no other logic.
        setContentView(R.layout.activity_help);
    }
}
