/*
 * Checks that a model found under assets/bloons/models/balloons on the context class path is
 * registered as an additional model beside the classic one. It also checks that the balloon entity
 * has a renderer and that the selection screen opens without a host error. A throwaway resource
 * directory is put on a URLClassLoader, which is set as the thread's context loader only for the
 * session.
 */
package com.zalrabex.addons.balloons;

import static com.zalrabex.addons.balloons.BalloonLines.ID;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrabex.addons.GameSession;
import com.zalrabex.addons.init.ModEntities;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.model.ModelResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BalloonRenderTest {
    @TempDir static Path dir;

    @Test
    void balloonModelsOnTheClassPathAreRegisteredBesideTheDefault() throws Exception {
        Path pack = dir.resolve("pack");
        Files.createDirectories(pack.resolve("assets/bloons/models/balloons"));
        // An empty JSON object is enough: registration depends on the file being found, not on a
        // model being readable from it.
        Files.writeString(pack.resolve("assets/bloons/models/balloons/heart.json"), "{}");
        Thread thread = Thread.currentThread();
        ClassLoader before = thread.getContextClassLoader();
        String p = "Art" + ID, out;
        // Wrapping the current loader as parent keeps every other class and resource reachable.
        // The try-with-resources closes the extra loader once the session ends.
        try (URLClassLoader withPack = new URLClassLoader(new URL[] {pack.toUri().toURL()}, before)) {
            thread.setContextClassLoader(withPack);
            // The session runs in dir/game so its world files stay apart from the pack directory.
            out = GameSession.play(dir.resolve("game"), "client " + p, "join " + p, "op " + p + " 2",
                    "/bloons force equip " + p + " nebula", "setblock 0 64 0 minefield_mods_addons:balloon_terminal",
                    "use " + p + " 0 64 0", "screen");
        } finally {
            // Restoring the loader in finally keeps the extra path from leaking into later tests,
            // even when the session throws.
            thread.setContextClassLoader(before);
        }
        assertTrue(out.contains("[client] additional models 2\n"));
        // The list order is classic first, then heart, both with the standalone variant.
        assertEquals(List.of("bloons:balloons/classic#standalone", "bloons:balloons/heart#standalone"),
                Minecraft.getInstance().getModelManager().additionalModels.stream().map(ModelResourceLocation::toString).toList());
        assertTrue(EntityRenderers.PROVIDERS.containsKey(ModEntities.BALLOON.get()));
        // No model is baked here: every balloon icon falls back to the missing model, and the screen still draws.
        assertTrue(out.contains("[screen] com.zalrabex.addons.client.gui.BalloonSelectionScreen\n"));
        assertFalse(out.contains("[host] error"));
    }
}
