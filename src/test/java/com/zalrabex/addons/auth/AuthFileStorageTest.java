/*
 * Runs the shared login jobs on the file storage, where accounts sit in a JSON array under local/
 * in the game folder, and stored reads them back.
 */
package com.zalrabex.addons.auth;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.zalrabex.addons.GameSession;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The login jobs on the default file storage (local/ in the game folder). */
class AuthFileStorageTest extends AuthJobs {
    @Override
    String[] stored(String name) throws Exception {
        // Each element is an account object; the first whose name matches gives its tokenHash and
        // salt, and null means no such account.
        for (JsonElement e : JsonParser.parseString(Files.readString(dir.resolve("local/minefield_mods_addons_auth.json"))).getAsJsonArray()) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("name").getAsString().equals(name)) {
                return new String[] {account.get("tokenHash").getAsString(), account.get("salt").getAsString()};
            }
        }
        return null;
    }

    @Test
    void aTruncatedAuthFileStillStartsTheServerAndRegisters() throws Exception {
        Files.createDirectories(dir.resolve("local"));
        // The file breaks off mid-object and is not valid JSON, yet the join must still start the
        // server and register Ana.
        Files.writeString(dir.resolve("local/minefield_mods_addons_auth.json"), "[{\"name\": \"Ana\",");
        String out = GameSession.play(dir, "join Ana");
        assertTrue(out.contains("[Ana] " + t("chat.minefield.auth.registered") + "\n"), out);
    }
}
