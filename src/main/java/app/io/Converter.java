/*
 * Declares a Converter whose encode and decode methods map between app.model.Message and its inner
 * Wrapper class.
 */
package app.io;

import app.model.Message;

public class Converter {

	public Converter() {
	}

	public class Wrapper {
	}

	public Message encode(final Wrapper wrapper) {
		throw null;
	}

	public Wrapper decode(final Message message) {
		throw null;
	}

}
