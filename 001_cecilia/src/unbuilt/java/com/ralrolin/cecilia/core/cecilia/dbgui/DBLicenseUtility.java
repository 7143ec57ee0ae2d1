/*
 * Reads and writes the text files used for licensing. readLicenseFile scans a file for tagged
 * lines, decrypts the license value with a key built from the company and optional version, and
 * fills a DBLicense with host, expiry date, token, module and version. selectLicense lets the user
 * pick such a file, while askLicense asks for a company name and a save location and hands them to
 * writeKeyFile. Both file dialogs start in the directory named by the license path property when
 * it exists, otherwise in the current directory.
 */
package com.ralrolin.cecilia.core.cecilia.dbgui;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBLicense;
import com.ralrolin.cecilia.lib.util.CryptUtility;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Class for general use of license file in generic database.
 */
public class DBLicenseUtility 
{
  /** Property contain path to store the license file. */
  public static final String PROP_LICENSE_PATH = "cecilia.core.LicensePath";

  /** Read and decrypt a license file, throw exception if the content is not valid. */
  public static DBLicense readLicenseFile(String pathLic) throws IOException
  {
    DBLicense license = new DBLicense();

    try
    {
      BufferedReader inData = new BufferedReader(new FileReader(pathLic));

      String line;
      String societyName = "";
      String versionName = "";
      String licenseValue = "";

      int position;

      // Only lines that start with a tag count; if a tag appears on several lines, the last one
      // wins.
      while ((line = inData.readLine()) != null)
      {
        // Società
        if ((position = line.indexOf("<society>")) == 0)
        {
          // Each tag is 9 characters long, so position+9 skips it: "<society>ABC" gives "ABC".
          societyName = line.substring(position+9);
        }
        // Version
        if ((position = line.indexOf("<version>")) == 0)
        {
          versionName = line.substring(position+9);
        }
        if ((position = line.indexOf("<license>")) == 0)
        {
          licenseValue = line.substring(position+9);
        } 
      }

      inData.close();

      // The version line may be missing, but company and license value are both required.
      if ((societyName.length() == 0) || (licenseValue.length() == 0))
      {
        throw new IOException(ResMsgCore.getString("LICENSE_ERR_DATA_FORMAT"));
      }

      license.setCompany(societyName);

      // The key is the company alone, or company, a space and version: company "ABC" with version
      // "2" gives key "ABC 2".
      if (versionName.equals(""))
      {
        licenseValue = CryptUtility.decryptData(licenseValue, societyName);
      }
      else
      {
        licenseValue = CryptUtility.decryptData(licenseValue, societyName+" "+versionName);
      }

      // The decrypted text must hold at least five space-separated tokens in the order host,
      // expiry date, connection token, module, version; each missing one raises the same format
      // error, and tokens beyond the fifth are ignored.
      StringTokenizer stoken = new StringTokenizer(licenseValue, " ");
                
      if (!stoken.hasMoreTokens())
      {
        throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
      }

      license.setHost(stoken.nextToken());


      if (!stoken.hasMoreTokens())
      {
        throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
      }

      String dateValue = stoken.nextToken();

      Date dateExpire = DBLicense.parseDate(dateValue);

      if (dateExpire == null)
      {
        throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
      }
      license.setExpire(dateExpire);

      if (!stoken.hasMoreTokens())
      {
        throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
      }
      String connectValue = stoken.nextToken();

      int token = DBLicense.parseToken(connectValue);

      // A zero value is forbidden
      if (token == 0)
      {
        throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
      }
      license.setToken(token);

      if (!stoken.hasMoreTokens())
      {
        throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
      }
      license.setModule(stoken.nextToken());


      if (!stoken.hasMoreTokens())
      {
        throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
      }
      license.setVersion(stoken.nextToken());

      return license;
    }
    catch (IOException ex)
    {
      // IOExceptions, including the format errors above, pass through unchanged; any other
      // exception is wrapped in an IOException that keeps it as cause.
      throw ex;
    }
    catch (Exception ex)
    {
      throw new IOException("Unknow exception : "+ex.getMessage(), ex);
    }
  }

  /** Directory from the license path property, or the current directory. */
  private static File getDefaultDir()
  {
    File dir = new File(".");

    String pageLicenseDir = System.getProperty(PROP_LICENSE_PATH);
    // An unset property, or one that is not an existing directory, leaves the current directory.
    if (pageLicenseDir != null)
    {
      File pdir = new File(pageLicenseDir);
      if (pdir.isDirectory())
      {
        dir = pdir;
      }
    }

    return dir;
  }

  /** Show a file dialog and read the selected license, return null if cancelled, throw exception if problem on reading license */
  public static DBLicense selectLicense(Component owner) throws IOException
  {
    JFileChooser dlg = new JFileChooser();

    dlg.setFileFilter(new LicenseFilter());
    dlg.setCurrentDirectory(getDefaultDir());

    // Cancelling returns null; a chosen file is then read and may still throw IOException.
    if (dlg.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) return null;

    return DBLicenseUtility.readLicenseFile(dlg.getSelectedFile().getAbsolutePath());
  }


  /** Ask the company name and create the key file for a license request. */
  public static boolean askLicense(String host, String module, Component owner, String title) throws IOException
  {
    String society = JOptionPane.showInputDialog(JOptionCecilia.getTopContainerOf(owner), 
        ResMsgCore.getString("LICENSE_DLG_LBL_ENTER_COMPANY"), 
        title, JOptionPane.QUESTION_MESSAGE);

    // Null means the input dialog was cancelled, which gives false; a blank name is an error
    // instead.
    if (society == null) return false;

    if (society.trim().length() == 0) throw new IOException(ResMsgCore.getString("LICENSE_ERR_ENTER_COMPANY"));

    JFileChooser dlg = new JFileChooser();


    File dir = getDefaultDir();
    dlg.setCurrentDirectory(dir);
    // Key.txt is proposed so the default name matches the filter set below.
    dlg.setSelectedFile(new File(dir, "Key.txt"));

    FileFilter keyFilter = new FileFilter()
        {
      @Override
      public boolean accept(File f)
      {                   
        // Directories are accepted so the user can navigate; files must be named key...txt
        // ignoring case, such as KEY.TXT or key_1.txt.
        if (f.isDirectory()) return true;
        else if (!f.isFile()) return false;

        String name = f.getName().toLowerCase();
        if (!name.startsWith("key")) return false;
        if (!name.endsWith(".txt")) return false;
        return true;
      }

      @Override
      public String getDescription() 
      {
        return ResMsgCore.getString("LICENSE_DLG_FILE_KEY");
      }    
        };

        dlg.addChoosableFileFilter(keyFilter);
        dlg.setFileFilter(keyFilter);

        if (dlg.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) return false;

        File keyFile = dlg.getSelectedFile();

        // When FileUtility.verifyPath returns false, nothing is written and false is returned.
        if (!FileUtility.verifyPath(keyFile.getAbsolutePath(), true, owner, title)) return false;

        writeKeyFile(society, host, module, keyFile);

        return true;
  }

  /** Write the key file used to request a license. */
  private static void writeKeyFile(String society, String host, String module, File licenseFile) throws IOException
  {
    BufferedWriter outData = null;

    try
    {
      // The writer is closed in finally even when a write fails.
      outData = new BufferedWriter(new FileWriter(licenseFile));
      outData.write(ResMsgCore.getString("LICENSE_MSG_COMMENT"));
      outData.newLine();
      // Each line is a tag directly followed by its value, the same layout readLicenseFile parses;
      // the company is trimmed here, while on entry it was only checked for blankness.
      outData.write("<num>"+host);
      outData.newLine();
      outData.write("<society>"+society.trim());
      outData.newLine();
      outData.write("<module>"+module);
      outData.newLine();
      outData.write("<version>6.2.3");
      outData.newLine();
    }
    finally
    {
      if (outData != null) outData.close();
    }
  }
}
