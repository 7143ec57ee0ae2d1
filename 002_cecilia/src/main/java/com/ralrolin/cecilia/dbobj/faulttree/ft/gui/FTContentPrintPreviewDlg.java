/*
 * Abstract print preview dialog that puts a page table beside the base class's preview.
 * createCenter builds a JTable over PrintPreviewPrefsTableModel, with page number, top-variable
 * name and a fit ratio for each page. It places the table on the left of a split pane, with the
 * base _scrollView on the right. Selecting a row sets _currentPage, tells _ctrlPreview to show
 * that page and calls updateBrowse. updateBrowse selects and scrolls to the row of the current
 * page, so table and preview stay in step in both directions. setBook hands the new book to both
 * the base dialog and the model.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.PrintPreviewPrefsDlg;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGBook;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGBookPrintable;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.FGContent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Fenêtre de préparation de l'impression de document.
 */
public abstract class FTContentPrintPreviewDlg extends PrintPreviewPrefsDlg {

	// ---------------------------------------------------------------
	// CONSTRUCTION ET INITIALISATION
	// ---------------------------------------------------------------

	/**
	 * Constructeur.
	 * 
	 * @param owner Fenêtre parente de la fenêtre de sélection des préférences.
	 * @param book Document à imprimer.
	 * @param appl Application.
	 * @param prefFields Catégories de préférences.
	 */
	public FTContentPrintPreviewDlg(Window owner, Pageable book, CAppl appl, PrefFieldsCategory... prefFields) {
		super(owner, book, appl, prefFields);
	}

	// ---------------------------------------------------------------
	// CONTROLE
	// ---------------------------------------------------------------

	protected void updateBrowse() {
		// After the base update, the row for _currentPage is selected and scrolled into view.
		// Reselecting a row that is already selected fires no selection event, so the
		// listener/updateBrowse round trip stops after one pass.
		super.updateBrowse();
		_table.setRowSelectionInterval(_currentPage, _currentPage);
		_table.scrollRectToVisible(new Rectangle(_table.getCellRect(_currentPage, 0, true)));
		_table.revalidate();
	}

	// ---------------------------------------------------------------
	// DATA
	// ---------------------------------------------------------------

	/** Contient la liste des pages. */
	JTable _table;

	/** Modèle de la liste des pages. */
	PrintPreviewPrefsTableModel _model;

	/** Scroll ppur la table */
	JScrollPane _scrollPaneTable;

	// ---------------------------------------------------------------
	// GETTERS/SETTERS
	// ---------------------------------------------------------------

	@Override
	public void setBook(Pageable book) {
		super.setBook(book);
		// The model keeps its own reference to the book, so it must be updated along with the
		// base.
		_model.setBook(book);
	}

	// ---------------------------------------------------------------
	// CONSTRUCTION
	// ---------------------------------------------------------------

	/**
	 * Panneau central.
	 */
	protected Component createCenter() {
		// The base createCenter is called for its side effects, and its return value is not used
		// here.
		super.createCenter();

		JPanel tablePane = new JPanel(new BorderLayout());
		// The model is built over _book as it stands when the center is created.
		_model = new PrintPreviewPrefsTableModel(_book);
		_table = new JTable(_model) {
			@Override
			public void createDefaultColumnsFromModel() {
				// Column widths of 60, 160 and 80 are reapplied each time the columns are rebuilt
				// from the model.
				super.createDefaultColumnsFromModel();
				TableColumnModel colModel = getColumnModel();
				// Ajuste la largeur des colonnes
				colModel.getColumn(PrintPreviewPrefsTableModel.IDX_NUM_PAGE).setPreferredWidth(60);
				colModel.getColumn(PrintPreviewPrefsTableModel.IDX_NAME_PAGE).setPreferredWidth(160);
				colModel.getColumn(PrintPreviewPrefsTableModel.IDX_SCALE_PAGE).setPreferredWidth(80);
			}
		};

		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// While the selection is being cleared, getSelectedRow is -1; that event is
				// ignored so the current page is kept.
				if (_table.getSelectedRow() > -1) {
					_currentPage = _table.getSelectedRow();
					_ctrlPreview.changeCurrentPage(_currentPage);
					updateBrowse();
				}
			}
		});

		// String cells get 5 pixels of padding on the left and right.
		_table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
			// override the component getter
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
				return this;
			}
		});
		// Ratios of 1 or more show "100%" in green, ratios from 0.8 up to 1 show in orange, and
		// lower ratios show in red with white text. Selected rows use darker shades. The
		// percentage is truncated, so 0.856 shows "85%" and 0.5 shows "50%".
		_table.setDefaultRenderer(Double.class, new DefaultTableCellRenderer() {
			// override the component getter
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				// Other values keep the default rendering; for example, the Integer 1 returned for
				// books that are not FGBookPrintable appears as plain "1".
				if (value != null && value instanceof Double) {
					double dvalue = (Double) value;

					if (dvalue >= 1.d) {
						setText("100%");

						if (isSelected) {
							setBackground(new Color(0, 192, 0));
						} else {
							setBackground(Color.GREEN);
						}
						setForeground(Color.BLACK);
					} else if (dvalue >= 0.8d) {
						setText(((int) (dvalue * 100)) + "%");
						if (isSelected) {
							setBackground(new Color(192, 125, 0));
						} else {
							setBackground(Color.ORANGE);
						}
						setForeground(Color.BLACK);
					} else {
						setText(((int) (dvalue * 100)) + "%");
						if (isSelected) {
							setBackground(new Color(192, 0, 0));
						} else {
							setBackground(Color.RED);
						}
						setForeground(Color.WHITE);
					}

					setHorizontalTextPosition(JTextField.CENTER);
					setHorizontalAlignment(JTextField.CENTER);
				}
				return this;
			}
		});

		_scrollPaneTable = new JScrollPane(_table);
		tablePane.add(_scrollPaneTable, BorderLayout.CENTER);

		// Création du séparateur
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tablePane, _scrollView);
		// Positionnement du séparateur
		splitPane.setDividerLocation(300);
		// The table sits on the left and the preview on the right, with the divider 300 pixels
		// from the left.
		return splitPane;
	}

	@Override
	synchronized protected void doPreferenciesAction() {
		super.doPreferenciesAction();
		// After preferences change, the table is repainted and its scroll pane revalidated so the
		// rows are redrawn.
		_table.repaint();
		_scrollPaneTable.revalidate();
	}

	// ---------------------------------------------------------------
	// MODELE
	// ---------------------------------------------------------------

	/**
	 * Modèle spécifique pour la table des pages.
	 */
	static private class PrintPreviewPrefsTableModel extends DefaultTableModel {

		// ---------------------------------------------------------------
		// CONSTRUCTION ET INITIALISATION
		// ---------------------------------------------------------------

		/**
		 * Constructeur.
		 * 
		 * @param book Document à imprimer.
		 */
		public PrintPreviewPrefsTableModel(Pageable book) {
			// The book may be null, in which case the table has no rows.
			_book = book;
		}

		// ---------------------------------------------------------------
		// DATA
		// ---------------------------------------------------------------

		/** Conteur de pages. */
		private Pageable _book;

		// ---------------------------------------------------------------
		// GETTERS/SETTERS
		// ---------------------------------------------------------------

		/**
		 * Affecte le document à prévisualiser.
		 * 
		 * @param book Document à prévisualiser.
		 */
		public final void setBook(Pageable book) {
			_book = book;
		}

		// ---------------------------------------------------------------
		// TABLE MODEL
		// ---------------------------------------------------------------

		// Le numéro de la page.
		public static final int IDX_NUM_PAGE = 0;

		// Le nom de la page.
		public static final int IDX_NAME_PAGE = 1;

		// Le pourcentage d'impression de la page
		public static final int IDX_SCALE_PAGE = 2;

		@Override
		public int getColumnCount() {
			// There are three columns, indexed by the IDX_* constants.
			return 3;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case IDX_NUM_PAGE:
				return Integer.class;
			case IDX_NAME_PAGE:
				return String.class;
			case IDX_SCALE_PAGE:
				return Double.class;
			default:
				// An unknown column trips the assertion; with assertions off, String.class is
				// returned.
				assert false;
				return String.class;
			}
		}

		@Override
		public String getColumnName(int column) {
			switch (column) {
			case IDX_NUM_PAGE:
				return ResMsgVoc.getString("VOC_NUMBER");
			case IDX_NAME_PAGE:
				return ResMsgVoc.getString("VOC_NAME");
			case IDX_SCALE_PAGE:
				return ResMsgVoc.getString("VOC_ZOOM");
			default:
				assert false;
				return null;
			}
		}

		@Override
		public int getRowCount() {
			return _book != null ? _book.getNumberOfPages() : 0;
		}

		@Override
		public Object getValueAt(int row, int column) {
			switch (column) {
			case IDX_NUM_PAGE:
				// Page numbers start at 1, while rows start at 0.
				return (row + 1);
			case IDX_NAME_PAGE:
				// Names exist only for FGBookPrintable books; any other book shows an empty cell.
				if (_book instanceof FGBookPrintable) {					
					FGBook fgBook = ((FGBookPrintable) _book).getBook();
					
					return fgBook.getPageAt(row).getTopVar().getName();
				} else
					return null;
			case IDX_SCALE_PAGE:
			  if (_book instanceof FGBookPrintable) {         
          FGBook fgBook = ((FGBookPrintable) _book).getBook();
          
          FGContent content = fgBook.getPageAt(row).getContent();
          PageFormat pf = _book.getPageFormat(row);
          
          // The ratio is the smaller of twice the imageable size divided by the content size on
          // each axis. For example, an imageable area of 500x700 and content of 800x2000 give
          // min(1000/800, 1400/2000) = 0.7, shown as a red "70%". A zero content dimension gives
          // Infinity on that axis, so the other axis decides.
          double pfWidth = pf.getImageableWidth()*2;
          double pfHeight = pf.getImageableHeight()*2;
          
          return Math.min(pfWidth/content.getWidth(), pfHeight/content.getHeight());
        } else
          return 1;
			default:
				assert false;
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Every cell is read-only, so the table only serves to select pages.
			return false;
		}

	}
}
