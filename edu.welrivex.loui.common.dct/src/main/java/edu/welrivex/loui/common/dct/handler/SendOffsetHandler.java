package edu.welrivex.loui.common.dct.handler;

import edu.welrivex.lig.common.dct.model.OffsetParameters;
import edu.welrivex.lig.common.dct.utils.HelperUtilities;
import edu.welrivex.lig.jms.core.MessageListenerForRCP;
import edu.welrivex.loui.imager.SWTImageCanvas;
import edu.welrivex.loui.imager.model.ImagePixelInfo;
import edu.welrivex.loui.imager.utils.ImageUtilities;
import edu.welrivex.loui.imager.views.Imager;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;

/**
 * The Class SendOffsetHandler.
 */
public abstract class SendOffsetHandler extends AbstractHandler implements
		IHandler {

	/** The logger. */
	private static final Logger logger = Logger.getLogger(SendOffsetHandler.class);
	
	/** The offset params map. */
	protected static Map<String, OffsetParameters> offsetParamsMap = new HashMap<String, OffsetParameters>();
	static {
		// Replaces the empty map. Entries are keyed by the hardware id that each handler looks up,
		// and the map is shared by all handler instances.
		offsetParamsMap = HelperUtilities.getOffsetParameters();
		if (logger.isInfoEnabled()) logger.info(offsetParamsMap);
	}
	
	/** The imager. */
	protected Imager imager = Imager.getInstance();
	
	/** The object selected. */
	protected boolean objectSelected;
	
	/** The image pixel info. */
	protected ImagePixelInfo imagePixelInfo;
	
	/** The offset values. */
	protected double[] offsetValues = new double[2];

	/** The click listener of the last offset command, whichever handler ran it. */
	private static MouseListener clickListener;

	/**
	 * Attaches the click listener of this command and detaches the one that an earlier offset
	 * command left, so that one click sends one offset.
	 */
	protected static void listenForClick(SWTImageCanvas imageCanvas, MouseListener ml) {
		if (clickListener != null) {
			imageCanvas.removeMouseListener(clickListener);
		}
		clickListener = ml;
		imageCanvas.addMouseListener(ml);
	}

	
	/**
	 * Receives image coordinate messages and stores the pixel info
	 * of the given point.
	 */
	public class MsgListenerImageCoord extends MessageListenerForRCP {

		/** The logger. */
		private final Logger logger = Logger.getLogger(MsgListenerImageCoord.class);

		/* (non-Javadoc)
		 * @see edu.welrivex.lig.jms.core.MessageListenerForRCP#run()
		 */
		@Override
		public void run() {
			if (logger.isTraceEnabled()) logger.trace("run() - start");

			// Takes the first queued message off. Its text must have integer x and y as the second
			// and third tokens when split on spaces or commas, so "pt 120, 45" gives (120, 45).
			// Fewer tokens throw.
			Message msg = message.removeFirst();
			String pattern = "[\\s,]+";
			String[] fields = getMessageString(msg).split(pattern);
			Point pt = new Point(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]));
			imagePixelInfo = ImageUtilities.getImagePixelInfo(imager, pt);

			if (logger.isTraceEnabled()) logger.trace("run() - end");
		}
	}
	
}
