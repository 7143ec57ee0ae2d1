/*
 * Builds an XML script file from a template stream and opens it as a BanInputStream. Each template
 * line is copied as is, unless its trimmed text is a registered fragment key; such a line is
 * replaced by whatever the subclass writes in writeFragment. Subclasses register keys with
 * addKeyFragment before calling createBanScript, and they supply the target file and the dialog
 * title. On an I/O failure the method returns null, shows an error dialog and removes the partial
 * file.
 */
package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.ban.BanInputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public abstract class UtilityPluginFragments
{
    /** Source of error. */
    private static Logger _LOG = Logger
            .getLogger(UtilityPluginFragments.class.getPackage().getName());

    /**
     * Trimmed template lines that trigger writeFragment; adding the same key twice has no extra
     * effect.
     */
    protected Set<String> _keyFragments;

    public UtilityPluginFragments()
    {
        _keyFragments = new HashSet<>();
    }
    
    protected void addKeyFragment(String key)
    {
        _keyFragments.add(key);
    }
    
    /**
     * Write content after scan line starting by given id.
     * @param manager manager with utility for file use.
     * @param out Text file for writing.
     * @param idFragment identification of the fragment to write at given position.
     * @param logFile log file in order to write process information, else null.
     */
    protected abstract void writeFragment(Plugable manager, Writer out, String idFragment, File logFile) throws IOException;
    
    protected abstract File createFile(Plugable manager, String suffix, String extension); 
    
    protected abstract String getTitle();
    
    public BanInputStream createBanScript(Plugable manager, String suffix, InputStream canevaStream, File logFile)
    {
      // Both early exits here return null without any dialog or file cleanup.
      if(canevaStream == null)
        return null;
      
      /** Creation scrip xml */
      File xmlFile = createFile(manager, suffix, ".xml");
      if(xmlFile == null)
        return null;
      
      IOException ioe = null;
      try
      {
        // writer 
        BufferedWriter writer = null;
        try
        {
          writer = new BufferedWriter(new FileWriter(xmlFile));
          // Script writing
          BufferedReader headerReader = new BufferedReader(new InputStreamReader(canevaStream));
          String line = null;
          // For example, a template line "  <FRAG/>  " matches the key "<FRAG/>"; the key line
          // itself is not copied, only the fragment content is written. The template stream is
          // read to its end but not closed here.
          while((line = headerReader.readLine()) != null)
          {
            // Depending existing keys
            if(_keyFragments.contains(line.trim()))
            {
              writeFragment(manager, writer, line.trim(), logFile);
            } else
            {
              writer.write(line);
              writer.newLine();
            }
          }
        } catch (IOException e)
        {
          // The finally blocks still run after this return: first the writer is closed, then the
          // outer block shows the dialog and deletes the file.
          ioe = e;
          return null;
        } finally 
        {
          // A failure on close is only printed and not stored in ioe, so it triggers neither the
          // dialog nor the file deletion.
          try {
            if(writer != null)
              writer.close();
          } catch (IOException e1) {
            e1.printStackTrace();
          }
        }
        
        // create script reader
        BanInputStream result = null;
        try 
        {
          // The writer is already closed at this point, so the buffered content is flushed to the
          // file before it is reopened for reading.
          result = new BanInputStream(xmlFile);
        } catch (IOException e)
        {
          ioe = e;
          _LOG.log(Level.SEVERE, "Don't create BanInputStream for ban script file", e);
          return null;
        }
        return result;
      } finally {
        // If error - open window
        if(ioe != null)
        {
          JOptionPane.showMessageDialog(
              JOptionCecilia.getTopContainerOf(manager.getWindow()),
              ioe.getMessage(),
              getTitle(), JOptionPane.ERROR_MESSAGE);        
          // If the file cannot be deleted now, it is scheduled for deletion when the JVM exits.
          if(!xmlFile.delete())
            xmlFile.deleteOnExit();
        } 
      }
    }
}
