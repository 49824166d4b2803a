/*
 * Forwards its launching intent to ActivityMain, changing only the target component, and finishes
 * at once. An "animate" boolean extra selects a long fade transition; without it, the transition
 * is disabled.
 */
package com.welrabex.videoderbeta.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.welrabex.videoderbeta.R;

public class ActivityDummyDark extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        intent.setComponent(new ComponentName(getApplicationContext(), ActivityMain.class));

        startActivity(intent);

        finish();

        if (intent.getBooleanExtra("animate", false))
            overridePendingTransition(R.anim.fade_in_long, R.anim.fade_out_long);
        else
            overridePendingTransition(0, 0);

    }

}
