/*
 * A modal dialog that edits the compute settings of several batch items at once. It offers a
 * choice of MCS or MEL, with a card panel of parameters for each type, MCS filter, sorter and
 * rank-limit controls, and an export list. Call setRenderer and setEngineBDDConfig first, then
 * setBatchItems, which loads values shared by all items and leaves differing ones blank.
 * verifyParameters reads the item set that setBatchItems stores, so it depends on that call.
 * getResult writes the edited values back into every item. The filter combo holds filter classes,
 * and these are resolved through _ctrlFilters, with _ctrlFilterCurrent as the last accepted
 * choice.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.lib.util.io.FileUtility;
import com.ralrolin.cecilia.plugin.faulttree.compute.ComputeType;
import com.ralrolin.cecilia.plugin.faulttree.compute.ParamCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.DlgPanelComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.DlgPanelComputeMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeAbstract;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMEL;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.ArborRenderer;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilter;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterLatent;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterNone;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterStandard;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSFilterWeight;
import com.ralrolin.cecilia.plugin.faulttree.compute.results.MCSSorter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Dialog box dedicated to the parameters of a batch calculation (MCS + MEL).
 */
public class BatchItemComputeDlg extends JDialogCecilia {
	
	// Attributes
	Map<Attr.Key,Set<String>>			_attributes;
	/**
	 * Gives the application options for the default export path and the reader flag for the MCS
	 * panel, and is handed to the MEL and export panels.
	 */
	Plugable				_plugable;
	
	// Renderers
	ArborRenderer				_renderer;
	/**
	 * Copied into the parameter objects that setBatchItems builds, so it must be set before that
	 * call to take effect; it may be null.
	 */
	EngineBDDConfig				_engineBDDConfig;
	
	//. MCS Filter: Listener
	ActionListener				_actionListenerFilter	= new ActionListener() {

		// Runs whenever the filter combo selection changes, including the null selection set by
		// setBatchItems when items use different filter classes.
		@Override
		public void actionPerformed(ActionEvent e) {
			// Resolves the selected Class entry to its filter instance, and yields null for no
			// selection.
			final MCSFilter filter = getMCSFilter();
			if (filter != null) {
				// selectFilter is deferred until the combo has finished handling the current
				// event; the button and sorter states below are updated at once from the new
				// choice.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// If the filter declines, the combo returns to the class of the previous
						// current filter, unless that is the same class.
						if (!filter.selectFilter(_ctrlFilterSel)) {
							if (_ctrlFilterCurrent.getClass() != filter.getClass()) {
								_ctrlFilterSel.setSelectedItem(_ctrlFilterCurrent.getClass());
							}
						} else {
							// Accepting makes the filter current, and refreshFilter then brings
							// the button and sorter state in line with it.
							_ctrlFilterCurrent = filter;
							refreshFilter();
						}
					}
				});
				
				_ctrlFilterBut.setEnabled(filter.withDialog());
				String filterAbstract = filter.getAbstract();
				if (filterAbstract.length() > 0) {
					// The abstract becomes an HTML tooltip, with each newline turned into a break,
					// so "a\nb" becomes "<html>a<br/>b</html>".
					_ctrlFilterBut.setToolTipText(new StringBuffer().append("<html>") //$NON-NLS-1$
							.append(filterAbstract.replaceAll("\\n", "<br/>"))					 //$NON-NLS-1$ //$NON-NLS-2$
							.append("</html>").toString());   //$NON-NLS-1$
				} else {
					_ctrlFilterBut.setToolTipText(null);
				}
				
				// A weight filter turns off the sorter and rank-limit combos; refreshFilter
				// applies the same rule.
				if(filter instanceof MCSFilterWeight) {
					_ctrlSorterSel.setEnabled(false);
					_ctrlLimitedSel.setEnabled(false);
				} else {
					_ctrlSorterSel.setEnabled(true);
					_ctrlLimitedSel.setEnabled(true);
				}
			
			} else {
				// With no resolvable filter, both the sorter and the limit are disabled.
				_ctrlSorterSel.setEnabled(false);
				_ctrlLimitedSel.setEnabled(false);
			}
		}
	};
	
	//. Parameters method management & controller (MEL/MCS)
	private JPanel				_ctrlParamsPanel;
	/**
	 * Its cards are keyed by ComputeType.MCS and ComputeType.MEL strings, plus "" for an empty
	 * card.
	 */
	private CardLayout			_ctrlParamsLayout;
	private ExportPanel			_ctrlExport;

	/**
	 * Holds ComputeType values. A null selection means the edited items do not share one type.
	 */
	private JComboBox			_ctrlType;
	private DlgPanelComputeMEL		_ctrlParamsMEL;
	private DlgPanelComputeMCS		_ctrlParamsMCS;
	// Filter
	JComboBox					_ctrlFilterSel;
	JButton						_ctrlFilterBut;
	/**
	 * Holds one filter instance per class. The combo items are the Class objects, and both the
	 * renderer and getMCSFilter look them up here.
	 */
	Map<Class<?>, MCSFilter>	_ctrlFilters;
	/**
	 * The filter last accepted or loaded. The change listener falls back to its class when a new
	 * choice is refused.
	 */
	MCSFilter					_ctrlFilterCurrent;
	/**
	 * Passed to the standard and latent filter dialogs and to the MCS panel check, and it skips
	 * the attribute check in verifyParameters. setBatchItems sets it only when all items share a
	 * filter class.
	 */
	boolean						_isInMultiEditionMode;

	// Sorter & limit
	JComboBox					_ctrlSorterSel;
	/**
	 * Editable combo with a "none" entry first and then the presets from 50 to 1000; getRankLimit
	 * reads it.
	 */
	JComboBox					_ctrlLimitedSel;

	//> Records
	private Set<BatchItem>		_items;	
	
	
	/** Create a dialog box with the given owner. */
	public BatchItemComputeDlg(Window owner, Plugable plugable, Map<Attr.Key,Set<String>> attrs) {
		// The true argument makes the dialog modal.
		super(owner, true);
		// Copies the outer map, so later changes to the caller's map do not reach this one; the
		// value sets are shared.
		_attributes = new HashMap<>(attrs);
		_plugable = plugable;
		// create runs before any setter, so the filters it builds get a null _renderer;
		// updateFilters rebuilds them later with the renderer in place.
		create();
		init();
	}
	
	/** Set the result renderer. */
	public void setRenderer(ArborRenderer renderer) {
		// Used when updateFilters rebuilds the standard filter during setBatchItems, so set it
		// before that call.
		_renderer = renderer;
	}
	
	/** Set the configuration BDD engine, null if not defined. */
	public void setEngineBDDConfig(EngineBDDConfig config) {
		_engineBDDConfig = config;
	}

	/**
	 * Grid rows: the type label and combo, then the parameter cards, then the export panel; the
	 * button bar goes to the south.
	 */
	private void create() {
		JPanel root = new JPanel(new GridBagLayout());
		
		// Controller
		createCtrlType();
		// The MCS panel is built first because it creates the filter, sorter and limit combos that
		// the filter listener uses.
		JPanel panelMCS = createCtrlParametersMCS();
		JPanel panelMEL = createCtrlParametersMEL();
		//> Type
		root.add(new JLabel(ResMsgVoc.getString("VOC_TYPE")), new GridBagConstraints( //$NON-NLS-1$
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, 
				new Insets(5,5,5,10), 0, 0));
		root.add(_ctrlType, new GridBagConstraints(
				1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
				new Insets(5,5,5,5), 0, 0));
		//> Parameters
		_ctrlParamsLayout = new CardLayout();
		_ctrlParamsPanel = new JPanel(_ctrlParamsLayout);
		_ctrlParamsPanel.add(panelMCS, ComputeType.MCS.toString());
		_ctrlParamsPanel.add(panelMEL, ComputeType.MEL.toString());
		// An empty card, shown when no compute type is selected.
		_ctrlParamsPanel.add(new JPanel(), ""); //$NON-NLS-1$
		_ctrlParamsPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_PARAMETERS"))); //$NON-NLS-1$
		// Listeners
		_ctrlType.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null selection shows the empty card and leaves the export panel as it is.
				if(_ctrlType.getSelectedItem() == null) {
					_ctrlParamsLayout.show(_ctrlParamsPanel, ""); //$NON-NLS-1$
				} else {
					String computeTypeKey = _ctrlType.getSelectedItem().toString();
					_ctrlParamsLayout.show(_ctrlParamsPanel, computeTypeKey);
					// Passes true, where setBatchItems passes false for the same call.
					_ctrlExport.configureComputeKey(computeTypeKey, true);
				}
			}
		});
		// Spans both columns so the parameters line up under the label and the combo.
		root.add(_ctrlParamsPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, 
				new Insets(5, 5, 5, 5), 0, 0));
		
		//.. Export
		_ctrlExport = new ExportPanel(_plugable) {
			@Override
			protected Map<Attr.Key, Set<String>> getAttributes() {
				return _attributes;
			}
		};
		//> Path
		String defaultPath = System.getProperty("cecilia.export.path"); //$NON-NLS-1$
        if(defaultPath == null) {
        	defaultPath = PlugableUtility.getStrOpt(_plugable, "plugable.option.path", "."); //$NON-NLS-1$ //$NON-NLS-2$
    	}
        if(defaultPath != null) {
        	// The path is made relative to the working directory before the export panel receives
        	// it.
        	defaultPath = FileUtility.getDiffPath(".", defaultPath); //$NON-NLS-1$
        }
		_ctrlExport.configureDefaultPath(defaultPath);
		_ctrlExport.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("BATCH_DLG_EXPORT_TITLE"))); //$NON-NLS-1$
		// Weight y of 1.0 gives the export panel any extra height.
		root.add(_ctrlExport, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(root, BorderLayout.CENTER);

		getContentPane().add(createButPanel(), BorderLayout.SOUTH);
	}
	
	private void createCtrlType() {
		// Only the two compute types are offered; the combo is left non-editable below.
		_ctrlType = new  JComboBox<ComputeType>();
		_ctrlType.addItem(ComputeType.MCS);
		_ctrlType.addItem(ComputeType.MEL);
		_ctrlType.setEditable(false);
		// Entries are shown as "MCS - <label>" using the type's label.
		_ctrlType.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(javax.swing.JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				ComputeType type = (ComputeType) value;
				// A null value, meaning no selection, keeps the default empty rendering.
				if(type == null) {
					return this;
				}
				setText(type.toString() + " - "+ type.getLabel()); //$NON-NLS-1$
				return this;
			}

		});
	}

	private JPanel createCtrlParametersMEL() {
		// The MEL parameter panel, with the reference-compute part hidden.
		_ctrlParamsMEL = new DlgPanelComputeMEL(_plugable);
		_ctrlParamsMEL.setVisibleRefCompute(false);
		_ctrlParamsMEL.create();
		return _ctrlParamsMEL;
	}
	
	private JPanel createCtrlParametersMCS() {
		JPanel panelMCS = new JPanel(new GridBagLayout());
		
		// Built in reader mode when the application is a reader, and with post-treatment options
		// always shown.
		_ctrlParamsMCS = new DlgPanelComputeMCS(_plugable.getAppl().isReader()) {
			@Override
			protected boolean displayPostTreatment() {
				return true;
			}
		};
		_ctrlParamsMCS.setVisibleRefCompute(false);
		_ctrlParamsMCS.create();
		// Gives the MCS panel the attributes it needs for its criterion settings.
		_ctrlParamsMCS.configureAttrs(_attributes);
		panelMCS.add(_ctrlParamsMCS, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
		
		boolean bSmallScreen = false;
		// The screen is found from the owner's location. At 720 pixels high or less, the filter
		// block sits beside the parameters; above that it sits below them. For example, a 1366x768
		// screen puts it below.
		GraphicsConfiguration gc = JOptionCecilia.getGraphicConfiguration(getParent().getLocation());
		if (gc.getBounds().height <= 720) {
			bSmallScreen = true;
		}
		JPanel panelFilter = createFilterSorterLimiter();
		panelMCS.add(panelFilter, new GridBagConstraints(
		bSmallScreen ?1:0, bSmallScreen ?0:1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH,
				GridBagConstraints.HORIZONTAL, 
				new Insets(0,10,10,10), 0, 0));
		return panelMCS;
	}
	
	/**
	 * Builds the three result-format controls and lays them out in a grid titled as the result
	 * format.
	 */
	@Deprecated
	private JPanel createFilterSorterLimiter() {
		// Creation order does not matter for events, since the filter listener is only registered
		// after its items are added.
		createCtrlFilter();
		createCtrlSorter();
		createCtrlLimitedAt();
		
		JPanel panelList = new JPanel(new GridBagLayout());
		panelList.setBorder(BorderFactory.createTitledBorder(ResCompute.getString("BATCH_DLG_RESULT_FORMAT"))); //$NON-NLS-1$
		panelList.add(new JLabel(ResMsgVoc.getString("VOC_FILTER")), new GridBagConstraints( //$NON-NLS-1$
						0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 5, 5), 0, 0));
		panelList.add(_ctrlFilterSel, new GridBagConstraints(
						1, 0, 1, 1, 0.1, 0.0, GridBagConstraints.WEST,	GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), 0, 0));
		panelList.add(_ctrlFilterBut, new GridBagConstraints(
						2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,	GridBagConstraints.NONE, new Insets(2, 5, 5, 10), 0, 0));
		
		panelList.add(new JLabel(ResCompute.getString("DLG_RESULT_SORTER")), new GridBagConstraints( //$NON-NLS-1$
						0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 5, 5), 0, 0));
		// The sorter and limit span two columns so they end at the same edge as the filter combo
		// plus its button.
		panelList.add(_ctrlSorterSel, new GridBagConstraints(
						1, 1, 2, 1, 0.1, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 10), 0, 0));
		
		panelList.add(new JLabel(ResCompute.getString("DLG_RESULT_SORTER_LIMIT")), new GridBagConstraints( //$NON-NLS-1$
						0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 10, 5, 5), 0, 0));
		panelList.add(_ctrlLimitedSel, new GridBagConstraints(
						1, 2, 2, 1, 0.1, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 10), 0, 0));

		return panelList;
	}
	
	/**
	 *. Creation des filtres des cutset.
	 */
	private void createCtrlFilter() {
		// The none, standard and weight filters are always listed; the latent filter is listed
		// only when attributes exist.
		_ctrlFilters = new HashMap<>();
		
		_ctrlFilterSel = new JComboBox<>();
		MCSFilterNone filter = new MCSFilterNone();
		_ctrlFilterSel.addItem(filter.getClass());
		_ctrlFilters.put(filter.getClass(), filter);
		// The none filter starts as the current filter, so refreshFilter always has a value to
		// read.
		_ctrlFilterCurrent = filter;
		
		// _renderer is still null at this point, because this runs from the constructor.
		MCSFilterStandard filter1 = new MCSFilterStandard(null, _renderer, true, _attributes);
		_ctrlFilterSel.addItem(filter1.getClass());
		_ctrlFilters.put(filter1.getClass(), filter1);
		
		MCSFilterWeight filter2 = new MCSFilterWeight(0.0);
		_ctrlFilterSel.addItem(filter2.getClass());
		_ctrlFilters.put(filter2.getClass(), filter2);	
		
		if (_attributes.size() > 0) {
			MCSFilterLatent filter3 = new MCSFilterLatent(_attributes);
			_ctrlFilterSel.addItem(filter3.getClass());
			_ctrlFilters.put(filter3.getClass(), filter3);
		}

		_ctrlFilterSel.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(javax.swing.JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The text is cleared first, so a disabled combo, or a class missing from the map,
				// shows blank.
				setText(""); //$NON-NLS-1$
				if (_ctrlFilterSel.isEnabled()) {
					Class<?> cl = (Class<?>) value;
					MCSFilter filter = _ctrlFilters.get(cl);
					if (filter != null) {
						setText(filter.getTitle());
					}
				}

				return this;
			}
		});
		
		// Registered after the items are added, so the automatic selection of the first item does
		// not run the listener.
		_ctrlFilterSel.addActionListener(_actionListenerFilter);
		
		_ctrlFilterBut = new JButton("..."); //$NON-NLS-1$
		_ctrlFilterBut.setMargin(new Insets(0, 0, 0, 0));
		// Starts disabled; the listener and refreshFilter enable it for filters that have a
		// dialog.
		_ctrlFilterBut.setEnabled(false);
		// Opens the filter's own dialog. The standard and latent filters also receive the
		// multi-edition flag. A cancelled dialog returns early and keeps the old tooltip.
		_ctrlFilterBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MCSFilter filter = getMCSFilter();
				if (filter == null) {
					return;
				}
				if (!filter.withDialog()) {
					return;
				}
				if (filter instanceof MCSFilterStandard) {
					// Specific
					if (!((MCSFilterStandard) filter).displayDialog(_ctrlFilterSel, _isInMultiEditionMode)) {
						return;
					}
				} else if (filter instanceof MCSFilterLatent) {
					// Specific
					if (!((MCSFilterLatent) filter).displayDialog(_ctrlFilterSel, _isInMultiEditionMode)) {
						return;
					}						
				} else {
					// Generic
					if (!filter.displayDialog(_ctrlFilterSel)) {
						return;
					}
				}
				
				// After a confirmed dialog, the tooltip is rebuilt from the filter's updated
				// abstract.
				String filterAbstract = filter.getAbstract();
				if (filterAbstract.length() > 0) {
					_ctrlFilterBut.setToolTipText(new StringBuffer().append("<html>") //$NON-NLS-1$
							.append(filterAbstract.replaceAll("\\n", "<br/>")) //$NON-NLS-1$ //$NON-NLS-2$
							.append("</html>").toString()); //$NON-NLS-1$
				} else {
					_ctrlFilterBut.setToolTipText(null);
				}
			}
		});
	}

	/** If current filter is changed, use this to update button */
	private void refreshFilter() {
		// Follows _ctrlFilterCurrent rather than the combo selection, so the two can differ until
		// the deferred check in the listener has run.
		_ctrlFilterBut.setEnabled(_ctrlFilterCurrent.withDialog());
		String filterAbstract = _ctrlFilterCurrent.getAbstract();
		if (filterAbstract.length() > 0) {
			_ctrlFilterBut.setToolTipText(new StringBuffer().append("<html>") //$NON-NLS-1$
					.append(filterAbstract.replaceAll("\\n", "<br/>")) //$NON-NLS-1$ //$NON-NLS-2$
					.append("</html>").toString()); //$NON-NLS-1$
		} else {
			_ctrlFilterBut.setToolTipText(null);
		}
		
		if(_ctrlFilterCurrent instanceof MCSFilterWeight) {
			_ctrlSorterSel.setEnabled(false);
			_ctrlLimitedSel.setEnabled(false);
		} else {
			_ctrlSorterSel.setEnabled(true);
			_ctrlLimitedSel.setEnabled(true);
		}

	}
	
	/** @return the MCS filter selected by the user, or null. */
	private MCSFilter getMCSFilter() {
		// Returns null when nothing is selected or the item is not a Class. A class with no map
		// entry also gives null.
		Object selectedItem = _ctrlFilterSel.getSelectedItem();
		if (selectedItem == null) {
			return null;
		}
		if (!(selectedItem instanceof Class)) {
			return null;
		}
		return _ctrlFilters.get(selectedItem);
	}
	
	private void createCtrlSorter() {
		// The sorter offers three sort orders; verifyParameters accepts only ORDER_LEXIC when no
		// probability is computed.
		_ctrlSorterSel = new JComboBox<>();
		_ctrlSorterSel.addItem(MCSSorter.Type.ORDER_LEXIC);
		_ctrlSorterSel.addItem(MCSSorter.Type.ORDER_PROBA_LEXIC);
		_ctrlSorterSel.addItem(MCSSorter.Type.PROBA_ORDER_LEXIC);
		_ctrlSorterSel.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list,value, index, isSelected, cellHasFocus);
				if (value == null) {
					label.setText(""); //$NON-NLS-1$
				} else {
					label.setText(((MCSSorter.Type) value).getLabel());
				}
				// When the combo is disabled the label is blanked, so a disabled sorter shows
				// empty.
				if (_ctrlSorterSel.isEnabled()) {
					label.setEnabled(true);
				} else {
					label.setText(""); //$NON-NLS-1$
					label.setEnabled(false);
				}
				return label;
			}
		});
		_ctrlSorterSel.setEditable(false);
	}
	
	private void createCtrlLimitedAt() {
		// The first entry is the localized "none" text, trimmed; getRankLimit turns it into -1.
		_ctrlLimitedSel = new JComboBox<>(new Object[] { ResCompute.getString("DLG_RESULT_SORTER_LIMIT_NONE").trim(),//$NON-NLS-1$ 
												Integer.valueOf(50), Integer.valueOf(100),Integer.valueOf(200),
												Integer.valueOf(500),Integer.valueOf(1000)
												});
		// Editable so that any number can be typed, which then arrives as a String selection.
		_ctrlLimitedSel.setEditable(true);
		_ctrlLimitedSel.setEditor(new BasicComboBoxEditor() {
			protected JTextField createEditorComponent() {
				JTextField _editor = new JTextField("", 4) { //$NON-NLS-1$

					// Skips identical text, so setting the same value does not remove and
					// re-insert the document content.
					public void setText(String s) {
						if (getText().equals(s)) {
							return;
						}
						super.setText(s);
					}

					// Ignores look-and-feel borders so the editor stays border-less.
					public void setBorder(Border b) {
						if (!(b instanceof BasicComboBoxEditor.UIResource)) {
							super.setBorder(b);
						}
					}
				};
				_editor.setBorder(null);
				return _editor;
			}
		});
	}
	
	/**
	 * Returns null when nothing is selected, which getResult reads as "keep each item's own
	 * limit". Otherwise it returns the limit, or -1 for no limit. For example: 100 gives 100,
	 * "250" gives 250, and "0", "abc" or the "none" text each give -1.
	 */
	private Integer getRankLimit() {
		Integer rankLimit = -1;
		Object selection = _ctrlLimitedSel.getSelectedItem();
		if (selection != null) {
			if (selection instanceof Integer) {
				rankLimit = (Integer) selection;
			} else if (selection instanceof String) {
				try {
					rankLimit = Integer.parseInt((String) selection);
				} catch (NumberFormatException nfe) {
				}
			}

			// Zero, negative and unparsable values all become -1.
			if (rankLimit.intValue() <= 0) {
				rankLimit = -1;
			}
		} else {
			rankLimit = null;
		}
		return rankLimit;
	}
	
	/**
	 * Set true if the current mode of display is multi-edition.
	 * 
	 * @param multiEdition
	 *            true if multi-edition.
	 */
	public void setMultiEditionMode(boolean multiEdition) {
		_isInMultiEditionMode = multiEdition;
	}
	
	/**
	 * Return true if we are in multi-edition mode.
	 * 
	 * @return true if we are in multi-edition mode.
	 */
	public boolean getMultiEditionMode() {
		return _isInMultiEditionMode;
	}
	
	//. Overloads JDialog

	/** Verify the computing parameters entered by the user. */
	@Override
	protected boolean verifyParameters() {
		
		// A null type selection also fails this test, so mixed-type items are checked under the
		// MEL branch.
		if ((ComputeType) _ctrlType.getSelectedItem() == ComputeType.MCS) {
			//. Verify MCS parameters
			_ctrlParamsMCS.setMultiMode(_isInMultiEditionMode);
			if (!_ctrlParamsMCS.verifyParameters()) {
				return false;
			}
			// Filter
			MCSFilter filter = getMCSFilter();
			TypeProbability type = _ctrlParamsMCS.getTypeProbability();
			// With no probability type, a filter that needs probabilities is rejected, and every
			// sorter except ORDER_LEXIC is rejected too.
			if (type == TypeProbability.NONE) {
				if (filter != null && filter.withProbability()) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlFilterSel), 
							ResCompute.getString("BATCH_DLG_ERR_FILTER"), 
							getTitle(), JOptionPane.ERROR_MESSAGE);
					_ctrlFilterSel.requestFocus();
					return false;
				}				
				// Sorter
				MCSSorter.Type sorter = (MCSSorter.Type) _ctrlSorterSel.getSelectedItem();
				if (sorter != null && sorter != MCSSorter.Type.ORDER_LEXIC) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlSorterSel), 
							ResCompute.getString("BATCH_DLG_ERR_SORTER"), //$NON-NLS-1$
							getTitle(), JOptionPane.ERROR_MESSAGE);
					_ctrlSorterSel.requestFocus();
					return false;
				}
			}
			
			// Verify Time
			Double missionTimeMCS = _ctrlParamsMCS.getMissionTime();
			// A mission time of -1 is reported as incomplete, but only when a probability type is
			// in use.
			if (type != TypeProbability.NONE && missionTimeMCS != null && missionTimeMCS.doubleValue() == -1) {
				JOptionPane.showMessageDialog(this,
						ResCompute.getString("BATCH_ITEM_MSG_ERR_INCOMPLETE_TIME"), getTitle(), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return false;
			}
			
			// The attribute check is skipped in multi-edition mode; checkAttributes names the
			// first attribute that is missing.
			if (filter != null && !_isInMultiEditionMode) {				
				String attrName = filter.checkAttributes(_attributes);
				if (attrName != null) {
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlFilterSel), 
							ResCompute.msgFormat("BATCH_ERROR_ATTRIBUTE", attrName), //$NON-NLS-1$
							getTitle(), JOptionPane.ERROR_MESSAGE);
					_ctrlFilterSel.requestFocus();
					return false;
				}			
			}
		} else {
			// Verify Time
			Double missionTimeMEL = _ctrlParamsMEL.getMissionTime();
			if (missionTimeMEL != null && missionTimeMEL.doubleValue() == -1) {
				JOptionPane.showMessageDialog(this,
						ResCompute.getString("BATCH_ITEM_MSG_ERR_INCOMPLETE_TIME"), getTitle(), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return false;
			}
		}

		// Each item first gets the panel's export list and is checked with its own empty path map.
		// On the first error, every item changed so far gets its previous exports back. Items that
		// pass keep the panel list until getResult replaces it.
		Map<BatchItem, List<ExportItem>> previousExports = new HashMap<>();
		for (BatchItem item : _items) {
			// Clears error slot 2 so withError(2) reports only this check.
			item.setError(2, null);
			
			previousExports.put(item, item.getExports());
			item.setExports(_ctrlExport.getTableModel().getExportList());
			Map<String, BatchItem> exportsFileMap = new HashMap<>(); 
			item.checkExportPaths(exportsFileMap, _attributes);
			if (item.withError(2)) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlExport), 
						item.getError(2), getTitle(), JOptionPane.ERROR_MESSAGE);
				_ctrlExport.requestFocus();
				for (Map.Entry<BatchItem, List<ExportItem>> entry : previousExports.entrySet()) {
					entry.getKey().setExports(entry.getValue());
				}
				return false;
			}	
		}
		
		return true;
	}	
	
	/** @return true if all the data entered in the dialog have been validated. */
	@Override
	public boolean getResult() {
		// Nothing is written when the base result is false. With a null type, only the exports are
		// rewritten.
		boolean result = super.getResult();
		
		if (result) {
			// Update all BatchItems
			ComputeType type = (ComputeType) _ctrlType.getSelectedItem();
			for (BatchItem item : _items) {
				// Update MCS/MEL parameters
				if (type != null) {
					switch (type) {
					case MCS: {
						BatchItem.CmdParamsMCS paramMCS = new BatchItem.CmdParamsMCS();
						ParamComputeMCS params = null;
						
						// Compute
						if (item.getComputeType() != ComputeType.MCS) {
							params = new ParamComputeMCS();
						} else {
							params = item.getParametersMCSCompute();
						}
						paramMCS._paramCompute = params;
						
						// Filter
						if (getMCSFilter() != null && !getMCSFilter().equals(item.getParametersMCSFilter())) {
							MCSFilter filter = getMCSFilter();
							// Specific	
							if (filter instanceof MCSFilterStandard) {
								MCSFilterStandard filterStd = (MCSFilterStandard) filter; 
								if (item.getParametersMCSFilter() != null && item.getParametersMCSFilter() instanceof MCSFilterStandard) {
									if (filterStd.withFilterName() != null) {
										((MCSFilterStandard)item.getParametersMCSFilter()).setWithFilterName(filterStd.withFilterName());
									}
									if (filterStd.getFilterName() != null) {
										((MCSFilterStandard)item.getParametersMCSFilter()).setFilterName(filterStd.getFilterName());
									}
									if (filterStd.withFilterRemark() != null) {
										((MCSFilterStandard)item.getParametersMCSFilter()).setWithFilterRemark(filterStd.withFilterRemark());
									}
									if (filterStd.getFilterRemark() != null) {
										((MCSFilterStandard)item.getParametersMCSFilter()).setFilterRemark(filterStd.getFilterRemark());
									}
									if (filterStd.withFilterProbability() != null) {
										((MCSFilterStandard)item.getParametersMCSFilter()).setWithFilterProbability(filterStd.withFilterProbability());
									}
									// The probability threshold is copied only when the
									// probability flag is also set.
									if (filterStd.withFilterProbability() != null && filterStd.getProbabilityFilter() != null) {
										((MCSFilterStandard)item.getParametersMCSFilter()).setProbabilityFilter(filterStd.getProbabilityFilter());
									}
									if (filterStd.withFilterAttr() != null) {
										((MCSFilterStandard)item.getParametersMCSFilter()).setWithFilterAttr(filterStd.withFilterAttr());
									}
									if (filterStd.getAttrCriterion() != null) {
										((MCSFilterStandard)item.getParametersMCSFilter()).setAttrCriterion(filterStd.getAttrCriterion());
									}
									paramMCS._filter = item.getParametersMCSFilter();
								} else {
									paramMCS._filter = filter;
								}
							} else if (filter instanceof MCSFilterWeight) {
								if (item.getParametersMCSFilter() != null && item.getParametersMCSFilter() instanceof MCSFilterWeight) {
									if (((MCSFilterWeight)filter).getWeight() != null) {
										((MCSFilterWeight)item.getParametersMCSFilter()).setWeight(((MCSFilterWeight)filter).getWeight());
									}
									paramMCS._filter = item.getParametersMCSFilter();
								} else {
									paramMCS._filter = filter;
								}
							} else if (filter instanceof MCSFilterLatent) {
								if (item.getParametersMCSFilter() != null && item.getParametersMCSFilter() instanceof MCSFilterLatent) {
									if (((MCSFilterLatent)filter).getAttrCriterion() != null) {
										((MCSFilterLatent)item.getParametersMCSFilter()).setAttrCriterion(((MCSFilterLatent)filter).getAttrCriterion());
									}
									paramMCS._filter = item.getParametersMCSFilter();
								} else {
									paramMCS._filter = filter;
								}
							} else {
								paramMCS._filter = filter;
							}
						} else {
							// With no selected filter, which happens when items use different
							// filter classes, each item keeps its own.
							paramMCS._filter = item.getParametersMCSFilter();
						}
					
						// Sorter
						if (_ctrlSorterSel.getSelectedItem() != null) {
							paramMCS._sorter = (MCSSorter.Type) _ctrlSorterSel.getSelectedItem();
						} else {
							paramMCS._sorter = item.getParametersMCSSorter();
						}
						
						// Limit
						if (getRankLimit() != null) {
							paramMCS._rankLimit = getRankLimit();
						} else {
							paramMCS._rankLimit = item.getParametersMCSLimit();
						}
						
						// Panel values are copied after the filter, sorter and limit are chosen,
						// and overwrite the reused or fresh parameter object.
						params.copyFromCtrl(_ctrlParamsMCS);
						
						// Compute
						paramMCS._paramCompute = params;
						item.configCompute(paramMCS);
						break;
					}
					case MEL: {
						ParamComputeMEL params = null;
						// Same reuse rule as for MCS: MEL parameters are reused only for items
						// that are already MEL.
						if (item.getComputeType() != ComputeType.MEL) {
							params = new ParamComputeMEL();
						} else {
							params = item.getParametersMELCompute();
						}
						
						params.copyFromCtrl(_ctrlParamsMEL);
						item.configCompute(params);
						break;
					}
					default:
						break;
					}
					item.setCmdType(type);
				}
			}
			
			// Each item gets its own copies of the panel's exports. A copy whose path holds a
			// placeholder gets a directory resolved for that item.
			for (BatchItem item : _items) {
				item.setExports(new ArrayList<ExportItem>());
				if (_ctrlExport.getTableModel().getExportList() != null && !_ctrlExport.getTableModel().getExportList().isEmpty()) {
					for (ExportItem expItem : _ctrlExport.getTableModel().getExportList()) {
						File f = expItem.getFile();
						ExportItem cpy = expItem.getCopy();
						if (withBalise(cpy)) {
							cpy.setFile(ExportItem.createDirectory(item, f));
						}
						item.getExports().add(cpy);
					}
				} else {
					// An empty or missing panel list ends the method at this point.
					return result;
				}
			}
		}		
		return result;
	}
	
	/**
	 * Return true in case of at least one balise in the path<br>
	 * E.g.: C:\CECILIA\<cmd__date>\<item__date>\_<cmp__description>.all
	 * 
	 * @param item
	 *            the exportItem to study
	 * @return true if there is at least one balise in the path
	 */
	private boolean withBalise(ExportItem item) {
		// Relative paths are first resolved against the working directory; the match is a plain
		// substring test against each entry of ExportItem.BALISES.
		String absolutePath = item.getFile().getAbsolutePath();
		for (String balise : ExportItem.BALISES) {
			if (absolutePath.contains(balise)) {
				return true;
			}
		}
		return false;
	}

	/** Initialize the dialog box to enter the given batch items */
	public void setBatchItems(Collection<BatchItem> items) {
		// The collection must not be empty, because iterator().next() would throw. The
		// LinkedHashSet keeps the given order and drops equal duplicates.
		_items = new LinkedHashSet<>(items);
		//. Filter
		refreshFilter();
		
		BatchItem firstItem = items.iterator().next();
		ComputeType cmptType = firstItem.getComputeType();
		// Default
		Integer memoryMCS = -1;
		Integer limitOrderMCS = -1;
		TypeProbability typeProbMCS = null;
		Number[] missionTimeSecMCS = null;
		Integer memoryMEL = -1;
		Integer limitOrderMEL = -1;
		TypeProbability typeProbMEL = null;
		Number[] missionTimeSecMEL = null;
		Boolean withAttrCriterion = null;
		AttrCriterion attrCriterion = null;
		Boolean computeForGate = null;
		Boolean postTreatDormantMCS = null;
		Boolean postTreatAtRiskMCS = null;
		Number[] specificTimeSecMCS = null;
		Boolean postTreatDormantMEL = null;
		Boolean postTreatAtRiskMEL = null;
		Number[] specificTimeSecMEL= null;
		
		MCSFilter filterMCS = null;
		Class<?> filterClass = null;
		Integer limitMCS = -1;
		MCSSorter.Type typeMCS = null;

		Map<ParamCompute.TypeImportanceFactor, Boolean> map = null;
		Boolean isSimplifiedMode = null;
		Boolean isPessimisticCompute = null;
		Boolean withListEvents = null;
		File fileEvents = null;
		
		//. Configure using first item
		ParamComputeMCS cmptMCS = firstItem.getParametersMCSCompute();
		typeProbMCS = cmptMCS.getTypeProbability();
		// Times are split into components and merged one component at a time, so only the
		// differing parts become null.
		missionTimeSecMCS = ParamComputeAbstract.getSeparatedTimes(cmptMCS.getMissionTime());
		memoryMCS = cmptMCS.getMemory();
		limitOrderMCS = cmptMCS.getLimitOrder();
		map = cmptMCS.getImportanceFactors();
		
		postTreatDormantMCS = cmptMCS.getPostTreatmentDormant();
		postTreatAtRiskMCS = cmptMCS.getPostTreatmentAtRisk();
		specificTimeSecMCS = ParamComputeAbstract.getSeparatedTimes(cmptMCS.getSpecificTime());
		
		withAttrCriterion = cmptMCS.getCriteriumLSR() != null;
		attrCriterion = cmptMCS.getCriteriumLSR();
		
		computeForGate = cmptMCS.getComputePrForGate();

		// A copy is kept so that resetting mixed fields does not change the first item's filter.
		filterClass = firstItem.getParametersMCSFilter().getClass();
		filterMCS = firstItem.getParametersMCSFilter().getCopy();
		limitMCS = firstItem.getParametersMCSLimit();
		typeMCS = firstItem.getParametersMCSSorter();
		
		ParamComputeMEL cmptMEL = firstItem.getParametersMELCompute();
		typeProbMEL = cmptMEL.getTypeProbability();
		missionTimeSecMEL = ParamComputeAbstract.getSeparatedTimes(cmptMEL.getMissionTime());
		memoryMEL = cmptMEL.getMemory();
		limitOrderMEL = cmptMEL.getLimitOrder();
		
		postTreatDormantMEL = cmptMEL.getPostTreatmentDormant();
		postTreatAtRiskMEL = cmptMEL.getPostTreatmentAtRisk();
		specificTimeSecMEL = ParamComputeAbstract.getSeparatedTimes(cmptMEL.getSpecificTime());
		
		isSimplifiedMode = cmptMEL.isSimplifiedMode();
		isPessimisticCompute = cmptMEL.withPessimistCompute();
		withListEvents = cmptMEL.withListMEL();
		if(withListEvents != null && withListEvents.booleanValue()) {
			fileEvents = cmptMEL.getListFileMEL();
		}
		
		List<ExportItem> listItems = new ArrayList<>();
		for(ExportItem expItem : firstItem.getExports()) {
			listItems.add(expItem.getCopy());
		}
		// With several items, item-specific paths are rewritten into placeholder form so that
		// equal exports compare equal across items.
		if(items.size() > 1) {
			for(ExportItem expItem : listItems) {
				String absolutPath = expItem.getFile().getAbsolutePath();
				String acceptableTreePath = ExportItem.getPathWithBalises(firstItem, absolutPath);
				if(!absolutPath.equals(acceptableTreePath)) {
					expItem.setFile(new File(acceptableTreePath));
				}
			}
		}
		
		// Scan other cmd 
		boolean first = true;
		for(BatchItem item : items) {		
			if(first) {
				first = false;
				continue;
			}			
			// Once null, the type stays null for the rest of the loop.
			cmptType = (cmptType != null && cmptType.equals(item.getComputeType()))?cmptType:null;
			
			//> Config MCS params
			ParamComputeMCS cmptMCS1 = item.getParametersMCSCompute();
			typeProbMCS = (cmptMCS1.getTypeProbability().equals(typeProbMCS))?typeProbMCS:null;
			
			Number[] dblMCS = ParamComputeAbstract.getSeparatedTimes(cmptMCS1.getMissionTime());
			// Index i runs over the current item's array, so its length must match the first
			// item's array.
			for(int i = 0; i < dblMCS.length; i++) {
				missionTimeSecMCS[i] = (dblMCS[i].equals(missionTimeSecMCS[i]))?dblMCS[i]:null;
			}
			if(memoryMCS != null) {
				int memoryCmpt = cmptMCS1.getMemory();
				if(memoryCmpt != memoryMCS.intValue()) {
					memoryMCS = null;
				}
			}
			if(limitOrderMCS != null) {
				int limitCmptOrder = cmptMCS1.getLimitOrder();
				// Two different positive orders merge to 0, and a sign mismatch merges to null.
				// For example, 3 and 5 give 0, 3 and -1 give null, and -1 and -1 stay -1.
				if(limitOrderMCS.intValue() > 0 && limitCmptOrder > 0 
						&& limitOrderMCS.intValue() != limitCmptOrder) {
					limitOrderMCS = 0;
				} else if((limitOrderMCS.intValue() >= 0) ^ ( limitCmptOrder >= 0)) {
					limitOrderMCS = null;
				}
			}
			map = cmptMCS1.getImportanceFactors().equals(map)?map:null;
			
			if(postTreatDormantMCS != null && postTreatDormantMCS != cmptMCS1.getPostTreatmentDormant()) {
				postTreatDormantMCS = null;
			}
			if(postTreatAtRiskMCS != null && postTreatAtRiskMCS != cmptMCS1.getPostTreatmentAtRisk()) {
				postTreatAtRiskMCS = null;
			}
			dblMCS = ParamComputeAbstract.getSeparatedTimes(cmptMCS1.getSpecificTime());
			for(int i = 0; i < dblMCS.length; i++) {
				specificTimeSecMCS[i] = (dblMCS[i].equals(specificTimeSecMCS[i]))?dblMCS[i]:null;
			}			
			// The gate flag stays only when it is the same for every item.
			computeForGate = (cmptMCS1.getComputePrForGate() == computeForGate)?computeForGate:null;

			filterClass = (item.getParametersMCSFilter().getClass().equals(filterClass))?filterClass:null;
			
			// Tracks only whether a criterion is present, separately from its value below.
			if(withAttrCriterion != null) {
				boolean withCriterion = cmptMCS1.getCriteriumLSR() != null;
				if(withCriterion != withAttrCriterion.booleanValue()) {
					withAttrCriterion = null;
				}
			}
			
			// The criterion is dropped when the items' criteria are not equal.
			if(attrCriterion != null && 
				(((attrCriterion == null) ^ (cmptMCS1.getCriteriumLSR() == null))
				|| !attrCriterion.equals(cmptMCS1.getCriteriumLSR()))) {
					attrCriterion = null;
				}
			
			// Reset the filterMCS values that differ from the current item's filter
			if (filterClass != null) {
				MCSFilter filter = item.getParametersMCSFilter();
				if (filterMCS instanceof MCSFilterStandard){
					MCSFilterStandard standardFilterItem = (MCSFilterStandard)filter;
					MCSFilterStandard currentFilter = (MCSFilterStandard) filterMCS;
	
					if(!standardFilterItem.withFilterName().equals(currentFilter.withFilterName())) {
						currentFilter.setWithFilterName(null);
					}
					if(!standardFilterItem.getFilterName().equals(currentFilter.getFilterName())) {
						currentFilter.setFilterName(null);
					}
					if(!standardFilterItem.withFilterRemark().equals(currentFilter.withFilterRemark())) {
						currentFilter.setWithFilterRemark(null);
					}
					if(!standardFilterItem.getFilterRemark().equals(currentFilter.getFilterRemark())) {
						currentFilter.setFilterRemark(null);
					}
					if(!standardFilterItem.withFilterProbability().equals(currentFilter.withFilterProbability())) {
						currentFilter.setWithFilterProbability(null);
					}
					if(!standardFilterItem.getProbabilityFilter().equals(currentFilter.getProbabilityFilter())) {
						currentFilter.setProbabilityFilter(null);
					}
					if(!standardFilterItem.withFilterAttr().equals(currentFilter.withFilterAttr())) {
						currentFilter.setWithFilterAttr(null);
					}
					// Also cleared when the item has no criterion, not only when the criteria
					// differ.
					if(standardFilterItem.getAttrCriterion() == null || !standardFilterItem.getAttrCriterion().equals(currentFilter.getAttrCriterion())) {
						currentFilter.setAttrCriterion(null);
					}
				} else if (filterMCS instanceof MCSFilterWeight) {
					if (!((MCSFilterWeight)filter).getWeight().equals(((MCSFilterWeight)filterMCS).getWeight())) {
						((MCSFilterWeight)filterMCS).setWeight(null);
					}
				} else if (filterMCS instanceof MCSFilterLatent) {
					if (!((MCSFilterLatent)filter).getAttrCriterion().equals(((MCSFilterLatent)filterMCS).getAttrCriterion())) {
						((MCSFilterLatent)filterMCS).setAttrCriterion(null);
					}
				} 
			} else {
				// Different filter classes leave no common filter, and it cannot come back on
				// later items.
				filterMCS = null;
			}
			
			// The MCS limit stays only when it is equal for every item.
			limitMCS = ((limitMCS != null && limitMCS.intValue()==item.getParametersMCSLimit())?limitMCS:null);
			typeMCS = (item.getParametersMCSSorter().equals(typeMCS))?typeMCS:null;
			
			//> Config MEL params
			ParamComputeMEL cmptMEL1 = item.getParametersMELCompute();
			typeProbMEL = (cmptMEL1.getTypeProbability().equals(typeProbMEL))?typeProbMEL:null;
			
			Number[] dblMEL = ParamComputeAbstract.getSeparatedTimes(cmptMEL1.getMissionTime());
			for(int i = 0; i < dblMEL.length; i++) {
				missionTimeSecMEL[i] = (dblMEL[i].equals(missionTimeSecMEL[i]))?dblMEL[i]:null;
			}
			if(memoryMEL != null) {
				int memoryCmpt = cmptMEL1.getMemory();
				if(memoryCmpt != memoryMEL.intValue()) {
					memoryMEL = null;
				}
			}
			if(limitOrderMEL != null) {
				int limitCmptOrder = cmptMEL1.getLimitOrder();
				if(limitOrderMEL.intValue() > 0 && limitCmptOrder > 0 
						&& limitOrderMEL.intValue() != limitCmptOrder) {
					limitOrderMEL = 0;
				} else if((limitOrderMEL.intValue() >= 0) ^ ( limitCmptOrder >= 0)) {
					limitOrderMEL = null;
				}
			}
			isSimplifiedMode = (isSimplifiedMode != null && cmptMEL1.isSimplifiedMode() == isSimplifiedMode.booleanValue())?isSimplifiedMode:null;
			isPessimisticCompute = (isPessimisticCompute != null && cmptMEL1.withPessimistCompute() == isPessimisticCompute.booleanValue())?isPessimisticCompute:null;
			withListEvents = (withListEvents != null && cmptMEL1.withListMEL() == withListEvents.booleanValue())?withListEvents:null;
			if(withListEvents == null) {
				fileEvents = null;
			}
			
			if(postTreatDormantMEL != null && postTreatDormantMEL != cmptMEL1.getPostTreatmentDormant()) {
				postTreatDormantMEL = null;
			}
			if(postTreatAtRiskMEL != null && postTreatAtRiskMEL != cmptMEL1.getPostTreatmentAtRisk()) {
				postTreatAtRiskMEL = null;
			}
			dblMEL = ParamComputeAbstract.getSeparatedTimes(cmptMEL1.getSpecificTime());
			for(int i = 0; i < dblMEL.length; i++) {
				specificTimeSecMEL[i] = (dblMEL[i].equals(specificTimeSecMEL[i]))?dblMEL[i]:null;
			}
						
			List<ExportItem> copyExpItem = new ArrayList<>();
			// This loop handles every item after the first, so this is always true here; the
			// exports are normalized as for the first item.
			if(items.size() > 1) {
				for(ExportItem expItem : item.getExports()) {
					ExportItem expItemCpy = expItem.getCopy();
					String absolutPath = expItem.getFile().getAbsolutePath();
					String acceptableTreePath = ExportItem.getPathWithBalises(item, absolutPath);
					if(!absolutPath.equals(acceptableTreePath)) {
						expItemCpy.setFile(new File(acceptableTreePath));
					}
					copyExpItem.add(expItemCpy);
				}
			}
			
			// Keeps only exports that equal one of this item's normalized exports, so the final
			// list is what every item shares.
			listItems.retainAll(copyExpItem);
		}

		// Configure control
		if(cmptType == null) {
			_ctrlType.setSelectedItem(null);
			_ctrlParamsMEL.defaultValues();
			_ctrlParamsMCS.defaultValues();
		} else {
			_ctrlType.setSelectedItem(cmptType);			
			
			_ctrlParamsMCS.configureAttrs(_attributes);
			_ctrlParamsMEL.configureAttrs(_attributes);
			ParamComputeMCS cmptMCS1 = new ParamComputeMCS();
			cmptMCS1.setMemory(memoryMCS);
			cmptMCS1.setLimitOrder(limitOrderMCS);
			cmptMCS1.setTypeProbability(typeProbMCS);
			cmptMCS1.setMissionTimeSeparated(missionTimeSecMCS);
			// Null only for BDD with mixed values. Otherwise it is true only under BDD with the
			// flag set, so, for example, TypeProbability.NONE gives false.
			cmptMCS1.setComputePrForGate((typeProbMCS == TypeProbability.BDD && computeForGate == null)?
										  null:(typeProbMCS == TypeProbability.BDD && computeForGate != null && computeForGate.booleanValue()));
			cmptMCS1.setImportanceFactors(map);
			cmptMCS1.setLSR(withAttrCriterion);
			cmptMCS1.setCriteriumLSR(attrCriterion);
			cmptMCS1.setPostTreatmentDormant(postTreatDormantMCS);
			cmptMCS1.setPostTreatmentAtRisk(postTreatAtRiskMCS);
			cmptMCS1.setSpecificTimeSeparated(specificTimeSecMCS);
			cmptMCS1.setEngineBDDConfig(_engineBDDConfig);
			
			cmptMCS1.copyToCtrl(_ctrlParamsMCS);
			
			// Update Filters List
			updateFilters();
			if (filterClass != null) {
				// Update the default filter with the current value
				_ctrlFilterSel.removeActionListener(_actionListenerFilter);
				_ctrlFilterSel.setSelectedItem(filterClass);
				_ctrlFilterSel.addActionListener(_actionListenerFilter);
				_ctrlFilterCurrent = filterMCS;
				
				// If the table contains more than one element, we are in multi-edition mode
				setMultiEditionMode(items.size() > 1); 
				
				if(_ctrlFilterCurrent != null) {
					// Add the created filterMCS in filter list only if there is a filter (_ctrlFilterCurrent != null)
					if (_ctrlFilters.containsKey(_ctrlFilterCurrent.getClass())) {
						_ctrlFilters.remove(_ctrlFilterCurrent.getClass());
					}
					// The merged copy replaces the fresh instance of its class, so the button
					// dialog edits the merged values.
					_ctrlFilters.put(_ctrlFilterCurrent.getClass(), _ctrlFilterCurrent);
					_ctrlFilterCurrent.configure(_attributes);
					refreshFilter();
				}
			}else {
				// With no filter selected, the listener disables the sorter and limit, and
				// getResult keeps each item's own filter.
				_ctrlFilterSel.setSelectedItem(null);	
			}
					
			
			_ctrlSorterSel.setSelectedItem(typeMCS);
			// A null limit leaves the combo blank. Zero or above selects the number, and a
			// negative limit selects the "none" entry.
			if(limitMCS == null) {
				_ctrlLimitedSel.setSelectedItem(null);
			} else if(limitMCS.intValue() >= 0){
				_ctrlLimitedSel.setSelectedItem(limitMCS);
			} else {
				_ctrlLimitedSel.setSelectedItem(_ctrlLimitedSel.getItemAt(0));
			}
			
			ParamComputeMEL cmptMEL1 = new ParamComputeMEL();
			cmptMEL1.setMissionTimeSeparated(missionTimeSecMEL);
			cmptMEL1.setTypeProbability(typeProbMEL);
			cmptMEL1.setSimplifiedMode(isSimplifiedMode);
			cmptMEL1.setMemory(memoryMEL);
			cmptMEL1.setLimitOrder(limitOrderMEL);
			cmptMEL1.setPessimistCompute(isPessimisticCompute);
			cmptMEL1.setWithListMEL(withListEvents);
			cmptMEL1.setListFileMEL(fileEvents);
			cmptMEL1.setPostTreatmentDormant(postTreatDormantMEL);
			cmptMEL1.setPostTreatmentAtRisk(postTreatAtRiskMEL);
			cmptMEL1.setSpecificTimeSeparated(specificTimeSecMEL);
			cmptMEL1.setEngineBDDConfig(_engineBDDConfig);
			
			cmptMEL1.copyToCtrl(_ctrlParamsMEL);
			
			
		}
		
		// The key is "" when the types are mixed.
		_ctrlExport.configureComputeKey(cmptType != null?cmptType.toString():"", false);		 //$NON-NLS-1$
		_ctrlExport.getTableModel().setExportList(listItems);
		// The item's tree path is given only when a single item is edited.
		_ctrlExport.configureTreePath(items.size() == 1?firstItem.getTreePathForFiles():"");		 //$NON-NLS-1$
	}
	
	/**
	 * Uses the same filter set as createCtrlFilter, but clears the map and combo first and builds
	 * with the renderer known by now.
	 */
	private void updateFilters() {
		_ctrlFilters.clear();
		_ctrlFilterSel.removeAllItems();
		MCSFilterNone filter = new MCSFilterNone();
		_ctrlFilterSel.addItem(filter.getClass());
		_ctrlFilters.put(filter.getClass(), filter);
		_ctrlFilterCurrent = filter;
		
		MCSFilterStandard filter1 = new MCSFilterStandard(null, _renderer, true, _attributes);
		_ctrlFilterSel.addItem(filter1.getClass());
		_ctrlFilters.put(filter1.getClass(), filter1);
		
		MCSFilterWeight filter2 = new MCSFilterWeight(0.0);
		_ctrlFilterSel.addItem(filter2.getClass());
		_ctrlFilters.put(filter2.getClass(), filter2);	
		
		if (_attributes.size() > 0) {
			MCSFilterLatent filter3 = new MCSFilterLatent(_attributes);
			_ctrlFilterSel.addItem(filter3.getClass());
			_ctrlFilters.put(filter3.getClass(), filter3);
		}
	}
	


}
