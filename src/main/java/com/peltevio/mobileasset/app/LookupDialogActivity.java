/*
 * Opens the same lookup screen as LookupActivity under a separate activity class.
 */
package com.peltevio.mobileasset.app;

public class LookupDialogActivity extends LookupActivity {}
