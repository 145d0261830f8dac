/*
 * Declares callbacks for reporting text progress updates and for completion.
 */
package com.bralatia.junio.utils;

public interface ProgressListener {
    void onUpdate(String data);
    void onFinish();
}
