// Stand-in for the CanaryMod server, written for this plug-in: the players online.
package net.canarymod;

import java.util.HashMap;
import java.util.Map;

import net.canarymod.api.entity.living.humanoid.Player;

public class Server {

	private final Map<String, Player> players = new HashMap<String, Player>();

	public void addPlayer(Player player) {
		players.put(player.getName().toLowerCase(), player);
	}

	public Player getPlayer(String name) {
		return players.get(name.toLowerCase());
	}
}
