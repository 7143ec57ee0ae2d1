/*
 * Keeps the dictionaries in one shared, lazily created instance, keyed by name in a sorted map, so
 * listing and XML output run in name order. On each addition, the store's own change notifier is
 * registered as a listener on that dictionary's notifier. An edit inside any dictionary therefore
 * marks the store as changed and passes on to the store's listeners. Adding, replacing and
 * removing dictionaries also notify directly.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

/**
 * Classe gérant les différents dictionnaires
 */
public class DictionnaryStore extends FmeaObject implements DictionnaryManager, FmeaSerializable
{
  private static DictionnaryStore __instance = null;

  /**
   * Table des dictionnaires
   */
  private Map<String, Dictionnary> _dictionnaries = new TreeMap<String, Dictionnary>();


  public static DictionnaryStore getInstance() {
    return __instance == null ? (__instance = new DictionnaryStore()) : __instance;
  }


  /**
   * Retourne le store des dictionnaires
   */
  public Collection<Dictionnary> getDictionnaries() {
    // This is the map's live values view in name order, so later additions and removals show
    // through it.
    return _dictionnaries.values();
  }

  /**
   * Affecte le store des dictionnaires
   */
  public void setDictionnaries(Collection<Dictionnary> dictionnaries) {
    // Existing entries are dropped first. If two new dictionaries share a name, only the later one
    // is kept.
    _dictionnaries.clear();

    Iterator<Dictionnary> i = dictionnaries.iterator();
    while (i.hasNext()) {
      Dictionnary dico = i.next();
      _dictionnaries.put(dico.getName(), dico);
      dico.getChangeNotifier().addChangeListener(_changeNotifier);
    }
    _changeNotifier.changed(this);
  }


  public Dictionnary getDictionnary(String name) {
    return _dictionnaries.get(name);
  }
  
  public void addDictionnary(Dictionnary dico){
    // A dictionary whose name is already present replaces the old entry under that name.
    _dictionnaries.put(dico.getName(), dico);
    dico.getChangeNotifier().addChangeListener(_changeNotifier);
    _changeNotifier.changed(this);
  }  

  public void removeDictionnary(String name){
    _dictionnaries.remove(name);
    _changeNotifier.changed(this);
  }  


  @Override
  public void writeXML(FmeaBufferedWriter w) throws IOException
  {
    Dictionnary dico;
    
    Iterator<Dictionnary> i = getDictionnaries().iterator();
    while (i.hasNext()){
      dico = i.next();
      dico.writeXML(w);
    }
  }

  @Override
  public void toXML(Appendable out, String indent) throws IOException 
  {
    Dictionnary dico;
    
    Iterator<Dictionnary> i = getDictionnaries().iterator();
    while (i.hasNext()){
      dico = i.next();
      dico.toXML(out, indent);
    }
  }

  @Override
  public Object readXML(Element node) 
  {
    return null;
  }


  
 
}
