package com.zalrabex.addons.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

/** The login jobs on the default file storage (local/ in the game folder). */
class AuthFileStorageTest extends AuthJobs {
    @Override
    String[] stored(String name) throws Exception {
        for (JsonElement e : JsonParser.parseString(Files.readString(dir.resolve("local/minefield_mods_addons_auth.json"))).getAsJsonArray()) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("name").getAsString().equals(name)) {
                return new String[] {account.get("tokenHash").getAsString(), account.get("salt").getAsString()};
            }
        }
        return null;
    }
}
