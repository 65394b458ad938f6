// Stand-in of the server API: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
