// Stand-in for Minecraft's net.minecraft.commands.arguments.coordinates.Vec3Argument (1.21.1): three coordinates, absolute or ~relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_DOUBLE =
            new SimpleCommandExceptionType(new LiteralMessage("Expected a coordinate"));
    public static final SimpleCommandExceptionType ERROR_LOCAL_UNSUPPORTED =
            new SimpleCommandExceptionType(new LiteralMessage("Local coordinates (^) are not supported here"));

    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    /** Whole-number absolute x and z are moved to the block centre (+0.5). */
    public static Vec3Argument vec3() {
        return new Vec3Argument(true);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double[] x = readCoordinate(reader, centerCorrect, start);
        expectSeparator(reader, start);
        double[] y = readCoordinate(reader, false, start);
        expectSeparator(reader, start);
        double[] z = readCoordinate(reader, centerCorrect, start);
        return source -> {
            Vec3 base = source.getPosition();
            return new Vec3(x[0] + (x[1] != 0 ? base.x : 0), y[0] + (y[1] != 0 ? base.y : 0), z[0] + (z[1] != 0 ? base.z : 0));
        };
    }

    private static void expectSeparator(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
    }

    /** Returns {value, 1 if relative else 0}. */
    private static double[] readCoordinate(StringReader reader, boolean centerCorrect, int start) throws CommandSyntaxException {
        // Local ^ coordinates always fail here, while Minecraft accepts them when all three are ^,
        // measured from the way the source faces.
        if (reader.canRead() && reader.peek() == '^') {
            throw ERROR_LOCAL_UNSUPPORTED.createWithContext(reader);
        }
        if (!reader.canRead() || reader.peek() == ' ') {
            reader.setCursor(start);
            throw ERROR_EXPECTED_DOUBLE.createWithContext(reader);
        }
        boolean relative = reader.peek() == '~';
        if (relative) {
            reader.skip();
        }
        int numberStart = reader.getCursor();
        double value = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
        String number = reader.getString().substring(numberStart, reader.getCursor());
        if (!relative && centerCorrect && !number.contains(".")) {
            value += 0.5;
        }
        return new double[] {value, relative ? 1 : 0};
    }
}
