/*
 * Holds one player's balloon state and converts it to and from NBT: the balloons worn with their
 * per-balloon options, the unlocked balloon ids, and the unlocked "kind:id" customization keys.
 * Ids are trimmed and lower-cased when entries are built, when items are unlocked or looked up,
 * and when tags are read, so lookups ignore case and surrounding spaces. toTag and fromTag back
 * the INBTSerializable methods and are also called directly by BalloonSavedData.
 */
package com.zalrabex.addons.balloons;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public class PlayerBalloonData implements INBTSerializable<CompoundTag> {

    /**
     * The record constructor normalizes every id. A null balloon id becomes "", and blank
     * animation, particle and sound ids become "classic", "none" and "none". All other ids are
     * trimmed and lower-cased, so " Red " is stored as "red".
     */
    public record EquippedEntry(String balloonId, int customRgb, boolean showRope, String animationId, String particleId,
            String soundId) {
        public EquippedEntry {
            balloonId = balloonId == null ? "" : balloonId.trim().toLowerCase(Locale.ROOT);
            animationId = animationId == null || animationId.isBlank() ? "classic" : animationId.trim().toLowerCase(Locale.ROOT);
            particleId = particleId == null || particleId.isBlank() ? "none" : particleId.trim().toLowerCase(Locale.ROOT);
            soundId = soundId == null || soundId.isBlank() ? "none" : soundId.trim().toLowerCase(Locale.ROOT);
        }

        /**
         * Short form with the rope shown and all three effects left at their defaults.
         */
        public EquippedEntry(String balloonId, int customRgb) {
            this(balloonId, customRgb, true, "classic", "none", "none");
        }
    }

    /**
     * The getters below return these live collections, so callers' changes apply directly and skip
     * the normalization done by unlock. The sets are LinkedHashSets, which drop duplicates and
     * keep unlock order for serialization.
     */
    private final List<EquippedEntry> equipped = new ArrayList<>();
    private final Set<String> unlockedIds = new LinkedHashSet<>();
    private final Set<String> unlockedCustomizations = new LinkedHashSet<>();

    public List<EquippedEntry> getEquipped() {
        return equipped;
    }

    public Set<String> getUnlockedIds() {
        return unlockedIds;
    }

    public Set<String> getUnlockedCustomizations() {
        return unlockedCustomizations;
    }

    public boolean isUnlocked(String balloonId) {
        return balloonId != null && unlockedIds.contains(balloonId.trim().toLowerCase(Locale.ROOT));
    }

    public void unlock(String balloonId) {
        if (balloonId == null || balloonId.isBlank()) {
            return;
        }
        unlockedIds.add(balloonId.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Builds the same key as unlockCustomization: ("Particle", " Hearts ") gives
     * "particle:hearts".
     */
    public boolean isCustomizationUnlocked(String kind, String id) {
        if (kind == null || id == null || id.isBlank()) {
            return false;
        }
        String key = kind.trim().toLowerCase(Locale.ROOT) + ":" + id.trim().toLowerCase(Locale.ROOT);
        return unlockedCustomizations.contains(key);
    }

    public void unlockCustomization(String kind, String id) {
        if (kind == null || kind.isBlank() || id == null || id.isBlank()) {
            return;
        }
        unlockedCustomizations.add(kind.trim().toLowerCase(Locale.ROOT) + ":" + id.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Entry ids are already normalized by the record constructor, so comparing against the
     * normalized argument matches " RED " to a stored "red".
     */
    public boolean hasEquipped(String balloonId) {
        if (balloonId == null) {
            return false;
        }
        String key = balloonId.trim().toLowerCase(Locale.ROOT);
        for (EquippedEntry e : equipped) {
            if (e.balloonId().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces all three collections with the other object's contents, and a null argument simply
     * empties them. Entries are shared by reference, but record fields are final, so neither side
     * can alter a shared entry.
     */
    public void copyFrom(PlayerBalloonData other) {
        // Copiar sobre sí mismo no debe vaciar los datos
        if (other == this) {
            return;
        }
        equipped.clear();
        unlockedIds.clear();
        unlockedCustomizations.clear();
        if (other != null) {
            equipped.addAll(other.equipped);
            unlockedIds.addAll(other.unlockedIds);
            unlockedCustomizations.addAll(other.unlockedCustomizations);
        }
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        return toTag();
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        fromTag(nbt);
    }

    /**
     * Entries with a blank balloon id and blank unlock strings are left out, so they are gone
     * after the next load.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();

        ListTag eqList = new ListTag();
        for (EquippedEntry entry : equipped) {
            if (entry.balloonId().isBlank()) {
                continue;
            }
            CompoundTag eTag = new CompoundTag();
            eTag.putString("Id", entry.balloonId());
            eTag.putInt("Rgb", entry.customRgb());
            eTag.putBoolean("ShowRope", entry.showRope());
            eTag.putString("AnimId", entry.animationId());
            eTag.putString("ParticleId", entry.particleId());
            eTag.putString("SoundId", entry.soundId());
            eqList.add(eTag);
        }
        tag.put("Equipped", eqList);

        ListTag unlList = new ListTag();
        for (String id : unlockedIds) {
            if (!id.isBlank()) {
                unlList.add(StringTag.valueOf(id));
            }
        }
        tag.put("Unlocked", unlList);

        ListTag customList = new ListTag();
        for (String key : unlockedCustomizations) {
            if (!key.isBlank()) {
                customList.add(StringTag.valueOf(key));
            }
        }
        tag.put("UnlockedCustom", customList);

        return tag;
    }

    /**
     * Clears first, so a null tag leaves the object empty and loading never merges with earlier
     * state.
     */
    public void fromTag(CompoundTag nbt) {
        equipped.clear();
        unlockedIds.clear();
        unlockedCustomizations.clear();

        if (nbt == null) {
            return;
        }

        if (nbt.contains("Equipped", Tag.TAG_LIST)) {
            ListTag eqList = nbt.getList("Equipped", Tag.TAG_COMPOUND);
            for (int i = 0; i < eqList.size(); i++) {
                CompoundTag eTag = eqList.getCompound(i);
                String id = eTag.getString("Id");
                // Missing fields fall back to defaults: no Rgb gives -1, no ShowRope keeps the
                // rope visible, and absent effect ids become "classic" or "none". An entry without
                // an Id reads as blank and is dropped below.
                int rgb = eTag.contains("Rgb", Tag.TAG_INT) ? eTag.getInt("Rgb") : -1;
                boolean showRope = !eTag.contains("ShowRope", Tag.TAG_BYTE) || eTag.getBoolean("ShowRope");
                String animId = eTag.contains("AnimId", Tag.TAG_STRING) ? eTag.getString("AnimId") : "classic";
                String particleId = eTag.contains("ParticleId", Tag.TAG_STRING) ? eTag.getString("ParticleId") : "none";
                String soundId = eTag.contains("SoundId", Tag.TAG_STRING) ? eTag.getString("SoundId") : "none";
                if (!id.isBlank()) {
                    equipped.add(new EquippedEntry(id, rgb, showRope, animId, particleId, soundId));
                }
            }
        }

        if (nbt.contains("Unlocked", Tag.TAG_LIST)) {
            ListTag unlList = nbt.getList("Unlocked", Tag.TAG_STRING);
            for (int i = 0; i < unlList.size(); i++) {
                String id = unlList.getString(i);
                if (!id.isBlank()) {
                    // Stored ids are normalized again on read, so an id written with different
                    // case or spacing still matches after a reload.
                    unlockedIds.add(id.trim().toLowerCase(Locale.ROOT));
                }
            }
        }

        if (nbt.contains("UnlockedCustom", Tag.TAG_LIST)) {
            ListTag customList = nbt.getList("UnlockedCustom", Tag.TAG_STRING);
            for (int i = 0; i < customList.size(); i++) {
                String key = customList.getString(i);
                if (!key.isBlank()) {
                    unlockedCustomizations.add(key.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
    }
}
