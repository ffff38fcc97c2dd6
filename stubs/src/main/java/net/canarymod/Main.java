// Stand-in for the CanaryMod server's start: loads the plug-in named in Canary.inf,
// puts the players given as name=node,node,... online and dispatches each line
// "<player> /<command> <words...>" of standard input as that player.
package net.canarymod;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import net.canarymod.api.entity.living.humanoid.Player;
import net.canarymod.plugin.Plugin;

public class Main {

	public static void main(String[] args) throws Exception {
		Properties inf = new Properties();
		inf.load(Main.class.getResourceAsStream("/Canary.inf"));
		Plugin plugin = (Plugin) Class.forName(inf.getProperty("main-class").trim())
				.getDeclaredConstructor().newInstance();
		plugin.enable();
		for (String arg : args) {
			String[] player = arg.split("=", 2);
			Canary.getServer().addPlayer(new Player(player[0], new HashSet<String>(
					Arrays.asList(player.length > 1 ? player[1].split(",") : new String[0]))));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+", 2);
			if (words.length < 2) {
				continue;
			}
			Player player = Canary.getServer().getPlayer(words[0]);
			if (player == null) {
				System.out.println(words[0] + " is not online.");
			} else {
				Canary.commands().dispatch(player, words[1]);
			}
		}
	}
}
