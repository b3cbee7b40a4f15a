/*
 * Deep-copies a Serializable object graph by writing it into an in-memory byte array and reading a
 * new instance back from those bytes.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectCloner {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T extends Serializable> T deepCopy(T object) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        // Every reachable non-transient field must be serializable or writeObject throws;
        // transient fields come back with default values.
        oos.writeObject(object);

        ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
        ObjectInputStream ois = new ObjectInputStream(bis);
        return (T) ois.readObject();
    }
}
