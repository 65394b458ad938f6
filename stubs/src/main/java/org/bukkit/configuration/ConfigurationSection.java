// Stand-in of the server API: a map of settings addressed by dotted paths.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    String getString(String path);

    boolean getBoolean(String path);
}
