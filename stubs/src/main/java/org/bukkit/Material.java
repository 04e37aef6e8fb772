// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit;

public enum Material {
    AIR(false), CAVE_AIR(false), VOID_AIR(false), WATER(false), LAVA(false), FIRE(false), SOUL_FIRE(false),
    STONE, DIRT, GRASS_BLOCK,
    NETHERRACK, BLACKSTONE, POLISHED_BLACKSTONE, NETHER_BRICKS, RED_NETHER_BRICKS, SOUL_SAND, SOUL_SOIL, BASALT,
    END_STONE, END_STONE_BRICKS, PURPUR_BLOCK, PURPUR_PILLAR;

    private final boolean solid;

    Material() {
        this(true);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
