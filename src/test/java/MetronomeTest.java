/*
 * Checks the metronome canvas as a user sees it: Phone.painted records each drawn string and
 * filled rectangle, and the tests match the lines they expect. Up and down change the tempo and
 * left and right the volume, each held at its bounds. Fire, # and * cycle the display modes. A
 * separate thread drives the beat, and it must flash the centre square without blocking paint, and
 * must end when Zurück is chosen or when it is stopped before it runs. Each test opens the canvas
 * from a new MIDlet, and Zurück is sent afterwards only if the canvas is still shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MetronomeTest {

	/**
	 * Opened from menu entry 0, so a new MIDlet and beat come with every test.
	 */
	private MetronomeCanvas metronome;

	@Before
	public void openMetronome() throws Exception {
		metronome = (MetronomeCanvas) Phone.select(0, MetronomeCanvas.class);
	}

	@After
	public void stopBeat() throws Exception {
		// Tests that already left the canvas, such as the Zurück test, must not send the command
		// again.
		if (Phone.current() == metronome) {
			metronome.commandAction(Phone.command(metronome, "Zurück"), metronome);
		}
	}

	private void assertShows(String line) {
		String painted = Phone.painted(metronome);
		// The trailing newline makes the match whole, so "bpm: 12" cannot pass on a painted "bpm:
		// 120".
		assertTrue(painted, painted.contains(line + "\n"));
	}

	@Test
	public void upAndDownSetTheTempoWithinItsBounds() throws Exception {
		assertShows("bpm: 120");
		Phone.press(metronome, Canvas.UP);
		assertShows("bpm: 121");
		Phone.press(metronome, Canvas.DOWN);
		Phone.press(metronome, Canvas.DOWN);
		assertShows("bpm: 119");
		// A single repeat adds 10, unlike a press: 119 becomes 129.
		Phone.hold(metronome, Canvas.UP, 1);
		assertShows("bpm: 129");
		// Twenty more repeats would pass the top, so the tempo stops at 220, and a further press
		// keeps it there.
		Phone.hold(metronome, Canvas.UP, 20);
		assertShows("bpm: 220");
		Phone.press(metronome, Canvas.UP);
		assertShows("bpm: 220");
		// Thirty repeats of 10 from 220 would go below 20, so the tempo rests at the lower bound.
		Phone.hold(metronome, Canvas.DOWN, 30);
		assertShows("bpm: 20");
		Phone.press(metronome, Canvas.DOWN);
		assertShows("bpm: 20");
	}

	@Test
	public void leftAndRightKeepTheVolumeWithinItsBounds() throws Exception {
		assertShows("Vol: 127");
		Phone.press(metronome, Canvas.RIGHT);
		// The volume starts at its top of 127, so neither a press nor repeats raise it.
		Phone.hold(metronome, Canvas.RIGHT, 2);
		assertShows("Vol: 127");
		Phone.press(metronome, Canvas.LEFT);
		assertShows("Vol: 126");
		Phone.hold(metronome, Canvas.LEFT, 20);
		assertShows("Vol: 0");
		Phone.press(metronome, Canvas.LEFT);
		assertShows("Vol: 0");
	}

	@Test
	public void fireHashAndStarCycleTheModes() throws Exception {
		Phone.press(metronome, Canvas.FIRE);
		assertShows("Stumm");
		metronome.keyPressed(Canvas.KEY_POUND);
		assertShows("Blind");
		metronome.keyPressed(Canvas.KEY_STAR);
		String painted = Phone.painted(metronome);
		assertFalse(painted, painted.contains("Stumm") || painted.contains("Blind"));
	}

	@Test
	public void beatFlashesTheSquareWithoutHoldingThePaint() throws Exception {
		// A white 40 by 40 square centred on the canvas, written as Phone.painted records a
		// fillRect.
		String flash = "rect " + (metronome.getWidth() / 2 - 20) + "," + (metronome.getHeight() / 2 - 20) + ",40,40 ffffff";
		long flashed = 0;
		for (int i = 0; i < 100 && flashed == 0; i++) {
			long painting = System.currentTimeMillis();
			if (Phone.painted(metronome).contains(flash)) {
				flashed = System.currentTimeMillis();
			}
			// Each paint must return within 100 ms, so painting never waits on the beat thread.
			assertTrue(System.currentTimeMillis() - painting < 100);
			Thread.sleep(10);
		}
		assertTrue(flashed > 0);
		// Polls for up to about 400 ms until the white square is no longer painted.
		for (int i = 0; i < 40 && Phone.painted(metronome).contains(flash); i++) {
			Thread.sleep(10);
		}
		assertFalse(Phone.painted(metronome).contains(flash));
		// The flash must clear within 400 ms of first being seen.
		assertTrue(System.currentTimeMillis() - flashed < 400);
	}

	@Test
	public void zurueckStopsTheBeatAndShowsTheMenu() throws Exception {
		// The beat thread and click player are private, so they are read by reflection before
		// Zurück can release them.
		Thread beat = (Thread) Phone.field(metronome, "metronomeThread");
		Player click = (Player) Phone.field(metronome, "clickPlayer");
		metronome.commandAction(Phone.command(metronome, "Zurück"), metronome);
		Phone.waitFor(List.class);
		beat.join(1000);
		assertFalse(beat.isAlive());
		// a machine with no sound line has no click player
		if (click != null) {
			assertEquals(Player.CLOSED, click.getState());
		}
	}

	@Test
	public void beatStopsWhenStoppedBeforeItRuns() throws Exception {
		// Built directly with 500 and the canvas, then stopped at once, to check that a stop
		// arriving before the first beat still ends the thread.
		ClickTimer beat = new ClickTimer(500, metronome);
		beat.start();
		beat.requestStop();
		beat.join(1000);
		assertFalse(beat.isAlive());
	}
}
