/*
 * Holds a named initial configuration: an optional label and a map from state paths to initial
 * values, with a display height derived from both. verify and update check each path against an
 * equipment, recording errors and a withError flag. toXML, getCode and getAbstract render the same
 * states as XML, init code lines and sorted comparison text. The state map keeps insertion order
 * when built by the constructor or copy, but becomes key-sorted once setStates is called.
 */
package com.ralrolin.cecilia.dbobj.mbsa.system;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.error.GeneralError;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.ObjectWithName;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaState;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaReservedWord;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class AltaConfig implements ObjectWithName
   {

   /**
    * Returns the name when it is not a reserved word and DBFactory.verifyName reports 0; otherwise
    * shows one error dialog over the composer's top container and returns null, so callers must
    * treat null as a rejection.
    */
   public static String verifyName(String name, JComponent composer)
      {
      if (AltaReservedWord.isReservedWord(name))
         {
         JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(composer), //
               ResMsgOcas.msgFormat("MODEL_EDIT_RESERVED_WORD", name), //
               ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
         }
      else
         {
         int character;
         // A nonzero result is taken as the offending character and shown in the message after a
         // cast to char.
         if ((character = DBFactory.verifyName(name)) == 0)
            {
            return name;
            }
         JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(composer), //
               ResMsgOcas.msgFormat("INFO_INVALID_CHARACTERE", Character.valueOf((char) character)), //
               ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
         }
      return null;
      }

   public static final String OPTION_CONFIG_ALWAYS_SELECT = AltaConfig.class.getName() + "#AlwaysDisplayConfig";
   public static final boolean OPTION_CONFIG_ALWAYS_SELECT_DEF = false;
   public static final String DEFAULT = "Default";

   String _name = "default";
   /** optionnal info written as label in XML */
   String _label = "";
   /** initial values of the states, by path */
   Map<String, String> _states;
   boolean _bWithError;

   /** number of lines for display */
   int _nbrHeight = 1;

   public AltaConfig()
      {
      // Insertion order is kept here, so XML and init code list states in the order they were
      // added until setStates replaces the map with a sorted one.
      this._states = new LinkedHashMap<>();
      }

   public AltaConfig getCopy(CopyUtility ctx)
      {
      AltaConfig result = new AltaConfig();
      result.copy(this, ctx);
      // Registers the source-to-copy pair in the context after the fields are filled.
      ctx.setRef(this, result);
      return result;
      }

   private void copy(AltaConfig src, CopyUtility ctx)
      {
      this._name = src.getName();
      this._label = src.getLabel();
      // A new map, so edits to the copy's states leave the source untouched; the string keys and
      // values themselves are shared.
      this._states = new LinkedHashMap<>(src.getStates());
      this._bWithError = src._bWithError;
      this._nbrHeight = src._nbrHeight;
      }

   @Override
   public String getName()
      {
      return this._name;
      }

   /**
    * @param name set new name
    * @return this
    */
   @Override
   public AltaConfig setName(String name)
      {
      this._name = name;
      return this;
      }

   public String getLabel()
      {
      return this._label;
      }

   /**
    * @param label set new label
    * @return this
    */
   public AltaConfig setLabel(String label)
      {
      // The label must not be null here, because computeHeight reads its length.
      this._label = label;
      computeHeight();
      return this;
      }

   public Map<String, String> getStates()
      {
      return this._states;
      }

   /**
    * @param states new initial values of the states
    * @return this
    */
   public AltaConfig setStates(Map<String, String> states)
      {
      // Copies into a TreeMap, so states are kept sorted by path from now on, whatever order the
      // argument had.
      this._states = new TreeMap<>(states);
      computeHeight();
      return this;
      }

   /**
    * Height is the larger of the state count and the label's line count (newlines plus one),
    * capped at 6 and never below 1; a label with one newline and 2 states gives max(2, 2) = 2,
    * while an empty label with no states gives 1.
    */
   private void computeHeight()
      {
      int countCR = this._label.length();
      if (countCR > 0)
         {
         // Counts newlines as the length lost by removing them: a 5-character label with two
         // newlines gives 5 - 3 = 2.
         countCR = countCR - this._label.replace("\n", "").length();
         }

      this._nbrHeight = this._states.size();
      if (this._nbrHeight <= countCR)
         {
         this._nbrHeight = countCR + 1;
         }
      if (this._nbrHeight > 6)
         {
         this._nbrHeight = 6;
         }
      }

   public int getHeigth()
      {
      return this._nbrHeight;
      }

   /**
    * @return <code>true</code> if the last verification found an error
    */
   public boolean withError()
      {
      return this._bWithError;
      }

   /**
    * Verify if the states of the configuration are correctly and append the errors
    * @param append : list which save the errors
    * @param equipment equipment containing the states
    */
   public void verify(List<GeneralError<String>> append, AltaEquipment equipment)
      {
      boolean bWithError = false;
      // Raised before checking so the flag reads as failed if the loop throws; the real result is
      // stored at the end.
      this._bWithError = true;
      ObjectWithName obj;
      for (Map.Entry<String, String> init : this._states.entrySet())
         {
         obj = equipment.findFieldFromPath(init.getKey());
         // A path that resolves to nothing or to a non-state field is an unknown variable, and a
         // state whose value is incompatible is a bad value; each bad entry adds one error when
         // append is not null, and the flag is set either way.
         if ((obj != null) && (obj instanceof AltaState))
            {
            if (!((AltaState) obj).isCompatibleValue(init.getValue()))
               {
               if (append != null)
                  {
                  append.add(new GeneralError<>(init.getKey(), ResMsgOcas.msgFormat("MSG_ERR_CONFIG_VALUE", init.getValue())));
                  }
               bWithError = true;
               }
            }
         else
            {
            if (append != null)
               {
               append.add(new GeneralError<>(init.getKey(), ResMsgOcas.getString("MSG_ERR_CONFIG_VARIABLE")));
               }
            bWithError = true;
            }
         }
      this._bWithError = bWithError;
      }

   /**
    * XML generation
    * @param out
    * @param indent0
    * @throws IOException
    */
   public void toXML(Appendable out, String indent0) throws IOException
      {
      out.append(indent0).append("<").append("alta.config");
      DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), this._name).append("'");
      // An empty configuration is written as a single self-closing element carrying only the name.
      if ((this._states.size() == 0) && ((this._label == null) || this._label.isEmpty()))
         {
         out.append("/>\n");
         }
      else
         {
         out.append(">\n");
         // label
         if ((this._label != null) && !this._label.isEmpty())
            {
            out.append(indent0).append("  <").append("label").append(">");
            DBObjectXmlUtility.appendXML(out, this._label);
            out.append("</").append("label").append(">\n");
            }
         Map.Entry<String, String> init;
         for (Iterator<Map.Entry<String, String>> iteratorRootEquipment = this._states.entrySet().iterator(); iteratorRootEquipment.hasNext();)
            {
            init = iteratorRootEquipment.next();

            out.append(indent0).append("  <").append("alta.init");
            DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), init.getKey()).append("'");
            DBObjectXmlUtility.appendXML(out.append(" ").append("value").append("='"), init.getValue()).append("'");
            out.append("/>\n");
            }
         out.append(indent0).append("</").append("alta.config").append(">\n");
         }
      }

   /**
    * Get lines for initializing the states
    * @return empty string if none
    */
   public String getCode()
      {
      // Builds an init block with one assignment per state; for a single state a.s set to ok the
      // output is the line init followed by the indented line a.s := ok;
      if (this._states.size() == 0)
         {
         return "";
         }
      StringBuilder out = new StringBuilder();
      out.append(" init\n");
      for (Map.Entry<String, String> init : this._states.entrySet())
         {
         out.append("  ").append(init.getKey()).append(" := ").append(init.getValue()).append(";\n");
         }
      return out.toString();
      }

   /**
    * Verify the states of the configuration against the system
    * @param daoFactory
    * @param logMng
    * @param system
    * @return <code>false</code> if error during verification (no identifiable states)
    */
   public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng, AltaSystem system)
      {
      // Passes the system as the equipment to verify; the result is true only when no error was
      // collected, and the withError flag is updated as a side effect.
      List<GeneralError<String>> append = new ArrayList<>();
      verify(append, system);
      if (append.isEmpty())
         {
         return true;
         }
      return false;
      }

   @Override
   public String getAbstract()
      {
      StringBuilder sb = new StringBuilder();
      sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_DESCRIPTION"), this._label));
      if (getStates() != null)
         {
         sb.append(ResMsgVoc.getString("VOC_STATES")).append(" : \n");
         List<String> list = new ArrayList<>();
         for (Map.Entry<String, String> entry : this._states.entrySet())
            {
            StringBuilder tmp = new StringBuilder();
            tmp.append('-');
            tmp.append(entry.getKey());
            tmp.append(" := ");
            tmp.append(entry.getValue());
            list.add(tmp.toString());
            }
         // Lines are sorted case-insensitively so the text does not depend on map order, and two
         // configurations with the same states produce the same text.
         list.sort(new Comparator<String>()
         {
            @Override
            public int compare(String str1, String str2)
               {
               return str1.compareToIgnoreCase(str2);
               }
         });
         for (String value : list)
            {
            sb.append(value).append('\n');
            }
         }
      return sb.toString();
      }

   @Override
   public AltaConfig getCopy()
      {
      AltaConfig copy = new AltaConfig();
      copy.setName(getName());
      copy.setLabel(getLabel());
      // setLabel and setStates each recompute the height, but the source's height is copied over
      // afterwards; setStates also makes the copy's map sorted.
      copy.setStates(getStates());
      copy._bWithError = this._bWithError;
      copy._nbrHeight = this._nbrHeight;
      return copy;
      }
   }
