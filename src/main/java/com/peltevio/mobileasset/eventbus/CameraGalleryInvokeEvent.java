/*
 * Holds a public type int alongside the constants CAMERA and GALLERY.
 */
package com.peltevio.mobileasset.eventbus;

public class CameraGalleryInvokeEvent {
    public int type;

    public static final int CAMERA = 1;
    public static final int GALLERY = 2;
}
