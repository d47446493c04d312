package com.peltevio.mobileasset.app;

/**
 * Adds nothing to BaseFragHolderActivity; it is a separate class only.
 */
public class FragHolderActivity extends
		BaseFragHolderActivity {
}
