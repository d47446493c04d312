/*
 * Read-only view of one translated message, giving its label and text from the inherited store.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class LanguageString extends CoreObject {

	public static String MSG_LABEL = "msg_label";
	
	public static String MSG_TEXT = "msg_text";

	public static String TABLE_NAME = "language_strings";
	
	public String getMsgLabel(){
		return getStringValue(MSG_LABEL);
	}
	
	public String getMsgText(){
		return getStringValue(MSG_TEXT);
	}
	
	/**
	 * Replaces hyphens and spaces with underscores, so "save-item now" becomes "save_item_now"; a
	 * null label throws NullPointerException.
	 */
	public String getMessageKey(){
		return getMsgLabel().replaceAll("-", "_").replaceAll(" ", "_");
	}

	@Override
	public Set<String> getKeyNames() {
		return null;
	}
}
