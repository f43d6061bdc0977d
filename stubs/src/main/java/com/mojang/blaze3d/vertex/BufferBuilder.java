// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder (1.21.1): collects vertices (counted, not kept).
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++;
        return this;
    }

    /**
     * This can be called repeatedly here; Minecraft's throws after its first build.
     */
    public MeshData buildOrThrow() {
        if (vertices == 0) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(vertices);
    }
}
