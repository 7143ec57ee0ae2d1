/*
 * Modal dialog that collects an XML output file, generation selections and an optional
 * post-processing step for FMEA generation. Callers may customise it through defineTitle,
 * defineProcessKey and defineOptProcess before DoModal. DoModal is where the title is built, the
 * process panel is filtered and the stored process choice is read. On acceptance DoModal saves the
 * selections, the last directory and the chosen process key into the Plugable options, and the
 * getters then expose the results.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.PanelSelectProcess;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginModel;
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

public class PluginDlgGenFMEA extends JDialogCecilia 
{
    JTextField _ctrlPath;
    File _defPath;
    PluginPanelFilterGenerate _selects;
    PanelSelectProcess _ctrlPostProcess;
	Plugable _plugable;
	JFileChooser _fileChooser;

	//------------------------------------------------------
	public PluginDlgGenFMEA(
			Window win)
	{
		super(win);
		init();
	}
    //------------------------------------------------------
	private static FileFilter __filterXML = new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"),
			".xml").verifyWrite(true);
	/**
	 * The filter currently installed in _fileChooser, compared by reference to detect a change.
	 */
	private FileFilter _oldFilter=null;
	private JFileChooser getFileChooser(
		FileFilter filter)
	{
		// The chooser is created once, and its start directory comes from _defPath only here.
		if (_fileChooser==null)
		{
			_fileChooser = new JFileChooser();
			_fileChooser.setCurrentDirectory(_defPath);
		}
		// When a different filter is requested, the existing filters are cleared, the new one is
		// installed unless it is null, and the selection is cleared. On the first call _oldFilter
		// is null, so passing __filterXML installs it.
		if (_oldFilter!=filter)
		{
			_fileChooser.resetChoosableFileFilters();
			_oldFilter=filter;
			if (filter!=null)
			{
				_fileChooser.addChoosableFileFilter(filter);
				_fileChooser.setFileFilter(filter);
			}
			_fileChooser.setSelectedFile(null);
		}
		return _fileChooser;
	}

	//------------------------------------------------------
	public boolean DoModal(
			Plugable plugable)
	{
		_plugable= plugable;
		_ctrlPostProcess.setPlugable(plugable);
		// The process key (default "FMEA") is passed as the process panel's filter. It must be
		// defined before DoModal to take effect.
		_ctrlPostProcess.setFilter(_keyProcess);
		setTitle(constructTitle());
		
		_selects.prepare(plugable, PluginCmdGenFMEA.class.getName());


		_defPath = new File(PlugableUtility.getStrOpt(plugable,"plugable.option.path","."));

		// A stored non-empty key preselects the matching process; a missing or empty option leaves
		// the panel's selection untouched.
		String set = _plugable.getOption(_keyOptProcess);
		if (set!=null && set.length()>0)
		{
			_ctrlPostProcess.setSelectProcessFromKey(set);
		}

		setModal(true);
		setVisible(true);
		if (getResult())
		{
			_selects.recup(plugable, PluginCmdGenFMEA.class.getName());

			plugable.setOption("plugable.option.path",_defPath.getAbsolutePath());
			
			PluginModel plugin = _ctrlPostProcess.getSelectProcess();
			// Stores the selected process's plugin.key, or an empty string when none is chosen.
			// The length check above then skips that empty value on the next call.
			_plugable.setOption(_keyOptProcess,plugin==null ? "" : plugin.getInfo("plugin.key"));
			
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
	/**
	 * Initialise la boite de dialogue
	 */
	protected void init() 
	{
		super.init();

		JPanel rPanel = new JPanel(new GridBagLayout());
		rPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		// Clears the inherited result flag before the controls are built.
		_result = false;

		int line = 0;

		rPanel.add(new JLabel(ResSeqGen.getString("DLG_GEN_FMEA_FILE")),
				new GridBagConstraints(0,line++,2,1,100.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));

		rPanel.add(_ctrlPath = new JTextField(30),
				new GridBagConstraints(0,line,1,1,100.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0),0,0));

        JButton bPath = new JButton("...");
		rPanel.add(bPath, 
				new GridBagConstraints(3,line++,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));

		bPath.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) 
				{
					JFileChooser dlg = getFileChooser(__filterXML);
					if (dlg.showSaveDialog(_ctrlPath)==JFileChooser.APPROVE_OPTION)
					{
						_defPath = dlg.getSelectedFile().getParentFile();
						 _ctrlPath.setText(FileFilterExtention.addDefaultExtention(dlg).getPath());
					}
			}
		}); 

		JPanel oPanel = new JPanel(new GridBagLayout());
		oPanel.setBorder(BorderFactory.createTitledBorder(ResSeqGen.getString("DLG_GEN_FMEA_OPTIONS")));

		int oLine = 0;
		_selects = new PluginPanelFilterGenerate();		
		// The selection panel fills a titled wrapper panel in both directions, while the wrapper
		// keeps its preferred size in the outer grid.
		oPanel.add(_selects,new GridBagConstraints(0,oLine++,3,1,100.0,100.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));

		rPanel.add(oPanel, new GridBagConstraints(0,line++,3,1,100.0,100.0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));

		_ctrlPostProcess = new PanelSelectProcess(true);
 		rPanel.add(_ctrlPostProcess,
				new GridBagConstraints(0,line++,3,1,100.0,100.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,0),0,0));

		
		rPanel.add(createButPanel(), new GridBagConstraints(0,line++,4,1,0.0,0.0,GridBagConstraints.CENTER,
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
	}
	//------------------------------------------------------
	String _title;
	public void defineTitle(String value)
	{ _title = value;}
	/**
	 * Falls back to the resource title when defineTitle was never called or was given null.
	 */
	String constructTitle()
	{
		if (_title==null)
			return ResSeqGen.getString("PLUG_CMD_FMEA_NAME");
		else
			return _title;	
	}
	String _keyProcess="FMEA"; 
	public void defineProcessKey(String value)
	{ _keyProcess = value;}

	/**
	 * Option key under which the chosen post-process is remembered; calling defineOptProcess
	 * stores the choice under another key instead.
	 */
	String _keyOptProcess = PluginCmdGenFMEA.OPT_POST_PROCESS;
	public void defineOptProcess(String value)
	{
		_keyOptProcess = value;
	}

	
	//------------------------------------------------------
	/**
	 * Verifie les parametres de la boite de dialogue
	 */
	protected boolean verifyParameters()
	{
		String path=_ctrlPath.getText();

		// The output path is checked first, passing true to verifyPath and using the title set in
		// DoModal, then the selection panel; the first failure stops validation.
		if (!FileUtility.verifyPath(path,true,_ctrlPath,getTitle()))
			return false;
		
		if (!_selects.verifyParameters())
			return false;

		return true;
	}
}
