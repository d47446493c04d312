/*
 * Forwards each click to the shared bus as a new SummarySaveClickEvent carrying the clicked view,
 * leaving the handling to whatever subscribes to that event.
 */
package com.peltevio.mobileasset.callback;

import android.view.View;

import com.peltevio.mobileasset.eventbus.BusProvider;
import com.peltevio.mobileasset.eventbus.SummarySaveClickEvent;

public class OnSummarySaveClickListener implements View.OnClickListener {
  @Override
  public void onClick(View view) {
    SummarySaveClickEvent summarySaveClickEvent = new SummarySaveClickEvent();
    summarySaveClickEvent.view = view;
    BusProvider.getBusInstance().post(summarySaveClickEvent);
  }
}
