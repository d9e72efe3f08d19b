// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.LogCallback (library not available).
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
