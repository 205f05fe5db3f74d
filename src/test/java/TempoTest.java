/*
 * Checks the tap-tempo screen, which is menu entry 1. Three taps on 0 must give a tempo that star
 * or fire carries into the metronome in mode 3. Star or fire with no taps must show a Sorry alert
 * and leave the canvas in mode 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class TempoTest {

	private MetronomeCanvas tempo;

	@Before
	public void openTempo() throws Exception {
		tempo = (MetronomeCanvas) Phone.select(1, MetronomeCanvas.class);
	}

	/** Taps [0] three times, 300 ms apart, and returns the bpm painted. */
	private String tap() throws Exception {
		// Three taps give two intervals; after only the second tap the screen must still show 0
		// bpm.
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				Thread.sleep(300);
			}
			tempo.keyPressed(Canvas.KEY_NUM0);
			if (i == 1) {
				assertTrue(Phone.painted(tempo).contains("bpm: 0\n"));
			}
		}
		String painted = Phone.painted(tempo);
		// Cuts the painted text from "bpm: " to the end of that line.
		String bpm = painted.substring(painted.indexOf("bpm: "), painted.indexOf('\n', painted.indexOf("bpm: ")));
		int measured = Integer.parseInt(bpm.substring(5));
		// Taps 300 ms apart mean 60000 / 300 = 200 bpm, but sleeps can overrun and lower the
		// figure, so anything from 100 to 200 passes.
		assertTrue(bpm, measured >= 100 && measured <= 200);
		return bpm;
	}

	@Test
	public void starOrFireStartTheMetronomeAtTheTappedTempo() throws Exception {
		String bpm = tap();
		tempo.keyPressed(Canvas.KEY_STAR);
		assertEquals(3, tempo.mode);
		assertTrue(Phone.painted(tempo).contains(bpm + "\n"));
		tempo.commandAction(Phone.command(tempo, "Zurück"), tempo);

		// A new MIDlet to try fire in place of star.
		tempo = (MetronomeCanvas) Phone.select(1, MetronomeCanvas.class);
		bpm = tap();
		Phone.press(tempo, Canvas.FIRE);
		assertEquals(3, tempo.mode);
		assertTrue(Phone.painted(tempo).contains(bpm + "\n"));
		tempo.commandAction(Phone.command(tempo, "Hilfe"), tempo);
		// The help screen appears asynchronously, so its title is polled for up to about 3 s.
		for (int i = 0; i < 300 && !"Metronom Hilfe".equals(Phone.current().getTitle()); i++) {
			Thread.sleep(10);
		}
		assertEquals("Metronom Hilfe", Phone.current().getTitle());
		tempo.commandAction(Phone.command(tempo, "Zurück"), tempo);
	}

	@Test
	public void noTempoMeasuredShowsSorry() throws Exception {
		// No taps yet, so there is no tempo to carry over.
		tempo.keyPressed(Canvas.KEY_STAR);
		assertEquals("Sorry", ((Alert) Phone.waitFor(Alert.class)).getTitle());
		assertEquals(4, tempo.mode);
		tempo = (MetronomeCanvas) Phone.select(1, MetronomeCanvas.class);
		Phone.press(tempo, Canvas.FIRE);
		assertEquals("Sorry", ((Alert) Phone.waitFor(Alert.class)).getTitle());
		assertEquals(4, tempo.mode);
	}
}
