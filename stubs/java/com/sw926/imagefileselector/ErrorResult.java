// Stand-in for ImageFileSelector's ErrorResult (com.sw926.imagefileselector), a library not served
// here; written from the app's calls.
package com.sw926.imagefileselector;

/** Why ImageFileSelector gave no file. */
public enum ErrorResult {
    /** The camera permission was refused. */
    permissionDenied,
    /** The user left the camera or the picker without an image. */
    canceled,
    /** The image could not be read or written. */
    error
}
