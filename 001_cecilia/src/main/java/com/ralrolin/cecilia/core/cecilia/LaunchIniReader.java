/*
 * Loads launch settings from properties files into Java system properties at startup, then
 * prepares a working directory tree. initLaunchIni looks for include keys among the current system
 * properties and also reads the cecilia.launch property. It calls readLaunchIni on each file these
 * name. readLaunchIni copies non-empty entries into system properties, expands %h, %j and %% in
 * path entries, and recurses into nested includes. The public static fields track the file and key
 * in progress, so the error dialog can name them on failure. Afterwards the default Locale takes
 * its language from user.language, and cecilia.home gets Tmp, Log and Distrib subdirectories, with
 * problems appended to the caller's buffer.
 */
package com.ralrolin.cecilia.core.cecilia;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

public class LaunchIniReader
{
    /**
     * Last file opened successfully, or ".bat" while reading from the command line. The error
     * dialog shows it as the input source and adds a -D prefix when it is ".bat".
     */
    public static String currentLaunchInputFile = "";
    public static String currentLaunchInputFileMemo = "";
    /**
     * Key and value being processed when a failure happened; the error dialog shows both.
     */
    public static String currentLaunchProperty = "";
    public static String currentPropertyFile = "";    
    
    public static void initLaunchIni(final String includeModule, final StringBuffer LOG)
    {
        try
        {
            currentLaunchInputFile = ".bat";
            // lancer par *.bat
            final Properties prop = System.getProperties();
            // Each system property whose key matches isIncludeProperty names a file to load, for
            // example -Dcecilia.include.db=db.ini.
            Enumeration<Object> keys = prop.keys();
            while (keys.hasMoreElements())
            {
                final String key = (String) keys.nextElement();
                if (isIncludeProperty(key, includeModule))
                {
                    currentLaunchProperty = key;
                    currentPropertyFile = prop.getProperty(key).trim();
                    readLaunchIni(currentPropertyFile, includeModule);
                }
            }
            // Reset to ".bat" so that a failure on cecilia.launch is reported as coming from the
            // command line, not from the last included file.
            currentLaunchInputFile = ".bat";
            // lancer par *.bat
            final String launch = System.getProperty("cecilia.launch");
            if (launch != null)
            {
                currentLaunchProperty = "cecilia.launch";
                currentPropertyFile = launch;
                readLaunchIni(launch, includeModule);
            }
        }
        catch (final Exception excep)
        {
            // Any failure, a missing file included, shows a dialog naming the file, the property
            // and where it came from, then ends the JVM with status 0.
            excep.printStackTrace();
            String dOption = "";
            // A command-line property is shown in option form, for example "-Dcecilia.launch".
            if (currentLaunchInputFile.equals(".bat")) dOption = "-D";
                
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(null), ResMsgCore.getString("LAUNCH_INI_NOT_FOUND_1") + " \""
                    + currentPropertyFile + "\"\n    - "
                    + ResMsgCore.getString("LAUNCH_INI_NOT_FOUND_2") + " \"" + dOption + currentLaunchProperty + "\"\n    - "
                    + ResMsgCore.getString("LAUNCH_INI_NOT_FOUND_3") + " \"" + currentLaunchInputFile + "\"", ResMsgVoc
                    .getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        
        // force language
        Locale defaultLocale = Locale.getDefault();
        // Keeps the current country and variant but takes the language from user.language, falling
        // back to "en". This runs after loading, so a launch file can set user.language.
        Locale.setDefault(new Locale(System.getProperty("user.language","en"), defaultLocale.getCountry(), defaultLocale.getVariant()));
        

        // create home dir
        final String home = System.getProperty("cecilia.home");
        // Nothing is created when cecilia.home is unset. It may come from a launch file, since
        // loading ran first.
        if (home != null)
        {
            File tgtDir = new File(home);
            if (tgtDir.exists())
            {
                if (!tgtDir.isDirectory())
                    LOG.append("'").append(tgtDir).append("' is not directory.\n");
            }
            else if (!tgtDir.mkdirs())
                LOG.append("Error during create '").append(tgtDir).append("' directory.\n");

            // Subdirectories are attempted only if home now exists as a directory. Each failure is
            // logged and the remaining ones are still tried.
            if (tgtDir.exists() && tgtDir.isDirectory())
            {
                File value;
                // create Tmp dir
                value = new File(tgtDir, "Tmp");
                // value becomes null when the path is an ordinary file or mkdir fails. mkdir
                // suffices here because the parent is known to exist.
                if (value.exists()) { if (!value.isDirectory()) value = null; }
                else if (!value.mkdir()) value = null;
                if (value == null)
                    LOG.append("Error during create '").append(tgtDir).append("/Tmp' directory.\n");

                // create Log dir
                value = new File(tgtDir, "Log");
                if (value.exists()) { if (!value.isDirectory()) value = null; }
                else if (!value.mkdir()) value = null;
                if (value == null)
                    LOG.append("Error during create '").append(tgtDir).append("/Log' directory.\n");

                // create Distrib dir
                value = new File(tgtDir, "Distrib");
                if (value.exists()) { if (!value.isDirectory()) value = null; }
                else if (!value.mkdir()) value = null;
                if (value == null)
                    LOG.append("Error during create '").append(tgtDir).append("/Distrib' directory.\n");
            }
        }
    }
    
    /**
     * Throws if the file cannot be opened or parsed, which initLaunchIni turns into its error
     * dialog. Entries come in Properties enumeration order, not file order. Include entries are
     * followed at once, before the remaining entries of the same file.
     */
    public static void readLaunchIni(final String file, final String includeModule) throws Exception
    {
        final Properties props = new Properties();
        final FileInputStream fin = new FileInputStream(file);
        props.load(fin);
        fin.close();
        // Set only after loading succeeds. If a nested include fails, the dialog therefore names
        // the file that contained the include.
        currentLaunchInputFile = file;

        final java.util.Enumeration en = props.propertyNames();
        
        // directories substituted for %h (user home) and %j (java home)
        String home = System.getProperty("user.home");
        // Backslashes become slashes because replaceAll treats a backslash in replacement text as
        // an escape, which would mangle Windows paths.
        if (home != null) home = home.replace('\\', '/');
        String jhome = System.getProperty("java.home");
        if (jhome != null) jhome = jhome.replace('\\', '/');

        while (en.hasMoreElements())
        {
            final String key = (String) en.nextElement();
            String value = props.getProperty(key).trim();
            currentLaunchProperty = key;
            currentPropertyFile = value;
            // Empty values are skipped, so they never override an existing system property.
            if (value.equals("")) continue;

            if (isIncludeProperty(key, includeModule)) readLaunchIni(value, includeModule);
            else if (isPathProperty(key))
            {
                if (value.indexOf('%') != -1)
                {
                    // With user.home /home/u, "%h/cecilia" becomes "/home/u/cecilia". Doubled
                    // percent signs are collapsed last.
                    if (home != null && value.indexOf("%h") != -1) value = value.replaceAll("%h", home);
                    if (jhome != null && value.indexOf("%j") != -1) value = value.replaceAll("%j", jhome);
                    if (value.indexOf("%%") != -1) value = value.replaceAll("%%", "%");
                }
                System.setProperty(key, value);
            }
            else System.setProperty(key, value);
        }
    }
    
    /**
     * Matches keys starting with "cecilia.include.". When module is given it also matches keys
     * starting with "cecilia.include-" plus the module, e.g. cecilia.include-ADMIN.x for module
     * ADMIN.
     */
    private static boolean isIncludeProperty(final String name, final String module)
    {
        if (name == null || name.length() == 0) return false;
        if (name.startsWith("cecilia.include.")) return true;
        if (module != null && name.startsWith("cecilia.include-"+module)) return true;
        return false;
    }
    /**
     * Path entries get placeholder expansion. They are three fixed keys plus any key containing
     * ".path", such as cecilia.path.lib or my.pathname.
     */
    private static boolean isPathProperty(final String name)
    {
        if (name == null || name.length() == 0) return false;
        if (name.equals("java.io.tmpdir")) return true;
        if (name.equals("cecilia.home")) return true;
        if (name.equals("cecilia.db.Datafile")) return true;
        if (name.indexOf(".path") != -1) return true;
        return false;
    }
}
