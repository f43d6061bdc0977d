package com.zalrabex.addons.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * Salted hashing of the client auth tokens. Only the salt and the hash are stored, and the auth
 * table keeps them in VARCHAR(32) and VARCHAR(64): a salt is 16 random bytes in hex (32 chars), a
 * hash is the SHA-256 of salt + token in hex (64 chars).
 */
public final class AuthCrypto {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AuthCrypto() {}

    /**
     * A fresh salt for every registration and every token refresh.
     */
    public static String generateSalt() {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        return HexFormat.of().formatHex(salt);
    }

    /**
     * The same token and salt always give the same lower-case hex hash.
     */
    public static String hashToken(String token, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest.digest(token.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java runtime is required to provide SHA-256.
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    /**
     * The comparison takes the same time wherever the hashes differ, so timing does not tell how
     * much of a guessed token was right. A missing token, salt or hash never verifies.
     */
    public static boolean verifyToken(String token, String salt, String expectedHash) {
        if (token == null || salt == null || expectedHash == null) {
            return false;
        }
        return MessageDigest.isEqual(
                hashToken(token, salt).getBytes(StandardCharsets.UTF_8),
                expectedHash.getBytes(StandardCharsets.UTF_8));
    }
}
