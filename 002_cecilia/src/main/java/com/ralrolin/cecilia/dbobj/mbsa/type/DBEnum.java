/*
 * Holds an enumerated type as an ordered list of value names, an optional color per name, and a
 * cached define text built from that list. The list and the colors are filled by copying another
 * DBEnum, by the handler from createXMLHandler, by a raw file read, or by the index-based edit
 * methods. Every path that changes the list clears the cached define so getValue rebuilds it.
 * toXML writes the values with their colors, writeAltaRicaDefine emits the define text, and
 * equivalents and getCompareConflict compare two enums by their values.
 */
package com.ralrolin.cecilia.dbobj.mbsa.type;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.log.DBLogsWrap;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.AltaFileHeader;
import com.ralrolin.cecilia.dbobj.mbsa.type.io.DBEnumHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.io.DBEnumReaderRaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultType;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import org.xml.sax.SAXException;

/**
 * Enumerate class. This class describes an enumerate type that will be translated into a Rica type.
 *
 */
public class DBEnum extends DBType {

  /**
   * System property: when set, enumerate types are compared by their values instead of by equality
   */
  public static final String PROP_DB_ENUM_EQUIVALENT = "cecilia.mbsa.dbenum.Equivalent";
  /**
   * Read once when the class loads; Boolean.getBoolean is true only when the property's text is
   * "true", ignoring case.
   */
  private static boolean __DBENUM_EQUIVALENT = Boolean.getBoolean(PROP_DB_ENUM_EQUIVALENT);
  /** List of values. */
  private List<String> _values = new ArrayList<>();
  /** Map of enumerate according to their color */
  private Map<String, Color> _mapEnumerateToColor = new LinkedHashMap<>();
  /** Cached define text */
  private String _define;

  /**
   * Constructor.
   * @param dbFolder Related folder
   */
  public DBEnum(DBFolder dbFolder) {
    super(dbFolder);
  }

  @Override
  public boolean equivalents(AltaType type) {
	    if (type == null) {
	      return false;
	    }
	    if (type == this) {
	      // Same
	      return true;
	    }
	    // Without the property, two DBEnum instances are equivalent only if equals holds; other
	    // AltaType kinds, or any type when the property is set, fall through to the value
	    // comparison.
	    if (!__DBENUM_EQUIVALENT && type instanceof DBEnum) {
		      return this.equals(type);
	    }
	    // Values
	    int s = _values.size();
	    if (type.getValueCount() != s) {
	      return false;
	    }
	    // Order is ignored: this [A, B] against [B, A] has equal counts and each of B and A is
	    // found, so the result is true.
	    for (int i = 0; i < s; i++) {
	      String elt = type.getValueAt(i);
	      if (!_values.contains(elt)) {
	        return false;
	      }
	    }
	    return true;
  }

  @Override
  public DBEnum getCopy() {
    DBEnum res = new DBEnum(_dbFolder);
    res.copy(this);
    return res;
  }

  @Override
  protected void copy(DBLogsWrap src) {
    super.copy(src);
    if (src instanceof DBEnum) {
      DBEnum type = (DBEnum) src;
      // The cached define is taken along with the values; the list and the map are refilled in
      // place, not replaced.
      _define = type._define;

      // Clear existing
      _values.clear();
      _values.addAll(type._values);

      // Colors
      _mapEnumerateToColor.clear();
      _mapEnumerateToColor.putAll(type._mapEnumerateToColor);
    }
  }

  /**
   * Copies the state of the argument into this instance.
   */
  public void update(DBEnum dst) {
    copy(dst);

  }

  @Override
  public short getFamilyFlag() {
    return 1;
  }

  @Override
  protected String getNature() {
    return "type.enumerated";
  }

  @Override
  public Collection<DBRelation> getUseRelations() {
    return Collections.emptyList();
  }

  @Override
  protected void toXML(Appendable outData, String indent) throws IOException {
    outData.append("<").append("cec.type.enum").append(">\n");

    // Enum
    for (int i = 0; i < _values.size(); i++) {
      outData.append("  <").append("enum.field");
      String enumerateName = _values.get(i);
      DBObjectXmlUtility.appendXML(outData.append(" ").append("value")
          .append("='"), enumerateName).append('\'');
      // Write the color of the enumerate if exists
      Color color = _mapEnumerateToColor.get(enumerateName);
      // Values without a color get no color attribute.
      if (color != null) {
        DBObjectXmlUtility.writeAttrColor(outData, "color", true, color);

      }
      outData.append("/>\n");
    }

    // ENd
    outData.append("</").append("cec.type.enum").append(">\n");

  }

  @Override
  protected SAXExtendedHandler createXMLHandler(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
    return new DBEnumHandlerXml(logMng, null) {
      @Override
      public void endDocument() throws SAXException {
        super.endDocument();
        // Consolide enums
        DBEnum.this._values.clear();
        DBEnum.this._define = null;
        DBEnum.this._values.addAll(getEnums());
        // Consolide colors of enumerates
        DBEnum.this._mapEnumerateToColor.clear();
        DBEnum.this._mapEnumerateToColor.putAll(getMapEnumerateToColor());
      }
    };
  }

  @Override
  public void readFromFile(String filename, CECFactory daoFactory, DBLogs.DBLogsManager logMng)
      throws IOException {
	  
    // Read file
    DBEnumReaderRaw enumReader = new DBEnumReaderRaw(_dbFolder, logMng);
    // Only a successful raw read replaces the values; colors stay as they were, and header
    // properties are applied to the folder.
    if (enumReader.readRaw(filename, daoFactory)) {
      // Read the enums
      _values.clear();
      _values.addAll(enumReader.getValues());
      _define = null;

      AltaFileHeader altaHeader = enumReader.getProperties();
      // Convert properties
      if (altaHeader != null) {
        altaHeader.convertToDBFolder(_dbFolder, daoFactory, logMng);
      }
    }
  }

  // ------------------------------------------------------
  // General methods
  // ------------------------------------------------------

  @Override
  public void writeAltaRicaDefine(Appendable out) throws IOException {
    super.writeAltaRicaDefine(out);
    // Write the values
    out.append(getValue());
    out.append(";\n");
  }

  /**
   * <p>
   * To set a color to a enumerate of the enume type
   * </p>
   * @param enumerate
   * @param color
   */
  public void setColorToEnumerate(String enumerate, Color color) {
    _mapEnumerateToColor.put(enumerate, color);

  }

  /**
   * get color of a enumerate
   * @param enumerate
   * @return color of the enumerate if exists, otherwise null
   */
  public Color getColorEnumerate(String enumerate) {
    return _mapEnumerateToColor.get(enumerate);
  }

  @Override
  public String getValue() {
    // Built lazily from _values and kept until a mutator clears _define.
    if (_define == null) {
      _define = AltaTypeEnum.toDefine(_values);
    }
    return _define;
  }

  @Override
  public String getDefaultValue() {
    // The first value, or null for an empty list.
    return _values.size() > 0 ? _values.get(0) : null;
  }

  @Override
  public int getValueCount() {
    return _values.size();
  }

  @Override
  public String getValueAt(int index) {
    return _values.get(index);
  }

  @Override
  public boolean valueExist(String value) {
    return _values.contains(value);
  }

  @Override
  public int getValueIndex(Object value) {
    return _values.indexOf(value);
  }

  public void setValueAt(String value, int idx) {
    // Retrieve old value
    String oldVal = _values.get(idx);
    Color colorEnumerate = _mapEnumerateToColor.get(oldVal);
    
    // Value
    _values.set(idx, value);
    // Change name for color
    _mapEnumerateToColor.remove(oldVal);
    // Moves the color to the new name: with On mapped to GREEN, setValueAt("Up", 0) over [On, Off]
    // maps Up to GREEN. An uncolored old name leaves the new name mapped to null.
    _mapEnumerateToColor.put(value, colorEnumerate);
    
   
    // Remove previous define
    _define = null;
  }

  /**
   * The default color follows the list size after the insert, not idx: the first value added gets
   * GREEN, the second RED, later ones BLACK, so inserting at 0 into [A] gives the new first value
   * RED. An existing color for the same name is overwritten.
   */
  public void addValue(String value, int idx) {
    // Value
    _values.add(idx, value);
    
    // Color
    if (_values.size() == 1) {
    	_mapEnumerateToColor.put(value, Color.GREEN);
    }else if (_values.size() == 2) {
    	_mapEnumerateToColor.put(value, Color.RED);
    }else {
    	_mapEnumerateToColor.put(value, Color.BLACK);
    }

    // Remove previous define
    _define = null;

  }

  /**
   * The color goes first because its key is read from the list before the value is removed; a bad
   * idx throws from get before anything changes.
   */
  public void removeValue(int idx) {
	// Remove color
	_mapEnumerateToColor.remove(_values.get(idx));
	  
    // Remove value
	_values.remove(idx);

    // Remove previous define
    _define = null;

  }

  @Override
  public DBComparaisons getCompareConflict(DAOFactory daoFactory, DBWrap wrap, boolean force) {
    DBComparaisons comparaisons = super.getCompareConflict(daoFactory, wrap, force);

    final DBEnum ref = this;
    // wrap must be a DBEnum; any other type fails this cast.
    final DBEnum toBeCompared = (DBEnum) wrap;

    // ---------- Local function for comparison -----------

    final Set<String> set = new HashSet<>();
    // Records one conflict for each value name seen for the first time across both enums; set
    // holds the names already reported.
    BiPredicate<DBEnum, Integer> pred = (dbenum, idx) -> {
      if (idx >= dbenum.getValueCount()) {
        return false;
      }

      String val = dbenum.getValueAt(idx);
      if (set.add(val)) {
        comparaisons.addConflict(new CompareResultType(ref, toBeCompared, val));
      }

      return !set.contains(val);
    };
    // ---------------------------------------------------

    // Check all max index
    for (int i = 0; (i < ref.getValueCount()) || (i < toBeCompared.getValueCount()); i++) {
      pred.test(ref, i);
      pred.test(toBeCompared, i);
    }
    return comparaisons;
  }

  @Override
  public String getAbstract() {
    // The folder's reference path serves as the summary text.
    return getDBFolder().getRefPath();
  }

}
