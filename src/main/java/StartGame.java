/*
 * MIDlet entry point: the constructor records the running instance for quit, startApp logs the
 * device properties and shows the shared GameCanvas, and pauseApp passes the pause on to the
 * canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StartGame
                extends MIDlet
{
    static StartGame instance = null;
    static GameCanvas canvas = new GameCanvas();

    public StartGame()
    {
        instance = this;
    }

    public void startApp()
    {
        System.out.println(System.getProperty("microedition.profiles"));
        System.out.println(System.getProperty("microedition.configuration"));
        System.out.println(System.getProperty("microedition.locale"));
        System.out.println(System.getProperty("microedition.platform"));
        System.out.println(System.getProperty("microedition.encoding"));
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp()
    {
        // The host pauses the MIDlet without hiding the canvas; the canvas keeps its own pause.
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional)
    {
    }
    /**
     * Must run only while the MIDlet is live, since it uses instance before clearing it.
     */
    public static void quit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
