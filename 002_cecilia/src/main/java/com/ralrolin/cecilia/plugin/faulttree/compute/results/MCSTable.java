/*
 * Shows a table of cut rows in which event cells are colored by a shared selection of events, so
 * selecting one row highlights every row that carries the same event. A selection listener
 * rebuilds an ordered set of selected events and remembers the most recently added one. The
 * string, double and boolean renderers read that set through isEvtSelected to choose backgrounds.
 * When the ArborRenderer's alt mode is on, rows alternate gray by cut index; otherwise gray marks
 * rows for which the model reports a cut. convertToString supplies the cell text that the transfer
 * handler copies.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.swing.table.JTableTransfertHandler;
import com.ralrolin.cecilia.dbobj.faulttree.gui.ItemDefaultJTable;
import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.Evt;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer.DisplayColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class MCSTable extends ItemDefaultJTable implements JTableTransfertHandler.HelperConvert {

	/**
	 * Events of the current selection, in insertion order, so that the most recently added event
	 * can be tracked.
	 */
	Set<Evt> _selectedEvts;
	/**
	 * Event painted with the "last selected" color; null when no row is selected.
	 */
	Evt _lastSelectedEvt;

	ArborRenderer _renderer;
	
	JTableTransfertHandler _transfertHandler;
	
	public MCSTable(MCSTableModel model, ArborRenderer renderer) {
		super(model);
		
		_transfertHandler = new JTableTransfertHandler();
		
		_renderer = renderer;

		_selectedEvts = new LinkedHashSet<Evt>();
		_lastSelectedEvt = null;

		setTransferHandler(_transfertHandler);
		
		setDefaultRenderer(Boolean.class, new MCSBooleanCellRenderer());
		setDefaultRenderer(Double.class, new DoubleMCSCellRenderer());
		setDefaultRenderer(String.class, new MCSCellRenderer());
		
		// all evt cells must appear with same background
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			// Diffs the new row selection against _selectedEvts by event rather than by row: kept
			// events stay, dropped ones are removed and new ones are appended. _lastSelectedEvt
			// ends as the last newly added event, or else the last kept one. Example: previous
			// {A,B}, rows now holding B and C: A is removed, B stays (last=B), C is appended
			// (last=C), so a repaint is triggered.
			public void valueChanged(ListSelectionEvent e) {
				Set<Evt> selectedEvts = new LinkedHashSet<Evt>();
				int[] rows = getSelectedRows();
				for(int i=rows.length-1; i>=0; i--) {
					Evt evt = getModel().getRowEvent(convertRowIndexToModel(rows[i]));
					selectedEvts.add(evt);
				}
				boolean change = false;
				_lastSelectedEvt = null;
				Iterator<Evt> previousIter = _selectedEvts.iterator();
				while(previousIter.hasNext()) {
					Evt evt = previousIter.next();
					if(selectedEvts.contains(evt)) {
						selectedEvts.remove(evt); // it stays
						_lastSelectedEvt = evt;
					} else {
						change = true;
						previousIter.remove();
					}
				}
				if(selectedEvts.size()>0) {
					change = true;
					for(Evt evt : selectedEvts) {
						_selectedEvts.add(evt);
						_lastSelectedEvt = evt;
					}
				}
				if(change) {
					// The handler is set again right after updateUI so this table's own copy
					// handler stays installed once the UI is reinstalled.
					updateUI();
					setTransferHandler(_transfertHandler);
				}
			}
		});
	}

	@Override
	public MCSTableModel getModel() {
		return (MCSTableModel)super.getModel();
	}

	/**
	 * With last=true only the single most recent event matches; with false any event in the
	 * selected set matches.
	 */
	protected boolean isEvtSelected(Evt evt, boolean last) {
		if(last) {
			if(_lastSelectedEvt!=null) {
				return _lastSelectedEvt.equals(evt); 
			}
			return false;
		} else {
			return _selectedEvts.contains(evt);
		}
	}

	private static final Color CUTS_BACKGROUND = new Color(224, 224, 224);

	/**
	 * Background priority is last selected event, then any other selected event, then gray for cut
	 * rows, else normal. The foreground depends only on whether the event is external.
	 */
	protected void defineCellRendererUI(Component comp, Evt evt, boolean rowCut) {
		if(isEvtSelected(evt, true)) {
			comp.setBackground(_renderer.getColor(DisplayColor.BGNormalSelectedLast));
		} else if(isEvtSelected(evt, false)) {
			comp.setBackground(_renderer.getColor(DisplayColor.BGNormalSelected));
		} else {
			if(rowCut) {
				comp.setBackground(CUTS_BACKGROUND);
			} else {
				comp.setBackground(_renderer.getColor(DisplayColor.BGNormal));
			}
		}
		if(evt.isExtern()) {
			comp.setForeground(_renderer.getColor(DisplayColor.FGExtern));
		} else {
			comp.setForeground(_renderer.getColor(DisplayColor.FGOther));
		}
	}

	protected class MCSCellRenderer extends DefaultTableCellRenderer {

		private Font normalFont = getFont();
		/**
		 * Same family and size as the default font with italic added; used for external events.
		 */
		private Font italicFont = new Font(getFont().getFamily(), getFont().getStyle()+Font.ITALIC, getFont().getSize());

		public MCSCellRenderer() {
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			int col = table.convertColumnIndexToModel(column);
			setHorizontalAlignment(getAlignRenderer(table, col));

			// Alt mode: the row background alternates by cut index parity (index 2 gray, 3
			// normal). Column 0 keeps that color, while other columns may be overridden by the
			// selection colors.
			if(_renderer.isAltRenderer()) {
				row = table.convertRowIndexToModel(row);
				int idx = getModel().getRowIndexCut(row);
				Evt evt = getModel().getRowEvent(row);
				if(idx % 2 == 0) {
					setBackground(CUTS_BACKGROUND);
				} else {
					setBackground(_renderer.getColor(DisplayColor.BGNormal));
				}
				if(col==0) {
					setForeground(_renderer.getColor(DisplayColor.FGOther));
				} else {
					if(isEvtSelected(evt, true)) {
						setBackground(_renderer.getColor(DisplayColor.BGNormalSelectedLast));
					} else if(isEvtSelected(evt, false)) {
						setBackground(_renderer.getColor(DisplayColor.BGNormalSelected));
					}
					if(evt.isExtern()) {
						setForeground(_renderer.getColor(DisplayColor.FGExtern));
					} else {
						setForeground(_renderer.getColor(DisplayColor.FGOther));
					}
				}
				defineSpecificUI(col, value, evt);
			} else {
				// Non-alt mode: column 0 is gray when it holds a value and normal when it is
				// empty, and it ignores the event selection.
				if(col==0) {
					setFont(normalFont);
					setForeground(_renderer.getColor(DisplayColor.FGOther));
					if(value!=null) {
						setBackground(CUTS_BACKGROUND);
					} else {
						setBackground(_renderer.getColor(DisplayColor.BGNormal));
					}
				} else {
					// Model lookups need the model row, which differs from the view row once the
					// table is sorted.
					row = table.convertRowIndexToModel(row);
					Cut cut = getModel().getRowCut(row);
					Evt evt = getModel().getRowEvent(row);
					defineCellRendererUI(this, evt, cut!=null);
					defineSpecificUI(col, value, evt);
				}
			}

			return this;
		}

		/**
		 * A null value is shown as "-". For the columns with code 15 and 16, a value starting with
		 * a non-digit gets a tooltip from the event's info: "abc" gets one, "12" does not. An
		 * empty tooltip becomes null so that no blank tooltip box appears.
		 */
		protected void defineSpecificUI(int col, Object value, Evt evt) {
			String tooltip = null;
			if(evt.isExtern()) {
				setFont(italicFont);
			} else {
				setFont(normalFont);
			}
			if(value==null) {
				setText("-");
			} else {
				int idxCol = getModel().getColumnModel().getColumnField(col).getIdxCode();
				// inspected value column
				if(idxCol==15) {
					if(((String)value).length()>0 && !Character.isDigit(((String)value).charAt(0))) {
						tooltip = evt.getInfo(Evt.KeyInfo.INSPECTED_VALUE, _renderer).toString();
					}
				// tested value column
				} else if(idxCol==16) {
					if(((String)value).length()>0 && !Character.isDigit(((String)value).charAt(0))) {
						tooltip = evt.getInfo(Evt.KeyInfo.TESTED_VALUE, _renderer).toString();
					}
				}
			}
			if(tooltip!=null && tooltip.isEmpty()) {
				tooltip = null;
			}
			setToolTipText(tooltip);
		}
	}
	
	/**
	 * Runs the string renderer for colors and fonts, then replaces the text. Null becomes empty,
	 * NaN becomes "-", column 0 is formatted as a probability and other columns as plain numbers.
	 */
	protected class DoubleMCSCellRenderer extends MCSCellRenderer {

		protected DoubleMCSCellRenderer() {
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if(value==null) {
				setText("");
			} else {
				double dvalue = (Double)value;
				if(Double.isNaN(dvalue)) {
					setText("-");
				} else {
					if(table.convertColumnIndexToModel(column)==0) {
						setText(_renderer.formatProbability(dvalue));
					} else {
						setText(_renderer.formatNumber(dvalue));
					}
				}
			}
			
			return this;
		}
	}

	/**
	 * Disabled check box, so it only displays the value and cannot be toggled in the cell.
	 */
	class MCSBooleanCellRenderer extends JCheckBox implements TableCellRenderer, javax.swing.plaf.UIResource {

		private final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public MCSBooleanCellRenderer() {
			setHorizontalAlignment(CENTER);
			setBorderPainted(true);
			setEnabled(false);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Base colors come from the table first and are then overridden by the same event
			// rules as the string renderer. In non-alt mode, column 0 keeps these base colors.
			if(isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			
			if(_renderer.isAltRenderer()) {
				row = table.convertRowIndexToModel(row);
				int idx = MCSTable.this.getModel().getRowIndexCut(row);
				Evt evt = MCSTable.this.getModel().getRowEvent(row);
				if(idx % 2 == 0) {
					setBackground(CUTS_BACKGROUND);
				} else {
					setBackground(_renderer.getColor(DisplayColor.BGNormal));
				}
				if(table.convertColumnIndexToModel(column)!=0) {
					if(isEvtSelected(evt, true)) {
						setBackground(_renderer.getColor(DisplayColor.BGNormalSelectedLast));
					} else if(isEvtSelected(evt, false)) {
						setBackground(_renderer.getColor(DisplayColor.BGNormalSelected));
					}
				}
			} else {
				row = table.convertRowIndexToModel(row);
				if(table.convertColumnIndexToModel(column)!=0) {
					Cut cut = MCSTable.this.getModel().getRowCut(row);
					Evt evt = MCSTable.this.getModel().getRowEvent(row);
					defineCellRendererUI(this, evt, cut!=null);
				}
			}
			// A null value shows as unchecked.
			setSelected(value!=null && ((Boolean)value).booleanValue());

			// The focused cell gets the look-and-feel highlight border; others get a 1-pixel empty
			// border so that content does not shift.
			if(hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}

			return this;
		}
	}

	/**
	 * Mirrors DoubleMCSCellRenderer for copied text, but uses Double.toString instead of display
	 * formatting. Column 0 goes through convertProbability, so copies keep full precision. Null
	 * gives "" and NaN gives "-".
	 */
	public String convertToString(Object obj, int row, int col) {
		if (obj == null) {
			return "";
		} else if (obj instanceof Double) {
			double dvalue = (Double) obj;
			if (Double.isNaN(dvalue)) {
				return "-";
			} else {
				if (this.convertColumnIndexToModel(col) == 0) {
					return Double.toString(_renderer.convertProbability(dvalue));
				} else {
					return Double.toString(dvalue);
				}
			}
		} else {
			return obj.toString();
		}
	}
	
}
