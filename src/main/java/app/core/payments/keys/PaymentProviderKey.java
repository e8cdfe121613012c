package app.core.payments.keys;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A payment provider's public key (X.509 data), with its version and its expiry in seconds (null for
 * none). The key type is the JDK's name of the key's algorithm ("RSA"); type "none" sends data as is.
 */
public class PaymentProviderKey {
    public final String keyType;
    public final String provider;
    public final String keyVersion;
    public final byte[] keyData;
    public final Long expiry;

    public PaymentProviderKey(String keyType, String provider, String keyVersion, byte[] keyData, Long expiry) {
        this.keyType = keyType;
        this.provider = provider;
        this.keyVersion = keyVersion;
        this.keyData = keyData;
        this.expiry = expiry;
    }

    /**
     * Seals the text with AES-GCM under the 16 random bytes, a key used once (so a zero nonce is safe),
     * and that key with the provider's key: 2 bytes of the sealed key's length, the sealed key, the text.
     */
    public byte[] encrypt(byte[] plain, byte[] random16) {
        // Returns the given array itself, unsealed, and ignores the random bytes.
        if ("none".equals(keyType)) {
            return plain;
        }
        try {
            // The key type names both the key factory and the cipher, so it must be a JDK name
            // that both accept.
            PublicKey publicKey = KeyFactory.getInstance(keyType).generatePublic(new X509EncodedKeySpec(keyData));
            Cipher keyCipher = Cipher.getInstance(keyType);
            keyCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // The provider's key seals the 16 bytes, and those same bytes are then the AES-128 key
            // for the text.
            byte[] sealedKey = keyCipher.doFinal(random16);
            Cipher textCipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128-bit tag, which doFinal appends to the sealed text.
            textCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(random16, "AES"), new GCMParameterSpec(128, new byte[12]));
            byte[] sealedText = textCipher.doFinal(plain);
            // The length takes 2 bytes, big-endian. For example, a 2048-bit RSA key seals to 256
            // bytes, written as 01 00.
            return ByteBuffer.allocate(2 + sealedKey.length + sealedText.length)
                    .putShort((short) sealedKey.length).put(sealedKey).put(sealedText).array();
        } catch (GeneralSecurityException e) {
            // Any crypto failure, including a bad key type or bad key data, surfaces unchecked.
            throw new IllegalStateException(e);
        }
    }
}
