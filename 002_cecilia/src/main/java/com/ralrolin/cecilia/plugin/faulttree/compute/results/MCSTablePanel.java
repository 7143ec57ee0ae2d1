package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.CApplInit;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsFactory;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.pref.DisplayDefaultMCS;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class MCSTablePanel extends JPanel {
	
	/**
	 * Unfiltered cut sets that every filter pass starts from; only setMCS replaces it.
	 */
	MCS _mcs;
	/**
	 * Cut sets currently displayed: either _mcs itself or the result of the last filter, and the
	 * value passed to listeners.
	 */
	MCS _mcsFilter;
	MCSTableModel _modelTable;
	MCSTable _table;
	ArborRenderer _renderer;
	/**
	 * When true, the weight filter and the two probability-based sort orders are offered.
	 */
	boolean _withProbability;
	/**
	 * A non-empty map adds the latent filter; it must not be null, since create() calls size() on
	 * it.
	 */
	Map<Attr.Key, Set<String>> _attributes;
	
	/**
	 * Both MCS fields start as the same object, and the model is built on it before create();
	 * create() must stay last because it reads _renderer, _withProbability and _attributes.
	 */
	public MCSTablePanel(final MCS mcs, final ArborRenderer renderer, final boolean withProbability, final Map<Attr.Key, Set<String>> attributes) {
		super(new GridBagLayout());
		_mcsFilter = mcs;
		_mcs = mcs;
		_modelTable = new MCSTableModel(_mcsFilter, renderer);
		_renderer = renderer;
		_withProbability = withProbability;
		_attributes = attributes;
		create();
	}
	/**
	 * Fires an update covering rows 0 to rowCount in column 0, so the table redraws with the
	 * current renderer without the cut sets being filtered again.
	 */
	public void refreshRenderer() {
		_modelTable.fireTableChanged(new TableModelEvent(_modelTable, 0, _modelTable.getRowCount(), 0));
	}
	/**
	 * Returning false leaves the filter box out of the layout, but its combos are still built and
	 * read by refreshSorterFilter.
	 */
	protected boolean withFilter() {
		return true;
	}
	protected boolean withSorter() {
		return true;
	}
	/**
	 * Returning false removes the sorter panel border and the limit label and combo from the
	 * layout; the limit combo still exists and keeps its first item, meaning no limit.
	 */
	protected boolean withLimited() {
		return true;
	}
	protected void create() {
	    // Outside a CeciliaAppl, listPrefs stays null and is passed on as is; otherwise a missing
	    // or foreign DisplayDefaultMCS entry is replaced by a new registered one.
	    CApplInit appl = CApplInit.getInstance();
	    List<PrefFieldBoolean> listPrefs = null;
		if (appl!=null && appl instanceof CeciliaAppl) {
			CeciliaAppl application = (CeciliaAppl) appl;
			PluginWithOptions prefs = application.getPreferencies().getOptions(DisplayDefaultMCS.PREF_KEY);
			if (prefs==null || !(prefs instanceof DisplayDefaultMCS)) {
				prefs = new DisplayDefaultMCS();
				application.getPreferencies().addOptions(prefs);
				prefs.refreshOptions(application.getPlugable());
			}
			listPrefs = ((PrefFieldsCategory)prefs).getBooleanFields();
		}
		// apparition des champs...
		_modelTable.getColumnModel().setOptionnalFields(PrefFieldsFactory.clone(listPrefs));
		_table = new MCSTable(_modelTable, _renderer);
		
		JPanel panelList = new JPanel(new GridBagLayout());
		// Counts the columns of the top row; its final value becomes the width of the table's
		// scroll pane.
		int idxX = 0;
		
		JPanel panelFilter = new JPanel(new GridBagLayout());
		panelFilter.setBorder(BorderFactory.createEtchedBorder());
		int idxF = 0;
		panelFilter.add(new JLabel(ResMsgVoc.getString("VOC_FILTER")),
				new GridBagConstraints(idxF++, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		// Item order: the no-op filter always comes first and is the initial _filterPrevious, then
		// the standard filter, the weight filter only with probabilities, and the latent filter
		// only when attributes exist.
		_filterSel = new JComboBox();
		_filterSel.addItem(_filterPrevious = new MCSFilterNone());
		_filterSel.addItem(new MCSFilterStandard(_mcs, _renderer, _withProbability, _attributes));
		if (_withProbability)
			_filterSel.addItem(new MCSFilterWeight(0.0d));
		if (_attributes.size()>0)
			_filterSel.addItem(new MCSFilterLatent(_attributes));
		_filterSel.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index, 
					final boolean isSelected, final boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// A disabled combo shows blank text instead of the filter title.
				if (_filterSel.isEnabled())
					setText(((MCSFilter)value).getTitle());
				else
					setText("");
				return this;
			}
		});
		// Applying the choice is deferred, and selectFilter may refuse it. In that case the
		// previous filter is selected again, which fires this listener once more for that filter.
		_filterSel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final Object selectedItem = _filterSel.getSelectedItem();
				final MCSFilter filter = selectedItem!=null && selectedItem instanceof MCSFilter ? (MCSFilter)selectedItem : null;
				if (filter!=null) {
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							if (!filter.selectFilter(_filterSel)) {
								_filterSel.setSelectedItem(_filterPrevious);
								return;
							}
							_filterPrevious = filter;
							refreshSorterFilter();
						}
					});
				}
			}
		});
		panelFilter.add(_filterSel,
				new GridBagConstraints(idxF++, 0, 1, 1, 0.1, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		// Starts disabled; refreshSorterFilter enables it only when the selected filter has a
		// dialog.
		_filterBut = new JButton("...");
		_filterBut.setMargin(new Insets(0, 0, 0, 0));
		_filterBut.setEnabled(false);
		// Reopens the current filter's dialog and refreshes only when the dialog reports an
		// accepted change.
		_filterBut.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				Object selectedItem = _filterSel.getSelectedItem();
				if (selectedItem==null)
					return;
				if (!(selectedItem instanceof MCSFilter))
					return;
				final MCSFilter filter = (MCSFilter)selectedItem;
				if (!filter.withDialog())
					return;
				if (!filter.displayDialog(_filterSel))
					return;
				callRefreshSorterFilter();
			}
		});
		panelFilter.add(_filterBut,
				new GridBagConstraints(idxF++, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		
		if (withFilter())
			panelList.add(panelFilter, new GridBagConstraints(idxX++,0,1,1,0.05,0,
					GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
					new Insets(0,0,5,5),0,0));

		JPanel panelSorter = new JPanel(new GridBagLayout());
		if (withLimited())
			panelSorter.setBorder(BorderFactory.createEtchedBorder());
		int idxS = 0;
		panelSorter.add(new JLabel(ResCompute.getString("DLG_RESULT_SORTER")),
				new GridBagConstraints(idxS++, 0, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		// Without probabilities only the lexical order is offered, so refreshSorterFilter leaves
		// this combo disabled.
		_sorterSel = new JComboBox();
		_sorterNull = false;
		_sorterSel.addItem(MCSSorter.Type.ORDER_LEXIC);
		if (_withProbability) {
			_sorterSel.addItem(MCSSorter.Type.ORDER_PROBA_LEXIC);
			_sorterSel.addItem(MCSSorter.Type.PROBA_ORDER_LEXIC);
		}
		_sorterSel.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index, 
					final boolean isSelected, final boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// _sorterNull is set while the weight filter is active, blanking the shown order.
				if (_sorterNull) {
					setText("");
				} else {
					setText(((MCSSorter.Type)value).getLabel());
				}
				return this;
			}
		});
		_sorterSel.setEditable(false);
		panelSorter.add(_sorterSel,
				new GridBagConstraints(idxS++, 0, 1, 1, 0.1, 0,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		
		_sorterSel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				callRefreshSorterFilter();
			}
		});
		
		if (withLimited())
			panelSorter.add(new JLabel(ResCompute.getString("DLG_RESULT_SORTER_LIMIT")),
					new GridBagConstraints(idxS++, 0, 1, 1, 0, 0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 2), 0, 0));
		// The first item is the trimmed "none" label and the rest are Integer limits; because the
		// combo is editable, typed text arrives as a String and is parsed in refreshSorterFilter.
		_limitedSel = new JComboBox(new Object[]{ResCompute.getString("DLG_RESULT_SORTER_LIMIT_NONE").trim(),50,100,200,500,1000});
		_limitedSel.setEditable(true);
		_limitedSel.setEditor(new BasicComboBoxEditor(){
	        protected JTextField createEditorComponent() {
	            JTextField myEditor = new JTextField("", 4) {
	                // Skipping identical text avoids resetting the field when the combo pushes
	                // back the same value.
	                public void setText(String s) {
	                	if (getText().equals(s))
	                		return;
	                    super.setText(s);
	                }
	                // Look-and-feel borders are ignored so that the border cleared just below
	                // stays cleared.
	                public void setBorder(Border b) {
	                    if (!(b instanceof UIResource)) {
	                        super.setBorder(b);
	                    }
	                }
	            };
	            myEditor.setBorder(null);
	            return myEditor;
	        }
	    });
		_limitedSel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				callRefreshSorterFilter();
			}
		});
		if (withLimited())
			panelSorter.add(_limitedSel,
					new GridBagConstraints(idxS++, 0, 1, 1, 0.1, 0,
							GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 2), 0, 0));
		if (withSorter())
			panelList.add(panelSorter, new GridBagConstraints(idxX++,0,1,1,0.05,0,
					GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
					new Insets(5,10,5,5),0,0));
		
		// Weight 1.0 absorbs spare width and pushes the following buttons to the right.
		JLabel glue = new JLabel();
		panelList.add(glue,new GridBagConstraints(idxX++,0,1,1, 1.0, 0.,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 10), 0, 0));
		
		// A second glue is added only when an optional button was placed, keeping those buttons
		// apart from the fields button.
		boolean optionnalGlue = false;

		if (withCAA()) {
			final JButton caaDlg = new JButton(ResCompute.getString("VOC_C_A_A_"));
			caaDlg.setToolTipText(ResCompute.getString("CAA_EXPLICATION"));
			panelList.add(caaDlg,
					new GridBagConstraints(idxX++, 0, 1, 1, 0., 0.,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(10, 10, 10, 0), 0, 0));
			caaDlg.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					launchCAA();
				}
			});
			optionnalGlue = true;
		}
		
		if (withPostTreatmentDormant()) {
			final JButton caaDlg = new JButton(ResCompute.getString("VOC_DORMANT"));
			caaDlg.setToolTipText(ResCompute.getString("PTD_EXPLICATION"));
			panelList.add(caaDlg,
					new GridBagConstraints(idxX++, 0, 1, 1, 0., 0.,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(10, 10, 10, 0), 0, 0));
			caaDlg.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					launchPostTreatmentDormant();
				}
			});
			optionnalGlue = true;
		}
		
		if (withPostTreatmentEndOfFly()) {
			final JButton treatDlg = new JButton(ResCompute.getString("VOC_ENDOFFLY"));
			treatDlg.setToolTipText(ResCompute.getString("PTF_EXPLICATION"));
			panelList.add(treatDlg,
					new GridBagConstraints(idxX++, 0, 1, 1, 0., 0.,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(10, 10, 10, 0), 0, 0));
			treatDlg.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					launchPostTreatmentEndOfFly();
				}
			});
			optionnalGlue = true;
		}
		

		if (optionnalGlue) {
			JLabel glue1 = new JLabel();
			panelList.add(glue1,new GridBagConstraints(idxX++,0,1,1,1.0,0.,
					GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
					new Insets(10, 10, 10, 10),0,0));
		}
		
		// Edits a copy of the optional column choices; only when the dialog is accepted and
		// copySelected reports a change are the column indexes reset and the model refreshed.
		final JButton fieldsDlg = new JButton(ResMsgVoc.getString("VOC_FIELDS"));
		panelList.add(fieldsDlg,
				new GridBagConstraints(idxX++, 0, 1, 1, 0., 0.,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(10, 10, 10, 0), 0, 0));
		fieldsDlg.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				final List<PrefFieldBoolean> originItems = _modelTable.getColumnModel().getOptionnalFields();
				final List<PrefFieldBoolean> copyItems = PrefFieldsFactory.clone(originItems);
				if (!PrefFieldsFactory.displayDlgChangeFields(_table, copyItems))
					return;
				boolean change = PrefFieldsFactory.copySelected(copyItems, originItems);
				if (change) {
					_modelTable.getColumnModel().resetFilterIndexes();
					_modelTable.refresh(false, true);
				}
			}
		});
		
		// Occupies row 1 across all idxX top-row columns and takes all remaining space.
		JScrollPane scrollTable = new JScrollPane(_table);
		panelList.add(scrollTable, 
				new GridBagConstraints(0, 1, idxX, 1, 1, 1,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		add(panelList,  new GridBagConstraints(0, 0, 1, 1, 1, 1,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		
		// Queues the first refresh so the initial filter, sort order and limit are applied once
		// construction has finished.
		callRefreshSorterFilter();
	}
	/**
	 * Releases the model, table and source MCS; any later refresh or renderer update would
	 * dereference the cleared fields.
	 */
	public void trash() {
		_mcs = null;
		_modelTable = null;
		_table = null;
	}
	JComboBox _filterSel;
	JButton _filterBut;
	MCSFilter _filterPrevious;
	JComboBox _sorterSel;
	boolean _sorterNull;
	JComboBox _limitedSel;
	/**
	 * True while a refresh is queued; further requests are dropped until refreshSorterFilter
	 * clears it, so changing the sort order and the limit in one event cycle gives a single
	 * refresh.
	 */
	boolean _flagCallRefreshSorterFilter = false;
	private void callRefreshSorterFilter() {
		if (_flagCallRefreshSorterFilter)
			return;
		_flagCallRefreshSorterFilter = true;
		EventQueue.invokeLater(new Runnable(){
			public void run() {
				refreshSorterFilter();
			}
		});
	}
	/**
	 * Must run on the event thread, since it reads and updates Swing components; the filter combo
	 * listener also calls it directly.
	 */
	public void refreshSorterFilter() {
		_flagCallRefreshSorterFilter = false;
		final Object selectedItem = _filterSel.getSelectedItem();
		final MCSFilter filter = selectedItem!=null && selectedItem instanceof MCSFilter ? (MCSFilter)selectedItem : null;
		if (filter!=null) {
			_filterBut.setEnabled(filter.withDialog());
			// -1 means no limit. Integer items are used as they are, while typed text is parsed
			// and stays -1 if it is not a number. Typing "75" gives 75. Typing "abc" or "0" gives
			// a value of 0 or less that differs from item 0, so item 0 is selected and the method
			// returns; that selection queues a fresh refresh. Choosing the "none" item itself
			// gives -1.
			int rankLimit = -1;
			Object selection = _limitedSel.getSelectedItem();
			if (selection!=null) {
				if (selection instanceof Integer)
					rankLimit = ((Integer)selection).intValue();
				else if (selection instanceof String)
					try {
						rankLimit = Integer.parseInt((String)selection);
					} catch (NumberFormatException e) {
					}
				if (rankLimit<=0) {
					if (!selection.equals(_limitedSel.getItemAt(0))) {
						_limitedSel.setSelectedIndex(0);
						return;
					}
					rankLimit = -1;
				}
			}
			// Falls back to lexical order when nothing valid is selected.
			MCSSorter.Type sorter = MCSSorter.Type.ORDER_LEXIC;
			Object selection1 = _sorterSel.getSelectedItem();
			if (selection1!=null && selection1 instanceof MCSSorter.Type)
				sorter = (MCSSorter.Type)selection1;
			applySorterFilter(filter, sorter, rankLimit);
			final String filterAbstract = filter.getAbstract();
			// Newlines in the abstract become line breaks in an HTML tooltip, and an empty
			// abstract removes the tooltip; a null abstract is not handled.
			if (filterAbstract.length()>0)
				_filterBut.setToolTipText(new StringBuffer().append("<html>").append(filterAbstract.replaceAll("\\n", "<br/>")).append("</html>").toString());
			else
				_filterBut.setToolTipText(null);
			// adaptation...
			if (filter instanceof MCSFilterWeight) {
				_sorterSel.setEnabled(false);
				_limitedSel.setEnabled(false);
				_sorterNull = true;
			} else {
				_sorterNull = false;
				// Enabled only when more than one order exists, which happens only with
				// probabilities.
				_sorterSel.setEnabled(_sorterSel.getItemCount()>1);
				_limitedSel.setEnabled(true);
			}
			fireChangeTable(filter);
		} else {
			_filterBut.setEnabled(false);
			_mcsFilter = _mcs;
			_modelTable.changeMCS(_mcsFilter);
			_filterBut.setToolTipText("");
			fireChangeTable(null);
		}
	}
	/**
	 * Limit and order must be set on the filter before filterMCS, which always starts from the
	 * unfiltered _mcs.
	 */
	private void applySorterFilter(final MCSFilter filter, final MCSSorter.Type sorter, final int rankLimit) {
		filter.setRankLimit(rankLimit);
		filter.setTypeSorter(sorter);
		_mcsFilter = filter.filterMCS(_mcs);
		_modelTable.changeMCS(_mcsFilter);
	}
	/**
	 * Receives the displayed cut sets and the active filter, or null when no filter applies.
	 */
	public static interface MCSFilterListener extends EventListener {
		public void changeTable(MCS mcs, MCSFilter filter);
	}
	protected EventListenerList _listenerList = new EventListenerList();
	public void addFilterListener(final MCSFilterListener l) {
		_listenerList.add(MCSFilterListener.class, l);
	}
	public void removeFilterListener(final MCSFilterListener l) {
		_listenerList.remove(MCSFilterListener.class, l);
	}
	protected void fireChangeTable(final MCSFilter filter) {
		Object[] listeners = _listenerList.getListenerList();
		// EventListenerList stores class and listener in pairs, so walking backwards in steps of
		// two notifies the most recently added listener first.
		for (int i = listeners.length - 2; i>=0; i-=2) {
			if (listeners[i] == MCSFilterListener.class) {
				((MCSFilterListener)listeners[i+1]).changeTable(_mcsFilter, filter);
			}
		}
	}
	/**
	 * Replaces the source set; the current filter, sort order and limit are reapplied through a
	 * queued refresh.
	 */
	public void setMCS(final MCS mcs) {
		_mcs = mcs;
		callRefreshSorterFilter();
	}

	//POPUP CAA
	protected boolean withCAA() {
		// The three optional buttons are absent here; a subclass returns true and overrides the
		// matching launch method to supply its action.
		return false;
	}
	protected void launchCAA() {
	}
	// POPUP POST DORMANT 
	protected boolean withPostTreatmentDormant() {
		return false;
	}
	protected void launchPostTreatmentDormant() {
	}
	// POPUP POST END OF FLY 
	protected boolean withPostTreatmentEndOfFly() {
		return false;
	}
	protected void launchPostTreatmentEndOfFly() {
	}

}
