// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java serialization; the caller's strategy reads the value back from the object stream. */
public final class StandardSerializer<T> implements Serializer<T> {

    /** Reads one value from the stream. */
    public interface ReadStrategy<T> {
        T read(ObjectInputStream stream) throws ClassNotFoundException, IOException;
    }

    private final ReadStrategy<T> reader;

    private StandardSerializer(ReadStrategy<T> reader) {
        this.reader = reader;
    }

    public static <T> Serializer<T> getInstance(ReadStrategy<T> reader) {
        return new StandardSerializer<T>(reader);
    }

    @Override
    public byte[] serialize(T value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot serialize " + value, e);
        }
        return bytes.toByteArray();
    }

    @Override
    public T deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return reader.read(in);
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot deserialize", e);
        }
    }
}
