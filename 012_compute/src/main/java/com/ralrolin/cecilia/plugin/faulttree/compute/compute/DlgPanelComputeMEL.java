package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.cecilia.export.JChooserFileUtility;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel parameter for mel computation.
 */
public class DlgPanelComputeMEL extends DlgPanelComputeStd
{
    /** Plugin extension. */
    Plugable _plugable;

    /** Simplified control. */
    private PartialCheckBox _ctrlSimplified;
    /** <code>true</code> if the flag simplified is force. */
    private boolean _forceSimplified = false;

    /** Force pessimist flag. */
    private PartialCheckBox _ctrlApproximate;
    /** Flag approximation is forced */
    private boolean _forcePessimist = false;

    /** list check box. */
    private PartialCheckBox _ctrlListCheck;
    /** File where cut set is stored. */
    private File _listFile;
    /** Display for the file path. */
    private JTextField _ctrlListPath;
    /** Chooser for the file path. */
    JButton _ctrlListBut;


    /**
     * Constructor
     * @param plugable
     */
    public DlgPanelComputeMEL(Plugable plugable)
    {
        super(plugable.getAppl().isReader());
        _plugable = plugable;

        // Simplified.
        _ctrlSimplified = new PartialCheckBox(ResCompute.getString("DLG_PARAM_MEL_SIMPLIFIED"));
        _ctrlSimplified.setToolTipText(ResCompute.getString("DLG_PARAM_MEL_SIMPLIFIED_TOOLTIP"));
        // Asymetric change lets a click move out of the partial state; the listener then updates
        // the probability types and enabled controls.
        _ctrlSimplified.setAsymetricChangeValue(true);
        _ctrlSimplified.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshCtrlSimplified();
                updateCtrls();
            }
        });

        // approximate
        _ctrlApproximate = new PartialCheckBox(ResCompute.getString("DLG_PARAM_MEL_APPROX"));
        _ctrlApproximate.setToolTipText(ResCompute.getString("DLG_PARAM_MEL_APPROX_TOOLTIP"));
        _ctrlApproximate.setAsymetricChangeValue(true);

        // File.
        _ctrlListCheck = new PartialCheckBox(ResCompute.getString("DLG_PARAM_MEL_LIST"));
        _ctrlListCheck.setAsymetricChangeValue(true);
        _ctrlListPath = new JTextField(20);
        // The path is shown read-only; it can only be set through the chooser button or
        // configureListFile.
        _ctrlListPath.setEditable(false);
        _ctrlListPath.setEnabled(false);
        _ctrlListBut = new JButton("...");
        _ctrlListBut.setEnabled(false);
        _ctrlListBut.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JFileChooser dlg = getDlgFileChooser(_plugable);
                if (_listFile != null)
                {
                    dlg.setSelectedFile(_listFile);
                    // Start the chooser in the folder of the current file when that folder still
                    // exists; a file with no parent leaves the chooser's directory unchanged.
                    File listDir =_listFile.getParentFile();
                    if ((listDir != null) && listDir.exists())
                        dlg.setCurrentDirectory(listDir);

                }
                // The chooser is already dereferenced above when a list file is set, so this check
                // only guards the path where no file was chosen yet.
                if (dlg == null)
                    return;
                if (dlg.showOpenDialog(_ctrlListBut) != JFileChooser.APPROVE_OPTION)
                    return;
                File selectedFile = dlg.getSelectedFile();
                if (selectedFile == null)
                    return;
                // A rejected file clears the stored list file rather than keeping the previous
                // one.
                if (!verifyListFile(selectedFile, false))
                {
                    setListFile(null);
                    return;
                }
                setListFile(selectedFile);
            }
        });
        _ctrlListCheck.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshCtrlCheck();
            }
        });
    }

    @Override
    protected JComponent createHeaderPanel()
    {
        JPanel headerPanel = new JPanel(new GridBagLayout());
        headerPanel.add(_ctrlSimplified, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return headerPanel;
    }

    /**
     * Refresh controlers according to flag simplified.
     */
    protected void refreshCtrlSimplified()
    {
        // A partial state counts as not selected, so the BDD choice is restored while the
        // simplified value is undecided.
        boolean selected = _ctrlSimplified.isSelected() &&
                            _ctrlSimplified.getState() != PartialCheckBox.State.PARTIAL;
        if (selected)
        {
            // Supprime mode de traitement BDD s il y est
            Object itemSelect = _ctrlPrType.getSelectedItem();
            // In simplified mode the BDD probability type is removed from the choices; if it was
            // the selection, or nothing was selected, MCS becomes the selection so the combo never
            // keeps a removed item.
            _ctrlPrType.removeItem(TypeProbability.BDD);
            if ((itemSelect == TypeProbability.BDD) || (itemSelect == null))
                _ctrlPrType.setSelectedItem(TypeProbability.MCS);
        }
        else
        {
            boolean find = false;
            // Scan the model for BDD before re-inserting it, so repeated refreshes never add a
            // duplicate entry.
            for (int i = (_ctrlPrType.getModel().getSize() - 1); (i >= 0) && !find; i--)
                if (_ctrlPrType.getModel().getElementAt(i) == TypeProbability.BDD)
                    find = true;
            if (!find)
                _ctrlPrType.insertItemAt(TypeProbability.BDD, 1);
        }
    }

    /**
     * Refresh controlers according to flag check.
     */
    protected void refreshCtrlCheck()
    {
        // Path and button are usable only when the list check box is fully selected, not partial.
        boolean selected = _ctrlListCheck.isSelected() && (_ctrlListCheck.getState() != PartialCheckBox.State.PARTIAL);
        _ctrlListPath.setEnabled(selected);
        _ctrlListBut.setEnabled(selected);
    }

    /**
     * MEL computation ignores attributes, so an empty map is always returned.
     */
    protected Map<Attr.Key, Set<String>> createAttributesMap()
    {
        // Les MEL ne tiennent pas compte des attributs
        return Collections.emptyMap();
    }

    @Override
    protected void addOptionnalCutsCtrl(JPanel cutPanel, int x, int y, int width)
    {
        cutPanel.add(_ctrlApproximate, new GridBagConstraints(x, y, width, 1, 1.0D, 0.0D,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 5, 5), 0, 0));
    }

    @Override
    protected void addOptionnalProbaCtrl(JPanel prbPanel, int x, int y, int width)
    {
        // Empty
    }

    @Override
    protected boolean displayPostTreatment()
    {
        // This panel always shows the post-treatment controls.
        return true;
    }

    @Override
    protected void addOptionnalCtrls(JPanel panel, int x, int y, int width)
    {
        JPanel evtPanel = new JPanel(new ToggleBorderLayout());
        JPanel internalPanel = new JPanel(new GridBagLayout());
        internalPanel.add(_ctrlListPath, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        internalPanel.add(_ctrlListBut, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        ToggleBorderLayout.configure(evtPanel, _ctrlListCheck, internalPanel);
        panel.add(evtPanel, new GridBagConstraints(x, y++, width, 1, 1.0D, 0.0D,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
    }

    @Override
    protected boolean displayLatent()
    {
        // The latent option is never shown for MEL computation.
        return false;
    }

    @Override
    protected void updateCtrls()
    {
        // The superclass enables its controls first; the settings below then override them for
        // this panel.
        super.updateCtrls();

        // Simplified mode disables all truncation controls and approximation; otherwise truncation
        // order and its label follow the truncated check box.
        boolean selectedSimplified = _ctrlSimplified.isSelected() && !_ctrlSimplified.isPartial();
        if (selectedSimplified)
        {
            _ctrlCutTruncated.setEnabled(false);
            _ctrlCutLbl.setEnabled(false);
            _ctrlCutOrder.setEnabled(false);
            _ctrlApproximate.setEnabled(false);
        }
        else
        {
            _ctrlCutTruncated.setEnabled(true);

            // Order trunc
            boolean seletedTrunc = _ctrlCutTruncated.isSelected() && !_ctrlCutTruncated.isPartial();
            _ctrlCutOrder.setEnabled(seletedTrunc);
            _ctrlCutLbl.setEnabled(seletedTrunc);

            // Approximate only if truncated
            if (seletedTrunc && !_forcePessimist)
                _ctrlApproximate.setEnabled(true);
            else
            {
                // Pas d'approximation si trunc simplifie. Approximation n'a de sens que dans le cas des
                // coupes tronquees
                // ATTENTION, setEnabled modifie la valeur du check box en partial => redefaut de l ui
                _ctrlApproximate.setEnabled(false);
                // Disabling may turn the check box to its partial state, so the value is set back
                // here: it stays checked only when pessimist mode is forced, otherwise it is
                // cleared.
                _ctrlApproximate.setSelected(_forcePessimist);
            }

        }
    }

    /* (non-Javadoc)
     * @see com.ralrolin.cecilia.plugin.faulttree.compute.compute.DlgPanelComputeStd#verifyParameters()
     */
    @Override
    public boolean verifyParameters()
    {
        // Same parameter
        if (!super.verifyParameters())
            return false;

        // List file.
        if (_ctrlListCheck.isSelected() && (_ctrlListCheck.getState() != PartialCheckBox.State.PARTIAL))
            if ((_listFile == null) || !_listFile.exists() || !_listFile.canRead())
            {
                _ctrlListBut.requestFocus();
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_ctrlListBut),
                        ResCompute.getString("DLG_PARAM_ERR_MEL_FILE"));
                return false;
            }
            else
            {
                // Verify internal relation.
                if (!verifyListFile(_listFile, true))
                    return false;
            }

        return true;
    }

    /**
     * Verify the list file. Accepts any file by default.
     * @param file file to verify
     * @param confirm <code>true</code> if the user may be asked for confirmation.
     * @return <code>true</code> if the file is accepted.
     */
    protected boolean verifyListFile(File file, boolean confirm)
    {
        // Default accepts every file; subclasses override to validate content.
        return true;
    }

    /**
     * Positionne le fichier ou sera stockee la liste de mel.
     * @param listFile nouveau fichier.
     */
    void setListFile(File listFile)
    {
        _listFile = listFile;
        if (_listFile != null)
            _ctrlListPath.setText(_listFile.getPath());
        else
            _ctrlListPath.setText("");
    }

    /** File chosser. */
    private static JFileChooser __dlgFileChooser = null;

    /**
     * Get dialogue to choose a file.
     * @param plugable extension
     * @return chooser
     */
    private synchronized static JFileChooser getDlgFileChooser(Plugable plugable)
    {
        // One chooser is shared by every instance of this panel, built lazily and configured once
        // for the first plugable with an XML filter; later calls keep its last directory and
        // selection.
        if (__dlgFileChooser == null)
        {
            __dlgFileChooser = new JFileChooser();
            JChooserFileUtility.configureCurrentDirectory(__dlgFileChooser, plugable);
            JChooserFileUtility.configureFileFilter(__dlgFileChooser, JChooserFileUtility.Type.XML);
        }
        return __dlgFileChooser;
    }

    /**
     * Reset controls to their default values.
     */
    public void defaultValues()
    {
        // Unselect list file.
        _ctrlListCheck.setSelected(false);
        setListFile(null);
        refreshCtrlCheck();

        // un-setup
        _ctrlApproximate.setSelected(_forcePessimist);
    }

    /**
     * Set value for flag simplified and flags if value are forced.
     * @param simplifiedMode simplified state
     * @param forceTrue <code>true</code> if flag should be forced.
     */
    public void configureSimplified(Boolean simplifiedMode, boolean forceTrue)
    {
        // A forced simplified flag is always true and locked; the given simplifiedMode is then
        // ignored.
        _forceSimplified = forceTrue;
        if (_forceSimplified)
        {
            _ctrlSimplified.setSelected(true);
            _ctrlSimplified.setEnabled(false);
        }
        else
        {
            // A null value shows the partial state, meaning the value differs across the
            // selection.
            if (simplifiedMode == null)
            {
                _ctrlSimplified.setPartial(true);
                _ctrlSimplified.setState(PartialCheckBox.State.PARTIAL);
            }
            else
            {
                _ctrlSimplified.setPartial(false);
                _ctrlSimplified.setSelected(simplifiedMode);
            }
            // The UI is refreshed so the partial look is redrawn after changing state directly.
            _ctrlSimplified.updateUI();
        }
        // The probability type choices must follow the new simplified value.
        refreshCtrlSimplified();
    }

    /**
     * Set approximate depending of limite truncature order value (compute by superclass) and approximate required
     * by perform or selection values.
     * @param pessimistCompute approximate flags
     * @param forceTrue <code>true</code> if value should be forced.
     */
    public void configureApproximate(Boolean pessimistCompute, boolean forceTrue)
    {
        // Stored so updateCtrls keeps the approximate box checked and disabled while forced.
        _forcePessimist = forceTrue;
        if (_forcePessimist)
        {
            // Forced to true.
            _ctrlApproximate.setSelected(true);
        }
        else if ((getLimitOrder() == null) || (getLimitOrder().intValue() < 0))
        {
            // If limit order is NOT specified, no approximation.
            _ctrlApproximate.setSelected(false);
        }
        else
        {
            // Null shows the partial state for a mixed selection.
            if (pessimistCompute == null)
            {
                _ctrlApproximate.setPartial(true);
                _ctrlApproximate.setState(PartialCheckBox.State.PARTIAL);
            }
            else
            {
                _ctrlApproximate.setPartial(false);
                _ctrlApproximate.setSelected(pessimistCompute);
            }
            _ctrlApproximate.updateUI();
        }
    }

    /**
     * Positionne l'ouverture et la location du fichier de coupe.
     * @param checkList presence de la liste
     * @param listFile fichier ou est stocke la liste.
     */
    public void configureListFile(Boolean checkList, File listFile)
    {
        if (checkList == null)
        {
            // A null checkList is shown as partial, and no file is kept for it.
            _ctrlListCheck.setSelected(true);
            _ctrlListCheck.setState(PartialCheckBox.State.PARTIAL);
        }
        else
            _ctrlListCheck.setSelected(checkList);
        _ctrlListCheck.updateUI();

        // The file is kept only when the list is explicitly enabled and a file is given.
        if ((checkList == null) || !checkList || (listFile == null))
            setListFile(null);
        else
            setListFile(listFile);
        refreshCtrlCheck();
    }

    /**
     * Indique si le mode simplifie est force.
     * @return <code>true</code> == True, <code>false</code> = false et <code>null</code> pour 'oui ou non'
     */
    public Boolean isSimplified()
    {
        // Partial is reported as null so callers can leave the value unchanged.
        if (_ctrlSimplified.getState() == PartialCheckBox.State.PARTIAL)
            return null;
        return _ctrlSimplified.isSelected();
    }

    /**
     * Indique si le mode approximation lors des coupes tronquees.
     * @return <code>true</code> == True, <code>false</code> = false et <code>null</code> pour 'oui ou non'
     */
    public Boolean isApproximate()
    {
        if (_ctrlApproximate.getState() == PartialCheckBox.State.PARTIAL)
            return null;
        return _ctrlApproximate.isSelected();
    }

    /**
     * Get le fichier pour la liste.
     * @return file
     */
    public File getListFile()
    {
        // The file is returned even when the check box is partial, since isSelected is tested
        // without the state.
        if (_ctrlListCheck.isSelected())
            return _listFile;
        else
            return null;
    }

}
