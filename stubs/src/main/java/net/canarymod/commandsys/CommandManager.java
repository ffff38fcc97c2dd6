// Stand-in for the CanaryMod server, written for this plug-in: registers @Command methods
// and dispatches typed lines to them.
package net.canarymod.commandsys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.canarymod.chat.MessageReceiver;
import net.canarymod.plugin.Plugin;

public class CommandManager {

	private static class Entry {
		CommandListener listener;
		Method method;
		Command command;
		Map<String, Entry> subCommands = new HashMap<String, Entry>();
	}

	private final Map<String, Entry> commands = new HashMap<String, Entry>();

	public void registerCommands(CommandListener listener, Plugin plugin, boolean force)
			throws CommandDependencyException {
		for (boolean parents : new boolean[] { true, false }) {
			for (Method method : listener.getClass().getMethods()) {
				Command command = method.getAnnotation(Command.class);
				if (command == null || command.parent().isEmpty() != parents) {
					continue;
				}
				Map<String, Entry> into = commands;
				if (!parents) {
					Entry parent = commands.get(command.parent().toLowerCase());
					if (parent == null) {
						throw new CommandDependencyException("No parent command " + command.parent()
								+ " for " + command.aliases()[0]);
					}
					into = parent.subCommands;
				}
				Entry entry = new Entry();
				entry.listener = listener;
				entry.method = method;
				entry.command = command;
				for (String alias : command.aliases()) {
					into.put(alias.toLowerCase(), entry);
				}
			}
		}
	}

	public void dispatch(MessageReceiver caller, String line) {
		String[] words = line.trim().split("\\s+");
		Entry entry = commands.get(words[0].replaceFirst("^/", "").toLowerCase());
		if (entry == null) {
			caller.notice("Unknown command: " + words[0]);
			return;
		}
		int first = 0;
		if (words.length > 1 && entry.subCommands.containsKey(words[1].toLowerCase())) {
			entry = entry.subCommands.get(words[1].toLowerCase());
			first = 1;
		}
		for (String node : entry.command.permissions()) {
			if (!caller.hasPermission(node)) {
				caller.notice("You do not have the permission to use this command.");
				return;
			}
		}
		String[] parameters = Arrays.copyOfRange(words, first, words.length);
		if (parameters.length < entry.command.min()) {
			caller.notice("Usage: " + entry.command.toolTip());
			return;
		}
		try {
			entry.method.invoke(entry.listener, caller, parameters);
		} catch (InvocationTargetException | IllegalAccessException e) {
			(e.getCause() != null ? e.getCause() : e).printStackTrace();
			caller.notice("The command failed.");
		}
	}
}
