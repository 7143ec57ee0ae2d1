/*
 * Modal dialog that collects two FMEA input XML paths, an optional text output path and filter
 * settings for PluginCmdFMEADiff. DoModal loads the filter panel and the last used directory from
 * the Plugable options, shows the dialog, and writes both back only when the dialog was accepted;
 * callers then read the chosen values through the getters. The three browse buttons share
 * _defPath, so each chooser opens where the previous pick was made. That directory is stored under
 * "plugable.option.path", the same key the other dialogs in this package read and write.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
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

public class PluginDlgFMEADiff extends JDialogCecilia
{
	JTextField _ctrlInput1Path;
    JTextField _ctrlInput2Path;
    JTextField _ctrlOutputPath;
    /**
     * Directory the choosers open in; loaded from the stored option in DoModal and moved to the
     * parent of each approved file.
     */
    File _defPath;

	Plugable _plugable;
	JFileChooser _fileChooser;
	/**
	 * Filter panel whose state is loaded and saved under the PluginCmdFMEADiff class name.
	 */
	PluginPanelFilter  _filters;

    //------------------------------------------------------
	public PluginDlgFMEADiff(
			Window win)
	{
		super(win,true);
		init();
	}
	//------------------------------------------------------
	public boolean DoModal(
			Plugable plugable)
	{
		_plugable= plugable;
		
		// The filter panel is filled before the dialog is shown, so it reflects the last accepted
		// settings.
		_filters.prepare(plugable, PluginCmdFMEADiff.class.getName());

		_defPath = new File(PlugableUtility.getStrOpt(_plugable,"plugable.option.path", "."));
		
		setVisible(true);
		// Settings and the directory are stored only when the dialog was accepted; cancelling
		// leaves the saved options as they were.
		if (getResult())
		{
			_filters.recup(plugable, PluginCmdFMEADiff.class.getName());
			
			plugable.setOption("plugable.option.path",_defPath.getAbsolutePath());
			return true;
		}
		return false;
	}
	//------------------------------------------------------
	public String getInput1(){ return _ctrlInput1Path.getText().trim();}
	public String getInput2(){ return _ctrlInput2Path.getText().trim();}
	public String getOutput() {	return _ctrlOutputPath.getText().trim();}

	public String getSelectEvent() { return _filters.getSelectEvent(); }
	public String getSelectState() { return _filters.getSelectState(); }
	public String getSelectFlow()  { return _filters.getSelectFlow(); }
	//------------------------------------------------------
	/**
	 * Fournit le fileChooser associé à la boite de dialogue
	 */
	protected JFileChooser getFileChooser()
	{
		// The chooser is built once with an XML filter and is reused by both input buttons. Its
		// start directory is reset to _defPath on every call, so it follows the latest pick.
		if (_fileChooser==null)
		{
			_fileChooser = new JFileChooser();
			FileFilter xmlFilter = new FileFilterExtention(
						ResMsgCore.getString("FILE_TYPE_XML"),
						".xml").verifyWrite(true);
			_fileChooser.addChoosableFileFilter(xmlFilter);
			_fileChooser.setFileFilter(xmlFilter);
		}
		_fileChooser.setCurrentDirectory(_defPath);

		return _fileChooser;
	}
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

		// Each section takes two grid rows. The label spans columns 0-1 on its own row. The text
		// field (column 0, stretching) and its browse button (column 3) then share the next row;
		// line is bumped after the label and after the button.
		rPanel.add(new JLabel(ResSeqGen.getString("DLG_DIFF_FMEA_FILE1")),
				new GridBagConstraints(0,line++,2,1,100.0,0.0,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));

		rPanel.add(_ctrlInput1Path = new JTextField(30),
				new GridBagConstraints(0,line,1,1,100.0,0.0,GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0),0,0));

        JButton bPath = new JButton("...");
		rPanel.add(bPath, 
				new GridBagConstraints(3,line++,1,1,0.0,0.0,GridBagConstraints.EAST,
						GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));

		bPath.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) 
			{
				JFileChooser fc = getFileChooser();

				// This button opens a save dialog. On approval the parent directory becomes the
				// new default, and the path returned by addDefaultExtention is put in the field.
				if (fc.showSaveDialog(_ctrlInput1Path)==JFileChooser.APPROVE_OPTION)
				{
					_defPath = fc.getSelectedFile().getParentFile();
					_ctrlInput1Path.setText(FileFilterExtention.addDefaultExtention(fc).getPath());
				}
			}
		}); 
		
		rPanel.add(new JLabel(ResSeqGen.getString("DLG_DIFF_FMEA_FILE2")),
				new GridBagConstraints(0,line++,2,1,100.0,0.0,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
        rPanel.add(_ctrlInput2Path = new JTextField(30),
				new GridBagConstraints(0,line,1,1,100.0,0.0,GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0),0,0));

		JButton bPath1 = new JButton("...");
		rPanel.add(bPath1, 
				new GridBagConstraints(3,line++,1,1,0.0,0.0,GridBagConstraints.EAST,
						GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));

		bPath1.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) 
				{
					JFileChooser fc = getFileChooser();

					if (fc.showSaveDialog(_ctrlInput2Path)==JFileChooser.APPROVE_OPTION)
					{
						_defPath = fc.getSelectedFile().getParentFile();
						_ctrlInput2Path.setText(FileFilterExtention.addDefaultExtention(fc).getPath());
					}
			}
		}); 


		rPanel.add(new JLabel(ResSeqGen.getString("DLG_DIFF_FMEA_RESULT")),
				new GridBagConstraints(0,line++,2,1,100.0,0.0,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(5,5,0,0),0,0));
		
        rPanel.add(_ctrlOutputPath= new JTextField(30),
				new GridBagConstraints(0,line,1,1,100.0,0.0,GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL,new Insets(0,10,0,0),0,0));

        JButton bPath2 = new JButton("...");
		rPanel.add(bPath2, 
				new GridBagConstraints(3,line++,1,1,0.0,0.0,GridBagConstraints.EAST,
						GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));

		bPath2.addActionListener(new ActionListener(){
			// The output button keeps its own lazily created chooser with a .txt filter, separate
			// from the XML chooser. It is repositioned to _defPath on every click.
			JFileChooser _txtFileChooser;
			public void actionPerformed(ActionEvent e) 
				{
					if (_txtFileChooser==null)
					{
						_txtFileChooser = new JFileChooser();
						FileFilter txtFilter = new FileFilterExtention(
									"Text file (*.txt)",
									".txt").verifyWrite(true);
						_txtFileChooser.addChoosableFileFilter(txtFilter);
						_txtFileChooser.setFileFilter(txtFilter);
					}
					_txtFileChooser.setCurrentDirectory(_defPath);

					if (_txtFileChooser.showSaveDialog(_ctrlOutputPath)==JFileChooser.APPROVE_OPTION)
					{
						_defPath = _txtFileChooser.getSelectedFile().getParentFile();
						_ctrlOutputPath.setText(FileFilterExtention.addDefaultExtention(_txtFileChooser).getPath());
					}
			}
		}); 

		_filters = new PluginPanelFilter();
		_filters.setBorder(BorderFactory.createTitledBorder(ResSeqGen.getString("DLG_DIFF_FMEA_OPTIONS")));
		
		rPanel.add(_filters,
				new GridBagConstraints(0,line++,2,1,100.0,0.0,GridBagConstraints.CENTER,
						GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		
		rPanel.add(createButPanel(), 
				new GridBagConstraints(0,line++,4,1,0.0,0.0,GridBagConstraints.CENTER,
						GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(rPanel,BorderLayout.CENTER);

		pack();	
		
		// Centres the dialog on its owner after pack has fixed its size. With the owner at
		// (100,50) sized 800x600 and the dialog 400x300, the location is (100+400-200, 50+300-150)
		// = (300,200).
		Dimension tSize = getSize();
		Dimension pSize = getOwner().getSize();
		Point pLoc = getOwner().getLocation();
		setLocation(pLoc.x + pSize.width/2 - tSize.width/2, 
				    pLoc.y + pSize.height/2 - tSize.height/2);
		setResizable(false);
		setTitle(ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_NAME"));
	}
	//------------------------------------------------------
	/**
	 * Verifie les parametres du compare
	 */
	protected boolean verifyParameters()
	{
		// Checks run in field order and stop at the first failure. Both inputs are passed to
		// verifyPath with false, the output with true.
		String path=_ctrlInput1Path.getText();
		if (!FileUtility.verifyPath(path,false,_ctrlInput1Path,ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_NAME")))
			return false;
		
		path=_ctrlInput2Path.getText();
		if (!FileUtility.verifyPath(path,false,_ctrlInput2Path,ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_NAME")))
			return false;

		path=_ctrlOutputPath.getText();
		// The output path is optional, and an empty field skips its check. Text made only of
		// spaces is still checked, because getText is not trimmed here.
		if (path.length()>0)
			if (!FileUtility.verifyPath(path,true,_ctrlOutputPath,ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_NAME")))
				return false;

		// Once the paths pass, the outcome rests on the filter panel's own validation.
		return _filters.verifyParameters();
	}
}
