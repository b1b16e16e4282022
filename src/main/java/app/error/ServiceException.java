/*
 * Declares a checked exception whose only constructor sets no message and no cause.
 */
package app.error;

public class ServiceException extends Exception {

	public ServiceException() {
		super();
	}

}
