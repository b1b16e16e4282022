/*
 * Checks Route's value semantics and when it needs a tunnel: routes built from equal parts are
 * equal with equal hash codes, a different proxy makes them differ, and a tunnel is required only
 * for a TLS address reached through an HTTP proxy.
 */
package net.jalvovia.client;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.*;

public class RouteTest {

    private final SSLSocketFactory tls = (SSLSocketFactory) SSLSocketFactory.getDefault();
    private final Proxy httpProxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("p", 8080));
    private final InetSocketAddress socket = InetSocketAddress.createUnresolved("p", 8080);

    @Test
    public void routeRules() {
        Route route = new Route(new Address("h", 443, tls), httpProxy, socket);
        Route same = new Route(new Address("h", 443, tls), httpProxy, socket);
        assertEquals(route, same);
        assertEquals(route.hashCode(), same.hashCode());
        assertNotEquals(route, new Route(new Address("h", 443, tls), Proxy.NO_PROXY, socket));
        assertTrue(route.requiresTunnel());
        // A null socket factory makes a plain address, which needs no tunnel even through the
        // proxy.
        assertFalse(new Route(new Address("h", 80, null), httpProxy, socket).requiresTunnel());
        assertFalse(new Route(new Address("h", 443, tls), Proxy.NO_PROXY, socket).requiresTunnel());
    }
}
