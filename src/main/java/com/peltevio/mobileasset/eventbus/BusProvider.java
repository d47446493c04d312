package com.peltevio.mobileasset.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one Otto bus. Every post, register and unregister in the app runs on the main thread
 * (background work hands its results back through a Handler or onPostExecute first), so the bus
 * enforces that.
 */
public class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.MAIN);

    private BusProvider() {}

    public static Bus getBusInstance() {
        return BUS;
    }
}
