// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingDamageEvent: Pre (damage may still change) and Post (damage applied) for a living entity.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity, DamageSource source, float originalDamage) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        private float newDamage;

        /**
         * source is dropped, and this Pre has no setNewDamage, unlike NeoForge's, so
         * getNewDamage() always returns the damage passed in.
         */
        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source, damage);
            this.newDamage = damage;
        }

        public float getNewDamage() {
            return newDamage;
        }
    }

    public static class Post extends LivingDamageEvent {
        private final float newDamage;

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            super(entity, source, originalDamage);
            this.newDamage = newDamage;
        }

        public float getNewDamage() {
            return newDamage;
        }
    }
}
