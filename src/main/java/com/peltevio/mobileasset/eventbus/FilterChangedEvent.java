package com.peltevio.mobileasset.eventbus;

//Event posted after Filter changed.
public class FilterChangedEvent {
}
