package mlab.notifier;

import java.io.IOException;

/**
 * Opens a web page in the user's web browser, with the platform's own launcher.
 */
public class BareBonesBrowserLaunch {

	/**
	 * Starts the launcher for the URL and returns without waiting for it.
	 */
	public static void openURL(String url) {

		// The launcher is chosen by os.name alone.
		String osName = System.getProperty("os.name");
		String[] command;

		if (osName.startsWith("Mac OS")) {
			command = new String[] { "open", url };
		} else if (osName.startsWith("Windows")) {
			command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
		} else {
			// Any system that is neither Mac OS nor Windows is expected to have xdg-open.
			command = new String[] { "xdg-open", url };
		}

		try {
			new ProcessBuilder(command).inheritIO().start();
		} catch (IOException ex) {
			System.err.println(ex.getMessage());
		}
	}
}
