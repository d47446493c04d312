package com.peltevio.mobileasset.eventbus;

//Event for a full sync
public class FullSyncEvent {
}
