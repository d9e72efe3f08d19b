package com.torvolin;

import com.torvolin.backend.BackendServer;
import com.torvolin.utils.AppUtils;

/** One backend stand-in per test JVM, and the app pointed at it as HomeActivity.fetchRemoteConfig does. */
public final class TestBackend {
    /**
     * Started once per JVM. Port 0 lets the system pick a free port.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized String url() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        // Set on every call, not only at start, so each caller leaves the app pointed at this
        // server.
        System.setProperty("remote_config.base_url", server.url());
        AppUtils.baseUrl = server.url() + AppUtils.apiPath;
        return server.url();
    }

    public static BackendServer server() {
        url();
        return server;
    }
}
