// Stand-in for the CanaryMod server, written for this plug-in: a listener for hooks.
package net.canarymod.plugin;

public interface PluginListener {
}
