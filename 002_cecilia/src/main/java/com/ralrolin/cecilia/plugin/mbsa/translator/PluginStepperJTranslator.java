package com.ralrolin.cecilia.plugin.mbsa.translator;

import com.ralrolin.cecilia.core.plugin.Plugable;

import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.tools.ToolProvider;

/**
 * Class PluginStepperJTranslator
 *
 */
public class PluginStepperJTranslator
       extends PluginStepperTranslator
{

  /**
   * @see com.ralrolin.cecilia.core.plugin.Plugable#getInfo(java.lang.String)
   */
  @Override
  public String getInfo (String key)
  {
    // These keys override the parent's name and description, and this plugin is never the default
    // translator.
    if (key.equals("plugin.name"))
    { return ResTrans.getString("PLUG_JFSTEPPER_TRANS_NAME");
    }
    else if (key.equals("plugin.description")
         ||  key.equals("plugin.tooltip"))
    { return ResTrans.getString("PLUG_JFSTEPPER_TRANS_DESC");
    }
    else if (key.equals("plugin.default"))
    { return "false";
    }
    return super.getInfo(key);
  }

  /**
   * This is the model key returned by getKeyStepper.
   */
  private static String _KEY_STEPPER = "T.J.Flatness";

  @Override
  public boolean withOption(Plugable plugable)
  { return false;
  }

  /**
   * Name of the model to be associated to this translator
   * @return name of model.
   */
  @Override
  protected String getKeyStepper ()
  {  return _KEY_STEPPER;
  }



  /**
   * Get the name of the ban script. When need to override it.
   * @return name of ban script.
   */
  @Override
  protected String getNameOfBanScript()
  { return "BanScriptJFStepper.xml";
  }

  /**
   * Get the name of the ban script compiler. When need to override it.
   * @return name of the ban script compiler.
   */
  @Override
  protected String getNameOfBanScriptCompiler()
  { return "BanScriptJFCompiler.xml";
  }

  /**
   * The Java stepper needs an in-process compiler. A JRE without one returns null from
   * getSystemJavaCompiler, and translation is then refused.
   */
  @Override
  protected boolean findPrerequisites (Plugable launcher)
  { //find JavaCompiler
    javax.tools.JavaCompiler javaCompiler = ToolProvider.getSystemJavaCompiler();
    if (javaCompiler ==null)
    { String msg = ResTrans.getString("ERR_STEPPER_JAVA");
      // With no window, as in batch runs, the message is logged instead of shown in a dialog.
      if (launcher.getWindow() != null)
      { JOptionPane.showMessageDialog(launcher.getWindow(), msg, getInfo("plugin.name"), JOptionPane.ERROR_MESSAGE);
	  } else
	  { Logger.getLogger(PluginStepperJTranslator.class.getPackage().getName()).warning(msg);
	  }
      return false;
    }
    return true;
  }

  /**
   * Generate option for compilation from compileOptions and control option from plugable option
   * @param launcher  : plugable launch the translation (to get properties)
   * @param optionsGenerate : (out)  string between "" generation options list.
   * @param optionsControl   : (out)  string between "" control options list.
   * @return false if all prerequie are not verify (message error is send to invoker).
   */
  @Override
  protected boolean generateControlOptions (Plugable launcher, StringBuffer optionsGenerate, StringBuffer optionsControl)
  { //call super
    // If the parent rejects the options, return early so no Java version option is added.
    if ( ! super.generateControlOptions(launcher, optionsGenerate, optionsControl) )
    { return false;
    }
    //java stepper version from system property
    int version = Integer.getInteger("cecilia.mbsa.stepper.javaf.version", 4);
    // Options are comma-separated, so a comma is added only when something is already present. For
    // example, "A" becomes "A,JavaFVersion4".
    if ( optionsGenerate.length() >0) optionsGenerate.append(",");
    optionsGenerate.append("JavaFVersion").append(version);
    // The option is appended even for other versions, but only version 4 is accepted, so any other
    // value makes the whole step fail.
    return (version == 4);
  }

}
