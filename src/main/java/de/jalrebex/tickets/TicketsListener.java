/*
 * Writes config/tickets/settings.properties with MaxTickets=5 when it is missing, and reads
 * MaxTickets from it into the static TicketsCommands.MaxTickets. On a fresh setup CreateProperties
 * has to come first: without the file, LoadProperties only prints the stack trace and leaves the
 * limit as it was.
 */
package de.jalrebex.tickets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import net.canarymod.plugin.PluginListener;

public class TicketsListener implements PluginListener {

	public void CreateProperties() {
		try {
			File dir = new File("config/tickets");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File("config/tickets/settings.properties");
			if (!file.exists()) {
				Properties prop = new Properties();
				prop.setProperty("MaxTickets", "5");
				FileOutputStream out = new FileOutputStream(file);
				prop.store(out, "Tickets settings");
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void LoadProperties() {
		Properties prop = new Properties();
		try {
			FileInputStream in = new FileInputStream(
					"config/tickets/settings.properties");
			prop.load(in);
			in.close();
			// A missing key keeps the current value, and trim drops a trailing space kept by load,
			// so "2 " gives 2.
			TicketsCommands.MaxTickets = Integer.parseInt(prop.getProperty(
					"MaxTickets", String.valueOf(TicketsCommands.MaxTickets)).trim());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
