/*
 * Holds a common-cause failure model made of a type, an array of factors and a Law, and moves it
 * between database models, XML and comparison views. readFromDBObjModel picks a decoder from the
 * model's format: RAWTOHEX and RAW become text for readRaw, while XML and compressed ZML streams
 * go to readXml; each replaces the three fields only when reading succeeds. toXML writes only the
 * first factor for BETA, whereas equals and getCopy handle the whole array. The nested CCFType
 * enum supplies localized labels, tooltips, argument labels and a combo renderer.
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

/**
 * Contient une CCF.
 *
 */
public class CCF extends DBWrap {
	/**
	 * Number of factor slots the editor shows for MGL and ALPHA; BETA uses only the first.
	 */
	public static final int _NBR_ARGS = 4;

	private static Logger _LOG = Logger.getLogger(CCF.class.getPackage().getName());

	CCFType _type;
	double[] _factors;
	Law _law;

	/**
	 * @see com.ralrolin.cecilia.db.DBObjModel
	 */
	@Override
	protected Logger getJavaLog() {
    return _LOG;
	}

    /**
     * Valeurs possible de type de CCF.
     * 
     * @see CCF
     */
    public static enum CCFType {
		/** CCF de type Beta. */
		BETA( ResMsgArbor.getString("DBCCF_TYPE_BETA"),
		      ResMsgArbor.getString("DBCCF_TYPE_BETA_TOOLTIP"),
		      ResMsgArbor.getString("DBCCF_TYPE_BETA_ARG")),

		/** CCF de type Alpha. */
		ALPHA( ResMsgArbor.getString("DBCCF_TYPE_ALPHA"),
		       ResMsgArbor.getString("DBCCF_TYPE_ALPHA_TOOLTIP"),
		       ResMsgArbor.getString("DBCCF_TYPE_ALPHA_ARG")),

                       MGL( ResMsgArbor.getString("DBCCF_TYPE_MGL"),
	        ResMsgArbor.getString("DBCCF_TYPE_MGL_TOOLTIP"),
	        ResMsgArbor.getString("DBCCF_TYPE_MGL_ARG"));

		/** Désignation lisible humainement. */
		String _label;

		/** Tooltip. */
		String _tooltip;

		/**
		 * Base text for argument labels, used as is for BETA and numbered for the other types.
		 */
		String _arg;

		private CCFType( String label, String tooltip, String arg) { 
      _label = label;
      _tooltip = tooltip;
      _arg = arg;
    }

		public String getLabel() { return _label; }
		public String getTooltip() { return _tooltip; }
		public String getLabelOfArg( int index ) {
			// BETA has one label whatever the index; other types append index+1, so index 0 gives
			// the base text followed by "1".
			if(this == BETA) return _arg;
			return new StringBuilder( 8).append(_arg).append( index+1).toString(); }

		public static ListCellRenderer getListRenderer() {
			// A new renderer on each call; it shows the label and tooltip for CCFType values and
			// leaves other values as the default renderer draws them.
			return new DefaultListCellRenderer() {
                        @Override
                        public Component getListCellRendererComponent( JList list,
                                  Object value, int index, boolean isSelected, boolean cellHasFocus) {
                      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                      if(value instanceof CCFType) {
                          setText( ((CCFType)value)._label);
                          setToolTipText( ((CCFType)value)._tooltip);
                          }
                      return this; }
                };
    }
    }//enum

	public CCF(DBFolder folder) {
    super( folder);
    }

	/** 
	 * Retourne une copie des données de cet objet
	 */
	@Override
	public CCF getCopy() {
		// Base data comes through copy(this); the factor array is copied element by element so the
		// editor's changes stay off this object, and the law is copied only when present,
		// otherwise the copy's law stays null.
		CCF dest = new CCF( _dbFolder);
		dest.copy( this);
		dest._type = _type;
		dest._factors = new double[_factors.length];
		System.arraycopy( _factors, 0, dest._factors, 0, _factors.length);

		// Recopie de la loi
		if(_law!=null) dest._law = _law.getCopy();
		return dest;
	}

	public CCFType getType() { return _type; }
	public CCF setType( CCFType value) { _type=value; return this; }

	public double[] getFactors() { return _factors; }
	public CCF setFactors( double[] value) { _factors=value; return this; }

	public Law getLaw() { return _law; }
	public CCF setLaw( Law value) { _law=value; return this; } 

	/** 
	 * Compare cet objet au paramètre et répond si les données des membres
	 * respectifs ont la même valeur.
	 * 
	 * @see DBObjModel#isModified
	 */
	@Override
	public boolean equals( Object obj) {
  		// La partie commune
  		if(!super.equals(obj)) return false;
  
  		if(obj==this) return true;
  		if(!(obj instanceof CCF)) return false;
  		CCF dbCcf = (CCF)obj;
  		if(_type!=dbCcf._type) return false;
  		if(_factors.length!=dbCcf._factors.length) return false;
  		// NaN factors match each other here, unlike with !=; e.g. [NaN, 0.1] equals [NaN, 0.1],
  		// and 0.0 equals -0.0.
  		for(int i=0; i<_factors.length; i++) {
    			if(!Double.isNaN(_factors[i])) {						
      				if(_factors[i]!=dbCcf._factors[i]) return false; }
    			else {
      				if(!Double.isNaN(dbCcf._factors[i])) return false; }
    		} //for
  
  		// Comparaison de la loi
  		if(getLaw()!=null) {
    			if(!getLaw().equals(dbCcf.getLaw())) return false; }
  		else {
    			if(dbCcf.getLaw() != null) return false; }
  
  		return true;
	}

	/**
	 * Retourne le nom de la famille du modèle.
	 * 
	 * @return nom de la famille.
	 */
	@Override
	public DBFolder.Family getFamily() {
		return DBFolder.Family.CCF_MODEL;
	}

	/**
	 * @see com.ralrolin.cecilia.dbobj.wrap.DBWrap
	 */
	@Override
	protected String getNature() {
		return "ccf.def";
	}

	/**
	 * Initialise cet objet à partir des données actuellement stockées dans un
	 * DBObjModel.<br>
	 * 
	 * @param model
	 *            DBObjModel à partir duquel les données seront extraites
	 * @param cecFactory Fabrique.
	 * @param logMng
	 *            un gérer de DBLog, permettant de stocker les anomalies.
	 * @return vrai si l'extraction s'est déroulée normalement.
	 * 
	 * @see DBObjModel#toXML
	 * @access protected
	 */
	@Override
    protected boolean readFromDBObjModel( DBObjModel model, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
		String format = model.getFormat();
        // Each branch logs an error and returns false on a missing stream or a failed conversion,
        // so callers only need the boolean.
        if("RAWTOHEX".equals( format)) {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream( model);
            if( istream==null) {
                logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }

            String istr = DAOObjModel.convertWithFromRAWTOHEX( istream);
            if( istr==null) {
                logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                return false;
            }
            return readRaw( istr, cecFactory, logMng);
        } else if("RAW".equals( format)) {
            InputStream istream = cecFactory.createObjModelDAO().getBinaryStream( model);
            if( istream==null) {
                logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ"));
                return false;
            }

            byte[] ibyte = DAOObjModel.convertAsByte( istream);
            if( ibyte==null) {
                logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT"));
                return false;
            }
            // The bytes become text with the platform default charset.
            return readRaw( new String(ibyte), cecFactory, logMng);
        } else if("ZML".equals( format) || "XML".equals( format)) {
            InputStream istream = getBinaryStream( model, cecFactory, logMng);
            if(istream==null) return false;
            if( "ZML".equals( format)) {
                // ZML is XML compressed with zlib, so it is inflated before parsing.
                istream = new InflaterInputStream( istream, new Inflater()); }
            return readXml( istream, cecFactory, logMng); 
        }

        // Any other format string, null included, is logged with this model's nature and rejected.
        logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format));
        return false;
	}

    /**
     * Lecture du contenu formaté sourcé avec RAW.
     */
    public boolean readRaw( String data, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        boolean result;
        CCFReaderRaw reader = new CCFReaderRaw( logMng);
        result = reader.readRaw( data, cecFactory);
        // On failure the previous type, factors and law are kept.
        if( result) {
            _type = reader.getType();
            _factors = reader.getArgs();
            _law = reader.getLaw();
        }
        return result;
    }

    /**
     * Lecture du contenu formaté XML.
     */
    public boolean readXml( InputStream input, CECFactory cecFactory, DBLogs.DBLogsManager logMng) {
        boolean result = false;
        CCFHandlerXml saxHanlder = new CCFHandlerXml( logMng, cecFactory, null);
        // Fields are assigned only after the parse returns; an IOException is logged and leaves
        // them unchanged.
        try { 
            readXml( input, saxHanlder);
            _type = saxHanlder.getType();
            _factors = saxHanlder.getArgs();
            _law = saxHanlder.getLaw();
            result = true;
        } catch(IOException e) {
            logMng.addLog( DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC"));
        }
        return result;
    }

    /**
	 * @see com.ralrolin.cecilia.dbobj.wrap.DBWrap
	 */
	@Override
	public void toXML( Appendable out, String indent) throws IOException {
		// E.g. a BETA model with factor 0.1 writes "<cec.ccf type='beta'>", then "  <ccf.factor
		// level='0' value='0.1'/>", then the law element indented two more spaces, then the
		// closing tag.
		out.append( indent).append("<").append("cec.ccf");
		out.append( " ").append( "type").append( "='").append( _type.name().toLowerCase()).append("'");
		out.append( ">\n");

		for(int i=0; i<_factors.length; i++) {
			out.append( indent).append( "  <").append( "ccf.factor");
			out.append( " ").append( "level").append( "='").append( Integer.toString(i)).append("'");
			out.append( " ").append( "value").append( "='").append( Double.toString(_factors[i])).append("'");
			out.append("/>\n");
			// For BETA, the loop stops after level 0, so extra array entries are not written.
			if( _type==CCFType.BETA) break;
			}

  		_law.toXML( "law", out, indent + "  ", true);
		out.append( indent).append("</").append("cec.ccf").append(">\n");
	}

    /**
     * Get the list of DBRelation related
     */
    @Override
    public Collection<DBRelation> getUseRelations() {
        Set<DBRelation> relations = new HashSet<>();
        // CCF used by CCF_MODEL
        _law.addRelation( getDBFolder(), "CCF_MODEL", relations);
        return relations;
    }

    /**
     * Get list of fields to compare between this object and the object which
     * will replace it
     */
    @Override
    public List<Function<DBWrap, CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, boolean forImport) {
        // Adds three comparisons after the base ones: type label, factor list and law text, each
        // casting the other wrap to CCF.
        List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);
        list.add( new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                String type1 = getType().getLabel();
                String type2 = ((CCF) wrap).getType().getLabel();
                return new CompareResultString( ResMsgArbor.getString("DBCCF_TYPE"), type1, type2);
            }
        });
        list.add( new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                // Factors are shown as a boxed list string, e.g. {0.1, 0.2} gives "[0.1, 0.2]".
                String factors1 = Arrays.stream( getFactors()).boxed().collect( Collectors.toList()).toString();
                String factors2 = Arrays.stream( ((CCF) wrap).getFactors()).boxed().collect( Collectors.toList()).toString();
                return new CompareResultString( ResMsgArbor.getString("DBCCF_FACTOR"), factors1, factors2);
            }
        });
        list.add( new Function<DBWrap, CompareResult>() {
            @Override
            public CompareResult apply(DBWrap wrap) {
                String law1 = getLaw().toString();
                String law2 = ((CCF) wrap).getLaw().toString();
                return new CompareResultString( ResMsgArbor.getString("DBCCF_LAW"), law1, law2);
            }
        });
        return list;
    }

}
