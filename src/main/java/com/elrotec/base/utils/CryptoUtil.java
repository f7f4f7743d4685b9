/*
 * Encrypts and decrypts short text with AES-GCM under a 256-bit key taken from the SHA-256 of the
 * key text. encrypt puts a fresh random 12-byte IV in front, so the same text encrypts differently
 * each time, and decrypt splits the IV off again. ensureEncrypted and ensureDecrypted decide
 * whether text is already encrypted by trying to decrypt it, so a failed tag check counts as plain
 * text.
 */
package com.elrotec.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM with a key derived from the given text. Ciphertext is Base64 of IV and sealed bytes; the
 * GCM tag tells encrypted text from plain text.
 */
public class CryptoUtil {
    private static final int IV_LEN = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[IV_LEN];
            RANDOM.nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            // The sealed bytes are the ciphertext plus a 16-byte tag: for abc that is 3 + 16 = 19
            // bytes, 31 with the IV, and 44 Base64 characters.
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LEN + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(sealed, 0, out, IV_LEN, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted, String key) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.getDecoder().decode(encrypted);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not encrypted", e);
        }
        // Twelve bytes or fewer can't hold an IV plus any sealed bytes, so such input is treated
        // as plain text.
        if (in.length <= IV_LEN) {
            throw new GeneralSecurityException("not encrypted");
        }
        byte[] iv = new byte[IV_LEN];
        System.arraycopy(in, 0, iv, 0, IV_LEN);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
        return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), StandardCharsets.UTF_8);
    }

    /** text encrypted with key, unless it already is; null stays null */
    public static String ensureEncrypted(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            // Text encrypted under a different key fails this check as well and gets encrypted a
            // second time.
            decrypt(text, key);
            return text;
        } catch (GeneralSecurityException e) {
            return encrypt(text, key);
        }
    }

    /** text decrypted with key when it is encrypted, otherwise as it is; null stays null */
    public static String ensureDecrypted(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            return decrypt(text, key);
        } catch (GeneralSecurityException e) {
            // A wrong key also ends up here and returns the encrypted text unchanged.
            return text;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // Any key text works, because its digest is always 32 bytes, which selects AES-256.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
