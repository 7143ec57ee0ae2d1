package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModelBan;
import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanProcessException;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.util.destination.DestinationRecord;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * Abstract Plugin for model translation based on a BAN Script and Plugable interface.<br>
 *
 */
public abstract class PluginSimulTranslator
       extends AbstractPluginModelBan
{

  /**
   * @return null.
   */
  @Override
  protected File getBanScript ()
  { return null;
  }//getBanScript

  /**
   * @return stream to the ban script referenced by getNameOfBanScript().
   */
  @Override
  protected InputStream getStreamOfBanScript ()
  { return this.getClass().getResourceAsStream(getNameOfBanScript());
  }

  /**
   * @param key key
   * @return info.
   */
  @Override
  public String getInfo (String key)
  {
    if (key.equals("plugin.default"))
    {
      return "true";
    }
    return super.getInfo(key);
  }

  /**
   * Prepare the first ban entry do compil.
   * @param launcher launcher.
   * @param model model.
   * @param resultFile result file.
   * @param pluginParameters parameters.
   */
  protected void prepareCompilBanEntry (Plugable launcher, IModel model, File resultFile, Object pluginParameters)
  { BanEntry ban=getBanEntry();
    ban.setUserProperty("altr.translate.ccf", Boolean.toString(TranslateOptions.withTranslateCCF(launcher)));
    ban.setUserProperty("altr.dataflow.verify", Boolean.toString(TranslateOptions.withDataFlowVerify(launcher)));
    // The second argument is passed unchanged to the verify-list helpers for both the before and
    // after lists.
    ban.setUserProperty("altr.verify.before", TranslateOptions.listVerifyBefore (launcher, 2));
    ban.setUserProperty("altr.verify.after", TranslateOptions.listVerifyAfter (launcher, 2));
    // The script gets absolute paths, so it does not depend on the working directory.
    ban.setUserProperty("altr.input", model.getFile().getAbsolutePath());
    ban.setUserProperty("altr.main",   model.getName());
    ban.setUserProperty("altr.uid", Long.toString(model.getUID()));
    ban.setUserProperty("altr.stepper.file", resultFile.getAbsolutePath());
    ban.setUserProperty("altr.log.class", DestinationRecord.class.getName());
    ban.setUserProperty("altr.log.format", "txt");
    ban.setUserProperty("altr.log.opt.key", "Limit");
    ban.setUserProperty("altr.log.opt.val", "100");

    // This runs after the altr.* properties, so stepper options are set into the same entry that
    // the translation script reads.
    prepareSimulBanEntry (ban, launcher);

    /** Add informations from translator plugin for generated model **/
    if (null != pluginParameters) {
    	if (pluginParameters instanceof Map) {
    		Iterator iParam = ((Map)pluginParameters).entrySet().iterator();
    		while (iParam.hasNext()) {
    			Map.Entry entryParam = (Map.Entry) iParam.next();
    			// Map entries are written after the fixed and stepper properties, so a key
    			// matching one of them (for example "altr.uid") replaces it. Null keys or values
    			// would throw here.
    			ban.setUserProperty(entryParam.getKey().toString(), entryParam.getValue().toString());
    		}
    	}
    }
  }

  /**
   * Prepare in a ban entry all key-value for the Stepper creation (compiled or not).
   * @param ban ban
   * @param launcher launcher.
   */
  protected void prepareSimulBanEntry (BanEntry ban, Plugable launcher)
  {  //Determinist option
    ban.setUserProperty("stepper.determinist.auto", Boolean.toString(PlugableUtility.getBoolOpt(launcher, OPT_DETERMINIST, false)));
    ban.setUserProperty("stepper.conflict.sheduler", Boolean.toString(PlugableUtility.getBoolOpt(launcher, OPT_EXC_CONFLICT, false)));
    //Fixpoint loop Max
    String chgMax = PlugableUtility.getStrOpt(launcher, OPT_FIXPOINT_LOOP_MAX, "5");
    // This variable is shared by both parses. The second try assigns it again before use, so a
    // failed first parse leaves no stale value behind.
    int value;
    try {
      value = Integer.parseInt(chgMax);
      int valMax = 1000;
      if (value > valMax) value = valMax;
      // Values above 1000 are clamped to 1000, so "5000" sends 1000. Zero, negative or non-numeric
      // values set no property, leaving the script's own default.
      if (value > 0) ban.setUserProperty("stepper.fixpoint.loop", Integer.toString(value));
    }
    catch (NumberFormatException e) { /* do nothing*/}
    ban.setUserProperty("stepper.instantaneous.auto", Boolean.toString(PlugableUtility.getBoolOpt(launcher, Stepper.OPTION_INSTANTANEOUS_AUTO, true)));
    String instLoop = PlugableUtility.getStrOpt(launcher, Stepper.OPTION_INSTANTANEOUS_LOOP, Integer.toString(100));
    try {
      value = Integer.parseInt(instLoop);
      // There is no upper clamp here, unlike the fixpoint loop. Any positive value passes as
      // given, and zero, negative or non-numeric input sets nothing.
      if (value > 0) ban.setUserProperty("stepper.instantaneous.loop", Integer.toString(value));
    }
    catch (NumberFormatException e) { /* do nothing*/}
  }

  protected void catchProcessBanException (Plugable launcher, BanProcessException e, IModel model)
  { BanEntry ban=getBanEntry();
    Object logger = ban.getIdObject("altr-log-ref");
    // The error is shown from the logger only when it is a DestinationRecord holding at least one
    // record. In every other case the handling falls back to the generic BAN exception path.
    if (logger != null && logger instanceof DestinationRecord)
    { DestinationRecord dest = (DestinationRecord)logger;
      if (dest != null && dest.getNbrRecord() > 0)
       { BanTranslateHelper.showParseError(launcher, model, dest.getRecords(), e.getMessage());
      }
      else
      { logger = null;
      }
    }
    if (logger == null)
    { super.catchBanException(launcher, e);
    }
  }

  /**
   * Properties for control options.
   */
  public static final String OPT_DETERMINIST =PluginSimulTranslator.class.getName()+"#Determinist";
  /**
   * Exclusive conflict option.
   */
  public static final String OPT_EXC_CONFLICT =PluginSimulTranslator.class.getName()+"#ExcConflict";
  /**
   * Properties for control options.
   */
  public static final String OPT_FIXPOINT_LOOP_MAX =PluginSimulTranslator.class.getName()+"#FixPointLoopMax";

  /**
   * @param launcher launcher.
   * @param compil compiled file.
   * @param parameters parameters.
   * @param model model
   * @return stepper
   */
  protected Stepper createCompiledStepper (Plugable launcher, File compil, Object parameters, IModel model)
  {
    try
    { _ban = new BanEntry();
    }
    catch(BanLicenseException e)
    { showErrorMessage(launcher, "ERR_BAN_LICENSE", e);
      // Without a license no stepper is built, and callers must handle a null return.
      return null;// No Ban for Use
    }
    try
    {
      // Stepper options are set first so that the parameter map below can override them.
      prepareSimulBanEntry(_ban, launcher);
      _ban.setUserProperty("altr.stepper.file", compil.getAbsolutePath());
      _ban.setUserProperty("altr.input", model.getFile().getAbsolutePath());
      _ban.setUserProperty("altr.uid", Long.toString(model.getUID()));
      // Any non-Map parameters object, including null, is ignored.
      if (parameters instanceof Map)
      { Iterator iParam = ((Map)parameters).entrySet().iterator();
        while (iParam.hasNext())
        { Map.Entry param = (Map.Entry) iParam.next();
          _ban.setUserProperty(param.getKey().toString(), param.getValue().toString());
        }// loop for each parameter (component mapping options, etc)
      }

      String nameOfBanScript=getNameOfBanScriptCompiler();
      BanInputStream stream = new BanInputStream(this.getClass().getResourceAsStream(nameOfBanScript), nameOfBanScript);
      _ban.execute(stream);
      // The script must register the stepper under "stepper-id". If that object is not a Stepper,
      // the cast throws, and the catch below reports it as ERR_BAN_LAUNCH.
      return (Stepper) _ban.getIdObject("stepper-id");
    }
    catch (BanProcessException e)
    { catchBanException(launcher, e, model);
    }
    catch(Throwable e)
    { showErrorMessage(launcher, "ERR_BAN_LAUNCH", e);
      ResTrans.LOG.log(Level.INFO, "Exception during create compil stepper", e);
    }
    return null;
  }
  
  /**
   * Get the name of the ban script compiler. By default it returns the generic ban script compiler.
   * @return name of the ban script compiler.
   */
  protected String getNameOfBanScriptCompiler()
  { return "BanScriptCompiler.xml";
  }
}
