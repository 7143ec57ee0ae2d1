/*
 * Shows a criticity result as a scrollable table inside a titled border. The table model reads its
 * values from the result's criticity data and from the store, and formats them through the given
 * renderer. Cell renderers are registered per column class: OK/KO markers are coloured, Double
 * numbers are formatted, and probability strings are reformatted, with the raw value kept in the
 * tooltip. refresh() makes the table re-read the model.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResultTableModel;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanResult;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class CriticityResultPanel extends JPanel {

  /* model pour construction tableau */
  private final AbstractTableModel _model;

  private final ArborRenderer  _renderer;
  
  /**
   * The renderer is stored before the model is built because both the model and the cell renderers
   * below use it for number formatting.
   */
  public CriticityResultPanel( BooleanStore store, BooleanResult result, ArborRenderer renderer) {
    super(new GridBagLayout());
    this._renderer = renderer;
    this._model = new CriticityResultTableModelFromStore(
        result.getCriticityResult(),
        store, this._renderer);
    this.createPanel();
    this.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_CRITICITY")));
  }

  /**
   * Each renderer first calls super so the default selection colours and text are applied, and
   * then only adjusts the text, colour or tooltip.
   */
  private final void createPanel() {
    final JTable table = new JTable(this._model);
    // renderer
    table.setDefaultRenderer(CriticityResult.OKKO.class, new DefaultTableCellRenderer() {
      
      @Override
      public Component getTableCellRendererComponent(JTable tablee,
          Object value, boolean isSelected, boolean hasFocus, int row,
          int column) {
        super.getTableCellRendererComponent(tablee, value, isSelected,
            hasFocus, row, column);
        // A null cell keeps the empty default rendering, so no colour or tooltip is set for it.
        if (value == null) {
          return this;
        }
        // The markers are compared by identity as enum constants: KO is red, OK is green and NaN
        // is black.
        if (value == CriticityResult.OKKO.KO) {
          setForeground(Color.RED);
        } else if (value == CriticityResult.OKKO.OK) {
          setForeground(Color.GREEN);
        } else if (value == CriticityResult.OKKO.NaN) {
          setForeground(Color.BLACK);
        }
        this.setToolTipText(value.toString());
        return this;
      }
    });
    table.setDefaultRenderer(Number.class, new DefaultTableCellRenderer() {
      
      @Override
      public Component getTableCellRendererComponent(JTable tablee,
          Object value,
          boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(tablee, value, isSelected,
            hasFocus, row,
            column);
        // Numbers are left-aligned. Integer values, such as the order row, keep their plain
        // default text; only Doubles go through formatNumber, with the unformatted value shown in
        // the tooltip.
        setHorizontalAlignment(SwingConstants.LEFT);
        if (value == null || (value instanceof Integer)) {
          return this;
        }
        if (value instanceof Double) {
          setText(CriticityResultPanel.this._renderer.formatNumber((Double) value));
          this.setToolTipText(value.toString());
          return this;
        }
        return this;
      }
    });
    table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {
      
      @Override
      public Component getTableCellRendererComponent(JTable tablee,
          Object value, boolean isSelected, boolean hasFocus, int row,
          int column) {
        super.getTableCellRendererComponent(tablee, value, isSelected,
            hasFocus, row, column);
        if (value == null) {
          return this;
        }
        try {
          String valStr = value.toString();
          // A string with no '.' is not treated as a probability, so "12" stays as typed and its
          // tooltip is cleared.
          if (valStr.indexOf('.') == -1) {
            // on ne change rien car ce n'est pas une proba
            this.setToolTipText(null);
            return this;
          }
          // A '(' marks latent information, and the whole string is rewritten by the table model's
          // converter. Otherwise "0.001" is parsed and shown through formatProbability(0.001). In
          // both cases the tooltip keeps the raw string.
          if (valStr.indexOf('(') != -1) {
            // si la valeur contient des informations latentes, on modifie l'affichage du texte
            String newValStr = CriticityResultTableModel.convertLatentInformations(valStr, CriticityResultPanel.this._renderer);
            setText(newValStr);
            this.setToolTipText(valStr);
          } else {
            double d = Double.parseDouble(valStr);
            setText(CriticityResultPanel.this._renderer.formatProbability(d));
            this.setToolTipText(valStr);
          }
        } catch (NumberFormatException e) {
          return this;
        }
        return this;
      }
    });
    // construction
    this.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
  }

  public void refresh() {
    this._model.fireTableDataChanged();
  }
}
