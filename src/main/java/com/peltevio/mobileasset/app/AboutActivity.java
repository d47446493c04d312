/*
 * Shows a fixed about screen by inflating the about layout; it has no other behavior.
 */
package com.peltevio.mobileasset.app;

import android.app.Activity;
import android.os.Bundle;

import com.peltevio.mobileasset.R;

public class AboutActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
    }
}
