/*
 * Holds okRunnableTask and cancelRunnableTask, the same callback pair DiscardChangesEvent carries.
 */
package com.peltevio.mobileasset.eventbus;

public class SignatureEvent {
    public Runnable okRunnableTask;
    public Runnable cancelRunnableTask;
}
