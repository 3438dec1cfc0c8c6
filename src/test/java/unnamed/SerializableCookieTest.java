/*
 * Round-trips a SerializableCookie wrapping a java.net.HttpCookie through in-memory
 * ObjectOutputStream and ObjectInputStream. It then compares every field the cookie was given with
 * the copy returned by getCookie. This is a plain JVM test with no Robolectric runner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;

import org.junit.Test;

public class SerializableCookieTest {

    @Test
    public void carriesEveryFieldThroughJavaSerialization() throws Exception {
        // Every field gets a value that differs from HttpCookie's defaults, version 0 included
        // because a new cookie starts at version 1, so any field lost in the round trip fails its
        // assert.
        HttpCookie cookie = new HttpCookie("sid", "abc123");
        cookie.setComment("session");
        cookie.setCommentURL("http://127.0.0.1/comment");
        cookie.setDiscard(true);
        cookie.setDomain(".example.test");
        cookie.setMaxAge(3600);
        cookie.setPath("/ads");
        cookie.setPortlist("80,8080");
        cookie.setSecure(true);
        cookie.setVersion(0);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new SerializableCookie(cookie));
        // The stream is closed before its bytes are read so the buffered object data is flushed
        // into the array.
        out.close();
        HttpCookie copy = ((SerializableCookie) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject()).getCookie();

        assertEquals("sid", copy.getName());
        assertEquals("abc123", copy.getValue());
        assertEquals("session", copy.getComment());
        assertEquals("http://127.0.0.1/comment", copy.getCommentURL());
        assertEquals(true, copy.getDiscard());
        assertEquals(".example.test", copy.getDomain());
        assertEquals(3600, copy.getMaxAge());
        assertEquals("/ads", copy.getPath());
        assertEquals("80,8080", copy.getPortlist());
        assertEquals(true, copy.getSecure());
        assertEquals(0, copy.getVersion());
    }
}
