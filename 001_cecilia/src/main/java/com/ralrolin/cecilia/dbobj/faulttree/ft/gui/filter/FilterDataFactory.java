/*
 * Declares a class with no fields or methods, only its implicit default constructor.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.filter;

public class FilterDataFactory  {

}
