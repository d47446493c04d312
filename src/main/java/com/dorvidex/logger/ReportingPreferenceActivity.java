/*
 * Preference-activity base class: onCreate first stores the result of
 * ExceptionReporter.register(this), then calls the parent onCreate. getExceptionReporter returns
 * null until onCreate runs.
 */
package com.dorvidex.logger;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Utility class for all activities.
 */
@SuppressWarnings("unused")
public class ReportingPreferenceActivity extends PreferenceActivity {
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
