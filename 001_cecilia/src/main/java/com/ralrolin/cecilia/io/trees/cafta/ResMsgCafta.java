package com.ralrolin.cecilia.io.trees.cafta;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource messages for the CAFTA import.
 */
public class ResMsgCafta extends ResMsgAbstract {

   /** constructor. */
   ResMsgCafta() {
      // nothing to do
   }

   /** {@inheritDoc} */
   @Override
   protected String getIDKey() {
      // Identifier key this resource class reports to the shared base message handling.
      return "iK";
   }

   @Override
   protected ResourceBundle createBundle(Locale lgg) {
      // Loads the bundle named by getResourceName() for the requested locale, falling back through
      // the standard ResourceBundle lookup chain when that locale has no exact file.
      return ResourceBundle.getBundle(getResourceName(), lgg);
   }

   /** instance (cache). */
   private static ResMsgCafta _instance = new ResMsgCafta();

   /** complete cecilia CAFTA import dialog title. */
   public static final String DLG_IMPORT_CAFTA_TITLE = "DLG_IMPORT_CAFTA_TITLE"; //$NON-NLS-1$

   /** for importing basic events' input file by user. */
   public static final String DLG_IMPORT_CAFTA_BASIC_EVENT_LABEL = "DLG_IMPORT_CAFTA_BASIC_EVENT_LABEL"; //$NON-NLS-1$

   /** for importing gates' input file by user. */
   public static final String DLG_IMPORT_CAFTA_GATES_LABEL = "DLG_IMPORT_CAFTA_GATES_LABEL"; //$NON-NLS-1$

   /** for importing gates' description input file by user. */
   public static final String DLG_IMPORT_CAFTA_GATES_DESC_LABEL = "DLG_IMPORT_CAFTA_GATES_DESC_LABEL"; //$NON-NLS-1$

   /** for defining the name of the tree to be generated. */
   public static final String DLG_IMPORT_CAFTA_NAME_TREE_LABEL = "DLG_IMPORT_CAFTA_NAME_TREE_LABEL"; //$NON-NLS-1$

   /** tool tip of the name of the new import field. */
   public static final String DLG_IMPORT_CAFTA_NAME_TREE_TOOLTIP = "DLG_IMPORT_CAFTA_NAME_TREE_TOOLTIP"; //$NON-NLS-1$

   /** tool tip of the source files to import. */
   public static final String DLG_IMPORT_CAFTA_FILES_TOOLTIP = "DLG_IMPORT_CAFTA_FILES_TOOLTIP"; //$NON-NLS-1$

   /** in multiroots case. */
   public static final String DLG_IMPORT_CAFTA_MULTI_ROOT = "DLG_IMPORT_CAFTA_MULTI_ROOT"; //$NON-NLS-1$

   /** a required field is empty. */
   public static final String DLG_IMPORT_CAFTA_ERROR_EMPTY_FIELD = "DLG_IMPORT_CAFTA_ERROR_EMPTY_FIELD"; //$NON-NLS-1$

   /** the name of an input file is a directory. */
   public static final String DLG_IMPORT_CAFTA_ERROR_IS_DIRECTORY = "DLG_IMPORT_CAFTA_ERROR_IS_DIRECTORY"; //$NON-NLS-1$

   /** the name of an input file is not existing. */
   public static final String DLG_IMPORT_CAFTA_ERROR_NOT_EXISTS = "DLG_IMPORT_CAFTA_ERROR_NOT_EXISTS"; //$NON-NLS-1$

   /** given input files are not conform. */
   public static final String DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT = "DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT"; //$NON-NLS-1$

   /** given gates files are not conform. */
   public static final String DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES = "DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES"; //$NON-NLS-1$

   /** given gates description files are not conform. */
   public static final String DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES_DESC = "DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_GATES_DESC"; //$NON-NLS-1$

   /** given events files are not conform. */
   public static final String DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_EVENTS = "DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_EVENTS"; //$NON-NLS-1$

   /** given tree name is not conform. */
   public static final String DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_NAME_TREE = "DLG_IMPORT_CAFTA_ERROR_WRONG_FORMAT_NAME_TREE"; //$NON-NLS-1$

   /** input named files are not in the same directory. */
   public static final String DLG_IMPORT_CAFTA_WARNING_DIFFERENT_DIRECTORY = "DLG_IMPORT_CAFTA_WARNING_DIFFERENT_DIRECTORY"; //$NON-NLS-1$

   /** conflict label. */
   public static final String DLG_CHOOSE_CONFLICT_LBL = "DLG_CHOOSE_CONFLICT_LBL"; //$NON-NLS-1$

   /** conflict : update the tree. */
   public static final String DLG_CHOOSE_CONFLICT_UPDATE_TREE = "DLG_CHOOSE_CONFLICT_UPDATE_TREE"; //$NON-NLS-1$

   /** conflict : create a new version. */
   public static final String DLG_CHOOSE_CONFLICT_CREATE_VERSION = "DLG_CHOOSE_CONFLICT_CREATE_VERSION"; //$NON-NLS-1$

   /** conflict : not import.  */
   public static final String DLG_CHOOSE_CONFLICT_NOT_IMPORT = "DLG_CHOOSE_CONFLICT_NOT_IMPORT"; //$NON-NLS-1$

   /** a loop has been detected. */
   public static final String CAFTA_ERROR_LOOP_DETECTED = "CAFTA_ERROR_LOOP_DETECTED"; //$NON-NLS-1$

   /** cafta file is missing the header. */
   public static final String CAFTA_ERROR_MISSING_HEADER = "CAFTA_ERROR_MISSING_HEADER"; //$NON-NLS-1$

   /** cafta file is containing a quote into an event.  */
   public static final String CAFTA_ERROR_QUOTE_IN_EVENT = "CAFTA_ERROR_QUOTE_IN_EVENT"; //$NON-NLS-1$

   /** root doesn't follow the name syntax.  */
   public static final String CAFTA_ERROR_ROOT_SYNTAX_NAME = "CAFTA_ERROR_ROOT_SYNTAX_NAME"; //$NON-NLS-1$

   /** information about the import from the basic events file. */
   public static final String CAFTA_IMPORT_FROM_BE_FILE = "CAFTA_IMPORT_FROM_BE_FILE"; //$NON-NLS-1$

   /** information about the import from the gates input file. */
   public static final String CAFTA_IMPORT_FROM_GATES_INPUT_FILE = "CAFTA_IMPORT_FROM_GATES_INPUT_FILE"; //$NON-NLS-1$

   /** information about the import from the gates description file. */
   public static final String CAFTA_IMPORT_FROM_GATES_DESC_FILE = "CAFTA_IMPORT_FROM_GATES_DESC_FILE"; //$NON-NLS-1$

   /** an event has been generated automatically. */
   public static final String CAFTA_IMPORT_AUTOGENERATED_EVENT = "CAFTA_IMPORT_AUTOGENERATED_EVENT"; //$NON-NLS-1$

   /** error at a given line. */
   public static final String CAFTA_IMPORT_ERROR_AT_LINE = "CAFTA_IMPORT_ERROR_AT_LINE"; //$NON-NLS-1$

   /** exception at a given line. */
   public static final String CAFTA_IMPORT_EXCEPTION_AT_LINE = "CAFTA_IMPORT_EXCEPTION_AT_LINE"; //$NON-NLS-1$

   /** a description is misplaced. */
   public static final String CAFTA_IMPORT_ERROR_DESCRIPTION_MISSPLACED = "CAFTA_IMPORT_ERROR_DESCRIPTION_MISSPLACED"; //$NON-NLS-1$

   /** message at the end of the import about the gates description. */
   public static final String CAFTA_IMPORT_END_GATES_DESCR = "CAFTA_IMPORT_END_GATES_DESCR"; //$NON-NLS-1$

   /** message at the end of the import about the gates input. */
   public static final String CAFTA_IMPORT_END_GATES_INPUT = "CAFTA_IMPORT_END_GATES_INPUT"; //$NON-NLS-1$

   /** message at the end of the import about the basic events. */
   public static final String CAFTA_IMPORT_END_BASIC_EVENTS = "CAFTA_IMPORT_END_BASIC_EVENTS"; //$NON-NLS-1$

   /** default message at the beginning of the logs. */
   public static final String CAFTA_IMPORT_LOGS_INFORMATION = "CAFTA_IMPORT_LOGS_INFORMATION"; //$NON-NLS-1$

   /** warning : missing declaration of a variable. */
   public static final String CAFTA_WARNING_MISSING_DECL_VAR = "CAFTA_WARNING_MISSING_DECL_VAR"; //$NON-NLS-1$

   /** warning : unknown type. */
   public static final String CAFTA_WARNING_UNKNOWN_TYPE = "CAFTA_WARNING_UNKNOWN_TYPE"; //$NON-NLS-1$

   /** warning : type not supported. */
   public static final String CAFTA_WARNING_NOT_SUPPORTED_TYPE = "CAFTA_WARNING_NOT_SUPPORTED_TYPE"; //$NON-NLS-1$

   /** warning : unknown gate. */
   public static final String CAFTA_WARNING_UNKNOWN_GATE = "CAFTA_WARNING_UNKNOWN_GATE"; //$NON-NLS-1$

   /** warning : unknown k-out-of-n factor. */
   public static final String CAFTA_WARNING_UNKNOWN_FACTOR_KOON = "CAFTA_WARNING_UNKNOWN_FACTOR_KOON"; //$NON-NLS-1$

   /** warning : wrong law id value. */
   public static final String CAFTA_WARNING_WRONG_LAW_ID_VALUE = "CAFTA_WARNING_WRONG_LAW_ID_VALUE"; //$NON-NLS-1$

   /** warning : name is null. */
   public static final String CAFTA_WARNING_NULL_NAME = "CAFTA_WARNING_NULL_NAME"; //$NON-NLS-1$

   /** warning : value of the parameter is null. */
   public static final String CAFTA_WARNING_NULL_VALUE = "CAFTA_WARNING_NULL_VALUE"; //$NON-NLS-1$

   /** warning : date format is not parsed. */
   public static final String CAFTA_UNPARSABLE_DATE = "CAFTA_UNPARSABLE_DATE"; //$NON-NLS-1$

   /** warning : number format is not parsed. */
   public static final String CAFTA_UNPARSABLE_NUMBER = "CAFTA_UNPARSABLE_NUMBER"; //$NON-NLS-1$

   /**  warning : find less sons than necessary.*/
   public static final String CAFTA_WARNING_WRONG_NUMBER_OF_SONS = "CAFTA_WARNING_WRONG_NUMBER_OF_SONS"; //$NON-NLS-1$
   /** @return the unique instance of the resMsg class. */
   public static ResMsgAbstract getInstance() {
      // One instance is created eagerly when the class loads and is shared by every caller, so the
      // bundle cache lives as long as the class.
      return _instance;
   }

   /**
    * <p>
    * Purpose: alias on the instance getMsg function.
    * </p>
    * @param key resource key identifier
    * @return associated loaded string corresponding to the input key for the current locale
    */
   public static String getString(String key) {
      // Each constant above is the resource key itself, so renaming a constant's value requires
      // the same change in every properties file of the bundle.
      return _instance.getMsg(key);
   }

   /**
    * <p>
    * Purpose: alias on the instance formatMsg function.
    * </p>
    * @param key resource key identifier
    * @param arguments arguments to integrate into the result
    * @return associated loaded string corresponding to the input key for the current locale
    */
   public static String msgFormat(String key, Object... arguments) {
      // The arguments are substituted into the localized pattern of the key; the import log passes
      // the origin file's absolute path as its single argument.
      return _instance.formatMsg(key, arguments);
   }
}
