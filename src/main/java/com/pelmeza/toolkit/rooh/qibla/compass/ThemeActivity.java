package com.pelmeza.toolkit.rooh.qibla.compass;

import android.content.Intent;
import android.os.Bundle;

import activity.BaseActivity;
import qibla.SettingsStore;

/**
 * Lets the user pick one of the two themes MainActivity.applyTheme knows; the choice is stored and
 * returned as the "theme" extra, a cancel as the "cancel" extra.
 */
public class ThemeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        new SettingsStore(this);

        // 0 is light and 1 is dark, the values stored and returned as the "theme" extra.
        findViewById(R.id.theme_light).setOnClickListener(v -> chooseTheme(0));
        findViewById(R.id.theme_dark).setOnClickListener(v -> chooseTheme(1));
        findViewById(R.id.theme_cancel).setOnClickListener(v -> {
            // A cancel still returns RESULT_OK; the caller tells it apart by the "cancel" extra.
            setResult(RESULT_OK, new Intent().putExtra("cancel", true));
            finish();
        });
    }

    public final void chooseTheme(int theme) {
        // Stored before returning, so the choice persists even if the caller ignores the result.
        SettingsStore.setTheme(theme);
        setResult(RESULT_OK, new Intent().putExtra("theme", theme));
        finish();
    }
}
