package com.peltevio.mobileasset.eventbus;

//Event to inform registered listeners of nav drawer menu selection.
public class MenuSelectionEvent {
    /**
     * Index of the selected drawer item; it defaults to 0.
     */
    public int drawerPosition;
}
