// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.ExecuteCallback (library not available).
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
