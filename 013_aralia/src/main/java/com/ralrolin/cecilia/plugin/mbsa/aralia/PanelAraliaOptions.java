/*
 * A Swing panel that edits an AraliaOptions in three sections: minimal cut computation, top-event
 * probability and output format. Checkbox and combo listeners call changeCutsOptions,
 * changeCutsProductsOptions and changeProbaOptions, which enable or disable dependent controls
 * from the current selections. copyToCtrl loads an options object and then recomputes those
 * enabled states. verifyData checks the entries and reports the first problem in a message box.
 * copyFromCtrl writes every control back into an options object; on a bad number it keeps the
 * previous value, so verifyData is meant to run first.
 */
package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Panel des options de lancement d'ARALIA. */
public class PanelAraliaOptions extends JPanel {

  /** Options sur la probabilité du top. */
  JCheckBox _ctrlProba;

  /** Panel
   * 
   * @see PanelTimeSelection */
  PanelTimeSelection _ctrlProbaTimes;

  /** Option de sortie des probabilités de chaque feuille. */
  JCheckBox _ctrlProbaLeaves;

  /** Option de sortie des coupes minimales. */
  JCheckBox _ctrlCuts = new JCheckBox(ResAralia.getString("DLG_CUTS"));

  /** Libellé de la liste déroulante des algorthmes. */
  JLabel _lblCutsAlgo;

  /** Liste déroulante des algorithmes de calcul des coupes minimales. */
  JComboBox _ctrlCutsAlgo;

  /** Option de calcul tronqué des coupes minimales. */
  JCheckBox _ctrlCutsTrunc;

  /** Liste déroulante des ordres de troncature. */
  JComboBox _ctrlCutsTruncOrders;

  /** Option de sortie des nombre de coupes minimales par ordre. */
  JCheckBox _ctrlCutsOrders;

  /** Option de sortie des coupes minimales. */
  JCheckBox _ctrlCutsProducts;

  /** Option de tri des coupes minimales par ordre. */
  JCheckBox _ctrlCutsProductsOrder;

  /** Option de sortie des probabilités des coupes minimales. */
  JCheckBox _ctrlCutsProductsProba;

  /** Libellé de la zone de saisie de l'instant de calcul des probabilités d'une coupe. */
  JLabel _lblCutsProductsTime;

  /** Instant de calcul des probabilités d'une coupe. */
  JTextField _ctrlCutsProductsTime;

  /** Libellé de choix du format d'écriture du fichier de sortie.
   * 
   * @see #_ctrlFormat */
  JLabel _lblFormat;

  /** Liste déroulante du format d'écriture du fichier de sortie. */
  JComboBox _ctrlFormat;

  /**
   * Builds the layout and wires each toggle to the change* method that recomputes which dependent
   * controls are enabled.
   */
  public PanelAraliaOptions() throws HeadlessException {
    super(new GridBagLayout());
    // Calcul des coupes
    JPanel cutsPanel = new JPanel(new GridBagLayout());

    _lblCutsAlgo = new JLabel(ResAralia.getString("DLG_CUTS_ALGO"));
    _ctrlCutsAlgo = new JComboBox();
    _ctrlCutsAlgo.addItem(MCSAlgo.ZQC);
    _ctrlCutsAlgo.addItem(MCSAlgo.ZPI);
    _ctrlCutsAlgo.addItem(MCSAlgo.pBDD);
    _ctrlCutsAlgo.setEditable(false);
    // ZQC is the initial algorithm; copyToCtrl replaces it later.
    _ctrlCutsAlgo.setSelectedIndex(0);
    // Changing the algorithm must re-run changeCutsOptions, because choosing pBDD forces
    // truncation on and locks it.
    _ctrlCutsAlgo.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        changeCutsOptions();
      }
    });
    cutsPanel.add(_lblCutsAlgo, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(10, 5, 5, 5), 0, 0));

    cutsPanel
        .add(_ctrlCutsAlgo, new GridBagConstraints(1, 0, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(10, 5, 5, 5), 0, 0));

    _ctrlCutsTrunc = new JCheckBox(ResAralia.getString("DLG_CUTS_TRUNCATED"));
    _ctrlCutsTruncOrders = new JComboBox();
    // Offers orders 1 to 12. The box is editable, so other values can be typed in; verifyData then
    // requires a positive integer.
    for (int i = 1; i < 13; i++)
      _ctrlCutsTruncOrders.addItem(i);
    _ctrlCutsTruncOrders.setEditable(true);
    // Toggling truncation re-evaluates the cut options, since the order box is enabled only when
    // cuts and truncation are both checked.
    _ctrlCutsTrunc.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        changeCutsOptions();
      }
    });
    cutsPanel.add(_ctrlCutsTrunc, new GridBagConstraints(0, 1, 1, 1, 0, 0, //
        GridBagConstraints.WEST, GridBagConstraints.NONE, //
        new Insets(5, 5, 5, 5), 0, 0));
    cutsPanel.add(_ctrlCutsTruncOrders, new GridBagConstraints(1, 1, 1, 1, 100, 0, //
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
        new Insets(5, 5, 5, 5), 0, 0));
    _ctrlCutsOrders = new JCheckBox(ResAralia.getString("DLG_CUTS_ORDERS"));
    cutsPanel.add(_ctrlCutsOrders, //
        new GridBagConstraints(0, 2, 2, 1, 0, 0, //
            GridBagConstraints.WEST, GridBagConstraints.NONE, //
            new Insets(5, 0, 0, 0), 0, 0));

    _ctrlCutsProducts = new JCheckBox(ResAralia.getString("DLG_CUTS_PRODUCTS"));
    JPanel productsPanel = new JPanel(new GridBagLayout());
    _ctrlCutsProductsOrder = new JCheckBox(ResAralia.getString("DLG_CUTS_PRODUCTS_ORDER"));
    productsPanel.add(_ctrlCutsProductsOrder, //
        new GridBagConstraints(0, 0, 2, 1, 100, 100, //
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
            new Insets(0, 0, 0, 0), 0, 0));
    _ctrlCutsProductsProba = new JCheckBox(ResAralia.getString("DLG_CUTS_PRODUCTS_PROBA"));
    productsPanel.add(_ctrlCutsProductsProba, //
        new GridBagConstraints(0, 1, 2, 1, 100, 100, //
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
            new Insets(0, 0, 0, 0), 0, 0));

    _lblCutsProductsTime = new JLabel(ResAralia.getString("DLG_CUTS_PRODUCTS_TIME"));
    productsPanel.add(_lblCutsProductsTime, //
        new GridBagConstraints(0, 2, 1, 1, 100, 100, //
            GridBagConstraints.WEST, GridBagConstraints.NONE, //
            new Insets(0, 10, 0, 5), 0, 0));
    _ctrlCutsProductsTime = new JTextField(5);
    productsPanel.add(_ctrlCutsProductsTime, //
        new GridBagConstraints(1, 2, 2, 1, 100, 100, //
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, //
            new Insets(0, 0, 0, 0), 0, 0));

    // Both the probability checkbox and the products checkbox feed the same refresh, because the
    // time field depends on both.
    _ctrlCutsProductsProba.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e) {
        changeCutsProductsOptions();
      }
    });
    _ctrlCutsProducts.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e) {
        changeCutsProductsOptions();
      }
    });
    JPanel panel = new JPanel(new ToggleBorderLayout());
    // The products checkbox is configured as the toggle for productsPanel, which holds the order,
    // probability and time controls.
    ToggleBorderLayout.configure(panel, _ctrlCutsProducts, productsPanel);
    cutsPanel.add(panel, //
        new GridBagConstraints(2, 0, 1, 3, 0, 0, //
            GridBagConstraints.WEST, GridBagConstraints.NONE, //
            new Insets(0, 10, 0, 0), 0, 0));

    // The top-level cuts checkbox governs every cut control, so it triggers the full cut refresh,
    // which cascades to the product options.
    _ctrlCuts.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e) {
        changeCutsOptions();
      }
    });
    JPanel panel1 = new JPanel(new ToggleBorderLayout());
    ToggleBorderLayout.configure(panel1, _ctrlCuts, cutsPanel);
    add(panel1, //
        new GridBagConstraints(0, 0, 2, 1, 100, 0, //
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //
            new Insets(5, 5, 5, 5), 0, 0));

    // Probabilité du top événement
    _ctrlProba = new JCheckBox(ResAralia.getString("DLG_PROBABILITY"));
    // The probability section holds the time selection panel in the centre and the per-leaf
    // probability checkbox below it.
    JPanel probaPanel = new JPanel(new BorderLayout());
    _ctrlProbaTimes = new PanelTimeSelection();
    _ctrlProbaTimes.create(false);
    _ctrlProbaTimes.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_PROBABILITY_TIME")));
    probaPanel.add(_ctrlProbaTimes, BorderLayout.CENTER);
    _ctrlProbaLeaves = new JCheckBox(ResAralia.getString("DLG_PROBABILITY_LEAVES"));
    probaPanel.add(_ctrlProbaLeaves, BorderLayout.SOUTH);
    _ctrlProba.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e) {
        changeProbaOptions();
      }
    });
    // The probability checkbox is configured as the toggle for probaPanel.
    JPanel panel2 = new JPanel(new ToggleBorderLayout());
    ToggleBorderLayout.configure(panel2, _ctrlProba, probaPanel);

    add(panel2, //
        new GridBagConstraints(0, 1, 2, 1, 100, 0, //
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, //
            new Insets(5, 5, 5, 5), 0, 0));

    // OUTPUT FORMAT
    _lblFormat = new JLabel(ResAralia.getString("DLG_FORMAT_LBL"));
    add(_lblFormat, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
        5, 5, 5), 0, 0));
    _ctrlFormat = new JComboBox();
    _ctrlFormat.addItem(EnumFormat.Aralia);
    _ctrlFormat.addItem(EnumFormat.XML);
    add(_ctrlFormat, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
        5, 5, 5), 0, 0));
    // Forwards the newly selected format to the changeFormat hook.
    _ctrlFormat.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        EnumFormat frm = (EnumFormat) _ctrlFormat.getSelectedItem();
        changeFormat(frm);
      }
    });
  }

  /**
   * Overridable hook called on each format change; this class does nothing with it.
   */
  protected void changeFormat(EnumFormat frm) {
    // rien à faire par défaut
  }

  /**
   * Enables the time selection and the leaf option only while top-event probability is checked.
   */
  protected void changeProbaOptions() {
    boolean selected = _ctrlProba.isSelected();
    _ctrlProbaTimes.setEnabled(selected);
    _ctrlProbaTimes.setEnabled(selected);
    _ctrlProbaLeaves.setEnabled(selected);
  }

  /**
   * With cuts unchecked, the algorithm, truncation and output controls are all disabled. If pBDD
   * is selected, truncation is checked and locked. Example: picking pBDD while truncation is off
   * turns it on, disables its checkbox and enables the order box. Switching back to ZQC re-enables
   * the checkbox but leaves it checked.
   */
  protected void changeCutsOptions() {
    boolean selected = _ctrlCuts.isSelected();
    _lblCutsAlgo.setEnabled(selected);
    _ctrlCutsAlgo.setEnabled(selected);
    _ctrlCutsTrunc.setEnabled(selected);
    if (selected) {
      MCSAlgo algo = (MCSAlgo) _ctrlCutsAlgo.getSelectedItem();
      if (algo == MCSAlgo.pBDD) {
        _ctrlCutsTrunc.setSelected(true);
        _ctrlCutsTrunc.setEnabled(false);
      }
    }
    // Truncation is read only after the pBDD rule may have forced it on.
    boolean trunc = _ctrlCutsTrunc.isSelected();
    _ctrlCutsTruncOrders.setEnabled(selected && trunc);
    _ctrlCutsOrders.setEnabled(selected);
    _ctrlCutsProducts.setEnabled(selected);
    // Cascades so that the product controls follow the new state of the cuts checkbox.
    changeCutsProductsOptions();
  }

  /**
   * Order and probability output need cuts and products checked. The time field also needs
   * probability checked; e.g. cuts on, products on, probability off disables only the time label
   * and field.
   */
  protected void changeCutsProductsOptions() {
    boolean cuts = _ctrlCuts.isSelected();
    boolean products = _ctrlCutsProducts.isSelected();
    boolean proba = _ctrlCutsProductsProba.isSelected();
    _ctrlCutsProductsOrder.setEnabled(cuts && products);
    _ctrlCutsProductsProba.setEnabled(cuts && products);
    _lblCutsProductsTime.setEnabled(cuts && products && proba);
    _ctrlCutsProductsTime.setEnabled(cuts && products && proba);
  }

  /**
   * Checks run in a fixed order. The first failure shows a message, moves focus to the offending
   * control and returns false.
   */
  protected boolean verifyData() {
    // At least one of probability or cuts must be requested.
    if (_ctrlProba.isSelected() == false && _ctrlCuts.isSelected() == false) { // vérification
      // obligatoire
      JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResAralia.getString("DLG_ERR"));
      _ctrlProba.requestFocus();
      return false;
    }

    if (_ctrlProba.isSelected()) {
      try {
        // The time panel reports a bad entry as a DialogException that carries the component to
        // focus.
        _ctrlProbaTimes.copyFromCtrl();
      } catch (DialogException e) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), e.getMessage());
        e._src.requestFocus();
        return false;
      }
    }

    if (_ctrlCuts.isSelected()) {
      // When cuts are requested, at least one of per-order counts or products must be selected.
      if ((_ctrlCutsOrders.isSelected() == false) && _ctrlCutsProducts.isSelected() == false) {
        JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResAralia.getString("DLG_CUTS_ERR"));
        _ctrlCutsOrders.requestFocus();
        return false;
      }

      // Coupes
      if (_ctrlCutsTrunc.isSelected()) {
        try {
          // The selected item is an Integer from the list or typed text, and toString covers both.
          // Values such as "0" or "abc" are rejected.
          int order = Integer.parseInt(_ctrlCutsTruncOrders.getSelectedItem().toString());
          if (order <= 0)
            throw new NumberFormatException();
        } catch (NumberFormatException e) {
          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResAralia.getString("DLG_CUTS_ERR_TRUNC"));
          _ctrlCutsTruncOrders.requestFocus();
          return false;
        }
      }
      if (_ctrlCutsProducts.isSelected() && _ctrlCutsProductsProba.isSelected()) {
        try {
          // The time is trimmed and must be a non-negative double: "-1" fails, while "0" and " 2.5
          // " pass.
          double time = Double.parseDouble(_ctrlCutsProductsTime.getText().trim());
          if (time < 0)
            throw new NumberFormatException();
        } catch (NumberFormatException e) {
          JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResAralia.getString("DLG_CUTS_ERR_TIME"));
          _ctrlCutsProductsTime.requestFocus();
          return false;
        }
      }
    }
    return true;
  }

  /** Recopie des informations du paramètre dans le panel d'ARALIA.
   * 
   * @param params
   *          Options d'ARALIA.
   * @see #copyFromCtrl(AraliaOptions) */
  public void copyToCtrl(AraliaOptions params) {
    // Setting each box can fire listeners midway, so the enabled states are recomputed explicitly
    // at the end.
    _ctrlProba.setSelected(params._proba);
    _ctrlProbaTimes.setComputeTimeSt(params._probaTimes);
    _ctrlProbaLeaves.setSelected(params._probaLeaves);

    _ctrlCuts.setSelected(params._cuts);
    _ctrlCutsTrunc.setSelected(params._cutsTrunc);
    _ctrlCutsTruncOrders.setSelectedItem(params._cutsTruncOrder);
    // Resets to index 0 before searching, so an algorithm not found in the list leaves ZQC
    // selected.
    _ctrlCutsAlgo.setSelectedIndex(0);
    for (int i = _ctrlCutsAlgo.getItemCount() - 1; i >= 0; i--) {
      MCSAlgo algo = (MCSAlgo) _ctrlCutsAlgo.getItemAt(i);
      if (algo == params._cutsAlgo) {
        _ctrlCutsAlgo.setSelectedIndex(i);
        break;
      }
    }
    _ctrlCutsOrders.setSelected(params._cutsOrders);
    _ctrlCutsProducts.setSelected(params._cutsProducts);
    _ctrlCutsProductsOrder.setSelected(params._cutsProductsOrder);
    _ctrlCutsProductsProba.setSelected(params._cutsProductsProba);
    // Shows the time in Double.toString form, e.g. 0 is displayed as "0.0".
    _ctrlCutsProductsTime.setText(Double.toString(params._cutsProductsTime));
    // An unmatched format leaves index 0, the Aralia text format.
    int idxSelect = 0;
    for (int i = _ctrlFormat.getItemCount() - 1; i >= 0; i--) {
      EnumFormat format = (EnumFormat) _ctrlFormat.getItemAt(i);
      if (params._format == format) {
        idxSelect = i;
        break;
      }
    }
    _ctrlFormat.setSelectedIndex(idxSelect);

    // Pushes the time values into the time panel's controls, then applies the enabling rules,
    // including forcing truncation on for pBDD.
    _ctrlProbaTimes.copyToCtrl();
    changeProbaOptions();
    changeCutsOptions();
  }

  /** Recopie des informations du panel d'ARALIA dans le paramètre.
   * 
   * @param params
   *          Options d'ARALIA.
   * @see #copyToCtrl(AraliaOptions) */
  public void copyFromCtrl(AraliaOptions params) {
    // Values are copied even from disabled controls, so options that are switched off keep their
    // last settings.
    params._proba = _ctrlProba.isSelected();
    params._probaTimes = _ctrlProbaTimes.getComputeTimeSt();
    params._probaLeaves = _ctrlProbaLeaves.isSelected();

    params._cuts = _ctrlCuts.isSelected();
    params._cutsAlgo = (MCSAlgo) _ctrlCutsAlgo.getSelectedItem();
    params._cutsTrunc = _ctrlCutsTrunc.isSelected();
    // A bad order keeps the previous _cutsTruncOrder. The stack trace is printed only when cuts
    // and truncation are both on, the only case where the value matters.
    try {
      int order = Integer.parseInt(_ctrlCutsTruncOrders.getSelectedItem().toString());
      if (order <= 0)
        throw new NumberFormatException();
      params._cutsTruncOrder = order;
    } catch (NumberFormatException e) {
      if (params._cuts && params._cutsTrunc) {
        e.printStackTrace();
      }
    }
    params._cutsOrders = _ctrlCutsOrders.isSelected();
    params._cutsProducts = _ctrlCutsProducts.isSelected();
    params._cutsProductsOrder = _ctrlCutsProductsOrder.isSelected();
    params._cutsProductsProba = _ctrlCutsProductsProba.isSelected();
    // Same rule as the order: an invalid or negative time keeps the old value and is reported only
    // when cut probabilities are requested.
    try {
      double time = Double.parseDouble(_ctrlCutsProductsTime.getText().trim());
      if (time < 0)
        throw new NumberFormatException();
      params._cutsProductsTime = time;
    } catch (NumberFormatException e) {
      if (params._cuts && params._cutsProducts && params._cutsProductsProba) {
        e.printStackTrace();
      }
    }
    // Stores the EnumFormat constant itself; AraliaTreatment later writes its getCode name.
    params._format = (EnumFormat) _ctrlFormat.getSelectedItem();
  }

}
