// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.serializer;

/** Turns values of one type into bytes and back. */
public interface Serializer<T> {

    byte[] serialize(T value);

    T deserialize(byte[] data);
}
