// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityMobGriefingEvent: asks whether a mob (or no entity) may change the world; starts from the mobGriefing game rule.
package net.neoforged.neoforge.event.entity;

import org.jetbrains.annotations.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class EntityMobGriefingEvent extends EntityEvent {
    private boolean canGrief;

    public EntityMobGriefingEvent(Level level, @Nullable Entity entity) {
        super(entity);
        this.canGrief = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    public void setCanGrief(boolean canGrief) {
        this.canGrief = canGrief;
    }
}
