/*
 * Modal dialog that gathers a text output path plus two sets of choices. Generation selections are
 * stored under the PluginCmdGenFMEA key and filter settings under the PluginCmdFMEADiff key, so
 * remembered settings are shared with the generation and comparison dialogs. DoModal loads both
 * panels and the last directory, shows the dialog, and on acceptance saves them back before
 * returning true. The getSelect* getters read the generation panel and the getFilter* getters read
 * the filter panel.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class PluginDlgFMEAVerif extends JDialogCecilia 
{
	Plugable _plugable;
	JTextField _ctrlPath;
	File _defPath;
	
	PluginPanelFilterGenerate _selects;
	PluginPanelFilter  _filters;

	//------------------------------------------------------
	public PluginDlgFMEAVerif(
			Window win)
	{
		super(win);
		init();
	}
	//------------------------------------------------------
	public boolean DoModal(
			Plugable plugable)
	{
		_plugable= plugable;
		
		_selects.prepare(plugable, PluginCmdGenFMEA.class.getName());
		_filters.prepare(plugable, PluginCmdFMEADiff.class.getName());

		_defPath = new File(PlugableUtility.getStrOpt(plugable,"plugable.option.path", "."));
		
		// Modality is set just before showing, so setVisible blocks until the dialog closes and
		// getResult is read afterwards.
		setModal(true);
		setVisible(true);
		if (getResult())
		{
			// Both panels and the directory are written back only on acceptance.
			_selects.recup(plugable, PluginCmdGenFMEA.class.getName());
			_filters.recup(plugable, PluginCmdFMEADiff.class.getName());
			plugable.setOption("plugable.option.path",_defPath.getAbsolutePath());
			return true;
		}
		return false;
	}
	//------------------------------------------------------
	public File getFileResult(){ return new File(_ctrlPath.getText()); }
	public String getSelectEvent() { return _selects.getSelectEvent(); }
	public String getSelectFlow() { return _selects.getSelectFlow(); }
	public String getSelectState() { return _selects.getSelectState(); }
	public boolean isChangeValue() { return _selects.isChangeValue(); }
	//------------------------------------------------------
	public String getFilterEvent() { return _filters.getSelectEvent(); }
	public String getFilterFlow() { return _filters.getSelectFlow(); }
	public String getFilterState() { return _filters.getSelectState(); }
	//------------------------------------------------------
	/**
	 * Initialise la boite de dialogue
	 */
	protected void init() 
	{
		super.init();

		JPanel rPanel = new JPanel(new GridBagLayout());
		rPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		int line = 0;

		rPanel.add(new JLabel(ResSeqGen.getString("DLG_DIFF_FMEA_RESULT")),
				new GridBagConstraints(0,line++,2,1,100.0,0.0,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));

		rPanel.add(_ctrlPath = new JTextField(30),
				new GridBagConstraints(0,line,1,1,100.0,0.0,GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0),0,0));

        JButton bPath = new JButton("...");
		rPanel.add(bPath, 
				new GridBagConstraints(3,line++,1,1,0.0,0.0,GridBagConstraints.EAST,
						GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));

		bPath.addActionListener(new ActionListener(){
			// This chooser belongs to the listener and is created on the first click. Its start
			// directory is taken from _defPath only at that moment; after that it keeps the
			// directory it was last left in.
			JFileChooser _fileChooser;
			public void actionPerformed(ActionEvent e) 
			{
				if (_fileChooser==null)
				{
					_fileChooser = new JFileChooser();
					_fileChooser.setCurrentDirectory(_defPath);
					FileFilter txtFilter = new FileFilterExtention(
								"Text file (*.txt)",
								".txt").verifyWrite(true);
					_fileChooser.addChoosableFileFilter(txtFilter);
					_fileChooser.setFileFilter(txtFilter);
				}
				if (_fileChooser.showSaveDialog(_ctrlPath)==JFileChooser.APPROVE_OPTION)
				{
					// The parent of the approved file becomes the default directory that DoModal
					// saves.
					_defPath = _fileChooser.getSelectedFile().getParentFile();
					_ctrlPath.setText(FileFilterExtention.addDefaultExtention(_fileChooser).getPath());
				}
			}
		}); 

		_selects = new PluginPanelFilterGenerate();
		_selects.setBorder(BorderFactory.createTitledBorder(ResSeqGen.getString("DLG_GEN_FMEA_OPTIONS")));
		
		// Both option panels have weight 100 in each direction but fill NONE. They stay at their
		// preferred size and are centred in their cells.
		rPanel.add(_selects,
				new GridBagConstraints(0,line++,2,1,100.0,100.0,GridBagConstraints.CENTER,
						GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

		_filters = new PluginPanelFilter();
		_filters.setBorder(BorderFactory.createTitledBorder(ResSeqGen.getString("DLG_DIFF_FMEA_OPTIONS")));
		
		rPanel.add(_filters,
				new GridBagConstraints(0,line++,2,1,100.0,100.0,GridBagConstraints.CENTER,
						GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

		rPanel.add(createButPanel(), 
				new GridBagConstraints(0,line++,4,1,0.0,0.0,GridBagConstraints.CENTER,
						GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(rPanel,BorderLayout.CENTER);

		pack();	
		
		// Centres the dialog on its owner: x = owner x + owner width/2 - dialog width/2, and the
		// same for y.
		Dimension tSize = getSize();
		Dimension pSize = getOwner().getSize();
		Point pLoc = getOwner().getLocation();
		setLocation(pLoc.x + pSize.width/2 - tSize.width/2, 
					pLoc.y + pSize.height/2 - tSize.height/2);
		setResizable(false);
		setTitle(ResSeqGen.getString("PLUG_CMD_FMEA_NAME"));
		
	}
	//------------------------------------------------------
	/**
	 * Verifie les parametres de la boite de dialogue
	 */
	protected boolean verifyParameters()
	{
		// Checks run in this order: generation selections, then filters, then the output path,
		// whose verifyPath call passes true. The first failure ends validation.
		if (!_selects.verifyParameters())
			return false;

		if (!_filters.verifyParameters())
			return false;

		String path=_ctrlPath.getText();
		if (!FileUtility.verifyPath(path,true,_ctrlPath,ResSeqGen.getString("PLUG_CMD_FMEA_VERIF_NAME")))
			return false;

		return true;
	}
}
