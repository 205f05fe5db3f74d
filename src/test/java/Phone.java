import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: starts the MIDlet in MicroEmulator's headless mode and drives its screens as the phone does. */
final class Phone {

	static PGRMetronom midlet;

	/** Starts a new PGRMetronom and waits for its intro screen. */
	static MetronomeCanvas start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "PGRMetronom" });
		midlet = (PGRMetronom) MIDletBridge.getCurrentMIDlet();
		return (MetronomeCanvas) waitFor(MetronomeCanvas.class);
	}

	/** Starts the MIDlet, leaves the intro with a key and waits for the main menu. */
	static List menu() throws Exception {
		start().keyPressed(Canvas.KEY_NUM1);
		return (List) waitFor(List.class);
	}

	/** Chooses a main menu entry as the phone's select key does, and waits for the screen it opens. */
	static Displayable select(int index, Class<?> type) throws Exception {
		List menu = menu();
		menu.setSelectedIndex(index, true);
		midlet.commandAction(List.SELECT_COMMAND, menu);
		return waitFor(type);
	}

	static Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Waits until the current screen is of a type, and returns it. */
	static Displayable waitFor(Class<?> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (type.isInstance(current())) {
				return current();
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown, but " + current());
	}

	static void press(MetronomeCanvas canvas, int gameAction) {
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	static void hold(MetronomeCanvas canvas, int gameAction, int repeats) {
		for (int i = 0; i < repeats; i++) {
			canvas.keyRepeated(canvas.getKeyCode(gameAction));
		}
	}

	/** The command with this label among those the screen offers, as the phone lists them. */
	static Command command(Displayable screen, String label) throws Exception {
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(screen)) {
			if (((Command) command).getLabel().equals(label)) {
				return (Command) command;
			}
		}
		throw new AssertionError("no command " + label);
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** What the canvas paints: each string drawn, and each filled rectangle with its colour. */
	static String painted(MetronomeCanvas canvas) {
		final StringBuilder out = new StringBuilder();
		canvas.paint(new Graphics() {
			int color;

			public void setColor(int rgb) {
				color = rgb;
			}

			public int getColor() {
				return color;
			}

			public void setFont(Font font) {
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}

			public void drawString(String text, int x, int y, int anchor) {
				out.append(text).append('\n');
			}

			public void fillRect(int x, int y, int width, int height) {
				out.append("rect " + x + "," + y + "," + width + "," + height + " " + Integer.toHexString(color)).append('\n');
			}
		});
		return out.toString();
	}
}
