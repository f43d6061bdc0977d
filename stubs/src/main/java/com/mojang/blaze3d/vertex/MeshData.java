// Stand-in for Mojang's com.mojang.blaze3d.vertex.MeshData (1.21.1): a finished batch of vertices (only its count here).
package com.mojang.blaze3d.vertex;

public class MeshData {
    private final int vertexCount;

    MeshData(int vertexCount) {
        this.vertexCount = vertexCount;
    }
}
