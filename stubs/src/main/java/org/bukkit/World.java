// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {
    String getName();

    Environment getEnvironment();

    Block getBlockAt(int x, int y, int z);

    int getHighestBlockYAt(int x, int z);

    enum Environment {
        NORMAL, NETHER, THE_END
    }
}
