/*
 * Holds a database model made of a type taken from three enum kinds, an array of double factors
 * and a law, and moves it between the database and memory. Loading picks a parser from the stored
 * format: the raw and hex forms go through a raw text reader, and XML or compressed XML go through
 * a SAX handler. Both parsers fill the same three fields. The same fields drive copying, equality,
 * XML output, relation lookup through the law, and the field-by-field comparison functions.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ccf;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.io.CCFHandlerXml;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.io.CCFReaderRaw;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class CCF extends DBWrap {
   public static final int _NBR_ARGS = 4;

   private static Logger _LOG = Logger.getLogger(CCF.class.getPackage().getName());
   CCFType _type;
   double[] _factors;
   Law _law;

   @Override
   protected Logger getJavaLog() {
      return _LOG;
   }

   /**
    * Each constant carries a display label, a tooltip and an argument label, all read from the
    * resource bundle when the enum is first loaded.
    */
   public static enum CCFType {
      BETA(
         ResMsgArbor.getString("DBCCF_TYPE_BETA"),
         ResMsgArbor.getString("DBCCF_TYPE_BETA_TOOLTIP"),
         ResMsgArbor.getString("DBCCF_TYPE_BETA_ARG")),
      ALPHA(
         ResMsgArbor.getString("DBCCF_TYPE_ALPHA"),
         ResMsgArbor.getString("DBCCF_TYPE_ALPHA_TOOLTIP"),
         ResMsgArbor.getString("DBCCF_TYPE_ALPHA_ARG")),
      MGL(
         ResMsgArbor.getString("DBCCF_TYPE_MGL"),
         ResMsgArbor.getString("DBCCF_TYPE_MGL_TOOLTIP"),
         ResMsgArbor.getString("DBCCF_TYPE_MGL_ARG")),;

      String _label;
      String _tooltip;
      String _arg;

      CCFType(String label, String tooltip, String arg) {
         _label = label;
         _tooltip = tooltip;
         _arg = arg;
      }

      public String getLabel() {
         return _label;
      }

      public String getTooltip() {
         return _tooltip;
      }

      /**
       * BETA has a single argument, so its label is returned as is; the other kinds number their
       * arguments from 1, so index 0 gives the argument label followed by "1".
       */
      public String getLabelOfArg(int i) {
         if (this == BETA) {
            return _arg;
         } else {
            return new StringBuilder(8).append(_arg).append(i + 1).toString();
         }
      }

      /**
       * Lets a Swing list or combo show each type by its label and tooltip instead of its enum
       * name.
       */
      public static ListCellRenderer getListRenderer() {
         return new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                  @SuppressWarnings("rawtypes") JList list,
                  Object value,
                  int index,
                  boolean isSelected,
                  boolean cellHasFocus) {
               // The super call sets the selection and focus colours first; the text and tooltip
               // are then replaced only for CCFType values, and other values keep the default
               // text.
               super.getListCellRendererComponent(list, value, index,isSelected,cellHasFocus);
             if (value instanceof CCFType) {
                   setText(((CCFType)value)._label);
                   setToolTipText(((CCFType)value)._tooltip);
               }
               return this;
            }

         };
      }
   }

   public CCF(DBFolder folder) {
      super(folder);
   }

   /**
    * Makes a deep copy: the factors get a fresh array and the law is copied, so editing the copy
    * leaves this object unchanged; a null law stays null in the copy.
    */
   @Override
   public CCF getCopy() {
      CCF dest = new CCF(_dbFolder);
      dest.copy(this);
      dest._type = _type;
      // Expects the factors to be set, since their length is read here.
      dest._factors = new double[_factors.length];
      System.arraycopy(_factors, 0, dest._factors, 0, _factors.length);
      if (_law != null) {
         dest._law = _law.getCopy();
      }
      return dest;
   }

   public CCFType getType() {
      return _type;
   }

   public CCF setType(CCFType value) {
      _type = value;
      return this;
   }

   /**
    * Returns the internal array itself, so changes made by the caller change this model.
    */
   public double[] getFactors() {
      return _factors;
   }

   public CCF setFactors(double[] value) {
      _factors = value;
      return this;
   }

   public Law getLaw() {
      return _law;
   }

   public CCF setLaw(Law value) {
      _law = value;
      return this;
   }

   /**
    * Checks the inherited fields first, then the type, factors and law.
    */
   @Override
   public boolean equals(Object obj) {
      if (!super.equals(obj)) {
         return false;
      }

      if (obj == this) return true;
      if (!(obj instanceof CCF)) return false;

      CCF dbCcf = (CCF)obj;
      if (_type != dbCcf._type) return false;
      // Checking the lengths first keeps the loop index valid for both arrays.
      if (_factors.length != dbCcf._factors.length) return false;
      for (int i = 0; i < _factors.length; i++) {
         // NaN never equals itself with !=, so two NaN values at the same position count as equal;
         // for example [NaN, 0.1] matches [NaN, 0.1], but [NaN] does not match [0.0].
         if (!Double.isNaN(_factors[i])) {
            if (_factors[i] != dbCcf._factors[i]) {
               return false;
            }
         } else if (!Double.isNaN(dbCcf._factors[i])) {
            return false;
         }
      }
      // The law is compared with its own equals; a null law matches only another null law.
      if (getLaw() != null) {
         if (!getLaw().equals(dbCcf.getLaw())) return false;
      } else if (dbCcf.getLaw() != null) return false;
      return true;
   }

   @Override
   public DBFolder.Family getFamily() {
      return DBFolder.Family.CCF_MODEL;
   }

   // =======================================================
   // Read Write
   @Override
   protected String getNature() {
      // This nature string also names the object in the unknown-format error message.
      return "ccf.def";
   }

   @Override
   protected boolean readFromDBObjModel(DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
      String format = model.getFormat();
      // RAWTOHEX data is turned back from hex into text before being parsed by the raw reader.
      if ("RAWTOHEX".equals(format)) {
         InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
         if (istream == null) {
            logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
            return false;
         }
         String istr = DAOObjModel.convertWithFromRAWTOHEX(istream);
         if (istr == null) {
            logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
            return false;
         }
         return readRaw(istr, cecFactory, logMng);
      } else if ("RAW".equals(format)) {
         InputStream istream = cecFactory.createObjModelDAO().getBinaryStream(model);
         if (istream == null) {
            logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
            return false;
         }
         byte[] ibyte = DAOObjModel.convertAsByte(istream);
         if (ibyte == null) {
            logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
            return false;
         }
         // The bytes are decoded with the platform default charset.
         return readRaw(new String(ibyte), cecFactory, logMng);
      } else if ("ZML".equals(format) || "XML".equals(format)) {
         // The inherited stream getter is relied on to report its own failure, so nothing is
         // logged here.
         InputStream istream = getBinaryStream(model, cecFactory, logMng);
         if (istream == null) {
            return false;
         }
         if ("ZML".equals(format)) { //ZML
            // ZML is XML compressed with zlib, so it is inflated on the fly before the same XML
            // parse.
            istream = new InflaterInputStream(istream, new Inflater());
         }
         return readXml(istream, cecFactory, logMng);
      } else {
         logMng.addLog(DBLogs.DBLevel.ERROR,ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
         return false;
      }
   }

   /**
    * The fields are replaced only when the reader succeeds, so a failed read leaves the model as
    * it was.
    */
   public boolean readRaw(String data, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
      CCFReaderRaw reader = new CCFReaderRaw(logMng);
      boolean result = reader.readRaw(data, cecFactory);
      if (result) {
         _type = reader.getType();
         _factors = reader.getArgs();
         _law = reader.getLaw();
      }
      return result;
   }

   public boolean readXml(InputStream input, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
      boolean result = false;
      // The handler collects the type, arguments and law while the inherited readXml drives the
      // SAX parse.
      CCFHandlerXml saxHanlder = new CCFHandlerXml(logMng, cecFactory, null);
      try {
         readXml(input, saxHanlder);
         // These assignments run only when the parse did not throw, so an IOException leaves the
         // old fields in place.
         _type = saxHanlder.getType();
         _factors = saxHanlder.getArgs();
         _law = saxHanlder.getLaw();
         // Everything was ok.
         result = true;
      } catch (IOException e) {
         logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
      }
      return result;
   }

   /**
    * Writes a cec.ccf element whose type is the lower-case enum name, one ccf.factor child per
    * level, and then the law nested two spaces deeper.
    */
   @Override
   public void toXML(Appendable out, String indent) throws IOException {
      out
      .append(indent).append("<").append("cec.ccf")
      .append(" ").append("type").append("='").append(_type.name().toLowerCase()).append("'")
      .append(">\n");
      for (int i = 0; i < _factors.length; i++) {
         out
         .append(indent).append("  <").append("ccf.factor")
         .append(" ").append("level").append("='").append(Integer.toString(i)).append("'")
         .append(" ").append("value").append("='").append(Double.toString(_factors[i])).append("'")
         .append("/>\n");
         // For example, a BETA model with factors [0.05, 0.1] writes only level='0' value='0.05';
         // the other kinds write every factor.
         if (_type == CCFType.BETA) {
            // Beta has 1 factor !
            break;
         }
      }
      // The law must be set before this is called, because it is written without a null check.
      _law.toXML("law", out, indent + "  ", true);
      out
      .append(indent).append("</").append("cec.ccf").append(">\n");
   }

   @Override
   public Collection<DBRelation> getUseRelations() {
      Set<DBRelation> relations = new HashSet<DBRelation>();
      // The relations come only from the law, which adds them under the CCF_MODEL family name.
      _law.addRelation(getDBFolder(),DBFolder.Family.CCF_MODEL.name(),relations);
      return relations;
   }

   /********************************************************************
    * Compare
    ********************************************************************/
   @Override
   public List<Function<DBWrap,CompareResult>> getFieldsToCompare(DAOFactory factoryWrap,boolean forImport){
      List<Function<DBWrap,CompareResult>> list = super.getFieldsToCompare(factoryWrap,forImport);

      list.add(new Function<DBWrap,CompareResult>(){
         @Override
         public CompareResult apply(DBWrap wrap) {
            // The type
            String type1 = CCF.this.getType().getLabel();
            String type2 = ((CCF)wrap).getType().getLabel();
            return new CompareResultString(ResMsgArbor.getString("DBCCF_TYPE"),type1,type2);
         }
      });

      list.add(new Function<DBWrap,CompareResult>(){
         @Override
         public CompareResult apply(DBWrap wrap) {
            // Factors
            String factors1 = Arrays.stream(CCF.this.getFactors()).boxed().collect(Collectors.toList()).toString();
            String factors2 = Arrays.stream(((CCF)wrap).getFactors()).boxed().collect(Collectors.toList()).toString();
            return new CompareResultString(ResMsgArbor.getString("DBCCF_FACTOR"),factors1,factors2);
         }
      });

      list.add(new Function<DBWrap,CompareResult>(){
         @Override
         public CompareResult apply(DBWrap wrap) {
            // The law
            String law1 = CCF.this.getLaw().toString();
            String law2 = ((CCF)wrap).getLaw().toString();
            return new CompareResultString(ResMsgArbor.getString("DBCCF_LAW"),law1,law2);
         }
      });

      return list;
   }
}
