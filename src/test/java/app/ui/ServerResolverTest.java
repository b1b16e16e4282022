/*
 * Checks that the resolver falls over to the second host and reads the server's version, and how
 * parseResponseMap treats an empty record. The first test registers and logs out, then resets the
 * resolver's static state and points the first host at port 1, so the next login must find the
 * second host, whose data file carries version 1.3.2.99.
 */
package app.ui;

import android.util.Base64;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppSession;
import app.core.ServerResolver;
import bankserver.BankServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerResolverTest {

    @Test
    public void failsOverToTheSecondHostAndReadsItsVersion() throws Exception {
        Path data = Files.createTempFile("bank", ".txt");
        Files.writeString(data, Files.readString(Path.of("stubs/bankserver/bank-data.txt")).replace("version|1.0.0.0", "version|1.3.2.99"));
        Host.newServer();
        // newServer stops any earlier server; this one is then replaced by one on the edited copy.
        Host.server.stop();
        Host.server = BankServer.start(0, data.toString());
        MainActivity a = Host.registerAndLogin("001011000000101", "123456");
        AppSession app = (AppSession) a.getApplication();
        shadowOf(a).clickMenuItem(ResourceIds2.action_logout);
        Host.idle();
        // As at process start, with nothing listening on the first host.
        ServerResolver.urlVerified = false;
        AppConfig.primaryHost = Base64.encodeToString("127.0.0.1:1".getBytes(), Base64.NO_WRAP);
        app.setServerVersion("");
        Host.login(a, "123456");
        assertTrue(app.isLoggedIn());
        assertEquals("http://127.0.0.1:" + Host.server.port() + "/jMobile/jMobile.Asmx/jMobile", ServerResolver.verifiedUrl);
        assertEquals("1.3|2|99", app.getServerVersion() + "|" + app.getServerRevision() + "|" + app.getServerBuild());
    }

    @Test
    public void anEmptyRecordMapsToNull() throws Exception {
        HashMap<String, Object> map = ServerResolver.parseResponseMap(new JSONArray(
                "[{\"ID\":\"B1\",\"R\":{}},{\"ID\":\"B2\",\"R\":{\"BILLER_NAME\":\"Power\"}}]"));
        assertTrue(map.containsKey("B1"));
        assertNull(map.get("B1"));
        assertEquals("Power", ((Map<?, ?>) map.get("B2")).get("BILLER_NAME"));
    }
}
