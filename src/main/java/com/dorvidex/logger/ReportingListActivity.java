/*
 * List-activity base class: onCreate first stores the result of ExceptionReporter.register(this),
 * then calls the parent onCreate. getExceptionReporter returns null before onCreate.
 */
package com.dorvidex.logger;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * Utility class for all activities.
 */
@SuppressWarnings("unused")
public class ReportingListActivity extends ListActivity {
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
