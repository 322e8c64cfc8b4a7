/*
 * Starts the application. The constructor sets up the engine configuration and builds the game
 * canvas, and startApp restores the saved top-five table and player details before showing the
 * canvas. The topScores array is read by the menu's score screen. The player name, email and
 * country fields are filled from storage here and later by the score and country screens. exit is
 * the way out called from menu code.
 */
package game;

import engine.GameConfig;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public GameCanvas screen;

    /**
     * Defaults kept when no saved record exists or when parsing stops early.
     */
    String[] topNames = { "A", "B", "C", "D", "E" };
    int[] topScores = { 0, 0, 0, 0, 0 };
    String playerName, playerEmail, playerCountry;

    public Display display;

    public GameMIDlet() {
        GameConfig config = new GameConfig();
        config.setTitle("Paradisencity");
        config.setResolution("N240_320");
        display = Display.getDisplay(this);
        this.screen = new GameCanvas(this, config);
    }

    public void startApp() {
        SubmitScoreForm.loadScores();
        if (SubmitScoreForm.scoreData != null && !SubmitScoreForm.scoreData.equals("")) {
            // the saved record holds the top five names and scores, then the player's own fields, split by marker characters
            try {
                // Each boundary is the first occurrence of its marker, so the layout is
                // name@score/name*score~name^score(name)score!name#score%name&email$country+ and
                // no field may contain a marker character. A missing marker or a non-numeric score
                // throws, and the catch only prints it. Fields parsed before the failure keep
                // their new values, and later ones keep their defaults.
                topNames[0] = SubmitScoreForm.scoreData.substring(0, SubmitScoreForm.scoreData.indexOf('@'));
                topScores[0] = Integer.parseInt(SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('@') + 1,SubmitScoreForm.scoreData.indexOf('/')));
                topNames[1] = SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('/') + 1,SubmitScoreForm.scoreData.indexOf('*'));
                topScores[1] = Integer.parseInt(SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('*') + 1,SubmitScoreForm.scoreData.indexOf('~')));
                topNames[2] = SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('~') + 1,SubmitScoreForm.scoreData.indexOf('^'));
                topScores[2] = Integer.parseInt(SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('^') + 1,SubmitScoreForm.scoreData.indexOf('(')));
                topNames[3] = SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('(') + 1,SubmitScoreForm.scoreData.indexOf(')'));
                topScores[3] = Integer.parseInt(SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf(')') + 1,SubmitScoreForm.scoreData.indexOf('!')));
                topNames[4] = SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('!') + 1,SubmitScoreForm.scoreData.indexOf('#'));
                topScores[4] = Integer.parseInt(SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('#') + 1,SubmitScoreForm.scoreData.indexOf('%')));
                playerName = SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('%') + 1,SubmitScoreForm.scoreData.indexOf('&'));
                playerEmail = SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('&') + 1,SubmitScoreForm.scoreData.indexOf('$'));
                playerCountry = SubmitScoreForm.scoreData.substring(SubmitScoreForm.scoreData.indexOf('$') + 1,SubmitScoreForm.scoreData.indexOf('+'));
            } catch (Exception ex) {
                System.out.println(ex);
                System.out.println("xxxxxxxxxxxx");
            }
        }
        // On a resume after pauseApp a displayable is already current, so the screen that was
        // showing stays. The canvas is set only when nothing is current yet, as on the first
        // start.
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            this.display.setCurrent(this.screen);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Runs destroyApp before notifyDestroyed, so any cleanup placed there happens before the
     * platform is told the MIDlet has ended. An exception from either call is only printed.
     */
    public final void exit() {
        try {
            this.destroyApp(false);
            this.notifyDestroyed();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
