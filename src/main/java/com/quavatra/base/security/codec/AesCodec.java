/*
 * Decrypts AES data with raw key bytes, skipping a leading offset.
 */
package com.quavatra.base.security.codec;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) as the server uses it for its short messages.
 */
public class AesCodec {

    /**
     * Decrypts data from offset to its end with the raw key bytes (16 bytes for AES-128).
     */
    public byte[] decrypt(byte[] key, byte[] data, int offset) throws BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        try {
            // Setup failures, such as a key that is not 16, 24 or 32 bytes long, become
            // IllegalStateException, so callers need to catch only the data errors.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The remaining length must be a multiple of 16, or IllegalBlockSizeException is thrown; a
        // wrong key mostly shows up as BadPaddingException.
        return cipher.doFinal(data, offset, data.length - offset);
    }
}
