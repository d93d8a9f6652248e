// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, WATER, LAVA, GRASS_BLOCK(true), CHEST(true), ENDER_CHEST(true), BELL(true), EMERALD_BLOCK(true),
    CLOCK, COMPASS, GOLD_NUGGET, MAP, REDSTONE, WRITABLE_BOOK, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT;

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return this == WRITABLE_BOOK ? 1 : 64;
    }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
