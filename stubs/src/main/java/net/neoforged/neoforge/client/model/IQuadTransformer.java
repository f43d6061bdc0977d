// Stand-in for NeoForge's net.neoforged.neoforge.client.model.IQuadTransformer (21.1): only the packed-vertex layout constants.
package net.neoforged.neoforge.client.model;

public interface IQuadTransformer {
    /** Ints per vertex in BakedQuad.getVertices(): position (3), colour, uv0 (2), uv2, normal. */
    int STRIDE = 8;
    /** Offset of the first texture coordinate within a vertex. */
    int UV0 = 4;
}
