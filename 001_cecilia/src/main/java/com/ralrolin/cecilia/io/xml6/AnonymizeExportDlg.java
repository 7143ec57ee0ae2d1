/*
 * A modal dialog that asks for the path of the anonymized XML export, whether law parameters are
 * included, and an optional CSV trace file. The remembered options live in static fields: init
 * reads them, and DoModal writes them back only when the dialog ends with a positive result. A
 * single static chooser is shared by every instance, so later dialogs start in its last directory
 * and can prefill its last selected file. Both choosers update _defPath, so each opens where the
 * previous pick was made. CmdAnonymizeXML reads the getters after DoModal.
 */
package com.ralrolin.cecilia.io.xml6;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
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
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class AnonymizeExportDlg extends JDialogCecilia
{
    JTextField _ctrlPath;
    JCheckBox    _ctrlTrace;
    JCheckBox    _ctrlLawParameters;
	JTextField _ctrlTracePath;
	
    /**
     * Directory used to start the choosers; it becomes the parent folder of whichever file was
     * last approved in either chooser.
     */
    File _defPath;

    /**
     * These statics persist option choices across dialog instances for the life of the JVM; they
     * are read in init and overwritten only on a positive DoModal.
     */
    static boolean _bSelectLawParameters = true;
    static boolean _bSelectTrace = false;
    static String _strSelectTrace = "";
	
    /**
     * Shared between all dialogs; its current directory is set from _defPath only when it is first
     * created, after which it keeps its own last location.
     */
    static JFileChooser _fileChooserResult;

    /**
     * Builds the XML save chooser once, with the XML filter selected by default, and returns the
     * same instance on every later call.
     */
    JFileChooser createFileChooser() 
    {
    	if (_fileChooserResult == null) 
    	{
    		_fileChooserResult = new JFileChooser();
		    FileFilter xmlFilter = new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"), ".xml").verifyWrite(true);
		    _fileChooserResult.addChoosableFileFilter(xmlFilter);
		    _fileChooserResult.setFileFilter(xmlFilter);
            _fileChooserResult.setCurrentDirectory(_defPath);
    	}        
	    return _fileChooserResult;
	}
	
    public AnonymizeExportDlg(Window win, File defPath)
    {
        super(win);
        _defPath = defPath;
        init();
    }

    protected void init()
    {
        super.init();

        getContentPane().setLayout(new BorderLayout());

        JPanel rPanel = new JPanel(new GridBagLayout());
        rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Starts as a negative result, so closing the dialog without confirming counts as a
        // cancel.
        _result = false;

        int line = 0;
        // Layout rows: row 0 is the label spanning both columns, row 1 is the path field with its
        // browse button; line is incremented after each completed row.
        rPanel.add(new JLabel(ResMsgObj.getString("MSG_ANONYMISE_DLG_PATH")), new GridBagConstraints(0, line++, 2, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

        rPanel.add(_ctrlPath = new JTextField(30), new GridBagConstraints(0, line, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        JButton bPath = new JButton("...");

        rPanel.add(bPath, new GridBagConstraints(1, line++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        bPath.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = createFileChooser();
                if (fc.showSaveDialog(_ctrlPath) == JFileChooser.APPROVE_OPTION) {
                    _defPath = fc.getSelectedFile().getParentFile();

                    // The field gets the path returned by addDefaultExtention for the chooser, not
                    // the raw selected file.
                    _ctrlPath.setText(FileFilterExtention.addDefaultExtention(fc).getPath());
                }
            }
        });

    	JPanel oPanel = new JPanel(new GridBagLayout());
        oPanel.setBorder(BorderFactory.createTitledBorder(ResMsgObj.getString("MSG_ANONYMISE_DLG_OPTIONS")));
        int oLine = 0;
        _ctrlLawParameters = new JCheckBox(ResMsgObj.getString("MSG_ANONYMISE_DLG_LAW"));
        oPanel.add(_ctrlLawParameters, new GridBagConstraints(0, oLine++, 2, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

        _ctrlTracePath = new JTextField(30);
        final JButton bTracePath = new JButton("...");

        // Trace controls start disabled; the change listener below keeps them enabled exactly
        // while the trace box is checked.
        _ctrlTracePath.setEnabled(false);
        _ctrlTracePath.setToolTipText(ResMsgObj.getString("MSG_ANONYMISE_DLG_TRACE_PATH"));
        bTracePath.setEnabled(false);
        
        _ctrlTrace = new JCheckBox(ResMsgObj.getString("MSG_ANONYMISE_DLG_TRACE"));
        _ctrlTrace.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				boolean enable = _ctrlTrace.isSelected();
				_ctrlTracePath.setEnabled(enable);
				bTracePath.setEnabled(enable);		
			}
		});

        oPanel.add(_ctrlTrace, new GridBagConstraints(0, oLine++, 2, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

        oPanel.add(_ctrlTracePath, new GridBagConstraints(0, oLine, 1, 1, 100.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 0), 0, 0));
        oPanel.add(bTracePath, new GridBagConstraints(1, oLine++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        bTracePath.addActionListener(new ActionListener() {
        	// Unlike the XML chooser, this trace chooser belongs to one dialog instance and is
        	// created on first use.
        	JFileChooser _fileChooserTrace = null;
        	
            public void actionPerformed(ActionEvent e) {
            	if (_fileChooserTrace == null) {
            		_fileChooserTrace = new JFileChooser();
            		FileFilter txtFilter = new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_CSV"), ".csv").verifyWrite(true);
            		_fileChooserTrace.addChoosableFileFilter(txtFilter);
            		_fileChooserTrace.setFileFilter(txtFilter);
            	}
            	
                // Reset on every click so the chooser follows the latest directory picked in
                // either chooser.
                _fileChooserTrace.setCurrentDirectory(_defPath);
                if (_fileChooserTrace.showSaveDialog(_ctrlTracePath) == JFileChooser.APPROVE_OPTION) {
                    _defPath = _fileChooserTrace.getSelectedFile().getParentFile();

                    _ctrlTracePath.setText(FileFilterExtention.addDefaultExtention(_fileChooserTrace).getPath());
                }
            }
        });

        // The options panel takes all the extra space (weight 100 both ways) when the dialog is
        // resized.
        rPanel.add(oPanel, new GridBagConstraints(0, line++, 2, 1, 100.0, 100.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        rPanel.add(createButPanel(), new GridBagConstraints(0, line++, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // show default path by extension
        JFileChooser fc = createFileChooser();
        // Non-null only once the shared chooser holds a selection from an earlier use, so the
        // first dialog starts with an empty export path and later ones prefill it.
        File file = fc.getSelectedFile();
        
        if (file != null)
            _ctrlPath.setText(FileFilterExtention.addDefaultExtention(fc).getPath());
        _ctrlLawParameters.setSelected(_bSelectLawParameters);
        // Setting the selection fires the change listener, so a remembered "trace on" state also
        // enables the trace path field and its button.
        _ctrlTrace.setSelected(_bSelectTrace);
        _ctrlTracePath.setText(_strSelectTrace);

        getContentPane().add(rPanel, BorderLayout.CENTER);
        pack();
        // Centers over the owner: owner at (100,100) sized 800x600 with a 400x200 dialog gives
        // (100+400-200, 100+300-100) = (300,300).
        Dimension tSize = getSize();
        Dimension pSize = getOwner().getSize();
        Point pLoc = getOwner().getLocation();
        setLocation(pLoc.x + pSize.width / 2 - tSize.width / 2,
                    pLoc.y + pSize.height / 2 - tSize.height / 2);

        setResizable(true);
        setTitle(ResMsgVoc.getString("VOC_ANONYMIZE"));
    }

    /**
     * setVisible blocks until the modal dialog closes; _result is then read, and only a positive
     * result saves the current options for the next dialog.
     */
    public boolean DoModal()
    {
        _result = false;
        setModal(true);
        setVisible(true);

        if (_result) {
        	_bSelectLawParameters = _ctrlLawParameters.isSelected();
            _bSelectTrace = _ctrlTrace.isSelected();
            _strSelectTrace = _ctrlTracePath.getText();
        }
       return _result;
    }

    protected boolean verifyParameters() 
    {
    	String title = ResMsgVoc.getString("VOC_ANONYMIZE");

        String path = _ctrlPath.getText();
        
        // With tracing on, the export and trace paths are checked together; the export path is
        // then always checked on its own, and either failure returns false.
        if (_ctrlTrace.isSelected()) {

        	String trace = _ctrlTracePath.getText();
        	
        	if (!FileUtility.verifyPaths(true, _ctrlPath, title, new String[] {path, trace})) {
                 return false;
        	}
        }

        if (! FileUtility.verifyPath(path, true, _ctrlPath, title)) {
            return false;
        }
        
        return true;
    }

    public String getExportPath() {
        return _ctrlPath.getText();
    }

    public String getTracePath() {
        // Returns null when tracing is unchecked, even if the field still holds text; the command
        // treats null as "no report".
        if (_ctrlTrace.isSelected()) {
            return _ctrlTracePath.getText();
        }
        return null;
    }

    public boolean isAnonymizeLawParameters()
    {
        return _ctrlLawParameters.isSelected();
    }
}
