// Stand-in for the CanaryMod server, written for this plug-in: a command's parent is missing.
package net.canarymod.commandsys;

public class CommandDependencyException extends Exception {

	public CommandDependencyException(String message) {
		super(message);
	}
}
