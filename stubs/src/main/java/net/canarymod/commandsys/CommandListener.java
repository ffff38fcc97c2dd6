// Stand-in for the CanaryMod server, written for this plug-in: a holder of @Command methods.
package net.canarymod.commandsys;

public interface CommandListener {
}
