/*
 * Stand-in for the phone's media device: the one player behind device://tone and device://midi,
 * handing its notes to the JDK's own javax.sound.midi synthesizer, which all players share.
 */
package javax.microedition.media;

import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

import org.microemu.midp.media.BasicPlayer;

final class SynthesizerPlayer extends BasicPlayer implements ToneControl, VolumeControl, MIDIControl, Runnable {

	private static Synthesizer synthesizer;

	private final String contentType;
	private final MidiChannel toneChannel;
	private byte[] sequence;
	private int level = 100;
	private boolean muted;
	private volatile Thread playing;

	SynthesizerPlayer(String locator) throws MediaException {
		contentType = locator.endsWith("tone") ? "audio/x-tone-seq" : "audio/midi";
		toneChannel = openSynthesizer().getChannels()[0];
		// a square lead holds its note like a phone's tone generator
		toneChannel.programChange(80);
	}

	/**
	 * Once one player has opened the JDK synthesizer, every player reuses it.
	 */
	private static synchronized Synthesizer openSynthesizer() throws MediaException {
		if (synthesizer == null) {
			try {
				Synthesizer opened = MidiSystem.getSynthesizer();
				opened.open();
				synthesizer = opened;
			} catch (Exception e) {
				throw new MediaException("no synthesizer: " + e.getMessage());
			}
		}
		return synthesizer;
	}

	public Control getControl(String type) {
		String name = type.substring(type.lastIndexOf('.') + 1);
		if (name.equals("ToneControl") || name.equals("VolumeControl") || name.equals("MIDIControl")) {
			return this;
		}
		return null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public String getContentType() {
		return contentType;
	}

	public void setSequence(byte[] sequence) {
		this.sequence = sequence;
	}

	public int setLevel(int level) {
		this.level = Math.max(0, Math.min(100, level));
		return this.level;
	}

	public int getLevel() {
		return level;
	}

	public void setMute(boolean muted) {
		this.muted = muted;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * Unlike JSR-135, which rejects out-of-range arguments itself, this stub passes them to
	 * ShortMessage and turns its failure into IllegalArgumentException.
	 */
	public void shortMidiEvent(int type, int data1, int data2) {
		try {
			synthesizer.getReceiver().send(new ShortMessage(type, data1, data2), -1);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public void start() throws MediaException {
		if (getState() == STARTED) {
			return;
		}
		super.start();
		if (sequence != null) {
			playing = new Thread(this);
			playing.start();
		}
	}

	public void stop() throws MediaException {
		silence();
		super.stop();
	}

	public void close() {
		silence();
		setState(CLOSED);
	}

	/** Ends the sequence being played and waits until its note is off. */
	private void silence() {
		Thread player = playing;
		playing = null;
		if (player != null) {
			player.interrupt();
			try {
				player.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/** Plays the tone sequence: TEMPO t is 4*t beats a minute, a duration d lasts d/RESOLUTION of a whole note. */
	public void run() {
		int tempo = 30;
		int resolution = 64;
		// Only a loop count of -1 repeats here; any other count plays the sequence once, unlike
		// JSR-135.
		do {
			for (int i = 0; i + 1 < sequence.length && playing == Thread.currentThread(); i += 2) {
				int event = sequence[i];
				int value = sequence[i + 1];
				if (event == TEMPO) {
					tempo = value;
				} else if (event == RESOLUTION) {
					resolution = value;
				} else if (event == SILENCE || event >= 0) {
					if (event >= 0) {
						toneChannel.noteOn(event, muted ? 0 : level * 127 / 100);
					}
					try {
						Thread.sleep(value * 60000L / (resolution * tempo));
					} catch (InterruptedException e) {
					}
					if (event >= 0) {
						toneChannel.noteOff(event);
					}
				}
			}
		} while (getLoopCount() == -1 && playing == Thread.currentThread());
		if (playing == Thread.currentThread()) {
			playing = null;
			setState(PREFETCHED);
		}
	}
}
