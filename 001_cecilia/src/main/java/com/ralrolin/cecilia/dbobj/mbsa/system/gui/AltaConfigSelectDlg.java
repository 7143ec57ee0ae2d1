/*
 * Modal dialog that lets the user pick either one configuration from a supplied list or a file on
 * disk, remembering the choice between uses through the plugable's options. make builds two
 * grouped radio buttons: the configuration list and the file field with its browse button are each
 * enabled only while their own radio is selected, and in onlyFile mode the list is never built.
 * display restores the saved choice, the list selection and the file path, shows the dialog
 * modally, and writes them back once it is hidden. It returns true only when valid() accepted the
 * input, after which the caller reads getSelectedConfiguration or getLoadedConfiguration, and at
 * most one of these is non-null.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class AltaConfigSelectDlg extends JDialogCecilia {
	/**
	 * Copy of the list passed to display; the anonymous list model reads its size and elements
	 * from this field, so it must be set before the model is installed.
	 */
	List<AltaConfig> _configs;
	public AltaConfigSelectDlg(Window owner, Plugable plugable) {
		super(owner);
		make(plugable,false);
	}
	public AltaConfigSelectDlg(Window owner,Plugable plugable,boolean onlyFile) {
		super(owner);
		make(plugable,onlyFile);
	}
	/**
	 * When true, _ctrlSelectConfig is never created and stays null, so every use of the list is
	 * guarded by this flag.
	 */
	private boolean _onlyFile = false;
	private Plugable _plugable;
	JRadioButton _ctrlChoiceDefined;
	JRadioButton _ctrlChoiceLoaded;
	JList        _ctrlSelectConfig;
	JTextField   _ctrlSelectFile;
	JButton      _ctrlFindFile;
	/**
	 * Created on the first browse and then reused, so the user's filter choice carries over
	 * between browses.
	 */
	JFileChooser _fileChooser;
	/**
	 * Builds the chooser once with an ini/txt filter (the default) and an xml filter, then on
	 * every call resets its start directory; for example, a field holding "/work/a.ini" whose
	 * parent "/work" is a directory starts the chooser in "/work".
	 */
	protected JFileChooser getFileChooser() {
		if (_fileChooser==null) {
			_fileChooser = new JFileChooser();
			FileFilter defaultFilter = new FileFilterExtention("Initial config file (*.ini,*.txt)",".ini;.txt").verifyRead(true);
			_fileChooser.addChoosableFileFilter(defaultFilter);
			_fileChooser.addChoosableFileFilter(new FileFilterExtention("Generate (seqgen, fmea) XML file (*.xml)",".xml").verifyRead(true));
			_fileChooser.setFileFilter(defaultFilter);
			
		}
		// Records whether the text field gave a usable directory; if not, the plugable option
		// "plugable.option.path" is used instead.
		boolean define = false;
		String currentPath = _ctrlSelectFile.getText();
		if (currentPath.length()!=0) {
			File currentFile = new File(currentPath).getParentFile();
			if (currentFile!=null && currentFile.isDirectory()) {
				define = true;
				_fileChooser.setCurrentDirectory(currentFile);
			}
		}
		if (!define) {
			_fileChooser.setCurrentDirectory(new File(_plugable.getOption("plugable.option.path")));
		}
		return _fileChooser;
	}
	/**
	 * init() runs before any control is built, and the radio listeners are attached before the
	 * final setSelected call so that this call triggers them.
	 */
	protected void make(Plugable plugable,boolean onlyFile) {
		init();
		_plugable = plugable;
		_onlyFile = onlyFile;

		JPanel       root = new JPanel(new GridBagLayout());
		
		// Grid row counter, incremented on each add so that the panels stack top to bottom in the
		// order they are added.
		int line=0;
		ButtonGroup group = new ButtonGroup();
		_ctrlChoiceDefined = new JRadioButton(ResMsgOcas.getString("SIMUL_INIT_FROM_CONFIG"));
		group.add(_ctrlChoiceDefined);
		// In onlyFile mode the first radio stands alone with no list, and testValid accepts it
		// without any selection.
		if (_onlyFile) {
			// pas de choix de configuration, seulement un fichier
			root.add(_ctrlChoiceDefined, new GridBagConstraints(0, line++, 2, 1, 100,   0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
		} else {
			_ctrlSelectConfig = new JList();
			_ctrlSelectConfig.setEnabled(false);
			// A left double-click on a list entry validates the dialog directly, but only while
			// the configuration radio is selected.
			_ctrlSelectConfig.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() != 2)
						return;
					if (!SwingUtilities.isLeftMouseButton(e))
						return;
					if (!_ctrlChoiceDefined.isSelected())
						return;
					valid();
				}
			});
			// The list starts disabled and follows its radio; it becomes enabled when
			// _ctrlChoiceDefined is selected at the end of make.
			_ctrlChoiceDefined.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					_ctrlSelectConfig.setEnabled(_ctrlChoiceDefined.isSelected());
				}
			});
			JPanel panel = new JPanel(new ToggleBorderLayout());
			ToggleBorderLayout.configure(panel, _ctrlChoiceDefined, new JScrollPane(_ctrlSelectConfig));
			// A vertical weight of 100 with BOTH fill lets the list row take the extra height,
			// while the other rows keep a weight of 0.
			root.add(panel, new GridBagConstraints(0, line++, 2, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
		}
		JPanel loaded = createLoadedPanel();
		_ctrlChoiceLoaded = new JRadioButton(ResMsgOcas.getString("SIMUL_INIT_FROM_FILE"));
		// The file field and the browse button are enabled only while the file radio is selected,
		// so the two sources are never editable at the same time.
		_ctrlChoiceLoaded.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				_ctrlSelectFile.setEnabled(_ctrlChoiceLoaded.isSelected());
				_ctrlFindFile.setEnabled(_ctrlChoiceLoaded.isSelected());
			}
		});
		group.add(_ctrlChoiceLoaded);
		JPanel panel = new JPanel(new ToggleBorderLayout());
		ToggleBorderLayout.configure(panel, _ctrlChoiceLoaded, loaded);
		root.add(panel, new GridBagConstraints(0, line++, 2, 1, 100, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

		JPanel buts = new JPanel(new GridLayout(1,2));
		buts.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// The same action backs both the OK button and the "CECILIA_ENTER" binding, so Enter and a
		// click both go through valid().
		AbstractAction okAct = new AbstractAction(ResMsgVoc.getString("VOC_VALIDATE")) {
			public void actionPerformed(ActionEvent e) {
				valid();
			}	
		};
		// _ctrlOK is kept so that display can give it the focus before showing the dialog.
		_ctrlOK = new JButton(okAct);
		buts.add(_ctrlOK);
		putAction("CECILIA_ENTER", okAct);
		
		// Cancel only hides the dialog, and _result stays false, so display returns false.
		AbstractAction escAct = new AbstractAction(ResMsgVoc.getString("VOC_CANCEL")) {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}	
		};
		buts.add(new JButton(escAct));
		putAction("CECILIA_CANCEL", escAct);
		
		JPanel panel1 = new JPanel();
		panel1.add(buts);
		root.add(panel1, new GridBagConstraints(0, line++, 2, 1, 100, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
		
		_ctrlChoiceDefined.setSelected(true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(root);
		setTitle(ResMsgOcas.getString("KEY_1158"));
		setModal(true);
		pack();
		// Correction de la hauteur
		Dimension size=getSize();
		// Adds 20 pixels to the packed height before the size is fixed by setResizable(false).
		size.height+=20;
		setSize(size);
		setResizable(false);
		setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
	}
	/**
	 * Builds the file row with the text field in the centre and a "..." browse button on the east
	 * side, both disabled until the file radio is selected.
	 */
	private JPanel createLoadedPanel() {
		JPanel loaded = new JPanel(new BorderLayout());
		_ctrlSelectFile = new JTextField(20);
		_ctrlSelectFile.setEnabled(false);
		loaded.add(_ctrlSelectFile,BorderLayout.CENTER);
		
		_ctrlFindFile = new JButton("..."); 
		_ctrlFindFile.setEnabled(false);
		_ctrlFindFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = getFileChooser();
				// The field changes only when the user approves a file; cancelling the chooser
				// leaves the typed path as it was.
				if (fc.showOpenDialog(_ctrlSelectFile)==JFileChooser.APPROVE_OPTION) {
					File f = fc.getSelectedFile();
					_ctrlSelectFile.setText(f.getPath());
				}
			}
		});
		loaded.add(_ctrlFindFile,BorderLayout.EAST);
		return loaded;
	}
	
	/**
	 * Vérifications de la validité des paramètres
	 */
	protected boolean testValid() {
		// With the configuration radio selected, a list entry is required unless in onlyFile mode;
		// otherwise the typed path is passed to FileUtility.verifyPath, with the field and the
		// dialog title, and its answer decides.
		if (_ctrlChoiceDefined.isSelected()) {
			if (_onlyFile) return true;
			Object selected = _ctrlSelectConfig.getSelectedValue();
			if (selected==null) return false;
			return true; 
		} else {
			String file = _ctrlSelectFile.getText();
			if (!FileUtility.verifyPath(file, false, _ctrlSelectFile, ResMsgOcas.getString("KEY_1158")))
				return false;
			return true;
		}
	}
	/**
	 * _result must be set before hiding because hiding the modal dialog is what makes display
	 * resume and return _result.
	 */
	protected void valid() {
		if (testValid()) {
			_result = true;
			setVisible(false);
		}
	}
	/**
	 * Option keys are prefixed with the class name; the Compil variants are used in onlyFile mode,
	 * so the two modes keep separate saved choices and paths, and OPT_CONFIG is used only in list
	 * mode.
	 */
	private static final String OPT_SELECT       = AltaConfigSelectDlg.class.getName()+"#Select";
	private static final String OPT_SELECT_COMPIL= AltaConfigSelectDlg.class.getName()+"#SelectCompil";
	private static final String OPT_CONFIG       = AltaConfigSelectDlg.class.getName()+"#Config";
	private static final String OPT_FILE         = AltaConfigSelectDlg.class.getName()+"#File";
	private static final String OPT_FILE_COMPIL  = AltaConfigSelectDlg.class.getName()+"#FileCompil";
	public boolean display(List<AltaConfig> configs) {
		_result = false;
		
		// A missing or empty option defaults to the configuration radio; any other value selects
		// it only if it equals "true" ignoring case, so "false" or "x" selects the file radio.
		String strSelect  = _plugable.getOption(_onlyFile ? OPT_SELECT_COMPIL : OPT_SELECT);
		boolean select    = true;
        if (strSelect!=null && strSelect.length()>0) {
        	select = strSelect.equalsIgnoreCase("true");
        }
        if (select) {
        	_ctrlChoiceDefined.setSelected(true);
        } else {
        	_ctrlChoiceLoaded.setSelected(true);
        }
        // When configs is null, the model from the previous display call, if any, is left in
        // place.
        if (!_onlyFile && configs!=null) {
        	String strConfig  = _plugable.getOption(OPT_CONFIG);
        	_configs          = new ArrayList<AltaConfig>(configs);
        	_ctrlSelectConfig.setModel(new AbstractListModel() {
				@Override
				public int getSize() {
					return _configs.size();
				}
				@Override
				public Object getElementAt(int i) {
					return _configs.get(i);
				}
			});
        	// Each entry is shown by its name, with its label as the tooltip; other values fall
        	// back to the default rendering.
        	_ctrlSelectConfig.setCellRenderer(new DefaultListCellRenderer() {
        		@Override
        		public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
        			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        			if (value instanceof AltaConfig) {
        				setText(((AltaConfig) value).getName());
        				setToolTipText(((AltaConfig) value).getLabel());
        			}
					return this;
        		}
        	});
        	// Preselects the first config whose name equals the saved name, or the single entry
        	// when there is exactly one; for example, [A,B] with "B" saved selects index 1, and
        	// [A] with "X" saved selects index 0.
        	int idx = -1;
        	for (int i=0;i<configs.size() && idx==-1;i++) {
        		if (configs.get(i).getName().equals(strConfig)) {
        			idx = i;
        		}
        	}
        	if (idx==-1 && configs.size()==1) {
        		idx = 0;
        	}
        	if (idx!=-1) {
            	_ctrlSelectConfig.setSelectedIndex(idx);
            	_ctrlSelectConfig.scrollRectToVisible(_ctrlSelectConfig.getCellBounds(idx, idx));
        	}
        }
		String strFile    = _plugable.getOption(_onlyFile ? OPT_FILE_COMPIL  : OPT_FILE);
        _ctrlSelectFile.setText(strFile);
        _ctrlOK.requestFocus();
        // Blocks here until valid() or cancel hides the modal dialog.
        setVisible(true);
        // sauvegarde des options
        _plugable.setOption(_onlyFile ? OPT_FILE_COMPIL  : OPT_FILE, _ctrlSelectFile.getText());
        if (!_onlyFile) {
			AltaConfig opt = (AltaConfig) _ctrlSelectConfig.getSelectedValue();
	        // An empty name is stored when nothing is selected, which matches no config on the
	        // next display.
	        _plugable.setOption(OPT_CONFIG , opt==null ? "" : opt.getName());
	    }
        _plugable.setOption(_onlyFile ? OPT_SELECT_COMPIL : OPT_SELECT, Boolean.toString(_ctrlChoiceDefined.isSelected()));
		return _result;
	}
	/**
	 * Returns null when the file radio is selected or in onlyFile mode, where no list exists.
	 */
	public AltaConfig getSelectedConfiguration() {
		if (!_ctrlChoiceDefined.isSelected()) return null;
		if (_onlyFile) return null;
		return (AltaConfig) _ctrlSelectConfig.getSelectedValue();
	}
	/**
	 * Returns a File built from the raw field text without further checks; it is null only when
	 * the configuration radio is selected.
	 */
	public File getLoadedConfiguration() {
		if (!_ctrlChoiceLoaded.isSelected()) return null;
		return new File(_ctrlSelectFile.getText());
	}
}
