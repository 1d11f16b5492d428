/*
 * Drives MLabNotifier the way a user would. startWith or keepSettingsIn installs a JNLP service
 * stub backed by a temporary folder, and start runs main and waits for the tray icon. click, opens
 * and about then fire menu items and read back what the program did: its tooltip, icon pixel,
 * browser log and dialogs. The program keeps its state in static fields, and the helpers read
 * those fields directly.
 */
package mlab.notifier;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Starts MLabNotifier as main does, and uses its tray menu as a user does.
 */
class Notifier {

	static final ResourceBundle EN = ResourceBundle.getBundle("mlab/notifier/US_en");
	static final ResourceBundle GR = ResourceBundle.getBundle("mlab/notifier/GR_el");
	static final String REMINDER = "Reminder: Please 'Measure Now' your broadband connection.";
	static final Color PAUSED_GREY = new Color(190, 190, 190);
	/**
	 * Opened URLs are read from this file, one per line. The environment variable must be set, or
	 * loading this class fails.
	 */
	static final Path BROWSER_LOG = Paths.get(System.getenv("BROWSER_LOG"));

	/** Starts the program with these saved settings, kept as the JNLP host keeps them. */
	static void startWith(String... keysAndValues) throws Exception {
		// Each call gets a fresh folder, so settings from earlier tests never leak in.
		File codebase = Files.createTempDirectory("codebase").toFile();
		Properties saved = new Properties();
		// The arguments alternate key and value, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			saved.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(new File(codebase, "perstest"))) {
			saved.store(out, null);
		}
		keepSettingsIn(codebase);
		start();
	}

	/** Plays the JNLP host's part: its services keep each URL under the codebase folder as that file. */
	static void keepSettingsIn(File codebase) {
		// lookup hands back the same proxy whatever service name is asked for, and it answers both
		// as BasicService and as PersistenceService.
		Object services = services(codebase);
		ServiceManager.setServiceManagerStub(new ServiceManagerStub() {
			public Object lookup(String name) {
				return services;
			}

			public String[] getServiceNames() {
				return new String[] { "javax.jnlp.BasicService", "javax.jnlp.PersistenceService" };
			}
		});
	}

	/**
	 * One proxy serves all three interfaces for the given file. As a service, the file is the
	 * codebase. As FileContents, it is the stored file itself.
	 */
	private static Object services(File file) {
		Class<?>[] types = { BasicService.class, PersistenceService.class, FileContents.class };
		return Proxy.newProxyInstance(Notifier.class.getClassLoader(), types, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getCodeBase":
				return file.toURI().toURL();
			case "create":
				// create makes an empty file and returns the requested maximum size unchanged.
				new File(((URL) args[0]).toURI()).createNewFile();
				return args[1];
			case "get":
				// get returns a new proxy bound to the named file, so reads and writes go to that
				// file. A missing file throws FileNotFoundException, as a persistence service
				// does.
				File named = new File(((URL) args[0]).toURI());
				if (!named.exists()) {
					throw new FileNotFoundException(named.getPath());
				}
				return services(named);
			case "canRead":
			case "canWrite":
				return true;
			case "getInputStream":
				return new FileInputStream(file);
			case "getOutputStream":
				return new FileOutputStream(file);
			default:
				throw new UnsupportedOperationException(method.getName());
			}
		});
	}

	/** Starts the program as main does and waits for its icon in the system tray. */
	static void start() {
		MLabNotifier.main(new String[0]);
		// The loop polls until the icon is set and actually registered with the system tray.
		waitFor("the tray icon", () -> MLabNotifier.trayIcon != null
				&& Arrays.asList(SystemTray.getSystemTray().getTrayIcons()).contains(MLabNotifier.trayIcon));
	}

	static String daysAgo(int days) {
		// The 24L makes the product long, so large day counts can't overflow int. For example, 2
		// gives now minus 172,800,000 ms, formatted as the program formats its own dates.
		Date date = new Date(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
		return new SimpleDateFormat(MLabNotifier.DATE_FORMAT_NOW).format(date);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// The loop polls every 50 ms for up to 10 seconds. fail throws an AssertionError, which
		// ends the loop.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("waited in vain for " + what);
			}
			sleep(50);
		}
	}

	static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean reminding() {
		return REMINDER.equals(MLabNotifier.trayIcon.getToolTip());
	}

	/**
	 * The reminder shows itself through the exact tooltip text in REMINDER.
	 */
	static void waitForReminder() {
		waitFor("the reminder", Notifier::reminding);
	}

	/** Longer than a round of the scheduler. */
	static boolean reminderComesSoon() {
		// Returns a single check after the sleep, not a poll. A false result means no reminder
		// arrived in that window.
		sleep(2500);
		return reminding();
	}

	/** The item with this label, anywhere in the tray menu. */
	static MenuItem item(String label) {
		// Search is depth-first and returns the first match, so a label repeated in several menus
		// resolves to the earliest one.
		for (MenuItem item : items(MLabNotifier.popup)) {
			if (item.getLabel().equals(label)) {
				return item;
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/**
	 * A submenu is added before its own items, and its items come before the next sibling.
	 */
	private static List<MenuItem> items(Menu menu) {
		List<MenuItem> items = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			items.add(menu.getItem(i));
			if (menu.getItem(i) instanceof Menu) {
				items.addAll(items((Menu) menu.getItem(i)));
			}
		}
		return items;
	}

	/** The labels of the tray menu, top level. */
	static List<String> labels() {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < MLabNotifier.popup.getItemCount(); i++) {
			labels.add(MLabNotifier.popup.getItem(i).getLabel());
		}
		return labels;
	}

	/** The labels of the tray menu in this bundle's language, "-" standing for a separator. */
	static List<String> menu(ResourceBundle bundle) {
		List<String> labels = new ArrayList<>();
		for (String key : new String[] { "menu_measure_now", "menu_skip_measurement", "-", "menu_measurement_tools",
				"menu_measurement_frequency", "menu_language", "-", "menu_pause", "-", "menu_about", "-", "menu_exit" }) {
			// AWT separators are menu items labelled "-", so this list compares directly with
			// labels().
			labels.add(key.equals("-") ? "-" : bundle.getString(key));
		}
		return labels;
	}

	static boolean bold(String label) {
		Font font = item(label).getFont();
		// No font set counts as not bold.
		return font != null && font.isBold();
	}

	/** Fires the item as a click does, and waits until the program has handled it. */
	static void click(String label) throws Exception {
		MenuItem item = item(label);
		// The event queue runs events in order, so the empty invokeAndWait returns only after the
		// action has been dispatched. Work the handler hands to other threads may still be
		// running.
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
		EventQueue.invokeAndWait(() -> { });
	}

	/** Clicks the item and returns the URL that it opened in the browser. */
	static String opens(String label) throws Exception {
		// The index of the first line the click will add.
		int before = browsed().size();
		click(label);
		waitFor("the browser", () -> browsed().size() > before);
		return browsed().get(before);
	}

	private static List<String> browsed() {
		try {
			// A missing log means nothing has been opened yet.
			return Files.exists(BROWSER_LOG) ? Files.readAllLines(BROWSER_LOG) : new ArrayList<>();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks the About item and returns the dialog's title and text, closing it. */
	static String about(String label) throws Exception {
		click(label);
		JDialog[] dialog = new JDialog[1];
		waitFor("the About dialog", () -> {
			// If several dialogs are showing, the last one in the window list is taken.
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog[0] = (JDialog) window;
				}
			}
			return dialog[0] != null;
		});
		// Assumes the dialog's content pane holds a JOptionPane as its first component, as
		// JOptionPane's own dialogs do.
		JOptionPane pane = (JOptionPane) dialog[0].getContentPane().getComponent(0);
		String text = dialog[0].getTitle() + "\n" + pane.getMessage();
		// Disposing on the event thread hides the dialog, so a later about call won't find it
		// again.
		EventQueue.invokeAndWait(dialog[0]::dispose);
		return text;
	}

	/**
	 * Returns the colour of the icon image's top-left pixel, drawn onto a one-pixel RGB canvas.
	 */
	static Color iconColor() {
		BufferedImage pixel = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		pixel.getGraphics().drawImage(MLabNotifier.trayIcon.getImage(), 0, 0, null);
		return new Color(pixel.getRGB(0, 0));
	}
}
