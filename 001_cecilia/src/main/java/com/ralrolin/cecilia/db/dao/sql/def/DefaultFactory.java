package com.ralrolin.cecilia.db.dao.sql.def;

import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.db.dao.DAOPreference;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.lib.util.logging.LogUtility;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Object that defines a Factory of DAO object, allowing to use & create them. (singleton)
 *
 */
public class DefaultFactory implements DAOFactory {

   /**
    * Variable logger for this class
    */
   static Logger _LOG = Logger.getLogger(DefaultFactory.class.getPackage().getName());

   /** Wrapper SQL **/
   protected SQLConnection _sqlConnect = null;
   /** SQL Connection **/
   protected Connection _connect = null;
   
   /** Default Constructor **/
   public DefaultFactory(SQLConnection sqlConnect) {
      _sqlConnect = sqlConnect;
      // The JDBC connection is read once here; every DAO built by this factory shares it, so
      // transactions begun here cover their statements too.
      _connect = sqlConnect.getConnection();
   }

   /** Default timeout statement **/
   public static final String PROP_DB_QUERY_TIMEOUT          = "cecilia.db.QueryTimeout";
   /**
    * Seconds per statement, read from the system property once per factory; zero or a negative
    * value leaves the driver's default timeout in place.
    */
   int                        _queryTimeout                  = Integer.getInteger(PROP_DB_QUERY_TIMEOUT, 10);
    
   /**
    * initConenction - make pre cache and other prepare statement
    */
   @Override
   public void initConnection() {
      createFolderDAO().prepareCache();
   }
   
   
   
   /** for logging the number of statement **/
   long _cptStatement = 0;
   /**
    * initStatement - initialize specific parameter of a statement
    * @param stat PreparedStatement
    * @throws SQLException when an DB error occured
    */
   public void initStatement(Statement stat) throws SQLException{
      // Counts every statement passed through here, whether or not a timeout gets applied;
      // logStats reports this total.
      _cptStatement++;
      if(_queryTimeout > 0)
         stat.setQueryTimeout(_queryTimeout);
   }

   /******************************************************************************
    * 
    * Transaction
    * 
   /*****************************************************************************/

   /** Number of Time that this cumulatif method is call. Compared to 0 (-1 if not cumulatif) **/
   int _cumulatifCall = -1;
   /** Has this factory a pending transaction ? **/
   protected boolean isDuringTransaction() { return (_cumulatifCall > -1); }

   /**
    * beginTransaction - begin a transaction
    * @param bCumulatif if this begin can be cumulatif with an other pending block
    */
   @Override
   public void beginTransaction(boolean bCumulatif) throws SQLException{
      _LOG.log((bCumulatif)?Level.FINER:Level.FINEST,"DefaultFactory-beginTransaction | CumulatifCall="+_cumulatifCall);
      // A non-negative counter means a cumulative block is open; plain begins then nest inside it
      // and each needs its own matching end or abort.
      if(_cumulatifCall >= 0){ // Cas où une transaction cumulative est en cours (ou une transaction simple)
         // Only one cumulative block may be open at once, so a second cumulative begin inside one
         // is refused.
         if(bCumulatif)  throw new SQLException("Cecilia - Transaction-Cumulatif already beginning");
         _cumulatifCall ++;
      } else {
         // Auto-commit already off with no cumulative block open means a plain transaction is
         // pending; plain transactions do not nest.
         if(!_connect.getAutoCommit())  throw new SQLException("Cecilia - Transaction already beginning");
         _connect.setAutoCommit(false);
         // A plain begin leaves the counter at -1, so the next end or abort commits or rolls back
         // straight away.
         if(bCumulatif)  _cumulatifCall = 0;
      }

   }

   /** 
    * endTransaction - make commit
    * @throws SQLException if an error occured 
    */
   @Override
   public void endTransaction() throws SQLException{
      _LOG.log((_cumulatifCall==0)?Level.FINER:Level.FINEST,"DefaultFactory-endTransaction | CumulatifCall="+_cumulatifCall);
      // Each end undoes one begin; only when the counter falls below zero is the outermost level
      // reached and the commit done.
      if(_cumulatifCall >= 0)  _cumulatifCall --;
      if(_cumulatifCall < 0){
         // Commit must come before auto-commit is switched back on, since turning auto-commit on
         // again is how isDuringTransaction-free state is recognised by beginTransaction.
         _connect.commit();
         _connect.setAutoCommit(true);
      }
   }

   /** 
    * abortTransaction - make rollback
    * @throws SQLException if an error occured 
    */
   @Override
   public void abortTransaction() throws SQLException{
      _LOG.log((_cumulatifCall == 0)?Level.FINER:Level.FINEST,"DefaultFactory-abortTransaction | CumulatifCall="+_cumulatifCall);
      // A nested abort only lowers the counter; the rollback happens at the outermost level, so
      // work of inner levels stays pending until then.
      if(_cumulatifCall >= 0) _cumulatifCall --;
      if(_cumulatifCall < 0){
         _connect.rollback();
         _connect.setAutoCommit(true);
      }
   }
   
   /******************************************************************************
    * 
    * Create managed DAO (singleton)
    * 
   /*****************************************************************************/

   /** Group DAO **/
   protected DefaultGroup _daoGroup = null;
   /** @return Group DAO **/
   @Override public DefaultGroup createGroupDAO(){
      // Each DAO is created lazily once and reused, so callers always get the same instance for
      // this factory.
      if(_daoGroup == null)  _daoGroup = new DefaultGroup(_connect, this );
      return _daoGroup;
   }

   /** User DAO **/
   protected DefaultUser _daoUser = null;
   /** @return User DAO **/
   @Override public DefaultUser createUserDAO(){
      if(_daoUser == null)  _daoUser = new DefaultUser(_connect, this );
      return _daoUser;
   }
   
   /** Session DAO **/
   protected DefaultSession _daoSession = null;
   /** @return Session DAO **/
   @Override public DefaultSession createSessionDAO() {
      if(_daoSession == null)  _daoSession = new DefaultSession(_connect, this);
      return _daoSession;
   }

   /** License DAO **/
   protected DefaultLicense _daoLicense = null;
   /** @return License DAO **/
   @Override public DefaultLicense createLicenseDAO() {
      // Unlike the other DAOs, the license DAO receives the SQL wrapper instead of the raw
      // connection.
      if(_daoLicense == null)  _daoLicense = new DefaultLicense(_sqlConnect, this);
      return _daoLicense;
   }
      
   /** Property DAO **/
   protected DefaultProperty _daoProperty = null;
   /** @return Property DAO **/
   @Override public DefaultProperty createPropertyDAO(){
      if(_daoProperty == null)  _daoProperty = new DefaultProperty(_connect, this);
      return _daoProperty;     
   }
   
   /** Preference DAO **/
   protected DefaultPreference _daoPreference = null;
   /** @return Preference DAO **/
   @Override public DAOPreference createPreferenceDAO(){
      if(_daoPreference == null)  _daoPreference = new DefaultPreference(_connect, this);
      return _daoPreference;     
   }
   
   /** Folder DAO **/
   protected DefaultFolder _daoFolder = null;
   /** @return Folder DAO **/
   @Override public DefaultFolder createFolderDAO(){
      if(_daoFolder == null)  _daoFolder = new DefaultFolder(_connect, this);
      return _daoFolder;      
   }

   /** Object DAO **/
   protected DefaultObject _daoObject = null;
   /** @return object DAO **/
   @Override public DefaultObject createObjectDAO(){
      if(_daoObject == null)  _daoObject = new DefaultObject(_connect, this);
      return _daoObject;      
   }

   /** Object Property DAO **/
   protected DefaultObjProperty _daoObjProp = null;
   /** @return object property DAO **/
   public DefaultObjProperty createObjPropertyDAO(){
      if(_daoObjProp == null)  _daoObjProp = new DefaultObjProperty(_connect, this );
      return _daoObjProp;      
   }

   /** Object Model DAO **/
   protected DefaultObjModel _daoObjModel = null;
   /** @return object model DAO **/
   @Override public DefaultObjModel createObjModelDAO(){
      if(_daoObjModel == null)  _daoObjModel = new DefaultObjModel(_connect, this);
      return _daoObjModel;      
   }

   /** Relation DAO **/
   protected DefaultRelation _daoRelation = null;
   /** @return Relation DAO **/
   @Override public DefaultRelation createRelationDAO(){
      if(_daoRelation == null)  _daoRelation = new DefaultRelation(_connect, this );
      return _daoRelation;      
   }
      
   /** GlobalEvent DAO **/
   protected DefaultGlobEvent _daoGlobEvent = null;
   /** 
    * @return GlobalEvent DAO 
    */
   @Override public DefaultGlobEvent createGlobEventDAO(){
      if(_daoGlobEvent == null)  _daoGlobEvent = new DefaultGlobEvent(_connect, this );
      return _daoGlobEvent;      
   }
   
   /** Utility DAO **/
   protected DefaultUtility _daoUtility = null;
   @Override  public DefaultUtility createUtilityDAO(){
      if(_daoUtility == null )  _daoUtility = new DefaultUtility(_connect, this);
      return _daoUtility;
   }
   
   /**
    * Get the Date format to describe in DB
    */
   protected DateFormat _dateFormat = null;
   /**
    * Pattern used in Java Date constructor (see SimpleDateFormat constructor)
    */
   public static final String JAVA_DATE_TIME_FORMAT_PATTERN = "dd/MM/yyyy HH:mm:ss";
   /**
    * @return Date format
    */
   @Override public DateFormat createDateFormat(){
      // The same DateFormat instance is returned on every call; SimpleDateFormat is not
      // thread-safe, so callers sharing it must not use it concurrently.
      if(_dateFormat == null)  _dateFormat = new SimpleDateFormat(JAVA_DATE_TIME_FORMAT_PATTERN, Locale.ENGLISH);
      return _dateFormat;
   }
   
   /**
    * Pattern used for SQL statement  
    */
   public String getSQLFunctionNow() { return "now()"; }
   
   /**
    * CharSet needed by DB
    */
   Charset _charset = null;
   public Charset getCharset() {
      if(_charset == null)
         _charset = StandardCharsets.UTF_8;
      return _charset;
   }

   /** 
    * logStats - log the number of statement operation done
    */
   @Override
   public void logStats(){
      _LOG.fine("NbrStat:["+_cptStatement+"]");
      createObjectDAO().logStats();
   }

   /**
    * to get user login that is connected to the DB
    */
   @Override
   public String getUserLogin() {
      return "admin";//TODO Login of DB User
   }
   
   /************************************************************************************************
    * 
    * Les méthodes suivantes sont à regroupées si possibles
    * 
    */
   /**
    * @return the timestamp in millisecond.
    */
   protected long convertTimeStamp(ResultSet resultSet, int i) throws SQLException {
      long result = 0;
      try {
         // getTimestamp returns null for a SQL NULL; such a column yields 0 without reaching the
         // fallback below.
         java.sql.Timestamp ts = resultSet.getTimestamp(i);
         if (ts == null) return result;
         result = ts.getTime();
      } catch (Exception e) {
         LogUtility.logStackTrace(_LOG, Level.INFO, "Problème lors de la convertion d'un TimeStamp", 3);
         
         // Fallback: rebuild the instant from the separate date and time parts, formatted with the
         // static dd-MMM-yyyy and HH:mm:ss formats and parsed back together.
         java.sql.Date date = resultSet.getDate(i);
         java.sql.Time time = resultSet.getTime(i);
         // These static formats are shared by all instances and are not thread-safe.
         String d = DATE_FORMAT.format(date);
         String t = TIME_FORMAT.format(time);

         try {
            result = DATE_TIME_FORMAT.parse(d + " " + t).getTime();
         } catch (Exception e1){
            LogUtility.logStackTrace(_LOG, Level.INFO, "Problème lors de la convertion d'un TimeStamp via la date\nOther informations: [date=" + date + "][time=" + time
                  + "][d=" + d + "][t=" + t + "]", 3);

            // Last resort adds the raw millisecond values of date and time; e.g. a date at 0 ms
            // plus a time of 3 600 000 ms gives one hour past that date.
            result = new java.util.Date(date.getTime() + time.getTime()).getTime();
         }
      }

      return result;
   }
   /** used on the convertTimeStamp method to convert the time*/
   private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
   /** used on the convertTimeStamp method to convert the time*/
   private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
   /** used on the convertTimeStamp method to convert the time*/
   private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
   
   private boolean _bIgnoreFreezeState = false;
   @Override public boolean ignoreFreezeState() { return _bIgnoreFreezeState; }
   @Override public void setIgnoreFreezeState(boolean value) { _bIgnoreFreezeState = value; }   
}
