/*
 * Holds one print_template row in a CoreObject: an int id, a name and the template text, each read
 * and written under its column-name constant.
 */
package com.peltevio.mobileasset.model;

import java.util.Set;

public class PrintTemplate extends CoreObject {

    public static final String TABLE_NAME = "print_template";

    public static final String PRINT_TEMPLATE_ID = "print_template_id";
    public static final String PRINT_TEMPLATE_NAME = "print_template_name";
    /**
     * This key holds the same string as TABLE_NAME, so both the template text column and the table
     * are called print_template.
     */
    public static final String PRINT_TEMPLATE = "print_template";

    public void setPrintTemplateId(int templateId) {
        this.setValue(PRINT_TEMPLATE_ID, templateId);
    }

    public int getPrintTemplateId() {
        return getIntValue(PRINT_TEMPLATE_ID);
    }

    public void setPrintTemplateName(String templateName) {
        this.setValue(PRINT_TEMPLATE_NAME, templateName);
    }

    public String getPrintTemplateName() {
        return getStringValue(PRINT_TEMPLATE_NAME);
    }

    public void setPrintTemplate(String template) {
        this.setValue(PRINT_TEMPLATE, template);
    }

    public String getPrintTemplate() {
        return getStringValue(PRINT_TEMPLATE);
    }

    @Override
    public Set<String> getKeyNames() {
        return null;
    }
}
