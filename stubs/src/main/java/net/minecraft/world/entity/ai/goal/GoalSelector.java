// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector (1.21.1): runs goals by priority, one goal per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /** Stops goals that cannot go on, starts usable goals whose flags are free or held by a lower priority, then ticks the running ones. */
    public void tick() {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            // Unlike the game, which also stops goals holding a disabled control flag, only
            // canContinueToUse stops a running goal here.
            if (w.running && !w.goal.canContinueToUse()) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.running);
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.running || !canReplaceAll(w) || !w.goal.canUse()) continue;
            for (Goal.Flag flag : w.goal.getFlags()) {
                WrappedGoal old = lockedFlags.get(flag);
                if (old != null && old.running) old.stop();
                lockedFlags.put(flag, w);
            }
            w.running = true;
            w.goal.start();
        }
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.running) w.goal.tick();
        }
    }

    private boolean canReplaceAll(WrappedGoal goal) {
        for (Goal.Flag flag : goal.goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && !(holder.goal.isInterruptable() && goal.priority < holder.priority)) return false;
        }
        return true;
    }

    private static final class WrappedGoal {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        private void stop() {
            running = false;
            goal.stop();
        }
    }
}
