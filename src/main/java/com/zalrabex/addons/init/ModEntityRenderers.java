/*
 * Binds each entity type from ModEntities, plus the crate chest block entity, to the client
 * renderer that draws it. It runs once on the mod bus during client setup and resolves every
 * holder with get(), so the types must already be registered. Most bosses share
 * GenericBossModelRenderer, configured per boss by a lambda. The balloon, Kragan, skeletons,
 * projectile, crate, effects, minion and rabbit have dedicated renderer classes.
 */
package com.zalrabex.addons.init;

import com.zalrabex.addons.client.renderer.BalloonEntityRenderer;
import com.zalrabex.addons.client.renderer.boss.AmondeSkeletonMinionRenderer;
import com.zalrabex.addons.client.renderer.boss.BossProjectileRenderer;
import com.zalrabex.addons.client.renderer.boss.BossRewardCrateRenderer;
import com.zalrabex.addons.client.renderer.boss.BossVfxRenderer;
import com.zalrabex.addons.client.renderer.boss.CrateChestBlockEntityRenderer;
import com.zalrabex.addons.client.renderer.boss.GenericBossModelRenderer;
import com.zalrabex.addons.client.renderer.boss.IllusionistRabbitRenderer;
import com.zalrabex.addons.client.renderer.boss.VolcanicSkeletonRenderer;
import com.zalrabex.addons.client.renderer.boss.WarlordKraganRenderer;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Limiting this to the client distribution means a dedicated server never loads this class or the
 * renderer classes it references.
 */
@EventBusSubscriber(modid = "minefield_mods_addons", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModEntityRenderers {

    @SubscribeEvent
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Constructor references act as factories that take the renderer context supplied by the
        // event, rather than renderer instances built here.
        event.registerEntityRenderer(ModEntities.BALLOON.get(), BalloonEntityRenderer::new);

        event.registerEntityRenderer(ModEntities.WARLORD_KRAGAN.get(), WarlordKraganRenderer::new);

        // Volcanic Skeleton variants all share one renderer
        event.registerEntityRenderer(ModEntities.VOLCANIC_FOOTMAN.get(),   VolcanicSkeletonRenderer::new);
        // Each variant is a separate EntityType, so each needs its own line even though the
        // renderer class is the same. A variant left out here would have no renderer.
        event.registerEntityRenderer(ModEntities.VOLCANIC_SWORDMAN.get(),  VolcanicSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntities.VOLCANIC_WARRIOR.get(),   VolcanicSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntities.VOLCANIC_HALBERDIER.get(), VolcanicSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntities.VOLCANIC_TANK.get(),       VolcanicSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntities.VOLCANIC_ARCHER.get(),     VolcanicSkeletonRenderer::new);
        event.registerEntityRenderer(ModEntities.VOLCANIC_WIZARD.get(),     VolcanicSkeletonRenderer::new);

        event.registerEntityRenderer(ModEntities.BOSS_PROJECTILE.get(), BossProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.BOSS_REWARD_CRATE.get(), BossRewardCrateRenderer::new);
        event.registerEntityRenderer(ModEntities.BOSS_VFX.get(), BossVfxRenderer::new);

        // Boss renderers: model name, head bone, texture and scale
        event.registerEntityRenderer(ModEntities.FURACAS.get(), ctx -> new GenericBossModelRenderer<>(ctx,
            "furacas", "head",
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/entity/bosses/furacas.png"),
            1.45f));

        // Texture file names do not always follow the entity id. This boss uses boss_warrior.png,
        // and the skeleton boss and mech below use skeleton_boss.png and aloc_main.png.
        event.registerEntityRenderer(ModEntities.AWAKENED_WARRIOR.get(), ctx -> new GenericBossModelRenderer<>(ctx,
            "awakened_warrior", "h_head",
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/entity/bosses/boss_warrior.png"),
            0.95f));

        // Head bone names differ between models ("head", "h_head", "hi_head"), so a copied line
        // needs the bone name from the new boss's own model.
        event.registerEntityRenderer(ModEntities.AMONDE_SKELETON_BOSS.get(), ctx -> new GenericBossModelRenderer<>(ctx,
            "amonde_skeleton_boss", "hi_head",
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/entity/bosses/skeleton_boss.png"),
            2.1f));

        // The minion uses its own renderer class rather than the generic one configured for its
        // boss.
        event.registerEntityRenderer(ModEntities.AMONDE_SKELETON_MINION.get(), AmondeSkeletonMinionRenderer::new);

        event.registerEntityRenderer(ModEntities.ALOC_DEMONIC_MECH.get(), ctx -> new GenericBossModelRenderer<>(ctx,
            "aloc_demonic_mech", "head",
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/entity/bosses/aloc_main.png"),
            2.8f));

        event.registerEntityRenderer(ModEntities.BL_ILLUSIONIST.get(), ctx -> new GenericBossModelRenderer<>(ctx,
            "bl_illusionist", "h_head",
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/entity/bosses/bl_illusionist.png"),
            1.4f));

        event.registerEntityRenderer(ModEntities.ILLUSIONIST_RABBIT.get(), IllusionistRabbitRenderer::new);
        // This uses the same head bone name and 0.95 scale as the awakened warrior, with its own
        // model name and texture.
        event.registerEntityRenderer(ModEntities.AWAKENED_ARCHER.get(), ctx -> new GenericBossModelRenderer<>(ctx,
            "awakened_archer", "h_head",
            ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "textures/entity/bosses/boss_archer.png"),
            0.95f));

        // Block entity renderer for the crate chest
        event.registerBlockEntityRenderer(ModBlockEntities.CRATE_CHEST.get(), CrateChestBlockEntityRenderer::new);
    }
}
