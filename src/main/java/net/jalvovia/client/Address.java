package net.jalvovia.client;

import java.util.Objects;

import javax.net.ssl.SSLSocketFactory;

/**
 * A host and port to reach, with the SSL socket factory for HTTPS (null for plain HTTP).
 */
public final class Address {
  final String host;
  final int port;
  final SSLSocketFactory sslSocketFactory;

  public Address(String host, int port, SSLSocketFactory sslSocketFactory) {
    this.host = host;
    this.port = port;
    this.sslSocketFactory = sslSocketFactory;
  }

  /**
   * host must not be null because equals calls host.equals. A null factory equals only another
   * null, which keeps plain HTTP and HTTPS to the same host and port apart.
   */
  @Override public boolean equals(Object obj) {
    if (obj instanceof Address) {
      Address other = (Address) obj;
      return host.equals(other.host) && port == other.port
          && Objects.equals(sslSocketFactory, other.sslSocketFactory);
    }
    return false;
  }

  /**
   * Hashes the same three fields that equals compares, so equal addresses share a hash.
   */
  @Override public int hashCode() {
    return Objects.hash(host, port, sslSocketFactory);
  }
}
