package net.jalvovia.client;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * An address together with the proxy and the socket address used to reach it.
 */
public final class Route {
  /**
   * Package-private and final; the constructor makes sure none of the three is null.
   */
  final Address address;
  final Proxy proxy;
  final InetSocketAddress socketAddress;

  /**
   * Create a resolved route.
   *
   * @param address the address to reach; must not be null.
   * @param proxy the proxy to use; must not be null.
   * @param socketAddress the socket address to connect to; must not be null.
   */
  public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
    if (address == null) {
      throw new NullPointerException("address == null");
    }
    if (proxy == null) {
      throw new NullPointerException("proxy == null");
    }
    if (socketAddress == null) {
      throw new NullPointerException("inetSocketAddress == null");
    }
    this.address = address;
    this.proxy = proxy;
    this.socketAddress = socketAddress;
  }

  public Address getAddress() {
    return address;
  }

  public Proxy getProxy() {
    return proxy;
  }

  public InetSocketAddress getSocketAddress() {
    return socketAddress;
  }

  /**
   * Returns true if the address has an SSL socket factory and the proxy is an
   * HTTP proxy, so the connection has to be tunnelled through the proxy.
   */
  public boolean requiresTunnel() {
    // True only for an address with an SSL socket factory that is reached through a proxy of type
    // HTTP.
    return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP;
  }

  /**
   * Two routes are equal only when address, proxy and socket address are all equal.
   */
  @Override public boolean equals(Object obj) {
    if (obj instanceof Route) {
      Route other = (Route) obj;
      return (address.equals(other.address)
          && proxy.equals(other.proxy)
          && socketAddress.equals(other.socketAddress));
    }
    return false;
  }

  /**
   * Uses the same three fields as equals, so equal routes get equal hash codes.
   */
  @Override public int hashCode() {
    int result = 17;
    result = 31 * result + address.hashCode();
    result = 31 * result + proxy.hashCode();
    result = 31 * result + socketAddress.hashCode();
    return result;
  }
}
