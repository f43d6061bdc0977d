package com.zalrabex.addons.boss;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.function.Function;

import net.minecraft.server.Main;

/**
 * Like GameSession.play, but each step is handed to the launcher only when it asks for its next
 * line, so a step can look at what was printed so far. A step is a line (String), something the
 * test does between two lines (Runnable), or a Function of the text printed so far that gives
 * lines one at a time until it gives null.
 */
final class LiveGame {
    private LiveGame() {}

    static String play(Path gameDir, Object... steps) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Deque<Object> queue = new ArrayDeque<>(Arrays.asList(steps));
        InputStream in = new InputStream() {
            private byte[] line = new byte[0];
            private int pos;

            @Override
            public int read() {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            @SuppressWarnings("unchecked")
            public int read(byte[] b, int off, int len) {
                while (pos >= line.length) {
                    Object step = queue.isEmpty() ? "stop" : queue.peek();
                    String next;
                    if (step instanceof Runnable r) {
                        queue.poll();
                        r.run();
                        continue;
                    } else if (step instanceof Function<?, ?> f) {
                        next = ((Function<String, String>) f).apply(printed.toString(StandardCharsets.UTF_8));
                        if (next == null) {
                            queue.poll();
                            continue;
                        }
                    } else {
                        queue.poll();
                        next = (String) step;
                    }
                    line = (next + "\n").getBytes(StandardCharsets.UTF_8);
                    pos = 0;
                }
                int n = Math.min(len, line.length - pos);
                System.arraycopy(line, pos, b, off, n);
                pos += n;
                return n;
            }

            @Override
            public int available() {
                return line.length - pos;
            }
        };
        try (PrintStream out = new PrintStream(printed, true, StandardCharsets.UTF_8)) {
            Main.run(gameDir, in, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        System.out.print(text);
        return text;
    }
}
