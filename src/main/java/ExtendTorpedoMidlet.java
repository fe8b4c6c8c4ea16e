import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shows an advert screen around the game's startup and can hand control back to the game's own
 * screen.
 */
public class ExtendTorpedoMidlet extends DriftNPark
{
	/* Torpedo Advert objects */
	Displayable originCanvas;
	AdvertTorpedoLi advSlip;

	  public ExtendTorpedoMidlet()
	  {
		advSlip = AdvertTorpedoLi.Instance(this);
		// Records the screen the game constructor set current as the one to return to; getCurrent()
		// would not report it yet.
		originCanvas = splashScreen;
	  }


	  /* Signals the MIDlet to terminate and enter the Destroyed state. */
	  public void destroyApp(boolean unconditional)
	  { super.destroyApp(unconditional); }

	  /* This notifies the MIDlet to pause operations and go to the Paused state. */
	  public void pauseApp()
	  { super.pauseApp(); }

	  /* This notifies the MIDlet that it has entered the Active state. */
	  public void startApp()
	  {
		  Displayable current = Display.getDisplay(this).getCurrent();
		  // Once the advert itself has been recorded as the origin, startup goes straight to the
		  // game.
		  if( originCanvas == advSlip )
		  {
			  super.startApp();
			  return;
		  }

		  if( current!=null && originCanvas==null )
		  {
			  originCanvas = current;
		  }

		  if (advSlip.isStartScreen())
		  {
			  Display.getDisplay(this).setCurrent(advSlip);
		  } else
		  {
			  super.startApp();
		  }
	  }

	   public void startOriginApp()
	  {
		  if( originCanvas == null )
		  {
			  super.startApp();
			  originCanvas = Display.getDisplay(this).getCurrent();
			  // Spins until the display reports something other than the advert. There is no delay
			  // or limit.
			  while( originCanvas == advSlip )
			  {
				  originCanvas = Display.getDisplay(this).getCurrent();
			  }
		  }

		  Display.getDisplay(this).setCurrent(originCanvas);
		  // If the restored screen is not visible, the game's startApp runs again.
		  if(  !originCanvas.isShown() )
		  {
			  super.startApp();
		  }
	  }

	  public void destroyOriginApp()
	  {
		  // Quits through destroyApp, so the settings are still saved.
		  destroyApp(true);
	  }
}
