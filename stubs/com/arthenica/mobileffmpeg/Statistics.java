// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Statistics (library not available): parsed from ffmpeg's progress line.
package com.arthenica.mobileffmpeg;

public class Statistics {
    private final int videoFrameNumber;
    private final int time;

    public Statistics(int videoFrameNumber, int time) {
        this.videoFrameNumber = videoFrameNumber;
        this.time = time;
    }

    public int getVideoFrameNumber() {
        return videoFrameNumber;
    }

    /** Encoded time in milliseconds. */
    public int getTime() {
        return time;
    }
}
