/*
 * A fixed table of soldier-skeleton roles, where each constant carries its model name, max health,
 * movement speed, attack damage, armor, knockback resistance and hitbox width and height, in
 * constructor order. Nothing is computed: callers read the stats through plain getters, e.g. TANK
 * gives 85 health, 0.24 speed, 14 armor and a 0.95 by 2.35 box.
 */
package com.zalrabex.addons.entity.boss;

/**
 * Roles of soldier skeletons, each with its model name, base stats and hitbox size.
 */
public enum SkeletonRole {
    FOOTMAN("skeleton_footman", 32.0D, 0.34D, 6.5D, 4.0D, 0.10D, 0.65F, 1.98F),
    SWORDMAN("skeleton_swordman", 40.0D, 0.33D, 8.0D, 6.0D, 0.15D, 0.65F, 2.00F),
    WARRIOR("skeleton_warrior", 52.0D, 0.29D, 8.5D, 10.0D, 0.45D, 0.72F, 2.05F),
    HALBERDIER("skeleton_halberdier", 48.0D, 0.30D, 10.0D, 8.0D, 0.35D, 0.72F, 2.15F),
    /**
     * Knockback resistance across roles runs from 0.10 to 0.95, so even TANK still takes a little
     * knockback.
     */
    TANK("skeleton_tank", 85.0D, 0.24D, 11.0D, 14.0D, 0.95D, 0.95F, 2.35F),
    ARCHER("skeleton_archer", 36.0D, 0.31D, 7.5D, 4.0D, 0.10D, 0.65F, 2.00F),
    WIZARD("skeleton_wizard", 55.0D, 0.28D, 9.0D, 5.0D, 0.30D, 0.70F, 2.10F);

    private final String modelName;
    private final double maxHealth;
    private final double moveSpeed;
    private final double attackDamage;
    private final double armor;
    private final double knockbackResistance;
    /**
     * Hitbox width and height in blocks, stored as floats unlike the double attribute values.
     */
    private final float width;
    private final float height;

    SkeletonRole(String modelName, double maxHealth, double moveSpeed, double attackDamage, double armor, double knockbackResistance, float width, float height) {
        this.modelName = modelName;
        this.maxHealth = maxHealth;
        this.moveSpeed = moveSpeed;
        this.attackDamage = attackDamage;
        this.armor = armor;
        this.knockbackResistance = knockbackResistance;
        this.width = width;
        this.height = height;
    }

    public String getModelName() {
        return modelName;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public double getMoveSpeed() {
        return moveSpeed;
    }

    public double getAttackDamage() {
        return attackDamage;
    }

    public double getArmor() {
        return armor;
    }

    public double getKnockbackResistance() {
        return knockbackResistance;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
