/*
 * Lets an extraction task report its completion to the caller through one flag.
 */
package com.fenrivel.base.interfaces;

/**
 * Called once when an archive has been extracted; error is true when the extraction failed.
 */
public interface IUnzippable {
    void unzipCallback(boolean error);
}
