/*
 * Stores named numeric entries as keys mapped to values, finds the key whose value is the nearest
 * one at or below a given number, and reads and writes DICTIONNARY/ENTRY XML. Two structures move
 * together. A list keeps keys in insertion order and drives iteration and XML output. A hash map
 * holds one value per key and drives lookups and counts. clear, put and remove update both, then
 * report to the inherited change notifier.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.dbobj.fmea.io.FmeaBufferedWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DefaultDictionnary extends FmeaObject  implements Dictionnary, FmeaSerializable {

  private String _name;
	private String _description;
	/**
	 * A key put twice appears twice here, so getKeys and both XML writers repeat it, while
	 * getCount, read from the map, counts it once.
	 */
	private List<String> _data = new ArrayList<String>();
  /**
   * Valeurs associées aux clés du dictionnaire
   */
  private Map map = new HashMap();


	public DefaultDictionnary(){
	}

	public DefaultDictionnary(String name, String description){
		_name = name;
		_description = description;
	}

  /**
   * Each element of entries must be a Map.Entry with a String key. The value is stored as given,
   * without conversion, so getThreshold later needs values that compare with Double.
   */
  public DefaultDictionnary(String name, String description, Collection entries){
    _name = name;
    _description = description;
    Iterator i = entries.iterator();
    while (i.hasNext())
    {
      Map.Entry entry = (Map.Entry)i.next();
      _data.add((String)entry.getKey());
      map.put(entry.getKey(), entry.getValue());    
    }
  }

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getDescriptionKey() {
		return _description;
	}

  /**
   * Returns the key of the largest value not above value. When value is below them all it returns
   * the smallest value's key, and on an empty dictionary it returns null. Example with low=1.0,
   * mid=5.0 and high=10.0 and a value of 7: the set is walked as 10, 5, 1. The test 7>=10 fails
   * and 7>=5 passes, so v is 5.0 and mid is returned. With a value of 0.5 no test passes, v stays
   * at 1.0, and low is returned.
   */
  @Override
  public String getThreshold(Object value)
  {
    Object v = null;

    // On vérifie que value soit bien un Double
    if (!(value instanceof Double))
    {
      // A non-Double such as the string "7" is converted through its text, giving 7.0. Text that
      // is not a number makes Double.valueOf throw NumberFormatException.
      value = Double.valueOf(value.toString());
    }

    Comparator comparator = new Comparator(){
      public int compare(Object o1, Object o2)
      {
        // Negating the natural order sorts the largest value first, so the first value that passes
        // the test below is the greatest one at or under value.
        return -((Comparable)o1).compareTo(o2);      
      }
    };
    // On ordonne les valeurs par ordre décroissant
    TreeSet threshold = new TreeSet(comparator);
    threshold.addAll(map.values());    
    
    // Puis on cherche la première valeur immédiatement inférieure
    Iterator i = threshold.iterator();
    while (i.hasNext())
    {
      v = i.next();
      if (((Comparable)value).compareTo(v)>=0)
      {
        break;
      }
    }

    // On recherche le seuil de valeur...
    i = map.keySet().iterator();
    while (i.hasNext())
    {
      Object key = i.next();
      // v is one of the map's own value objects, so this identity test finds a key that holds that
      // very instance.
      if (map.get(key)==v)
      {
        return key.toString();      
      }
    }
    return null;
  }

	@Override
	public Iterator getKeys() {
		return _data.iterator();
	}

  @Override
  public Set getEntries() 
  {
    // Because the entries come from a new HashMap, removing from the returned set leaves this
    // dictionary unchanged. The key and value objects themselves are shared.
    return new HashMap(map).entrySet();
  }
  


	@Override
	public Object getValue(Object key) {
    return map.get(key);
	}

    @Override
	public int getCount() {
    return map.size();
  }
    
  public void clear()
  {
    _data.clear();
    
    map.clear();
    _changeNotifier.changed(this);
  }

  public void put(Object key, Double value)
  {
    // A key that is not a String throws ClassCastException here, before anything is stored.
    _data.add((String)key);
    map.put(key, value);
    _changeNotifier.changed(this);
  }

  public void remove(Object key)
  {
    // Removes every occurrence from _data if the key was put more than once.
    while (_data.remove(key))
    {
    }
    map.remove(key);
    _changeNotifier.changed(this);
  }

  @Override
  public void writeXML(FmeaBufferedWriter w) throws IOException 
  {
    w.write("<DICTIONNARY");
    w.write(" NAME=\"" + escapeXml(getName()) + "\"");
    w.write(" DESCRIPTION=\"" + escapeXml(getDescriptionKey()) + "\"");
    w.write(">\n");
    
    Iterator i = getKeys();
    while (i.hasNext())
    {
      Object key = i.next();
      w.write("<ENTRY");
      // Keys and values are written with XML escaping of quotes, ampersands and angle brackets.
      w.write(" KEY=\"" + escapeXml(key) + "\"");
      w.write(" VALUE=\"" + escapeXml(getValue(key)) + "\"");
      w.write("/>\n");      
    } 
    
    w.write("</DICTIONNARY>\n");
  }

  public void writeXML(Writer outXML) throws IOException
  {
  }

  private static String escapeXml(Object o)
  {
    // A null turns into the text null. Ampersand is replaced first so the entities added by the
    // later replacements are not escaped again: a<b gives a&lt;b, not a&amp;lt;b.
    String s = String.valueOf(o);
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  @Override
  public void toXML(Appendable out, String indent) throws IOException 
  {
    out.append(indent).append("<DICTIONNARY");
    out.append(" NAME=\"" + escapeXml(getName()) + "\"");
    out.append(" DESCRIPTION=\"" + escapeXml(getDescriptionKey()) + "\"");
    out.append(">\n");
    
    Iterator i = getKeys();
    while (i.hasNext())
    {
      Object key = i.next();
      out.append(indent).append("  <ENTRY");
      out.append(" KEY=\"" + escapeXml(key) + "\"");
      out.append(" VALUE=\"" + escapeXml(getValue(key)) + "\"");
      out.append("/>\n");      
    } 
    
    out.append(indent).append("</DICTIONNARY>\n");    
  }

  @Override
  public Object readXML(Element node) 
  {
    String key; 
    Double value;
    
    _name = node.getAttribute("NAME");
    _description = node.getAttribute("DESCRIPTION");
    
    NodeList childs = node.getElementsByTagName("ENTRY");
    for (int i=0; i<childs.getLength(); i++)
    {
      Element entry = (Element)childs.item(i);
      key = entry.getAttribute("KEY");
      value = Double.valueOf(entry.getAttribute("VALUE"));
      
      _data.add(key);
      map.put(key, value);    
    }
    
    return null;  
  }
    
  /**
   * Reads one dictionary file into a new dictionary, then writes it to a second file after an XML
   * declaration. Each failure is reported by printing its stack trace.
   */
  public static void main(String[] args) 
  {
    // 0. Create dico
    // ..................
    File file1 = new File("E:\\cecilia_dev\\Cecilia4\\run\\fmea\\data\\dictionnary1.xml");
    File file2 = new File("E:\\cecilia_dev\\Cecilia4\\run\\fmea\\data\\dictionnary2.xml");
    Dictionnary dico = new DefaultDictionnary("Criticity dictionnary", "Dictionnary intended to enumerates ranges of criticity");    
    
    // 1. Loading of XML
    // ..................
    Document document = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
    factory.setValidating(false);
    factory.setIgnoringComments(true);
    factory.setIgnoringElementContentWhitespace(true);
    factory.setCoalescing(false);
    factory.setExpandEntityReferences(true);    
    
    try 
    {
      // Pas de résolution des entités externes
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      // Creation du document builder
      DocumentBuilder builder = factory.newDocumentBuilder();

      // Generation de l'objet Document
      document = builder.parse(file1);

      // Recuperation de l'element racine
      Element root = document.getDocumentElement();
      
      dico.readXML(root);
    }
    catch (ParserConfigurationException e) 
    {
      e.printStackTrace();
    }
    catch (FileNotFoundException e) 
    {
      e.printStackTrace();
    }
    catch (SAXException e) 
    {
      e.printStackTrace();
    }
    catch (IOException e) 
    {
      e.printStackTrace();
    }  
    
    
    // 2. Write to a file
    // ..................
    try
    {
      FmeaBufferedWriter writer = new FmeaBufferedWriter(new FileWriter(file2));
      String encoding = "ISO-8859-1"; // Encoding type by default
      writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
      dico.writeXML(writer);
      
      writer.close();      
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }      
    
  }
    
    
}
