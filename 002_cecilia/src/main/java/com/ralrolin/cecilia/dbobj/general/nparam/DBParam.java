package com.ralrolin.cecilia.dbobj.general.nparam;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOObjModel;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.nparam.io.DBParamHandler;
import com.ralrolin.cecilia.dbobj.general.nparam.io.DBParamHandlerRaw;
import com.ralrolin.cecilia.dbobj.general.nparam.io.DBParamHandlerXml;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResult;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.lib.util.xmlparser.SAXExtendedHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DBParam extends DBWrap 
{
	private static Logger _LOG = Logger.getLogger(DBParam.class.getPackage().getName());

	@Override
	protected Logger getJavaLog() {
		return _LOG;
	}

	/** Type */
	TypeParam _type;
	/** Valeur */
	Param _value;
	
	/**
	 * Préparation d'un paramètre associé à une base
	 * @param dbFolder base associée
	 */
	public DBParam(DBFolder dbFolder) 
	{
		// New parameters default to a RATE type with value 1e-3 until reading or a setter replaces
		// them.
		super(dbFolder);
		_type = TypeParam.RATE;
		_value = new ParamValue(_type, 1e-3);
	}

	/**
	 * Cloner (Dans la même base)
	 * @return Copier
	 */
	@Override
	public DBParam getCopy() 
	{
		DBParam dest = new DBParam(_dbFolder);
		// copy() runs first for the inherited fields; the type and value are then set here, the
		// value through its own getCopy().
		dest.copy(this);
		dest._type = _type;
		dest._value = _value.getCopy();
		return dest;
	}

	/**
	 * Valeur du type
	 * @return Valeur du type
	 */
	public TypeParam getType() 
	{
		return _type;
	}

	/**
	 * Changer la valeur du type
	 * @param type Valeur du type
	 */
	public void setType(TypeParam type) 
	{
		_type = type;
	}

	/**
	 * Valeur du paramètre
	 * @return Valeur du paramètre
	 */
	public Param getValue() 
	{
		return _value;
	}

	/**
	 * Changer la valeur du paramètre
	 * @param value Valeur du paramètre
	 */
	public void setValue(Param value) 
	{
		_value = value;
	}

	/**
	 * Egalité avec un object (Base, type et valeur)
	 *
	 * @param obj object à comparer
	 * @return true si égalité
	 */
	@Override
	public boolean equals(Object obj) 
	{
		// Comparaison de base
		if (!super.equals(obj)) {
			return false;
		}

		// Même reference?
		if (obj == this) return true;

		// Classe conforme
		if (!(obj instanceof DBParam)) {
			return false;
		}

		DBParam other = (DBParam) obj;

		// Type
		if (!other.getType().equals(getType())) {
			return false;
		}

		// Valeur
		if (!other.getValue().equals(getValue())) {
			return false;
		}

		// Ok
		return true;
	}

	// -------------------------------- Utilitaires (Comparaison) --------------------------------------------------------------------------------

	/**
	 * Liste des champs à comparer entre entrées issues de bases différentes
	 * @param factoryWrap Usine associée à une base
	 * @param forImport true: contexte import (Comparaison entre une base et un fichier). Sinon, Comparaison entre deux bases.
	 * @return Liste des champs à comparer (Ordre significatif)
	 */
	@Override
	public List<Function<DBWrap, CompareResult>> getFieldsToCompare(DAOFactory factoryWrap, final boolean forImport) 
	{
		// The order of additions matters: type first, then value, after the inherited fields.
		List<Function<DBWrap, CompareResult>> list = super.getFieldsToCompare(factoryWrap, forImport);

		// Type
		list.add(new Function<DBWrap, CompareResult>() {
			@Override
			public CompareResult apply(DBWrap memberDbWrap) 
			{
				String val1 = getType().toString();
				// The compared entry is cast to DBParam, so this list must only be applied to
				// parameters.
				String val2 = ((DBParam) memberDbWrap).getType().toString();
				return new CompareResultString(
						ResMsgVoc.getString("VOC_TYPE"), //$NON-NLS-1$
						val1,
						val2);
			}
		});

		// Valeur
		list.add(new Function<DBWrap, CompareResult>() {
			@Override
			public CompareResult apply(DBWrap memberDbWrap) 
			{
				Param val1 = getValue();
				Param val2 = ((DBParam) memberDbWrap).getValue();
				return new CompareResultString(
						ResMsgVoc.getString("VOC_PARAMETER"), //$NON-NLS-1$
						val1.getFieldsCompare(),
						val2.getFieldsCompare());
			}
		});

		return list;
	}

	// -------------------------------- Interface générique ------------------------------------------------------------------------------

	/**
	 * La famille de la classe
	 * @return La famille de la classe
	 */
	@Override
	public DBFolder.Family getFamily()
	{
		return DBFolder.Family.PARAMETER;
	}

	/**
	 * Nature de l'instance
	 * @return Nature de l'instance
	 */
	@Override
	protected String getNature() 
	{
		return "parameter"; //$NON-NLS-1$
	}

	/**
	 * Récupère le modèle de l'objet dans note entrée courante
	 *
	 * @param dbObjModel modèle de l'objet
	 * @param cecFactory usine de construction
	 * @param logMng suivi des erreurs
	 * @return true si la lecture a réussi
	 */
	@Override
	protected boolean readFromDBObjModel(
			DBObjModel dbObjModel,
			CECFactory cecFactory,
			DBLogs.DBLogsManager logMng)
	{
		// Flux de lecture
		InputStream is = null;

		// Gestionnaire
		SAXExtendedHandler hnd = null;

		// Format du modèle?
		String format = dbObjModel.getFormat();

		// En HEXA? (Transcodage nécessaire avant)
		if ("RAWTOHEX".equals(format)) { //$NON-NLS-1$

			InputStream isHexa = cecFactory.createObjModelDAO().getBinaryStream(dbObjModel);
			if (isHexa == null) {
				logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ")); //$NON-NLS-1$
				return false;
			}
			String sXml = DAOObjModel.convertWithFromRAWTOHEX(isHexa);
			if (sXml == null) {
				logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT")); //$NON-NLS-1$
				return false;
			}
			is = new ByteArrayInputStream(sXml.getBytes());
			// The RAWTOHEX and RAW formats use the raw-format handler, while XML and ZML use the
			// XML handler.
			hnd = new DBParamHandlerRaw(logMng, cecFactory);
		} 

		// En binaire? (Transcodage nécessaire avant)
		else if ("RAW".equals(format)) { //$NON-NLS-1$

			InputStream isBinary = cecFactory.createObjModelDAO().getBinaryStream(dbObjModel);
			if (isBinary == null) {
				logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_READ")); //$NON-NLS-1$
				return false;
			}
			byte[] sXml = DAOObjModel.convertAsByte(isBinary);
			if (sXml == null) {
				logMng.addLog(DBLogs.DBLevel.ERROR, ResMsgCore.getString("MSG_ERR_DBMOD_CONVERT")); //$NON-NLS-1$
				return false;
			}
			is = new ByteArrayInputStream(sXml);
			hnd = new DBParamHandlerRaw(logMng, cecFactory);
		}

		// En XML compressé ou XML?
		else if (("ZML".equals(format)) || ("XML".equals(format))) { //$NON-NLS-1$ //$NON-NLS-2$
			is = getBinaryStream(dbObjModel, cecFactory, logMng);
			if (is == null) return false;
			// ZML is the XML stream compressed with deflate; it is inflated while being read so
			// the same XML handler serves both.
			if ("ZML".equals(format)) is = new InflaterInputStream(is, new Inflater()); //$NON-NLS-1$
			hnd = new DBParamHandlerXml(logMng, null, cecFactory);
		}

		// Format inconnu
		else {
			logMng.addLog(
					DBLogs.DBLevel.ERROR, 
					ResMsgCore.msgFormat("MSG_ERR_DBMOD_FORMAT", getNature(), format)); //$NON-NLS-1$
			return false;
		}

		// Pas de flux de données?
		if ((is == null) || (hnd == null) || !(hnd instanceof DBParamHandler)) {
			return false;
		}

		// Lecture XML
		try {

			// Parser de données
			readXml(is, hnd);

			// Récupérer le paramètre créé par le lecteur XML
			DBParamHandler dbParamHnd = (DBParamHandler) hnd;
			// The type and value are replaced only after readXml returns normally; on an
			// IOException both keep their previous contents.
			_type = dbParamHnd.getParamType();
			_value = dbParamHnd.getParamValue();

			return true;

		} catch (IOException e) {
			logMng.addLog(
					DBLogs.DBLevel.ERROR, 
					ResMsgCore.getString("MSG_ERR_DBMOD_XML_GENERIC")); //$NON-NLS-1$
			return false;

		}
	}

	// ---------------------------------------------------------------------------------------------------------

	/**
	 * XML compris entre les balises de DBWrap dans la mise en format
	 * 
	 * @param buf Buffer de constitution
	 * @param indent indentation
	 * @throws IOException Exception de sortie sur le buffer
	 */
	@Override
	protected void toXML(
			Appendable buf,
			String indent) 
					throws IOException 
	{
		// Tag de début
		buf.append(indent) .append("<").append("cec.parameter"); //$NON-NLS-1$ //$NON-NLS-2$

		// Attributs
		DBObjectXmlUtility.appendXML(buf.append(" ").append("type").append("='"), _type.toString().toLowerCase()).  append("'");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		buf.append(">\n"); //$NON-NLS-1$

		// La valeur
		_value.toXML(buf, indent + "  ", true); //$NON-NLS-1$

		// Tag de fin
		buf.append(indent) .append("</").append("cec.parameter").append(">\n");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Liste des relations de dépendances sortantes
	 * @return Liste des relations (Vide: sinon)
	 */
	@Override
	public Collection<DBRelation> getUseRelations()
	{
		// A set, so a relation added more than once by the value appears only once.
		Set<DBRelation> list = new HashSet<>();
		_value.addRelation(this.getDBFolder(), "PARAMETER", list); //$NON-NLS-1$
		return list;
	}
}
