/*
 * Imports each named row of the "Generic Models" table as either a parameter object or a model law
 * object. Each row gets its own model folder with a version folder "1", placed under a shared
 * import folder that is created on first use. Rows whose Category is exactly "Parameter" build a
 * DBParam from the Parameter Type and the first distribution columns. Every other row builds a
 * DBModelLaw through the inherited createLaw. The three protected overrides at the end map column
 * indices and names for the base class.
 */
package com.ralrolin.cecilia.io.ftp10;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;

import java.io.IOException;
import java.util.logging.Level;

public class FtpGenericModelTableReader extends FtpAbsTableReader {
	
	public FtpGenericModelTableReader(final FtpHandler handler, final Database base) throws IOException {
		super(handler, base);
	}

	@Override
	public void readLine(final Row row) throws FtpException {
		// A row with no Name is skipped entirely, so no folder or object is created for it.
		String name = row.getString("Name");	// Name
		if(name == null)
			return;
		
		final String category = row.getString("Category");	// Category
		final String description = getValidDesc(row.getString("Description"), name);
		// The folder text starts with the type line, then an original-name line when getValidName
		// changed the name, then a blank line and the row description.
		final StringBuilder sb = new StringBuilder();	//Create big unique description
		// A null or any other category falls through to the model law branch.
		if(category != null && category.equals("Parameter")) {							//====== PARAMETER =====
			final String parameterType = row.getString("Parameter Type");	// Parameter Type
			sb.append(ResMsgFtp.msgFormat("FTP_PARAMETER_TYPE", parameterType)).append('\n');
			final String newName = getValidName(name, DBFolder.Family.PARAMETER);
			if(!newName.equals(name)) {
				sb.append(ResMsgFtp.msgFormat("FTP_ORIGINAL_NAME", name)).append("\n");
			}
			name = newName;
			// The conflict check runs on the converted name, because that is the name the folders
			// receive.
			checkConflict(name);
			if(!description.isEmpty()) {
				// The type line has already been appended, so sb is never empty here and a blank
				// line always separates the description.
				if(sb.length() > 0)
					sb.append('\n');
				sb.append(description).append('\n');
			}
			final DBFolder modelFolder = createNewDBFolder(getFTPParamsFolder(), name, sb.toString(), 
					DBFolder.createFlagsModel(DBFolder.Family.PARAMETER, (short) 0, (short) 0));
			final DBFolder versFolder = createNewDBFolder(modelFolder, "1", sb.toString(), 
					DBFolder.createFlagsVersion(DBFolder.Family.PARAMETER, (short) 0, (short) 0));
			
			final DBParam dbParam = new DBParam(versFolder);
			// An unknown or missing parameter type falls back to RATE with a warning.
			final TypeParam typeParam = getParamByValue(name, parameterType);
			dbParam.setType(typeParam);
			
			final Double parameter0 = row.getDouble("Parameter 0");	// Parameter 0
			final Double parameter1 = row.getDouble("Parameter 1");	// Parameter 1
			// Parameter 0 becomes the base ParamValue and Parameter 1 is passed as an extra
			// argument. When createLawDistrib returns null, the parameter keeps a plain value
			// built from Parameter 0 alone.
			Param paramValue = createLawDistrib(row.getString("Distribution 0"), typeParam, 
					new ParamValue(typeParam, parameter0), parameter1);
			if(paramValue == null) {
				paramValue = new ParamValue(typeParam, parameter0);
			}
			dbParam.setValue(paramValue);
			
			addObjectFromFolder(versFolder, dbParam, getLogs(), ResMsgFtp.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getFilePathForLog()));
		}else {																								//====== MODEL_LAW =====
			// Older layouts have no "Model Type" column, so a null value makes the code read
			// "Type" instead.
			String modelType = row.getString("Model Type");							// Model Type
			if(modelType == null) {
				modelType = row.getString("Type");									// Type
			}
			sb.append(ResMsgFtp.msgFormat("FTP_MODEL_TYPE", modelType)).append('\n');
			final String newName = getValidName(name, DBFolder.Family.BTP_MODEL);
			if(!newName.equals(name)) {
				sb.append(ResMsgFtp.msgFormat("FTP_ORIGINAL_NAME", name)).append("\n");
			}
			name = newName;
			checkConflict(name);
			if(!description.isEmpty()) {
				if(sb.length() > 0)
					sb.append('\n');
				sb.append(description).append('\n');
			}
			
			final DBFolder modelBTPFolder = createNewDBFolder(getFTPModelsFolder(), name, sb.toString(), 
					DBFolder.createFlagsModel(DBFolder.Family.BTP_MODEL, (short) 0, (short) 0));
			final DBFolder versBTPFolder = createNewDBFolder(modelBTPFolder, "1", sb.toString(), 
					DBFolder.createFlagsVersion(DBFolder.Family.BTP_MODEL, (short) 0, (short) 0));
			
			final DBModelLaw modelLaw = new DBModelLaw(versBTPFolder);
			// createLaw reads the row through the getParamAt, getModelDistribution and getLawValue
			// overrides below.
			final Law law = createLaw(name, row);
			modelLaw.setLaw(law);
			addObjectFromFolder(versBTPFolder, modelLaw, getLogs(), ResMsgFtp.msgFormat("MSG_LOG_IMPORT_FROM_FILE", getFilePathForLog()));
		}
	}
	
	/**
	 * Finds the FTParameters child of the LAW_PARAMETERS root and creates it on the first call.
	 * Later rows reuse the same folder.
	 */
	private DBFolder getFTPParamsFolder() {
		final DBFolder parameterRoot = getFactory().createFolderDAO().getRootID("LAW_PARAMETERS");
		DBFolder ftpParamsFolder = parameterRoot.findChild("FTParameters");
		if(ftpParamsFolder == null) {
			ftpParamsFolder = createNewDBFolder(parameterRoot, "FTParameters", ResMsgFtp.getString("FTP_PARAMETER_FOLDER_DESCRIPTION"), 
					DBFolder.createFlagsFolder(DBFolder.Family.PARAMETER, (short) 0, (short) 0));
		}
		return ftpParamsFolder;
	}
	
	/**
	 * Walks the FT_MODELLAWS_ID names downward from the LAW_MODELS root and creates each missing
	 * level. It returns the deepest folder, or the root itself if the list is empty.
	 */
	private DBFolder getFTPModelsFolder() {
		final DBFolder modelsRoot = getFactory().createFolderDAO().getRootID("LAW_MODELS");
		DBFolder tmpFolder = modelsRoot;
		for(final String nameFolder : FT_MODELLAWS_ID) {
			DBFolder newFolder = tmpFolder.findChild(nameFolder);
			if(newFolder == null) {
				newFolder = createNewDBFolder(tmpFolder, nameFolder, ResMsgFtp.getString("FTP_MODEL_LAW_FOLDER_DESCRIPTION"), 
						DBFolder.createFlagsFolder(DBFolder.Family.BTP_MODEL, (short) 0, (short) 0));
			}
			tmpFolder = newFolder;
		}
		return tmpFolder;
	}
	
	@Override
	public String getIDTable() {
		return "Generic Models";
	}
	
	private final TypeParam getParamByValue(final String paramName, final String value) {
		// A null value is mapped to "" so the string switch does not throw, and it then takes the
		// default branch.
		switch (value == null ? "" : value) {
		case "Failure Rate":
			return TypeParam.RATE;
		
		case "Inspection Interval":
		case "Time at Risk":	
			return TypeParam.DELAY;
		
		default:
			displayMessage(Level.WARNING, ResMsgFtp.msgFormat("FTP_WARN_UNKNOWN_TYPE_PARAM", paramName, value));
			return TypeParam.RATE;	
		}
	}

	@Override
	protected final double getParamAt(final Row row, final int idx) {
		switch (idx) {
		case 0:
			return row.getDouble("Parameter 0");
		case 1:
			return row.getDouble("Parameter 1");
		case 2:
			return row.getDouble("Parameter 2");
		case 3:
			return row.getDouble("Parameter 3");
		case 4:
			return row.getDouble("Parameter 4");
		case 5:
			return row.getDouble("Parameter 5");
		default:
			return Double.NaN;
		}
	}

	@Override
	protected String getModelDistribution(final Row row, final int idx) {
		// Index 0 or 1 reads its own column, and every other index, negative ones included, reads
		// "Distribution 2".
		if(idx == 0)
			return row.getString("Distribution 0");
		else if(idx == 1)
			return  row.getString("Distribution 1");
		return row.getString("Distribution 2");
	}

	@Override
	protected String getLawValue(final Row row) {
		return row.getString("Type");	// Type
	}
}
