/*
 * Plugin entry point: enable runs the property setup on two separate TicketsListener instances,
 * then registers the ticket commands, then registers a third listener instance for hooks.
 */
package de.jalrebex.tickets;

import net.canarymod.Canary;
import net.canarymod.commandsys.CommandDependencyException;
import net.canarymod.plugin.Plugin;

public class Tickets extends Plugin {

	public void disable() {}

	public boolean enable() {
		new TicketsListener().CreateProperties();
		new TicketsListener().LoadProperties();
		try {
			Canary.commands().registerCommands(new TicketsCommands(), this,
					false);
		} catch (CommandDependencyException e) {
			e.printStackTrace();
		}
		Canary.hooks().registerListener(new TicketsListener(), this);
		return true;
	}

}
