/*
 * Requires both type and auto_upload at construction; the fields stay public and writable.
 */
package com.peltevio.mobileasset.eventbus;

public class UploadEvent {
    public int type;
    public boolean auto_upload;

    public UploadEvent(int type, boolean auto_upload) {
        this.type = type;
        this.auto_upload = auto_upload;
    }
}
