package com.ralrolin.cecilia.core.cecilia.stepper;

public interface ViewNode {
  /**
   * Name of node
   * 
   * @return Name of node
   */
  String getName();

  /**
   * Number of children in the node
   * 
   * @return Number of children (0 denote Variable or Transition)
   */
  int getChildCount();

  /**
   * Get i-th child
   * 
   * @param idx
   *            Number of child start by 0
   * @return i-th child
   */
  ViewNode getChildAt(int idx);

  /**
   * Is Folder
   * 
   * @return true when node is folder, can have children
   */
  boolean isFolder();

  /**
   * Depth of a node, used to order nodes.
   * 
   * @return return -3 for flow, -2 for variable, -1 for transition or event
   */
  int getDepth();

  /**
   * Check whether this node is an instance of the given type.
   * 
   * @param type
   *            type to check
   * @return true when a matching node is found
   */
  boolean findWithInstance(Class type);
}
