/*
 * Shows a fixed layout and nothing else; no listeners, data loading or state are set up.
 */
package com.renriza.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FilterThematicTocksActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492908);
    }
}
