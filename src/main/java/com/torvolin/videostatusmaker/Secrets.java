// No API key exists in this build and none is made here: the lookup always throws, so requests go without the token header.
package com.torvolin.videostatusmaker;

/**
 * Stands where the class holding the hidden API key would be.
 */
public class Secrets {

    /**
     * Always throws IllegalStateException, whatever packageName is; no key ever comes back.
     */
    public String getlonlyapikey(String packageName) {
        throw new IllegalStateException("no API key in this build");
    }
}
