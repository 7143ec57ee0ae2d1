package com.ralrolin.cecilia.core.cecilia.stepper;

/**
 * Leaf for a single domain value; it has no children and getChildAt always returns null.
 */
public class ViewValue implements ViewNode {
  String    _value;

  public ViewValue(String value) {
    _value = value;
  }

  @Override
  public String getName() {
    return _value;
  }

  @Override
  public int getChildCount() {
    return 0;
  }

  @Override
  public ViewNode getChildAt(int idx) {
    return null;
  }

  @Override
  public boolean isFolder() {
    return false;
  }

  public int getDepth() {
    return 0;
  }

  @Override
  public String toString() {
    return getName();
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
