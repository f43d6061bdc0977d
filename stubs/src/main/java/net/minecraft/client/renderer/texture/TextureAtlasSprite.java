// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (1.21.1): a sprite's place (u0..u1, v0..v1) in its atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    /**
     * Takes the UV bounds directly; Minecraft derives them from the pixel position and atlas size.
     */
    public TextureAtlasSprite(SpriteContents contents, float u0, float u1, float v0, float v1) {
        this.contents = contents;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public SpriteContents contents() { return contents; }

    public float getU(float fraction) { return u0 + (u1 - u0) * fraction; }

    public float getV(float fraction) { return v0 + (v1 - v0) * fraction; }

    public float getUOffset(float u) { return (u - u0) / (u1 - u0); }

    public float getVOffset(float v) { return (v - v0) / (v1 - v0); }
}
