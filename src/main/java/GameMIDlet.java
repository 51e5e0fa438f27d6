/*
 * Builds the GameScreen in the constructor, shows it and starts it, since startApp and pauseApp do
 * nothing; quit stops the screen, clears the display and ends the MIDlet through destroyApp.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {

    private GameScreen mainScreen;

    public GameMIDlet() {

        this.mainScreen = new GameScreen(this);

        Display.getDisplay(this).setCurrent(this.mainScreen);

        this.mainScreen.start();
    }

    public void pauseApp() {

    }

    public void startApp() {

    }

    public void quit() {

        this.mainScreen.stop();

        Display.getDisplay(this).setCurrent(null);

        destroyApp(true);
    }

    public void destroyApp(boolean unconditional) {

        notifyDestroyed();
    }
}
