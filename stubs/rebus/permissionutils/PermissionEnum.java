// Stand-in for the permission-utils library's PermissionEnum (not served): the constant the app
// uses, named by its manifest permission.
package rebus.permissionutils;

import android.Manifest;

public enum PermissionEnum {
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
