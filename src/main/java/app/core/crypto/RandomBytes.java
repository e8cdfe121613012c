/*
 * Hands out byte arrays of a given length, all filled from one SecureRandom that every caller
 * shares.
 */
package app.core.crypto;

import java.security.SecureRandom;

/** Random bytes for keys and nonces. */
public final class RandomBytes {
    private static final SecureRandom random = new SecureRandom();

    private RandomBytes() {
    }

    public static byte[] generate(int count) {
        // A negative count throws NegativeArraySizeException, and a count of zero gives an empty
        // array.
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }
}
