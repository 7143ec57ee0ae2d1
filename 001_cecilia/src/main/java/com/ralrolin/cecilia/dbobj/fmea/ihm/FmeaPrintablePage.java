/*
 * Prints an FMEA table as a run of table pages, followed by pages that list every cell whose
 * attribute holds external references. getNumberOfPages must run before print. It splits the table
 * rows into pages by height and caches the table page count. It then collects the
 * external-reference cells, groups them into further pages and records where each page starts.
 * print picks the kind of page from its index: table pages draw the head grid and header cells and
 * then hand a row range to FmeaTableRenderer, while reference pages draw a centred title and one
 * text block plus a small table per entry.
 */
package com.ralrolin.cecilia.dbobj.fmea.ihm;

import com.ralrolin.cecilia.dbobj.fmea.Messages;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReference;
import com.ralrolin.cecilia.dbobj.fmea.model.ExternalFmeaReferenceTableModel;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaColumnDefinition;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaEntity;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaExternalRefAttribute;
import com.ralrolin.cecilia.dbobj.fmea.model.FmeaTableModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Simple classe de rendu d'impression à partir du fmea
 **/

public class FmeaPrintablePage implements Printable, Pageable {
	/**
	 * Source of the header rows drawn above the table on every table page.
	 */
	private Head _head;
	private FmeaTable _table;
	private PageFormat _pf;
	/**
	 * Total page count, null until getNumberOfPages has run; getNumberOfPages then returns this
	 * cached value.
	 */
	private Integer _pageCount;
	/**
	 * Number of pages used by the table rows; any page index at or above it is a reference page.
	 */
	private Integer _tablePageCount;
	private Integer _externRefPageCount;
	/**
	 * Each external-reference cell as a Point whose x is the model row and y the model column, in
	 * table view order.
	 */
	List<Point> _externRefAttr = new ArrayList<Point>();
	/**
	 * Maps a reference page number, counted from 0 after the table pages, to the index in
	 * _externRefAttr of that page's first entry.
	 */
	Map<Integer, Integer> _externRefAttrIndexes = new HashMap<Integer, Integer>();
	/**
	 * Fonts définitions
	 **/
	private Font titleFont = new Font("Helvetica", Font.BOLD, 16);
	private Font textFont = new Font("Helvetica", Font.PLAIN, 14);
	/**
	 * Vertical gap between an entry's text lines and its reference table;
	 * getExternalReferenceHeight counts it too, so the page split and the printing stay in step.
	 */
	private int sectionSpacing = 10;

	/**
	 * For headerRenderers painting
	 **/
	protected CellRendererPane _rendererPaneHeader;
	/**
	 * For table painting
	 **/
	protected FmeaTableRenderer _tableRenderer;

	/**
	 * Adds the header renderer pane to the table header, so header cell components are painted
	 * through a pane inside the header's component tree.
	 */
	FmeaPrintablePage(FmeaTable table, Head head, PageFormat pf) {
		_head = head;
		_table = table;
		_pf = pf;
		_rendererPaneHeader = new CellRendererPane();
		table.getTableHeader().add(_rendererPaneHeader);
	}

	/**
	 * Draws lines with a half-point stroke. It unboxes _tablePageCount and _pageCount, so it
	 * throws NullPointerException if getNumberOfPages has not run first.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
	    Graphics2D g = (Graphics2D) graphics;
	    float w = 0.5f;
	    BasicStroke stroke  = new  BasicStroke (w);
	    g.setStroke(stroke);
		if (pageIndex < _tablePageCount) {
			return printFmeaTable(graphics, pageFormat, pageIndex);
		}
		if (pageIndex < _pageCount) {
			return printExternalAttributeRef(graphics, pageIndex);
		}
		return Printable.NO_SUCH_PAGE;
	}

	/**
	 * Returns NO_SUCH_PAGE when computeFirstRow finds no rows left for this page. A new renderer
	 * is built for each page because the row range is fixed at construction.
	 */
	private int printFmeaTable(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g = (Graphics2D) graphics;
		int firstRow = computeFirstRow(pageIndex);
		if (firstRow == -1) {
			return Printable.NO_SUCH_PAGE;
		}
		int lastRow = computeLastRow(pageIndex, firstRow);
		_tableRenderer = new FmeaTableRenderer(_table, firstRow, lastRow);
		paint(g);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Works in two passes over the head rows. The first pass draws the grid: a top line, a line at
	 * each column's left edge and a closing line at the last edge. The second pass paints every
	 * header cell inset 3 pixels so the text clears the lines. The printing flag stays set only
	 * while this runs.
	 */
	private void printHead(Graphics g) {
		_head.setPrinting(true);

		int y = 0;
		for (int i = 0; i < _head.getRowCount(); i++) {
			JTableHeader header = (Head.MyTableHeader) _head.getRow(i).getColumnHeader().getView();

			g.drawLine(0, y, header.getWidth() - 2, y);

			int h = header.getPreferredSize().height;
			TableColumnModel cModel = header.getColumnModel();

			int x = 0;
			for (int c = 0; c < cModel.getColumnCount(); c++) {
				g.drawLine(x, y, x, y + h);
				x += cModel.getColumn(c).getWidth();
			}
			// The closing line and the top line stop 2 pixels short of the full width.
			g.drawLine(x - 2, y, x - 2, y + h);

			y += h;
		}

		y = 0;
		for (int i = 0; i < _head.getRowCount(); i++) {
			JTableHeader header = (Head.MyTableHeader) _head.getRow(i).getColumnHeader().getView();

			int h = header.getPreferredSize().height;
			TableColumnModel cModel = header.getColumnModel();

			for (int c = 0; c < cModel.getColumnCount(); c++) {
				Component component = getHeaderRenderer(header, c);
				Rectangle r = header.getHeaderRect(c);
				r.translate(0, y);

				int m = 3;
				_rendererPaneHeader
						.paintComponent(g, component, header, r.x + m, r.y + m, r.width - (m * 2), r.height - (m * 2), true);
			}

			y += h;
		}
		// Removes the renderer components left in the pane, so they don't stay attached to the
		// header.
		_rendererPaneHeader.removeAll();
		_head.setPrinting(false);
	}

	/**
	 * Uses the column's own header renderer if it has one, otherwise the header's default. Row -1
	 * marks the component as a header cell.
	 */
	private Component getHeaderRenderer(JTableHeader header, int columnIndex) {
		TableColumn aColumn = header.getColumnModel().getColumn(columnIndex);
		TableCellRenderer renderer = aColumn.getHeaderRenderer();
		if (renderer == null) {
			renderer = header.getDefaultRenderer();
		}
		return renderer.getTableCellRendererComponent(header.getTable(), aColumn.getHeaderValue(), false, false, -1, columnIndex);
	}

	private void paint(Graphics2D g) {
		// Moves the origin to the printable area, 1 pixel to the right so the left border line
		// isn't clipped. It then draws the head and shifts down by its height before the table.
		g.translate(_pf.getImageableX() + 1, _pf.getImageableY());

		printHead(g);
		g.translate(0, _head.getHeight());
		_tableRenderer.paint(g);
	}

	private int printExternalAttributeRef(Graphics graphics, int pageIndex) throws PrinterException {
		Graphics2D g = (Graphics2D) graphics;
		g.translate(_pf.getImageableX() + 1, _pf.getImageableY());

		int h = (_table.getFontMetrics(titleFont)).getHeight();
		g.translate(0, h);
		// The page counter counts from the first reference page. For example, with 3 table pages,
		// page index 4 gives "(2/" followed by the reference page total.
		String title = Messages.getString("FmeaPrintablePage.4") + "(" + (pageIndex + 1 - _tablePageCount) + "/" + _externRefPageCount + ")";; //$NON-NLS-2$
		int w = _table.getFontMetrics(titleFont).stringWidth(title);
		// Centres the title: an imageable width of 500 and a title 100 wide give x = 200.
		int x = (((int) _pf.getImageableWidth() / 2) - (w / 2));
		g.setFont(titleFont);
		g.drawString(title, x, 0);
		h = (_table.getFontMetrics(textFont)).getHeight();
		int firstIdx = _externRefAttrIndexes.get(pageIndex - _tablePageCount);
		// The last page runs to the end of the list; every other page stops at the start index of
		// the next page.
		int lastIdx = pageIndex == _pageCount - 1 ? _externRefAttr.size() : _externRefAttrIndexes
				.get(pageIndex + 1 - _tablePageCount);
		for (int i = firstIdx; i < (lastIdx); i++) {
			Point p = _externRefAttr.get(i);
			int row = p.x;
			int col = p.y;
			// Each call leaves the graphics translated below its entry, so the entries stack down
			// the page.
			printExternalAttributeRef(g, row, col);
		}
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Draws one blank line, then four labelled lines and a caption line. After that it paints a
	 * table of the references and moves down by the table's height, leaving the origin below the
	 * block. getExternalReferenceHeight must match this layout.
	 */
	private void printExternalAttributeRef(Graphics graphics, int row, int col) {
		FmeaTableModel model = _table.getFmeaTableModel();
		FmeaColumnDefinition colDef = model.getColumnDefinition(col);
		FmeaExternalRefAttribute attribute = (FmeaExternalRefAttribute) model.getAttributeAt(row, col);
		FmeaEntity entity = model.getEntityAt(row, col);
		Graphics2D g = (Graphics2D) graphics;
		g.setFont(textFont);
		int h = (_table.getFontMetrics(textFont)).getHeight();
		int x = 0;
		g.translate(x, h);
		g.translate(x, h);
		String line = Messages.getString("FmeaPrintablePage.5") + colDef.getName();
		g.drawString(line, x, 0);
		g.translate(x, h);
		line = Messages.getString("FmeaPrintablePage.6") + attribute.getValue().toString();
		g.drawString(line, x, 0);
		g.translate(x, h);
		line = Messages.getString("FmeaPrintablePage.7") + colDef.getEntityDefinition().getName() + "."
				+ entity.getName();
		g.drawString(line, x, 0);
		g.translate(x, h);
		line = Messages.getString("FmeaPrintablePage.9") + colDef.getAttributeDefinition().getName();
		g.drawString(line, x, 0);
		g.translate(x, h);
		line = Messages.getString("FmeaPrintablePage.10");
		g.drawString(line, x, 0);
		Collection<ExternalFmeaReference> refs = attribute.getExternalReferences();
		// A temporary frame lets pack() lay out the reference table so its header and row sizes
		// are real; the frame is disposed at the end.
		JFrame frame = new JFrame();
		JTable tbl = getExternalReferenceTable(frame, refs);
		// The row range covers every reference row, from 0 to rowCount - 1.
		FmeaTableRenderer renderer = new FmeaTableRenderer(tbl, 0, tbl.getRowCount() - 1);
		g.translate(x, sectionSpacing);
		renderer.paint(g);
		h = tbl.getTableHeader().getPreferredSize().height;
		h += tbl.getPreferredScrollableViewportSize().height;
		g.translate(x, h);
		frame.getContentPane().removeAll();
		/** nettoyage **/
		frame.dispose();
	}

	/**
	 * Builds a table for the given references with borderless, scrollbar-free framing. Every
	 * column uses the custom header renderer. The table is sized to its content, and the frame is
	 * packed so getPreferredSize and getHeight return laid-out values.
	 */
	private JTable getExternalReferenceTable(JFrame frame, Collection<ExternalFmeaReference> refs) {
		JTable tbl = new JTable();
		tbl.setModel(new ExternalFmeaReferenceTableModel());
		tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tbl.getTableHeader().setBackground(Color.WHITE);
		tbl.setGridColor(Color.BLACK);

		MyTableHeaderRenderer r = new MyTableHeaderRenderer();
		JTableHeader tableHeader = tbl.getTableHeader();
		TableColumnModel cm = tableHeader.getColumnModel();
		for (int column = 0; column < cm.getColumnCount(); column++) {
			TableColumn aColumn = cm.getColumn(column);
			aColumn.setHeaderRenderer(r);
		}
		JScrollPane scpane = new JScrollPane(tbl);
		scpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		scpane.setBorder(new EmptyBorder(0, 0, 0, 0));
		scpane.getViewport().setBackground(Color.WHITE);
		ExternalFmeaReferenceTableModel mdl = (ExternalFmeaReferenceTableModel) tbl.getModel();
		mdl.setReferences(new ArrayList<ExternalFmeaReference>(refs));
		resizeTableToContent(tbl);
		frame.getContentPane().add(scpane);
		frame.pack();
		return tbl;
	}

	/**
	 * Sets each column's width to the widest of its header text and its cell texts, plus 10
	 * pixels. For example, a 30-pixel header and a 55-pixel cell give a width of 65. The viewport
	 * height is row count times row height, and it is set only when there is at least one column.
	 */
	private void resizeTableToContent(JTable table) {
		FontMetrics fm = table.getFontMetrics(table.getFont());
		int w;
		int h;
		TableColumn tableCol;
		int totalW = 0;
		for (int col = 0; col < table.getColumnCount(); col++) {
			tableCol = table.getColumnModel().getColumn(col);
			w = fm.stringWidth(tableCol.getHeaderValue().toString()) + 10;
			for (int row = 0; row < table.getRowCount(); row++) {
				w = Math.max(w, fm.stringWidth(table.getValueAt(row, col).toString()) + 10);
			}
			tableCol.setPreferredWidth(w);
			totalW += w;
		}
		if (totalW != 0) {
			h = 0;
			int row = 0;
			while (row < table.getRowCount()) {
				row++;
				h += table.getRowHeight();
			}
			Dimension dim = new Dimension(totalW, h);
			table.setPreferredScrollableViewportSize(dim);
		}
	}

	/**
	 * Computed once and cached. It scans every view cell, converted to model indexes, for
	 * external-reference attributes.
	 */
	private int getExternalReferencePageCount() {
		if (_externRefPageCount != null) {
			return _externRefPageCount;
		}

		// liste des valeur de type attribut externe
		FmeaTableModel model = _table.getFmeaTableModel();
		for (int row = 0; row < _table.getRowCount(); row++) {
			for (int col = 0; col < _table.getColumnCount(); col++) {
				int mdlCol = _table.convertColumnIndexToModel(col);
				int mdlRow = _table.convertRowIndexToFmeaModel(row);
				FmeaAttribute attribute = model.getAttributeAt(mdlRow, mdlCol);
				if (attribute instanceof FmeaExternalRefAttribute) {
					_externRefAttr.add(new Point(mdlRow, mdlCol));
				}
			}
		}

		// The same space is kept free as on table pages, then the title height is taken off as
		// well.
		int offset = _head.getHeight() + _table.getTableHeader().getHeight();
		int availableHeight = (int) _pf.getImageableHeight() - offset;
		int titleHeight = (_table.getFontMetrics(titleFont)).getHeight();
		availableHeight -= titleHeight;
		JFrame frame = new JFrame();
		int pageNo = 0;
		// Splits the entries greedily by height. For example, with 500 available, a title of 20
		// and entries of 200 each, the running sum reaches 220 and then 420, and 620 exceeds 500.
		// Entry 2 therefore starts page 1. The loop stops without incrementing i, so the entry
		// that overflowed is re-measured on the next page.
		for (int i = 0; i < _externRefAttr.size();) {
			/** le tableau est trié par ordre croissant sur les index **/
			_externRefAttrIndexes.put(pageNo, i);
			int pageStart = i;
			int sectionHeight = titleHeight;
			for (; i < _externRefAttr.size(); i++) {
				Point p = _externRefAttr.get(i);
				int row = p.x;
				int col = p.y;
				FmeaExternalRefAttribute attribute = (FmeaExternalRefAttribute) model.getAttributeAt(row, col);
				sectionHeight += getExternalReferenceHeight(attribute, frame);
				if (sectionHeight > availableHeight) {
					// an entry taller than a page gets a page of its own
					if (i == pageStart) {
						// Moving past the entry ensures that each pass of the outer loop places at
						// least one entry, so the loop always ends.
						i++;
					}
					break;
				}
			}
			pageNo++;
		}
		/** nettoyage **/
		frame.dispose();
		// With no entries the outer loop never runs, and the result is 0 reference pages.
		_externRefPageCount = _externRefAttr.size() == 0 ? 0 : pageNo;
		return _externRefPageCount;
	}

	/**
	 * Counts six text heights (the blank line, four labelled lines and the caption), the section
	 * spacing, the table header and the rows. This matches what printExternalAttributeRef draws.
	 */
	private int getExternalReferenceHeight(FmeaExternalRefAttribute attribute, JFrame frame) {
		int h = (_table.getFontMetrics(textFont)).getHeight();
		h *= 6;
		h += sectionSpacing;
		Collection<ExternalFmeaReference> refs = attribute.getExternalReferences();
		JTable tbl = getExternalReferenceTable(frame, refs);
		h += tbl.getTableHeader().getPreferredSize().height;
		h += tbl.getPreferredScrollableViewportSize().height;
		frame.getContentPane().removeAll();
		return h;
	}

	/**
	 * Walks past the rows of every earlier page using the same accumulation as getNumberOfPages,
	 * so page breaks agree. For example, with 100 available and rows of 20, the sum goes 20, 40,
	 * 60, 80, 100 across rows 0–3, so page 1 starts at row 4. Returns -1 when the rows run out
	 * first.
	 */
	private int computeFirstRow(int pg) {
		int offset = _head.getHeight() + _table.getTableHeader().getHeight();
		int availableHeight = (int) _pf.getImageableHeight() - offset;
		int row = 0;
		for (int no = 0; no < pg; no++) {
			int height = _table.getRowHeight(row);
			do {
				if (row >= _table.getRowCount()) {
					return -1;
				}
				height += _table.getRowHeight(row);
				row++;
			} while (height < availableHeight);
		}
		return row;
	}

	/**
	 * Accumulates from firstRow in the same way and returns the index of the last row that fits.
	 * In the example of 100 available and rows of 20, a page starting at row 0 ends at row 3. It
	 * also stops at the last table row. A table with a single row returns 0 directly.
	 */
	private int computeLastRow(int pg, int firstRow) {
		if (firstRow == -1) {
			return -1;
		}
		if (_table.getRowCount() == 1) {
			return 0;
		}
		int offset = _head.getHeight() + _table.getTableHeader().getHeight();
		int availableHeight = (int) _pf.getImageableHeight() - offset;
		int row = firstRow;
		int height = _table.getRowHeight(row);
		do {
			height += _table.getRowHeight(row);
			row++;
		} while (row < _table.getRowCount() && height < availableHeight);
		return row - 1;
	}

	/**
	 * @see java.awt.print.Pageable#getNumberOfPages()
	 */
	@Override
	public int getNumberOfPages() {
		if (_pageCount != null) {
			return _pageCount;
		}

		// Every table page loses the head height and the table header height from the imageable
		// height.
		int offset = _head.getHeight() + _table.getTableHeader().getHeight();
		int availableHeight = (int) _pf.getImageableHeight() - offset;
		int pgCount = 0; // compteur de pages

		// Each pass of the for loop fills one page, so an empty table gives 0 table pages. The
		// do-while takes at least one row per page.
		for (int row = 0; row < _table.getRowCount(); pgCount++) {
			int height = _table.getRowHeight(row);
			do {
				height += _table.getRowHeight(row);
				row++;
			} while (row < _table.getRowCount() && height < availableHeight);
		}
		_tablePageCount = pgCount;
		// partie références aux attributs externes
		pgCount += getExternalReferencePageCount();
		_pageCount = pgCount;
		return _pageCount;
	}

	/**
	 * @see java.awt.print.Pageable#getPageFormat(int)
	 */
	@Override
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		// Every page uses the same format.
		return _pf;
	}

	/**
	 * @see java.awt.print.Pageable#getPrintable(int)
	 */
	@Override
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
		// This one object prints every page; print dispatches on the index.
		return this;
	}

	public class MyTableHeaderRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			JComponent component = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The border draws the top, bottom and right sides but no left side. Neighbouring
			// cells therefore share a single line, and FmeaTableRenderer.paintTableHeader draws
			// the table's left edge at x = 0.
			component.setBorder(new LineBorder(Color.black) {
				@Override
				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
					Color oldColor = g.getColor();
					g.setColor(lineColor);
					for (int i = 0; i < thickness; i++) {
						/** haut **/
						g.drawLine(x + i, y + i, x + width - i - 1, y + i);
						/** Bas **/
						g.drawLine(x + i, y + height - i - 1, x + width - i - 1, y + height - i - 1);
						/** droite **/
						g.drawLine(x + width - i - 1, y + i, x + width - i - 1, y + height - i - 1);
					}
					g.setColor(oldColor);
				}
			});
			return component;
		}
	}
}
