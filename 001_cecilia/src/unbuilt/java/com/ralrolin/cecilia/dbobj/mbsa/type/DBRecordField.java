package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * One field of a structure/record/link type: name, type, direction, optional cross field and
 * internal id.
 */
public class DBRecordField {

  // Nom du champs
  private String _name;
  // type du champs
  private AltaType _type;

  /**
   * Labels are read from the resource bundle when the enum is loaded.
   */
  public static enum Direction
  {
    NORMAL(ResMsgVoc.getString("VOC_NORMAL")),
    INVERSE(ResMsgVoc.getString("VOC_INVERSE"));

    private Direction(String label)
    {
      this._label = label;
    }

    public String getLabel()
    {
      return this._label;
    }

    String _label;

    public static class SpecificTableCellRenderer extends DefaultTableCellRenderer
    {
      public SpecificTableCellRenderer()
      {
        super();
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
      }
      
      @Override
      public Component getTableCellRendererComponent(
          JTable table, Object value,
          boolean isSelected, boolean hasFocus,
          int row, int column)
      {
        // Draws the localized label instead of the constant name; other values keep the default
        // text.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Direction) {
          this.setText(((Direction) value).getLabel());
        }
        return this;
      }
    }

    public static class SpecificListCellRenderer extends DefaultListCellRenderer
    {
      public SpecificListCellRenderer()
      {
        super();
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
      }
      
      @Override
      public Component getListCellRendererComponent(JList<?> list,
                                                    Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus)
      {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof Direction) {
          this.setText(((Direction) value).getLabel());
        }
        return this;
      }
    }
  }
  
  // ID interne du champs
  long _id = -1;
  // Sens du champ entrant ou sortant
  private Direction _direction = Direction.NORMAL;
  // Nom du champ associé pour créer une ref bi directionnelle
  private String _crossField = "";

  // ensemble des variables à simuler dans le stepper
  private ViewVariable _simulVar = null;

  // indique si les liens apparaissent dans le diagramme
  // On a comme valeur : vrai/faux
  private boolean _fieldToDisplay;

  /** Construction d'un objet champs pour un type structure/records/lien
   * @param name nom du champs
   * @param type type associé à ce champs
   */
  public DBRecordField(String name, AltaType type)
  {
    this._name = name;
    this._type = type;
    this._fieldToDisplay = false;
  }

  /**
   * The copy keeps the id and copies the type, but it does not carry the simulation variable.
   */
  public DBRecordField getCopy()
  {
    DBRecordField copy = new DBRecordField(this._name, this._type.getCopy());
    copy.setDirection(this._direction);
    copy.setCrossField(this._crossField);
    copy.setLinkToDisplay(this.isLinkToDisplay());
    copy.setID(this.getID());
    return copy;
  }

  @Override
  public String toString()
  {
    return this._name;
  }

  /**
   * The id, the display flag and the simulation variable are ignored, so two fields differing only
   * in those are equal.
   */
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
      return false;
    else if (obj == this)
      return true;
    else if (!(obj instanceof DBRecordField))
      return false;
    else {
      DBRecordField other = (DBRecordField) obj;
      if (!other.getName().equals(this._name))
        return false;
      if (!other.getType().equals(this._type))
        return false;
      if (other.getDirection() != this._direction)
        return false;
      if (!other.getCrossField().equals(this._crossField))
        return false;

      return true;
    }
  }

  @Override
  public int hashCode()
  {
    // Uses the same members as equals. An empty cross is skipped, so it changes nothing, and
    // hashing assumes a non-null name and type.
    int hash = this._name.hashCode();
    if (this._crossField.length() > 0)
      hash = (7 * hash) + this._crossField.hashCode();
    hash = (5 * hash) + this._type.hashCode();
    hash = (3 * hash) + this._direction.hashCode();
    return hash;
  }

  /** Obtient le nom du champ
   * à ce nom correspond la valeur dans la définition
   * @return nom du champs utilisable
   */
  public String getName()
  {
    return this._name;
  }

  public DBRecordField setName(String name)
  {
    this._name = name;
    return this;
  }

  /** Obtient le type du champ
   * @return type du champs
   */
  public AltaType getType()
  {
    return this._type;
  }

  public DBRecordField setType(AltaType type)
  {
    this._type = type;
    return this;
  }

  /** Identifiant interne du champs
   */
  public long getID()
  {
    return this._id;
  }

  public DBRecordField setID(long id)
  {
    this._id = id;
    return this;
  }

  /** Sens du champ
   * @return sens du champ
   */
  public Direction getDirection()
  {
    return this._direction;
  }

  public DBRecordField setDirection(Direction direction)
  {
    this._direction = direction;
    return this;
  }

  /** Obtient le nom du champ associé au sens inverse permettant de réaliser un lien bi-directionel
   * @return le nom du champ associé au sens inverse
   */
  public String getCrossField()
  {
    return this._crossField;
  }

  /**
   * An empty string means no cross; null would break the isEmpty and equals calls made on crosses
   * elsewhere.
   */
  public DBRecordField setCrossField(String crossFieldName)
  {
    this._crossField = crossFieldName;
    return this;
  }

  /** Obtient la variable de simulation liée à ce champs lors de l'appel type record dans un diagram.
   * @return la variable qui sera utilisée lors de la simulation, l'utilisation de visualisation est différente l'objet aura une version pertinente de la variable à visualiser
   */
  public ViewVariable getSimulVar()
  {
    return this._simulVar;
  }

  /** Permet d'associer les variables à simuler dans le stepper lié à ce champs
   * @param var variable à simuler ou null
   */
  public DBRecordField setSimulVar(ViewVariable var)
  {
    this._simulVar = var;
    return this;
  }

  /**
   * Only checks self-cross and type equivalence; direction and existing pairings are not checked
   * here. A null crossField argument throws.
   */
  public boolean canBeCrossWith(DBRecordField crossField)
  {
    // on ne peut pas être en cross avec lui-même
    if (crossField == this) {
      return false;
    }
    // On peut faire un cross avec tous ceux qui ont un type équivalent.
    if (this.getType().equivalents(crossField.getType())) {
      return true;
    }

    return false;
  }

  public boolean isLinkToDisplay()
  {
    return this._fieldToDisplay;
  }

  public void setLinkToDisplay(boolean toDisplay)
  {
    this._fieldToDisplay = toDisplay;
  }

  public String getAbstract()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_TYPE"), _type.getAbstract()));
    sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_SENS"), _direction.getLabel()));
    sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_CROSS"), _crossField));
    return sb.toString();
  }
  
}
