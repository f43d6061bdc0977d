/*
 * Round-trips a boss map through the shared Gson instance and checks that a bad id and a partial
 * block position read leniently.
 */
package com.zalrabex.addons.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class GsonUtilsTest {
    /**
     * The TypeToken keeps the generic map type, which a plain class literal would lose.
     */
    private static final Type MAP = new TypeToken<Map<String, BossData>>() {}.getType();

    @Test
    void bossMapWithSpawnsAndCombatRoundTrips() {
        BossData boss = new BossData("kragan", "Kragan", "desc",
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "warlord_kragan"), new BlockPos(0, 80, 6),
                List.of(new BossData.SecondaryEntitySpawn(ResourceLocation.parse("minecraft:zombie"), new BlockPos(-3, 80, 2), 2)),
                new BlockPos(0, 80, -20), 40, 64, 1.5f, 300, "ember", "KETER");
        boss.setCombat(BossCombatConfig.createDefaultKragan());
        String json = GsonUtils.GSON.toJson(Map.of("kragan", boss), MAP);

        Map<String, BossData> back = GsonUtils.GSON.fromJson(json, MAP);
        assertEquals(boss, back.get("kragan"));
        // Comparing the JSON text checks every field Gson writes, whatever equals compares.
        assertEquals(json, GsonUtils.GSON.toJson(back, MAP), "combat settings and rewards survive too");
    }

    @Test
    void badIdReadsAsNullAndMissingCoordinatesAsZero() {
        // The id is not a valid resource location, and the position has no x or z but an unknown w
        // key.
        BossData data = GsonUtils.GSON.fromJson("{\"bossEntityType\":\"Not An Id\",\"mainSpawnPos\":{\"y\":70,\"w\":1}}", BossData.class);
        assertNull(data.getBossEntityType());
        // Missing coordinates read as 0 and w is ignored.
        assertEquals(new BlockPos(0, 70, 0), data.getMainSpawnPos());
    }
}
