package com.ralrolin.cecilia.io.ftp10;

import com.ralrolin.cecilia.core.cecilia.folder.DBFolderResources;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBObjModel;
import com.ralrolin.cecilia.db.DBObjProperty;
import com.ralrolin.cecilia.db.DBObject;
import com.ralrolin.cecilia.db.IWrap;
import com.ralrolin.cecilia.db.dao.xml.DBObjModelBytes;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ParamLaw;
import com.ralrolin.cecilia.dbobj.general.law.ParamRef;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
* <br>
* This abstract class is the base class for the reading of Cecilia Tables in a MS Access file.
* It provides:
* <ul>
* <li>The two methods used by the classes which extends it: {@link #getIDTable()} and {@link #readLine(Row)};</li>
* <li>Useful methods for all its subclasses (creating a {@link DBFolder}, creating a {@link Param}, getting values...).</li>
* </ul>
* So one or several branch(es) of the destination tree will be filled by these reading methods.
* <br>   
*/
public abstract class FtpAbsTableReader implements FtpConstant {

	/** The path of the package of this class, with the system file separator.<br> */
	private static String PACKAGE_PATH = FtpAbsTableReader.class.getPackage().getName().replace('.', File.separatorChar);
	
	/** The handler.<br> */
	private final FtpHandler _handler;
	
	/** The table to read.<br>
	 * <code>null</code> if the database has no such table.<br>
	*/
	private final Table _table;
	
	/**
	 * A list of variable names already read.<br>
	 * This list is useful to avoid having two variables with the same name.<br>
	 * The value of this attribute is relatively to the current table.<br>
	 */
	protected final List<String> _varsNames;
	
	/** The log instance.<br> 
	 * It contains the log generated with the method {@link #addLog(DBLogs.DBLevel, String)}.<br>
	 * The value of this attribute is relatively to the currently read row.<br>
	 */
	private DBLogs _logs;
	
	/** The counter of the rows read in the current table.<br> */
	private int _currentRow;
	
	/**
	 * Constructs a {@link FtpAbsTableReader} with the specified handler and database.<br>
	 * Note 1: The given handler gives access to all the useful methods to read the table; 
	 * in particular, the factory which allows to create instances of classes which extends {@link com.ralrolin.cecilia.db.IWrap}.<br>
	 * Note 2: Before each row, a {@link DBLogs} instance is created, and thus it is possible to use the method {@link #addLog(DBLogs.DBLevel, String)}.<br>
	 * @param handler The handler.<br> Not <code>null</code>.
	 * @param base The database used to read the table.<br> 
	 * Not <code>null</code>.
	 * @throws IOException if the table cannot be read.<br>
	 */
	public FtpAbsTableReader(FtpHandler handler, Database base) throws IOException {
		// The constructor calls the abstract getIDTable() before any field of the subclass is
		// initialised, so implementations must return a constant and must not read subclass state.
		Table t = base.getTable(getIDTable());
		
		/* If the table this reader is responsible of is not found,
		 * we try to read the same table name prefixed by "FT ". 
		 */
		if (t==null) { 
			// Only one fallback name is tried; if neither the plain nor the "FT " prefixed table
			// exists, _table stays null and readTable() reads nothing.
			t = base.getTable("FT "+getIDTable());
		}
		_table = t;

		_handler = handler;
		_varsNames = new ArrayList<>();

		_currentRow = 0;
	}


	/**
	* Reads the specified row of the current table, and match it with the Cecilia nodes of the current database.  
	* @param row The row of the current table to read.<br>
	* Not <code>null</code>.
	* @throws FtpException if something is wrong in the row
	**/
	protected abstract void readLine(Row row) throws FtpException;
	

	/**
	* Gets the ID of the table this reader is responsible of.<br>
	* The ID is the name of the table to read in the input MS Access database.<br>
	* @return The ID of the table.<br> 
	* Not <code>null</code>.
	*/
	protected abstract String getIDTable();
	

	/**
	* Reads the current table.<br>
	* Note: Before each row, a {@link DBLogs} instance is created, and thus it is possible to use the method {@link #addLog(DBLogs.DBLevel, String)}.<br>
	* @throws FtpException on an ftp exception
	*/
	public void readTable() throws FtpException {
		
		// A missing table is not an error: the reader simply contributes nothing to the
		// destination tree.
		if (_table==null) {
			return;
		}
		
		// Rows are read in the order Jackcess iterates the table, and _currentRow counts every row
		// including those a subclass skips, so locators match the physical row position.
		for (Row row : _table) {
			
			//Creates a new DBLogs instance at the beginning of each row 
			_logs = new DBLogs();
			
			// The counter is incremented before readLine(), so the first row is reported as row 1
			// in messages built by createMessWithLocator().
			incrRow();
			
			// An FtpException thrown here stops the whole table; later rows are not read.
			this.readLine(row);
		}
	}
	
	/**
	* Gets the factory.<br>
	* It is used to create wrapper instances.<br>
	* @return The factory.<br> 
	* Not <code>null</code>.
	*/
	protected final CeciliaFactory getFactory(){
		return _handler.getFactory();
	}
	
	/**
	* Returns the current date.<br>
	* This date is used in the logs.<br>
	* @return The current date.<br>
	* Not <code>null</code>.
	*/
	protected final Date getCurrentDate() {
		return _handler.getCurrentDate();
	}
	
	/**
	* Gets the {@link DBLogs} instance created at the beginning of each row reading through in the current table.<br>
	* @return {@link DBLogs} instance created at the beginning of each row reading through in the current table.<br>
	* <code>null</code> before the first row is read.
	*/
	protected final DBLogs getLogs() {
		return _logs;
	}
	
	/**
	* Checks if the specified name is already used.<br>
	* If so, it throws an {@link FtpException} containing a message with the location in the table.<br>
	* And if not, it adds it.<br>
	* @param nameVar The name.<br>
	* Not <code>null</code>.
	* @throws FtpException if the name is already used.<br>
	*/
	protected final void checkConflict(String nameVar) throws FtpException {
		
		// The check is case sensitive and covers only names recorded by this reader instance,
		// since _varsNames is created per reader.
		if (_varsNames.contains(nameVar)) {
			String messError = createMessWithLocator(ResMsgFtp.msgFormat("FTP_ERROR_SAME_NAMES", nameVar));
			displayMessage(Level.SEVERE, messError);
			throw new FtpException(messError);
		} 
		
		// The name is recorded only when no conflict is found, so a rejected duplicate never
		// enters the list twice.
		_varsNames.add(nameVar);
	}
	
	
	/**
	* Adds a log, in the current {@link DBLogs} instance, with the specified level and message.<br>
	* The user MUST read the comment of the method concerning when this method can be used:
	* {@link #getLogs()}.<br>
	* The current date is used as date.<br>
	* The current login is used as login.<br>
	* @param level The level of the log message.<br>  
	* Not <code>null</code>.
	* @param message The message.<br>
	* Not <code>null</code>.
	*/
	protected final void addLog(DBLogs.DBLevel level, String message){
		// getLogs() is null until readTable() has started a row, so calling this outside
		// readLine() throws a NullPointerException.
		getLogs().addLog(getCurrentDate(), getLogin(), level, message);
	}

	/**
	* Creates the message and its locator.<br>
	* This locator is useful in the information given to the user, because it indicate the precise location where the error takes place.<br>
	* The locator (in the message) indicates the table name and the row.<br> 
	* @param mess The simple message to display.<br>
	* Not <code>null</code>.
	* @return The message with its locator.<br> 
	* Not <code>null</code>.
	* @see #getIDTable()
	* @see #incrRow()
	*/
	protected final String createMessWithLocator(String mess) {
		// _currentRow is the count of rows started, so for the third row of the table the locator
		// shows 3.
		return ResMsgFtp.msgFormat("FTP_LOCATOR", mess, getIDTable(), _currentRow);
	}
	
	/**
	* Displays a message, with a specified serverity - a specified level -, to the user.<br>
	* @param level The level or severity.<br>
	* Not <code>null</code>.
	* @param message The message to display (<code>null</code> possible).
	* @see FtpHandler#logMessage(Level, String) 
	*/
	protected final void displayMessage(Level level, String message) {
		_handler.logMessage(level, message);
	}
	
	/**
	* Returns the current login.<br>
	* This login is used in the logs.<br>
	* @return The current login.<br>
	* Not <code>null</code>.
	*/
	protected final String getLogin() {
		return _handler.getLogin();
	}
	
	/**
	* Increases the current row of 1.
	*/
	protected final void incrRow() {
		_currentRow++;
	}


	
	/**
	 * Creates a new folder whose name is specified, and adds it as child of the specified folder.<br>
	 * If the parent folder already has a child with this name, that child is returned.<br>
	 * @param parent The parent folder.<br>
	 * Not <code>null</code>.
	 * @param name The name of the new folder.<br>
	 * Not <code>null</code>.
	 * @param descr The description of the new folder.<br>
	 * <code>null</code> possible.
	 * @param flags The flags to set to the folder.<br>
	 * @return The new folder.<br> 
	 * Not <code>null</code>.
	 * @see #linkDBFolder(DBFolder, DBFolder)
	 */
	protected final DBFolder createNewDBFolder(DBFolder parent, String name, String descr, int flags) {
		
		//We check if the folder already exist
		List<DBFolder> children = parent.getChildren();
		// The loop reads getChildren() again rather than the checked local list; both refer to the
		// same call on the parent.
		if (children!=null)
			for (DBFolder child: parent.getChildren())
				if (child.getName().equals(name))
					return child;
		
		// Each new folder takes the next value of the handler counter as its ID, so folders found
		// by name above do not consume an ID.
		DBFolder folder = new DBFolder(_handler.getCounterIncr());
		
		folder.setName(name);
		folder.setDescription(descr);
		folder.setDateCreate(_handler.getCreateDate());
		folder.setDateModify(_handler.getUpdateDate());
		folder.setFlags(flags);
		
		// Linking sets both the parent's child list and the child's parent reference, keeping the
		// two directions consistent.
		linkDBFolder(parent, folder);
		
		return folder;
	}	
	
	/**
	 * Adds the given folder as child of the given parent folder.<br>
	 * Beforehand, if the current parent folder has not yet a child list, it is created using {@link DBFolder#setChildren(java.util.List)}.<br> 
	 * @param parent The parent folder.<br>
	 * Not <code>null</code>.
	 * @param child The child to link to the parent folder.<br> 
	 * Not <code>null</code>.
	 * @see #createNewDBFolder(DBFolder, String, String, int)
	 */
	protected final void linkDBFolder(DBFolder parent, DBFolder child) {
		if (parent.getChildren()==null) 
			parent.setChildren(new ArrayList<>());
		// The child is appended without a duplicate check; only createNewDBFolder() looks for an
		// existing name first.
		parent.getChildren().add(child);
		child.setParent(parent);
	}

	/**
	 * Gets the current Ftp file path for generated logs.<br>
	 * If the system property PROP_JUNIT_FTP is set, the part of the path starting at the package path is returned,
	 * with '/' as separator.<br>
	 * Otherwise the complete given path is returned.<br>
	 * @return The Ftp file path.<br>
	 * Not <code>null</code>.
	 */
	protected String getFilePathForLog() {
		String filePath =  _handler.getFilePath();
		
		// Boolean.getBoolean reads a system property, true only when it equals "true" ignoring
		// case.
		if (Boolean.getBoolean("PROP_JUNIT_FTP")) {
			// If the package path does not occur in the file path the whole path is kept, but
			// separators are still normalised to '/'.
			int pos = filePath.indexOf(PACKAGE_PATH);
			if (pos >= 0)
				// Extracts the relative path
				filePath = filePath.substring(pos);
			
			//To be sure to have the same string independently of the system
			filePath = filePath.replace('\\', '/');
		} 
		
		return filePath;
	}

	/**
	 * Adds a {@link DBObject} from the specified {@link DBFolder}.<br>
	 * A default {@link DBObjProperty} is set to the {@link DBObject}.<br>
	 * Besides, the {@link DBObjModel} and the logs model are created and attached to the current {@link DBObject}.<br>
	 * @param folder The folder to attached to a value which will have its own object in the DB.<br>
	 * Not <code>null</code>.
	 * @param wrap The value which will have its own object in the db.<br> 
	 * Not <code>null</code>.
	 * @param logs {@link DBLogs} instance to add into the wrap.<br>
	 * <code>null</code> possible.
	 * @param msgLog Message for logs.<br>
	 */
	protected void addObjectFromFolder(DBFolder folder, DBWrap wrap, DBLogs logs, String msgLog) {
		
			// The object shares the folder ID, and folder, object and wrap are linked to each
			// other before the models are written.
			DBObject obj = new DBObject(folder.getID())
											.setFolder(folder);
			folder.setObject(obj);
			wrap.setFolder(folder);

			//Adds the default properties
			addDefaultProperty(obj,"1",getLogin());

			//Adds the import log
			wrap.getLogs().addLog(getCurrentDate(), getLogin(), DBLogs.DBLevel.FINE, msgLog);

			 // Only entries returned for level FINEST are copied from the row logs into the wrap,
			 // after the import log added above.
			 if (logs!=null) {
				 List<DBLogs.Log> listLogs = logs.getLogs(DBLogs.DBLevel.FINEST);
				 if (listLogs!=null && !listLogs.isEmpty())
					 for (DBLogs.Log log : listLogs)
						 wrap.getLogs().addLog(log);
			 }
			

			//The model is dropped into the db
			DBObjModel dbObjModel = wrap.writeDBObjModel(false);
			// The model and the logs are each written once into the object; both must be written
			// after all logs are added so the written logs include them.
			obj.addModel(new DBObjModelBytes(dbObjModel));

			//The logs are dropped into the db
			DBObjModel dbObjLogsModel = wrap.writeDBObjLogs(false);
			obj.addModel(new DBObjModelBytes(dbObjLogsModel));
			
			//In order to save the logs and model which have just changed
			getFactory().createObjectDAO().putWrap(obj,wrap.getCopy());
	}
	
	/**
	 * Adds a {@link DBObjProperty} with the given properties to the given {@link DBObject}.<br> 
	 * @param dbObject The {@link DBObject} to set property.<br>
	 * Not <code>null</code>.
	 * @param release the release.<br>
	 * Ignored if <code>null</code> or empty.
	 * @param owner the owner.<br>
	 * Ignored if <code>null</code> or empty.
	 */
	private void addDefaultProperty(DBObject dbObject, String release, String owner) {
		// The release and owner properties are each added only when their value is non-empty;
		// addObjectFromFolder always passes "1" as release.
		if (release !=null && !release.isEmpty()){
		
			DBObjProperty dbProperty = new DBObjProperty()
										.setName("object.release")
										.setType("Long")
										.setValue(release);
			
			dbObject.addProperty(dbProperty);
		}

		if (owner !=null && !owner.isEmpty()){
			DBObjProperty dbProperty = new DBObjProperty()
										.setName("object.creator")
										.setType("String")
										.setValue(owner);
			
			dbObject.addProperty(dbProperty);
		}
	}
	
	/**
	 * Creates a law from a table line.<br>
	 * @param varName The identificator of the current object depending to the library which is processed.<br>
	 * Not <code>null</code>.
	 * @param row The current line of the table.<br>
	 * Not <code>null</code>.
	 * @return A law.<br>
	 * <code>null</code> if the law name is missing or unknown.
	 */
	protected Law createLaw(String varName, Row row) {		
		String lawStr = getLawValue(row);

		Law law = null;
		// Slots are indexed by the law's parameter position; only the first getNbrParam() entries
		// are copied into the law, so unused slots may stay null.
		Param[] params = new Param[3];
	
		// With no law type the method returns null after logging; an unrecognised type string also
		// returns null, but with no message.
		if (lawStr == null) {
			String warnMess = ResMsgFtp.msgFormat("FTP_WARN_LAW_UNKNOWN", varName);
			displayMessage(Level.INFO, warnMess);
			addLog(DBLogs.DBLevel.INFO, warnMess);
		} else if (lawStr.equalsIgnoreCase("Rate")) {
			params[0] = createParam(0, row, TypeParam.RATE);
			params[2] = createParam(1, row, TypeParam.RATE);
			// A Rate law whose second parameter is the plain value 0 becomes law 0 with params[0]
			// as the rate; otherwise the rate moves to slot 1 and slot 0 becomes probability 0.
			if (params[2] instanceof ParamValue && ((ParamValue) params[2]).getValue().doubleValue() == 0) {
				law = getFactory().getLawManager().createLaw(0);
			} else {
				//Convert 
				params[1] = params[0];
				params[0] = new ParamValue(TypeParam.PROBABILITY, 0d);
				law = getFactory().getLawManager().createLaw(2);
			}
		} else if (lawStr.equalsIgnoreCase("Dormant")) {
			law = getFactory().getLawManager().createLaw(9);
			params[0] = createParam(0, row, TypeParam.RATE);
			params[1] = createParam(1, row, TypeParam.DELAY);
			params[2] = createParam(2, row, TypeParam.DELAY);
		} else if (lawStr.equalsIgnoreCase("Fixed")) {
			law = getFactory().getLawManager().createLaw(1);
			params[0] = createParam(0, row, TypeParam.PROBABILITY);
			Param intens = createParam(1, row, TypeParam.RATE);
			// The Fixed law keeps only its probability; a non-zero or law-valued second parameter
			// is ignored and only a warning is reported.
			if (intens != null && (intens instanceof ParamLaw || intens instanceof ParamValue && ((Double) intens.getValue()).doubleValue() != 0)) {
				String warnMess = ResMsgFtp.msgFormat("FTP_WARN_CST_LAW_TWO_PARAMS", varName);
				addLog(DBLogs.DBLevel.WARNING, warnMess);
				displayMessage(Level.WARNING, createMessWithLocator(warnMess));
			}
		} else if (lawStr.equalsIgnoreCase("Time at Risk")) {
			law = getFactory().getLawManager().createLaw(8);
			params[0] = createParam(0, row, TypeParam.RATE);
			params[1] = createParam(1, row, TypeParam.DELAY);
			// Time at Risk fills its third slot with probability 0, since the table gives only two
			// parameters.
			params[2] = new ParamValue(TypeParam.PROBABILITY, 0d);
		} else if (lawStr.equalsIgnoreCase("Weib")){
			law = getFactory().getLawManager().createLaw(4);
			params[0] = createParam(0, row, TypeParam.FACTOR);
			params[1] = createParam(1, row, TypeParam.FACTOR);
			params[2] = createParam(2, row, TypeParam.PROBABILITY);
		}
		

		if (law != null) {
			for (int i = 0; i < law.getNbrParam(); i++) {
				law.setParamAt(i, params[i]);
			}
		}
		return law;
	}
	
	/**
	 * Creates a {@link Param} from a table line.<br>
	 * 
	 * @param idx The index of the parameter to read.<br>
	 * @param row The current line of the table.<br>
	 * Not <code>null</code>.
	 * @param cecType The type of the parameter if it is a {@link ParamValue}.<br>
	 * Not <code>null </code>
	 * @return A param.<br>
	 * Not <code>null</code>.
	 */
	protected Param createParam(int idx, Row row, TypeParam cecType) {
		Param param = null;
		// Each law parameter uses two columns: the value at 2*idx and the distribution spread at
		// 2*idx+1. For idx 1 these are columns 2 and 3.
		double paramValue = getParamAt(row,idx * 2);
		
		String genericParamStr = row.getString("Generic Parameters");
		if (genericParamStr != null && !genericParamStr.isEmpty()) {
			Param paramGeneric = null;
			
			// Generic parameter names are one per line; the first one whose stored value equals
			// this column value is referenced instead of a literal.
			for (String genericParamValue : genericParamStr.split("\n")) {
				paramGeneric = getGenericParam(genericParamValue,cecType, paramValue);
				if (paramGeneric != null) {
					param = paramGeneric;
					break;
				}
			}
		}

		if (param == null)
			param = new ParamValue(cecType, paramValue);

		// When a distribution is given with a non-zero spread, the value or reference above
		// becomes the first parameter of a distribution law, which replaces it.
		Param paramDistrib = createLawDistrib(getModelDistribution(row,idx), cecType, param, getParamAt(row,idx * 2 + 1));
		if (paramDistrib != null)
			return paramDistrib;
		return param;
	}
	
	/**
	 * Creates a {@link ParamLaw}.<br>
	 * @param modelDistrib The model of the distribution.<br>
	 * @param cecType The type of the {@link ParamLaw} which will be created.<br>
	 * Not <code>null</code>.
	 * @param param1 The first param.<br>
	 * Not <code>null</code>.
	 * @param param2Value The second param value. Used to create the 2nd param (Factor, SD,...).<br>
	 * @return A law if <code>modelDistrib</code> is "Lognormal", "Normal" or "Uniform" and <code>param2Value</code> is not zero.<br>
	 * <code>null</code> otherwise.
	 */
	protected Param createLawDistrib(String modelDistrib, TypeParam cecType, Param param1, Double param2Value) {
		if (modelDistrib == null)
			return null;
		if (modelDistrib.isEmpty())
			return null;
		
		// A zero spread means no distribution, so the plain parameter is kept.
		if (param2Value == null)
			return null;
		
		if (param2Value.doubleValue() ==0d) 
			return null;

		Param paramDistrib = null;
		Law law;
		if (modelDistrib.equalsIgnoreCase("Uniform")) {
			law = getFactory().getLawManager().getParameterManager().createLaw(1);
			law.setParamAt(0, param1);
			law.setParamAt(1, new ParamValue(cecType, param2Value));
			paramDistrib = new ParamLaw(cecType, law);
			
		} else if (modelDistrib.equalsIgnoreCase("Lognormal")) {
			law = getFactory().getLawManager().getParameterManager().createLaw(0);
			law.setParamAt(0, param1);
			law.setParamAt(1, new ParamValue(TypeParam.FACTOR, param2Value));
			paramDistrib = new ParamLaw(cecType, law);
		} else if (modelDistrib.equalsIgnoreCase("Normal")) {
			law = getFactory().getLawManager().getParameterManager().createLaw(2);
			law.setParamAt(0, param1);
			law.setParamAt(1, new ParamValue(TypeParam.FACTOR, param2Value));
			paramDistrib = new ParamLaw(cecType, law);
		}
		// An unrecognised distribution name also returns null, so the caller keeps the plain
		// parameter.
		return paramDistrib;
	}

	
	/**
	 * Gets the value related to the parameter {@link ParamRef} whose identificator is specified.<br>
	 * @param genericParam The name of generic parameter to get.<br>
	 * Not <code>null</code>.
	 * @param type The type of the new {@link ParamRef}.<br>
	 * Not <code>null</code>.
	 * @param value The value which should be equals to the value of the value of the generic parameter.
	 * @return The param ref.<br>
	 * Not <code>null</code> if the generic parameter is found (and if its value is equal to <code>value</code>.<br>
	 * <code>null</code>otherwise (on an error).
	 */
	protected final ParamRef getGenericParam(String genericParam, TypeParam type, double value) {
		DBFolder genericParamFolder = getFactory().createFolderDAO().getRootID("LAW_PARAMETERS");

		// Every generic parameter search fails with a severe message when the "FTParameters"
		// folder is missing from LAW_PARAMETERS.
		DBFolder faultTreeParamFolder = genericParamFolder.findChild("FTParameters");
		if (faultTreeParamFolder==null) {
			displayMessage(Level.SEVERE, ResMsgFtp.msgFormat("FTP_ERROR_NO_PARAMETERS_TABLE", genericParam));
			return null;
		}
		
		DBFolder genericModelFolder = faultTreeParamFolder.findChild(genericParam);
		// The raw name is tried first, then its converted form, so both spellings of a parameter
		// name are found.
		if(genericModelFolder == null) {
			//We can try to change the name, in case it doesn't respect the FT convention
			genericModelFolder = faultTreeParamFolder.findChild(DBFactory.convertName(genericParam, DBFolder.Family.PARAMETER));	
		}
		
		if (genericModelFolder == null) {
			displayMessage(Level.SEVERE, ResMsgFtp.msgFormat("FTP_ERROR_PARAM_NOT_FOUND", genericParam));
			return null;
		}

		// Only version "1" of the parameter is used.
		DBFolder genericVersFolder = genericModelFolder.findChild("1");
		
		DBWrap wrap = getFactory().findOrCreateWrap(genericVersFolder);
		if (wrap == null) {
			displayMessage(Level.SEVERE, ResMsgFtp.msgFormat("FTP_ERROR_PARAM_NOT_FOUND", genericParam));
			return null;
		}
		
		assert wrap instanceof DBParam;
		DBParam dbParam = (DBParam) wrap;
		// The comparison is exact on doubles; a parameter whose value differs in any digit is
		// ignored and the literal value is used instead.
		if(((Double)dbParam.getValue().getValue()).doubleValue() != value) return null;// only a generic parameter with the same value is used
		
		return new ParamRef(type, genericVersFolder);
	}
	
	
	/**
	 * Gets a valid name from a name which is or not correct, given the specified family.
	 * 
	 * @param originalName The name to check and potentially modify.<br>
	 * Not <code>null</code>.
	 * @param family The family of the name.<br>
	 * Not <code>null</code>.
	 * @return The name after its original version was possibly modified.<br>
	 * Not <code>null</code>.
	 * @throws FtpException if the name is not correct and cannot or may not be corrected.
	 */
	protected final String getValidName(String originalName, DBFolder.Family family) throws FtpException {
		// The copy keeps originalName unchanged for the messages below while result may be
		// converted.
		String result = new String(originalName);
		
		if (!DBFactory.verifyName(originalName, family)) {
			
			// Automatic correction happens only when the system property
			// cecilia.import.Xml6AutoCorrectName is "true"; otherwise an invalid name aborts the
			// table with an exception.
			if (!Boolean.getBoolean("cecilia.import.Xml6AutoCorrectName")) {
				//The correction is not admitted in the current import
				String messErr = ResMsgFtp.msgFormat("FTP_ERROR_ILLEGAL_CHAR", originalName, DBFolderResources.getTypeModel(family, (short)2));
				displayMessage(Level.SEVERE, messErr);
				throw new FtpException(messErr);
			}
			//else we try to correct the name
			
			result = DBFactory.convertName(result, family);
			// A converted name is verified again; if conversion cannot produce a valid name the
			// row fails.
			if (!DBFactory.verifyName(result,family)) {
				String messErr = ResMsgFtp.msgFormat("FTP_ERROR_NOT_CORRECT_NAME", originalName); 
				displayMessage(Level.SEVERE, messErr);
				throw new FtpException(messErr);
			}
			
			String warnMess = ResMsgFtp.msgFormat("FTP_WARN_BAD_FORMAT_PARAM", originalName, result);
			displayMessage(Level.WARNING, warnMess);
			addLog(DBLogs.DBLevel.WARNING, warnMess);
		}
		
		return result;
	}
	
	/**
	 * Gets a trimmed description which is accepted by CECILIA.<br>
	 * If the original description is <code>null</code>, it returns <code>null</code>.<br>
	 * If it is not accepted, it is cut to its first 1023 characters.<br>
	 * Else the trimmed original value is returned. 
	 * @param originalDesc The original value.<br>
	 * @param nameVar The name to display in the warning.<br>
	 * Not <code>null</code>.
	 * @return The description which can be set in CECILIA. 
	 * @see DBFactory#verifyDescription(String)
	 */
	protected final String getValidDesc(String originalDesc, String nameVar) {
		String result = originalDesc;
		
		//The description is a field which can be null
		if (result!=null) {
			
			// The description is trimmed before verification, so surrounding blanks never make it
			// rejected.
			result = result.trim();
			//Truncates a description that is not accepted
			if(!DBFactory.verifyDescription(result)) {
					String warnMess = ResMsgFtp.msgFormat("FTP_WARN_COMMENT_TOO_LONG", nameVar);
					addLog(DBLogs.DBLevel.WARNING, warnMess);
					displayMessage(Level.WARNING, createMessWithLocator(warnMess));
					// Truncation to 1023 characters assumes verifyDescription rejects only longer
					// strings.
					result = result.substring(0, 1023);
			}
		}
		return result;
	}

	/**
	 * Gets the failure model parameter at the specified column index.<br>
	 * @param row The current line of the table.<br>
	 * @param idx The index of the column, from 0 to 5.<br>
	 * @return The value, or {@link Double#NaN} for another index.
	 */
	protected double getParamAt(Row row, int idx) {
		switch (idx){
			case 0 : return row.getDouble("Failure Model Parameter 0");
			case 1 : return row.getDouble("Failure Model Parameter 1");
			case 2 : return row.getDouble("Failure Model Parameter 2");
			case 3 : return row.getDouble("Failure Model Parameter 3");
			case 4 : return row.getDouble("Failure Model Parameter 4");
			case 5 : return row.getDouble("Failure Model Parameter 5");
		}
		
		// Indices outside 0 to 5 give NaN rather than an exception.
		return Double.NaN;
	}
	
	/**
	 * Gets the generic model law referenced by the row, if the row uses a generic model.<br>
	 * @param row The current line of the table.<br>
	 * @return The model law.<br>
	 * <code>null</code> if the row uses no generic model or if it is not found.
	 */
	protected DBModelLaw getModelLaw(Row row) {
		String genericModelOn = row.getString("Use Generic Model");
		// A null "Use Generic Model" value throws a NullPointerException here; the comparison is
		// case sensitive.
		if (!genericModelOn.equals("On"))
			return null;

		String genericName = row.getString("Generic Model Name");

		DBFolder tmpFolder = getFactory().createFolderDAO().getRootID("LAW_MODELS");
		List<String> listFields = new ArrayList<>();
		// The lookup path is the fixed FT_MODELLAWS_ID folders, then the model name, then version
		// "1"; any missing level aborts with an error log.
		listFields.addAll(FtpGenericModelTableReader.FT_MODELLAWS_ID);
		listFields.add(genericName);
		listFields.add("1");
		
		Iterator<String> iteratorField = listFields.iterator();
		
		while (iteratorField.hasNext()) {
			
			tmpFolder = tmpFolder.findChild(iteratorField.next());

			if(tmpFolder == null) {
				displayMessage(Level.SEVERE, createMessWithLocator("Can't find the law '"+genericName+"'."));
				addLog(DBLogs.DBLevel.ERROR,"Can't find the law '" + genericName + "'.");
				return null;
			}
		}
		
		IWrap wrap = getFactory().createObjectDAO().getWrap(tmpFolder.getObject());
		assert wrap instanceof DBModelLaw;
		return (DBModelLaw) wrap;
	}
	
	/**
	 * Get the model of the distribution for the specified parameter of the law.<br>
	 * @param row The current line of the table.<br>
	 * Not <code>null</code>.
	 * @param idx The index of the parameter in its law which is considering. 
	 * @return The model.<br>
	 * <code>null</code> if any.
	 */
	protected String getModelDistribution(Row row, int idx) {
		if (idx == 0) {
			return row.getString("Failure Model Distribution 0");
		} else if (idx == 1) {
			return row.getString("Failure Model Distribution 1");
		} else {
			// Any index other than 0 and 1 reads distribution column 2.
			return row.getString("Failure Model Distribution 2");
		}
	}
	
	/**
	 * Get the value constant describing the law.<br> 
	 * @param row The current row.<br>
	 * Not <code>null</code>.
	 * @return The value of the law contained in the database.<br>
	 * <code>null</code> if any.
	 */
	protected String getLawValue(Row row) {
		return row.getString("Failure Model Type");
	}

}
