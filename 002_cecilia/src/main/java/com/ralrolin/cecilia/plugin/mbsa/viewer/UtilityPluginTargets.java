/*
 * Builds a script file for a list of targets and opens it as a BanInputStream. A header stream is
 * copied line by line into a new XML file, with a marker line replaced by a post process
 * definition; then each target is appended through the subclass, followed by a closing process
 * tag. An IOException shows an error dialog, deletes the file and yields null. Subclasses supply
 * the file, the dialog title, the per-target script, the entry properties and, optionally, the key
 * that selects a post process plugin.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.cecilia.export.DBKWriter;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PluginMProcess;
import com.ralrolin.cecilia.core.plugin.PluginModel;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanEntry;
import com.ralrolin.cecilia.lib.ban.BanInputStream;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public abstract class UtilityPluginTargets
{
    /**
     * A header line equal to this after trimming is not copied; it marks where the post process
     * definition goes.
     */
    protected static final String DEFINE_POST_PROCESS  = "<!-- DEFINE POST PROCESS -->";

    protected abstract File createFile(Plugable launcher, String type, String extension);
    
    protected abstract String getTitle();
    
    // ----------------------------------------------------------------------------------------- //
    
    public BanInputStream createBanScript(Plugable launcher, List<TargetModel> tgts, String type, InputStream headerSrc, File logFile)
    {
        File xmlFile = createFile(launcher, type, ".xml");

        // A null file from the subclass ends the build without a dialog.
        if (xmlFile == null) return null;

        PluginMProcess process = null; 
        IOException ioe = null;
        try 
        {
            BufferedWriter headerWriter = null;
            try
            {
                headerWriter = new BufferedWriter( new FileWriter(xmlFile) );

                BufferedReader headerReader = new BufferedReader( new InputStreamReader(headerSrc) );
                String line = null;
                while ((line = headerReader.readLine()) != null)
                {
                    if (DEFINE_POST_PROCESS.equals(line.trim()))
                    {
                        // Only the first marker where a post process is found writes the
                        // definition; later markers are dropped. While none is found, each marker
                        // retries the lookup.
                        if (process == null)
                        {
                            process = getPostProcess(launcher);
                            if (process != null)
                                writePostProcessFunction(launcher, process, headerWriter);
                        }
                    }
                    else
                    {
                        headerWriter.write(line);
                        headerWriter.newLine();
                    }
                }
            }
            catch (IOException e)
            {
                ioe = e;
                if (headerWriter!=null)
                    try
                    {
                        headerWriter.close();
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                // Returning here still runs the finally block, which reports ioe and removes the
                // partial file.
                return null;
            }

            // The header writer stays open: the targets are appended to the same file
            DBKWriter writer = null;
            try
            {
                // The DBKWriter wraps the still open header writer, so targets continue the same
                // file; closing it ends the file before it is reopened for reading.
                writer = new DBKWriter(headerWriter, " ");
                
                writer.addIndent(1);
                writeTargets(writer, process, launcher, tgts, logFile);
                writer.addIndent(-1);
                
                writer.write("</process>\n", false);
                writer.close(true);
            }
            catch (IOException e)
            {
                ioe = e;
                if (writer!=null)
                    try
                    {
                        writer.close(true);
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                return null;
            }

            BanInputStream script = null;
            try
            {
                script = new BanInputStream(xmlFile);
            }
            catch (IOException e)
            {
                ioe = e;
                Logger.getLogger(UtilityPluginTargets.class.getPackage().getName()).log(Level.SEVERE, "Don't create BanInputStream for ban script file", e);
                return null;
            }

            return script;
        }
        finally
        {
            // Reached on every return; only a recorded IOException shows the dialog. A file that
            // cannot be deleted now is deleted when the JVM exits.
            if (ioe != null)
            {
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(launcher.getWindow()), ioe.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);    
                if (!xmlFile.delete())
                    xmlFile.deleteOnExit();
            }
        }
    }
    
    protected void writeTargets(DBKWriter writer, PluginMProcess process, Plugable launcher, List<TargetModel> tgts, File logFile) throws IOException
    {
        // cpt counts targets from 1 and nbr is the total, both for progress text; each target gets
        // the subclass script, then the post process command when one exists.
        int nbr = tgts.size();
        Iterator<TargetModel> i = tgts.iterator();
        TargetModel tgt;
        int cpt = 1;
        while(i.hasNext())
        {
            tgt = i.next();
            writeTargetToBanScript(writer, tgt, cpt, nbr);
            if (process != null)
                writeTargetFromPostProcess(writer, tgt, launcher, logFile, process, cpt, nbr);
            
            cpt++;
        }
    }
    
    /**
     * No key by default, so no post process is used unless a subclass overrides this.
     */
    protected String getPostProcessKey(Plugable launcher)
    {
        return null;
    }
    
    PluginMProcess _process = null;
    protected PluginMProcess getPostProcess(Plugable launcher)
    {
        // The first plugin found is cached for the life of this object and returned for any later
        // launcher; a failed lookup is not cached.
        if (_process != null)
            return _process;

        String key = getPostProcessKey(launcher);
        if (key == null || key.length() == 0)
            return null;

        // The plugin must be a PluginMProcess; any other plugin under the key means no post
        // process.
        PluginModel plugin = launcher.getPlugin(key);
        if (plugin == null || !(plugin instanceof PluginMProcess))
            return null;

        return _process = (PluginMProcess)plugin;
    }
    
    protected void writePostProcessFunction(Plugable launcher, PluginMProcess process, Writer writer) throws IOException
    {
        String append = process.writeDefine(launcher);
        if (append != null && append.length() > 0)
            writer.write(append);
    }
    
    protected void writeProgressToBanScript(DBKWriter writer, TargetModel tgt, int cpt, int nbr) throws IOException
    {
        writer.write("<progress message=\"", false);
        // The counter appears only for more than one target: target 2 of 5 gives "2/5 : var=val",
        // a single target just "var=val".
        if (nbr>1)
        {
            writer.write( Integer.toString(cpt), false );
            writer.write("/", true);
            writer.write( Integer.toString(nbr), false );
            writer.write(" : ", true);
        }

        writer.write(tgt.getVarTarget(), true);
        writer.write("=", true);
        writer.write(tgt.getValTarget(), true);
        writer.write("\"/>\n", false);
    }
    
    protected abstract void writeTargetToBanScript(DBKWriter writer, TargetModel tgt, int cpt, int nbr) throws IOException;

    
    protected void writeTargetFromPostProcess(DBKWriter writer, TargetModel tgt, Plugable launcher, File logFile, PluginMProcess process, int cpt, int nbr) throws IOException
    {
        // The command gets the row's result path with forward slashes and the log file's absolute
        // path, so logFile must be non-null whenever a post process exists.
        String append = process.writeCommand(launcher, tgt.getFilePath(), logFile.getAbsolutePath());
        if (append != null && append.length()>0)
            writer.write(append, false);        
    }
    
    public BanEntry createBanEntry(Plugable launcher, BanEntry previous)
    {      
        BanEntry entry = null;
        try
        {
            // A previous entry is copied, otherwise a new one is made; either can fail on a
            // missing licence, which is logged and gives null before user properties are set.
            if (previous != null)
                entry = new BanEntry(previous);
            else
                entry = new BanEntry();
        }
        catch (BanLicenseException e)
        {
            Logger.getLogger(UtilityPluginTargets.class.getPackage().getName()).log(Level.WARNING, "No licence ban", e);
            return null;
        }

        defineUserProperties(launcher, entry);
        
        return entry;
        
    }
    
    protected abstract void defineUserProperties(Plugable launcher, BanEntry entry);

}
