/*
 * Bundles two Runnable callbacks, okRunnableTask and cancelRunnableTask, both null by default.
 */
package com.peltevio.mobileasset.eventbus;

public class DiscardChangesEvent {
    public Runnable okRunnableTask;
    public Runnable cancelRunnableTask;
}
