// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (1.21.1): the client's view of a dimension, reading blocks, entities and time from its server level.
package net.minecraft.client.multiplayer;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.scores.Scoreboard;

/**
 * Reads blocks, entities, time and the scoreboard straight from the server level, not from
 * received chunks; chunkAt always gives null.
 */
public class ClientLevel extends Level {
    private final ServerLevel serverLevel;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }

    /** The client has no server of its own. */
    @Nullable
    @Override
    public MinecraftServer getServer() { return null; }

    @Override
    public Scoreboard getScoreboard() { return serverLevel.getScoreboard(); }

    @Nullable
    @Override
    protected LevelChunk chunkAt(int chunkX, int chunkZ) { return null; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return serverLevel.getBlockState(pos); }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return serverLevel.getBlockEntity(pos); }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) { return serverLevel.getBrightness(layer, pos); }

    @Override
    public boolean isLoaded(BlockPos pos) { return serverLevel.isLoaded(pos); }

    @Override
    public long getGameTime() { return serverLevel.getGameTime(); }

    @Override
    public long getDayTime() { return serverLevel.getDayTime(); }

    @Override
    public List<? extends Player> players() { return serverLevel.players(); }

    @Override
    public List<Entity> allEntities() { return serverLevel.allEntities(); }

    /** A sound the local player makes plays on this client (the server sends it to everyone else). */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // x, y, z and source are ignored here, so the sound is not placed; Minecraft plays it at
        // that position.
        if (except == Minecraft.getInstance().player) {
            Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.getLocation(), volume, pitch));
        }
    }
}
