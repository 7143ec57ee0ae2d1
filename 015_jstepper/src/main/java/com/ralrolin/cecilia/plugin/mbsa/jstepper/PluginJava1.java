/*
 * Shared base of the stepper and compiler plugins. It supplies the ban script that builds a
 * stepper, read as a resource next to the class, and fills that script's user properties from the
 * launcher's options just before it runs. The option keys are public so that the options panel
 * writes the same keys prepareBanEntry reads.
 */
package com.ralrolin.cecilia.plugin.mbsa.jstepper;

import com.ralrolin.cecilia.core.plugin.AbstractPluginModelBan;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.mbsa.Stepper;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * <b>PluginJava1</b> 
 */

public class PluginJava1  extends AbstractPluginModelBan {

    /**
     * Constructeur 
     */
    public PluginJava1() {
        super();
    }

    /**
     * Each key is the fully qualified class name plus a suffix, so this one is
     * ...jstepper.PluginJava1#Determinist.
     */
    public static final String OPT_DETERMINIST  = PluginJava1.class.getName() + "#Determinist"; 
    public static final String OPT_EXC_CONFLICT = PluginJava1.class.getName() + "#ExcConflict"; 
    public static final String OPT_CHANGE_MAX = PluginJava1.class.getName() + "#ChangeMax"; 
    
    /**
     * Plugin a utiliser pour la translation
     */
    protected static final String TRANSLATOR = "com.ralrolin.cecilia.plugin.mbsa.translator.TranslatePluginJarByteCode";  //$NON-NLS-1$
    
    // -------------------- Ban Script --------------------

    protected String getNameOfBanScript() {
        // A resource name relative to the class's package, not a file path.
        return "BanScriptCreate.xml";  //$NON-NLS-1$
    }
    
    protected InputStream getStreamOfBanScript() {
        // getClass() resolves against the runtime subclass's package; the stream is null if the
        // resource is not found there.
        return this.getClass().getResourceAsStream(getNameOfBanScript());
    }
    
    protected File getBanScript() {
        return null; // doit utiliser le stream
    }
    
    /**
     * @see com.ralrolin.cecilia.core.plugin.AbstractPluginModelBan#prepareBanEntry(com.ralrolin.cecilia.core.plugin.Plugable, java.lang.Object[])
     */
    protected void prepareBanEntry(Plugable launcher, Object ... objects) {
        // The input jar is expected as the only argument. Any other argument shape only logs a
        // severe message and leaves stepper.input unset, while the remaining properties are still
        // filled.
        final BanEntry ban = getBanEntry();
        if ((objects.length == 1) && (objects[0] instanceof File)) {
            ban.setUserProperty("stepper.input", ((File) objects[0]).getAbsolutePath());    //$NON-NLS-1$
        } else {
            Logger.getLogger(PluginJava1.class.getPackage().getName()).severe("No input file in args");  //$NON-NLS-1$
        }
        // Both booleans default to false when the launcher has no value, and are stored as "true"
        // or "false".
        ban.setUserProperty("determinist.auto", Boolean.toString(PlugableUtility.getBoolOpt(launcher, OPT_DETERMINIST, false)));    //$NON-NLS-1$
        ban.setUserProperty("exception.conflict.sheduler", Boolean.toString(PlugableUtility.getBoolOpt(launcher, OPT_EXC_CONFLICT, false)));    //$NON-NLS-1$
        // Only values from 1 to 999 are stored, with a default of "5". Out-of-range or non-numeric
        // text, such as "1000" or "abc", leaves loop.change.max unset rather than clamped.
        String chgMax = PlugableUtility.getStrOpt(launcher, OPT_CHANGE_MAX, "5");
        try {
            int value = Integer.parseInt(chgMax);
            if ((value > 0) && (value < 1000)) {
                ban.setUserProperty("loop.change.max", Integer.toString(value));    //$NON-NLS-1$ 
            }
        } catch (NumberFormatException ex) {
        }
        // This defaults to true, whereas compileFile later overrides it to false through
        // setSimulOptions.
        ban.setUserProperty("instantaneous.auto", Boolean.toString(PlugableUtility.getBoolOpt(launcher, Stepper.OPTION_INSTANTANEOUS_AUTO, true)));    //$NON-NLS-1$
        // Any positive integer is accepted, with a default of 100; "0", "-3" or non-numeric text
        // leave instantaneous.loop unset.
        String instLoop = PlugableUtility.getStrOpt(launcher, Stepper.OPTION_INSTANTANEOUS_LOOP, Integer.toString(100));
        try {
            int value = Integer.parseInt(instLoop);
            if (value > 0) {
                ban.setUserProperty("instantaneous.loop", Integer.toString(value));    //$NON-NLS-1$ 
            }
        } catch (NumberFormatException ex) {
        }
    }
    
    
}
