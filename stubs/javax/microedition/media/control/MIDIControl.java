/*
 * Stand-in for the phone's media API (JSR-135), which the emulator lacks: the MIDIControl
 * interface, with the one member the MIDlet calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control {

	/** Sends one short MIDI message: type is the status byte, data1 and data2 its data bytes. */
	void shortMidiEvent(int type, int data1, int data2);
}
