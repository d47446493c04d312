/*
 * Expandable-list activity base class: onCreate first stores the result of
 * ExceptionReporter.register(this), then calls the parent onCreate. The reporter field stays null
 * until onCreate runs.
 */
package com.dorvidex.logger;

import android.app.ExpandableListActivity;
import android.os.Bundle;

/**
 * Utility class for all activities.
 */
@SuppressWarnings("unused")
public class ReportingExpandableListActivity extends ExpandableListActivity {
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
