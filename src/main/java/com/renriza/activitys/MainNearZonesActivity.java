/*
 * Displays a fixed layout with no further logic, applying custom enter and exit transition
 * animations before the content view is set.
 */
package com.renriza.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainNearZonesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(2130771993, 2130772000);
        setContentView(2131492919);
    }

}
