/*
 * Declares two ways to build a Request from a proxy and a response: one plain, one secure.
 */
package net.jalvovia.client;

import java.net.Proxy;
import java.net.UnknownHostException;

public interface ProxyConnector {

    public Request connect(Proxy proxy, Response response)
            throws UnknownHostException;

    Request connectSecure(Proxy proxy, Response response)
            throws UnknownHostException;
}
