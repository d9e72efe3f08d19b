// Stand-in for Google Mobile Ads (not served here): video options of a native ad.
package com.google.android.gms.ads;

public class VideoOptions {

    VideoOptions() {
    }

    public static class Builder {

        /**
         * Ignored here; the SDK applies it to native ad video.
         */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
