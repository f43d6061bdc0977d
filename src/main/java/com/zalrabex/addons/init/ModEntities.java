/*
 * Declares the mod's entity types in one deferred register and supplies attribute sets for the mob
 * types. Each type is built inside a supplier, so its EntityType object is only created after the
 * register is attached to the mod event bus through register and the registry event fires. Until
 * then the static holders exist but are unbound. The seven volcanic skeleton types come from one
 * helper that bakes a SkeletonRole into each type's factory and hitbox, and getSkeletonTypeForRole
 * maps a role back to its type. registerAttributes runs later on the mod bus and reads the bound
 * holders.
 */
package com.zalrabex.addons.init;

import com.zalrabex.addons.entity.BalloonEntity;
import com.zalrabex.addons.entity.boss.AlocDemonicMechEntity;
import com.zalrabex.addons.entity.boss.AmondeSkeletonBossEntity;
import com.zalrabex.addons.entity.boss.AmondeSkeletonMinionEntity;
import com.zalrabex.addons.entity.boss.AwakenedArcherBossEntity;
import com.zalrabex.addons.entity.boss.AwakenedWarriorBossEntity;
import com.zalrabex.addons.entity.boss.BossProjectileEntity;
import com.zalrabex.addons.entity.boss.BossRewardCrateEntity;
import com.zalrabex.addons.entity.boss.BossVfxEntity;
import com.zalrabex.addons.entity.boss.FuracasBossEntity;
import com.zalrabex.addons.entity.boss.IllusionistBossEntity;
import com.zalrabex.addons.entity.boss.IllusionistRabbitEntity;
import com.zalrabex.addons.entity.boss.SkeletonRole;
import com.zalrabex.addons.entity.boss.VolcanicSkeletonEntity;
import com.zalrabex.addons.entity.boss.WarlordKraganEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.MOD)
public class ModEntities {
    /**
     * This must be declared before every holder field. Static fields initialise in source order,
     * and each register call below dereferences this field, including the calls inside
     * registerSkeleton. Moving it lower would hit a null during class initialisation.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "minefield_mods_addons");

    /**
     * sized takes width and then height in blocks, clientTrackingRange is in chunks, and
     * updateInterval is in ticks, so 1 sends position updates every tick. The string passed to
     * build repeats the registry id.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BalloonEntity>> BALLOON =
            ENTITIES.register("balloon", () -> EntityType.Builder.of(BalloonEntity::new, MobCategory.MISC)
                    .sized(0.95f, 1.55f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .build("balloon"));

    /**
     * This is a MONSTER type, unlike the MISC entries, so it counts toward the hostile mob
     * category. Like every MONSTER type here, it also needs an entry in registerAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WarlordKraganEntity>> WARLORD_KRAGAN =
            ENTITIES.register("warlord_kragan", () -> EntityType.Builder.of(WarlordKraganEntity::new, MobCategory.MONSTER)
                    .sized(1.85f, 5.4f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .fireImmune()
                    .build("warlord_kragan"));

    // ── Volcanic Skeleton variants ───────────────────────────────────────────
    private static DeferredHolder<EntityType<?>, EntityType<VolcanicSkeletonEntity>> registerSkeleton(String id, SkeletonRole role) {
        // Each call creates a separate EntityType whose factory lambda captures role. For example,
        // every entity spawned from volcanic_tank is constructed with SkeletonRole.TANK and takes
        // that role's width and height as its hitbox. Skeletons use updateInterval 2, sending
        // updates every second tick rather than every tick like the bosses.
        return ENTITIES.register(id, () -> EntityType.Builder.<VolcanicSkeletonEntity>of(
                (type, level) -> new VolcanicSkeletonEntity(type, level, role), MobCategory.MONSTER)
                .sized(role.getWidth(), role.getHeight())
                .clientTrackingRange(10)
                .updateInterval(2)
                .fireImmune()
                .build(id));
    }
    /**
     * These seven ids and roles must stay in step with getSkeletonTypeForRole and
     * registerAttributes. A variant added here but not there would have no role lookup or no
     * attributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VolcanicSkeletonEntity>> VOLCANIC_FOOTMAN   = registerSkeleton("volcanic_footman",   SkeletonRole.FOOTMAN);
    public static final DeferredHolder<EntityType<?>, EntityType<VolcanicSkeletonEntity>> VOLCANIC_SWORDMAN  = registerSkeleton("volcanic_swordman",  SkeletonRole.SWORDMAN);
    public static final DeferredHolder<EntityType<?>, EntityType<VolcanicSkeletonEntity>> VOLCANIC_WARRIOR   = registerSkeleton("volcanic_warrior",   SkeletonRole.WARRIOR);
    public static final DeferredHolder<EntityType<?>, EntityType<VolcanicSkeletonEntity>> VOLCANIC_HALBERDIER = registerSkeleton("volcanic_halberdier", SkeletonRole.HALBERDIER);
    public static final DeferredHolder<EntityType<?>, EntityType<VolcanicSkeletonEntity>> VOLCANIC_TANK       = registerSkeleton("volcanic_tank",       SkeletonRole.TANK);
    public static final DeferredHolder<EntityType<?>, EntityType<VolcanicSkeletonEntity>> VOLCANIC_ARCHER     = registerSkeleton("volcanic_archer",     SkeletonRole.ARCHER);
    public static final DeferredHolder<EntityType<?>, EntityType<VolcanicSkeletonEntity>> VOLCANIC_WIZARD     = registerSkeleton("volcanic_wizard",     SkeletonRole.WIZARD);

    /** Returns the registered EntityType for a given skeleton role. */
    public static EntityType<VolcanicSkeletonEntity> getSkeletonTypeForRole(SkeletonRole role) {
        // A switch expression over an enum must cover every constant, so adding a SkeletonRole
        // without a case here stops compilation. Calling get() before the registry event has bound
        // the holders fails, so this is only usable after registration.
        return switch (role) {
            case FOOTMAN   -> VOLCANIC_FOOTMAN.get();
            case SWORDMAN  -> VOLCANIC_SWORDMAN.get();
            case WARRIOR   -> VOLCANIC_WARRIOR.get();
            case HALBERDIER -> VOLCANIC_HALBERDIER.get();
            case TANK      -> VOLCANIC_TANK.get();
            case ARCHER    -> VOLCANIC_ARCHER.get();
            case WIZARD    -> VOLCANIC_WIZARD.get();
        };
    }

    /**
     * The projectile, crate and visual-effect types are MISC and, like the balloon, get no entry
     * in registerAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BossProjectileEntity>> BOSS_PROJECTILE =
            ENTITIES.register("boss_projectile", () -> EntityType.Builder.of(BossProjectileEntity::new, MobCategory.MISC)
                    .sized(0.75f, 0.75f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .build("boss_projectile"));

    public static final DeferredHolder<EntityType<?>, EntityType<BossRewardCrateEntity>> BOSS_REWARD_CRATE =
            ENTITIES.register("boss_reward_crate", () -> EntityType.Builder.of(BossRewardCrateEntity::new, MobCategory.MISC)
                    .sized(1.65f, 1.55f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .fireImmune()
                    .build("boss_reward_crate"));

    /**
     * This tracks to 12 chunks, farther than the projectile and crate at 10 and equal to most
     * bosses.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BossVfxEntity>> BOSS_VFX =
            ENTITIES.register("boss_vfx", () -> EntityType.Builder.of(BossVfxEntity::new, MobCategory.MISC)
                    .sized(1.0f, 1.0f)
                    .clientTrackingRange(12)
                    .updateInterval(1)
                    .fireImmune()
                    .build("boss_vfx"));

    // ── Bosses ─────────────────────────────────────────────────────────────

    public static final DeferredHolder<EntityType<?>, EntityType<FuracasBossEntity>> FURACAS =
            ENTITIES.register("furacas", () -> EntityType.Builder.of(FuracasBossEntity::new, MobCategory.MONSTER)
                    .sized(1.8f, 3.2f).clientTrackingRange(12).updateInterval(1).fireImmune().build("furacas"));

    public static final DeferredHolder<EntityType<?>, EntityType<AwakenedWarriorBossEntity>> AWAKENED_WARRIOR =
            ENTITIES.register("awakened_warrior", () -> EntityType.Builder.of(AwakenedWarriorBossEntity::new, MobCategory.MONSTER)
                    .sized(1.1f, 2.3f).clientTrackingRange(12).updateInterval(1).fireImmune().build("awakened_warrior"));

    public static final DeferredHolder<EntityType<?>, EntityType<AmondeSkeletonBossEntity>> AMONDE_SKELETON_BOSS =
            ENTITIES.register("amonde_skeleton_boss", () -> EntityType.Builder.of(AmondeSkeletonBossEntity::new, MobCategory.MONSTER)
                    .sized(2.6f, 4.4f).clientTrackingRange(12).updateInterval(1).fireImmune().build("amonde_skeleton_boss"));

    /**
     * The minion and the rabbit, like the skeleton variants, use updateInterval 2 and a tracking
     * range of 10. The bosses around them use 1 and 12.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AmondeSkeletonMinionEntity>> AMONDE_SKELETON_MINION =
            ENTITIES.register("amonde_skeleton_minion", () -> EntityType.Builder.of(AmondeSkeletonMinionEntity::new, MobCategory.MONSTER)
                    .sized(0.75f, 1.9f).clientTrackingRange(10).updateInterval(2).fireImmune().build("amonde_skeleton_minion"));

    /**
     * The mech has the widest hitbox here, at 4.2 blocks, and the longest tracking range, at 14
     * chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AlocDemonicMechEntity>> ALOC_DEMONIC_MECH =
            ENTITIES.register("aloc_demonic_mech", () -> EntityType.Builder.of(AlocDemonicMechEntity::new, MobCategory.MONSTER)
                    .sized(4.2f, 5.2f).clientTrackingRange(14).updateInterval(1).fireImmune().build("aloc_demonic_mech"));

    public static final DeferredHolder<EntityType<?>, EntityType<IllusionistBossEntity>> BL_ILLUSIONIST =
            ENTITIES.register("bl_illusionist", () -> EntityType.Builder.of(IllusionistBossEntity::new, MobCategory.MONSTER)
                    .sized(1.6f, 4.2f).clientTrackingRange(12).updateInterval(1).fireImmune().build("bl_illusionist"));

    public static final DeferredHolder<EntityType<?>, EntityType<IllusionistRabbitEntity>> ILLUSIONIST_RABBIT =
            ENTITIES.register("illusionist_rabbit", () -> EntityType.Builder.of(IllusionistRabbitEntity::new, MobCategory.MONSTER)
                    .sized(0.75f, 1.2f).clientTrackingRange(10).updateInterval(2).fireImmune().build("illusionist_rabbit"));

    public static final DeferredHolder<EntityType<?>, EntityType<AwakenedArcherBossEntity>> AWAKENED_ARCHER =
            ENTITIES.register("awakened_archer", () -> EntityType.Builder.of(AwakenedArcherBossEntity::new, MobCategory.MONSTER)
                    .sized(1.1f, 2.2f).clientTrackingRange(12).updateInterval(1).fireImmune().build("awakened_archer"));

    /**
     * Each of the sixteen MONSTER types registered above gets exactly one entry here. A new mob
     * type needs its own line as well. Each holder's get() is safe here because this event fires
     * after registration.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(WARLORD_KRAGAN.get(), WarlordKraganEntity.createAttributes().build());
        // All seven skeleton variants receive the same base attribute set from
        // VolcanicSkeletonEntity.createAttributes, so attributes do not differ by role. Each line
        // builds a fresh instance rather than sharing one.
        event.put(VOLCANIC_FOOTMAN.get(), VolcanicSkeletonEntity.createAttributes().build());
        event.put(VOLCANIC_SWORDMAN.get(), VolcanicSkeletonEntity.createAttributes().build());
        event.put(VOLCANIC_WARRIOR.get(), VolcanicSkeletonEntity.createAttributes().build());
        event.put(VOLCANIC_HALBERDIER.get(), VolcanicSkeletonEntity.createAttributes().build());
        event.put(VOLCANIC_TANK.get(), VolcanicSkeletonEntity.createAttributes().build());
        event.put(VOLCANIC_ARCHER.get(), VolcanicSkeletonEntity.createAttributes().build());
        event.put(VOLCANIC_WIZARD.get(), VolcanicSkeletonEntity.createAttributes().build());
        event.put(FURACAS.get(), FuracasBossEntity.createAttributes().build());
        event.put(AWAKENED_WARRIOR.get(), AwakenedWarriorBossEntity.createAttributes().build());
        event.put(AMONDE_SKELETON_BOSS.get(), AmondeSkeletonBossEntity.createAttributes().build());
        event.put(AMONDE_SKELETON_MINION.get(), AmondeSkeletonMinionEntity.createAttributes().build());
        event.put(ALOC_DEMONIC_MECH.get(), AlocDemonicMechEntity.createAttributes().build());
        event.put(BL_ILLUSIONIST.get(), IllusionistBossEntity.createAttributes().build());
        event.put(ILLUSIONIST_RABBIT.get(), IllusionistRabbitEntity.createAttributes().build());
        event.put(AWAKENED_ARCHER.get(), AwakenedArcherBossEntity.createAttributes().build());
    }

    /**
     * This attaches the register to the given bus, which has to be the mod event bus. The call
     * must happen during mod construction, before registry events fire, or none of the holders
     * above ever bind.
     */
    public static void register(IEventBus eventBus) {
        ENTITIES.register(eventBus);
    }
}
