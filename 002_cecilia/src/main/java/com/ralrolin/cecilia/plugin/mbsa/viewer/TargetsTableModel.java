/*
 * Table model over TargetModel rows that takes its columns from a template row, _defTgt. New and
 * loaded rows are clones of the template, so they share its stepper and file filter, and the
 * template also verifies loaded values. Cell reads, writes and error checks are passed to the row;
 * filter and output type changes are pushed to every row and then to the template.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.swing.table.ArrayTableModel;
import com.ralrolin.cecilia.core.swing.table.TableModelWithError;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TargetsTableModel extends ArrayTableModel<TargetModel> implements TableModelWithError
{
    protected TargetModel _defTgt;
    /**
     * Output type given to rows on load; it is 0 (TGT) until refreshOutputType is called.
     */
    protected int         _outputType;
    
    public static final String XML_ELEMENT_TARGETS = "targets";
    public static final String XML_ELEMENT_TARGET = "target";
    
    public TargetsTableModel(TargetModel defTgt)
    {
        _defTgt = defTgt;
    }
    
    
    // Informations to View //
    public int getColumnCount()
    {
      return _defTgt.getColumnCount();
    }
    
    public Class<?> getColumnClass(int c)
    {
      return _defTgt.getColumnClass(c);
    }
    
    public String getColumnName(int c)
    {
      return _defTgt.getColumnName(c);
    }
    
        
    // Informations to Editor //
    public Object getValueAt(int r, int c)
    {
      TargetModel tgt = getItemAt(r);
      return tgt.getValueAt(c);
    }
    
    public void setValueAt(Object item, int r, int c)
    {
      TargetModel tgt = getItemAt(r);
      // An update event is fired only when the row accepted the value.
      if (tgt.setValueAt(item, c))
        fireTableRowsUpdated(r,r);
    }
    
    // Edition //
    public boolean isCellEditable(int r, int c)
    {
      if (!_editable) return false;
      
      TargetModel tgt = getItemAt(r);
      return tgt.isCellEditable(c);
    }
    
    // Error //
    public boolean withError()
    {
        Iterator<TargetModel> i = getData().iterator();
        while (i.hasNext())
        {
          TargetModel var = i.next();
          if (var.withError())
            return true;
        }
        return false;
    }
    
    public boolean withError(int row, int column)
    {
      TargetModel tgt = getItemAt(row);
      // Column -1 asks for the state of the whole row.
      if (column == -1)
        return tgt.withError();
      else
        return tgt.withError(column);
    }
    
    
    // Structure editor //
    protected TargetModel createTarget(TargetModel obj)
    {
        // A null row is replaced by a clone of the template; a given row is added as is.
        if (obj != null)
            return obj;
        else
            return (TargetModel)_defTgt.clone();
    }
    
    public void addData(TargetModel obj)
    {
        obj = createTarget(obj);
      super.addData(obj);
    }
    
    public void insertData(TargetModel obj, int idx)
    {
        obj = createTarget(obj);
      super.insertData(obj, idx);
    }
    
    public void changeData(TargetModel obj)
    {
      int idx = getData().indexOf(obj);
      if (idx >= 0)
        fireTableRowsUpdated(idx,idx);
    }
    
    // Save //
    public void save(IndentWriter out) throws IOException
    {
      out.write("<"); out.write(XML_ELEMENT_TARGETS); out.write(">\n");
            
      Iterator<TargetModel> i = getData().iterator();
      out.addIndent(1);
      while (i.hasNext())
      {
          TargetModel tgt = i.next();
          tgt.save(out);
      }
      out.addIndent(-1);
      out.write("</"); out.write(XML_ELEMENT_TARGETS); out.write(">\n");
    }
    
    // Load //
    public void load(Element elemTargets) throws IOException
    {
        List<TargetModel> list = new ArrayList<TargetModel>();
        // getElementsByTagName matches target elements at any depth below the given element, not
        // only direct children.
        NodeList childs = elemTargets.getElementsByTagName(XML_ELEMENT_TARGET);
        try
        {
            TargetModel tgt;
            for (int i=0; i<childs.getLength(); i++)
            {
                Node n = childs.item(i);
                if (n instanceof Element)
                {
                    Element xmlTgt = (Element)n;
                    tgt = (TargetModel)_defTgt.clone();
                    tgt.load(xmlTgt, _defTgt, _outputType);
                    list.add(tgt);
                }
            }
            
            // Rows are replaced only after every element loaded; any exception keeps the old rows
            // and is rethrown as an IOException whose message is the class name and message, e.g.
            // "java.lang.NullPointerException : <null>".
            setData(list);
            fireTableDataChanged();
        }
        catch (Exception e)
        {
          ResViewer.LOG.log(Level.WARNING, "Exception during read file target", e);
          StringBuffer sb = new StringBuffer(32);
          sb.append(e.getClass().getName());
          sb.append(" : ");
          String mess = e.getMessage();
          if (mess == null)
            sb.append("<null>");
          else
            sb.append(mess);
            
          throw new IOException(sb.toString());
        }   
    }
    
  // Default configuration //
  public void defineDefault(TargetModel target)
  {
    // The template takes the given row's values and shares its stepper and filter; existing rows
    // are unchanged.
    _defTgt.copy(target);
  }
  
  public void refreshFileFilter(DefaultFileFilter newFilter)
  {
    // The old filter comes from the template, which cloned rows share, so each row's assertion
    // holds; the template is switched last.
    DefaultFileFilter oldFilter = _defTgt.getFilter();
    for (int i=0; i<getRowCount(); i++)
    {
        TargetModel tgt = getItemAt(i);
        if (tgt.refreshFileFilter(oldFilter,newFilter))
            fireTableRowsUpdated(i,i);
    }
    _defTgt.refreshFileFilter(oldFilter,newFilter);
  }
    
    public void refreshOutputType(int type, boolean clearPath)
    {
      _outputType = type;
      
        // Every row fires an update, since its displayed path and editor depend on the type.
        for (int i=0; i<getRowCount(); i++)
        {
            TargetModel tgt = getItemAt(i);
          tgt.setOutputType(type,clearPath);
          fireTableRowsUpdated(i,i);
        }
        _defTgt.setOutputType(type,clearPath);
    }
}
