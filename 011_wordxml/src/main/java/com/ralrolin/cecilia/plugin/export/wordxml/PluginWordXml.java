package com.ralrolin.cecilia.plugin.export.wordxml;

import com.ralrolin.cecilia.core.plugin.IModel;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * PluginWordXml class.<br>
 * Plugin used to convert a docbook xml file to an MS Word xml file.
 *
 */
public class PluginWordXml extends PluginAbstractWordXml
{

    /**
     * Run the plugin.
     *
     * @param launcher is the Ceclia Launcher instance.
     * @param parameters an optional Boolean telling whether the conversion runs in a thread.
     */
    /*
     * @see com.ralrolin.cecilia.core.plugin.Plugable#createSession(Plugable, Object)
     * @see com.ralrolin.cecilia.core.pluginmanager.ExtendedPlugable
     */
    public void createSession(Plugable launcher, Object parameters)
    {

       if (launcher instanceof ExtendedPlugable) {
          ExtendedPlugable elauncher = (ExtendedPlugable) launcher;
          boolean startThread = true;
          // The conversion runs in a thread unless a Boolean false is passed; null or any other
          // type keeps the default of true.
          if ((parameters!= null) && (parameters instanceof Boolean))
             startThread = ((Boolean) parameters)?true:false;

          IModel model = launcher.getModel("word.file");
          if (model != null) {
             File file = model.getFile();
             // A false return means the page format was not recognised, so no conversion took
             // place.
             if (!launchConvert(elauncher, file, startThread)) {
                // conversion not done: remove the generated file and its image directory
                String fileName = model.getFile().getPath();
                // The image folder name replaces the last extension, so "doc.xml" gives
                // "doc_images". A path with no dot skips the folder removal.
                int position = fileName.lastIndexOf(".");
                if (position != -1) {
                   String imageDirName = fileName.substring(0, position) + "_images";
                   File imageDir = new File(imageDirName);

                   if (imageDir.exists ()) {
                      // Only files directly in the folder are deleted; the folder removal fails
                      // quietly if it still holds subfolders.
                      File[] listFile = imageDir.listFiles ();
                      if ( (listFile != null) && (listFile.length != 0))
                         for (int i = 0; i < listFile.length; i++)
                            listFile[i].delete ();

                      imageDir.delete ();
                   }
                }

                // The model file is deleted whether or not the image folder existed.
                file.delete();
             }
          }
       } else {
          Logger.getLogger(this.getClass().getPackage().getName()).warning("Launcher plugable is not extended Launcher");
       }
    }

    /**
     * Return the information attached to the plugin.
     *
     * @param key is the string to identify the information.
     * @return the information.
     * @see com.ralrolin.cecilia.core.plugin.Plugable
     */
    public String getInfo(String key)
    {
        if( key.equals("plugin.name") )         { return ResWordXml.getString(ResWordXml.PLUG_WORD_NAME); }
        if( key.equals("plugin.description") || key.equals("plugin.tooltip") )    { return  ResWordXml.getString(ResWordXml.PLUG_WORD_DESC); }
        if( key.equals("type") )                { return "PluginAction"; }
        if( key.equals("plugin.shortcut") )     { return "alt W"; }
        // Unknown keys return the fixed text "Info" and are not passed to the base class.
        return "Info";
    }

    /**
     * Return the Icon  of the plugin.
     *
     * @param key is the string to identify the icon.
     * @return the icon.
     * @see javax.swing.ImageIcon
     */
    public Icon getIcon(String key)
    {
        if( key.equals("plugin.default") ) {
            return ResIcoAbstract.getIconRes( this.getClass().getResource("FolderFiles-07.svg") );
        }

        return super.getIcon(key);
    }

   /**
    * This is the main method to test java code or docbook generation.
    *
    * @param argv contains all options send to the java application.
    */
    public static void main (String[] argv) {
      // fetch data path
      String dataPath = System.getProperty("DataPath");
      // The DataPath, OutputPath and FileName system properties are required; the program exits
      // with status 1 if any is missing.
      if (dataPath == null) {
         System.err.println("Not 'DataPath' property");
         System.exit(1);
      }

      File dataDir = new File(dataPath);
      if (!dataDir.exists() || !dataDir.isDirectory()) {
        System.err.println("Bad 'DataPath' property : not valide directory");
        System.exit(1);
      }

      // fetch xml file to parse
      String outputPath = System.getProperty("OutputPath");
      if (outputPath == null) {
         System.err.println("Not 'OutputPath' property");
         System.exit(1);
      }

      String fileName = System.getProperty("FileName");
      if (fileName == null) {
         System.err.println("Not 'FileName' property");
         System.exit(1);
      }

      File outputFile = new File(outputPath + File.separator + fileName);
      // The existing output file is copied to "<output>.tmp", and that copy is parsed so that the
      // output can be overwritten. A failed copy is only logged and parsing still goes ahead.
      File inputFile = new File(outputFile.getPath() + ".tmp");
      try {
         FileUtility.copyFile(outputFile, inputFile);
      } catch(IOException e) {
         ResWordXml.LOG.log(Level.WARNING, "WordWML - copyFile(" + outputFile + ", " + inputFile + ")", e);
      }

      // fetch image directory path
      String imagePath = outputFile.getPath();
      // Only a ".xml" suffix is removed, so "a.xml" gives "a_images/", while "a.doc" gives
      // "a.doc_images/".
      int pos = imagePath.lastIndexOf(".xml");
      if (pos != -1)
         imagePath = imagePath.substring(0, pos);
      imagePath += "_images" + File.separator;

      // run parse docbook
      Parseur xmlDom = new Parseur();
      xmlDom._parseurDocbook.buildXml(dataDir, inputFile, outputFile, new File(imagePath));
   }

}
