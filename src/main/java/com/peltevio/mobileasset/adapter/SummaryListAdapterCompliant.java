/*
 * Multi-select host contract plus a flag telling summary rows to hide details.
 */
package com.peltevio.mobileasset.adapter;

public interface SummaryListAdapterCompliant extends MultiSelectAdapterCompliant {
	boolean isAssetHidden();
}
