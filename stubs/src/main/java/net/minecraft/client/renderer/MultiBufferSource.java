// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (1.21.1): vertex consumers by render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The immediate buffer source; every consumer it hands out drops its vertices. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DISCARD = new VertexConsumer() {};

        @Override
        public VertexConsumer getBuffer(RenderType type) { return DISCARD; }
    }
}
