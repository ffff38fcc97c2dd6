// Stand-in for the CanaryMod server, written for this plug-in: who can be told something.
package net.canarymod.chat;

public interface MessageReceiver {

	String getName();

	void message(String message);

	void notice(String message);

	boolean hasPermission(String node);
}
