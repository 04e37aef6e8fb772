// Stand-in for the Paper server API (no registry here serves it): only what the plugin calls.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK, BLOCK_TRIPWIRE_CLICK_ON, ENTITY_ENDERMAN_TELEPORT, BLOCK_NOTE_BLOCK_BASS, ENTITY_VILLAGER_NO
}
