/*
 * Declares ConnectionPool, a final class with no fields or methods.
 */
package net.jalvovia.client.internal;

public final class ConnectionPool {
}
