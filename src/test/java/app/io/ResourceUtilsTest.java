/*
 * Checks three things: ResourceUtils reads a classpath resource's text, returns null for a missing
 * resource, and reads all 20000 bytes of a larger in-memory stream.
 */
package app.io;

import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.*;

public class ResourceUtilsTest {

    @Test
    public void readsClasspathResources() throws Exception {
        String text = new String(ResourceUtils.readStream(ResourceUtils.getResourceStream("/robolectric.properties")));
        assertEquals("sdk=35", text.trim());
        assertNull(ResourceUtils.getResourceStream("no/such/resource"));
        byte[] big = new byte[20000];
        assertEquals(20000, ResourceUtils.readStream(new ByteArrayInputStream(big)).length);
    }
}
