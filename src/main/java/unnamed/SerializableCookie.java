/*
 * Makes a java.net.HttpCookie serializable by keeping it transient and writing its fields by hand.
 * writeObject writes name, value, comment, comment URL, discard, domain, max age, path, port list,
 * secure and version. readObject builds a new HttpCookie from the name and value and sets the
 * rest, reading them back in that same order. The two methods must stay in step: adding, removing
 * or reordering a field in only one of them makes every later read get the wrong value or type.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableCookie implements Serializable {

    /**
     * Changing this makes streams written with the current value fail to deserialize.
     */
    private static final long serialVersionUID = -6051428667568260064L;
    /**
     * Transient, so default serialization skips it and the two private methods carry its state.
     */
    private transient HttpCookie cookie;

    public SerializableCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public HttpCookie getCookie() {
        return cookie;
    }

    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // The cookie must be non-null when serialized, because every field is read from it.
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeBoolean(cookie.getDiscard());
        out.writeObject(cookie.getDomain());
        out.writeLong(cookie.getMaxAge());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeBoolean(cookie.getSecure());
        out.writeInt(cookie.getVersion());

    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        // HttpCookie rejects a name that is reserved or holds illegal characters with
        // IllegalArgumentException, so a stream carrying such a name fails here.
        cookie = new HttpCookie(name, value);
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDiscard(in.readBoolean());
        cookie.setDomain((String) in.readObject());
        cookie.setMaxAge(in.readLong());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setSecure(in.readBoolean());
        cookie.setVersion(in.readInt());
    }

}
