/*
 * No-argument callback whose single method, complete, signals that work finished.
 */
package com.fenrivel.base.interfaces;

public interface ITask {
    void complete();
}
