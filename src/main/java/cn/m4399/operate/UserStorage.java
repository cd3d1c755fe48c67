/*
 * Stores one Serializable model under a single preference key, as Base64 of its Java
 * serialization. save() replaces any earlier model, and load() reads it back as the requested
 * type.
 */
package cn.m4399.operate;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the logged-in user between runs: the model serialized into a preference.
 */
public class UserStorage {
    private static final String KEY_USER = "key_user_model";

    /** The stored model, or a new empty one when nothing (readable) is stored. */
    public static <T extends Serializable> T load(Class<T> type) {
        try {
            String text = PrefsStore.getString(KEY_USER, "");
            // An empty or missing preference skips decoding and falls through to a fresh instance.
            if (!text.isEmpty()) {
                ObjectInputStream in = new ObjectInputStream(
                        new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
                return type.cast(in.readObject());
            }
        } catch (Exception e) {
            // Bad Base64, a broken stream, or a stored object of another type (the cast throws)
            // all land here, and they also yield a fresh instance.
            e.printStackTrace();
        }
        try {
            // Needs a public no-argument constructor; without one, load fails with
            // IllegalArgumentException.
            return type.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void save(Serializable model) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(model);
            out.close();
            // NO_WRAP keeps the text on one line; a failure before this line leaves the old value
            // in place.
            PrefsStore.putString(KEY_USER, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
