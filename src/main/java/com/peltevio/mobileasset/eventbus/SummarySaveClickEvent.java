/*
 * Carries a single Android View reference, null until the sender assigns it.
 */
package com.peltevio.mobileasset.eventbus;

import android.view.View;

public class SummarySaveClickEvent {
    public View view;
}
