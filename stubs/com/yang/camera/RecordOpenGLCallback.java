// stubs/: stands in for the camera recording library's callback (not served by any registry); written from its callers.
package com.yang.camera;

/**
 * How a recording ended: the finished file, or a failure.
 */
public interface RecordOpenGLCallback {
    void onSuccess(String videoFile);

    void onFailed();
}
