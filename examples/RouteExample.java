/*
 * Builds two Route objects from equal but separate Address instances and one proxy. It prints
 * whether the routes are equal and hash alike, whether an HTTPS address behind an HTTP proxy needs
 * a tunnel, and how many bytes a compiled class read from the classpath holds.
 */
import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.net.ssl.SSLSocketFactory;

import app.io.ResourceUtils;
import net.jalvovia.client.Address;
import net.jalvovia.client.Route;

/** Run after the build: java -cp target/classes examples/RouteExample.java */
public class RouteExample {
    public static void main(String[] args) throws Exception {
        SSLSocketFactory tls = (SSLSocketFactory) SSLSocketFactory.getDefault();
        Address https = new Address("bank.example", 443, tls);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy.example", 8080));
        InetSocketAddress socket = InetSocketAddress.createUnresolved("proxy.example", 8080);
        Route one = new Route(https, proxy, socket);
        // This is a second Address with the same host, port and factory object. Address.equals
        // compares those three by value, so it equals https although it is a different instance.
        Route two = new Route(new Address("bank.example", 443, tls), proxy, socket);
        System.out.println("equal routes: " + one.equals(two) + ", same hash: " + (one.hashCode() == two.hashCode()));
        System.out.println("HTTPS through an HTTP proxy: " + one.requiresTunnel());
        byte[] bytes = ResourceUtils.readStream(ResourceUtils.getResourceStream("/app/io/ResourceUtils.class"));
        System.out.println("app/io/ResourceUtils.class from the classpath: " + bytes.length + " bytes");
    }
}
