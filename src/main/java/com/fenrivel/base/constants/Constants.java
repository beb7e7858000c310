/*
 * Two distinct integer constants, one for storage permission and one for voice permission.
 */
package com.fenrivel.base.constants;

public final class Constants {

    public final static int STORAGE_PERMISSION = 1;
    public final static int VOICE_PERMISSION = 2;

}
