// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (1.21.1): finds the renderer of an entity and runs it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();

    /** The renderer for the entity's type, built on first use from EntityRenderers; null when none is registered. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        EntityType<?> type = entity.getType();
        EntityRenderer<?> renderer = renderers.get(type);
        if (renderer == null && EntityRenderers.PROVIDERS.containsKey(type)) {
            renderer = EntityRenderers.PROVIDERS.get(type).create(new EntityRendererProvider.Context(this));
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T>) renderer;
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    public void setRenderShadow(boolean renderShadow) {}

    /** The camera sits at the local player's position and faces the default direction. */
    public Quaternionf cameraOrientation() {
        return new Quaternionf();
    }

    public double distanceToSqr(Entity entity) {
        Entity camera = Minecraft.getInstance().player;
        return camera == null ? 0.0 : camera.distanceToSqr(entity);
    }
}
