package com.ralrolin.cecilia.io.arbor51;

import com.ralrolin.cecilia.lib.util.ResMsgAbstract;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class to manage ArborXML51 import messages.
 */
public class ResMsgSA51 extends ResMsgAbstract {

  /** BTP id error. */
  public static final String MSG_ERR_BTP_IDENTIFICATION = "MSG_ERR_BTP_IDENTIFICATION";
  /** Folder unknow name. */
  public static final String MSG_ERR_FOLDER_UNKNOW = "MSG_ERR_FOLDER_UNKNOW";
  /** Error parameter. */
  public static final String MSG_ERR_PARAMETER = "MSG_ERR_PARAMETER";
  /** Error FMEA model. */
  public static final String MSG_ERR_FMEA_MODEL = "MSG_ERR_FMEA_MODEL";
  /** Error folder exist. */
  public static final String MSG_ERR_FOLDER_EXIST = "MSG_ERR_FOLDER_EXIST";
  /** Error subtree not found. */
  public static final  String MSG_ERR_SUBTREE_INEXISTANT = "MSG_ERR_SUBTREE_INEXISTANT";
  /** Error dsf not found. */
  public static final String MSG_ERR_DSF_INEXISTANT = "MSG_ERR_DSF_INEXISTANT";
  /** Error attribute not found. */
  public static final String MSG_ERR_ATTR_INEXISTANT = "MSG_ERR_ATTR_INEXISTANT";
  /** Error value attribute not found. */
  public static final String MSG_ERR_VAL_ATTR_INEXISTANT = "MSG_ERR_VAL_ATTR_INEXISTANT";
  /** Error CCF not found. */
  public static final String MSG_ERR_CCF_INEXISTANT = "MSG_ERR_CCF_INEXISTANT";
  /** Error BTP not found. */
  public static final String MSG_ERR_BTP_INEXISTANT = "MSG_ERR_BTP_INEXISTANT";

  /** Msg From import of file. */
  public static final String MSG_LOG_IMPORT_FROM_FILE = "MSG_LOG_IMPORT_FROM_FILE";

  /** Msg From creation of file. */
  public static final String MSG_LOG_CREATION_FROM_IMPORT = "MSG_LOG_CREATION_FROM_IMPORT";

  /** Msg link arrangé. */
  public static final String MSG_WARNING_ARRANGED_LINK = "MSG_WARNING_ARRANGED_LINK";
  /** Errorsyntax link. */
  public static final String MSG_ERR_SYNTAX_LINK = "MSG_ERR_SYNTAX_LINK";
  /** Commente too long. */
  public static final String MSG_WARNING_COMMENT_TOO_LONG = "MSG_WARNING_COMMENT_TOO_LONG";
  /** Log Commente too long. */
  public static final String MSG_LOG_COMMENT_TOO_LONG = "MSG_LOG_COMMENT_TOO_LONG";
  /** Message Error Cecilia V6. */
  public static final String MSG_ERR_CECILIAV6 = "MSG_ERR_CECILIAV6";

  /**
   * Default constructor.
   */
  ResMsgSA51() {
  }

  @Override
  protected String getIDKey() {
    // Identifier key returned to ResMsgAbstract for this message bundle.
    return "iA";
  }

  @Override
  protected ResourceBundle createBundle(final Locale lgg) {
    // Bundle lookup uses the resource name supplied by ResMsgAbstract and falls back through the
    // standard ResourceBundle locale chain.
    return ResourceBundle.getBundle(getResourceName(), lgg);
  }

  /** Instance. */
  private static ResMsgSA51 _instance = new ResMsgSA51();

  /**
   * Returns the instance.
   * @return Instance.
   */
  public static ResMsgAbstract getInstance() {
    return _instance;
  }

  /**
   * Returns a message in the current locale and language.
   * @param key Key message.
   * @return Message.
   */
  public static String getString(final String key) {
    return _instance.getMsg(key);
  }

  /**
   * Retourne un message dans la locale et la langue en cours avec formatage parametres.
   * @param key Key message.
   * @param arguments Arguments.
   * @return Message Format.
   */
  public static String msgFormat(final String key, final Object... arguments) {
    return _instance.formatMsg(key, arguments);
  }

}
