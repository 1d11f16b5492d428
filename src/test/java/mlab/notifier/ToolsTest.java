/*
 * Switches the tool between M-Lab and SPEBS, checking bold marks, the URL Measure Now opens, and
 * that each tool has its own last date.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void theChosenToolIsBoldOpensOnMeasureNowAndKeepsItsOwnDate() throws Exception {
		// Only SPEBS has a recent date, so SPEBS alone gives no reminder.
		startWith("last_spebs_tool_invocation_on", MLabNotifier.now());
		String mlab = EN.getString("menu_tool_mlab");
		String spebs = EN.getString("menu_tool_spebs");
		String measureNow = EN.getString("menu_measure_now");

		click(mlab);
		assertTrue(bold(mlab));
		assertFalse(bold(spebs));
		// M-Lab's test was never run, whatever SPEBS's date
		waitForReminder();
		assertEquals("http://www.measurementlab.org/run-ndt?caller=notifier", opens(measureNow));

		click(spebs);
		assertTrue(bold(spebs));
		assertFalse(bold(mlab));
		// Measure Now on M-Lab did not change SPEBS's URL; SPEBS still opens the English SPEBS
		// page.
		assertEquals("http://broadbandtest.eett.gr/?v=n&l=1&caller=notifier", opens(measureNow));
	}
}
