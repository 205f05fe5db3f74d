/*
 * Starts PGRMetronom and checks that its intro canvas is in mode 1 and paints the program's name.
 * Any key, here left, must then lead to a four-entry main menu in a fixed order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void introLeadsToMainMenuOnAnyKey() throws Exception {
		MetronomeCanvas intro = Phone.start();
		assertEquals(1, intro.mode);
		assertTrue(Phone.painted(intro).contains("PGRMetronom V0.5"));

		intro.keyPressed(intro.getKeyCode(MetronomeCanvas.LEFT));
		List menu = (List) Phone.waitFor(List.class);
		assertEquals(4, menu.size());
		String[] entries = { "Metronom", "Tempo?", "Tuner", "Beenden" };
		for (int i = 0; i < entries.length; i++) {
			assertEquals(entries[i], menu.getString(i));
		}
	}
}
