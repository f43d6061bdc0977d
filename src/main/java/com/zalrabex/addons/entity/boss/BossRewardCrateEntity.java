/*
 * Runs a reward crate that drops after a boss fight: configure fills a 27-slot loot container and
 * sets tier, boss name and the despawn time, interact starts the unlock, and tick drives the
 * states on the server. The states run CLOSED → OPENING → OPEN → DESPAWNING, and a CLOSED crate
 * left idle can skip straight to DESPAWNING. Tier, state, state start tick, seconds left and boss
 * name are synced entity data so clients can show them. The two countdowns, the opener and the
 * container live only on the server and are kept in the save tag.
 */
package com.zalrabex.addons.entity.boss;

import com.zalrabex.addons.config.BossArenaConfig;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

public class BossRewardCrateEntity extends Entity {

    /**
     * Values stored in DATA_STATE; loading clamps a saved state into 0..3, and tick discards the
     * crate on any value it does not know.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_DESPAWNING = 3;

    /**
     * DATA_STATE_START_TICK holds tickCount at the last state change, and tick measures elapsed
     * time from it; DATA_DESPAWN_SECONDS is the rounded-up seconds mirror of despawnTimerTicks.
     */
    private static final EntityDataAccessor<Integer> DATA_TIER = SynchedEntityData.defineId(BossRewardCrateEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(BossRewardCrateEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_STATE_START_TICK = SynchedEntityData.defineId(BossRewardCrateEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_DESPAWN_SECONDS = SynchedEntityData.defineId(BossRewardCrateEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_BOSS_NAME = SynchedEntityData.defineId(BossRewardCrateEntity.class, EntityDataSerializers.STRING);

    /**
     * Indexed by getTier() - 1, so tiers 1..4 map to indices 0..3; the clamp in getTier keeps the
     * index in range.
     */
    private static final DustParticleOptions[] TIER_PARTICLES = new DustParticleOptions[]{
            new DustParticleOptions(new Vector3f(0.25F, 0.90F, 0.45F), 1.35F),
            new DustParticleOptions(new Vector3f(0.96F, 0.72F, 0.16F), 1.35F),
            new DustParticleOptions(new Vector3f(0.95F, 0.20F, 0.25F), 1.45F),
            new DustParticleOptions(new Vector3f(0.76F, 0.35F, 0.98F), 1.55F)
    };

    /**
     * 27 slots match ChestMenu.threeRows; an open menu stays valid only while the crate exists, is
     * OPEN and the player is within 10 blocks (100 is 10 squared).
     */
    private final SimpleContainer lootContainer = new SimpleContainer(27) {
        @Override
        public boolean stillValid(Player player) {
            return !BossRewardCrateEntity.this.isRemoved()
                    && BossRewardCrateEntity.this.getCrateState() == STATE_OPEN
                    && player.distanceToSqr(BossRewardCrateEntity.this) <= 100.0;
        }
    };

    /**
     * Counts down only in OPEN; 1800 ticks is 90 s, which matches the default of
     * DATA_DESPAWN_SECONDS.
     */
    private int despawnTimerTicks = 20 * 90;
    /**
     * Counts down only while CLOSED; 6000 ticks is 300 s before an unopened crate starts
     * despawning, and configure does not reset it.
     */
    private int idleDespawnTicks = 20 * 300;
    /**
     * Player who started the unlock; used at the end of OPENING to open the menu for them
     * automatically.
     */
    @Nullable
    private UUID openerUuid;

    public BossRewardCrateEntity(EntityType<? extends BossRewardCrateEntity> type, Level level) {
        super(type, level);
        // Marks the entity as blocking block placement in its space.
        this.blocksBuilding = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Tier 4 stays in effect until configure or a loaded tag sets another one.
        builder.define(DATA_TIER, 4);
        builder.define(DATA_STATE, STATE_CLOSED);
        builder.define(DATA_STATE_START_TICK, 0);
        builder.define(DATA_DESPAWN_SECONDS, 90);
        builder.define(DATA_BOSS_NAME, "Boss");
    }

    /**
     * Case and surrounding spaces are ignored, so " keter " becomes "KETER" → 3; null or any
     * unlisted class gives 2.
     */
    public static int tierForScpClass(String scpClass) {
        if (scpClass == null) {
            return 2;
        }
        return switch (scpClass.trim().toUpperCase(Locale.ROOT)) {
            case "SAFE" -> 1;
            case "KETER" -> 3;
            case "APOLLYON" -> 4;
            default -> 2;
        };
    }

    /**
     * Resets the crate to CLOSED and restarts its state tick. Example: despawnSeconds 10 is raised
     * to 15, giving 300 ticks. A stack of 100 items with max stack 64 fills two slots, 64 and 36.
     * Rewards that do not fit in 27 slots are not placed.
     */
    public void configure(int tier, String bossName, List<ItemStack> rewards, int despawnSeconds) {
        int safeTier = Mth.clamp(tier, 1, 4);
        this.entityData.set(DATA_TIER, safeTier);
        this.entityData.set(DATA_BOSS_NAME, (bossName == null || bossName.isBlank()) ? "Boss" : bossName);
        this.entityData.set(DATA_STATE, STATE_CLOSED);
        this.entityData.set(DATA_STATE_START_TICK, this.tickCount);

        int secs = Math.max(15, despawnSeconds);
        this.despawnTimerTicks = secs * 20;
        this.entityData.set(DATA_DESPAWN_SECONDS, secs);

        this.lootContainer.clearContent();
        if (rewards == null) {
            return;
        }

        int slot = 0;
        for (ItemStack raw : rewards) {
            if (raw == null || raw.isEmpty()) {
                continue;
            }
            // Works on a copy so that split does not shrink the caller's stacks.
            ItemStack stack = raw.copy();
            while (!stack.isEmpty() && slot < this.lootContainer.getContainerSize()) {
                int take = Math.min(stack.getCount(), stack.getMaxStackSize());
                this.lootContainer.setItem(slot++, stack.split(take));
            }
            // Stops once every slot is filled; later rewards are skipped.
            if (slot >= this.lootContainer.getContainerSize()) {
                break;
            }
        }
    }

    public int getTier() {
        // Clamps again so that a bad synced value cannot index TIER_PARTICLES out of range.
        return Mth.clamp(this.entityData.get(DATA_TIER), 1, 4);
    }

    public int getCrateState() {
        return this.entityData.get(DATA_STATE);
    }

    public int getStateStartTick() {
        return this.entityData.get(DATA_STATE_START_TICK);
    }

    public int getDespawnSecondsRemaining() {
        return Math.max(0, this.entityData.get(DATA_DESPAWN_SECONDS));
    }

    public String getBossName() {
        return this.entityData.get(DATA_BOSS_NAME);
    }

    public int getOpenAnimDurationTicks() {
        // Both durations end after the elapsed 28 sound cue in tick.
        return getTier() == 4 ? 42 : 40;
    }

    /**
     * Writing the start tick together with the state makes elapsed restart from 0 in each new
     * state.
     */
    private void setCrateState(int state) {
        this.entityData.set(DATA_STATE, state);
        this.entityData.set(DATA_STATE_START_TICK, this.tickCount);
    }

    @Override
    public boolean isPickable() {
        // Being pickable lets players target the crate to interact with it.
        return !this.isRemoved();
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Always reports no damage, so the crate cannot be hurt.
        return false;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        if (this.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }

        int state = getCrateState();
        if (state == STATE_CLOSED) {
            this.openerUuid = sp.getUUID();
            setCrateState(STATE_OPENING);

            if (this.level() instanceof ServerLevel sl) {
                sl.playSound(null, this.blockPosition(), SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.1F, 1.15F);
                sl.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.2F, 1.1F);
                sl.sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY() + 1.2, this.getZ(), 28, 0.7, 0.8, 0.7, 0.45);

                // Sends the message to players inside the crate's block box, grown by 24 blocks on
                // every side.
                for (ServerPlayer near : sl.getEntitiesOfClass(ServerPlayer.class, new AABB(this.blockPosition()).inflate(24.0))) {
                    near.displayClientMessage(Component.translatable("actionbar.minefield.crate.unlocking", sp.getName().getString())
                            .withStyle(ChatFormatting.GOLD), true);
                }
            }

            return InteractionResult.CONSUME;
        }

        if (state == STATE_OPEN) {
            openLootMenu(sp);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.CONSUME;
    }

    /**
     * The menu works on lootContainer itself, so items taken there leave the crate, and every
     * viewer shares the same slots.
     */
    private void openLootMenu(ServerPlayer sp) {
        sp.openMenu(new SimpleMenuProvider(
                (syncId, inv, p) -> ChestMenu.threeRows(syncId, inv, this.lootContainer),
                Component.translatable("gui.minefield.crate.title", getBossName())
        ));
    }

    @Override
    public void tick() {
        super.tick();

        if (!(this.level() instanceof ServerLevel sl)) {
            return;
        }

        int state = getCrateState();
        int elapsed = Math.max(0, this.tickCount - getStateStartTick());
        DustParticleOptions tierDust = TIER_PARTICLES[getTier() - 1];

        switch (state) {
            case STATE_CLOSED -> {
                // Every 4 ticks the angle advances 0.25 rad per tick, so one orbit of radius 0.95
                // takes about 25 ticks. The height climbs 0.04 per tick from 0.35 to 1.11 and
                // wraps every 20 ticks.
                if (this.tickCount % 4 == 0) {
                    double ang = this.tickCount * 0.25;
                    sl.sendParticles(tierDust, this.getX() + Math.cos(ang) * 0.95, this.getY() + 0.35 + (this.tickCount % 20) * 0.04, this.getZ() + Math.sin(ang) * 0.95, 1, 0.05, 0.05, 0.05, 0.0);
                    sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.1, this.getZ(), 1, 0.55, 0.45, 0.55, 0.01);
                }

                this.idleDespawnTicks--;
                if (this.idleDespawnTicks <= 0) {
                    setCrateState(STATE_DESPAWNING);
                }
            }
            case STATE_OPENING -> {
                sl.sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY() + 1.1, this.getZ(), 4, 0.55, 0.5, 0.55, 0.25);
                if (elapsed % 2 == 0) {
                    sl.sendParticles(tierDust, this.getX(), this.getY() + 0.90, this.getZ(), 3, 0.65, 0.40, 0.65, 0.02);
                }

                // elapsed equals 16 and 28 only once per OPENING, so each sound cue plays a single
                // time.
                if (elapsed == 16) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 1.2F, 1.25F);
                    sl.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.BLOCKS, 1.1F, 1.3F);
                } else if (elapsed == 28) {
                    sl.playSound(null, this.blockPosition(), SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 1.3F, 0.92F);
                    sl.playSound(null, this.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 1.15F);
                    sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, this.getX(), this.getY() + 1.1, this.getZ(), 36, 0.6, 0.7, 0.6, 0.28);
                    sl.sendParticles(ParticleTypes.FIREWORK, this.getX(), this.getY() + 1.3, this.getZ(), 22, 0.5, 0.6, 0.5, 0.16);
                }

                // Moves to OPEN after 40 ticks, or 42 for tier 4.
                if (elapsed >= getOpenAnimDurationTicks()) {
                    setCrateState(STATE_OPEN);
                    sl.playSound(null, this.blockPosition(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.BLOCKS, 0.85F, 1.2F);

                    // Auto-open the loot for the player who unlocked the crate, if still nearby.
                    if (this.openerUuid != null) {
                        ServerPlayer opener = sl.getServer().getPlayerList().getPlayer(this.openerUuid);
                        // The opener must be in this level and within 24 blocks (576 squared) for
                        // the menu to open.
                        if (opener != null && opener.level() == sl && opener.distanceToSqr(this) <= 24.0 * 24.0) {
                            openLootMenu(opener);
                        }
                    }
                }
            }
            case STATE_OPEN -> {
                if (this.tickCount % 5 == 0) {
                    sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.05, this.getZ(), 2, 0.4, 0.25, 0.4, 0.04);
                    sl.sendParticles(tierDust, this.getX(), this.getY() + 0.95, this.getZ(), 2, 0.5, 0.2, 0.5, 0.02);
                }

                // Once the crate is emptied, the remaining time is cut to at most 15 s (300
                // ticks); a shorter time is left alone.
                if (this.lootContainer.isEmpty() && this.despawnTimerTicks > 20 * 15) {
                    this.despawnTimerTicks = 20 * 15;
                }

                this.despawnTimerTicks--;
                // Adding 19 before dividing rounds up: 21 ticks → 2 s, 20 → 1, 1 → 1, 0 → 0; the
                // synced value is written only when the whole second changes.
                int secsLeft = Math.max(0, (this.despawnTimerTicks + 19) / 20);
                if (this.entityData.get(DATA_DESPAWN_SECONDS) != secsLeft) {
                    this.entityData.set(DATA_DESPAWN_SECONDS, secsLeft);
                }

                if (this.despawnTimerTicks <= 0) {
                    setCrateState(STATE_DESPAWNING);
                    sl.playSound(null, this.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0F, 0.85F);
                }
            }
            case STATE_DESPAWNING -> {
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + 0.80, this.getZ(), 10, 0.55, 0.55, 0.55, 0.15);
                sl.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.60, this.getZ(), 4, 0.4, 0.3, 0.4, 0.03);
                // The vanish effect runs for 20 ticks before the entity is removed.
                if (elapsed >= 20) {
                    this.discard();
                }
            }
            default -> this.discard();
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Tier")) {
            this.entityData.set(DATA_TIER, Mth.clamp(tag.getInt("Tier"), 1, 4));
        }
        if (tag.contains("CrateState")) {
            this.entityData.set(DATA_STATE, Mth.clamp(tag.getInt("CrateState"), 0, 3));
        }
        this.entityData.set(DATA_STATE_START_TICK, this.tickCount);
        if (tag.contains("DespawnTicks")) {
            this.despawnTimerTicks = Math.max(20, tag.getInt("DespawnTicks"));
        } else {
            this.despawnTimerTicks = Math.max(15, BossArenaConfig.get().crateDespawnSeconds) * 20;
        }
        this.entityData.set(DATA_DESPAWN_SECONDS, Math.max(0, (this.despawnTimerTicks + 19) / 20));
        if (tag.contains("IdleDespawnTicks")) {
            this.idleDespawnTicks = Math.max(20, tag.getInt("IdleDespawnTicks"));
        }
        if (tag.contains("BossName")) {
            this.entityData.set(DATA_BOSS_NAME, tag.getString("BossName"));
        }
        if (tag.hasUUID("Opener")) {
            this.openerUuid = tag.getUUID("Opener");
        }

        // Slots absent from the tag stay empty, so the container ends up matching the saved items.
        NonNullList<ItemStack> items = NonNullList.withSize(this.lootContainer.getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, this.registryAccess());
        for (int i = 0; i < items.size(); i++) {
            this.lootContainer.setItem(i, items.get(i));
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Tier", getTier());
        tag.putInt("CrateState", getCrateState());
        tag.putInt("DespawnTicks", this.despawnTimerTicks);
        tag.putInt("IdleDespawnTicks", this.idleDespawnTicks);
        tag.putString("BossName", getBossName());
        if (this.openerUuid != null) {
            tag.putUUID("Opener", this.openerUuid);
        }

        NonNullList<ItemStack> items = NonNullList.withSize(this.lootContainer.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < this.lootContainer.getContainerSize(); i++) {
            items.set(i, this.lootContainer.getItem(i));
        }
        ContainerHelper.saveAllItems(tag, items, this.registryAccess());
    }
}
