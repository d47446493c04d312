/*
 * At the start of onCreate, stores the ExceptionReporter returned by register(this) before the
 * platform onCreate runs; getExceptionReporter returns null until then.
 */
package com.dorvidex.logger;

import android.app.Activity;
import android.os.Bundle;

/**
 * Utility class for all activities.
 */
@SuppressWarnings("unused")
public class ReportingActivity extends Activity {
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
