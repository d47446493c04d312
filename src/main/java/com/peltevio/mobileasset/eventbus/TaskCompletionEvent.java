package com.peltevio.mobileasset.eventbus;

//Event to inform registered listeners of completed tasks
public class TaskCompletionEvent {
    /**
     * Identifies which task finished; it stays null unless the poster sets it.
     */
    public String taskId;
}
