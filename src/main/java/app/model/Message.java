/*
 * Declares Message, a public class with no fields or methods.
 */
package app.model;

public class Message {
}
