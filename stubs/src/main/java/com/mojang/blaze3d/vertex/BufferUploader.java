// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferUploader (1.21.1): uploads and draws a mesh; a no-op here.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(MeshData mesh) {}
}
