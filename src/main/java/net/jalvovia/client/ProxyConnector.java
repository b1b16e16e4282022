package net.jalvovia.client;

import java.net.Proxy;
import java.net.UnknownHostException;

/**
 * Both methods declare UnknownHostException, so callers must handle host resolution failures.
 */
public interface ProxyConnector {

    public Request connect(Proxy proxyAddress, Response url)
            throws UnknownHostException;

    Request connectSecure(Proxy proxyAddress, Response url)
            throws UnknownHostException;
}
