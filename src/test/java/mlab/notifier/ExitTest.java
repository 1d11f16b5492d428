/*
 * Checks that Exit stores the chosen settings and that a later start restores them. main runs in a
 * child JVM that the program's Exit ends. The test then starts the program in its own JVM on the
 * same codebase folder.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ExitTest {

	/** The first run, in a JVM of its own that Exit ends: chooses daily, M-Lab and Greek, then exits. */
	public static void main(String[] args) throws Exception {
		// The folder comes from the parent test, so both JVMs share one settings store.
		keepSettingsIn(new File(args[0]));
		start();
		click(EN.getString("menu_frequency_daily"));
		click(EN.getString("menu_tool_mlab"));
		click("Ελληνικά");
		click(GR.getString("menu_exit"));
	}

	@Test
	public void exitSavesTheSettingsAndTheNextStartReadsThemBack() throws Exception {
		File codebase = Files.createTempDirectory("codebase").toFile();
		// The child JVM runs this class's main with the parent's java and class path, under an
		// English locale so the English labels it clicks exist.
		Process firstRun = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Duser.language=en", "-Duser.country=US",
				ExitTest.class.getName(), codebase.getPath()).inheritIO().start();
		// Exit code 0 within 30 seconds shows that Exit ended the child JVM normally, not through
		// a hang or a failure.
		assertTrue(firstRun.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, firstRun.exitValue());

		keepSettingsIn(codebase);
		start();
		// A Greek first label shows that the language came back; daily, M-Lab and the M-Lab URL
		// show the other two choices came back.
		assertEquals(GR.getString("menu_measure_now"), MLabNotifier.popup.getItem(0).getLabel());
		assertTrue(bold(GR.getString("menu_frequency_daily")));
		assertTrue(bold(GR.getString("menu_tool_mlab")));
		assertEquals("http://www.measurementlab.org/run-ndt?caller=notifier", opens(GR.getString("menu_measure_now")));
	}
}
