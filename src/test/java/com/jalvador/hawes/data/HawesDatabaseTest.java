/*
 * Stores one ServerInfo through a new HawesDatabase and checks what reads back, including the lock
 * fields that are kept per server UID. The store helper puts the security hash in the port field,
 * so getSecurityHash and the port read through getAllServers both return that hash. Every step in
 * the lock test reads its date back before it checks isHashValid.
 */
package com.jalvador.hawes.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvador.hawes.data.objects.ServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HawesDatabaseTest {

    /**
     * 86,400,000 ms; the validity dates below are now plus whole multiples of it.
     */
    static final long DAY = 24 * 3600 * 1000L;

    HawesDatabase store(String hash) {
        HawesDatabase db = new HawesDatabase(RuntimeEnvironment.getApplication());
        ServerInfo server = new ServerInfo();
        server.serverName = "Home";
        server.value = "UID-1";
        server.ip = "127.0.0.1";
        server.username = "admin";
        server.password = "secret";
        server.baseUri = "http://127.0.0.1:8080";
        server.port = hash;
        db.insertServer(server);
        return db;
    }

    @Test
    public void storedServerAndCredentialsReadBack() {
        HawesDatabase db = store("H1");
        ArrayList<ServerInfo> servers = db.getAllServers();
        assertEquals(1, servers.size());
        ServerInfo read = servers.get(0);
        assertEquals("Home", read.serverName);
        assertEquals("UID-1", read.value);
        assertEquals("http://127.0.0.1:8080", read.baseUri);
        // The only stored server reads back as the default.
        assertTrue(read.isDefault);
        assertEquals("H1", read.port);
        assertEquals("admin", db.getUsername("UID-1"));
        assertEquals("secret", db.getPassword("UID-1"));
    }

    /**
     * The server-lock steps as SignInActivity and SecurityBlockActivity take them: a matching hash
     * gives 10 days, a mismatch on a still valid server one day (keeping the stored hash), a
     * server missing from the reply 0.
     */
    @Test
    public void serverLockValidity() {
        HawesDatabase db = store("H1");
        long now = System.currentTimeMillis();

        assertEquals("H1", db.getSecurityHash("UID-1"));
        // Passing true with the matching hash sets the date ten days ahead, and isHashValid then
        // reports true.
        db.updateSecurityHashValidity("UID-1", "H1", true, now + 10 * DAY);
        assertEquals(now + 10 * DAY, db.getValidityDate("UID-1").longValue());
        assertTrue(db.isHashValid("UID-1"));

        assertTrue(db.getValidityDate("UID-1") > now);
        // Passing the stored hash back with false sets a date one day ahead and leaves the hash
        // unchanged, and isHashValid then reports false.
        db.updateSecurityHashValidity("UID-1", db.getAllServers().get(0).port, false, now + DAY);
        assertEquals(now + DAY, db.getValidityDate("UID-1").longValue());
        assertEquals("H1", db.getSecurityHash("UID-1"));
        assertFalse(db.isHashValid("UID-1"));

        // A zero date for a known UID reads the same as a UID with no row, which also gives 0.
        db.updateSecurityHashValidity("UID-1", db.getAllServers().get(0).port, false, 0L);
        assertEquals(0L, db.getValidityDate("UID-1").longValue());
        assertEquals(0L, db.getValidityDate("NO-SUCH-UID").longValue());
    }
}
