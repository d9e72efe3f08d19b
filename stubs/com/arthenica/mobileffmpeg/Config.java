// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (library not available): holds the log and statistics callbacks.
package com.arthenica.mobileffmpeg;

public class Config {
    static volatile LogCallback logCallback;
    static volatile StatisticsCallback statisticsCallback;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }
}
