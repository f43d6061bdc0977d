/*
 * Carries the whole balloon GUI state from server to client: open-or-update and close-after-click
 * flags, the equip cap, categories, balloons, equipped balloons with each one's customization
 * snapshot, three customization option lists, and one feedback line. STREAM_CODEC writes these in
 * one fixed order and reads them back in the same order. Every list goes out as a VarInt count
 * followed by its entries. Null lists and strings are written as empty ones, so a decoded packet
 * holds no nulls. handle passes the decoded packet to ClientTaskRegistry on the main thread.
 */
package com.zalrabex.addons.network;

import com.zalrabex.addons.client.ClientTaskRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * One packet for both opening the GUI and pushing live updates.
 */
public record S2COpenBalloonsGuiPacket(
    boolean updateOnly, // 처음 열기 패킷이면 false, 열려 있을 때 들어오는 액션 후 업데이트면 true
    boolean closeAfterAction, // 장착/해제 같은 "즉시 액션 후 창 닫기" 동작이 있으면 true
    boolean closeOnEquip, // 장착 클릭 시 창 닫기 여부
    boolean closeOnUnequip, // 해제 클릭 시 창 닫기 여부
    int maxEquipped, // 최대 장착 개수
    List<CategoryEntry> categories,
    List<BalloonGuiEntry> balloons,
    List<EquippedEntry> equipped,
    List<CustomizationEntry> animations,
    List<CustomizationEntry> particles,
    List<CustomizationEntry> sounds,
    String feedbackMessage, // 현재 feedback 텍스트
    boolean feedbackSuccess // feedback 텍스트의 성공 여부
) implements CustomPacketPayload {

    // 카테고리 목록 항목
    public record CategoryEntry(String id, String name, String icon) {}

    // 발룬 목록 항목
    public record BalloonGuiEntry(
        String id,
        String type,
        String modelId,
        String textureId,
        int defaultRgb,
        boolean allowCustomColor,
        String name,
        List<String> lore,
        String category,
        String group,
        String groupName,
        int cost,
        boolean hasPermission,
        String permissionNode,
        boolean unlocked,
        String animPreset,
        float bobAmp,
        float bobSpeed,
        float swayAmp,
        float rotSpeed,
        float scale,
        boolean hasParticles,
        boolean hasSounds
    ) {}

    // "장착된 발룬" 목록 + 현재 유저 커스터마이징 스냅샷(애니/파티클/사운드)
    public record EquippedEntry(String balloonId, int customRgb, boolean showRope, String animationId, String particleId, String soundId) {}

    // 애니메이션/파티클/사운드 선택 목록 항목. unlocked/permission 정보를 함께 담는다.
    public record CustomizationEntry(
        String id,
        String name,
        int cost,
        boolean hasPermission,
        String permissionNode,
        boolean unlocked,
        String preset,
        float bobAmp,
        float bobSpeed,
        float swayAmp,
        float rotSpeed,
        float scale
    ) {}

    /**
     * Wire id of this payload under the minefield_mods_addons namespace; type() returns it so the
     * network layer can match incoming bytes to STREAM_CODEC.
     */
    public static final CustomPacketPayload.Type<S2COpenBalloonsGuiPacket> TYPE =
        new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("minefield_mods_addons", "open_balloons_gui"));

    /**
     * Hand-written codec: decode must consume exactly the sequence encode produces, so any new
     * field has to be added at the same position in both methods, or every later read shifts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2COpenBalloonsGuiPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public S2COpenBalloonsGuiPacket decode(RegistryFriendlyByteBuf buf) {
            // Header is four booleans then a VarInt, mirroring the first five writes in encode.
            boolean updateOnly = buf.readBoolean();
            boolean closeAfter = buf.readBoolean();
            boolean closeOnEquip = buf.readBoolean();
            boolean closeOnUnequip = buf.readBoolean();
            int maxEq = buf.readVarInt();

            // Each list is read count-first, and the count also presizes the ArrayList; a count of
            // 0 yields an empty list.
            int catCount = buf.readVarInt();
            List<CategoryEntry> cats = new ArrayList<>(catCount);
            for (int i = 0; i < catCount; i++) {
                // Java evaluates constructor arguments left to right, so the three reads land in
                // id, name, icon order, matching encode.
                cats.add(new CategoryEntry(buf.readUtf(), buf.readUtf(), buf.readUtf()));
            }

            int balCount = buf.readVarInt();
            List<BalloonGuiEntry> bals = new ArrayList<>(balCount);
            for (int i = 0; i < balCount; i++) {
                String id = buf.readUtf();
                String type = buf.readUtf();
                String modelId = buf.readUtf();
                String textureId = buf.readUtf();
                // defaultRgb travels as a fixed four-byte int, not a VarInt, so all 32 bits
                // survive unchanged.
                int rgb = buf.readInt();
                boolean allowColor = buf.readBoolean();
                String name = buf.readUtf();
                // Lore is a nested count-prefixed list inside each balloon; for example two lore
                // lines arrive as count 2 followed by two strings.
                int loreSize = buf.readVarInt();
                List<String> lore = new ArrayList<>(loreSize);
                for (int l = 0; l < loreSize; l++) {
                    lore.add(buf.readUtf());
                }
                String cat = buf.readUtf();
                String group = buf.readUtf();
                String groupName = buf.readUtf();
                int cost = buf.readVarInt();
                boolean hasPerm = buf.readBoolean();
                String permNode = buf.readUtf();
                boolean unlocked = buf.readBoolean();
                String preset = buf.readUtf();
                float bobAmp = buf.readFloat();
                float bobSpeed = buf.readFloat();
                float swayAmp = buf.readFloat();
                float rotSpeed = buf.readFloat();
                float scale = buf.readFloat();
                boolean hasParticles = buf.readBoolean();
                boolean hasSounds = buf.readBoolean();
                // Argument order here follows the record component order, which differs from
                // nothing in the read order but must stay aligned with it.
                bals.add(new BalloonGuiEntry(id, type, modelId, textureId, rgb, allowColor, name, lore, cat, group,
                    groupName, cost, hasPerm, permNode, unlocked, preset, bobAmp, bobSpeed, swayAmp, rotSpeed, scale,
                    hasParticles, hasSounds));
            }

            // Per equipped entry the left-to-right reads yield balloonId, customRgb (four-byte
            // int), showRope, then the animation, particle and sound ids.
            int eqCount = buf.readVarInt();
            List<EquippedEntry> eqs = new ArrayList<>(eqCount);
            for (int i = 0; i < eqCount; i++) {
                eqs.add(new EquippedEntry(buf.readUtf(), buf.readInt(), buf.readBoolean(), buf.readUtf(), buf.readUtf(), buf.readUtf()));
            }

            // The three customization lists share one layout and are read in the same animations,
            // particles, sounds order that encode writes them.
            List<CustomizationEntry> anims = readCustomList(buf);
            List<CustomizationEntry> parts = readCustomList(buf);
            List<CustomizationEntry> snds = readCustomList(buf);

            // Feedback text and its success flag close the packet, so they are the last bytes
            // encode writes.
            String fbMsg = buf.readUtf();
            boolean fbOk = buf.readBoolean();
            return new S2COpenBalloonsGuiPacket(updateOnly, closeAfter, closeOnEquip, closeOnUnequip, maxEq,
                cats, bals, eqs, anims, parts, snds, fbMsg, fbOk);
        }

        // Reads one customization list: a VarInt count, then per entry id, name, cost,
        // hasPermission, permissionNode, unlocked, preset and five floats, with argument
        // evaluation order fixing the read order.
        private List<CustomizationEntry> readCustomList(RegistryFriendlyByteBuf buf) {
            int n = buf.readVarInt();
            List<CustomizationEntry> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                list.add(new CustomizationEntry(
                    buf.readUtf(), buf.readUtf(), buf.readVarInt(),
                    buf.readBoolean(), buf.readUtf(), buf.readBoolean(), buf.readUtf(),
                    buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()
                ));
            }
            return list;
        }

        // Writer twin of readCustomList; both methods must agree field for field.
        private void writeCustomList(RegistryFriendlyByteBuf buf, List<CustomizationEntry> list) {
            // A null list is sent as count 0, so the client decodes an empty list rather than
            // null.
            List<CustomizationEntry> safe = list != null ? list : List.of();
            buf.writeVarInt(safe.size());
            for (CustomizationEntry c : safe) {
                buf.writeUtf(nonNull(c.id()));
                buf.writeUtf(nonNull(c.name()));
                // Cost is a VarInt; small non-negative costs take one or two bytes.
                buf.writeVarInt(c.cost());
                buf.writeBoolean(c.hasPermission());
                buf.writeUtf(nonNull(c.permissionNode()));
                buf.writeBoolean(c.unlocked());
                buf.writeUtf(nonNull(c.preset()));
                buf.writeFloat(c.bobAmp());
                buf.writeFloat(c.bobSpeed());
                buf.writeFloat(c.swayAmp());
                buf.writeFloat(c.rotSpeed());
                buf.writeFloat(c.scale());
            }
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, S2COpenBalloonsGuiPacket pkt) {
            // Field order from here down defines the wire format that decode reproduces.
            buf.writeBoolean(pkt.updateOnly);
            buf.writeBoolean(pkt.closeAfterAction);
            buf.writeBoolean(pkt.closeOnEquip);
            buf.writeBoolean(pkt.closeOnUnequip);
            buf.writeVarInt(pkt.maxEquipped);

            // Null categories become an empty list, which writes a count of 0.
            List<CategoryEntry> cats = pkt.categories != null ? pkt.categories : List.of();
            buf.writeVarInt(cats.size());
            for (CategoryEntry c : cats) {
                buf.writeUtf(nonNull(c.id()));
                buf.writeUtf(nonNull(c.name()));
                buf.writeUtf(nonNull(c.icon()));
            }

            List<BalloonGuiEntry> bals = pkt.balloons != null ? pkt.balloons : List.of();
            buf.writeVarInt(bals.size());
            for (BalloonGuiEntry b : bals) {
                buf.writeUtf(nonNull(b.id()));
                buf.writeUtf(nonNull(b.type()));
                buf.writeUtf(nonNull(b.modelId()));
                buf.writeUtf(nonNull(b.textureId()));
                buf.writeInt(b.defaultRgb());
                buf.writeBoolean(b.allowCustomColor());
                buf.writeUtf(nonNull(b.name()));
                // A null lore list writes count 0, and any null line within it is written as an
                // empty string.
                List<String> lore = b.lore() != null ? b.lore() : List.of();
                buf.writeVarInt(lore.size());
                for (String line : lore) buf.writeUtf(nonNull(line));
                buf.writeUtf(nonNull(b.category()));
                buf.writeUtf(nonNull(b.group()));
                buf.writeUtf(nonNull(b.groupName()));
                buf.writeVarInt(b.cost());
                buf.writeBoolean(b.hasPermission());
                buf.writeUtf(nonNull(b.permissionNode()));
                buf.writeBoolean(b.unlocked());
                buf.writeUtf(nonNull(b.animPreset()));
                buf.writeFloat(b.bobAmp());
                buf.writeFloat(b.bobSpeed());
                buf.writeFloat(b.swayAmp());
                buf.writeFloat(b.rotSpeed());
                buf.writeFloat(b.scale());
                buf.writeBoolean(b.hasParticles());
                buf.writeBoolean(b.hasSounds());
            }

            List<EquippedEntry> eqs = pkt.equipped != null ? pkt.equipped : List.of();
            buf.writeVarInt(eqs.size());
            for (EquippedEntry e : eqs) {
                buf.writeUtf(nonNull(e.balloonId()));
                buf.writeInt(e.customRgb());
                buf.writeBoolean(e.showRope());
                buf.writeUtf(nonNull(e.animationId()));
                buf.writeUtf(nonNull(e.particleId()));
                buf.writeUtf(nonNull(e.soundId()));
            }

            // Animations, particles and sounds are written in this order; swapping two calls would
            // silently swap the lists on the client.
            writeCustomList(buf, pkt.animations);
            writeCustomList(buf, pkt.particles);
            writeCustomList(buf, pkt.sounds);

            // Message and success flag travel together; an absent message arrives as an empty
            // string.
            buf.writeUtf(nonNull(pkt.feedbackMessage));
            buf.writeBoolean(pkt.feedbackSuccess);
        }
    };

    /**
     * Maps null to an empty string before writing, so on the client null and empty are
     * indistinguishable.
     */
    private static String nonNull(String s) {
        return s != null ? s : "";
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(S2COpenBalloonsGuiPacket packet, IPayloadContext context) {
        // enqueueWork defers the GUI work from the network thread to the main client thread, where
        // ClientTaskRegistry opens or updates the window.
        context.enqueueWork(() -> ClientTaskRegistry.handleBalloonsGuiPacket(packet));
    }
}
