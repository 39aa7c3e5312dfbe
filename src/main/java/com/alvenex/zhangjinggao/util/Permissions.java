/*
 * Groups runtime permission names into arrays that are handed to permission requests. Several
 * fields are aliases that hold the very same array object: STORAGE_PERMISSIONS is STORAGE,
 * STORAGE_SAVE is WRITE_STORAGE, and INSTALL and INSTALL_PERMISSIONS are INSTALL_PACKAGES.
 */
package com.alvenex.zhangjinggao.util;

import android.Manifest;

/**
 * The permission groups the screens and the bridge ask for.
 */
public class Permissions {

    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSIONS = STORAGE;
    public static final String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] STORAGE_SAVE = WRITE_STORAGE;
    public static final String[] PICTURE_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] INSTALL_PACKAGES = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
    public static final String[] INSTALL = INSTALL_PACKAGES;
    public static final String[] INSTALL_PERMISSIONS = INSTALL_PACKAGES;

    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    public static final String[] CAMERA_SCAN = {Manifest.permission.CAMERA};
    /**
     * CAMERA_SCAN and CAMERA_FACE have equal contents but are two distinct arrays, unlike the
     * aliases, so comparing them by identity gives false.
     */
    public static final String[] CAMERA_FACE = {Manifest.permission.CAMERA};
    /**
     * Asks to write storage along with the camera, while PICTURE_PERMISSIONS also asks to read it.
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] GALLERY_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] CONTACTS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
}
