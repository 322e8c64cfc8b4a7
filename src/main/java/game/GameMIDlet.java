package game;

import engine.GameConfig;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
    public GameCanvas screen;

    String[] labels = { "A", "B", "C", "D", "E" };
    int[] values = { 0, 0, 0, 0, 0 };
    String playerName, playerTag, playerExtra;

    public Display display;

    public GameMIDlet() {
        GameConfig config = new GameConfig();
        config.setTitle("Paradisencity");
        config.setResolution("N240_320");
        display = Display.getDisplay(this);
        this.screen = new GameCanvas(this, config);
    }

    public void startApp() {
        HighScoreForm.loadScores();
        if (HighScoreForm.scoreData != null && !HighScoreForm.scoreData.equals("")) {
            // the saved record holds the top five names and scores, then the player's own fields, split by marker characters
            try {
                labels[0] = HighScoreForm.scoreData.substring(0, HighScoreForm.scoreData.indexOf('@'));
                values[0] = Integer.parseInt(HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('@') + 1,HighScoreForm.scoreData.indexOf('/')));
                labels[1] = HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('/') + 1,HighScoreForm.scoreData.indexOf('*'));
                values[1] = Integer.parseInt(HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('*') + 1,HighScoreForm.scoreData.indexOf('~')));
                labels[2] = HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('~') + 1,HighScoreForm.scoreData.indexOf('^'));
                values[2] = Integer.parseInt(HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('^') + 1,HighScoreForm.scoreData.indexOf('(')));
                labels[3] = HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('(') + 1,HighScoreForm.scoreData.indexOf(')'));
                values[3] = Integer.parseInt(HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf(')') + 1,HighScoreForm.scoreData.indexOf('!')));
                labels[4] = HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('!') + 1,HighScoreForm.scoreData.indexOf('#'));
                values[4] = Integer.parseInt(HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('#') + 1,HighScoreForm.scoreData.indexOf('%')));
                playerName = HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('%') + 1,HighScoreForm.scoreData.indexOf('&'));
                playerTag = HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('&') + 1,HighScoreForm.scoreData.indexOf('$'));
                playerExtra = HighScoreForm.scoreData.substring(HighScoreForm.scoreData.indexOf('$') + 1,HighScoreForm.scoreData.indexOf('+'));
            } catch (Exception ex) {
                System.out.println(ex);
                System.out.println("xxxxxxxxxxxx");
            }
        }
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            this.display.setCurrent(this.screen);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public final void exit() {
        try {
            this.destroyApp(false);
            this.notifyDestroyed();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
