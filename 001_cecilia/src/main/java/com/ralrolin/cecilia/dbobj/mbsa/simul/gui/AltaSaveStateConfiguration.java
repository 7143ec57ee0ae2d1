/*
 * A modal dialog asks where the simulator's initial states should be saved: either under a
 * configuration name chosen or typed in an editable combo box, or into a file picked with a save
 * chooser. The constructor stores the plugable and the read-only flag, then make builds the
 * controls. display refreshes the combo list, opens the dialog and returns whether validation
 * succeeded. OK, Enter or a double click go through valid and testValid, which set _result before
 * hiding the dialog. Afterwards callers read getSelectedConfiguration, getLoadedConfiguration and
 * isOnlychange, and the last chosen folder is kept in the plugable option "plugable.option.path".
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.list.ArrayListModel;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.BorderLayout;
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
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/** Gestion de la definition de la configuration initiale.
 * 
 */
public class AltaSaveStateConfiguration extends JDialogCecilia {

    /**Liste des configurations actuelles.
     * 
     */
    List<String> _configs;

    /** plugable.
     * 
     */
    Plugable _plugable;

    /** true if state is read only.
     * 
     */
    boolean _readOnly;

    /** Choix de configuration actuelle.
     * 
     */
    JRadioButton _ctrlChoiceDefined;

    /** Choix de la config depuis un fichier.
     * 
     */
    JRadioButton _ctrlChoiceLoaded;

    /** Nom de la configuration courrante pas encore chargee.
     * 
     */
    JComboBox _ctrlSelectConfig;

    /** Nom du fichier associe a la configuration.
     * 
     */
    JTextField _ctrlSelectFile;

    /** Rechercher un fichier.
     * 
     */
    JButton _ctrlFindFile;

    /** configurer que ce qui change.
     * 
     */
    JCheckBox _ctrlOnlyChange;

    /** Le filechooser.
     * 
     */
    JFileChooser _fileChooser;

    /** Constructeur.
     * @param owner la fenetre parent
     * @param plugable l'interface sur plugable
     * @param readOnly true si etats en lecture seule
     */
    public AltaSaveStateConfiguration(Window owner, Plugable plugable, boolean readOnly) {
        super(owner);
        _plugable = plugable;
        _readOnly = readOnly;
        // make must run after both fields are set, because its default radio selection reads
        // _readOnly.
        make();
    }

    /** Obtient le filechooser utilise.
     * @return le filechooser
     */
    protected JFileChooser getFileChooser() {
        // The chooser and its .ini/.txt filter are created once and reused. The start directory is
        // reset from the plugable option on every call, so the chooser follows the folder of the
        // last approved file.
        if (_fileChooser == null) {
            _fileChooser = new JFileChooser();
            final FileFilter defaultFilter = new FileFilterExtention("Initial config file (*.ini,*.txt)", ".ini;.txt").verifyWrite(true);
            _fileChooser.addChoosableFileFilter(defaultFilter);
            _fileChooser.setFileFilter(defaultFilter);
        }
        _fileChooser.setCurrentDirectory(new File(_plugable.getOption("plugable.option.path")));
        return _fileChooser;
    }

    /** Construit les elements du dialog.
     * 
     */
    protected void make() {
        init();

        final JPanel root = new JPanel(new GridBagLayout());
        final ButtonGroup group = new ButtonGroup();
        int line = 0;

        // == Selection de la configuration
        _ctrlSelectConfig = new JComboBox();
        _ctrlSelectConfig.setEditable(true);
        // The combo starts disabled, and the item listener on the configuration radio enables it
        // only while that radio is selected.
        _ctrlSelectConfig.setEnabled(false);

        _ctrlSelectConfig.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click with the left button validates directly, exactly like the OK
                // button; other clicks are ignored.
                if (e.getClickCount() != 2)
                    return;
                if (!SwingUtilities.isLeftMouseButton(e))
                    return;
                valid();
            }
        });

        _ctrlChoiceDefined = new JRadioButton(ResMsgSimul.getString("SIMUL_SAVE_EDIT_TO_CONFIG"));
        _ctrlChoiceDefined.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The listener fires on both selection and deselection. Because both radios share
                // one ButtonGroup, choosing one deselects the other, and each listener enables or
                // disables its own controls.
                _ctrlSelectConfig.setEnabled(_ctrlChoiceDefined.isSelected());
            }
        });
        group.add(_ctrlChoiceDefined);

        final JPanel panel = new JPanel(new ToggleBorderLayout());
        ToggleBorderLayout.configure(panel, _ctrlChoiceDefined, _ctrlSelectConfig);
        // This first row has vertical weight 100 while the later rows have 0, so it takes any
        // extra height.
        root.add(panel, new GridBagConstraints(0, line++, 2, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 10, 0, 10), 0, 0));

        // == ZOne de selection de fichier
        final JPanel loaded = new JPanel(new BorderLayout());
        _ctrlSelectFile = new JTextField(20);
        _ctrlSelectFile.setEnabled(false);
        loaded.add(_ctrlSelectFile, BorderLayout.CENTER);
        _ctrlFindFile = new JButton("...");
        _ctrlFindFile.setEnabled(false);
        _ctrlFindFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final JFileChooser fc = getFileChooser();
                if (fc.showSaveDialog(_ctrlSelectFile) == JFileChooser.APPROVE_OPTION) {
                    // The folder of the approved file is stored as the plugable option, so the
                    // next getFileChooser call opens there.
                    _plugable.setOption("plugable.option.path", fc.getSelectedFile().getParent());
                    // The field shows the path given back by
                    // FileFilterExtention.addDefaultExtention for the chooser, not the raw
                    // selected file.
                    _ctrlSelectFile.setText(FileFilterExtention.addDefaultExtention(fc).getPath());
                }
            }
        });
        loaded.add(_ctrlFindFile, BorderLayout.EAST);
        _ctrlChoiceLoaded = new JRadioButton(ResMsgSimul.getString("SIMUL_SAVE_EDIT_TO_FILE"));
        _ctrlChoiceLoaded.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // The text field and the "..." button are enabled or disabled together, following
                // the file radio.
                _ctrlSelectFile.setEnabled(_ctrlChoiceLoaded.isSelected());
                _ctrlFindFile.setEnabled(_ctrlChoiceLoaded.isSelected());

            }
        });
        group.add(_ctrlChoiceLoaded);

        final JPanel panel1 = new JPanel(new ToggleBorderLayout());
        ToggleBorderLayout.configure(panel1, _ctrlChoiceLoaded, loaded);
        root.add(panel1, new GridBagConstraints(0, line++, 2, 1, 100, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));

        // ==Choix de quoi sauvegarder.
        _ctrlOnlyChange = new JCheckBox(ResMsgSimul.getString("SIMUL_SAVE_EDIT_ONLY_CHANGE"));
        root.add(_ctrlOnlyChange, new GridBagConstraints(0, line++, 2, 1, 100, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(20, 10, 10, 10), 0, 0));

        // ------------ boutons
        final JPanel buts = new JPanel(new GridLayout(1, 2));
        buts.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        AbstractAction okAct = new AbstractAction(ResMsgVoc.getString("VOC_VALIDATE")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                valid();
            }
        };
        // _ctrlOK is kept in the inherited field so that display can give it focus before showing
        // the dialog.
        _ctrlOK = new JButton(okAct);
        buts.add(_ctrlOK);
        putAction("CECILIA_ENTER", okAct);

        AbstractAction escAct = new AbstractAction(ResMsgVoc.getString("VOC_CANCEL")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel only hides the dialog. _result keeps the false value set at the start of
                // display, so display returns false.
                setVisible(false);
            }
        };
        buts.add(new JButton(escAct));
        putAction("CECILIA_CANCEL", escAct);

        final JPanel panel2 = new JPanel();
        panel2.add(buts);
        root.add(panel2, new GridBagConstraints(0, line++, 2, 1, 100, 0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 10), 0, 0));

        // ------------- Valeur par defaut des elements.
        if (_readOnly) {
            // A read-only dialog starts on the file choice, otherwise on the configuration choice.
            // Setting the selection here fires the item listeners, which enable the matching
            // controls.
            _ctrlChoiceLoaded.setSelected(true);
        }else {
            _ctrlChoiceDefined.setSelected(true);
        }

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(root);
        setTitle(ResMsgOcas.getString("OCAS_INIT_STATES"));
        setModal(true);
        pack();
        final Dimension size = getSize();
        // After pack the height is enlarged by 20 pixels, then resizing is disabled so the size
        // stays fixed.
        size.height += 20;
        setSize(size);
        setResizable(false);
        setLocationRelativeTo(JOptionCecilia.getTopContainerOf(this));
    }

    /** Test la validite.
     * @return true si les donnees saisies sont valides
     */
    protected boolean testValid() {
        // ------------- Selection d'une configuration
        if (_ctrlChoiceDefined.isSelected()) {
            // The combo is editable, so the selected item may be text typed by the user and not a
            // list entry. It is rejected if it is null or empty.
            final Object configResult = _ctrlSelectConfig.getSelectedItem();
            if (configResult == null)
                return false;
            
            final String configName = (String) configResult;
            if (configName.length() == 0)
                return false;
            
            // A name already in the stored list asks for overwrite confirmation. Only the No
            // answer rejects it; any other result of the confirm dialog lets it through.
            if (_configs != null && _configs.contains(configName)) {
                final int confirm = JOptionPane.showConfirmDialog(JOptionCecilia.getTopContainerOf(_ctrlSelectConfig), ResMsgSimul.getString("SIMUL_SAVE_CONFIG_ALREADY_EXIST_2"), ResMsgOcas.getString("OCAS_INIT_STATES"), JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.NO_OPTION)
                    return false;
            }
            return true;
        }
        // ------------- Sauvegarde dans un fichier
        final String file = _ctrlSelectFile.getText();
        // In file mode the text is checked by FileUtility.verifyPath, which receives the field and
        // the dialog title as well.
        if (!FileUtility.verifyPath(file, true, _ctrlSelectFile, ResMsgOcas.getString("OCAS_INIT_STATES")))
            return false;
        return true;
    }

    /** Realise l'action valid.
     * 
     */
    protected void valid() {
        // _result is set only when testValid passes. Otherwise the dialog stays open so the user
        // can correct the input.
        if (testValid()) {
            _result = true;
            setVisible(false);
        }
    }

    /** Affiche le dialog.
     * @param configs les configurations possibles pour le simulateur
     * @param defaultConfig la configuration a choisir par defaut
     * @return true si validation demandee
     */
    public boolean display(List<String> configs, String defaultConfig) {
        // The result is reset at every display, so cancel or closing the window yields false.
        _result = false;

        // In read-only mode the combo list is not refreshed at all.
        if (_readOnly == false) {
            // Si une modification de la liste, alors on enregistre en interne la liste et on met a jour la liste.
            {
                boolean change = true;
                // The new list counts as unchanged only when sizes and entries match in order; the
                // loop stops at the first difference. Example: stored [A, B] and new [A, C] set
                // change at i = 1, so the model is rebuilt, while an identical list keeps the old
                // model and the user's current selection. configs must not be null, since its size
                // is read.
                if ((_configs != null) && (_configs.size() == configs.size())) {
                    change = false;
                    for (int i = 0; i < configs.size() && change == false; ++i) {
                        if (!configs.get(i).equals(_configs.get(i))) {
                            change = true;
                        }
                    }
                }
                
                if (change == true) {
                    // The caller's list is copied, so later changes to it do not reach _configs or
                    // the combo model.
                    _configs = new ArrayList<String>(configs);
                    _ctrlSelectConfig.setModel(new ArrayListModel<String>(_configs));
                    // When there is exactly one configuration, it is preselected.
                    if (configs.size() == 1) {
                        _ctrlSelectConfig.setSelectedIndex(0);
                    }
                }
            }
        }
        // With a null default the configuration radio is disabled and the file choice is forced.
        // Otherwise the default is put in the combo; because the combo is editable, it may be a
        // name that is not in the list.
        if (defaultConfig == null) {
            _ctrlChoiceDefined.setEnabled(false);
            _ctrlChoiceLoaded.setSelected(true);
        }else {
            _ctrlChoiceDefined.setEnabled(true);
            _ctrlSelectConfig.setSelectedItem(defaultConfig);
        }
        
        // -------------- Lancement du dialog
        _ctrlOK.requestFocus();
        // The dialog is modal, so this call blocks until valid or cancel hides it.
        setVisible(true);
        // --------------- Analyse du resultat
        return _result;
    }

    /**
     * The checkbox is read whichever save target was chosen.
     */
    public boolean isOnlychange() {
        return _ctrlOnlyChange.isSelected();
    }

    public String getSelectedConfiguration() {
        // Returns null in file mode, and also when the combo holds nothing or an empty name.
        if (!_ctrlChoiceDefined.isSelected())
            return null;
        final Object configResult = _ctrlSelectConfig.getSelectedItem();
        if (configResult == null)
            return null;

        final String configName = (String) configResult;
        if (configName.length() == 0)
            return null;

        return configName;
    }

    public String getLoadedConfiguration() {
        if (!_ctrlChoiceLoaded.isSelected())
            return null;
        // Relative text is resolved against the working directory, so an empty field gives that
        // directory's absolute path.
        return new File(_ctrlSelectFile.getText()).getAbsolutePath();
    }
}
