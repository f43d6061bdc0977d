/*
 * Declares the mod's sound events through one NeoForge deferred register under the
 * "minefield_mods_addons" namespace, with each public field a supplier that resolves to its
 * SoundEvent once registration has run. Most fields go through the private name-based helper, and
 * a few build the same kind of entry inline. The register only joins the game when the public
 * register(IEventBus) method is called with the mod event bus, so none of these suppliers should
 * be read before that.
 */
package com.zalrabex.addons;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModSounds {
    /**
     * Must stay declared above every sound field: static fields initialize top to bottom, so a
     * field whose initializer calls register(String) before this is assigned would hit a null
     * register. The registry name and the sound ID path of each entry both use this namespace.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "minefield_mods_addons");

    /**
     * Each sound uses one string as both its registry name and the path of its sound ID, so
     * renaming it here changes the ID the sound is looked up by.
     */
    public static final Supplier<SoundEvent> EVACUATION_ALERT =
            register("evacuation_alert");
    public static final Supplier<SoundEvent> SCP_ALERT =
            register("scp_alert");
    public static final Supplier<SoundEvent> TALK_SCP_049_1 =
            register("talk_scp_049_1");

    /**
     * Built inline rather than through register(String), but the result is the same: a
     * variable-range event whose ID path equals the registry name.
     */
    public static final Supplier<SoundEvent> TALK_SCP_049_2 =
            SOUND_EVENTS.register("talk_scp_049_2", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "talk_scp_049_2")));


    public static final Supplier<SoundEvent> TALK_SCP_049_3 =
            SOUND_EVENTS.register("talk_scp_049_3", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "talk_scp_049_3")));

    public static final Supplier<SoundEvent> TALK_SCP_049_4 =
            SOUND_EVENTS.register("talk_scp_049_4", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "talk_scp_049_4")));


    public static final Supplier<SoundEvent> TALK_SCP_049_5 =
            SOUND_EVENTS.register("talk_scp_049_5", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "talk_scp_049_5")));
    public static final Supplier<SoundEvent> NUCLEAR_DESTRUCTION_ACTIVATED = SOUND_EVENTS.register(
            "nuclear_destruction_activated",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "nuclear_destruction_activated")
            )
    );
    public static final Supplier<SoundEvent> PURGA_ALERT = register("purga_alert");
    /**
     * Hyphenated names are kept as written: the field name swaps hyphens for underscores, but the
     * registered ID keeps the hyphens.
     */
    public static final Supplier<SoundEvent> DESC_COMP = register("desc-comp");
    public static final Supplier<SoundEvent> DESC_30_S = register("desc-30-s");
    public static final Supplier<SoundEvent> CHAOS_INSUR = register("chaos-insur");
    public static final Supplier<SoundEvent> SECURITY_FORCE = register("security-force");
    public static final Supplier<SoundEvent> PROBLEM_CONTROL = register("problem-control");
    public static final Supplier<SoundEvent> HELP = register("help");
    public static final Supplier<SoundEvent> GUARD_NO = register("guard-no");
    public static final Supplier<SoundEvent> SCP_106 = register("scp-106");
    public static final Supplier<SoundEvent> PURGA2 = register("purga2");

    public static final Supplier<SoundEvent> V020A = register("v020a");
    public static final Supplier<SoundEvent> V020D = register("v020d");


    public static final Supplier<SoundEvent> WARRIOR_SLASH = register("warrior_slash");

    public static final Supplier<SoundEvent> WARRIOR_SLASH_ULT = register("warrior_slash_ult");

    public static final Supplier<SoundEvent> WARRIOR_PIERCE = register("warrior_pierce");
    public static final Supplier<SoundEvent> WARRIOR_AIRDASH = register("warrior_airdash");
    public static final Supplier<SoundEvent> WARRIOR_CHARGE = register("warrior_charge");
    public static final Supplier<SoundEvent> WARRIOR_STOMP = register("warrior_stomp");
    public static final Supplier<SoundEvent> WARRIOR_STOMP_CHARGE = register("warrior_stomp_charge");
    public static final Supplier<SoundEvent> WARRIOR_ULT_STOMP = register("warrior_ult_stomp");
    public static final Supplier<SoundEvent> WARRIOR_WHEEL_SPIN = register("warrior_wheel_spin");
    public static final Supplier<SoundEvent> WARRIOR_HIT_THUD = register("warrior_hit_thud");
    public static final Supplier<SoundEvent> WARRIOR_HIT_BIG = register("warrior_hit_big");
    public static final Supplier<SoundEvent> WARRIOR_MOVE = register("warrior_move");
    public static final Supplier<SoundEvent> WARRIOR_RUPTURE_QUICK = register("warrior_rupture_quick");
    public static final Supplier<SoundEvent> WARRIOR_RUPTURE_BIG = register("warrior_rupture_big");

    // Illusionist Sounds
    public static final Supplier<SoundEvent> ILLUSIONIST_SWING_DAGGER = register("illusionist_swing_dagger");
    public static final Supplier<SoundEvent> ILLUSIONIST_WHOOSH = register("illusionist_whoosh");
    public static final Supplier<SoundEvent> ILLUSIONIST_BOX = register("illusionist_box");
    public static final Supplier<SoundEvent> ILLUSIONIST_CARDS_FELL = register("illusionist_cards_fell");
    public static final Supplier<SoundEvent> ILLUSIONIST_CARDS_WHOOSH = register("illusionist_cards_whoosh");
    public static final Supplier<SoundEvent> ILLUSIONIST_CIRCUS_FOCUS = register("illusionist_circus_focus");
    public static final Supplier<SoundEvent> ILLUSIONIST_SUMMON_RABBITS = register("illusionist_summon_rabbits");
    public static final Supplier<SoundEvent> ILLUSIONIST_REGENERATION = register("illusionist_regeneration");
    public static final Supplier<SoundEvent> ILLUSIONIST_MAGICAL_RAY = register("illusionist_magical_ray");
    public static final Supplier<SoundEvent> ILLUSIONIST_CARD = register("illusionist_card");
    public static final Supplier<SoundEvent> ILLUSIONIST_MAGICAL_DEATH = register("illusionist_magical_death");

    // Played by the client when a waypoint arrives (network/ClientHandler)
    public static final Supplier<SoundEvent> NEW_WAYPOINT = register("new_waypoint");

    /**
     * Registers a variable-range sound, whose hearing distance scales with the volume it is played
     * at. The name is used both as the registry key and as the ID path under the namespace.
     */
    private static Supplier<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", name)
        ));
    }

    /**
     * Overload of the name-based helper that hooks the deferred register into the given bus. It
     * has to run during mod construction, before the registry events fire, or none of the sounds
     * above get registered.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
