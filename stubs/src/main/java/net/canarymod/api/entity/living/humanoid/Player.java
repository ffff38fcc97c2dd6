// Stand-in for the CanaryMod server, written for this plug-in: a player with permission
// nodes ("*" grants every node), told things on standard output.
package net.canarymod.api.entity.living.humanoid;

import java.util.Set;

import net.canarymod.chat.MessageReceiver;

public class Player implements MessageReceiver {

	private final String name;
	private final Set<String> nodes;

	public Player(String name, Set<String> nodes) {
		this.name = name;
		this.nodes = nodes;
	}

	public String getName() {
		return name;
	}

	public void message(String message) {
		System.out.println(name + ": " + message);
	}

	public void notice(String message) {
		System.out.println(name + ": [notice] " + message);
	}

	public boolean hasPermission(String node) {
		return nodes.contains("*") || nodes.contains(node);
	}
}
