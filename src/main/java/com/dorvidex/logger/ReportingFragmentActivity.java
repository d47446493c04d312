/*
 * AndroidX FragmentActivity base class: onCreate first stores the result of
 * ExceptionReporter.register(this), then calls the parent onCreate. getExceptionReporter returns
 * null until onCreate has run.
 */
package com.dorvidex.logger;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Utility class for all fragment based activities.
 *
 */
@SuppressWarnings("unused")
public class ReportingFragmentActivity extends FragmentActivity {
    private ExceptionReporter exceptionReporter;

    protected ExceptionReporter getExceptionReporter() {
        return exceptionReporter;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        exceptionReporter = ExceptionReporter.register(this);
        super.onCreate(savedInstanceState);
    }
}
