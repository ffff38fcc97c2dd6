/*
 * Keeps player tickets in one Properties file, config/tickets/tickets.txt, where each key is a
 * ticket name and each value is date;player;description;status. The command handlers parse
 * arguments and pass them to the public helpers. NewTicket appends one stored entry at a time,
 * while DeleteTicket and SetStatusTicket load every entry and rewrite the whole file. The listing
 * helpers read the file line by line and parse each line as its own Properties entry. Only
 * NewTicket creates the directory and file, so until a ticket exists the other helpers either
 * notify the player or just print a stack trace.
 */
package de.jalrebex.tickets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import net.canarymod.Canary;
import net.canarymod.api.entity.living.humanoid.Player;
import net.canarymod.chat.MessageReceiver;
import net.canarymod.commandsys.Command;
import net.canarymod.commandsys.CommandListener;

public class TicketsCommands implements CommandListener {

	/**
	 * NewTicket checks this limit against GetTicketAmount; being public and static, it is shared
	 * by every instance and can be changed from other code.
	 */
	public static int MaxTickets = 5;

	/**
	 * Help listing; the admin subcommands appear only when the caller holds the matching
	 * permission.
	 */
	@Command(aliases = { "tickets", "t" }, description = "Tickets", permissions = { "tickets.listcommands" }, toolTip = "/tickets", min = 1)
	public void TicketsCommand(final MessageReceiver caller,
			final String[] parameters) {
		caller.message("§6  ---- Tickets ----");
		caller.message("§f/tickets new <unique name> <description>");
		caller.message("§7/tickets delete <unique name>");
		caller.message("§f/tickets list");
		if (caller.hasPermission("tickets.admin.listall")) {
			caller.message("§7/tickets listall");
		}
		if (caller.hasPermission("tickets.admin.listnew")) {
			caller.message("§f/tickets listnew");
		}
		caller.message("§7/tickets status <unique name>");
		if (caller.hasPermission("tickets.admin.answer")) {
			caller.message("§f/tickets answer <unique name> <answer>");
		}
		caller.message("§6  ---- ------ ----");
	}

	@Command(aliases = { "new", "create" }, description = "Create new Ticket", permissions = {
		"tickets.new" }, toolTip = "/tickets new <name> <description>", parent = "tickets", min = 2)
	public void NewTicketCommand(final MessageReceiver caller,
			final String[] parameters) {
		// parameters[1] is the ticket name, and every later word is joined into the description
		// with a space after each, so the stored description ends in a space. '=' is rewritten as
		// {equals} before the text reaches NewTicket.
		Player player = Canary.getServer().getPlayer(caller.getName());
		StringBuilder builder = new StringBuilder();
		for (int i = 2; i < parameters.length; i++) {
			builder.append(parameters[i] + " ");
		}
		NewTicket(player, parameters[1], builder.toString().replace("=",
				"{equals}"));
	}

	@Command(aliases = { "delete", "remove" }, description = "Delete your Ticket", permissions = {
		"tickets.delete" }, toolTip = "/tickets delete <name>", parent = "tickets", min = 2)
	public void DeleteTicketCommand(final MessageReceiver caller,
			final String[] parameters) {
		Player player = Canary.getServer().getPlayer(caller.getName());
		DeleteTicket(player, parameters[1]);
	}

	@Command(aliases = { "list", "see" }, description = "List your tickets", permissions = {
		"tickets.list" }, toolTip = "/tickets list", parent = "tickets")
	public void ListTicketsCommand(final MessageReceiver caller,
			final String[] parameters) {
		Player player = Canary.getServer().getPlayer(caller.getName());
		// GetTicket returns an empty list when the file is missing or unreadable, so that case
		// also reports no tickets.
		ArrayList<String> tickets = GetTicket(player);
		if (!tickets.isEmpty()) {
			for (int i = 0; i < tickets.size(); i++) {
				caller.message(tickets.get(i));
			}
		} else {
			caller.notice("You have no tickets.");
		}
	}

	@Command(aliases = { "status" }, description = "List your tickets", permissions = {
		"tickets.status" }, toolTip = "/tickets status <name>", parent = "tickets", min = 2)
	public void GetStatusTicketsCommand(final MessageReceiver caller,
			final String[] parameters) {
		// GetStatusTicket returns null on every failure and sends its own notice in most of them,
		// so nothing more is printed here.
		String status = GetStatusTicket(Canary.getServer()
				.getPlayer(caller.getName()), parameters[1]);
		if (status != null)
			caller.message(status);
	}

	@Command(aliases = { "answer", "setstatus" }, description = "List your tickets", permissions = {
		"tickets.admin.answer" }, toolTip = "/tickets answer <name> <answer>", parent = "tickets", min = 3)
	public void AnswerTicketsCommand(final MessageReceiver caller,
			final String[] parameters) {
		// The words after the ticket name become the new status, each followed by a space;
		// SetStatusTicket replaces any ';' in it.
		StringBuilder builder = new StringBuilder();
		for (int i = 2; i < parameters.length; i++) {
			builder.append(parameters[i] + " ");
		}
		SetStatusTicket(Canary.getServer().getPlayer(caller.getName()),
				parameters[1], builder.toString());
	}

	@Command(aliases = { "getnew", "listnew" }, description = "List all new tickets", permissions = {
		"tickets.admin.listnew" }, toolTip = "/tickets listnew", parent = "tickets", min = 1)
	public void ListNewTicketsCommand(final MessageReceiver caller,
			final String[] parameters) {
		ArrayList<String> newtickets = GetNewTickets();
		if (!newtickets.isEmpty()) {
			for (int i = 0; i < newtickets.size(); i++) {
				caller.message(newtickets.get(i));
			}
		} else {
			caller.notice("There are no unanswered tickets.");
		}

	}

	@Command(aliases = { "listall" }, description = "List all tickets", permissions = {
		"tickets.admin.listall" }, toolTip = "/tickets listall", parent = "tickets", min = 1)
	public void ListAllTicketsCommand(final MessageReceiver caller,
			final String[] parameters) {
		// An empty match is contained in every status, so this lists all tickets.
		ArrayList<String> tickets = GetTickets("");
		if (!tickets.isEmpty()) {
			for (int i = 0; i < tickets.size(); i++) {
				caller.message(tickets.get(i));
			}
		} else {
			caller.notice("There are no tickets.");
		}
	}

	public void NewTicket(Player player, String name, String description) {
		try {
			File dir = new File("config/tickets");
			if (!dir.exists()) {
				// mkdir creates only the last directory, so config must already exist.
				dir.mkdir();
			}
			File file = new File("config/tickets/tickets.txt");
			// if file doesnt exists, then create it
			if (!file.exists()) {
				file.createNewFile();
			}
			// The file is loaded only to check for a duplicate name; the new entry is appended
			// rather than rewriting the file.
			FileInputStream in = new FileInputStream(
					"config/tickets/tickets.txt");
			Properties prop = new Properties();
			prop.load(in);
			in.close();
			if (prop.containsKey(name)) {
				player.notice("A ticket with this name has already been created.");
				return;
			}
			// GetTicketAmount already counts the ticket being created: with 4 existing tickets it
			// returns 5, and 5 <= 5 passes, leaving 5 tickets; with 5 existing it returns 6 and
			// the request is refused.
			if (GetTicketAmount(player) <= MaxTickets) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy/MMM/dd");
				Date date = new Date();
				// entry format: name=date;player;description;status, escaped as Properties stores it
				Properties entry = new Properties();
				// ';' in the description becomes '~~' because ';' separates the four fields that
				// every reader splits on.
				entry.setProperty(name, dateFormat.format(date) + ";"
						+ player.getName() + ";"
						+ description.replace(";", "~~") + ";unanswered");
				// Opened in append mode. Each store call also writes its own timestamp comment
				// line starting with '#', which the line-based readers skip.
				FileOutputStream out = new FileOutputStream(file.getAbsoluteFile(), true);
				entry.store(out, null);
				out.close();
				player.message("§aTicket has been created.");
			} else {
				player.notice("You can't have more than " + MaxTickets
						+ " tickets at once!");
			}
		} catch (IOException e) {
			player.notice("The ticket could not be created, please notify an admin.");
			e.printStackTrace();
		}
	}

	public void DeleteTicket(Player player, String name) {
		Properties prop = new Properties();
		try {
			// The whole file is loaded before the output stream below is opened, because opening
			// it without append empties the file; the second load therefore adds nothing.
			FileInputStream first = new FileInputStream("config/tickets/tickets.txt");
			prop.load(first);
			first.close();
			FileOutputStream out = new FileOutputStream(
					"config/tickets/tickets.txt");
			FileInputStream in = new FileInputStream(
					"config/tickets/tickets.txt");
			prop.load(in);

			// value[1] is the ticket's creator, and either the creator or a holder of
			// tickets.admin.delete may remove it. An unknown name gets no message, but the file is
			// still rewritten.
			if (prop.containsKey(name)) {
				String value[] = prop.getProperty(name).split(";");
				if (value[1].equalsIgnoreCase(player.getName())
						|| (player.hasPermission("tickets.admin.delete"))) {
					prop.remove(name);
					player.message("§aTicket " + name + " has been removed");
				} else {
					player.notice("You do not have the permission to remove this ticket: "
							+ name);
				}
			}
			in.close();
			// All remaining entries are written back in one store call, which merges the
			// separately appended one-entry blocks.
			prop.store(
					out,
					"Super secret text file with tickets from players for mods.");
			out.close();
		} catch (FileNotFoundException e) {
			player.notice("tickets.txt does not exist, please notify an admin or whatever.");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int GetTicketAmount(Player player) {
		// Returns the player's existing ticket count plus one, which is the count the player would
		// have after creating another ticket.
		return GetTicket(player).size() + 1;
	}

	public ArrayList<String> GetTicket(Player player) {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader br = null;
		String sCurrentLine;
		try {
			// Each non-comment line holding '=' is parsed alone by a fresh Properties, which
			// undoes the escaping that store applied. Field 1 is then compared with the player's
			// name, ignoring case.
			br = new BufferedReader(new FileReader("config/tickets/tickets.txt"));
			while ((sCurrentLine = br.readLine()) != null) {
				if (!sCurrentLine.startsWith("#")) {
					if (sCurrentLine.contains("=")) {
						Properties entry = new Properties();
						entry.load(new StringReader(sCurrentLine));
						String name = entry.stringPropertyNames().iterator().next();
						String value = entry.getProperty(name);
						String playername = value.split(";")[1];
						if (playername.equalsIgnoreCase(player.getName())) {
							// Shows the colored date, name, creator and description; the status is
							// left out.
							lines.add("§8[§7" + value.split(";")[0] + "§8" + "] "
									+ "§6" + "'" + name
											+ "' by " + value.split(";")[1] + ": "
											+ "§f" + value.split(";")[2]);
						}
					}
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return lines;
	}

	public ArrayList<String> GetNewTickets() {
		return GetTickets("unanswered");
	}

	// tickets whose status contains the given text, every ticket for ""
	public ArrayList<String> GetTickets(String match) {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader br = null;
		String sCurrentLine;
		try {
			br = new BufferedReader(new FileReader("config/tickets/tickets.txt"));
			while ((sCurrentLine = br.readLine()) != null) {
				if (!sCurrentLine.startsWith("#")) {
					if (sCurrentLine.contains("=")) {
						Properties entry = new Properties();
						entry.load(new StringReader(sCurrentLine));
						String name = entry.stringPropertyNames().iterator().next();
						String value = entry.getProperty(name);
						// Field 3 is the status. It is lowercased before the test but match is
						// used as given, so 'unanswered' also matches any status that contains
						// that word.
						String status = value.split(";")[3];
						if (status.toLowerCase().contains(match)) {
							lines.add("§8[§7" + value.split(";")[0] + "§8" + "] "
									+ "§6" + "'" + name
											+ "' by " + value.split(";")[1] + ": "
											+ "§f" + value.split(";")[2]);
						}
					}
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return lines;
	}

	/**
	 * Returns a formatted status line to the creator or a holder of tickets.admin.status. After
	 * sending a notice it returns null for an unknown name or denied access.
	 */
	public String GetStatusTicket(Player player, String name) {
		Properties prop = new Properties();
		try {
			FileInputStream first = new FileInputStream("config/tickets/tickets.txt");
			prop.load(first);
			first.close();
			FileInputStream in = new FileInputStream(
					"config/tickets/tickets.txt");
			prop.load(in);
			in.close();

			if (prop.containsKey(name)) {
				String value[] = prop.getProperty(name).split(";");
				if (player.hasPermission("tickets.admin.status") || value[1].equalsIgnoreCase(player.getName())) {
					String status = value[3];
					return "§6Status of §8" + name + "§6" + ": " + "§7"
							+ status;
				} else {
					player.notice("You do not have the permission to get the status of this ticket: " + name);
				}
			} else {
				player.notice(name + " does not exist.");
			}
		} catch (FileNotFoundException e) {
			player.notice("tickets.txt does not exist, please notify an admin or whatever.");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void SetStatusTicket(Player player, String name, String NewStatus) {
		Properties prop = new Properties();
		try {
			FileInputStream first = new FileInputStream("config/tickets/tickets.txt");
			prop.load(first);
			first.close();
			FileInputStream in = new FileInputStream(
					"config/tickets/tickets.txt");
			// The first load already read every entry before this stream empties the file, so the
			// later store writes all of them back.
			FileOutputStream out = new FileOutputStream("config/tickets/tickets.txt");
			prop.load(in);

			if (prop.containsKey(name)) {
				String value[] = prop.getProperty(name).split(";");
				if (player.hasPermission("tickets.admin.answer")) {
					// Keeps everything up to and including the last ';' and appends the new
					// status. For the value d;p;lag ;unanswered, length 19 minus the status length
					// 10 gives 9, which keeps d;p;lag ; ahead of the new text.
					String status = value[3];
					int length = prop.getProperty(name).length()
							- status.length();
					String NewValue = prop.getProperty(name)
							.substring(0, length);
					NewValue = NewValue.concat(NewStatus.replace(";", "~~"));
					prop.setProperty(name, NewValue);
					player.message("§6Set status of §8" + name + "§6" + ": "
							+ "§7" + NewStatus);
				} else {
					player.notice("You do not have the permission to answer to this ticket: " + name);
				}
			} else {
				player.notice(name + " does not exist.");
			}
			in.close();
			// The file is rewritten even when the name is unknown or permission is denied.
			prop.store(
					out,
					"Super secret text file with tickets from players for mods.");
			out.close();
		} catch (FileNotFoundException e) {
			player.notice("tickets.txt does not exist, please notify an admin or whatever.");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
