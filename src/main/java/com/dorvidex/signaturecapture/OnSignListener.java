package com.dorvidex.signaturecapture;

/**
 * Told when the user starts to sign on a {@link SignatureView}.
 */
public interface OnSignListener {
	void onSign();
}
