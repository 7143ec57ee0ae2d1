/*
 * Holds one reference from a database folder to an entity value and one of its attributes, with an
 * id, name and value for each. It can also carry any number of extra named columns. The reference
 * is built fully through the public constructor, after which only the folder, the attribute value
 * and the extra columns change. toString lays every field out on tab-indented lines for reading.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.db.DBFolder;

import java.util.ArrayList;
import java.util.List;

public class ExternalFmeaReference 
{
  protected DBFolder _dbFolder;

  protected String _fmeaEntId;
  protected String _fmeaEntName;
  protected String _fmeaEntValue;

  protected String _fmeaAttId;
  protected String _fmeaAttName;
  protected Object _fmeaAttValue;

  /**
   * addColumn appends to all three lists at once, so they keep the same length, and one index
   * reads a column's key, name and value together.
   */
  protected List columnKeys = new ArrayList();
  protected List columnNames = new ArrayList();
  protected List columnValues = new ArrayList();
  
  /**
   * 
   * @param dbFolder
   * @param fmeaEntId
   * @param fmeaEntName
   * @param fmeaEntValue
   * @param fmeaAttId
   * @param fmeaAttName
   * @param fmeaAttValue
   */
  public ExternalFmeaReference(DBFolder dbFolder,
                                String fmeaEntId,
                                String fmeaEntName,
                                String fmeaEntValue,
                                String fmeaAttId,
                                String fmeaAttName,
                                Object fmeaAttValue)
  {
    _dbFolder = dbFolder;

    _fmeaEntId = fmeaEntId;
    _fmeaEntName = fmeaEntName;
    _fmeaEntValue = fmeaEntValue;

    _fmeaAttId = fmeaAttId;
    _fmeaAttName = fmeaAttName;
    _fmeaAttValue = fmeaAttValue;
  }

  /**
   * New ArrayLists are built from the source's lists, so adding a column to the copy leaves the
   * original's columns unchanged. The folder object and the elements inside the lists are shared.
   */
  private ExternalFmeaReference(ExternalFmeaReference ref){
    _dbFolder = ref._dbFolder;

    _fmeaEntId = ref._fmeaEntId;
    _fmeaEntName = ref._fmeaEntName;
    _fmeaEntValue = ref._fmeaEntValue;

    _fmeaAttId = ref._fmeaAttId;
    _fmeaAttName = ref._fmeaAttName;
    _fmeaAttValue = ref._fmeaAttValue;

    columnKeys = new ArrayList(ref.columnKeys);
    columnNames = new ArrayList(ref.columnNames);
    columnValues = new ArrayList(ref.columnValues);
  }

  public ExternalFmeaReference getCopy(){
    return new ExternalFmeaReference(this);
  }

  /*
   *  Access and updates
   */

  public String getFmeaAttId()
  {
    return _fmeaAttId;
  }

  public String getFmeaAttName()
  {
    return _fmeaAttName;
  }

  public String getFmeaEntId()
  {
    return _fmeaEntId;
  }

  public String getFmeaEntName()
  {
    return _fmeaEntName;
  }

  public String getFmeaEntValue()
  {
    return _fmeaEntValue;
  }

  public DBFolder getDBFolder()
  {
    return _dbFolder;
  }
  
  public Object getFmeaAttValue()
  {
    return _fmeaAttValue;
  }

  public void setFmeaAttValue(Object fmeaAttValue)
  {
    _fmeaAttValue = fmeaAttValue;
  }
  
  
  public void setDBFolder(DBFolder dbFolder){
    _dbFolder = dbFolder;
  }

  /*
   * Extra columns access
   */
  public void addColumn(String key, String name, String value){
    columnKeys.add(key);
    columnNames.add(name);
    columnValues.add(value);
  }

  public int getcolumnCount(){
    return columnKeys.size();
  }

  /**
   * index runs from 0 to getcolumnCount()-1. Outside that range the list throws
   * IndexOutOfBoundsException. The same holds for the name and value getters below.
   */
  public String getColumnKey(int index){
    return (String)columnKeys.get(index);
  }

  public String getColumnName(int index){
    return (String)columnNames.get(index);
  }

  public String getColumnValue(int index){
    return (String)columnValues.get(index);
  }

  // ---------------------------------------------------------------------
  //
  // toString
  //
  // ---------------------------------------------------------------------
  public String toString(){
    // Example for folder path F, entity Part[12]=P1, attribute Weight[3]=2.5 and one extra column
    // k, n, v. The first line is xtFmeaRef:F. Tab-indented lines Part[12]=P1 and Weight[3]=2.5
    // follow, then ExtraColumn=1, then k, n and v separated by tabs. A null folder prints <?> in
    // place of the path.
    StringBuilder buffer = new StringBuilder();

    buffer.append("xtFmeaRef:");
    if (_dbFolder != null){
      buffer.append(_dbFolder.getRefPath());
    }
    else{
      buffer.append("<?>");
    }

    buffer.append("\n\t");
    buffer.append(_fmeaEntName).append("[").append(_fmeaEntId).append("]=").append(_fmeaEntValue);

    buffer.append("\n\t");
    buffer.append(_fmeaAttName).append("[").append(_fmeaAttId).append("]=").append(_fmeaAttValue);

    if (getcolumnCount() > 0){
      buffer.append("\nExtraColumn=").append(getcolumnCount());
      for (int i=0; i<getcolumnCount(); i++){
        buffer.append("\n\t").append(getColumnKey(i)).append("\t").append(getColumnName(i)).append("\t").append(getColumnValue(i));
      }
    }

    return buffer.toString();
  }
}
