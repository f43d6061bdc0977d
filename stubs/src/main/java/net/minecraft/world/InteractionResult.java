// Stand-in for Minecraft's net.minecraft.world.InteractionResult (1.21.1): the outcome of a use/interact action.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS;

    public static InteractionResult sidedSuccess(boolean isClientSide) {
        return isClientSide ? SUCCESS : CONSUME;
    }
}
