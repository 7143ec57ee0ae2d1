package com.ralrolin.cecilia.io.ftp10;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Reads the common cause failures table.<br>
 */
public class FtpCCFTableReader extends FtpAbsTableReader {

	/**
	 * Constructs a {@link FtpCCFTableReader} with the specified handler and database.<br>
	 * The constructor calls {@link FtpAbsTableReader#FtpAbsTableReader(FtpHandler, Database)}.<br> 
	 * @param handler The handler.
	 * @param base The database used to read the table.
	 * @throws IOException if the table cannot be read.
	 */
	public FtpCCFTableReader(FtpHandler handler, Database base) throws IOException{
		super(handler, base);
	}

	/**
	 * {@inheritDoc}
	 * @see FtpAbsTableReader#readLine(Row)
	 */
	@Override
	public void readLine(Row row) {
		
		String name = row.getString("Name");
		// Rows without a name are skipped
		if (name == null) return;
		
		String typeCCF = row.getString("Type");
		
		if (typeCCF == null) {
			//The second column "Type" can not be null
			displayMessage(Level.SEVERE, createMessWithLocator(ResMsgFtp.msgFormat("FTP_ERROR_CCF_NULL_TYPE", name)));
			// A row without a type is reported and skipped, creating no folder or object.
			return;
		}
		
		String descr = getValidDesc(row.getString("Description"), name);
		
		
		DBFolder ccfRoot = getFactory().createFolderDAO().getRootID("CCF_MODELS");

		// createNewDBFolder returns an existing folder with the same name, so a repeated CCF name
		// reuses its model and version folders.
		DBFolder modelFolder = createNewDBFolder(ccfRoot, name, null, DBFolder.createFlagsModel(DBFolder.Family.CCF_MODEL, (short)0, (short)0));

		DBFolder versFolder = createNewDBFolder(modelFolder, "1", descr, DBFolder.createFlagsVersion(DBFolder.Family.CCF_MODEL, (short)0, (short)0));

		CCF ccf = new CCF(versFolder);
		
		// An unknown type falls back to ALPHA with a warning, and the factor columns are read
		// accordingly.
		CCF.CCFType type = getTypeCCF(typeCCF);
		ccf.setType(type);
		

		double[] factors = createFactors(row, type);
		ccf.setFactors(factors);

		
		// The law is built after the factors; a null law is stored when the type is missing or
		// unknown and no generic model is used.
		ccf.setLaw(createLaw(name, row));

		// create obj
		addObjectFromFolder(versFolder, ccf, getLogs(),ResMsgFtp.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getFilePathForLog()));
	}

	/**
	 * Gets the CCF type whose name is specified.<br>
	 * @param ccfTypeName The name of the type.<br>
	 * Not <code>null</code>.
	 * @return The CCF type.<br>
	 * {@link CCF.CCFType#ALPHA}, with a warning, if the name is unknown.<br>
	 */
	private CCF.CCFType getTypeCCF(String ccfTypeName) {
		
		switch(ccfTypeName){
			case "MGL":
				return CCF.CCFType.MGL;
			case "Beta":
				return CCF.CCFType.BETA;
			case "Alpha":
				return CCF.CCFType.ALPHA;
			default :{
				String warnMess = ResMsgFtp.msgFormat("FTP_ERROR_CCF_UNKNOWN_TYPE", ccfTypeName);
				displayMessage(Level.WARNING, createMessWithLocator(warnMess));
				// The log gets the message without the table and row locator; only the displayed
				// message carries it.
				addLog(DBLogs.DBLevel.WARNING, ResMsgFtp.msgFormat("FTP_ERROR_CCF_UNKNOWN_TYPE", ccfTypeName));
				return CCF.CCFType.ALPHA;
			}
		}
	}
	
	/**
	 * Creates the factor array, depending to the specified CCF type.<br> 
	 * @param row The current line of the table.<br>
	 * Not <code>null</code>.
	 * @param type The CCF type.<br>
	 * Not <code>null</code>.
	 * @return The factor array.<br> 
	 * Not <code>null</code>.
	 */
	private double[] createFactors(Row row, CCF.CCFType type) {
		// ALPHA and MGL read every column in ALL_FACTORS, in that order; all other types read only
		// "Factor 0".
		if (type == CCF.CCFType.ALPHA || type == CCF.CCFType.MGL) {
			List<Double> listDouble = new ArrayList<>();
				for (String field : ALL_FACTORS) {
					double value = row.getDouble(field);
					listDouble.add(Double.valueOf(value));
				}		
				
				double[] arrayDouble = new double[listDouble.size()];
				for(int i = 0; i<listDouble.size(); i++)
					arrayDouble[i] = listDouble.get(i);
			
				return arrayDouble;
		}else{//other types use a single factor
			double[] param = new double[1];
				param[0] = row.getDouble("Factor 0");

			return param;
		}
	}

	/**
	 * {@inheritDoc}<br>
	 * Note: If the row uses a generic model, the law of this model is returned.<br>
	 * @see FtpAbsTableReader#createLaw(String, Row)
	 */
	@Override
	protected Law createLaw(String varName, Row row) {
		
		DBModelLaw genericLaw = getModelLaw(row);
		
		// A generic model takes precedence over the failure model columns of the row.
		if ( genericLaw!=null) {
			return genericLaw.getLaw();
		} else {
			return super.createLaw(varName, row);
		}	
	}
	
	/**
	 * {@inheritDoc}
	 * @see FtpAbsTableReader#getIDTable()
	 */
	@Override
	public String getIDTable() {
		return "Common Cause Failures";
	}

}
