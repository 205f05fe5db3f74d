/*
 * One canvas whose integer mode selects a splash screen (1), a tuner (2), a click metronome (3) or
 * a tap-tempo meter (4), and paint and keyPressed dispatch on it. The constructor sets commands
 * and layout, then initMedia loads the images and probes the supported content types. In mode 3
 * initMedia also picks a MIDI or WAV click player and starts a ClickTimer, which calls onBeat on
 * every beat. The tuner starts its tone from paintTuner. The back command in modes 2 and 3 closes
 * the tone or click player. Confirming a tapped tempo switches the same instance from mode 4 to
 * mode 3 and runs initMedia again.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MIDIControl;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

public final class MetronomeCanvas extends Canvas implements CommandListener,PlayerListener {

	private Display display;
	private Display mainDisplay;
	/**
	 * Selects the screen: 1 splash, 2 tuner, 3 metronome, 4 tap tempo. It is public and changes
	 * from 4 to 3 when a tapped tempo is confirmed.
	 */
	public int mode;
	
 	private Image splashImage;	
	private Image keyboardImage;
	
	private int canvasWidth;
	private int canvasHeight;
	
	private int keyboardHeight;
	private int centerX;
	private int centerY;
	private int noteX;
	private int noteY;
	
	private Font boldFont;
	private Font plainFont;
	private Font smallFont;
	
	private int boldFontHeight;
	private int plainFontHeight;
	private int smallFontHeight;

    private String splashPath;
    private String keyboardPath;

    private String noteName;
    private String octaveName;

    /**
     * Set by onBeat and cleared 250 ms later by a flash timer task; while it is true, paintClick
     * draws the beat square white.
     */
    private boolean flashing;
    private boolean midiAvailable;
    private boolean wavAvailable;
    private boolean toneAvailable;
    /**
     * Stays true until initMedia sets up a MIDI or WAV click player; onBeat plays nothing while it
     * is true.
     */
    private boolean silent;

	private static final Command backCommand = new Command("Zurück",Command.BACK,0);
	private static final Command tunerHelpCommand = new Command("Hilfe",Command.ITEM,2);
	private static final Command metronomeHelpCommand = new Command("Hilfe",Command.ITEM,2);
	private static final Command tempoHelpCommand = new Command("Hilfe",Command.ITEM,2);

	/**
	 * Upper limit for volume: 127 for the MIDI click, 100 for the WAV click, whose VolumeControl
	 * takes levels from 0 to 100.
	 */
	private int maxVolume;
	private int volume;
	private boolean muted;
	private boolean blind;
	private ClickTimer metronomeThread;
	/**
	 * Static, so a single timer thread runs the flash reset tasks for every canvas instance.
	 */
	private static final Timer flashTimer = new Timer();
	private int tempo;
	/**
	 * Beat length in ms, computed as 60000 / tempo with integer division: 120 bpm gives 500 and
	 * 220 bpm gives 272.
	 */
	private int delay;
	
	private long measuredBpm;
	private long tapTime;
	private long lastTap;
	private long tapInterval;
	/**
	 * Running average of the gaps between taps. Each new gap is averaged with it, so older gaps
	 * lose half their weight per tap. Zero means no gap has been seen yet.
	 */
	private long averageInterval;

	private int flashX;
	private int flashY;
	
	/**
	 * Static so the static stopTone can close it; it is null whenever no tuner tone is set up.
	 */
	private static Player tonePlayer;
	private Player clickPlayer;
	
	private VolumeControl clickVolume;
    private MIDIControl midiControl;

	private Alert tunerHelpAlert;
	private Alert metronomeHelpAlert;
	private Alert tempoHelpAlert;
	
	private Alert tempoErrorAlert;
	private Alert noClickAlert;
	private Alert noToneAlert;
	
	/**
	 * Index into both noteKeys and noteNames; it starts at 45, the entry labelled A3 - 440 Hz.
	 */
	public int noteIndex;
	
    /**
     * Tone-sequence note values, paired by index with noteNames; both tables hold 72 entries.
     */
    private static final byte[] noteKeys = {
		24,25,26,27,28,29,30,31,32,33,34,35,
		36,37,38,39,40,41,42,43,44,45,46,47,
		48,49,50,51,52,53,54,55,56,57,58,59,
		60,61,62,63,64,65,66,67,68,69,70,71,
		72,73,74,75,76,77,78,79,80,81,82,83,
		84,85,86,87,88,89,90,91,92,93,94,95};

	/**
	 * Tuner labels. paintTuner reads the first three characters as the letter, an optional sharp
	 * sign and the octave digit to place the marker and name the octave. Only labels with a
	 * parenthesis can be split over two lines.
	 */
	private static final String[] noteNames = {
		"C0 - 32,703 Hz", "C#0 - 34,648 Hz", "D0 - 36,708 Hz",
		"D#0 - 38,890 Hz", "E0 - 41,203 Hz", "F0 - 43,653 Hz",
		"F#0 - 46,249 Hz", "G0 - 48,999 Hz", "G#0 - 51,913 Hz",
		"A0 - 55,000 Hz", "A#0 - 58,270 Hz", "B0 - 61,735 Hz",
		"C1 - 65,406 Hz", "C#1 - 69,295 Hz", "D1 - 73,416 Hz",
		"D#1 - 77,781 Hz", "E1 - 82,406 Hz", "F1 - 87,307 Hz",
		"F#1 - 92,499 Hz", "G1 - 97,998 Hz", "G#1 - 103,82 Hz",
		"A1 - 110,00 Hz", "A#1 - 116,56 Hz", "B1 - 123,47 Hz",
		"C2 - 130,81 Hz", "C#2 - 138,59 Hz", "D2 - 146,83 Hz",
		"D#2 - 155,56 Hz", "E2 - 164,81 Hz", "F2 - 174,61 Hz",
		"F#2 - 184,99 Hz", "G2 - 195,99 Hz", "G#2 - 207,65 Hz",
		"A2 - 220,00 Hz", "A#2 - 233,08 Hz", "B2 - 246,94 Hz",
		"C3 - 261,63 Hz (Schloss-C)", "C#3 - 277,18 Hz", "D3 - 293,66 Hz",
		"D#3 - 311,13 Hz", "E3 - 329,63 Hz", "F3 - 349,23 Hz",
		"F#3 - 369,99 Hz", "G3 - 391,99 Hz", "G#3 - 415,31 Hz",
		"A3 - 440 Hz (Kammerton A)", "A#3 - 466,16 Hz", "B3 - 493,88 Hz",
		"C4 - 523,25 Hz", "C#4 - 554,37 Hz", "D4 - 587,33 Hz",
		"D#4 - 622,25 Hz", "E4 - 659,26 Hz", "F4 - 698,46 Hz",
		"F#4 - 739,99 Hz", "G4 - 783,99 Hz", "G#4 - 830,61 Hz",
		"A4 - 880,00 Hz", "A#4 - 932,32 Hz", "B4 - 987,77 Hz",
		"C5 - 1046,5 Hz", "C#5 - 1108,7 Hz", "D5 - 1174,7 Hz",
		"D#5 - 1244,5 Hz", "E5 - 1318,5 Hz", "F5 - 1396,9 Hz",
		"F#5 - 1480,0 Hz", "G5 - 1568,0 Hz", "G#5 - 1661,2 Hz",
		"A5 - 1760,0 Hz", "A#5 - 1864,7 Hz", "B5 - 1975,5 Hz"
		};

	/**
	 * Builds the alerts and commands for the given mode and caches the canvas size and font
	 * metrics. It then calls initMedia, which reads mode and display, so both must be set first.
	 */
	public MetronomeCanvas (Display display,int mode){
		flashing = false;
		midiAvailable = false;
		wavAvailable = false;
		toneAvailable = false;
		silent = true;
		muted = false;
		blind = false;
		tempo = 120;
		lastTap = 0;
		averageInterval = 0;
		clickPlayer = null;
		midiControl = null;
		noteIndex = 45;
		
		tunerHelpAlert = new Alert("Tuner Hilfe","Links-Rechts für gewünschten Ton, Rauf-Runter für gewünschte Oktave, "+
		"Feuer oder [*] für Kammerton A",null,AlertType.CONFIRMATION);
		metronomeHelpAlert = new Alert("Metronom Hilfe","Rauf-Runter für Tempo, Links-Rechts für Lautstärke,"+
		" Feuer oder [*] um zwischen den Modi zu wechseln",null,AlertType.CONFIRMATION);
		tempoHelpAlert = new Alert("Tempo? Hilfe","[0] wiederholt drücken um das Tempo zu ermitteln. Feuer oder"+
		" [*] um das Metronom mit dem gefundenen Tempo zu starten.",null,AlertType.CONFIRMATION);
		tempoErrorAlert = new Alert("Sorry","Tempo muß zwischen 20 und 220 liegen. Mit [0] ein Tempo einklicken",null,AlertType.ERROR);
		noClickAlert = new Alert("Uups","mit diesem Handy ist leider kein hörbarer Klick möglich",null,AlertType.CONFIRMATION);
		noToneAlert = new Alert("Uups","mit diesem Handy ist leider keine Tonerzeugung möglich",null,AlertType.CONFIRMATION);
		
		this.display = display;
		this.mainDisplay = display;
		this.mode = mode;

		
		// The splash screen gets no back command and no listener; any key press leaves it through
		// keyPressed.
		if (mode != 1){			
			setCommandListener(this);		
			addCommand(backCommand);		
		}

		if (mode == 2){
			addCommand(tunerHelpCommand);		
			tunerHelpAlert.setTimeout(4000);
		} else if (mode == 3){
			addCommand(metronomeHelpCommand);		
			metronomeHelpAlert.setTimeout(4000);
		}
		
		if (mode == 4){
			addCommand(tempoHelpCommand);
			tempoHelpAlert.setTimeout(4000);
			tempoErrorAlert.setTimeout(4000);
		}
	
		canvasWidth = getWidth();	
		canvasHeight = getHeight();			
		centerX = canvasWidth >> 1;			
		centerY = canvasHeight >> 1;	
		
		// Top-left corner of the 40×40 beat square centred on the canvas.
		flashX = centerX - 20;
		flashY = centerY - 20;
		
		boldFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);	
		plainFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);	
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);	
	
		boldFontHeight = boldFont.getHeight();
		plainFontHeight = plainFont.getHeight();
		smallFontHeight = smallFont.getHeight();
	
		initMedia();	
	}
	
	/**
	 * Loads the images and prepares audio for the current mode. It runs from the constructor and
	 * again when the tap-tempo screen switches to mode 3. In mode 3 it builds a new ClickTimer
	 * from the current tempo and starts it only after the click player has been chosen.
	 */
	private void initMedia(){
		splashPath = "/splash.png";
		keyboardPath = "/klaviatur.png";

		try	{				
			splashImage = Image.createImage(splashPath);	
			keyboardImage = Image.createImage(keyboardPath);	
		}	catch (Exception o){ }
		
		keyboardHeight = keyboardImage.getHeight();
		
		if (mode == 2){ 
			// toneAvailable ends up true only if some listed type ends with audio/x-tone-seq; with
			// no match, or an empty list, it stays false.
			String[] types = Manager.getSupportedContentTypes(null);
			for (int n=0; n < types.length;n++){
				if (types[n].endsWith("audio/x-tone-seq")){
					toneAvailable = true;
					break;
				} else {
					toneAvailable = false;
				}
			}
		}
		
		if (mode == 3){
			
        	String[] types = Manager.getSupportedContentTypes(null);
           	for (int n=0; n < types.length;n++){
	         	if (types[n].endsWith("audio/x-wav")){
			   		wavAvailable = true;
					break;
		   		} else {
				   	wavAvailable = false;
			   	}
			}
	   		// 127 is the largest MIDI data byte, and onBeat passes volume as the third
	   		// shortMidiEvent argument.
	   		maxVolume = 127;
	   		volume = 127;
		    // At the starting tempo of 120 this gives 500 ms. When mode 3 is entered from the tap
		    // screen, tempo already holds the tapped value.
		    delay = 60000 / tempo;
	   		metronomeThread = new ClickTimer(delay,this);

	        try{
		        // A player left from an earlier pass would be stopped and prefetched again rather
		        // than recreated; stopMetronome nulls it, so the next entry creates a new one.
		        if (clickPlayer == null){
			        clickPlayer = Manager.createPlayer("device://midi");
			        clickPlayer.addPlayerListener(this);
	        		clickPlayer.prefetch();
					// If this succeeds, MIDI becomes the click source. Any exception before it
					// leaves midiAvailable false, and the WAV attempt below runs instead.
					midiControl = (MIDIControl) clickPlayer.getControl("javax.microedition.media.control.MIDIControl");
  		        	midiAvailable = true;
		        	silent = false;
				} else {
	        		clickPlayer.stop();
	        		clickPlayer.prefetch();
				}
	        } catch (Exception e){
				midiAvailable = false;
	        }
			// WAV fallback: the volume is rescaled to the 0 to 100 VolumeControl range, and the
			// click is read from the klick.wav resource.
			if ((midiAvailable==false) && (wavAvailable==true)){
		   		maxVolume = 100;
		   		volume = 100;
		        try{
			        if (clickPlayer == null){
					 	clickPlayer = Manager.createPlayer(getClass().getResourceAsStream("/klick.wav"),"audio/x-wav");
					 	clickPlayer.realize();
					 	clickPlayer.addPlayerListener(this);
					 	clickVolume = (VolumeControl) clickPlayer.getControl("VolumeControl");
						clickVolume.setLevel(volume);
		        		silent = false;
			        } else {
			          	clickPlayer.stop();
					 	clickPlayer.realize();
					}
		        } catch (Exception e){
		          	noClickAlert.setTimeout(4000);
		          	display.setCurrent(noClickAlert);
		        }
			} else if ((midiAvailable==false) && (wavAvailable == false)){
 				// With neither source available, the metronome still runs and flashes, but onBeat
 				// plays nothing.
 				silent = true;
 				noClickAlert.setTimeout(4000);
 				display.setCurrent(noClickAlert);
			}
	   		// The thread is started whether or not a click is audible, and its first onBeat runs
	   		// at once.
	   		metronomeThread.start();
		}
	}
	
    /**
     * Required by PlayerListener, which both the tone and click players register with; no event is
     * acted on.
     */
    public final void playerUpdate(Player player, String event, Object eventData)
    {
    }

	/**
	 * Centres the splash image and puts the label just below its lower edge.
	 */
	private void paintSplash(Graphics g){
		g.drawImage(splashImage,centerX,centerY,Graphics.HCENTER | Graphics.VCENTER);	
		g.setGrayScale(255);								
	  	g.setFont(plainFont);						
	  	g.drawString("PGRMetronom V0.5",centerX,centerY+(splashImage.getHeight() >> 1),Graphics.TOP | Graphics.HCENTER);
	}
	
	/**
	 * Draws the note label, the keyboard image, a red marker and the octave name, then starts the
	 * tone for noteIndex. keyPressed closes the old tone before each repaint, so every key press
	 * rebuilds the sound.
	 */
	private void paintTuner(Graphics g){
		g.setFont(boldFont);						
	  	g.drawString("PGRTuner",centerX,1,Graphics.TOP | Graphics.HCENTER);
	  	g.setFont(smallFont);							

	  	// A label too wide for the canvas is split before its parenthesis, e.g. "A3 - 440 Hz" on
	  	// the first line and "(Kammerton A)" on the second, both above the keyboard.
	  	if (smallFont.stringWidth(noteNames[noteIndex]) > (canvasWidth - 2)){
		  	int parenPos = noteNames[noteIndex].indexOf("(");
		  	String firstLine = noteNames[noteIndex].substring(0,parenPos-1);
			String secondLine = noteNames[noteIndex].substring(parenPos);
		  	g.drawString(firstLine,centerX,centerY - (keyboardHeight >> 1) - 1 - smallFontHeight,Graphics.BOTTOM | Graphics.HCENTER);
		  	g.drawString(secondLine,centerX,centerY - (keyboardHeight >> 1) - 1,Graphics.BOTTOM | Graphics.HCENTER);
		} else {
		  	g.drawString(noteNames[noteIndex],centerX,centerY - (keyboardHeight >> 1) - 1,Graphics.BOTTOM | Graphics.HCENTER);
		}
		  
		g.drawImage(keyboardImage,centerX,centerY,Graphics.HCENTER | Graphics.VCENTER);

		// The letter picks a white-key x offset from the centre in 8-pixel steps, from C at -25 to
		// B at +23. A sharp in the second character moves the marker 4 pixels right and 13 pixels
		// up onto the black keys.
		noteName = noteNames[noteIndex].substring(0,3);
		if (noteName.startsWith("C")){
			noteX = centerX - 25;
		} else if (noteName.startsWith("D")) {
			noteX = centerX -17;
		} else if (noteName.startsWith("E")) {
			noteX = centerX - 9;
		} else if (noteName.startsWith("F")) {
			noteX = centerX - 1;
		} else if (noteName.startsWith("G")) {
			noteX = centerX + 7;
		} else if (noteName.startsWith("A")) {
			noteX = centerX + 15;
		} else if (noteName.startsWith("B")) {
			noteX = centerX + 23;
		}
	
		if (noteName.startsWith("#",1)){
			noteY = centerY - 5;
			noteX = noteX + 4;
		} else {
			noteY = centerY + 8;
		}

		// The last character of the trimmed prefix is the octave digit, 0 to 5. Trimming drops the
		// trailing space of two-character prefixes such as "C0 ".
		if (noteName.trim().endsWith("0")){			
			octaveName = "Kontraoktave";
		} else if (noteName.trim().endsWith("1")) {		
			octaveName = "Grosse Oktave";
		} else if (noteName.trim().endsWith("2")) {		
			octaveName = "Kleine Oktave";
		} else if (noteName.trim().endsWith("3")) {		
			octaveName = "Eingestr. Oktave";
		} else if (noteName.trim().endsWith("4")) {		
			octaveName = "Zweigestr. Oktave";
		} else if (noteName.trim().endsWith("5")) {		
			octaveName = "Dreigestr. Oktave";
		} 
		
		g.setColor(0x00FF0000);
		g.fillRect(noteX,noteY,3,5);
		g.setGrayScale(255);			  
		g.drawString(octaveName,centerX,centerY+(keyboardHeight >> 1)+1,Graphics.TOP | Graphics.HCENTER);		  		
		
        // A one-note tone sequence for noteKeys[noteIndex], looped without end by setLoopCount(-1)
        // below.
        byte soundSequence[] = { 
		  ToneControl.VERSION, 1, 
		  ToneControl.TEMPO, 5, noteKeys[noteIndex], 127 };
		  
		try {
			// A player is created only when none exists and tones are supported. Because stopTone
			// runs before each key-driven repaint, this branch rebuilds the tone with the new
			// note.
			if ((tonePlayer == null) && (toneAvailable == true)){
				tonePlayer = Manager.createPlayer("device://tone");
				tonePlayer.setLoopCount(-1);
				tonePlayer.realize();
				tonePlayer.addPlayerListener(this);
				ToneControl c = (ToneControl) tonePlayer.getControl( "javax.microedition.media.control.ToneControl");
	   			VolumeControl toneVolume = (VolumeControl) tonePlayer.getControl("javax.microedition.media.control.VolumeControl");
	   			c.setSequence(soundSequence);
	   			toneVolume.setLevel(100);
	   			tonePlayer.start();
			} else if (toneAvailable == false){
 				noToneAlert.setTimeout(4000);
 				// The tuner is left for the notice, and then for the main menu, when tone sequences
 				// are not supported.
 				mainDisplay.setCurrent(noToneAlert,PGRMetronom.PGRMetronomGetMainMenu());
			} else {
   		   		// Reached when a player already exists, as on a repaint not caused by a key press;
   		   		// it is started again with its current sequence.
   		   		tonePlayer.start();
			}
		} catch (Exception o){ }
	}
	
	/**
	 * Shows the last measured bpm, which stays 0 until the third tap.
	 */
	private void paintTempo(Graphics g){
		g.setGrayScale(0);
		g.fillRect(0,0,canvasWidth,canvasHeight);
		g.setGrayScale(255);
		g.setFont(boldFont);
		g.drawString("PGRTempo?",centerX,1,Graphics.TOP | Graphics.HCENTER);			  
		g.drawString("bpm: "+measuredBpm,centerX,centerY - (boldFontHeight >> 1),Graphics.TOP | Graphics.HCENTER);

	  	g.setFont(smallFont);							
	  	g.setGrayScale(200);
      		g.drawString("Hilfe für Funktion",centerX,canvasHeight-smallFontHeight-1,Graphics.TOP | Graphics.HCENTER);			  
	}

	/**
	 * Shows the tempo, the volume and the Stumm or Blind state, then draws the beat square, black
	 * by default and white right after a beat.
	 */
	private void paintClick(Graphics g){
			g.setGrayScale(0);
			g.fillRect(0,0,canvasWidth,canvasHeight);
			g.setGrayScale(255);
		  	g.setFont(boldFont);
		  	g.drawString("PGRKlick",centerX,1,Graphics.TOP | Graphics.HCENTER);			  
		  	g.drawString("bpm: "+tempo,centerX,canvasHeight-boldFontHeight-1,Graphics.TOP | Graphics.HCENTER);	
			g.setFont(plainFont);							
			if (muted){
				g.setGrayScale(126);
				g.drawString("Vol: "+volume,1,boldFontHeight+plainFontHeight+1,Graphics.BOTTOM | Graphics.LEFT);
				g.setGrayScale(200);
				g.drawString("Stumm",canvasWidth-1,boldFontHeight+plainFontHeight+1,Graphics.BOTTOM | Graphics.RIGHT);
			} else if (blind){
				g.setGrayScale(200);
				g.drawString("Vol: "+volume,1,boldFontHeight+plainFontHeight+1,Graphics.BOTTOM | Graphics.LEFT);			  
				g.drawString("Blind",canvasWidth-1,boldFontHeight+plainFontHeight+1,Graphics.BOTTOM | Graphics.RIGHT);			  				
			} else {
				g.setGrayScale(200);
				g.drawString("Vol: "+volume,1,boldFontHeight+plainFontHeight+1,Graphics.BOTTOM | Graphics.LEFT);			  								
			}
			g.setGrayScale(0);
			g.fillRect(flashX,flashY,40,40);	

			// The square is drawn white; 250 ms later the timer clears the flag, so the next
			// repaint draws it black. Blind mode draws no flash.
			if ((flashing == true) && (blind == false)){
 				g.setGrayScale(255);
 				g.fillRect(flashX,flashY,40,40);	
 				
				// A repaint while flashing is still true, such as one caused by a key press,
				// schedules another reset task; each task triggers a full repaint from the timer
				// thread.
				flashTimer.schedule(new TimerTask(){
					public void run(){
						flashing = false;
						repaint();
					}
				},250);
			}
	}

    /**
     * Runs on the ClickTimer thread. Unless blind, it flashes the backlight for 180 ms and
     * repaints only the 40×40 square. Unless muted, it plays the click: a MIDI short event at the
     * current volume, or a restart of the WAV player with its level set to volume.
     */
    public final void onBeat()
    {
		flashing = true;
		if (blind == false){
    		display.flashBacklight(180);
			repaint(flashX,flashY,40,40);
		}
		
	  	if ((muted == false) && (midiAvailable) && (silent == false)){
		   	try{
		   		midiControl.shortMidiEvent(0x99,76,volume);			 
   		 	} catch (Exception e){ }
		} else if ((muted == false) && (midiAvailable == false) && (silent == false)) {
		   	try{
		   		clickVolume.setLevel(volume);
			 	clickPlayer.start();			 	
   		 	} catch (MediaException e){ }
		 }
}

	/**
	 * Closing releases the player, and the null lets paintTuner create a fresh one.
	 */
	private static void stopTone()
	{
   		if (tonePlayer != null) {
			tonePlayer.close();
			tonePlayer = null;
   		}
	}
	
	/**
	 * Called by the back command in mode 3.
	 */
	private void stopMetronome(){
		// The timer exits after its current sleep. The click player is closed and dropped, so the
		// next initMedia creates a new one.
		if (metronomeThread.isAlive()){
			metronomeThread.requestStop();
			metronomeThread = null;
		}
		
   		if (clickPlayer != null) {
    		try{
				clickPlayer.stop();
				clickPlayer.close();
				clickPlayer = null;
			}	catch (MediaException p){ }	
		}
	}

	/**
	 * Clears the screen to black, then dispatches on mode; any other mode value leaves the screen
	 * blank.
	 */
	public final void paint(Graphics g){
  		g.setGrayScale(0);	
		g.fillRect(0,0,canvasWidth,canvasHeight);
  		g.setGrayScale(255);	

		switch (mode){

		case 1 :			
			paintSplash(g);
			break;		
		case 2 :
			paintTuner(g);
			break;
		case 3 :
			paintClick(g);
			break;
		case 4 :
			paintTempo(g);
			break;
		}
	}

   	public final void keyPressed(int key){
		switch (mode){
        
		case 1 :
			mainDisplay.setCurrent(PGRMetronom.PGRMetronomGetMainMenu());
			break;		
		case 2 :
       		// The tone is closed before noteIndex changes, so paintTuner rebuilds it for the new
       		// note.
       		stopTone();
	        switch (getGameAction(key)){
		        case UP :
					// UP and DOWN move one octave (12 entries). They are ignored where the move
					// would leave the table: UP from index 60 or above, DOWN from below 12.
					if (noteIndex < (noteKeys.length - 12)) noteIndex = noteIndex + 12;
					break;	
		        case LEFT :
					if (noteIndex > 0) noteIndex--;
					break;	
		        case RIGHT :
					if (noteIndex < (noteKeys.length - 1)) noteIndex++;
					break;	
		        case DOWN :
					if (noteIndex >= 12) noteIndex = noteIndex - 12;
					break;	
		        case FIRE :
					// FIRE and [*] both return to index 45, the A3 - 440 Hz entry.
					noteIndex = 45;
					break;	
			}	
			
			if (key == KEY_STAR){
				noteIndex = 45;
			}
			
			this.repaint();
	        break;
		case 3 :
	        switch (getGameAction(key)){
		        case UP :
					// Tempo stays within 20 to 220. The new delay reaches the running ClickTimer
					// through its volatile interval and is used from its next sleep.
					if (tempo < 220){
						tempo++;
						delay = 60000 / tempo;
				   		metronomeThread.interval = delay;
					}
		        	break;
		        	
		        case DOWN :
					if (tempo > 20){
						tempo--;
						delay = 60000 / tempo;
				   		metronomeThread.interval = delay;
					}
		        	break;
		        case LEFT :
					// Volume stays between 0 and maxVolume, and any change also clears muted
					// without touching blind.
					if (volume > 0){
						volume--;
						muted = false;
					}
		        	break;
		        case RIGHT :
					if (volume < maxVolume){
						volume++;
						muted = false;
					}
		        	break;
		        case FIRE :
					// FIRE, [#] and [*] cycle through normal, muted ("Stumm"), click
					// without flash ("Blind"), and back to normal.
					if ((muted == false) && (blind == false)){
						muted = true;
					} else if ((muted == true) && (blind == false)) {
						muted = false;
						blind = true;
					} else {
						muted = false;
						blind = false;
					}
					break;
	        }	
	        
			// [#] and [*] run the same three-step cycle as FIRE.
			if ((key == KEY_POUND) || (key == KEY_STAR)){
				if ((muted == false) && (blind == false)){
						muted = true;
				} else if ((muted == true) && (blind == false)) {
						muted = false;
						blind = true;
				} else {
						muted = false;
						blind = false;
				}
			}
			this.repaint();		
	        break;
	    case 4:
			// The first [0] tap only stores its time, and the second stores the first gap. From
			// the third tap on, each gap is averaged with the running value and bpm = 60000 /
			// average. Gaps of 500 and then 520 ms give (500 + 520) >> 1 = 510, and 60000 / 510 =
			// 117 bpm.
			if (key == KEY_NUM0){
				tapTime = System.currentTimeMillis();
                if (lastTap == 0){
                    lastTap = tapTime;
                } else {
                    // A tap whose time is not later than the previous tap is ignored.
                    if (lastTap < tapTime){
						tapInterval = tapTime - lastTap;
						if (averageInterval == 0){
							averageInterval = tapInterval;
						} else {
							averageInterval = averageInterval + tapInterval;
							averageInterval = averageInterval >> 1;
							measuredBpm = 60000/ averageInterval;
						}
						lastTap = tapTime;
					}
				}
			} else if (key == KEY_STAR){
				// Only a tempo strictly between 20 and 220 is accepted. It is converted to int,
				// the canvas switches to metronome mode, and initMedia sets up the click and
				// starts the ClickTimer.
				if ((measuredBpm > 20) && (measuredBpm < 220)){
					tempo = Integer.parseInt(Long.toString(measuredBpm));
				   	mode = 3;				
				   	initMedia();
		       		muted = false;
					blind = false;
					// This break leaves the outer mode switch, so the FIRE check and the repaint
					// below are skipped.
					break;
				} else {
		        	display.setCurrent(tempoErrorAlert);
				}
			}
			
			
	        switch (getGameAction(key)){
				case FIRE :
					// FIRE confirms the tapped tempo the same way as [*]. Because there is no
					// early break, the screen is repainted afterwards.
					if ((measuredBpm > 20) && (measuredBpm < 220)){
						tempo = Integer.parseInt(Long.toString(measuredBpm));
				   		mode = 3;

				   		initMedia();
		        		muted = false;
						blind = false;				   		
					} else {
		        		display.setCurrent(tempoErrorAlert);
					}
					break;
			}

			this.repaint();		
			
	        break;
	    }			
	}

	/**
	 * Only the metronome reacts to held keys. Tempo and volume move in steps of 10 until the limit
	 * is within 10, then by 1. Tempo 205 held up goes to 215, then 216 and on up to 220. Volume
	 * 121 of 127 rises by 1 per repeat.
	 */
	public final void keyRepeated(int key){
		switch (mode){
		case 1 :
			break;		
		case 2 :
			break;
		case 3 :
	        switch (getGameAction(key)){
		        case UP :
					if (tempo < 210){
						tempo = tempo + 10;
						delay = 60000/ tempo;
				   		metronomeThread.interval = delay;
					} else if (tempo <= 219) {
						tempo++;
						delay = 60000/ tempo;
				   		metronomeThread.interval = delay;
					}
		        	break;
		        case DOWN :
					if (tempo > 30){
						tempo = tempo - 10;
						delay = 60000/ tempo;
				   		metronomeThread.interval = delay;
					}else if (tempo >= 21) {
						tempo--;
						delay = 60000/ tempo;
				   		metronomeThread.interval = delay;
					}
		        	break;
		        case LEFT :
					if (volume > 10){
						volume = volume - 10;
		        	} else if (volume >= 1) {
						volume--;
					}
		        	break;
		        case RIGHT :
					if (volume < (maxVolume - 10)){
					   	volume = volume + 10;
					} else if (volume <= (maxVolume - 1)){
						volume++;
					}
		        	break;
	        }	

			this.repaint();		
		// Case 3 falls through to here, and this case only breaks.
		case 4 :
			break;
	    }
	}
		
	/**
	 * Back returns to the main menu, first closing the tuner tone in mode 2 or stopping the
	 * metronome in mode 3. Help shows the alert for the current mode. The three help commands
	 * share one label but are separate objects, so they are told apart by identity.
	 */
	public final void commandAction(Command c,Displayable s){
		if ((mode == 2) && (c==backCommand)){
			stopTone();
			mainDisplay.setCurrent(PGRMetronom.PGRMetronomGetMainMenu());
		} else if ((mode == 2) && (c==tunerHelpCommand)){
			display.setCurrent(tunerHelpAlert);
		} else if ((mode == 3) && (c==backCommand)){
			stopMetronome();	
			mainDisplay.setCurrent(PGRMetronom.PGRMetronomGetMainMenu());
		} else if ((mode == 3) && ((c==metronomeHelpCommand) || (c==tempoHelpCommand))){
			display.setCurrent(metronomeHelpAlert);
		} else if ((mode == 4) && (c==backCommand)){
			mainDisplay.setCurrent(PGRMetronom.PGRMetronomGetMainMenu());
		} else if ((mode == 4) && (c==tempoHelpCommand)){
			display.setCurrent(tempoHelpAlert);
		}

	}
	
}
