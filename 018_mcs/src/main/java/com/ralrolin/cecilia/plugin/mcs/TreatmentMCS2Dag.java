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
 * TreatmentMCS2Dag plug-in
 */
public class TreatmentMCS2Dag extends AbstractPluginModel implements PluginMTreatment {
    /**
     * TreatmentMCS2Dag option ?
     * @param plugable Plugable
     */
    public boolean withOption(Plugable plugable) {
        return false;
    }

    /**
     * TreatmentMCS2Dag with MCS2DagParameters ?
     */
    public boolean withParameters() {
        return true;
    }

    /**
     * Get Default MCS2DagParameters.
     * @param plugable Plugable
     */
    public Object getDefaultParameters(PluginManager plugable) {
        return new MCS2DagParameters();
    }

    /**
     * Change MCS2DagParameters.
     * @param parent PluginManager parent
     * @param parameters Object original MCS2DagParameters
     */
    public Object changeParameters(PluginManager parent, Object parameters) {
        // The edit works on a copy. If change() reports no change, the original object is returned
        // untouched.
        MCS2DagParameters clone = new MCS2DagParameters((MCS2DagParameters)parameters);
        if (clone.change(parent)) {
            return clone;
        } else {
            return parameters;
        }
    }

    /**
     * Get MCS2DagParametersIO
     */
    public IOParameters getIOParameters() {
        return MCS2DagParameters.getIOParameters();
    }

    /**
     * Get informations for 'key'.
     * @param key Plug-in key
     * @return String information or <code>null</code> when key is unknown.
     */
    @Override
    public String getInfo(String key) {
        // Here "if" follows a closing brace without "else". Because the first branch returns, the
        // chain still behaves as one else-if sequence.
        if (key.equals("plugin.name")) {
            return ResMCS.getString("TREAT_MCS2DAG_NAME");
        } if (key.equals("plugin.description") || key.equals("plugin.tooltip")) {
            return ResMCS.getString("TREAT_MCS2DAG_DESC");
        } else if (key.equals("plugin.parameterTag")) {
            // Must equal MCS2DagParametersIO.KEY_MCS2DAG_PARAMS so that saved tags are routed back
            // to this plug-in.
            return "mcs2dag-treatment";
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
            return ResIcoAbstract.getIconRes(getClass().getResource("B-07.svg"));
        } else {
            return super.getIcon(key);
        }
    }

    /**
     * Write defines given MCS2DagParameters.
     * @param launcher PluginManager launcher parent
     * @param parameters MCS2DagParameters or null if default
     * @return String define or <code>null</code> if nothing to write.
     */
    public String writeDefine(Plugable launcher, Object parameters) {
        // A null or foreign object produces no define at all.
        if ((parameters == null) || !(parameters instanceof MCS2DagParameters)) {
            return null;
        }

        MCS2DagParameters params = (MCS2DagParameters)parameters;

        StringBuffer sb = new StringBuffer(128);
        // The element emitted is named mcs2aralia, not mcs2dag. Values are placed in single quotes;
        // the file paths are escaped.
        sb.append("      <mcs2aralia");
        sb.append(" srcfile='").append(FileUtility.convertXML(params.getInput())).append("'");
        sb.append(" destfile='").append(FileUtility.convertXML(params.getOutput())).append("'");
        sb.append(" size='").append(params.getSize()).append("'");
        // A char appended to the buffer is the character itself, for example separator='.'.
        sb.append(" separator='").append(params.getSeparator()).append("'");
        sb.append("/>\n");

        return sb.toString();
    }

    /**
     * No command line with MCS2DagParameters.
     * @return String define or <code>null</code>.
     */
    public String writeCommand(Plugable launcher, Object parameters) {
        // This treatment is only expressed as a define, never as a command line.
        return null;
    }

} // TreatmentMCS2Dag
