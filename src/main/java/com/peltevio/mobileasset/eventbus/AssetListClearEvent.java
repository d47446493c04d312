package com.peltevio.mobileasset.eventbus;

//Event for clear asset list
public class AssetListClearEvent {
}
