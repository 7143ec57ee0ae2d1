package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.w3c.dom.Element;

/**
 * FmeaColumnDefinition est la classe des definitions de colonne d'un tableau FMEA.
 * FmeaColumnDefinition is the class of the column definitions for the FMEA tables.<br>
 * Elle herite de la classe FmeaObject. (heritage des proprietes generales).
 * FmeaColumnDefinition inherits of FmeaObject.
 */
public class FmeaColumnDefinition extends FmeaObject implements FmeaSerializable, PropertyChangeListener
{
  private static final String PROP_FMEA_TABLE_COLUMN_STRING = "cecilia.fmea.TableColumnHorizontalAlignment.String";
  private static final String PROP_FMEA_TABLE_COLUMN_REFERENCE = "cecilia.fmea.TableColumnHorizontalAlignment.Reference";
  private static final String PROP_FMEA_TABLE_COLUMN_NUMBER = "cecilia.fmea.TableColumnHorizontalAlignment.Number";
  private static final String PROP_FMEA_TABLE_COLUMN_INTEGER = "cecilia.fmea.TableColumnHorizontalAlignment.Integer";
  private static final String PROP_FMEA_TABLE_COLUMN_DOUBLE = "cecilia.fmea.TableColumnHorizontalAlignment.Double";
  private static final String PROP_FMEA_TABLE_COLUMN_ENUMERATION = "cecilia.fmea.TableColumnHorizontalAlignment.Enumeration";


  /**
   * The static counter is shared across all column definitions, in the same way as the attribute
   * definition keys.
   */
  private static int count = 0;
  private static String prefix = "ColumnDefinition";

  private String _key;
  private String _name;
  private FmeaEntityDefinition _entityDef;
  private FmeaAttributeDefinition _attributeDef;

  protected FmeaGraphicPropertyCollection _graphicProperties;
  protected Formula _formula;

  public FmeaColumnDefinition(String key,
                              String name,
                              FmeaEntityDefinition entityDef,
                              FmeaAttributeDefinition attributeDef)
  {
    this._key = key;
    this._name = name;
    this._entityDef = entityDef;
    this._attributeDef = attributeDef;
    init();
  }

  protected void init()
  {
    // If the key is non-empty, it is assumed to start with "ColumnDefinition" followed by digits.
    // A shorter key throws StringIndexOutOfBoundsException, and other text throws
    // NumberFormatException.
    if (_key == null || _key.length() == 0)
    {
      // Si la clé est nulle, on la créé suivant le préfixe et le compteur.
      // If the key is null, create it.
      _key = prefix + (count++);
    }
    else
    {
      // Sinon on récupère la valeur du compteur.
      // Else get the value of the counter.
      int id = Integer.parseInt(_key.substring(prefix.length()));
      count = Math.max(id, count);
      count++;
    }

    _graphicProperties = new FmeaGraphicPropertyCollection();
    // The link flag follows whether an entity was given at construction. Later calls to
    // setEntityDefinition do not update it.
    this.setLinkToAttribute(_entityDef != null);

    FmeaAttributeDefinition.Type type = this.getColumnType();
    String align = null;
    // Reference is a subclass of String, so the String branch catches references first. Integer
    // and Double are subclasses of Number, so the Number branch catches them. The later branches
    // are therefore never reached.
    if (type instanceof FmeaAttributeDefinition.String)
    {
      align = System.getProperty(PROP_FMEA_TABLE_COLUMN_STRING); //$NON-NLS-1$
    }
    else if (type instanceof FmeaAttributeDefinition.Reference)
    {
      align = System.getProperty(PROP_FMEA_TABLE_COLUMN_REFERENCE); //$NON-NLS-1$
    }
    else if (type instanceof FmeaAttributeDefinition.Number)
    {
      align = System.getProperty(PROP_FMEA_TABLE_COLUMN_NUMBER); //$NON-NLS-1$
    }
    else if (type instanceof FmeaAttributeDefinition.Integer)
    {
      align = System.getProperty(PROP_FMEA_TABLE_COLUMN_INTEGER); //$NON-NLS-1$
    }
    else if (type instanceof FmeaAttributeDefinition.Double)
    {
      align = System.getProperty(PROP_FMEA_TABLE_COLUMN_DOUBLE); //$NON-NLS-1$
    }
    else if (type instanceof FmeaAttributeDefinition.Enumeration)
    {
      align = System.getProperty(PROP_FMEA_TABLE_COLUMN_ENUMERATION); //$NON-NLS-1$
    }

    // The alignment is taken from a system property only when that property is set, for example
    // through -D on the command line.
    if (align != null)
      _graphicProperties.putProperty(FmeaGraphicPropertyCollection.horizontalAlignment, align);

    // Changes to graphic properties are forwarded to this column's change notifier.
    _graphicProperties.getChangeNotifier().addChangeListener(_changeNotifier);
  }

  public String getKey()
  {
    return _key;
  }

  public String getName()
  {
    return _name;
  }

  public FmeaEntityDefinition getEntityDefinition()
  {
    return _entityDef;
  }

  public FmeaAttributeDefinition getAttributeDefinition()
  {
    return _attributeDef;
  }

  public FmeaGraphicPropertyCollection getGraphicProperties()
  {
    return _graphicProperties;
  }

  /**
   * This method returns the type of the column. The column type is defined by
   * the attribute definition associated with the column or, if no attribute is
   * associated with the column, by the double type.
   * @return The column type.
   */
  public FmeaAttributeDefinition.Type getColumnType()
  {
    // A column with no attribute is treated as double-typed.
    return _attributeDef == null ? FmeaAttributeDefinition.Double_2 : _attributeDef.getType();
  }

  /**
   * This method returns the object class of the column. The object class is
   * defined by the attribute definition associated with the column or, if no
   * attribute is associated with the column, by the Double class.
   * @return The column object class.
   */
  public Class getColumnClass()
  {
    return _attributeDef == null ? FmeaAttributeDefinition.Double_2.getClass() : _attributeDef.getType().getClass();
  }

  public Integer getColumnWidth()
  {
    return _graphicProperties.getInteger(FmeaGraphicPropertyCollection.width);
  }

  public void setName(String name)
  {
    this._name = name;
    _changeNotifier.changed(this);
  }

  public void setEntityDefinition(FmeaEntityDefinition entityDef)
  {
    this._entityDef = entityDef;
    _changeNotifier.changed(this);
  }

  public void setAttributeDefinition(FmeaAttributeDefinition attributeDef)
  {
    this._attributeDef = attributeDef;
    _changeNotifier.changed(this);
  }

  public boolean checkValue(Object value)
  {
    // This throws NullPointerException when no attribute definition is attached.
    return this.getAttributeDefinition().checkValue(value);
  }

  public boolean isLinkedToAttribute()
  {
    return _graphicProperties.getBoolean(FmeaGraphicPropertyCollection.link);
  }

  public void setLinkToAttribute(boolean link)
  {
    _graphicProperties.putBoolean(FmeaGraphicPropertyCollection.link, link);
  }

  /**
   * Get the <code>Formula</code> of this column.
   * @return The <code>Formula</code> or <code>null</code> if undefined.
   */
  public Formula getFormula()
  {
    return _formula;
  }

  /**
   * Set the <code>Formula</code> of this column.
   * When not <code>null</code>, its text is also stored in the graphic properties.
   * @param formula The <code>Formula</code>, or <code>null</code>.
   */
  public void setFormula(Formula formula)
  {
    this._formula = formula;
    // Setting a null formula clears the field but leaves the previously stored formula text in the
    // graphic properties.
    if (formula != null)
      _graphicProperties.putString(FmeaGraphicPropertyCollection.formula, formula.getText());
  }

  /*
   * (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.fmea.model.FmeaSerializable#writeXML(com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter)
   */
  public void writeXML(FmeaBufferedWriter w) throws IOException
  {
    w.incTabCount();
    w.write("<COLUMN_DEFINITION"); //$NON-NLS-1$
    w.write(" KEY=\"");
    w.write((this.getKey()==null)?"":this.getKey());
    w.write("\" NAME=\"");
    w.write(escapeAttribute(this.getName()));
    if (this.getEntityDefinition() != null)
    {
      w.write("\" ENTITY=\"");
      w.write(this.getEntityDefinition().getKey());
    }
    if (this.getAttributeDefinition() != null)
    {
      w.write("\" ATTRIBUTE=\"");
      w.write(this.getAttributeDefinition().getKey());
    }
    w.writeln("\">");

    _graphicProperties.writeXML(w);

    w.writeln("</COLUMN_DEFINITION>"); //$NON-NLS-1$
    w.decTabCount();
  }

  /*
   * (non-Javadoc)
   * @see com.ralrolin.cecilia.dbobj.fmea.model.FmeaSerializable#toXML(java.lang.Appendable, java.lang.String)
   */
  public void toXML(Appendable out, String indent) throws IOException {
    out.append(indent).append("<COLUMN_DEFINITION"); //$NON-NLS-1$
    out.append(" KEY=\"").append((getKey() == null)?"":getKey()).append("\"");
    out.append(" NAME=\"").append(escapeAttribute(this.getName())).append("\"");
    if (this.getEntityDefinition() != null)
      out.append(" ENTITY=\"").append(this.getEntityDefinition().getKey()).append("\"");
    if (this.getAttributeDefinition() != null)
      out.append(" ATTRIBUTE=\"").append(this.getAttributeDefinition().getKey()).append("\"");
    if (_graphicProperties.isEmpty())
      out.append("/>\n");
    else {
      out.append(">\n");
      _graphicProperties.toXML(out, indent + "  ");
      out.append(indent).append("</COLUMN_DEFINITION>\n");
    }
  }

public Object readXML(Element node) {
	return null;
}

  private static String escapeAttribute(String s)
  {
    if (s == null)
      return s;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public String toString()
  {
    return _name;
  }

  public void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("preferredWidth")){ //$NON-NLS-1$
      // Swing column width events are both stored as the column width, so either change is
      // persisted.
      _graphicProperties.put(FmeaGraphicPropertyCollection.width, evt.getNewValue());
    } else if (evt.getPropertyName().equals("width")){//$NON-NLS-1$
      _graphicProperties.put(FmeaGraphicPropertyCollection.width, evt.getNewValue());
    }
  }

  public FmeaColumnDefinition getCopy()
  {
    return (FmeaColumnDefinition)this.clone();
  }

  public Object clone()
  {
    // The constructor reruns init, which bumps the key counter again and resets the alignment and
    // link properties before the copies below overwrite them.
    FmeaColumnDefinition clone =
      new FmeaColumnDefinition(this._key, this._name, this._entityDef, this._attributeDef);
    clone._internalAttributes.putAll(this._internalAttributes);
    // The formula object is shared with the clone, not duplicated.
    clone._graphicProperties.putAll(this._graphicProperties);
    clone._formula = this._formula;
    return clone;
  }

  /**
   * The key is deliberately kept. Only the content is taken from colDef.
   */
  public void copy(FmeaColumnDefinition colDef)
  {
    this._name = colDef._name;
    this._internalAttributes.clear();
    this._internalAttributes.putAll(colDef._internalAttributes);
    this._graphicProperties.clear();
    this._graphicProperties.putAll(colDef._graphicProperties);
    this._entityDef = colDef._entityDef;
    this._attributeDef = colDef._attributeDef;
    this._formula = colDef._formula;
  }

}
