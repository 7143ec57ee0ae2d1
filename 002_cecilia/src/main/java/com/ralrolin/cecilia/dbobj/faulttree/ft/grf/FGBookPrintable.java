package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Prints a prepared {@link FGBook}: one page per book page, each tree page scaled down to fit the
 * imageable area of the page format (never enlarged), with its number at the bottom.
 */
public class FGBookPrintable implements Pageable, Printable {

	private final FGBook _book;
	private PageFormat _format;
	/** The sizes of the pages are computed once, on the first page printed */
	private boolean _prepared = false;
	/** Prints "page/count" under each page */
	private boolean _withPageNumber = true;

	/**
	 * @param book the book, already prepared
	 * @param format the page format; null for the default one
	 */
	public FGBookPrintable(FGBook book, PageFormat format) {
		_book = book;
		_format = (format == null) ? new PageFormat() : format;
	}

	public FGBook getBook() {
		return _book;
	}

	/**
	 * Applies the display preferences to the drawing context of the book; the pages already made
	 * by prepare() are kept.
	 */
	public void updateFromPreferencies(Preferencies prefs) {
		if (prefs != null) {
			_book.getContext().updateFromPreferencies(prefs);
		}
	}

	@Override
	public int getNumberOfPages() {
		return _book.getNumberOfPages();
	}

	@Override
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		if (pageIndex < 0 || pageIndex >= getNumberOfPages()) {
			throw new IndexOutOfBoundsException("Page " + pageIndex);
		}
		return _format;
	}

	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		if (pageIndex < 0 || pageIndex >= getNumberOfPages()) {
			throw new IndexOutOfBoundsException("Page " + pageIndex);
		}
		return this;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// The print job stops asking for pages once NO_SUCH_PAGE is returned.
		if (pageIndex < 0 || pageIndex >= getNumberOfPages()) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g = (Graphics2D) graphics;
		// The book is prepared once, with the Graphics of the first page printed, and every later
		// page reuses those sizes.
		if (!_prepared) {
			_book.preparePaint(g);
			_prepared = true;
		}
		AffineTransform saved = g.getTransform();
		double x = pageFormat.getImageableX();
		double y = pageFormat.getImageableY();
		double width = pageFormat.getImageableWidth();
		double height = pageFormat.getImageableHeight();
		// 12 points at the bottom of the imageable area are kept free for the page number line.
		int footer = _withPageNumber ? 12 : 0;

		Dimension size = _book.getSizeAt(pageIndex);
		double scale = 1.0;
		if (size.width > 0 && size.height > 0) {
			// The scale only shrinks, never enlarges. A 1000x800 page into a 468x648 area with
			// footer 12 gives min(0.468, 0.795) = 0.468. A page with a zero size keeps scale 1 and
			// avoids dividing by zero.
			scale = Math.min(1.0, Math.min(width / size.width, (height - footer) / size.height));
		}
		g.translate(x, y);
		g.scale(scale, scale);
		_book.paintAt(pageIndex, g);
		// The transform is restored so the page number is drawn unscaled, in page coordinates.
		g.setTransform(saved);

		if (_withPageNumber) {
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
			String text = (pageIndex + 1) + "/" + getNumberOfPages();
			int textWidth = g.getFontMetrics().stringWidth(text);
			// The number is centred, with its baseline 2 points above the bottom of the imageable
			// area, inside the reserved footer.
			g.drawString(text, (float) (x + (width - textWidth) / 2), (float) (y + height - 2));
		}
		return PAGE_EXISTS;
	}
}
