// Stand-in for NeoForge's net.neoforged.neoforge.client.event.InputEvent: the client's keyboard input (game bus).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    /** A key was pressed, repeated or released (action 1, 2 or 0, as GLFW names them). */
    public static class Key extends InputEvent {
        public Key(int key, int scanCode, int action, int modifiers) {
        }
    }
}
