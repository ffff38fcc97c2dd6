// Stand-in for the CanaryMod server, written for this plug-in: keeps the registered listeners.
package net.canarymod.plugin;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

	private final List<PluginListener> listeners = new ArrayList<PluginListener>();

	public void registerListener(PluginListener listener, Plugin plugin) {
		listeners.add(listener);
	}
}
