package com.peltevio.mobileasset.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Supplies a list adapter with its context, its items and the layout of one row.
 */
public interface AdapterCompliant {
	public Context getContext();

	public ArrayList getItemList();

	public int getLayoutResId();
}
