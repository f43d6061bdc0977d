/*
 * Holds the login tests shared by the file and MySQL storages; each subclass runs them on its own
 * storage, answering stored with the saved hash and salt and codeStored with any extra check of a
 * link code. Most sessions start with a client line for the joining player. The tests read the
 * token file in the game folder to rebuild the expected hash and compare chat lines with the lang
 * file's translations.
 */
package com.zalrabex.addons.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The login jobs, played on one storage: a subclass gives the game folder its config and reads the stored account. */
abstract class AuthJobs {
    /**
     * Static and shared by every test of a subclass, so accounts made in one test remain for the
     * next; each test therefore uses its own names.
     */
    @TempDir static Path dir;

    /** {tokenHash, salt} stored for the account of name, or null. */
    abstract String[] stored(String name) throws Exception;

    /** What else the storage keeps after /vincular gave code. */
    void codeStored(String name, String code) throws Exception {}

    /**
     * Translated through the loaded lang file, so the checks follow its wording rather than fixed
     * text.
     */
    static String t(String key) { return Component.translatable(key).getString(); }

    /**
     * The client's token file at the top of the game folder; tests read it to rebuild the expected
     * hash and overwrite it to pose as another client.
     */
    static Path tokenFile() { return dir.resolve("minefield_mods_addons_token.txt"); }

    @Test
    void firstJoinRegistersTheClientTokenSaltedAndHashed() throws Exception {
        String p = "Reg";
        String out = GameSession.play(dir, "client " + p, "join " + p);
        assertTrue(out.contains("[S2C " + p + "] minefield_mods_addons:auth_query\n"));
        assertTrue(out.contains("[C2S " + p + "] minefield_mods_addons:auth_response\n"));
        assertTrue(out.contains("[" + p + "] " + t("chat.minefield.auth.registered") + "\n"));
        String token = Files.readString(tokenFile());
        String[] account = stored(p);
        assertEquals(32, account[1].length());
        assertEquals(AuthCrypto.hashToken(token, account[1]), account[0], "the salted hash, not the token");
    }

    @Test
    void rejoinWithTheSameTokenLogsInAndAnotherTokenIsTurnedAway() throws Exception {
        String p = "Back";
        // Leaving and joining again in the same session logs in with the same token.
        String out = GameSession.play(dir, "client " + p, "join " + p, "leave " + p, "join " + p);
        assertTrue(out.contains("[" + p + "] " + t("chat.minefield.auth.authenticated") + "\n"));
        assertTrue(out.contains("[" + p + "] " + t("chat.minefield.auth.discord_prompt_prefix") + "/vincular"));
        String[] before = stored(p);
        Files.writeString(tokenFile(), "token-of-another-client");
        out = GameSession.play(dir, "client " + p, "join " + p + " 10.0.0.9");
        assertTrue(out.contains("[" + p + "] disconnected: " + t("chat.minefield.auth.error_wrong_token") + "\n"));
        assertEquals(before[0], stored(p)[0]);
    }

    @Test
    void unregisterIsForOpsAndTheNextJoinRegistersAgain() throws Exception {
        String p = "Unr", other = "Non";
        // Non is not op, so /unregister is unknown to it; Tab on 'U' lists Unr, an unknown name is
        // not found, and after the unregister the next join in the same session registers again.
        String out = GameSession.play(dir, "client " + p, "join " + p, "op " + p + " 4", "join " + other,
                "as " + other + " /unregister " + p, "suggest /unregister " + p.charAt(0), "/unregister NoSuchName",
                "/unregister " + p, "leave " + p, "join " + p);
        assertTrue(out.contains("[" + other + "] Unknown or incomplete command"));
        assertTrue(out.matches("(?s).*\\[suggest] [^\n]*\\b" + p + "\\b.*"), "Tab offers the registered name");
        assertTrue(out.contains("[" + p + "] " + t("chat.minefield.auth.error_player_not_found") + "\n"));
        int unregistered = out.indexOf("[" + p + "] " + t("chat.minefield.auth.unregistered") + "\n");
        assertTrue(unregistered > 0);
        assertTrue(out.indexOf("[" + p + "] " + t("chat.minefield.auth.registered") + "\n", unregistered) > 0);
        // The client kept its token, so the new registration stores that same token hashed with
        // the stored salt.
        assertEquals(AuthCrypto.hashToken(Files.readString(tokenFile()), stored(p)[1]), stored(p)[0]);
    }

    @Test
    void vincularGivesRegisteredPlayersACodeToCopy() throws Exception {
        String p = "Link", stranger = "Str";
        String out = GameSession.play(dir, "client " + p, "join " + p, "/vincular", "chatclick " + p,
                "join " + stranger, "as " + stranger + " /vincular");
        // The code is the eight digits between the lang prefix and suffix; chatclick must then
        // copy exactly those digits.
        Matcher m = Pattern.compile(Pattern.quote("[" + p + "] " + t("chat.minefield.auth.vincular_prefix")) + "(\\d{8})"
                + Pattern.quote(t("chat.minefield.auth.vincular_suffix")) + "\n").matcher(out);
        assertTrue(m.find());
        assertTrue(out.contains("[host] click COPY_TO_CLIPBOARD " + m.group(1) + "\n"));
        assertTrue(out.contains("[" + stranger + "] " + t("chat.minefield.auth.error_not_registered") + "\n"));
        assertFalse(out.contains("[" + stranger + "] " + t("chat.minefield.auth.vincular_prefix")));
        // Storages that keep the code check it here; the base method checks nothing.
        codeStored(p, m.group(1));
    }
}
