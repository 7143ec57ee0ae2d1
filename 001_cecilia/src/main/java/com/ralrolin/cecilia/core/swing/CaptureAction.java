/*
 * Copies a snapshot of one component to the system clipboard. actionPerformed paints the component
 * into an off-screen image of its current size, then hands that image to the clipboard wrapped in
 * TransferableImage, which offers it under the image flavor only.
 */
package com.ralrolin.cecilia.core.swing;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

/**
 * Action copying to the system clipboard a picture of a component (window, internal frame) as it
 * is shown on the screen.
 */
public class CaptureAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	private static final Logger _LOG = Logger.getLogger(CaptureAction.class.getPackage().getName());

	/** component to capture */
	private final Component _component;

	/**
	 * @param component component to capture
	 */
	public CaptureAction(Component component)
	{
		super("Screen capture");
		_component = component;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		int w = _component.getWidth();
		int h = _component.getHeight();
		// A component not yet laid out has a zero size, and BufferedImage rejects a zero or
		// negative size, so the action ends without touching the clipboard.
		if (w <= 0 || h <= 0)
			return;
		// TYPE_INT_RGB has no alpha channel, so pixels the component does not paint stay black.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try
		{
			_component.paint(g);
		}
		finally
		{
			// Released in finally, so the graphics context is freed even when paint throws.
			g.dispose();
		}
		try
		{
			// A null owner means nothing is told when another application later replaces the
			// clipboard content.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new TransferableImage(image), null);
		}
		catch (IllegalStateException ex)
		{
			// The clipboard can be busy, which setContents reports with this exception; the
			// capture is then dropped and only logged.
			_LOG.log(Level.WARNING, "Clipboard not available for the screen capture", ex);
		}
	}

	/**
	 * Picture put in the clipboard.
	 */
	public static class TransferableImage implements Transferable
	{
		private final Image _image;

		/**
		 * @param image the picture
		 */
		public TransferableImage(Image image)
		{
			_image = image;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return DataFlavor.imageFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
		{
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			return _image;
		}
	}
}
