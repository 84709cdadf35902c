package com.pelmeza.toolkit.rooh.qibla.compass;

import activity.BaseActivity;

public class HelpActivity extends BaseActivity {
}
