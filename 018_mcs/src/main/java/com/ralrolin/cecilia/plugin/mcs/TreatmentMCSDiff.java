package com.ralrolin.cecilia.plugin.mcs;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModel;
import com.ralrolin.cecilia.core.plugin.IOParameters;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMTreatment;
import com.ralrolin.cecilia.core.plugin.PluginManager;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import javax.swing.Icon;

/**
 * TreatmentMCSDiff plug-in
 */
public class TreatmentMCSDiff extends AbstractPluginModel implements PluginMTreatment {
    /**
     * TreatmentMCSDiff option ?
     * @param plugable Plugable
     */
    public boolean withOption(Plugable plugable) {
        return false;
    }

    /**
     * TreatmentMCSDiff with MCSDiffParameters ?
     */
    public boolean withParameters() {
        return true;
    }

    /**
     * Get Default MCSDiffParameters.
     * @param plugable Plugable
     */
    public Object getDefaultParameters(PluginManager plugable) {
        return new MCSDiffParameters();
    }

    /**
     * Change MCSDiffParameters.
     * @param parent PluginManager parent
     * @param parameters Object original MCSDiffParameters
     */
    public Object changeParameters(PluginManager parent, Object parameters) {
        // The edit works on a copy. If change() reports no change, the original object is returned
        // untouched.
        MCSDiffParameters clone = new MCSDiffParameters((MCSDiffParameters)parameters);
        if (clone.change(parent)) {
            return clone;
        } else {
            return parameters;
        }
    }

    /**
     * Get MCSDiffParametersIO
     */
    public IOParameters getIOParameters() {
        return MCSDiffParameters.getIOParameters();
    }

    /**
     * Get informations for 'key'.
     * @param key Plug-in key
     * @return String information or <code>null</code> when key is unknown.
     */
    @Override
    public String getInfo(String key) {
        if (key.equals("plugin.name")) {
            return ResMCS.getString("TREAT_DIFF_NAME");
        } if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
            return ResMCS.getString("TREAT_DIFF_DESC");
        } else if (key.equals("plugin.parameterTag")) {
            // Must equal MCSDiffParametersIO.KEY_MCSDIFF_PARAMS so that saved tags are routed back
            // to this plug-in.
            return "mcsdiff-treatment";
        } else if (key.equals("type")) {
            return "PluginTreatment";
        } else {
            return super.getInfo(key);               // General information
        }
    }

    /**
     * Get icon for 'key'.
     * @param key Plug-in key
     * @return ImageIcon or <code>null</code> when key is unknown.
     */
    @Override
    public Icon getIcon(String key) {
        if (key.equals("plugin.default")) {
            return ResIcoAbstract.getIconRes(getClass().getResource("B-06.svg"));
        } else {
            return super.getIcon(key);
        }
    }

    /**
     * Write defines given MCSDiffParameters.
     * @param launcher PluginManager launcher parent
     * @param parameters MCSDiffParameters or null if default
     * @return String define or <code>null</code> if nothing to write.
     */
    public String writeDefine(Plugable launcher, Object parameters) {
        // A null or foreign object produces no define at all.
        if ((parameters == null) || !(parameters instanceof MCSDiffParameters)) {
            return null;
        }

        MCSDiffParameters params = (MCSDiffParameters)parameters;

        StringBuffer sb = new StringBuffer(128);
        // The mcsdiff outcome is stored in the property mcsdiff.result, which the failure check
        // below reads.
        sb.append("      <set name='mcsdiff.result' global='false'> <mcsdiff");
        sb.append(" src1file='").append(FileUtility.convertXML(params.getSrc1File())).append("'");
        sb.append(" src2file='").append(FileUtility.convertXML(params.getSrc2File())).append("'");
        sb.append(">\n");
        // With tracing on, output is appended to the log path in the log format. Otherwise it goes
        // to the null destination.
        if (params.getTrace()) {
            sb.append("        <destination file='%{log.path}'>\n");
            sb.append("          <param name='Append' value='true'/>\n");
            sb.append("          <layout name='%{log.format}'/>\n");
            sb.append("        </destination>\n");
        } else {
            sb.append("        <destination name='null'/>\n");
        }
        sb.append("      </mcsdiff> </set>");
        // The fail element only works if it follows the set element that defines mcsdiff.result,
        // so the order matters. It fails when the result is not true.
        if (params.getFailure()) {
            sb.append("      <fail message='MCSDiff Failure'> <not>\n");
            sb.append("        <get name='mcsdiff.result'/> </not> </fail>");
        }

        return sb.toString();
    }

    /**
     * No command line with MCSDiffParameters.
     * @return String define or <code>null</code>.
     */
    public String writeCommand(Plugable launcher, Object parameters) {
        // This treatment is only expressed as a define, never as a command line.
        return null;
    }

} // TreatmentMCSDiff
