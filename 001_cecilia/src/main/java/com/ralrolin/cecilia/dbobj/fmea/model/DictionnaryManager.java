/*
 * Contract for a registry of dictionaries addressed by name. It offers lookup, replacing the whole
 * set, adding, and removing by name, and writes XML to a buffered writer or to an Appendable with
 * indentation.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;
import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Interface managing Dictionnary
 */
public interface DictionnaryManager
{
  public Collection<Dictionnary> getDictionnaries();
  public Dictionnary getDictionnary(String name);
  public void setDictionnaries(Collection<Dictionnary> dictionnaries);
  public void addDictionnary(Dictionnary dico);
  public void removeDictionnary(String name);
  public void writeXML(FmeaBufferedWriter w) throws IOException;
  public Object readXML(Element node);
  public void toXML(Appendable out, String indent) throws IOException;
}
