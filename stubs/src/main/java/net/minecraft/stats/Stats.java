// Stand-in for Minecraft's net.minecraft.stats.Stats (1.21.1): the custom statistics the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class Stats {
    public static final StatType<ResourceLocation> CUSTOM = new StatType<>();
    public static final StatType<Block> BLOCK_MINED = new StatType<>();
    public static final StatType<Item> ITEM_CRAFTED = new StatType<>();
    public static final ResourceLocation PLAY_TIME = id("play_time");
    public static final ResourceLocation WALK_ONE_CM = id("walk_one_cm");
    public static final ResourceLocation SPRINT_ONE_CM = id("sprint_one_cm");
    public static final ResourceLocation CROUCH_ONE_CM = id("crouch_one_cm");
    public static final ResourceLocation HORSE_ONE_CM = id("horse_one_cm");
    public static final ResourceLocation PIG_ONE_CM = id("pig_one_cm");
    public static final ResourceLocation STRIDER_ONE_CM = id("strider_one_cm");
    public static final ResourceLocation MINECART_ONE_CM = id("minecart_one_cm");
    public static final ResourceLocation BOAT_ONE_CM = id("boat_one_cm");
    public static final ResourceLocation AVIATE_ONE_CM = id("aviate_one_cm");
    public static final ResourceLocation FLY_ONE_CM = id("fly_one_cm");
    public static final ResourceLocation SWIM_ONE_CM = id("swim_one_cm");
    public static final ResourceLocation WALK_ON_WATER_ONE_CM = id("walk_on_water_one_cm");
    public static final ResourceLocation WALK_UNDER_WATER_ONE_CM = id("walk_under_water_one_cm");
    public static final ResourceLocation CLIMB_ONE_CM = id("climb_one_cm");
    public static final ResourceLocation MOB_KILLS = id("mob_kills");
    public static final ResourceLocation PLAYER_KILLS = id("player_kills");
    public static final ResourceLocation DEATHS = id("deaths");
    public static final ResourceLocation DAMAGE_DEALT = id("damage_dealt");
    public static final ResourceLocation DAMAGE_TAKEN = id("damage_taken");
    public static final ResourceLocation JUMP = id("jump");
    public static final ResourceLocation TIME_SINCE_DEATH = id("time_since_death");

    private Stats() {}

    /**
     * Only builds the id; the real class also registers each custom stat in the custom-stat
     * registry and creates its Stat with a display formatter.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
