/*
 * Pairs each Android runtime permission string with its request code, which comes back in the
 * permission result callback so a result can be mapped to its constant.
 */
package com.fenrivel.base.constants;

import android.Manifest;

/**
 * The runtime permissions the app asks for, each with its request code.
 */
public enum ManifestPermission {
    VOICE(Manifest.permission.RECORD_AUDIO, Constants.VOICE_PERMISSION),
    STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.STORAGE_PERMISSION);

    public final String permission;
    public final int requestCode;

    ManifestPermission(String permission, int requestCode) {
        this.permission = permission;
        this.requestCode = requestCode;
    }
}
