/*
 * A treatment plug-in whose only output is an Ant-style define fragment: an araliacompute element
 * built from AraliaParameters and its AraliaOptions. Parameters are edited on a copy, so the
 * caller's object stays unchanged unless the edit is accepted. writeDefine looks up the Aralia
 * executable through PluginCmdAralia and falls back to a file named aralia under the class's base
 * path. writeCommand returns null because the define carries the whole treatment.
 */
package com.ralrolin.cecilia.plugin.mbsa.aralia;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.File;

import javax.swing.Icon;

/** Treatment Plug-in for Aralia, written as an araliacompute tag. */
public class AraliaTreatment extends AbstractPluginModel implements PluginMTreatment {

  @Override
  public boolean withOption(Plugable launcher) {
    return false;
  }

  @Override
  public boolean withParameters() {
    return true;
  }

  @Override
  public Object getDefaultParameters(PluginManager launcher) {
    return new AraliaParameters();
  }

  @Override
  public Object changeParameters(PluginManager parent, Object parameters) {
    // Edits a copy made with the copy constructor. When change reports true the copy is returned;
    // otherwise the original object comes back untouched, so a rejected edit leaves no partial
    // changes.
    AraliaParameters clone = new AraliaParameters((AraliaParameters) parameters);
    if (clone.change(parent) == true)
      return clone;
    else
      return parameters;
  }

  @Override
  public IOParameters getIOParameters() {
    return AraliaParameters.getIOParameters();
  }

  @Override
  public String getInfo(String key) {
    // Answers the plug-in's own keys here and hands every other key to the superclass. The
    // parameter tag "aralia-treatment" is a fixed string, not a localized resource.
    if (key.equals("plugin.name"))
      return ResAralia.getString("PLUG_TREAT_ARALIA_NAME");
    else if (key.equals("plugin.description") || key.equals("plugin.tooltip"))
      return ResAralia.getString("PLUG_TREAT_ARALIA_DESC");
    else if (key.equals("plugin.parameterTag"))
      return "aralia-treatment";
    else if (key.equals("type"))
    	return "PluginTreatment";
    else
      return super.getInfo(key);
  }

  @Override
  public Icon getIcon(String key) {
    if (key.equals("plugin.default")) {
      // The SVG is resolved relative to this class's package, so it must sit beside the class in
      // the resources.
      return ResIcoAbstract.getIconRes(getClass().getResource("B-05.svg"));
    }
    return super.getIcon(key);
  }

  @Override
  public String writeDefine(Plugable launcher, Object parameters) {
    // Anything other than an AraliaParameters instance yields null instead of a fragment.
    if (parameters == null || !(parameters instanceof AraliaParameters)) {
      return null;
    }
    AraliaParameters params = (AraliaParameters) parameters;
    AraliaOptions options = params.getAraliaOptions();
    // Recherche de l'exécutable Aralia
    File file = PluginCmdAralia.getAraliaFileExecutable(launcher);
    // When PluginCmdAralia finds no executable, the default is a file named aralia in the
    // directory returned by FileUtility.getBasePath for this class.
    if (file == null) {
      file = new File(FileUtility.getBasePath(this.getClass()), "aralia");
    }

    // Ecriture
    String pathAralia = file.getAbsolutePath().replace('\\', '/');
    StringBuffer sb = new StringBuffer(512);
    sb.append("      <araliacompute failOnError='false'");
    // The path written here has had its backslashes replaced by forward slashes, so a Windows path
    // such as C:\x\aralia is written as C:/x/aralia.
    sb.append(" executable='").append(pathAralia).append("'\n");
    sb.append("         srcfile='").append(params.getInput()).append("'");
    sb.append(" destfile='").append(params.getOutput()).append("'");
    // The time attribute always carries _cutsProductsTime, even when cut probabilities are not
    // requested. The format attribute uses getCode, the constant name such as "XML", rather than
    // the localized label.
    sb.append("    \t    time='").append(options._cutsProductsTime).append("'");
    sb.append(" format='").append(options._format.getCode()).append("'>\n");
    // The option-specific child elements come from AraliaOptions and are indented with the given
    // prefix.
    sb.append(options.writeAraliaCompute("    \t  "));
    // The %{log.path} and %{log.format} placeholders are written literally, not resolved here.
    sb.append("        <destination file='%{log.path}'>\n");
    sb.append("          <param name='Append' value='true'/>\n");
    sb.append("          <layout name='%{log.format}'>\n");
    sb.append("            <param name='Info' value='true'/>\n");
    sb.append("          </layout>\n");
    sb.append("        </destination>\n");
    sb.append("      </araliacompute>\n");
    return sb.toString();
  }

  @Override
  public String writeCommand(Plugable launcher, Object parameters) {
    // Returns null because the whole computation is already described by writeDefine.
    return null;// rien à faire, tout dans writeDefine
  }

}
