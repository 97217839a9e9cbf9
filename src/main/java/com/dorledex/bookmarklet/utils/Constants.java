package com.dorledex.bookmarklet.utils;

import android.Manifest;

public class Constants {
    /** Storage, to upload shared files and write downloads. */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
