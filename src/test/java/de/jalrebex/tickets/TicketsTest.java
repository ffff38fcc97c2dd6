/*
 * End-to-end tests of the tickets plug-in: each test passes typed lines to run, then checks what
 * players were told and what tickets.txt holds. Both config files sit relative to the working
 * directory and outlive a run, so emptyConfig deletes them before every test, and a later run in
 * the same test sees what an earlier one wrote. Staff's "*" grants every node, while lister holds
 * only the list-related nodes.
 */
package de.jalrebex.tickets;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.canarymod.Main;

// Runs the server's start with these players, typing the given lines; runs in target/test-run.
class TicketsTest {

	/**
	 * The nodes given to alice and bob, with no admin node, so answering, listing all and reading
	 * or removing others' tickets are refused to them.
	 */
	static final String PLAIN = "tickets.listcommands,tickets.new,tickets.list,tickets.status,tickets.delete";
	static final Path TICKETS = Path.of("config/tickets/tickets.txt");
	static final Path SETTINGS = Path.of("config/tickets/settings.properties");

	/**
	 * Standard input and output are put back in finally even when Main throws, so one failing test
	 * cannot keep System.out captured for the next. Main reads until the joined input ends, so it
	 * returns after the last line, and each player's output arrives as "name: text" or "name:
	 * [notice] text".
	 */
	static String run(String... lines) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream told = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(UTF_8)));
		System.setOut(new PrintStream(told, true, UTF_8));
		try {
			Main.main(new String[] { "alice=" + PLAIN, "bob=" + PLAIN, "staff=*",
					"lister=tickets.listcommands,tickets.admin.listall,tickets.admin.listnew" });
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return told.toString(UTF_8);
	}

	static String tickets() throws Exception {
		return Files.readString(TICKETS, UTF_8);
	}

	@BeforeEach
	void emptyConfig() {
		// File.delete returns false rather than throwing when the file is absent, as it is before
		// the first run.
		new File(TICKETS.toString()).delete();
		new File(SETTINGS.toString()).delete();
	}

	@Test
	void startWritesSettingsAndLimitFollowsThem() throws Exception {
		run();
		assertTrue(Files.readString(SETTINGS).contains("MaxTickets=5"));
		// The limit is read at start, so after lowering it to 2 the third ticket, c, is refused
		// and never stored.
		Files.writeString(SETTINGS, "MaxTickets=2\n");
		String told = run("alice /tickets new a one", "alice /tickets new b two", "alice /tickets new c three");
		assertTrue(told.contains("alice: [notice] You can't have more than 2 tickets at once!"));
		assertFalse(tickets().contains("c="));
	}

	@Test
	void helpShowsAdminLinesOnlyToTheirHolders() throws Exception {
		String alice = run("alice /tickets");
		assertTrue(alice.contains("alice: §f/tickets list"));
		assertFalse(alice.contains("listall") || alice.contains("listnew") || alice.contains("answer"));
		// The /t alias must give the same help, with each admin line shown to whoever holds its
		// node.
		String admins = run("lister /t", "staff /t");
		assertTrue(admins.contains("lister: §7/tickets listall") && admins.contains("lister: §f/tickets listnew"));
		assertTrue(admins.contains("staff: §f/tickets answer <unique name> <answer>"));
	}

	@Test
	void newTicketIsStoredOnceByName() throws Exception {
		// Covers a duplicate name from another player, nothing after new, and a name with "=", ":"
		// and a non-ASCII letter that must be stored and refused a second time like any other.
		String told = run("alice /tickets new printer Printer is broken", "bob /tickets new printer Mine",
				"alice /tickets new", "alice /tickets new a=b:ä x", "bob /tickets new a=b:ä y");
		assertTrue(told.contains("alice: §aTicket has been created."));
		// tickets.txt starts with a comment line, then name=<field>;owner;description;status,
		// where the description keeps a trailing space before the semicolon.
		assertTrue(tickets().matches("(?s)#[^\n]*\nprinter=[^;]+;alice;Printer is broken ;unanswered\n.*"));
		assertTrue(told.contains("bob: [notice] A ticket with this name has already been created."));
		assertFalse(told.contains("bob: §aTicket has been created."));
		assertTrue(told.contains("alice: [notice] Usage: /tickets new <name> <description>"));
	}

	@Test
	void listShowsOnlyOwnTickets() throws Exception {
		// wifi is bob's and gets answered in between, yet alice's list must hold only her two
		// tickets, and staff, who owns none, is told so through see.
		String told = run("alice /tickets new printer Broken", "bob /tickets new wifi Gone",
				"alice /tickets new a=b Grüße", "staff /tickets answer wifi Done", "alice /tickets list",
				"staff /tickets see");
		assertTrue(told.contains("'printer' by alice: §fBroken") && told.contains("'a=b' by alice: §fGrüße"));
		assertFalse(told.contains("'wifi' by bob"));
		assertTrue(told.contains("staff: [notice] You have no tickets."));
	}

	@Test
	void statusOfOwnOrWithAdminNode() throws Exception {
		String told = run("alice /tickets new printer Broken", "alice /tickets status printer",
				"bob /tickets status printer", "staff /tickets status printer", "alice /tickets status fax",
				"alice /tickets new a:b x", "alice /tickets status a:b", "alice /tickets status");
		assertTrue(told.contains("alice: §6Status of §8printer§6: §7unanswered"));
		assertTrue(told.contains("bob: [notice] You do not have the permission to get the status of this ticket: printer"));
		assertTrue(told.contains("staff: §6Status of §8printer§6: §7unanswered"));
		assertTrue(told.contains("alice: [notice] fax does not exist."));
		// No line may carry ": null", so a name or status that is not found must never be printed
		// as null.
		assertFalse(told.contains(": null"));
		assertTrue(told.contains("alice: §6Status of §8a:b§6: §7unanswered"));
		assertTrue(told.contains("alice: [notice] Usage: /tickets status <name>"));
	}

	@Test
	void answerReplacesStatus() throws Exception {
		// The first answer holds ";", the field separator in tickets.txt; the second must replace
		// it whole, and alice, lacking the node, is refused setstatus.
		String told = run("alice /tickets new printer Broken", "staff /tickets answer printer Relog; retry",
				"staff /tickets answer printer Fixed it", "alice /tickets status printer",
				"alice /tickets setstatus printer x");
		assertTrue(told.contains("alice: §6Status of §8printer§6: §7Fixed it"));
		assertTrue(tickets().contains(";alice;Broken ;Fixed it"));
		assertTrue(told.contains("alice: [notice] You do not have the permission to use this command."));
	}

	@Test
	void listNewLeavesOutAnsweredTickets() throws Exception {
		// When lister lists, printer is still unanswered and wifi is not; once printer is answered
		// too, getnew must report that none are left.
		String told = run("alice /tickets new printer Broken", "alice /tickets new wifi Gone",
				"staff /tickets answer wifi Fixed", "lister /tickets listnew", "staff /tickets answer printer Fixed",
				"lister /tickets getnew");
		assertTrue(told.contains("lister: §8[§72") && told.contains("'printer' by alice"));
		assertFalse(told.contains("'wifi' by alice"));
		assertTrue(told.contains("lister: [notice] There are no unanswered tickets."));
	}

	@Test
	void listAllShowsAnsweredTicketsToo() throws Exception {
		String none = run("lister /tickets listall");
		assertTrue(none.contains("lister: [notice] There are no tickets."));
		String told = run("alice /tickets new printer Broken", "alice /tickets new a=b Gone",
				"staff /tickets answer a=b Fixed", "lister /tickets listall", "alice /tickets listall");
		assertTrue(told.contains("'printer' by alice") && told.contains("'a=b' by alice: §fGone"));
		assertTrue(told.contains("alice: [notice] You do not have the permission to use this command."));
	}

	@Test
	void deleteOwnOrWithAdminNode() throws Exception {
		String told = run("alice /tickets new printer Broken", "bob /tickets new wifi Gone",
				"bob /tickets delete printer", "alice /tickets remove printer", "staff /tickets delete wifi");
		assertTrue(told.contains("bob: [notice] You do not have the permission to remove this ticket: printer"));
		assertTrue(told.contains("alice: §aTicket printer has been removed"));
		assertTrue(told.contains("staff: §aTicket wifi has been removed"));
		// After both removals only lines starting with "#" remain, which the multiline pattern
		// strips, leaving an empty string.
		assertEquals("", tickets().replaceAll("(?m)^#.*\n", ""));
	}
}
