/*
 * Holds the configuration of one boss encounter: the boss entity type, its main spawn and
 * safe-zone positions, extra entity spawns, arena clear radius, cost, scale, time limit, sky theme
 * and SCP class, plus an optional combat block. The two shorter constructors pass defaults into
 * the full one, and the getters apply the same fallbacks again, so readers get usable values even
 * when fields were never set. Equality and hashing read the timer, theme and class through those
 * getters.
 */
package com.zalrabex.addons.config;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class BossData {

    private String id;
    private String name;
    private String description;
    private ResourceLocation bossEntityType;
    private BlockPos mainSpawnPos;
    private List<SecondaryEntitySpawn> secondaryEntities;
    private BlockPos safeZonePos;
    private int arenaClearRadius;
    private int cost;
    private float scale = 1.0f;
    /**
     * Any stored value of zero or less is read back as 420 seconds, which is seven minutes.
     */
    private int timeLimitSeconds = 420;
    private String skyTheme = "bloodfury";
    /** Clase narrativa del SCP: SAFE, EUCLID, KETER, APOLLYON, NEUTRALIZED. */
    private String scpClass = "EUCLID";
    private BossCombatConfig combat;

    /**
     * Leaves id, name, description, the entity type, positions, the spawn list and combat null,
     * and the radius and cost at zero; the getters below cover the null ones.
     */
    public BossData() {}

    public BossData(String id, String name, String description,
                    ResourceLocation bossEntityType, BlockPos mainSpawnPos,
                    List<SecondaryEntitySpawn> secondaryEntities, BlockPos safeZonePos,
                    int arenaClearRadius, int cost, float scale) {
        // Delegates with the defaults 420 seconds, "bloodfury" and "EUCLID".
        this(id, name, description, bossEntityType, mainSpawnPos, secondaryEntities, safeZonePos, arenaClearRadius, cost, scale, 420, "bloodfury", "EUCLID");
    }

    public BossData(String id, String name, String description,
                    ResourceLocation bossEntityType, BlockPos mainSpawnPos,
                    List<SecondaryEntitySpawn> secondaryEntities, BlockPos safeZonePos,
                    int arenaClearRadius, int cost, float scale,
                    int timeLimitSeconds, String skyTheme) {
        this(id, name, description, bossEntityType, mainSpawnPos, secondaryEntities, safeZonePos, arenaClearRadius, cost, scale, timeLimitSeconds, skyTheme, "EUCLID");
    }

    public BossData(String id, String name, String description,
                    ResourceLocation bossEntityType, BlockPos mainSpawnPos,
                    List<SecondaryEntitySpawn> secondaryEntities, BlockPos safeZonePos,
                    int arenaClearRadius, int cost, float scale,
                    int timeLimitSeconds, String skyTheme, String scpClass) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.bossEntityType = bossEntityType;
        this.mainSpawnPos = mainSpawnPos;
        this.secondaryEntities = secondaryEntities;
        this.safeZonePos = safeZonePos;
        this.arenaClearRadius = arenaClearRadius;
        this.cost = cost;
        this.scale = scale;
        // A time limit of zero or less, for example -5, is replaced by 420.
        this.timeLimitSeconds = timeLimitSeconds > 0 ? timeLimitSeconds : 420;
        // A null, empty or whitespace-only theme such as "  " becomes "bloodfury".
        this.skyTheme = skyTheme != null && !skyTheme.isBlank() ? skyTheme : "bloodfury";
        this.scpClass = normalizeScpClass(scpClass);
    }

    /**
     * Trims and upper-cases with Locale.ROOT so the match does not depend on the default locale,
     * then maps Spanish aliases onto the English class names. For example, " seguro " becomes
     * "SEGURO" and then "SAFE". Null, blank or any unrecognised text, such as "euclidd", falls
     * back to "EUCLID".
     */
    public static String normalizeScpClass(String raw) {
        if (raw == null || raw.isBlank()) return "EUCLID";
        return switch (raw.trim().toUpperCase(Locale.ROOT)) {
            case "SAFE", "SEGURO", "SEGURA" -> "SAFE";
            case "KETER" -> "KETER";
            case "APOLLYON" -> "APOLLYON";
            case "NEUTRALIZED", "NEUTRALIZADA", "NEUTRALIZACION" -> "NEUTRALIZED";
            default -> "EUCLID";
        };
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Falls back to the id, then to "Unknown", so the name is never null.
        return name != null ? name : (id != null ? id : "Unknown");
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public net.minecraft.network.chat.Component getNameComponent() {
        // Uses the same fallback as getName, wrapped as literal text rather than a translation
        // key.
        return Component.literal(name != null ? name : (id != null ? id : "Unknown"));
    }

    public net.minecraft.network.chat.Component getDescriptionComponent() {
        return Component.literal(description != null ? description : "");
    }

    public ResourceLocation getBossEntityType() {
        return bossEntityType;
    }

    public BlockPos getMainSpawnPos() {
        // Returns BlockPos.ZERO when no position was set.
        return mainSpawnPos != null ? mainSpawnPos : BlockPos.ZERO;
    }

    public List<SecondaryEntitySpawn> getSecondaryEntities() {
        return secondaryEntities != null ? secondaryEntities : Collections.emptyList();
    }

    public BlockPos getSafeZonePos() {
        return safeZonePos != null ? safeZonePos : BlockPos.ZERO;
    }

    public int getArenaClearRadius() {
        return arenaClearRadius;
    }

    public int getCost() {
        return cost;
    }

    public float getScale() {
        return scale;
    }

    public int getTimeLimitSeconds() {
        // Rechecks the stored value so a non-positive time limit still reads as 420.
        return timeLimitSeconds > 0 ? timeLimitSeconds : 420;
    }

    public String getSkyTheme() {
        return skyTheme != null && !skyTheme.isBlank() ? skyTheme : "bloodfury";
    }

    public String getScpClass() {
        // Normalises again on read, so every caller sees one of the five canonical names.
        return normalizeScpClass(scpClass);
    }

    public String getAnnouncementStyle() {
        // Builds a style key from the canonical class, for example "KETER" gives "scp_keter".
        return "scp_" + getScpClass().toLowerCase(Locale.ROOT);
    }

    public BossCombatConfig getCombat() {
        // May be null; use getOrCreateCombat when a combat block is required.
        return combat;
    }

    /**
     * Creates and stores a combat block the first time it is needed. It then calls ensureDefaults
     * on every call, including when the block already existed.
     */
    public BossCombatConfig getOrCreateCombat() {
        if (combat == null) {
            combat = new BossCombatConfig();
        }
        combat.ensureDefaults();
        return combat;
    }

    public void setCombat(BossCombatConfig combat) {
        this.combat = combat;
    }

    /**
     * One extra spawn entry: an entity type, a position and a count. Its getters return the stored
     * values without any defaults.
     */
    public static class SecondaryEntitySpawn {
        private ResourceLocation entityType;
        private BlockPos spawnPos;
        private int count;

        public SecondaryEntitySpawn() {}

        public SecondaryEntitySpawn(ResourceLocation entityType, BlockPos spawnPos, int count) {
            this.entityType = entityType;
            this.spawnPos = spawnPos;
            this.count = count;
        }

        public ResourceLocation getEntityType() {
            return entityType;
        }

        public BlockPos getSpawnPos() {
            return spawnPos;
        }

        public int getCount() {
            return count;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SecondaryEntitySpawn that = (SecondaryEntitySpawn) o;
            return count == that.count &&
                    Objects.equals(entityType, that.entityType) &&
                    Objects.equals(spawnPos, that.spawnPos);
        }

        @Override
        public int hashCode() {
            return Objects.hash(entityType, spawnPos, count);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BossData bossData = (BossData) o;
        return arenaClearRadius == bossData.arenaClearRadius &&
                cost == bossData.cost &&
                Float.compare(bossData.scale, scale) == 0 &&
                getTimeLimitSeconds() == bossData.getTimeLimitSeconds() &&
                Objects.equals(getSkyTheme(), bossData.getSkyTheme()) &&
                Objects.equals(getScpClass(), bossData.getScpClass()) &&
                Objects.equals(id, bossData.id) &&
                Objects.equals(name, bossData.name) &&
                Objects.equals(description, bossData.description) &&
                Objects.equals(bossEntityType, bossData.bossEntityType) &&
                Objects.equals(mainSpawnPos, bossData.mainSpawnPos) &&
                Objects.equals(secondaryEntities, bossData.secondaryEntities) &&
                Objects.equals(safeZonePos, bossData.safeZonePos);
    }

    @Override
    public int hashCode() {
        // Hashes the same normalised getter values that equals compares, so any two equal
        // instances produce the same hash.
        return Objects.hash(id, name, description, bossEntityType, mainSpawnPos,
                secondaryEntities, safeZonePos, arenaClearRadius, cost, scale,
                getTimeLimitSeconds(), getSkyTheme(), getScpClass());
    }
}
