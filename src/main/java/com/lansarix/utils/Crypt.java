/*
 * Makes and checks salted one-way hashes of passwords. getSalt produces a random salt string,
 * generateStringValue derives a PBKDF2-HMAC-SHA256 key from the password and salt and
 * Base64-encodes it, and verifyStringValue recomputes that value and compares it with a stored
 * one. The same salt must be kept with each hash, or verification can't match.
 */
package com.lansarix.utils;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted one-way hash of passwords (PBKDF2 with HMAC-SHA256).
 */
public class Crypt {

    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int ITERATIONS = 10000;
    private static final int KEY_LENGTH = 256;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String getSalt(int length) {
        StringBuilder salt = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn from the 62-character alphabet, so getSalt(16) returns 16
            // such characters.
            salt.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return salt.toString();
    }

    public static String generateStringValue(String plain, String salt) {
        // The salt is turned into bytes with the platform default charset. A 256-bit key is 32
        // bytes, which Base64 encodes as 44 characters.
        PBEKeySpec spec = new PBEKeySpec(plain.toCharArray(), salt.getBytes(), ITERATIONS, KEY_LENGTH);
        try {
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException ex) {
            // The checked exceptions are rethrown unchecked, so callers need no catch.
            throw new IllegalStateException(ex);
        } finally {
            // Clears the key spec's copy of the password characters, whether or not hashing
            // succeeded.
            spec.clearPassword();
        }
    }

    public static boolean verifyStringValue(String plain, String stored, String salt) {
        // Any missing input counts as a failed match instead of throwing.
        if (plain == null || stored == null || salt == null) {
            return false;
        }
        return generateStringValue(plain, salt).equals(stored);
    }
}
