/*
 * Checks AuthCrypto's salt and hash lengths against the table's columns, and that verification
 * holds only for the same token with the same salt.
 */
package com.zalrabex.addons.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AuthCryptoTest {
    @Test
    void verifyAcceptsOnlyTheHashedTokenAndFitsTheTable() {
        String salt = AuthCrypto.generateSalt();
        String hash = AuthCrypto.hashToken("token-a", salt);
        assertEquals(32, salt.length(), "salt fits VARCHAR(32)");
        assertEquals(64, hash.length(), "hash fits VARCHAR(64)");
        assertTrue(AuthCrypto.verifyToken("token-a", salt, hash));
        assertFalse(AuthCrypto.verifyToken("token-b", salt, hash));
        // The right token with a new salt fails, which shows the salt is part of the hash.
        assertFalse(AuthCrypto.verifyToken("token-a", AuthCrypto.generateSalt(), hash), "another salt, another hash");
        assertNotEquals(salt, AuthCrypto.generateSalt());
    }
}
