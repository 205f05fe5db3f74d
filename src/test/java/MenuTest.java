/*
 * Drives the main menu of PGRMetronom through Phone and checks where each choice leads. The first
 * three entries must each open a MetronomeCanvas in its own mode, whether picked with the select
 * key or with the command of the same label, and Hilfe and Über must show alerts with fixed
 * titles. Beenden, by index or by command, must leave PGRMetronom no longer the current MIDlet.
 * Every Phone.menu call starts a new MIDlet, so no test depends on another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	/** Chooses a command of the main menu, as listed on the phone. */
	private static void choose(String label) throws Exception {
		List menu = Phone.menu();
		Phone.midlet.commandAction(Phone.command(menu, label), menu);
	}

	@Test
	public void entriesAndCommandsOpenTheirScreens() throws Exception {
		String[] labels = { "Metronom", "Tempo?", "Tuner" };
		// The mode each canvas must report, in the order of labels: Metronom 3, Tempo? 4, Tuner 2.
		int[] modes = { 3, 4, 2 };
		for (int i = 0; i < modes.length; i++) {
			MetronomeCanvas screen = (MetronomeCanvas) Phone.select(i, MetronomeCanvas.class);
			assertEquals(modes[i], screen.mode);
			screen.commandAction(Phone.command(screen, "Zurück"), screen);

			choose(labels[i]);
			screen = (MetronomeCanvas) Phone.waitFor(MetronomeCanvas.class);
			assertEquals(modes[i], screen.mode);
			screen.commandAction(Phone.command(screen, "Zurück"), screen);
		}
	}

	@Test
	public void helpAndAboutShowTheirAlerts() throws Exception {
		choose("Hilfe");
		assertEquals("PGRMetronom V0.5 - Hilfe", ((Alert) Phone.waitFor(Alert.class)).getTitle());
		choose("Über");
		assertEquals("Über PGRMetronom V0.5", ((Alert) Phone.waitFor(Alert.class)).getTitle());
	}

	@Test
	public void beendenEndsTheMidlet() throws Exception {
		List menu = Phone.menu();
		// Index 3 is Beenden, the last of the four entries StartTest expects.
		menu.setSelectedIndex(3, true);
		Phone.midlet.commandAction(List.SELECT_COMMAND, menu);
		// getCurrentMIDlet no longer returning the started MIDlet is the sign that it ended.
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		choose("Beenden");
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
