// Stand-in for the Paper server: a world whose blocks come from a small rule of its own, any of them settable.
// Its blocks are read on the server thread only: a read from any other thread throws, as world access off it isn't safe.
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

final class StubWorld implements World {
    private static final int MAX_HEIGHT = 256;

    private final String name;
    private final Environment environment;
    private final Scheduler scheduler;
    private final Map<List<Integer>, Material> setBlocks = new ConcurrentHashMap<>();

    StubWorld(String name, Environment environment, Scheduler scheduler) {
        this.name = name;
        this.environment = environment;
        this.scheduler = scheduler;
    }

    @Override public String getName() { return name; }
    @Override public Environment getEnvironment() { return environment; }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        List<Integer> position = List.of(x, y, z);
        return new Block() {
            @Override
            public Material getType() {
                if (!scheduler.isServerThread()) {
                    throw new IllegalStateException("Asynchronous block read in " + name);
                }
                Material set = setBlocks.get(position);
                return set != null ? set : generate(x, y, z);
            }

            @Override
            public void setType(Material type) {
                setBlocks.put(position, type);
            }
        };
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT - 1; y > 0; y--) {
            if (getBlockAt(x, y, z).getType() != Material.AIR) {
                return y;
            }
        }
        return 0;
    }

    /**
     * Overworld: stone, dirt and a grass top at y 64 to 67, with water on top instead in some columns.
     * Nether: a netherrack floor at y 32 to 39, lava on top in some columns, under a roof at y 120 to 127.
     * End: end-stone islands, y 56 to 60, in some 32 by 32 cells, over void.
     */
    private Material generate(int x, int y, int z) {
        if (y < 0 || y >= MAX_HEIGHT) {
            return Material.VOID_AIR;
        }
        int column = Math.floorMod(x * 73_856_093 ^ z * 19_349_663, 1_000_003);
        switch (environment) {
            case NETHER:
                int floor = 32 + column % 8;
                if (y >= 120 && y < 128 || y < floor) {
                    return Material.NETHERRACK;
                }
                return y > floor ? Material.AIR : column % 9 == 0 ? Material.LAVA : Material.NETHERRACK;
            case THE_END:
                int cell = Math.floorMod(Math.floorDiv(x, 32) * 31 + Math.floorDiv(z, 32) * 17, 5);
                return cell < 2 && y >= 56 && y <= 60 ? Material.END_STONE : Material.AIR;
            default:
                int ground = 64 + column % 4;
                if (y > ground) {
                    return Material.AIR;
                }
                if (y == ground) {
                    return column % 11 == 0 ? Material.WATER : Material.GRASS_BLOCK;
                }
                return y > ground - 4 ? Material.DIRT : Material.STONE;
        }
    }
}
