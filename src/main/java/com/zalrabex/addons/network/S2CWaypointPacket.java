/*
 * Server-to-client description of one minimap waypoint to add or remove. The fields travel in one
 * fixed order, and the buffer constructor must read them in exactly the order encode writes them.
 * handle queues the work onto the client thread and hands the packet to ClientHandler, which uses
 * the action to choose between adding and removing.
 */
package com.zalrabex.addons.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class S2CWaypointPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CWaypointPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "waypoint"));

    public static final StreamCodec<FriendlyByteBuf, S2CWaypointPacket> STREAM_CODEC =
            StreamCodec.ofMember(S2CWaypointPacket::encode, S2CWaypointPacket::new);

    /**
     * The action travels as its ordinal: ADD is 0 and REMOVE is 1. Reordering the constants
     * changes what a received number means.
     */
    public enum Action { ADD, REMOVE }

    private final Action action;
    private final String name;
    private final String initials;
    private final int x;
    private final int y;
    private final int z;
    private final int color;
    private final boolean disabled;
    private final int type;
    private final String set;
    private final int visibilityType;
    private final boolean destination;
    private final boolean playSound;
    private final boolean showMessage;
    private final String dim;

    /**
     * name, initials, set and dim are written with writeUtf, so none of them may be null. An empty
     * set is allowed, and the client maps it to its default set.
     */
    public S2CWaypointPacket(Action action, String name, String initials, int x, int y, int z, int color, boolean disabled, int type, String set, int visibilityType, boolean destination, boolean playSound, boolean showMessage, String dim) {
        this.action = action;
        this.name = name;
        this.initials = initials;
        this.x = x;
        this.y = y;
        this.z = z;
        this.color = color;
        this.disabled = disabled;
        this.type = type;
        this.set = set;
        this.visibilityType = visibilityType;
        this.destination = destination;
        this.playSound = playSound;
        this.showMessage = showMessage;
        this.dim = dim;
    }

    /**
     * This constructor mirrors encode field by field. A field added to one method must go at the
     * same position in the other, or every later value is read from the wrong bytes.
     */
    public S2CWaypointPacket(FriendlyByteBuf buffer) {
        // An ordinal outside the enum's range makes the array lookup throw while decoding.
        this.action = Action.values()[buffer.readInt()];
        this.name = buffer.readUtf();
        this.initials = buffer.readUtf();
        this.x = buffer.readInt();
        this.y = buffer.readInt();
        this.z = buffer.readInt();
        this.color = buffer.readInt();
        this.disabled = buffer.readBoolean();
        this.type = buffer.readInt();
        this.set = buffer.readUtf();
        this.visibilityType = buffer.readInt();
        this.destination = buffer.readBoolean();
        this.playSound = buffer.readBoolean();
        this.showMessage = buffer.readBoolean();
        this.dim = buffer.readUtf();
    }

    public void encode(FriendlyByteBuf buffer) {
        // Ints use writeInt, which always takes four bytes, so every action and coordinate has a
        // fixed width on the wire.
        buffer.writeInt(action.ordinal());
        buffer.writeUtf(name);
        buffer.writeUtf(initials);
        buffer.writeInt(x);
        buffer.writeInt(y);
        buffer.writeInt(z);
        buffer.writeInt(color);
        buffer.writeBoolean(disabled);
        buffer.writeInt(type);
        buffer.writeUtf(set);
        buffer.writeInt(visibilityType);
        buffer.writeBoolean(destination);
        buffer.writeBoolean(playSound);
        buffer.writeBoolean(showMessage);
        buffer.writeUtf(dim);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(final S2CWaypointPacket packet, final IPayloadContext context) {
        // The work is deferred to the client main thread, where the minimap state and the player
        // are touched.
        context.enqueueWork(() -> ClientHandler.handleWaypointPacket(packet));
    }

    public Action getAction() {return action;}
    public String getName() {return name;}
    public String getInitials() {return initials;}
    public int getX() {return x;}
    public int getY() {return y;}
    public int getZ() {return z;}
    public int getColor() {return color;}
    public boolean isDisabled() {return disabled;}
    public int getType() {return type;}
    public String getSet() {return set;}
    public int getVisibilityType() {return visibilityType;}
    public boolean isDestination() {return destination;}
    public boolean shouldPlaySound() {return playSound;}
    public boolean shouldShowMessage() {return showMessage;}
    public String getDim() {return dim;}

}
