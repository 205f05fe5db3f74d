/*
 * Entry point of the MIDP application. The constructor builds the shared main-menu List with
 * icons, commands and two timed alerts before the platform calls startApp. startApp fetches the
 * Display and opens a MetronomeCanvas in mode 1. After that, commandAction turns menu selections
 * and commands into a fresh MetronomeCanvas in mode 2, 3 or 4, an alert, or exit. The menu is a
 * static field exposed through a static getter.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class PGRMetronom extends MIDlet implements CommandListener {
// Produkt-Version ###########################################################################################################################	
    public static final String vers = "PGRMetronom V0.5";
	
    /**
     * Null until startApp runs, so the show methods and commandAction depend on startApp having
     * been called first.
     */
    private Display display;
    
	// Hauptmenü
    public static List main_menu_list;
   
    // Command-Objekte
    public static final Command exitCommand = new Command("Beenden", Command.EXIT,0);
    /**
     * commandAction compares commands by reference, so these exact instances must be the ones
     * added to the menu; the last argument is only a priority hint for how the device orders them.
     */
    public static final Command metronomCommand = new Command("Metronom", Command.ITEM,1);
    public static final Command tempoCommand = new Command ("Tempo?", Command.ITEM,2);
    public static final Command tunerCommand = new Command("Tuner", Command.ITEM,3);
	public static final Command aboutCommand = new Command("Über", Command.ITEM,4);
	public static final Command helpCommand = new Command("Hilfe", Command.ITEM,5);
	// Hilfe Alert
	private Alert helpAlert =
        new Alert("PGRMetronom V0.5 - Hilfe",
                "Gewünschte Funktion auswählen.\nTuner ist ein Tongenrator,\n" +
                "Metronom ist ein einfaches Metronom.",
                null,
                AlertType.CONFIRMATION);
	// Über - Alert
	private Alert aboutAlert =
        new Alert("Über PGRMetronom V0.5",
                "Idee, Konzept und Programmierung von Max Muster. " +
				"Muster-Mediendesign - www.muster.example\n" +
				"PGRMetronom steht unter der GPL: www.gnu.org/licenses",
                null,
                AlertType.CONFIRMATION);
    
    /**
     * The leading slash makes each path resolve from the root of the application's resource
     * archive.
     */
    private String tunerIconPath = "/tuner-icon.png";
	private String metronomIconPath = "/klick-icon.png";
	private String tempoIconPath = "/tempo-icon.png";
	private String exitIconPath = "/exit-icon.png";

    //Die Instanzen der Icons
    private Image tunerIcon;
	/**
	 * Stays null if loading fails; List.append then shows the entry as text only.
	 */
	private Image metronomIcon;
	private Image tempoIcon;
	private Image exitIcon;
	
// Methoden
    public void startApp() {
        // startApp also runs again when the application resumes after pauseApp, so resuming
        // reopens the intro screen rather than the previous screen.
        display = Display.getDisplay(this);

		showIntroScreen();
    }
    
    public void pauseApp(){
    }
    
    public void destroyApp(boolean unconditional) {
        // Tells the application manager the MIDlet has finished; both exit paths in commandAction
        // end here.
        notifyDestroyed();
    }

// Konstruktor
	public PGRMetronom() {
		// The loads share one try block, so a failure stops the rest; for example, if the tempo
		// icon is missing, the tempo and exit icons also stay null.
		try {

			tunerIcon = Image.createImage(tunerIconPath);
			metronomIcon = Image.createImage(metronomIconPath);
			tempoIcon = Image.createImage(tempoIconPath);
			exitIcon = Image.createImage(exitIconPath);
			
		} catch (IOException ex) {
		}
		
        // Append order fixes the indexes 0 to 3 that the switch in commandAction relies on.
        main_menu_list = new List("PGRMetronom V0.5", List.IMPLICIT); 
		main_menu_list.append("Metronom", metronomIcon);
		main_menu_list.append("Tempo?", tempoIcon);
        main_menu_list.append("Tuner", tunerIcon);
		main_menu_list.append("Beenden", exitIcon);
		
        main_menu_list.setCommandListener(this);
        main_menu_list.addCommand(tunerCommand);
		main_menu_list.addCommand(metronomCommand);
		main_menu_list.addCommand(tempoCommand);
		main_menu_list.addCommand(helpCommand);
		main_menu_list.addCommand(aboutCommand);
        main_menu_list.addCommand(exitCommand);
		
		// The timeout is in milliseconds, so each alert closes after four seconds.
		helpAlert.setTimeout(4000);
		aboutAlert.setTimeout(4000);
        
    }
    
    // Main Getter
    public static List PGRMetronomGetMainMenu() {
        return main_menu_list;
    }
    
    // Die Zahl wählt den Modus der Anzeige
    private void showIntroScreen() {
        // Each call builds a new canvas, so no canvas state carries over between visits.
        MetronomeCanvas canvas = new MetronomeCanvas(display,1);
        display.setCurrent(canvas);
    }
    
    private void showTuner() {
        MetronomeCanvas canvas = new MetronomeCanvas(display,2);
        display.setCurrent(canvas);
    }

	private void showMetronome() {
        MetronomeCanvas canvas = new MetronomeCanvas(display,3);
        display.setCurrent(canvas);
    }
	
	private void showTempo() {
        MetronomeCanvas canvas = new MetronomeCanvas(display,4);
        display.setCurrent(canvas);
    }

    public void commandAction(Command cmd, Displayable disp) {
        // Events from any other displayable are ignored here.
        if (disp == main_menu_list){
            // An IMPLICIT list delivers a selection as SELECT_COMMAND.
            if(cmd == List.SELECT_COMMAND){
                switch(main_menu_list.getSelectedIndex()) {
                    
					case 0:
					{
                        showMetronome();
						return; 
					}
					
					case 1:
					{
						showTempo();
						return;
					}
					
					case 2:
					{
                        showTuner();
						return; 
					}
					
					case 3:
					{
						destroyApp(true);
						return; 
					}
                }
				// Any other index, such as -1 when nothing is selected, does nothing.
				return;
            }

            if(cmd == tunerCommand) {
                showTuner();
                return;
            }
			
			if(cmd == metronomCommand) {
                showMetronome();
                return;
            }
			
			if(cmd == tempoCommand) {
                showTempo();
                return;
            }
			
			if(cmd == aboutCommand) {
                // With this one-argument setCurrent, the display returns to the current screen,
                // here the menu, once the alert closes.
                display.setCurrent(aboutAlert);
                return;
            }
			
			if(cmd == helpCommand) {
                display.setCurrent(helpAlert);
                return;
            }
			
            if(cmd == exitCommand) {
                destroyApp(true);
                return;
            }
        }
    }
}
