// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);
}
