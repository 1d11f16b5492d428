/*
 * Checks the reminder with no saved measurement: tooltip, enabled Skip, and an icon that turns
 * both red and blue.
 */
package mlab.notifier;

import static mlab.notifier.Notifier.*;
import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class ReminderTest {

	@Test
	public void remindsWhenNoMeasurementWasMade() {
		start();
		waitForReminder();
		waitFor("Skip to be enabled", () -> item(EN.getString("menu_skip_measurement")).isEnabled());
		// Waiting for red and then blue shows the icon alternates rather than staying one colour.
		waitFor("the red icon", () -> Color.RED.equals(iconColor()));
		waitFor("the blue icon", () -> Color.BLUE.equals(iconColor()));
	}
}
