package com.peltevio.mobileasset.app;

/**
 * Adds nothing to BaseFragHolderActivity; only the class identity differs.
 */
public class FixedConfigFragHolderActivity extends
		BaseFragHolderActivity {
}
