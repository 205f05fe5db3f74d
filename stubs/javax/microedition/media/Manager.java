/*
 * Stand-in for the phone's media device, in place of the emulator's Manager (stubs/ comes first on
 * the classpath). It plays tone sequences and MIDI events on the JDK's own synthesizer.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

	/** What this device plays, whatever the protocol. */
	public static String[] getSupportedContentTypes(String protocol) {
		return new String[] { "audio/x-tone-seq" };
	}

	/** A player for device://tone or device://midi; it fails when no synthesizer can be opened. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if ("device://tone".equals(locator) || "device://midi".equals(locator)) {
			return new SynthesizerPlayer(locator);
		}
		throw new MediaException("no player for " + locator);
	}

	/** This device plays no recorded media. */
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		throw new MediaException("no player for " + type);
	}
}
