/*
 * Removes every backslash from a string, not only escape characters.
 */
package com.fenrivel.utils.files;

public class StringModification {

    public static String unescape(String msg) {
        msg = msg.replace("\\", "");

        return msg;
    }

}
