/*
 * Declares Request, a final class with no fields or methods.
 */
package net.jalvovia.client;

public final class Request {
}
