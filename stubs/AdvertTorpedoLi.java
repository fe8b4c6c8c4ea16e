/*
 * Stand-in for the Torpedo advert SDK's AdvertTorpedoLi, which is not rebuilt here. It is one
 * plainly painted advert screen, shown at start. As the SDK's screen does, it hands back to the
 * MIDlet: the left soft key or FIRE goes on to the game through startOriginApp(), the right soft
 * key quits through destroyOriginApp().
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AdvertTorpedoLi extends Canvas
{
    private static AdvertTorpedoLi instance;
    private final ExtendTorpedoMidlet midlet;
    private boolean handedBack;

    private AdvertTorpedoLi(ExtendTorpedoMidlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet midlet)
    {
        if (instance == null)
            instance = new AdvertTorpedoLi(midlet);
        return instance;
    }

    /** An advert is shown as the MIDlet starts, until it has handed back to the game once. */
    public boolean isStartScreen()
    {
        return !handedBack;
    }

    protected void paint(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.drawString("Advert", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("Ok", 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Exit", getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    protected void keyPressed(int keyCode)
    {
        if (keyCode == -6 || getGameAction(keyCode) == FIRE)
        {
            handedBack = true;
            midlet.startOriginApp();
        }
        else if (keyCode == -7)
            midlet.destroyOriginApp();
    }
}
