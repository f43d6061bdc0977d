// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat (1.21.1): the built-in vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");
}
