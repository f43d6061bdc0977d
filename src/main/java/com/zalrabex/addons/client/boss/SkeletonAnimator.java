/*
 * Builds per-frame animation data for skeleton boss models: the set of bowstring tension bones to
 * hide, and a per-bone pose callback that adds offsets to each bone's transform by name. The
 * callback always moves the head and jaw first. During spawn it then applies only the role's spawn
 * animation and returns early. Otherwise it adds walk-cycle offsets and layers the current combat
 * action on top. Action progress comes from dividing actionTicks by a per-action length and
 * clamping the result to 0..1.
 */
package com.zalrabex.addons.client.boss;

import com.zalrabex.addons.entity.boss.SkeletonRole;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.Mth;

public final class SkeletonAnimator {
    /**
     * Both public methods compare actionId against these ids; any other value, including
     * ACTION_NONE, gets no spawn or combat pose.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SPAWN = 1;
    public static final int ACTION_MELEE_SLASH = 2;
    public static final int ACTION_HEAVY_CLEAVE = 3;
    public static final int ACTION_SHIELD_BLOCK = 4;
    public static final int ACTION_BOW_DRAW = 5;
    public static final int ACTION_CAST_FIREBALL = 6;
    public static final int ACTION_CAST_SHIELD = 7;

    private SkeletonAnimator() {
    }

    // Hides every bowstring tension stage except the one matching the current draw progress.
    public static Set<String> computeHiddenBowBones(SkeletonRole role, int actionId, float actionTicks) {
        // Non-archers have no tension bones to hide, so they get an empty immutable set that
        // callers must not modify.
        if (role != SkeletonRole.ARCHER) {
            return java.util.Set.of();
        }

        // All five stages start hidden and exactly one is removed below, so an archer always gets
        // four hidden bones.
        Set<String> hidden = new HashSet<>(5);
        hidden.add("tension_a");
        hidden.add("tension_a2");
        hidden.add("tension_b");
        hidden.add("tension_c");
        hidden.add("tension_d");

        // tension_a is the stage shown when the archer is neither drawing nor late in its spawn.
        String activeStage = "tension_a";
        if (actionId == ACTION_BOW_DRAW) {
            // The draw spans 18 ticks. For example, 9 ticks gives p 0.5, which is not below 0.5
            // and so selects tension_c. Negative ticks clamp to 0 and select tension_a2.
            float p = Mth.clamp(actionTicks / 18.0f, 0.0f, 1.0f);
            if (p < 0.22f) activeStage = "tension_a2";
            else if (p < 0.5f) activeStage = "tension_b";
            else if (p < 0.8f) activeStage = "tension_c";
            else activeStage = "tension_d";
        } else if (actionId == ACTION_SPAWN && actionTicks > 14.0f) {
            // A spawning archer shows tension_b only once actionTicks exceeds 14; exactly 14 still
            // shows tension_a.
            activeStage = "tension_b";
        }

        hidden.remove(activeStage);
        return hidden;
    }

    /**
     * Every input is captured when the callback is built and never read again, so a new modifier
     * is needed whenever any of them changes.
     */
    public static BossModelManager.ProceduralPoseModifier buildPoseModifier(
            SkeletonRole role,
            float ageInTicks,
            float walkPos,
            float walkSpeed,
            float headYaw,
            float headPitch,
            int actionId,
            float actionTicks
    ) {
        // The clamped speed scales every walk offset, so a skeleton with speed 0 gets no leg
        // swing, knee lift or body bob, though breathing still moves the chest and arms.
        float clampedSpeed = Mth.clamp(walkSpeed, 0.0f, 1.0f);
        return (bone, tf) -> {
            if ("h_head".equals(bone)) {
                // Head turn is capped at ±55 yaw and ±35 pitch, then scaled down, with a slow roll
                // sway of up to 2.2.
                tf.ry += Mth.clamp(headYaw, -55.0f, 55.0f) * 0.85f;
                tf.rx += Mth.clamp(headPitch, -35.0f, 35.0f) * 0.75f;
                tf.rz += Mth.sin(ageInTicks * 0.09f) * 2.2f;
            } else if ("h_jaw".equals(bone)) {
                // Casting and spawning open the jaw by 8 to 15 with fast chatter. Otherwise it
                // opens by 2 to 4.5, and negative sine halves are cut to 0, so it stays shut for
                // half of each idle cycle.
                float chatter = (actionId == ACTION_CAST_FIREBALL || actionId == ACTION_CAST_SHIELD || actionId == ACTION_SPAWN)
                        ? 8.0f + 7.0f * Mth.abs(Mth.sin(ageInTicks * 0.45f))
                        : 2.0f + 2.5f * Math.max(0.0f, Mth.sin(ageInTicks * 0.14f));
                tf.rx -= chatter;
            }

            // The spawn pose replaces walk and combat offsets, but the head and jaw were already
            // changed above and keep moving. Spawn progress runs over 28 ticks.
            if (actionId == ACTION_SPAWN) {
                applyRoleSpawnAnimation(role, bone, tf, Mth.clamp(actionTicks / 28.0f, 0.0f, 1.0f));
                return;
            }

            float breath = Mth.sin(ageInTicks * 0.11f);
            // Every walk term uses the phase walkPos * 0.68. The legs take swing with opposite
            // signs, and each knee lifts only on its half of the sine, so the knees alternate.
            float swing = Mth.cos(walkPos * 0.68f) * 48.0f * clampedSpeed;
            float kneeLiftR = Math.max(0.0f, Mth.sin(walkPos * 0.68f)) * 42.0f * clampedSpeed;
            float kneeLiftL = Math.max(0.0f, -Mth.sin(walkPos * 0.68f)) * 42.0f * clampedSpeed;
            switch (bone) {
                case "core":
                    tf.py += Mth.abs(Mth.sin(walkPos * 0.68f)) * 1.4f * clampedSpeed;
                    break;
                case "chest":
                    tf.rx -= 5.0f * clampedSpeed + breath * 2.0f;
                    tf.ry += Mth.sin(walkPos * 0.68f) * 6.0f * clampedSpeed;
                    break;
                case "right_leg":
                    tf.rx += swing;
                    break;
                case "left_leg":
                    tf.rx -= swing;
                    break;
                case "right_shin":
                    tf.rx += 12.0f * clampedSpeed + kneeLiftR;
                    break;
                case "left_shin":
                    tf.rx += 12.0f * clampedSpeed + kneeLiftL;
                    break;
                case "right_arm":
                    // Halberdiers hold the right arm 22 forward instead of 8.
                    tf.rx -= swing * 0.65f + (role == SkeletonRole.HALBERDIER ? 22.0f : 8.0f);
                    tf.rz += 6.0f + breath * 2.5f;
                    break;
                case "left_arm":
                    // Warriors and tanks hold the left arm raised and turned inward, and archers
                    // raise it further. Other roles swing it opposite to the right arm.
                    if (role == SkeletonRole.WARRIOR || role == SkeletonRole.TANK) {
                        tf.rx -= 28.0f + swing * 0.25f;
                        tf.ry -= 18.0f;
                    } else if (role == SkeletonRole.ARCHER) {
                        tf.rx -= 35.0f + swing * 0.3f;
                    } else {
                        tf.rx += swing * 0.65f - 6.0f;
                        tf.rz -= 6.0f + breath * 2.5f;
                    }
                    break;
                case "right_forearm":
                    // The absolute value makes the forearm bend the same way on both halves of the
                    // stride.
                    tf.rx -= 24.0f + Math.abs(swing) * 0.2f;
                    break;
                case "left_forearm":
                    tf.rx -= (role == SkeletonRole.WARRIOR || role == SkeletonRole.TANK) ? 38.0f : 20.0f;
                    break;
                default:
                    break;
            }

            // Most actions add to the walk offsets, but bow draw overwrites some bones outright.
            applyCombatActionPose(role, bone, tf, actionId, actionTicks);
        };
    }

    /**
     * p is spawn progress in 0..1, and easeOut is a cubic ease-out; at p 0.5, inv is 0.5 and
     * easeOut is 0.875. Each role changes only a few bones and leaves the rest untouched.
     */
    private static void applyRoleSpawnAnimation(SkeletonRole role, String bone, BossModelManager.BoneTransform tf, float p) {
        float inv = 1.0f - p;
        float easeOut = 1.0f - inv * inv * inv;

        switch (role) {
            case FOOTMAN:
                if ("core".equals(bone)) {
                    // The body rises from 26 below, and after p 0.55 a sine bump of up to 6 lifts
                    // it, peaking at p 0.775.
                    tf.py -= 26.0f * (1.0f - easeOut) - (p > 0.55f ? Mth.sin(((p - 0.55f) / 0.45f) * (float) Math.PI) * 6.0f : 0.0f);
                    tf.rx -= 35.0f * inv;
                } else if ("left_arm".equals(bone) || "right_arm".equals(bone)) {
                    tf.rx -= 115.0f * inv;
                } else if ("right_leg".equals(bone)) {
                    tf.rx -= 55.0f * inv;
                }
                break;
            case SWORDMAN:
                if ("core".equals(bone)) {
                    tf.py -= 24.0f * (1.0f - easeOut);
                    // The body spins a full turn that unwinds to 0 as easeOut reaches 1.
                    tf.ry += 360.0f * (1.0f - easeOut);
                } else if ("right_arm".equals(bone)) {
                    tf.rx -= Mth.lerp(easeOut, 130.0f, 18.0f);
                    tf.rz += 35.0f * inv;
                }
                break;
            case WARRIOR:
                if ("core".equals(bone)) {
                    // The warrior drops from 44 above to 4 below by p 0.35, then settles to 0; at
                    // p 0.175 the offset is 20.
                    float drop = p < 0.35f ? Mth.lerp(p / 0.35f, 44.0f, -4.0f) : Mth.lerp((p - 0.35f) / 0.65f, -4.0f, 0.0f);
                    tf.py += drop;
                } else if ("chest".equals(bone) && p >= 0.35f) {
                    tf.rx -= 28.0f * Mth.sin(((p - 0.35f) / 0.65f) * (float) Math.PI);
                } else if ("left_arm".equals(bone)) {
                    tf.rx -= 75.0f * Mth.sin(p * (float) Math.PI * 0.85f);
                    tf.ry -= 38.0f;
                } else if ("right_leg".equals(bone) && p >= 0.30f) {
                    tf.rx -= 55.0f * (1.0f - p);
                }
                break;
            case HALBERDIER:
                if ("core".equals(bone)) {
                    tf.py -= 22.0f * (1.0f - easeOut);
                } else if ("right_arm".equals(bone)) {
                    tf.rx -= p < 0.70f ? 145.0f : Mth.lerp((p - 0.70f) / 0.30f, 145.0f, 20.0f);
                } else if ("right_weapon".equals(bone)) {
                    // The weapon turns 720 degrees over the first 70% of the spawn, then uses 0,
                    // which is the same orientation as 720.
                    tf.rz += p < 0.70f ? (p / 0.70f) * 720.0f : 0.0f;
                }
                break;
            case TANK:
                if ("core".equals(bone)) {
                    // The tank drops from 64 above to 6 below by p 0.30, then settles to 0.
                    float drop = p < 0.30f ? Mth.lerp(p / 0.30f, 64.0f, -6.0f) : Mth.lerp((p - 0.30f) / 0.70f, -6.0f, 0.0f);
                    tf.py += drop;
                } else if ("chest".equals(bone) && p >= 0.30f) {
                    tf.rx -= 36.0f * (1.0f - p);
                } else if ("right_arm".equals(bone) || "left_arm".equals(bone)) {
                    // Arms stay at 140 until p 0.30, then switch to 45 * (1 - p), which is 31.5 at
                    // p 0.30 and falls to 0.
                    tf.rx -= p < 0.30f ? 140.0f : 45.0f * (1.0f - p);
                }
                break;
            case ARCHER:
                if ("core".equals(bone)) {
                    tf.py += Mth.sin(p * (float) Math.PI) * 12.0f - 14.0f * inv;
                    tf.pz += 10.0f * Mth.sin(p * (float) Math.PI * 0.5f) * inv;
                } else if ("left_arm".equals(bone)) {
                    tf.rx -= 85.0f * easeOut;
                } else if ("right_arm".equals(bone)) {
                    tf.rx -= 80.0f * easeOut;
                    tf.ry += 20.0f * easeOut;
                }
                break;
            case WIZARD:
                if ("core".equals(bone)) {
                    tf.py += Mth.sin(p * (float) Math.PI) * 18.0f + 10.0f * inv;
                    // The spin decays quadratically, from 360 at p 0 to 90 at p 0.5.
                    tf.ry += 360.0f * inv * inv;
                } else if ("left_arm".equals(bone)) {
                    tf.rx -= 110.0f * Mth.sin(p * (float) Math.PI);
                    tf.rz -= 35.0f;
                } else if ("right_arm".equals(bone)) {
                    tf.rx -= 120.0f * Mth.sin(p * (float) Math.PI);
                    tf.rz += 35.0f;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each action normalises ticks by its own length: slash 12, cleave 18, bow draw 18, fireball
     * 24 and shield cast 26. Shield block is a fixed pose.
     */
    private static void applyCombatActionPose(SkeletonRole role, String bone, BossModelManager.BoneTransform tf, int actionId, float actionTicks) {
        switch (actionId) {
            case ACTION_MELEE_SLASH -> {
                float p = Mth.clamp(actionTicks / 12.0f, 0.0f, 1.0f);
                // The arm winds back to -115 at p 0.35, then swings through to +45; at p 0.675 the
                // interpolation is halfway, giving -35.
                float arc = p < 0.35f ? Mth.lerp(p / 0.35f, 0.0f, -115.0f) : Mth.lerp((p - 0.35f) / 0.65f, -115.0f, 45.0f);
                if ("right_arm".equals(bone)) {
                    tf.rx += arc;
                    tf.rz += 18.0f * (1.0f - p);
                } else if ("chest".equals(bone)) {
                    tf.ry += p < 0.35f ? -22.0f : 28.0f * (1.0f - p);
                }
            }
            case ACTION_HEAVY_CLEAVE -> {
                float p = Mth.clamp(actionTicks / 18.0f, 0.0f, 1.0f);
                // Halberdiers sweep sideways through chest yaw and arm roll, while every other
                // role uses an overhead slam.
                if (role == SkeletonRole.HALBERDIER) {
                    if ("chest".equals(bone)) {
                        tf.ry += p < 0.40f ? -48.0f * (p / 0.40f) : Mth.lerp((p - 0.40f) / 0.60f, -48.0f, 65.0f);
                    } else if ("right_arm".equals(bone)) {
                        tf.rx -= 75.0f;
                        tf.rz += p < 0.40f ? 55.0f : -45.0f;
                    }
                } else {
                    // The slam reaches -135 at p 0.45, then swings to +35; the left arm follows at
                    // 60% of the angle.
                    float slam = p < 0.45f ? -135.0f * (p / 0.45f) : Mth.lerp((p - 0.45f) / 0.55f, -135.0f, 35.0f);
                    if ("right_arm".equals(bone)) tf.rx += slam;
                    if ("left_arm".equals(bone)) tf.rx += slam * 0.6f;
                    if ("chest".equals(bone) && p >= 0.45f) tf.rx -= 25.0f * (1.0f - p);
                }
            }
            case ACTION_SHIELD_BLOCK -> {
                if ("left_arm".equals(bone)) {
                    tf.rx -= 62.0f;
                    tf.ry -= 42.0f;
                } else if ("left_forearm".equals(bone)) {
                    tf.rx -= 25.0f;
                } else if ("chest".equals(bone)) {
                    tf.ry += 18.0f;
                }
            }
            case ACTION_BOW_DRAW -> {
                float p = Mth.clamp(actionTicks / 18.0f, 0.0f, 1.0f);
                if ("left_arm".equals(bone)) {
                    // These bones are assigned, not added to, which discards the walk and base
                    // pose so the arms hold the same aim while moving.
                    tf.rx = -88.0f;
                    tf.ry = 12.0f;
                } else if ("right_arm".equals(bone)) {
                    tf.rx = -88.0f;
                    // Right arm yaw goes from -18 at p 0 to -34 at full draw.
                    tf.ry = -18.0f - 16.0f * p;
                } else if ("right_forearm".equals(bone)) {
                    tf.rx = -35.0f * p;
                }
            }
            case ACTION_CAST_FIREBALL -> {
                float p = Mth.clamp(actionTicks / 24.0f, 0.0f, 1.0f);
                // lift rises from 0 to 1 at the halfway point, which is 12 ticks, and returns to
                // 0, so the arms end back in the base pose.
                float lift = Mth.sin(p * (float) Math.PI);
                if ("left_arm".equals(bone)) {
                    tf.rx -= 98.0f * lift;
                    tf.ry -= 18.0f * lift;
                } else if ("right_arm".equals(bone)) {
                    tf.rx -= 75.0f * lift;
                } else if ("core".equals(bone)) {
                    tf.py += 4.5f * lift;
                }
            }
            case ACTION_CAST_SHIELD -> {
                float p = Mth.clamp(actionTicks / 26.0f, 0.0f, 1.0f);
                // Same rise-and-return shape as the fireball cast, peaking at 13 ticks.
                float lift = Mth.sin(p * (float) Math.PI);
                if ("right_arm".equals(bone)) {
                    tf.rx -= 135.0f * lift;
                } else if ("left_arm".equals(bone)) {
                    tf.rx -= 115.0f * lift;
                } else if ("core".equals(bone)) {
                    tf.py += 7.0f * lift;
                }
            }
            default -> {
            }
        }
    }
}
