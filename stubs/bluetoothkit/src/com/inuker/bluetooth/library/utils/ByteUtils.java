// Stands in for BluetoothKit's com.inuker.bluetooth.library.utils.ByteUtils (written from the app's callers).
package com.inuker.bluetooth.library.utils;

/**
 * Stand-in for BluetoothKit's ByteUtils: hex text (either case) to bytes; an odd length counts as a leading 0 ("5" is 0x05).
 */
public class ByteUtils {

    public static byte[] stringToBytes(String text) {
        if (text == null) {
            return new byte[0];
        }
        if (text.length() % 2 != 0) {
            text = "0" + text;
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
