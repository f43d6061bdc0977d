// Stand-in for Minecraft's net.minecraft.client.resources.DefaultPlayerSkin (1.21.1): the built-in skin chosen from a player's UUID.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final PlayerSkin STEVE = skin("steve", PlayerSkin.Model.WIDE);
    private static final PlayerSkin ALEX = skin("alex", PlayerSkin.Model.SLIM);

    private static PlayerSkin skin(String name, PlayerSkin.Model model) {
        String kind = model == PlayerSkin.Model.SLIM ? "slim" : "wide";
        ResourceLocation texture = ResourceLocation.withDefaultNamespace("textures/entity/player/" + kind + "/" + name + ".png");
        return new PlayerSkin(texture, null, null, null, model, true);
    }

    /**
     * Chooses from two skins by hash parity; Minecraft picks among its eighteen default skins.
     */
    public static PlayerSkin get(UUID uuid) {
        return (uuid.hashCode() & 1) == 0 ? STEVE : ALEX;
    }
}
