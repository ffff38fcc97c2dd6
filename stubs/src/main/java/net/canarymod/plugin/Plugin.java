// Stand-in for the CanaryMod server, written for this plug-in: what the server enables.
package net.canarymod.plugin;

public abstract class Plugin {

	public abstract boolean enable();

	public abstract void disable();
}
