// Stand-in for the CanaryMod server, written for this plug-in: not shipped in its jar.
package net.canarymod;

import net.canarymod.commandsys.CommandManager;
import net.canarymod.plugin.ListenerRegistry;

public class Canary {

	private static final CommandManager commands = new CommandManager();
	private static final ListenerRegistry hooks = new ListenerRegistry();
	private static final Server server = new Server();

	public static CommandManager commands() {
		return commands;
	}

	public static ListenerRegistry hooks() {
		return hooks;
	}

	public static Server getServer() {
		return server;
	}
}
