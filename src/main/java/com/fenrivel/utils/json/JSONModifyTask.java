/*
 * Result callback for JSONModify, where error is true if the operation failed.
 */
package com.fenrivel.utils.json;

public interface JSONModifyTask {
    void complete(boolean error);
}
