/*
 * Swing options panel for the sequence generation command, built on the shared targets panel.
 * createOtherInfoPanel builds every option control, so the other methods that use those controls
 * depend on it having run. copyToCtrl and copyFromCtrl move values between the controls and the
 * launcher's string options. doLoad and doSave read and write the same settings as a seqgen XML
 * element, and also delegate to the post-process selector and the superclass. The node reader
 * stored by setNode is handed to both filter editors each time copyToCtrl runs.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.PanelSelectProcess;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.TableDecoredModel;
import com.ralrolin.cecilia.core.swing.table.TableDecoredPanel;
import com.ralrolin.cecilia.lib.mbsa.NodeReader;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DefaultFileFilter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetsPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TargetsSeqPanel extends TargetsPanel
{
	/**
	 * The launcher is kept for verifyParameters and the format listener. copyToCtrl and
	 * copyFromCtrl use the launcher passed to them instead.
	 */
	public TargetsSeqPanel(Plugable launcher, TargetModel def, String title)
	{
		super(def, title);
		_launcher = launcher;
	}

	/**
	 * The reader is only consumed in copyToCtrl, which passes it to the filter and invisible
	 * editors, so call this before copyToCtrl.
	 */
	public void	setNode(NodeReader flatNode)
	{
		_flatNode = flatNode;
	}
	
	/**
	 * After this, copyToCtrl hands a null reader to both editors.
	 */
	public void	deleteNode()
	{
		_flatNode = null;
	}
	
	/**
	 * Builds the general, filter and invisible tabs, then removes the invisible tab at index 2.
	 * Its controls are still created here and are still read and written by copyToCtrl,
	 * copyFromCtrl and doLoad.
	 */
	@Override
    protected JPanel createOtherInfoPanel()
	{
		JPanel	panel = new JPanel(new BorderLayout());
		
		// Create a tabbed pane for all options
		JTabbedPane	result = new JTabbedPane();
		
		result.add(ResSeqGen.getString("PRV_CMD_SEQ_TAB_GENERAL"), createGeneralOptions()); //$NON-NLS-1$
		result.add(ResSeqGen.getString("PRV_CMD_SEQ_TAB_FILTER"), createFilterOptions()); //$NON-NLS-1$
		result.add(ResSeqGen.getString("PRV_CMD_SEQ_TAB_INVISIBLE"), createInvisibleOptions()); //$NON-NLS-1$
		result.removeTabAt(2);
		
		panel.add(result, BorderLayout.CENTER);
		
		return panel;
	}
	
	@Override
    public void	copyToCtrl(Plugable launcher)
	{
		// Call super
		super.copyToCtrl(launcher);
		
		// Set plugable for process selected
		_ctrlPostProcess.setPlugable(launcher);
		
		// Contact flatNode
		_itemEvtFilter.prepareEditor(SwingUtilities.getWindowAncestor(this), _flatNode);
		// Both editors get the window that currently contains this panel, so the call is only
		// meaningful once the panel is attached to a window.
		_itemEvtInvisible.prepareEditor(SwingUtilities.getWindowAncestor(this), _flatNode);
		
		// Copy type of sequences
		String	value = launcher.getOption(PluginCmdSeqGen.OPT_TYPE);
		
		// A missing or unrecognised type falls back to Permut. For example, "repeat" selects
		// Repeat because the comparison ignores case, while "xyz" selects Permut.
		if (value == null)
		{
			_ctrlSeqPermut.setSelected(true);
		}
		else
		{
			if (value.equalsIgnoreCase("Comb")) //$NON-NLS-1$
			{
				_ctrlSeqComb.setSelected(true);
			}
			else if (value.equalsIgnoreCase("Repeat")) //$NON-NLS-1$
			{
				_ctrlSeqRepeat.setSelected(true);
			}
			else
			{
				_ctrlSeqPermut.setSelected(true);
			}
		}
		
		// Copy set in combo list
		String	set = launcher.getOption(PluginCmdSeqGen.OPT_SET);
		
		// The stored value is compared with each item's getCode, which is the enum constant name,
		// for example "MINCUT". If nothing matches, the combo keeps its current selection, which
		// is MINSEQ (index 1) on a fresh panel.
		if (set != null)
		{
			int		nb = _ctrlSet.getItemCount();
			
			for (int i = nb - 1; i >= 0; i--)
			{
				if (set.equals(_ctrlSet.getItemAt(i).getCode()))
				{
					_ctrlSet.setSelectedIndex(i);
					break;
				}
			}
		}
		
		// Copy format in combo list
		int		idxSelect = 0;
		
		// Unlike the result set, a missing or unmatched format resets the combo to index 0 (MCS)
		// rather than leaving the current choice.
		set = launcher.getOption(PluginCmdSeqGen.OPT_FORMAT);
		if (set != null)
		{
			int		nb = _ctrlFormat.getItemCount();
			
			for (int i = nb - 1; i >= 0; i--)
			{
				if (set.equals(_ctrlFormat.getItemAt(i).getCode()))
				{
					idxSelect = i;
					break;
				}
			}
		}
		_ctrlFormat.setSelectedIndex(idxSelect);
		
		// Check if event locker selected
		_ctrlEvtLooker.setSelected(PlugableUtility.getBoolOpt(launcher,
				PluginCmdSeqGen.OPT_EVT_LOCKER, true));
		
		// Copy post process in combo list
		set = launcher.getOption(PluginCmdSeqGen.OPT_POST_PROCESS);
		// An empty string is what copyFromCtrl stores when no process is selected, so it is
		// skipped here and the selector keeps its state.
		if (set != null && set.length() > 0)
		{
			_ctrlPostProcess.setSelectProcessFromKey(set);
		}
		
		// Copy all data for filter includes only depends
		_ctrlEvtFilterDepend.setSelected(PlugableUtility.getBoolOpt(launcher, 
				PluginCmdSeqGen.OPT_EVT_FILTER_DEPEND, true));

		// Copy all data for filter excluds
		int				nbr = PlugableUtility.getIntOpt(launcher, PluginCmdSeqGen.OPT_EVT_FILTER_EXCLUDE_NUMBER, 0);
		
		// Items are stored under keys suffixed 1 to N. For example, with N = 2, the suffixes "1"
		// and "2" are read. Empty or unparseable codes are skipped, and parsed items are appended
		// to rows the table already holds.
		for (int i = 0; i < nbr; i++)
		{
			String	code;
			
			code = launcher.getOption(PluginCmdSeqGen.OPT_EVT_FILTER_EXCLUDE_ITEM + (i + 1));
			if (code != null && code.length() != 0)
			{
				PluginItemFilter	item;
				
				item = PluginItemFilter.createFromCode(code);
				if (item != null)
				{
					_tableEvtFilterExclude.addData(item);
				}
			}
		}

		// Copy all data for invisible instantaneous
		_ctrlEvtInvisibleDepend.setSelected(PlugableUtility.getBoolOpt(launcher, 
				PluginCmdSeqGen.OPT_EVT_INVISIBLE_DEPEND, true));

		// Copy all data for invisible excludes
		nbr = PlugableUtility.getIntOpt(launcher, PluginCmdSeqGen.OPT_EVT_INVISIBLE_EXCLUDE_NUMBER, 0);
		
		// Same 1-based numbering scheme as the filter excludes, applied to the invisible-exclude
		// table.
		for (int i = 0; i < nbr; i++)
		{
			String	code;
			
			code = launcher.getOption(PluginCmdSeqGen.OPT_EVT_INVISIBLE_EXCLUDE_ITEM + (i + 1));
			if (code != null && code.length() != 0)
			{
				PluginItemFilter	item;
				
				item = PluginItemFilter.createFromCode(code);
				if (item != null)
				{
					_tableEvtInvisibleExclude.addData(item);
				}
			}
		}
	}
	
	/**
	 * Writes every control back as launcher options in the formats copyToCtrl reads back. Booleans
	 * become "true" or "false", and lists become a count plus 1-based items.
	 */
	@Override
    public void	copyFromCtrl(Plugable launcher)
	{
		// Call super
		super.copyFromCtrl(launcher);
		
		final String	trueStr = "true";	//$NON-NLS-1$
		final String	falseStr = "false";	//$NON-NLS-1$
		
		// Copy type of sequences
		String	value = "Permut";	//$NON-NLS-1$
		
		// Permut is the default when neither Comb nor Repeat is selected.
		if (_ctrlSeqComb.isSelected())
		{
			value = "Comb";	//$NON-NLS-1$
		}
		else if (_ctrlSeqRepeat.isSelected())
		{
			value = "Repeat";	//$NON-NLS-1$
		}
		launcher.setOption(PluginCmdSeqGen.OPT_TYPE, value);
		
		// Copy set in combo list
		launcher.setOption(PluginCmdSeqGen.OPT_SET, ((EnumResultSet) _ctrlSet.getSelectedItem()).getCode());
		
		// Copy format in combo list
		launcher.setOption(PluginCmdSeqGen.OPT_FORMAT, ((EnumFormat) _ctrlFormat.getSelectedItem()).getCode());
		
		// Check if event locker selected
		launcher.setOption(PluginCmdSeqGen.OPT_EVT_LOCKER, _ctrlEvtLooker.isSelected() ? trueStr : falseStr);
		
		// Copy th order
		PluginTargetModelSeq	firstTgt;
		
		// Only the first target's order is stored, so at least one target must exist.
		// verifyParameters checks that all orders agree unless the sequential option is set.
		firstTgt = (PluginTargetModelSeq) getTargets().get(0);
		launcher.setOption(PluginCmdSeqGen.OPT_ORDER, Integer.toString(firstTgt.getOrder()));
				
		// Copy post process in combo list
		PluginModel	plugin = _ctrlPostProcess.getSelectProcess();

		// An empty string means no post process, and copyToCtrl treats it that way when reading
		// back.
		launcher.setOption(PluginCmdSeqGen.OPT_POST_PROCESS, plugin == null ? "" : plugin.getInfo("plugin.key"));	//$NON-NLS-1$ //$NON-NLS-2$

		// Copy all data for filter includes only depends
		launcher.setOption(PluginCmdSeqGen.OPT_EVT_FILTER_DEPEND, _ctrlEvtFilterDepend.isSelected() ? trueStr : falseStr);
		
		// Copy all data for filter excluds
		int				nbr = _tableEvtFilterExclude.getRowCount();
		
		// The count is written before the items so that copyToCtrl knows how many suffixed keys to
		// read, for example NUMBER=3 followed by ITEM1..ITEM3.
		launcher.setOption(PluginCmdSeqGen.OPT_EVT_FILTER_EXCLUDE_NUMBER, Integer.toString(nbr));
		
		for (int i = 0; i < nbr; i++)
		{
			PluginItemFilter	item;
			
			item = _tableEvtFilterExclude.getData(i);
			// getCode is the form that PluginItemFilter.createFromCode parses in copyToCtrl.
			launcher.setOption(PluginCmdSeqGen.OPT_EVT_FILTER_EXCLUDE_ITEM + (i + 1), item._data.getCode());
		}
		
		// Copy all data for invisible include instantaneous
		launcher.setOption(PluginCmdSeqGen.OPT_EVT_INVISIBLE_DEPEND, _ctrlEvtInvisibleDepend.isSelected() ? trueStr : falseStr);
		
		// Copy all data for invisible excludes
		nbr = _tableEvtInvisibleExclude.getRowCount();
		
		launcher.setOption(PluginCmdSeqGen.OPT_EVT_INVISIBLE_EXCLUDE_NUMBER, Integer.toString(nbr));
		
		for (int i = 0; i < nbr; i++)
		{
			PluginItemFilter	item;
			
			item = _tableEvtInvisibleExclude.getData(i);
			launcher.setOption(PluginCmdSeqGen.OPT_EVT_INVISIBLE_EXCLUDE_ITEM + (i + 1), item._data.getCode());
		}
	}

	@Override
    public void	processEraseFile(List<File> eraseFile, File file)
	{
		// The file is added to the erase list only when overwriteFile() returns false; otherwise
		// the list is left unchanged.
		if (!overwriteFile())
		{
			eraseFile.add(file);
		}
	}

	/**
	 * The post-process selector is created first because the format listener and the last grid row
	 * both use it.
	 */
	private JPanel	createGeneralOptions()
	{
		// Create the panel to return
		_ctrlPostProcess = new PanelSelectProcess(false);
		
		// Grid layout: the type box sits at column 1 spanning rows 1–4. The looker checkbox is at
		// column 2, row 1, spanning two columns. Rows 2, 3 and 4 each hold a label at column 2 and
		// a control at column 3.
		JPanel				result = new JPanel(new GridBagLayout());
		GridBagConstraints	gbc = new GridBagConstraints();
		
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weighty = 100;
		gbc.weightx = 100;
		
		// Add the radio buttons for sequential search/generation types
		Box						seqType = Box.createVerticalBox();
		seqType.setBorder(BorderFactory.createTitledBorder(ResSeqGen.getString("PRV_CMD_SEQ_TYPE"))); //$NON-NLS-1$
		// The button group makes the three sequence types mutually exclusive.
		ButtonGroup	grp = new ButtonGroup();
		
		_ctrlSeqComb = new JRadioButton(ResSeqGen.getString("PRV_CMD_SEQ_TYPE_COMB")); //$NON-NLS-1$
		_ctrlSeqComb.setToolTipText(ResSeqGen.getString("PRV_CMD_SEQ_TYPE_COMB_TOOLTIP")); //$NON-NLS-1$
		grp.add(_ctrlSeqComb);
		seqType.add(_ctrlSeqComb);
		
		_ctrlSeqPermut = new JRadioButton(ResSeqGen.getString("PRV_CMD_SEQ_TYPE_PERMUT")); //$NON-NLS-1$
		_ctrlSeqPermut.setToolTipText(ResSeqGen.getString("PRV_CMD_SEQ_TYPE_PERMUT_TOOLTIP")); //$NON-NLS-1$
		grp.add(_ctrlSeqPermut);
		seqType.add(_ctrlSeqPermut);
		
		_ctrlSeqRepeat = new JRadioButton(ResSeqGen.getString("PRV_CMD_SEQ_TYPE_REPEAT")); //$NON-NLS-1$
		_ctrlSeqRepeat.setToolTipText(ResSeqGen.getString("PRV_CMD_SEQ_TYPE_REPEAT_TOOLTIP")); //$NON-NLS-1$
		grp.add(_ctrlSeqRepeat);
		seqType.add(_ctrlSeqRepeat);

		gbc.gridwidth = 1;
		// A height of 4 makes the type box span the four rows filled by the controls to its right.
		gbc.gridheight = 4;
		gbc.gridy = 1;
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 10, 10, 10);
		result.add(seqType, gbc);
		
		// Add the checkbox for the event looker
		_ctrlEvtLooker = new JCheckBox(ResSeqGen.getString("PRV_CMD_SEQ_EVT_LOOKER")); //$NON-NLS-1$
		// Moves to column 2, row 1; gridheight is reset so the following controls take one row
		// each.
		gbc.gridx++;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0, 0, 0, 0);
		result.add(_ctrlEvtLooker, gbc);
		
		// Add the combo box to select the result set
		gbc.gridy++;
		gbc.gridwidth = 1;
		// Labels get zero weight and no fill so that the spare width goes to the combos in column
		// 3.
		gbc.weighty = 0;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		result.add(new JLabel(ResSeqGen.getString("PRV_CMD_SEQ_SET")), gbc);	//$NON-NLS-1$
		
		gbc.weighty = 100;
		gbc.weightx = 100;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 10, 0, 10);
		_ctrlSet = new JComboBox<>();
		_ctrlSet.addItem(EnumResultSet.MINCUT);
		_ctrlSet.addItem(EnumResultSet.MINSEQ);
		_ctrlSet.addItem(EnumResultSet.BASIC);
		gbc.gridx++;
		result.add(_ctrlSet, gbc);
		// Index 1 makes MINSEQ the default result set.
		_ctrlSet.setSelectedIndex(1);
		
		// Add the combo box to select the format
		gbc.gridx--;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weighty = 0;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		result.add(new JLabel(ResSeqGen.getString("PRV_CMD_SEQ_FRM")), gbc);	//$NON-NLS-1$
		
		gbc.weighty = 100;
		gbc.weightx = 100;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 10, 0, 10);
		_ctrlFormat = new JComboBox<>();
		_ctrlFormat.addItem(EnumFormat.MCS);
		_ctrlFormat.addItem(EnumFormat.ARALIA);
		_ctrlFormat.addItem(EnumFormat.XML);
		gbc.gridx++;
		result.add(_ctrlFormat, gbc);
		
		// Each format choice drives three things: the output file filter, whether database output
		// is enabled, and the post-process filter key. For example, XML gives "SeqGen/XML".
		_ctrlFormat.addActionListener(new ActionListener()
		{
			@Override
            public void	actionPerformed(ActionEvent e)
			{
				EnumFormat	frm = (EnumFormat) _ctrlFormat.getSelectedItem();
				
				refreshFileFilter(frm.getFileFilter());
				// Database output is enabled only for the ARALIA format, and only when the
				// launcher has an application that is not a reader.
				enableDbOutput(frm.equals(EnumFormat.ARALIA) && _launcher.getAppl() != null && !_launcher.getAppl().isReader());
				_ctrlPostProcess.setFilter("SeqGen/" + frm.getCode());	//$NON-NLS-1$
			}
		});
		
		// Add a filterable label/combo for post process
		gbc.gridx--;
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbc.weighty = 0;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		result.add(_ctrlPostProcess.getLabel(), gbc);
		
		gbc.weighty = 100;
		gbc.weightx = 100;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 10, 0, 10);
		gbc.gridx++;
		result.add(_ctrlPostProcess, gbc);
		
		// Return the result
		return result;
	}
	
	private JPanel	createFilterOptions()
	{
		// Create the panel to return
		JPanel				result = new JPanel(new BorderLayout());
		
		// Create the check box to filter only depends of target
		_ctrlEvtFilterDepend = new JCheckBox(ResSeqGen.getString("PRV_CMD_SEQ_TAB_FILTER_DEPEND")); //$NON-NLS-1$
		
		// This item is handed to the table model and is the one whose editor copyToCtrl prepares
		// with the node reader.
		_itemEvtFilter = new PluginItemFilter(PluginItemFilter.FilterType.NAME, ".*"); //$NON-NLS-1$
		_tableEvtFilterExclude = new TableDecoredModel<PluginItemFilter>(_itemEvtFilter);
		_ctrlEvtFilterExclude = new TableDecoredPanel<PluginItemFilter>(_tableEvtFilterExclude) {
			@Override
            protected void createBoxActions(Container aPanel)
			{
				// Places the depend checkbox in the table's action box ahead of the standard
				// actions.
				aPanel.add(_ctrlEvtFilterDepend);
				super.createBoxActions(aPanel);
			}
			
			@Override
			protected Dimension getPreferredScrollableViewportSize()
			{
				// Keeps the table viewport small (300 by 50 pixels) so the tab does not grow the
				// dialog.
				return new Dimension(300, 50);
			}
		};
		result.add(_ctrlEvtFilterExclude, BorderLayout.CENTER);

		return result;
	}
	
	private JPanel	createInvisibleOptions()
	{
		// Create the panel to return
		JPanel				result = new JPanel(new BorderLayout());
		
		// Create the check box to filter only depends of target with instantaneous
		_ctrlEvtInvisibleDepend = new JCheckBox(ResSeqGen.getString("PRV_CMD_SEQ_TAB_INVISIBLE_INSTANT")); //$NON-NLS-1$
		
		// Same structure as the filter tab, with its own item, model and checkbox.
		_itemEvtInvisible = new PluginItemFilter(PluginItemFilter.FilterType.NAME, ".*"); //$NON-NLS-1$
		_tableEvtInvisibleExclude = new TableDecoredModel<PluginItemFilter>(_itemEvtInvisible);
		_ctrlEvtInvisibleExclude = new TableDecoredPanel<PluginItemFilter>(_tableEvtInvisibleExclude) {
			@Override
            protected void createBoxActions(Container aPanel)
			{
				aPanel.add(_ctrlEvtInvisibleDepend);
				super.createBoxActions(aPanel);
			}
			
			@Override
			protected Dimension getPreferredScrollableViewportSize()
			{
				return new Dimension(300, 50);
			}
		};
		result.add(_ctrlEvtInvisibleExclude, BorderLayout.CENTER);

		return result;
	}

	@Override
	public boolean	verifyParameters()
	{
		if (!super.verifyParameters())
		{
			return false;
		}
		// The order check is skipped when the sequential option is true. When the option is
		// absent, it defaults to false, so the check runs.
		if (!PlugableUtility.getBoolOpt(_launcher, PluginCmdSeqGen.OPT_SEQUENTIAL, false))
		{
			// Verify all targets have the same order
			int						order = 0;
			List<TargetModel>		targets = getTargets();
			
			for (TargetModel tgt : targets)
			{
				// Zero marks "no reference yet", so the first non-zero order becomes the
				// reference. For example, orders 0, 2, 3 fail at 3, and orders 2, 0 fail at 0.
				if (order == 0)
				{
					order = ((PluginTargetModelSeq) tgt).getOrder();
				}
				else if (order != ((PluginTargetModelSeq) tgt).getOrder())
				{
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this),
							ResSeqGen.getString("DLG_CMD_SEQ_ERROR_DIFF_ORDER")); //$NON-NLS-1$
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the underlying Filter of each exclude row, in table order; the list is empty when
	 * the table is empty.
	 */
	public List<PluginItemFilter.Filter>	getFilterItems()
	{
		List<PluginItemFilter.Filter>	result = new ArrayList<>();
		int								nbr = _tableEvtFilterExclude.getRowCount();
		
		for (int i = 0; i < nbr; i++)
		{
			result.add(_tableEvtFilterExclude.getData(i)._data);
		}
		return result;
	}
	
	public List<PluginItemFilter.Filter>	getInvisibleItems()
	{
		List<PluginItemFilter.Filter>	result = new ArrayList<>();
		int								nbr = _tableEvtInvisibleExclude.getRowCount();
		
		for (int i = 0; i < nbr; i++)
		{
			result.add(_tableEvtInvisibleExclude.getData(i)._data);
		}
		return result;
	}
	
	/**
	 * Reads the seqgen element and its events and invisibles children first, then the post process
	 * from the root, and calls the superclass last.
	 */
	@Override
	protected void	doLoad(Element root) throws IOException
	{
		Element seqgenNode = loadGeneralInfos(root);
		
		if (seqgenNode != null)
		{
			Element	eventsNode = getElement(seqgenNode, XML_ELEM_EVENTS);
			
			if (eventsNode != null)
			{
				loadEventsFilter(eventsNode);
			}
			
			Element invisibleNode = getElement(seqgenNode, XML_ELEM_INVISIBLES);
			
			if (invisibleNode != null)
			{
				loadInvisibleEvents(invisibleNode);
			}
		}

		_ctrlPostProcess.doLoad(root);
		
		super.doLoad(root);
	}

	private Element	loadGeneralInfos(Element root) throws IOException
	{
		// If there is no seqgen element, the controls are left unchanged and null is returned, so
		// doLoad skips the child elements.
		Element seqgenNode = getElement(root, XML_ELEM_SEQGEN);
		
		if (seqgenNode != null)
		{
			String value = getAttrValue(seqgenNode, XML_ATTR_SEQGEN_GENERATION_TYPE);
			
			// A missing or empty attribute keeps the current selection. Values match ignoring
			// case, so the lowercase "comb" written by saveSeqGen is accepted, and any other value
			// is rejected as an IOException.
			if ( value != null && !value.isEmpty())
			{
				if (value.equalsIgnoreCase("Comb"))	//$NON-NLS-1$
				{
					_ctrlSeqComb.setSelected(true);
				}
				else if (value.equalsIgnoreCase("Permut")) //$NON-NLS-1$
				{
					_ctrlSeqPermut.setSelected(true);
				}
				else if (value.equalsIgnoreCase("Repeat"))	//$NON-NLS-1$
				{
					_ctrlSeqRepeat.setSelected(true);
				}
				else
				{
					throw new IOException("Bad value attribute seqgen@generationType: " + value); //$NON-NLS-1$
				}
			}
			
			String absorbValue = getAttrValue(seqgenNode, XML_ATTR_SEQGEN_TARGET_ABSORB);
			
			if (absorbValue != null && !absorbValue.isEmpty())
			{
				// Boolean.valueOf yields true only for "true" ignoring case; any other non-empty
				// text unticks the box.
				_ctrlEvtLooker.setSelected(Boolean.valueOf(absorbValue));
			}
			
			String resultValue = getAttrValue(seqgenNode, XML_ATTR_SEQGEN_RESULT_TYPE);
			
			if (resultValue != null && !resultValue.isEmpty())
			{
				EnumResultSet	opt = null;
				
				try
				{
					// The upper-cased value must equal a constant name, for example "minseq"
					// becomes MINSEQ. Otherwise the IllegalArgumentException is rethrown as an
					// IOException.
					opt = EnumResultSet.valueOf(resultValue.toUpperCase());
				}
				catch (IllegalArgumentException e)
				{
					throw new IOException("Bad value attribute seqgen@resultType: " + resultValue); //$NON-NLS-1$
				}
				_ctrlSet.setSelectedItem(opt);
			}
			
			String formatValue = getAttrValue(seqgenNode, XML_ATTR_SEQGEN_DISPLAY_FORMAT);
			
			if (formatValue != null && !formatValue.isEmpty())
			{
				EnumFormat	opt = null;
				
				try
				{
					opt = EnumFormat.valueOf(formatValue.toUpperCase());
				}
				catch (IllegalArgumentException e)
				{
					throw new IOException("Bad value attribute seqgen@displayFormat: " + formatValue); //$NON-NLS-1$
				}

				EnumFormat	oldOpt = (EnumFormat) _ctrlFormat.getSelectedItem();
				
				// If selecting the loaded format throws anything, the previously selected format
				// is restored and the error is not propagated.
				try
				{
					_ctrlFormat.setSelectedItem(opt);
				}
				catch (Throwable th)
				{
					_ctrlFormat.setSelectedItem(oldOpt);
				}
			}
		}
		
		return seqgenNode;
	}


	/**
	 * The depend flag is applied only when present. The exclude rows replace the table contents
	 * rather than being appended, unlike copyToCtrl.
	 */
	private void loadEventsFilter(Node filtersNode) throws IOException
	{
		String value = getAttrValue(filtersNode, XML_ATTR_EVENTS_DEPENDS);
		if ( value != null && !value.isEmpty())
		{
			_ctrlEvtFilterDepend.setSelected(Boolean.valueOf(value));
		}
		
		List<PluginItemFilter> filters = loadFilters(filtersNode);
		if (filters != null)
		{
			_tableEvtFilterExclude.setDatum(filters);
		}
	}
	
	private void loadInvisibleEvents(Node filtersNode) throws IOException
	{
		String value = getAttrValue(filtersNode, XML_ATTR_INVISIBLES_INSTANTANEOUS);
		if (value != null && !value.isEmpty())
		{
			_ctrlEvtInvisibleDepend.setSelected(Boolean.valueOf(value));
		}
		
		// Same attribute-then-rows handling as loadEventsFilter, applied to the invisible-exclude
		// table.
		List<PluginItemFilter> filters = loadFilters(filtersNode);
		if (filters != null)
		{
			_tableEvtInvisibleExclude.setDatum(filters);
		}
	}

	private List<PluginItemFilter>	loadFilters(Node filtersNode) throws IOException
	{
		// Text nodes such as whitespace between elements are skipped; every element child is read
		// as a filter, whatever its tag name.
		NodeList childs = filtersNode.getChildNodes();
		List<PluginItemFilter>	filters = new ArrayList<PluginItemFilter>();
		
		for (int i = 0; i < childs.getLength(); i++)
		{
			Node n = childs.item(i);
			if (n instanceof Element)
			{
				Element filter = (Element) n;
				
				String type = getAttrValue(filter, XML_ATTR_FILTER_TYPE);
				// The type must exactly equal a FilterType constant name, as saveFilters writes
				// it. Otherwise valueOf throws IllegalArgumentException, which is not converted to
				// IOException here.
				PluginItemFilter.FilterType filterType = PluginItemFilter.FilterType.valueOf(type);
				
				String name = getAttrValue(filter, XML_ATTR_FILTER_NAME);
				String expr = getAttrValue(filter, XML_ATTR_FILTER_EXPR);
				
				PluginItemFilter itemFilter = new PluginItemFilter(filterType, name, expr);
				filters.add(itemFilter);
			}
		}
		return filters;
	}

	/**
	 * The superclass content is written first, then seqgen, then the post process. doLoad reads
	 * the superclass content last.
	 */
	@Override
	protected void	doSave(IndentWriter	writer) throws IOException
	{
		super.doSave(writer);
		saveSeqGen(writer);
		_ctrlPostProcess.doSave(writer);
	}

	private void	saveSeqGen(IndentWriter writer) throws IOException
	{
		// Write instruction
		writer.write("<");
		writer.write(XML_ELEM_SEQGEN);
		writer.write(" ");
		
		String val = null;
		
		if (_ctrlSeqComb.isSelected())
		{
			val = "Comb";
		}
		else if (_ctrlSeqPermut.isSelected())
		{
			val = "Permut";
		}
		else
		{
			val = "Repeat";
		}
		// Values are written in lower case, for example "permut", "true", "minseq" and "aralia".
		// loadGeneralInfos accepts them through case-insensitive matching or upper-casing. Repeat
		// is the fallback when neither Comb nor Permut is selected.
		writer.writeAttrWithValue(XML_ATTR_SEQGEN_GENERATION_TYPE, val.toLowerCase());

		writer.writeAttrWithValue(XML_ATTR_SEQGEN_TARGET_ABSORB, Boolean.toString(_ctrlEvtLooker.isSelected()).toLowerCase()); 

		writer.writeAttrWithValue(XML_ATTR_SEQGEN_RESULT_TYPE, ((EnumResultSet) _ctrlSet.getSelectedItem()).name().toLowerCase());
		
		writer.writeAttrWithValue(XML_ATTR_SEQGEN_DISPLAY_FORMAT, ((EnumFormat) _ctrlFormat.getSelectedItem()).name().toLowerCase());
		
		writer.write(">");
		writer.write("\n");
		// Indentation is raised for the nested events element and lowered again before the closing
		// tag.
		writer.addIndent(1);
		
		saveEventsFilter(writer);
		
		writer.addIndent(-1);
		writer.write("</");
		writer.write(XML_ELEM_SEQGEN);
		writer.write(">");
		writer.write("\n");
	}
	
	/**
	 * These names define the persisted layout: a seqgen element with four attributes, containing
	 * an events element (and, when read, an invisibles element), each holding exclude elements
	 * with type, name and optional expression attributes.
	 */
	private static final String XML_ELEM_SEQGEN = "seqgen";
	private static final String XML_ATTR_SEQGEN_GENERATION_TYPE = "generationType";
	private static final String XML_ATTR_SEQGEN_TARGET_ABSORB = "absorbentTarget";
	private static final String XML_ATTR_SEQGEN_RESULT_TYPE = "resultType";
	private static final String XML_ATTR_SEQGEN_DISPLAY_FORMAT = "displayFormat";
		
	private static final String XML_ELEM_EVENTS = "events";
	private static final String XML_ATTR_EVENTS_DEPENDS = "includeOnlyDepends";
	
	private static final String XML_ELEM_INVISIBLES = "invisibles";
	private static final String XML_ATTR_INVISIBLES_INSTANTANEOUS = "instantaneous";
	
	private static final String XML_ELEM_EXCLUDE = "exclude";
	private static final String XML_ATTR_FILTER_TYPE = "type";
	private static final String XML_ATTR_FILTER_NAME = "name";
	private static final String XML_ATTR_FILTER_EXPR = "expression";

	private void	saveEventsFilter(IndentWriter	writer) throws IOException
	{
		// Write instruction
		writer.write("<");
		writer.write(XML_ELEM_EVENTS);
		writer.write(" ");
		
		writer.writeAttrWithValue(XML_ATTR_EVENTS_DEPENDS, Boolean.toString(_ctrlEvtFilterDepend.isSelected()).toLowerCase());
		
		// With no exclude rows the element is self-closed, which loadFilters reads back as an
		// empty list.
		if (_tableEvtFilterExclude.getRowCount() == 0)
		{
			writer.write("/>");
			writer.write("\n");
		}
		else
		{
			writer.write(">");
			writer.write("\n");
			
			saveFilters(writer, _tableEvtFilterExclude);

			writer.write("</");
			writer.write(XML_ELEM_EVENTS);
			writer.write(">");
			writer.write("\n");
		}
	}
	
	@SuppressWarnings("unused")
	private void	saveInvisibleEvents(IndentWriter	writer) throws IOException
	{
		// Write instruction
		writer.write("<");
		writer.write(XML_ELEM_INVISIBLES);
		writer.write(" ");
		
		writer.writeAttrWithValue(XML_ATTR_INVISIBLES_INSTANTANEOUS, Boolean.toString(_ctrlEvtInvisibleDepend.isSelected()).toLowerCase());
		
		if (_tableEvtInvisibleExclude.getRowCount() == 0)
		{
			writer.write("/>");
			writer.write("\n");
		}
		else
		{
			writer.write(">");
			writer.write("\n");
				
			saveFilters(writer, _tableEvtInvisibleExclude);

			writer.write("</");
			writer.write(XML_ELEM_INVISIBLES);
			writer.write(">");
			writer.write("\n");
		}
	}

	/**
	 * Each row becomes one exclude element, indented one level deeper than its parent.
	 */
	private void saveFilters(IndentWriter writer, TableDecoredModel<PluginItemFilter> model) throws IOException
	{
		writer.addIndent(1);
		for (int i = 0; i < model.getRowCount(); i++)
		{
			PluginItemFilter	filter = model.getData(i);
			PluginItemFilter.Filter f = filter.getData();
			
			writer.write("<");
			writer.write(XML_ELEM_EXCLUDE);
			writer.write(" ");
		
			// The enum name is written unchanged, which is the form FilterType.valueOf needs in
			// loadFilters.
			writer.writeAttrWithValue(XML_ATTR_FILTER_TYPE, f.getType().name());
			writer.writeAttrWithValue(XML_ATTR_FILTER_NAME, f.getPatternName());
			
			// The expression attribute is omitted when the filter has no expression value.
			if (f.getExpressionValue() != null)
			{
				writer.writeAttrWithValue(XML_ATTR_FILTER_EXPR,  f.getExpressionValue());
			}
			
			writer.write("/>");
			writer.write("\n");
		}
		writer.addIndent(-1);
	}


	/**
	 * toString gives the localized label that the combo displays. getCode gives the constant name
	 * used in launcher options and in the code comparisons in copyToCtrl.
	 */
	enum EnumResultSet
	{
		MINCUT("PRV_CMD_SEQ_SET_MINCUT"), MINSEQ("PRV_CMD_SEQ_SET_MINSEQ"), BASIC("PRV_CMD_SEQ_SET_BASIC");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		String	_key;
		
		EnumResultSet(String key)
		{
			_key = key;
		}
		
		@Override
		public String	toString()
		{
			return ResSeqGen.getString(_key);
		}
		
		public String	getCode()
		{
			// Enum.toString returns the constant name, so calling super here yields, for example,
			// "MINCUT" despite the override above.
			return super.toString();
		}
	}
	
	/**
	 * Each format carries a resource key for its label, a file description and an extension, for
	 * example ARALIA with ".ara".
	 */
	enum EnumFormat
	{
		MCS("PRV_CMD_SEQ_FRM_MCS", "Sequences File (*.seq)", ".seq"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		ARALIA("PRV_CMD_SEQ_FRM_ARALIA", "Aralia File (*.ara)", ".ara"),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		XML("PRV_CMD_SEQ_FRM_XML", "XML Sequences File (*.xml)", ".xml");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		
		String	_fileKey;
		String	_fileDesc;
		String	_fileExt;
		DefaultFileFilter	_fileFilter;

		EnumFormat(String key, String desc, String ext)
		{
			_fileKey = key;
			_fileDesc = desc;
			_fileExt = ext;
		}
		
		@Override
		public String	toString()
		{
			return ResSeqGen.getString(_fileKey);
		}
		
		public String	getCode()
		{
			return super.toString();
		}
		
		/**
		 * The filter is created on first use and then cached on the constant, so every panel
		 * shares one filter per format.
		 */
		public DefaultFileFilter getFileFilter()
		{
			if (_fileFilter == null)
			{
				_fileFilter = new DefaultFileFilter()
				{
					@Override
                    public boolean	accept(File f)
					{
						// The extension match is done on the lowercased name, so "OUT.SEQ" matches
						// ".seq". Directories are always accepted so that a file chooser can still
						// browse into them.
						String fname = f.getName().toLowerCase();
						return fname.endsWith(_fileExt) || f.isDirectory();
					}
					
					@Override
					public String	getDescription()
					{
						return _fileDesc;
					}
					
					@Override
					public String getDefaultExtension()
					{
						return _fileExt;
					}
				};
			}
			return _fileFilter;
		}
	}
	
	/**
	 * Set by setNode and cleared by deleteNode; read only in copyToCtrl.
	 */
	private NodeReader					_flatNode;
	private Plugable					_launcher;
	
	// Controls for general options
	private JCheckBox					_ctrlEvtLooker;
	private JRadioButton				_ctrlSeqComb;
	private JRadioButton				_ctrlSeqPermut;
	private JRadioButton				_ctrlSeqRepeat;
	private JComboBox<EnumResultSet>	_ctrlSet;
	private JComboBox<EnumFormat>		_ctrlFormat;
	private PanelSelectProcess			_ctrlPostProcess;
	
	// Controls for filter options
	private JCheckBox							_ctrlEvtFilterDepend;
	/**
	 * Editor item for the filter table; copyToCtrl prepares it with the node reader.
	 */
	private PluginItemFilter					_itemEvtFilter;
	private TableDecoredModel<PluginItemFilter>	_tableEvtFilterExclude;
	private TableDecoredPanel<PluginItemFilter>	_ctrlEvtFilterExclude;

	// Controls for invisible options
	private JCheckBox							_ctrlEvtInvisibleDepend;
	/**
	 * Editor item for the invisible table; copyToCtrl prepares it with the node reader.
	 */
	private PluginItemFilter					_itemEvtInvisible;
	private TableDecoredModel<PluginItemFilter>	_tableEvtInvisibleExclude;
	private TableDecoredPanel<PluginItemFilter>	_ctrlEvtInvisibleExclude;
}
