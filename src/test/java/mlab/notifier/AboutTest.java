/*
 * Checks the About dialog's title and text against the English bundle, with one tool's last date
 * saved and the other's never saved.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class AboutTest {

	@Test
	public void showsTheBundleTextsWithNeverOrTheRecordedDate() throws Exception {
		// Only the SPEBS date is saved, so the M-Lab line must show the never-invoked text and the
		// SPEBS line the saved date as it was stored.
		startWith("last_spebs_tool_invocation_on", "2026-01-02 03:04:05");
		// about returns the dialog title, a newline, then the message, so the expected text starts
		// with the About item's own label.
		assertEquals(EN.getString("about_title") + "\n"
				+ EN.getString("about_version") + "\n" + EN.getString("about_copyright") + "\n\n"
				+ EN.getString("about_developed_by") + "\n" + EN.getString("about_ntua") + "\n\n"
				+ EN.getString("about_new_america_foundation") + "\n" + EN.getString("about_new_america_foundation_2")
				+ "\n" + EN.getString("about_new_america_foundation_3") + "\n\n"
				+ EN.getString("about_mlab_last_invoked") + " " + EN.getString("about_never_invoked") + "\n"
				+ EN.getString("about_spebs_last_invoked") + " 2026-01-02 03:04:05",
				about(EN.getString("menu_about")));
	}
}
