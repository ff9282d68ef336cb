/*
 * Encrypts and decrypts save text. encrypt draws a fresh IV, encrypts the UTF-8 bytes, puts the IV
 * in front and Base64-encodes the result. decrypt decodes, takes the first 16 bytes as the IV and
 * decrypts the rest. Both methods use the same key, which is built once on first use and then kept
 * in a static field.
 */
package com.gartevik.demolisher.util;

import com.badlogic.gdx.utils.Base64Coder;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The save file's format: AES/CBC/PKCS5Padding with a random 16-byte IV written in front of the
 * cipher text, the whole in Base64. The 128-bit key is derived from this project's own pass phrase,
 * so a save written by encrypt reads back with decrypt on any device.
 */
public class AesCrypto {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    /**
     * Built lazily by getKey. Two first calls at the same moment would both derive the same bytes,
     * so whichever assignment wins gives the same key.
     */
    private static SecretKeySpec key;

    private static SecretKeySpec getKey() throws Exception {
        if (key == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("demolisher save format 1".getBytes(UTF8));
            // Only the first 16 of the 32 SHA-256 bytes are used, which gives the 128-bit AES key.
            key = new SecretKeySpec(digest, 0, 16, "AES");
        }
        return key;
    }

    public static String encrypt(String plainText) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on every call means the same save text encrypts to different output each
        // time; decrypt reads the IV back from the data.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plainText.getBytes(UTF8));
        byte[] data = new byte[IV_LENGTH + body.length];
        System.arraycopy(iv, 0, data, 0, IV_LENGTH);
        System.arraycopy(body, 0, data, IV_LENGTH, body.length);
        // Example: 5 bytes of text are padded to one 16-byte block, and with the IV that makes 32
        // bytes, which Base64 turns into 44 characters.
        return new String(Base64Coder.encode(data));
    }

    /**
     * Throws for any text encrypt did not produce, e.g. a plain JSON save, so callers can fall back
     * to the text as it is.
     */
    public static String decrypt(String cipherText) throws Exception {
        byte[] data = Base64Coder.decode(cipherText);
        // Data of 16 bytes or fewer has no cipher block after the IV. Data with a wrong key or
        // damaged bytes usually fails the padding check in doFinal, so decrypt throws.
        if (data.length <= IV_LENGTH) throw new IllegalArgumentException("not an encrypted save");
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), UTF8);
    }
}
