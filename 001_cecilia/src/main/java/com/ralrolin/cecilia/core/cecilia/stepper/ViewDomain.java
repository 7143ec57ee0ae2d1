package com.ralrolin.cecilia.core.cecilia.stepper;

import java.util.ArrayList;
import java.util.List;

public class ViewDomain implements ViewNode {
  List<ViewValue>   _values;
  int               _id;
  ViewRoot          _root;

  public ViewDomain(int id, ViewRoot root) {
    _id = id;
    _root = root;
    // Domain values come from the stepper; when it has none, ids 0, 1 and 2 get built-in
    // placeholders, and any other id stays empty.
    List<String> values = _root.getStepper().getValuesOfDomain(id);
    _values = new ArrayList<ViewValue>();
    if (values != null) {
      for (int i = 0; i < values.size(); i++) {
        _values.add(new ViewValue(values.get(i)));
      }
    } else {
      // Ids 1 and 2 hold a single placeholder value, which verifyValue returns for any parsable
      // number.
      switch (id) {
        case 0:
          _values.add(new ViewValue("false"));
          _values.add(new ViewValue("true"));
          break;
        case 1:
          _values.add(new ViewValue("[Int]"));
          break;
        case 2:
          _values.add(new ViewValue("[Float]"));
          break;
      }
    }
  }

  public int getDepth() {
    return 0;
  }

  @Override
  public String getName() {
    return "Domain [" + _id + "]";
  }

  @Override
  public int getChildCount() {
    return _values.size();
  }

  @Override
  public ViewNode getChildAt(int idx) {
    return _values.get(idx);
  }

  @Override
  public boolean isFolder() {
    return false;
  }

  @Override
  public String toString() {
    // Ids 0, 1 and 2 print a fixed type name; other domains print their values, e.g. "{a,b,c}", or
    // "{}" when empty.
    switch (_id) {
      case 0:
        return "bool";
      case 1:
        return "int";
      case 2:
        return "float";
      default:
        StringBuilder buffer = new StringBuilder();
        buffer.append("{");
        for (int i = 0; i < _values.size(); i++) {
          if (i > 0)
            buffer.append(",");
          buffer.append(_values.get(i).getName());
        }
        buffer.append("}");
        return buffer.toString();
    }
  }

  public boolean isEnum() {
    // Only int and float domains are open-ended; bool and every other id are treated as
    // enumerations.
    return _id != 1 && _id != 2;
  }

  /**
   * Verify is the string is a valid value for the domain.
   * 
   * @param test
   *            The string to test. (Not null !)
   * @return The ViewValue object corresponding to the string.
   */
  public ViewValue verifyValue(String test) {
    // Numeric domains accept any text that parses and always return their single placeholder; if
    // the list is empty this throws instead of returning null.
    switch (_id) {
      case 1: // int
        try {
          @SuppressWarnings("unused")
          long val = Long.parseLong(test);
          return _values.get(0);
        } catch (NumberFormatException exc) {
          return null;
        }
      case 2: // Float
        try {
          @SuppressWarnings("unused")
          double val = Double.parseDouble(test);
          return _values.get(0);
        } catch (NumberFormatException exc) {
          return null;
        }
      default:
        // slow implementation. Better could be found using an HashMap
        for (int i = 0; i < _values.size(); i++) {
          ViewValue vv = _values.get(i);
          if (vv.getName().equals(test))
            return vv;
        }
        return null;
    }
  }

  /**
   * Check whether this node is an instance of the given type.
   * 
   * @param type
   *            type to check
   * @return true when this node is an instance of type
   */
  public boolean findWithInstance(Class type) {
    return type.isInstance(this);
  }
}
