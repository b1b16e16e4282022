/*
 * Holds one package-visible ConnectionPool reference; the class declares no methods.
 */
package net.jalvovia.client;

import net.jalvovia.client.internal.ConnectionPool;

public final class ConnectionHolder {
  ConnectionPool pool;
}
