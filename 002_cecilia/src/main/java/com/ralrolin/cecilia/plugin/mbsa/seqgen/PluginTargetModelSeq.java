/*
 * Table row model for a target that adds a third column, SEQ, holding an integer order. The order
 * is edited through a combo box listing 1 up to one less than a system-property limit. The order
 * lives both in _order and as the combo selection at index order-1, and setValueAt, copy and load
 * update both. It is saved as an "order" attribute and substituted for "%order%" in file names.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.lib.util.io.IndentWriter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.DefaultFileFilter;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;

import java.io.IOException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.table.TableCellEditor;

import org.w3c.dom.Element;

public class PluginTargetModelSeq extends TargetModel {

  /**
   * Column index of the order column; getColumnCount reports three columns so this one is last.
   */
  public final static int SEQ = 2;

  public static final int PROP_DEF_PLUGIN_SEQGEN_ORDER_MAX = 10;
  public static final String PROP_PLUGIN_SEQGEN_ORDER_MAX = "cecilia.mbsa.plugin.seqgen.MaxOrder";

  protected int _order;
  protected JComboBox _cbb;

  public int getOrder() {
    return _order;
  }

  public void setFilter(DefaultFileFilter filter) {
    _filter = filter;
    if( _filter.getDefaultAccessory() == null) {
      JLabel lbl = new JLabel( ResSeqGen.getString("PRV_CMD_SEQ_FILTER"));
      _filter.setDefaultAccessory( lbl);
    }
  }

  public PluginTargetModelSeq( int order) {
    super();

    _order = order;
    _cbb = new JComboBox<Integer>();
    // Reads the limit from the system property, defaulting to 10, which gives combo items 1
    // through 9.
    int limit = Integer.getInteger( PROP_PLUGIN_SEQGEN_ORDER_MAX, PROP_DEF_PLUGIN_SEQGEN_ORDER_MAX);
    for( int i=1; i<limit; i++)
      _cbb.addItem( Integer.valueOf(i));
  }

  @Override
  public Object clone() {
    // Built with order 0, then copy overwrites the order and the combo selection from this
    // instance.
    PluginTargetModelSeq clone = new PluginTargetModelSeq( 0);
    clone.copy( this);
    return clone;
  }
  @Override
  protected void copy(TargetModel src) {
    super.copy( src);
    if( src instanceof PluginTargetModelSeq) {
      _order = ((PluginTargetModelSeq)src).getOrder();
      // The index is order-1, so order must lie between 0 and the number of items: 0 gives -1 and
      // clears the selection, while a larger value makes JComboBox throw IllegalArgumentException.
      _cbb.setSelectedIndex( _order -1);
    }
  }

  // COLONNES de la TABLE

  @Override
  public int getColumnCount() {
    return 3;
  }

  @Override
  public int getDefaultWidth(int c) {
    if( c==SEQ) return 150;
    return super.getDefaultWidth(c);
  }

  @Override
  public String getColumnName(int c) {
    if( c==SEQ)
      return ResSeqGen.getString("PRV_CMD_SEQ_ORDER");
    return super.getColumnName(c);
  }
  @Override
  public Class<?> getColumnClass(int c) {
    if( c==SEQ)
      return Integer.class;
    return super.getColumnClass(c);
  }

  @Override
  public TableCellEditor getEditor( int c) {
    if( c==SEQ)
      return new DefaultCellEditor( _cbb);
    return super.getEditor( c);
  }

  @Override
  public Object getValueAt(int c) {
    // Returns the combo selection, not _order, so after an order of 0 the cell value is null.
    if( c==SEQ)
      return _cbb.getSelectedItem();
    return super.getValueAt( c);
  }

  @Override
  public boolean setValueAt(Object o, int c) {
    if( c==SEQ) {
      if( o instanceof Integer) {
        _order = (Integer)o;
        _cbb.setSelectedIndex( _order -1);
        return true;
      }
      return false;
    }
    return super.setValueAt( o, c);
  }

  @Override
  public boolean withError(int c) {
    // An order below 1 marks the cell, and through withError() the whole row, as in error.
    if( c==SEQ)
      return _order < 1;
    return super.withError(c);
  }

  @Override
  public boolean withError() {
    return (_order<1) || super.withError( );
  }


  // Loading & saving

  public void saveProperties(IndentWriter xmlOut) throws IOException {
    super.saveProperties( xmlOut);
    xmlOut.write( " order=\"");
      xmlOut.write( Integer.toString(_order));
      xmlOut.write( "\"");
  }

  public void load( Element xmlTgt, TargetModel defTgt, int outputType) {
    super.load( xmlTgt, defTgt, outputType);

    String order = xmlTgt.getAttribute("order");
    if( order==null || order.isEmpty()) {
      // A missing or empty attribute defaults to order 3, while an unparsable one becomes 0, which
      // withError then reports.
      _order = 3;
      }
    else try {
      _order = Integer.parseInt( order);
    }
        catch (NumberFormatException e){
      _order = 0;
    }

    _cbb.setSelectedIndex( _order -1);
  }

  public String replaceTgt(String fileName) {
    fileName = super.replaceTgt(fileName);
    // Replaces every "%order%" literally, e.g. "seq_%order%.txt" with order 3 becomes "seq_3.txt".
    fileName = fileName.replaceAll("%order%", Integer.toString(_order));
    return fileName;
  }

}
