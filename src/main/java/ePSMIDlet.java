/*
 * Application entry point: it builds the game canvas when constructed, makes that canvas the
 * current screen each time the app starts, and on quit releases the canvas and tells the platform
 * it has finished.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ePSMIDlet extends MIDlet {
	private GirlGameCanvas canvas;
	
	public ePSMIDlet() {
		this.canvas = new GirlGameCanvas(this);
	}

	 protected void startApp()
	        throws MIDletStateChangeException
	    {
	        Display.getDisplay(this).setCurrent(canvas);
	    }

	    protected void pauseApp()
	    {
	    }

	    protected void destroyApp(boolean unconditional)
	        throws MIDletStateChangeException
	    {
	        (this).canvas = null;
	        System.gc();
	    }

	    public void quit()
	    {
	        try
	        {
	            destroyApp(true);
	        }
	        catch(MIDletStateChangeException statechangeexception)
	        {
	            System.out.println(statechangeexception.toString());
	        }
	        // quit calls destroyApp itself because notifyDestroyed does not invoke it.
	        notifyDestroyed();
	    }


}
