// Stand-in of the server API: something that happened, handed to every listener that takes it.
package org.bukkit.event;

public abstract class Event {
}
