/*
 * Switches the menu to Greek and back, checking labels, bold marks, the About text and the SPEBS
 * URL's language flag.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest {

	@Test
	public void greekRebuildsTheMenuInGreekAndEnglishBringsItBack() throws Exception {
		startWith("last_spebs_tool_invocation_on", MLabNotifier.now());

		click("Ελληνικά");
		assertEquals(menu(GR), labels());
		assertTrue(bold("Ελληνικά"));
		assertTrue(bold(GR.getString("menu_frequency_weekly")));
		// In Greek the SPEBS URL carries l=0; in English, below, it carries l=1.
		assertEquals("http://broadbandtest.eett.gr/?v=n&l=0&caller=notifier", opens(GR.getString("menu_measure_now")));
		String about = about(GR.getString("menu_about"));
		assertTrue(about.startsWith(GR.getString("about_title") + "\n" + GR.getString("about_version")));
		// No M-Lab date was saved, so the Greek About shows the Greek never-invoked text.
		assertTrue(about.contains(GR.getString("about_mlab_last_invoked") + " " + GR.getString("about_never_invoked")));

		click("English");
		assertEquals(menu(EN), labels());
		assertEquals("http://broadbandtest.eett.gr/?v=n&l=1&caller=notifier", opens(EN.getString("menu_measure_now")));
	}
}
