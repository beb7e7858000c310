/*
 * No-argument completion callback, signalled through onCompleted.
 */
package com.fenrivel.base.interfaces;

public interface IDeleteResult {
    void onCompleted();
}
