/*
 * An activity subclass with no behavior of its own.
 */
package com.zenmeno.drunkmodenew.smsapp;

import android.support.v7.app.AppCompatActivity;

public class ComposeSmsActivity extends AppCompatActivity {
}
