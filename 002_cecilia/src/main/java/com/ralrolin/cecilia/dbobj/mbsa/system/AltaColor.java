package com.ralrolin.cecilia.dbobj.mbsa.system;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.node.io.DBAltaTypeHandlerXml;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeFloat;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeInt;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.AlphaNumComparator;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Manage the colors associated with the values of each type
 */
public class AltaColor
   {
   /**
    * The defaults are packed RGB ints: 65280 is 0x00FF00, 255 is 0x0000FF, 16711680 is 0xFF0000, 0
    * is black.
    */
   public static final int PROP_OCAS_COLOR_OK_DEF = 65280;
   public static final String PROP_OCAS_COLOR_OK = "cecilia.mbsa.simul.ColorOK";
   public static final int PROP_OCAS_COLOR_BOF_DEF = 255;
   public static final String PROP_OCAS_COLOR_BOF = "cecilia.mbsa.simul.ColorBOF";
   public static final int PROP_OCAS_COLOR_KO_DEF = 16711680;
   public static final String PROP_OCAS_COLOR_KO = "cecilia.mbsa.simul.ColorKO";
   public static final int PROP_OCAS_COLOR_DEF_DEF = 0;
   public static final String PROP_OCAS_COLOR_DEF = "cecilia.mbsa.simul.ColorDEF";

   /** colors associated with the values of a type */
   public static class ColorMap
      {
      /** color associated with one value */
      public static class Item
         {
         public Item(String val, Color color)
            {
            this._value = val;
            this._color = color;
            }

         public String getValue()
            {
            return this._value;
            }

         public Color getColor()
            {
            return this._color;
            }

         public void setColor(Color color)
            {
            this._color = color;
            }

         @Override
         public String toString()
            {
            return this._value + "=>" + this._color;
            }

         String _value;
         Color _color;
         }

      ArrayList<Item> _items;
      AltaType _type;

      public ColorMap(AltaType type, int size)
         {
         this._type = type;
         this._items = new ArrayList<>(size);
         }

      /**
       * Copies each Item, so color changes on the copy leave the source alone; the type itself is
       * shared, not copied.
       */
      public ColorMap(ColorMap src)
         {
         this._type = src._type;
         this._items = new ArrayList<>(src.getItems().size());
         for (Item i : src.getItems())
            {
            this._items.add(new Item(i.getValue(), i.getColor()));
            }
         }

      public AltaType getType()
         {
         return this._type;
         }

      public List<Item> getItems()
         {
         return this._items;
         }

      /**
       * Searches from the end and returns the last match; a null key throws.
       */
      private int indexOf(String key)
         {
         for (int i = getItems().size() - 1; i >= 0; i--)
            {
            if (key.equals(getItems().get(i).getValue()))
               {
               return i;
               }
            }

         return -1;
         }
      public Color getColor(String key)
         {
         int idx = indexOf(key);
         if (idx < 0)
            {
            return null;
            }

         return getItems().get(idx).getColor();
         }

      /**
       * Adds a new item when the key is absent and returns null; otherwise it replaces the color
       * and returns the previous one.
       */
      public Color putColor(String key, Color color)
         {
         int idx = indexOf(key);
         if (idx < 0)
            {
            getItems().add(new Item(key, color));
            return null;
            }
         Item item = getItems().get(idx);

         Color old = item.getColor();
         item.setColor(color);
         return old;
         }

      public Color getDefaultColor()
         {
         return AltaColor.DEF;
         }

      public void toXML(Appendable out, String indent0) throws IOException
         {
         int nbrValue = getItems().size();
         for (int i = 0; i < nbrValue; i++)
            {
            out.append(indent0).append("<").append("alta.colors.case");
            DBObjectXmlUtility.appendXML(out.append(" ").append("value").append("='"), getItems().get(i).getValue()).append("'");
            DBObjectXmlUtility.writeAttrColor(out, "color", true, getItems().get(i).getColor());
            out.append("/>\n");
            }
         }

      @Override
      public String toString()
         {
         StringBuilder sb = new StringBuilder(256);
         int nbrValue = getItems().size();
         for (int i = 0; i < nbrValue; i++)
            {
            if (i > 0)
               {
               sb.append(";");
               }
            sb.append(getItems().get(i));
            }
         return sb.toString();
         }
      }

   /** comparator on the label */
   static Comparator<AltaType> __comparatorName = new Comparator<AltaType>()
         {
            // Orders types by label with an alpha-numeric comparison, so two types with the same
            // label count as one key in the map.
            Comparator<String> _delegate = AlphaNumComparator.getInstance(false);
            @Override
            public int compare(AltaType o1, AltaType o2)
               {
               return this._delegate.compare(o1.toLabel(), o2.toLabel());
               }
         };

   /** comparator on {@link AltaType} */
   public static Comparator<? super AltaType> getComparator()
      {
      return __comparatorName;
      }

   /** colors used for the different types */
   Map<AltaType, ColorMap> _mapTypes;

   /** Constructor */
   public AltaColor()
      {
      // The Boolean type always gets a color map, so every instance has at least one entry.
      this._mapTypes = new TreeMap<>(AltaColor.getComparator());
      findOrCreateColorMap(AltaTypeBool.getInstance());
      }

   /**
    * Copy constructor
    */
   public AltaColor(AltaColor src)
      {
      this._mapTypes = new TreeMap<>(AltaColor.getComparator());
      for (AltaType type : src._mapTypes.keySet())
         {
         ColorMap colorMap = src._mapTypes.get(type);
         // Keys are copies of the source types, while the color maps are item-level copies.
         this._mapTypes.put(type.getCopy(), new ColorMap(colorMap));
         }
      findOrCreateColorMap(AltaTypeBool.getInstance());
      }

   public void setColors(Map<AltaType, ColorMap> map)
      {
      // The map entries are shared with the caller; only the outer map is new.
      this._mapTypes = new TreeMap<>(AltaColor.getComparator());
      this._mapTypes.putAll(map);
      findOrCreateColorMap(AltaTypeBool.getInstance());
      }

   /** Default color assigned to new enumeration values */
   private static Color DEF;
   private static Color OK;
   private static Color BOF;
   private static Color KO;

   /**
    * The type is valid (editable) if it is not a record, an integer or a float<br>
    * @param type is the AltaType that we want to test
    * @return <code>true</code> if the type is valid, <code>false</code> otherwise
    */
   public boolean isValidType(AltaType type)
      {
      if (type == null)
         {
         return false;
         }
      if (type instanceof DBRecord)
         {
         return false;
         }
      if (type instanceof AltaTypeInt)
         {
         return false;
         }
      if (type instanceof AltaTypeFloat)
         {
         return false;
         }
      return true;
      }

   /**
    * Find for the type <tt>type</tt> the list of colors which was defined for the value of the type (case of enumeration),
    * creating it with default colors if missing<br>
    * <b>Note :</b> for the Booleans, we find <tt>true</tt> and <tt>false</tt>
    * @param type is the AltaType that we want to find the list of colors
    * @return the list of colors of the type <tt>type</tt>
    * @see #isValidType
    * @see #getColorMap
    */
   public ColorMap findOrCreateColorMap(AltaType type)
      {
      // Records, integers and floats have no value list to color, so they are rejected here, while
      // getColorMap returns null for integers and floats.
      if (type == null)
         {
         throw new NullPointerException();
         }
      if (type instanceof DBRecord)
         {
         throw new IllegalArgumentException();
         }
      if (type instanceof AltaTypeInt)
         {
         throw new IllegalArgumentException();
         }
      if (type instanceof AltaTypeFloat)
         {
         throw new IllegalArgumentException();
         }
      // The lookup uses the label comparator, not equivalents() as getColorMap does.
      ColorMap colorMap = this._mapTypes.get(type);
      if (colorMap == null)
         {
         // not yet defined: use the enumeration colors or the default colors
         int size = type.getValueCount();
         colorMap = new ColorMap(type, size);
         String value;
         Color color;
         for (int i = 0; i < size; i++)
            {
            value = type.getValueAt(i).toString();
            color = null;
            // A color set on the enumeration itself takes priority over the position-based
            // defaults.
            if (type instanceof DBEnum)
               {
               color = ((DBEnum) type).getColorEnumerate(value);
               }
            if (color == null)
               {
               // First value gets OK, last gets KO, middle index (size-1)/2 gets BOF, the rest
               // DEF. With 5 values: OK, DEF, BOF, DEF, KO. With 2 values the middle index is 0,
               // so the first value stays OK.
               if (i == 0)
                  {
                  color = OK;
                  }
               else if (i == (size - 1))
                  {
                  color = KO;
                  }
               else if (i == ((size - 1) / 2))
                  {
                  color = BOF;
                  }
               if (color == null)
                  {
                  color = DEF;
                  }
               }
            colorMap.putColor(value, color);
            }
         this._mapTypes.put(type, colorMap);
         }
      return colorMap;
      }

   /**
    * Search the type <tt>type</tt> and remove color (case of enumeration)
    * @param type is the AltaType that we want to modify the list of colors
    * @return the list of colors of the type <tt>type</tt>, <code>null</code> if there is not
    * @see #findOrCreateColorMap
    */
   public ColorMap removeColorMap(AltaType type)
      {
      if (type == null)
         {
         throw new NullPointerException();
         }
      // Returns null when the type had no color map.
      return this._mapTypes.remove(type);
      }

   /**
    * XML generation with header and footnote
    * @param out is the buffer used for generating the string
    * @param indent0 is the characters used for the tabulation (indentation)
    * @throws IOException
    * @see AltaConfig#toXML
    */
   public void toXML(Appendable out, String indent0) throws IOException
      {
      String indent1 = indent0 + "  ";
      String indent2 = indent1 + "  ";
      out.append(indent0).append("<").append("alta.colors").append(">\n");
      Map.Entry<AltaType, ColorMap> type;
      // Types are written in label order, as kept by the comparator.
      for (Iterator<Map.Entry<AltaType, ColorMap>> iteratorTypes = this._mapTypes.entrySet().iterator(); iteratorTypes.hasNext();)
         {
         type = iteratorTypes.next();

         out.append(indent1).append("<").append("alta.colors.type");
         DBAltaTypeHandlerXml.writeType(type.getKey(), out);
         out.append(">\n");

         type.getValue().toXML(out, indent2);

         out.append(indent1).append("</").append("alta.colors.type").append(">\n");
         }
      out.append(indent0).append("</").append("alta.colors").append(">\n");
      }

   /** @return number of types having colors */
   public int getNbrTypes()
      {
      return this._mapTypes.size();
      }

   /**
    * Types having colors
    * @return set of these types
    */
   public Set<AltaType> getTypes()
      {
      // Returns the live key set; removing from it removes from this object.
      return this._mapTypes.keySet();
      }

   /**
    * Iterator on types having colors
    * @return Iterator over these types
    */
   public Iterator<AltaType> iteratorTypes()
      {
      return this._mapTypes.keySet().iterator();
      }

   /**
    * Iterator on map colors
    * @return Iterator over theses colors
    */
   public Iterator<ColorMap> iteratorColors()
      {
      return this._mapTypes.values().iterator();
      }

   /**
    * Get color enumeration values
    * @param type
    * @return the resulting list of color enumeration values, <code>null</code> if there is no color values for this type
    */
   public ColorMap getColorMap(AltaType type)
      {
      if (type == null)
         {
         throw new NullPointerException();
         }
      if (type instanceof DBRecord)
         {
         throw new IllegalArgumentException();
         }
      if (type instanceof AltaTypeInt)
         {
         return null;
         }
      if (type instanceof AltaTypeFloat)
         {
         return null;
         }
      // Linear scan with equivalents(), so a type matching an entry without having the same label
      // is still found.
      for (Map.Entry<AltaType, ColorMap> item : this._mapTypes.entrySet())
         {
         if (type.equivalents(item.getKey()))
            {
            return item.getValue();
            }
         }
      return null;

      }

   /**
    * Update changed enumerate type
    * @param daoFactory
    * @param logMng
    * @return <code>false</code> if the new DBEnum cannot be found
    */
   public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng)
      {
      boolean res = true;

      // Iterates over a snapshot of the keys because entries are removed and re-added during the
      // loop.
      ArrayList<AltaType> types = new ArrayList<>(this._mapTypes.keySet());

      for (AltaType type : types)
         {
         if (type instanceof DBEnum)
            {
            DBEnum newType = (DBEnum) DBWrap.createOrFind(daoFactory, ((DBEnum) type).getDBFolder(), logMng, DBEnum.class);
            // The old entry is removed before the lookup result is checked, so an enumeration that
            // cannot be found loses its colors.
            ColorMap colorMap = this._mapTypes.remove(type);
            if (newType != null)
               {
               ColorMap newColorMap = new ColorMap(newType, newType.getValueCount());
               for (int i = 0; i < newType.getValueCount(); i++)
                  {
                  String val = newType.getValueAt(i);
                  // Colors are carried over by value name; new values get the default color and
                  // removed values are dropped.
                  Color color = colorMap.getColor(val);
                  if (color == null)
                     {
                     color = newColorMap.getDefaultColor();
                     }
                  newColorMap.putColor(val, color);
                  }
               this._mapTypes.put(newType, newColorMap);
               }
            else
               {
               res = false;
               }
            }
         }
      return res;
      }

   /**
    * Colors come from system properties holding an integer color, falling back to the constants.
    */
   static
      {
      DEF = Color.getColor(PROP_OCAS_COLOR_DEF, PROP_OCAS_COLOR_DEF_DEF);
      OK = Color.getColor(PROP_OCAS_COLOR_OK, PROP_OCAS_COLOR_OK_DEF);
      BOF = Color.getColor(PROP_OCAS_COLOR_BOF, PROP_OCAS_COLOR_BOF_DEF);
      KO = Color.getColor(PROP_OCAS_COLOR_KO, PROP_OCAS_COLOR_KO_DEF);
      }
   }
