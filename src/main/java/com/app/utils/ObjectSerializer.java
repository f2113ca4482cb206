package com.app.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into a String that can be kept in SharedPreferences, and back. Each byte of
 * the Java serialization is written as two letters 'a'..'p' (high nibble, then low nibble).
 */
public class ObjectSerializer {

    public static String serialize(Serializable value) throws IOException {
        if (value == null) {
            // deserialize maps "" back to null.
            return "";
        }
        ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
        ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
        objStream.writeObject(value);
        objStream.close();
        return encodeBytes(serialObj.toByteArray());
    }

    /** Returns null for a null or empty string. */
    public static Object deserialize(String encoded) throws IOException, ClassNotFoundException {
        if (encoded == null || encoded.length() == 0) {
            return null;
        }
        ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(encoded));
        ObjectInputStream objStream = new ObjectInputStream(serialObj);
        try {
            return objStream.readObject();
        } finally {
            objStream.close();
        }
    }

    private static String encodeBytes(byte[] bytes) {
        StringBuilder strBuf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops sign extension. Byte 0x3C gives "dm", and byte -1 (0xFF) gives "pp".
            strBuf.append((char) (((b >> 4) & 0xF) + 'a'));
            strBuf.append((char) ((b & 0xF) + 'a'));
        }
        return strBuf.toString();
    }

    private static byte[] decodeBytes(String encoded) {
        // Expects an even length. With an odd length, charAt(i + 1) throws.
        byte[] bytes = new byte[encoded.length() / 2];
        for (int i = 0; i < encoded.length(); i += 2) {
            // "dm" gives (3 << 4) + 12 = 0x3C.
            bytes[i / 2] = (byte) (((encoded.charAt(i) - 'a') << 4) + (encoded.charAt(i + 1) - 'a'));
        }
        return bytes;
    }
}
