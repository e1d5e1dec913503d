/*
 * Wraps one Cipher set up once in the constructor. Each encrypt call runs doFinal, which resets
 * the cipher to the state init left it in, so every message is handled on its own, independent of
 * the ones before, and no reset is needed between calls.
 */
package com.ixverix.read.api;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in counter mode with a fixed zero IV, as the server uses it for long messages. Counter mode
 * XORs a key stream over the data, so encrypt also turns a cipher text back into its text.
 */
public class DesCipher {
    private Cipher cipher;

    /**
     * Uses the first 8 bytes of key.
     */
    public DesCipher(byte[] key) throws GeneralSecurityException {
        cipher = Cipher.getInstance("DES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(new byte[8]));
    }

    public byte[] encrypt(byte[] data) throws BadPaddingException, IllegalBlockSizeException {
        return cipher.doFinal(data);
    }
}
