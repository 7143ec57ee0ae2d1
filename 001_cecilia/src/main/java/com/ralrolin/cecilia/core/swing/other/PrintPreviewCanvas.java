/*
 * Previews one page of a Pageable on a panel by drawing a white, outlined sheet centred and scaled
 * by a zoom factor, then letting that page's Printable paint onto the same Graphics2D; a red cross
 * stands in for the content when printing fails. Painting and preferred size both read the page
 * format of the current page, which changeCurrentPage updates and repaints, while setZoom only
 * stores the factor.
 */
package com.ralrolin.cecilia.core.swing.other;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class PrintPreviewCanvas extends JPanel {
	
	private static Logger _LOG = Logger.getLogger(PrintPreviewCanvas.class.getPackage().getName());

	Pageable _book;
	int _currentPage;
	double _zoom = 1.0d;

	public PrintPreviewCanvas(Pageable book) {
		_book = book;
		_currentPage = 0;
	}

	public void setZoom(double zoom) {
		_zoom = zoom;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		PageFormat pg = getPageFormat();

		double px = pg.getWidth();
		double py = pg.getHeight();

		// Centring: a 700-pixel-wide panel and a 612-point page at zoom 1 give dx 88, so the page
		// starts at x 44; a page wider than the panel starts at the left edge.
		int dx = getWidth() - (int) (px * _zoom);
		int dy = getHeight() - (int) (py * _zoom);
		if (dx < 0) {
			dx = 0;
		}
		if (dy < 0) {
			dy = 0;
		}

		g2.translate(dx / 2, dy / 2);
		g2.scale(_zoom, _zoom);

		Rectangle2D page = new Rectangle2D.Double(0.0, 0.0, px, py);
		g2.setPaint(Color.white);
		g2.fill(page);
		g2.setPaint(Color.black);
		g2.draw(page);

		Printable printable = _book.getPrintable(_currentPage);
		try {
			printable.print(g2, pg, _currentPage);
		} catch (PrinterException pe) {
			_LOG.log(Level.WARNING,"Probleme lors de l'impression de la page : " + _currentPage, pe);
			_LOG.log(Level.INFO,pe.getMessage());
			_LOG.log(Level.FINEST,"Exception generee : ",pe);
			g2.setPaint(Color.red);
			g2.draw(new Line2D.Double(0.0, 0.0, px, py));
			g2.draw(new Line2D.Double(0.0, py, px, 0.0));
		}
	}

	@Override
	public Dimension getPreferredSize() {
		PageFormat pg = getPageFormat();
		if (pg == null) {
			pg = PrinterJob.getPrinterJob().defaultPage();
		}
		double w, h;
		if (_zoom == 1.0) {
			w = pg.getWidth();
			h = pg.getHeight();
		} else {
			// Outside zoom 1 the size is truncated plus one: a 612 by 792 page at 0.5 gives 307 by
			// 397, then 327 by 417 with the 20-pixel margin.
			w = (int) (pg.getWidth() * _zoom) + 1;
			h = (int) (pg.getHeight() * _zoom) + 1;
		}
		return new Dimension((int) w + 20, (int) h + 20);
	}

	public PageFormat getPageFormat() {
		return _book.getPageFormat(_currentPage);
	}

	public final void setBook(Pageable book) {
		_book = book;
		changeCurrentPage(0);
	}

	public void changeCurrentPage(int newPg) {
		if (newPg == _currentPage) {
			return;
		}

		// Valid indices run from 0 to getNumberOfPages() minus 1.
		if (newPg < 0 || newPg >= _book.getNumberOfPages()) {
			throw new IllegalArgumentException();
		}

		_currentPage = newPg;
		repaint();
	}
}
