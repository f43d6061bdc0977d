// Stand-in for NeoForge's net.neoforged.neoforge.event.level.BlockEvent: events about one block position (break, place, trample, fluid, portal, tool use), each cancellable.
package net.neoforged.neoforge.event.level;

import java.util.List;
import org.jetbrains.annotations.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;

    protected BlockEvent(LevelAccessor level, BlockPos pos, BlockState state) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /** A player is about to break the block at pos. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            super(level, pos, state);
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** An entity (or nothing, e.g. a dispenser) places placedBlock at pos, against placedAgainst. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        @Nullable
        private final Entity entity;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, BlockState placedBlock, BlockState placedAgainst, @Nullable Entity entity) {
            super(level, pos, placedBlock);
            this.entity = entity;
        }

        @Nullable
        public Entity getEntity() {
            return entity;
        }
    }

    /** One placement that sets several blocks (beds, doors...); pos/state are the first of them. */
    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        public EntityMultiPlaceEvent(LevelAccessor level, List<BlockPos> positions, BlockState placedBlock, BlockState placedAgainst, @Nullable Entity entity) {
            super(level, positions.getFirst(), placedBlock, placedAgainst, entity);
        }
    }

    /** An entity landing on farmland is about to turn it into dirt. */
    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        public FarmlandTrampleEvent(Level level, BlockPos pos, BlockState state, float fallDistance, Entity entity) {
            super(level, pos, state);
        }
    }

    /** A fluid is about to set a block (e.g. lava and water making stone) at pos. */
    public static class FluidPlaceBlockEvent extends BlockEvent implements ICancellableEvent {
        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) {
            super(level, pos, level.getBlockState(pos));
        }
    }

    /** A nether portal is about to be lit at pos. */
    public static class PortalSpawnEvent extends BlockEvent implements ICancellableEvent {
        public PortalSpawnEvent(LevelAccessor level, BlockPos pos, BlockState state) {
            super(level, pos, state);
        }
    }

    /** A tool (hoe, axe, shovel...) is about to change the block at pos; the player may be null. */
    public static class BlockToolModificationEvent extends BlockEvent implements ICancellableEvent {
        @Nullable
        private final Player player;

        public BlockToolModificationEvent(LevelAccessor level, BlockPos pos, BlockState originalState, @Nullable Player player, ItemStack heldItem) {
            super(level, pos, originalState);
            this.player = player;
        }

        @Nullable
        public Player getPlayer() {
            return player;
        }
    }
}
