/*
 * Checks the tuner, which is menu entry 2, over a keyboard of note indices 0 to 71 that starts at
 * A3, 440 Hz, index 45. Right and left step one semitone and up and down step an octave, each
 * stopping at the ends. Fire or star return to A3. Each step is checked by the note index and by
 * the painted label and octave name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class TunerTest {

	private MetronomeCanvas tuner;

	@Before
	public void openTuner() throws Exception {
		tuner = (MetronomeCanvas) Phone.select(2, MetronomeCanvas.class);
	}

	private void assertShows(int noteIndex, String label, String octave) {
		// noteIndex is read straight from the canvas, besides what is painted.
		assertEquals(noteIndex, tuner.noteIndex);
		String painted = Phone.painted(tuner);
		assertTrue(painted, painted.contains(label));
		assertTrue(painted, painted.contains(octave));
	}

	@Test
	public void keysStepWithinTheKeyboard() throws Exception {
		assertShows(45, "A3 - 440 Hz", "Eingestr. Oktave");
		Phone.press(tuner, Canvas.RIGHT);
		assertShows(46, "A#3 - 466,16 Hz", "Eingestr. Oktave");
		// the marker of a sharp sits on the black key, right of its white neighbour A
		assertTrue(Phone.painted(tuner).contains("rect " + (tuner.getWidth() / 2 + 19) + "," + (tuner.getHeight() / 2 - 5) + ",3,5 ff0000"));
		// Two octaves up: 46 + 24 = 70, A#5.
		Phone.press(tuner, Canvas.UP);
		Phone.press(tuner, Canvas.UP);
		assertShows(70, "A#5 - 1864,7 Hz", "Dreigestr. Oktave");
		// Another octave would give 82, beyond the top at 71, so the note stays; right then
		// reaches 71, B5, and a second right stays there.
		Phone.press(tuner, Canvas.UP);
		Phone.press(tuner, Canvas.RIGHT);
		Phone.press(tuner, Canvas.RIGHT);
		assertShows(71, "B5 - 1975,5 Hz", "Dreigestr. Oktave");
		Phone.press(tuner, Canvas.FIRE);
		assertShows(45, "A3 - 440 Hz", "Eingestr. Oktave");
		// Four octaves down: 45 - 48 would go below 0, but three reach 9, A0, and the fourth stays
		// there.
		for (int i = 0; i < 4; i++) {
			Phone.press(tuner, Canvas.DOWN);
		}
		assertShows(9, "A0 - 55,000 Hz", "Kontraoktave");
		// Nine lefts reach C0 at index 0; the tenth stays at the bottom.
		for (int i = 0; i < 10; i++) {
			Phone.press(tuner, Canvas.LEFT);
		}
		assertShows(0, "C0 - 32,703 Hz", "Kontraoktave");
		tuner.keyPressed(Canvas.KEY_STAR);
		assertShows(45, "A3 - 440 Hz", "Eingestr. Oktave");
	}

	@Test
	public void zurueckShowsTheMenu() throws Exception {
		tuner.commandAction(Phone.command(tuner, "Zurück"), tuner);
		Phone.waitFor(List.class);
	}
}
