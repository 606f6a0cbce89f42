/*
 * An activity that throws a NullPointerException right after super.onCreate, so every launch of it
 * crashes.
 */
package com.zenmeno.drunkmodenew.landingmap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class IntentionallyForcingExceptionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        throw new NullPointerException();
    }
}
