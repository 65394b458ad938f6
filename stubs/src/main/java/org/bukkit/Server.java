// Stand-in of the server API: the server a plug-in is handed.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();
}
