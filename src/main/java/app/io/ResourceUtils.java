/*
 * Loads classpath resources as streams by trying several class loaders in turn, and drains a
 * stream fully into a byte array.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceUtils {

	private ResourceUtils() {
	}

	public static InputStream getResourceStream(final String resource) {
		// Passes no explicit loader, so the search begins at the thread's context class loader.
		return ResourceUtils.getResourceStream(resource, null);
	}

	/**
	 * Looks the resource up in the given class loader, the thread's context class loader,
	 * this class and the system class loader, in that order.
	 */
	public static InputStream getResourceStream(final String resource, final ClassLoader classLoader) {

		// Class loaders take names without a leading slash, so one is stripped here and added back
		// for the Class lookup below; "/conf/a.xml" becomes "conf/a.xml".
		final String target = resource.startsWith("/") ? resource.substring(1) : resource;

		InputStream in = null;
		if (classLoader != null) {
			in = classLoader.getResourceAsStream(target);
			if (in != null) {
				return in;
			}
		}

		// Any error while getting or using the context class loader, such as a security exception,
		// is swallowed and the search goes on.
		try {
			final ClassLoader ccl = Thread.currentThread().getContextClassLoader();
			if (ccl != null) {
				in = ccl.getResourceAsStream(target);
			}
		} catch (final Throwable t) {/* Ignore */
		}

		if (in == null) {
			in = ResourceUtils.class.getResourceAsStream("/" + target);
		}

		// Returns null when no loader finds the resource.
		return in != null ? in : ClassLoader.getSystemResourceAsStream(target);
	}

	/**
	 * Reads until read returns a count below 1, which is end of stream; the caller keeps ownership
	 * of the input stream and must close it.
	 */
	public static byte[] readStream(final InputStream in) throws IOException {

		final byte[] buf = new byte[8192];
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();

		for (;;) {
			final int len = in.read(buf);
			if (len < 1) {
				break;
			}
			bout.write(buf, 0, len);
		}

		// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
		// afterwards.
		bout.close();

		return bout.toByteArray();
	}

}
