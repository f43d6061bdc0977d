// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat (1.21.1): a named vertex layout and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }

    public enum Mode { TRIANGLE_STRIP, TRIANGLE_FAN, QUADS }
}
