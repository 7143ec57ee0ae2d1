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
 * Reads and writes the tagged text license and key files, and offers the Swing dialogs used to
 * select or request them.
 */
public class DBLicenseUtility {
	public static final String PROP_LICENSE_PATH="cecilia.core.LicensePath";

	/**
	 * Read the license in the file of given path.
	 * 
	 * @param pathLic
	 *            the file path
	 * @return the read license
	 * @throws IOException
	 *             if the file is wrong.
	 */
	public static DBLicense readLicenseFile(String pathLic) throws IOException {
		DBLicense license = new DBLicense();
		try {
			BufferedReader inData = new BufferedReader(new FileReader(pathLic));
			String line;
			String societyName = "";
			String versionName = "";
			String licenseValue = "";
			while ((line = inData.readLine()) != null) {
				int position;
				// A tag only counts when it starts the line, and 9 is the length of each tag. If a
				// tag appears twice, the later line wins.
				if ((position = line.indexOf("<society>")) == 0) {
					societyName = line.substring(position + 9);
				}
				if ((position = line.indexOf("<version>")) == 0) {
					versionName = line.substring(position + 9);
				}
				if ((position = line.indexOf("<license>")) == 0) {
					licenseValue = line.substring(position + 9);
				}
			}
			inData.close();
			// Society and license are required. The version is optional.
			if (societyName.length() == 0) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_DATA_FORMAT"));
			}
			if (licenseValue.length() == 0) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_DATA_FORMAT"));
			}
			license.setCompany(societyName);
			// The decryption key is the society alone, or the society, a space and the version.
			// For example, "ACME" with version "2" gives "ACME 2".
			if (versionName.equals("")) {
				licenseValue = CryptUtility.decryptData(licenseValue, societyName);
			} else {
				licenseValue = CryptUtility.decryptData(licenseValue, societyName + " " + versionName);
			}
			// The decrypted text holds space-separated tokens in a fixed order: host, expiry date,
			// connection token, module, version. Any missing or unparsable token raises
			// LICENSE_ERR_FORMAT. Tokens after the fifth are ignored.
			StringTokenizer stoken = new StringTokenizer(licenseValue, " ");
			if (!stoken.hasMoreTokens()) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
			}
			license.setHost(stoken.nextToken());

			if (!stoken.hasMoreTokens()) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
			}
			String dateValue = stoken.nextToken();
			java.util.Date dateExpire = DBLicense.parseDate(dateValue);
			if (dateExpire == null) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
			}
			license.setExpire(dateExpire);

			if (!stoken.hasMoreTokens()) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
			}
			String connectValue = stoken.nextToken();
			int token = DBLicense.parseToken(connectValue);
			// A parsed token of zero is treated as invalid.
			if (token == 0) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
			}
			license.setToken(token);

			if (!stoken.hasMoreTokens()) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
			}
			license.setModule(stoken.nextToken());

			if (!stoken.hasMoreTokens()) {
				throw new IOException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
			}
			license.setVersion(stoken.nextToken());

			return license;
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new IOException("Unknow exception : " + ex.getMessage(), ex);
		}
	}

	/**
	 * return the default File directory. {@link #PROP_LICENSE_PATH}
	 */
	private static File getDefaultDir(){
		// Falls back to the working directory when the property is unset or does not name a
		// directory.
		File dir = new File(".");
		String property = System.getProperty(PROP_LICENSE_PATH);
		if(property!=null){
			File pdir=new File(property);
			if(pdir.isDirectory()){
				dir=pdir;
			}
		}
		return dir;
	}
	/**
	 * Launch the dialog to select the licence file.
	 * 
	 * @return the license readed. null if the action concelled.
	 * @throws IOException
	 *             if the file is wrong.
	 */
	public static DBLicense selectLicense(Component owner) throws IOException {
		JFileChooser dlg = new JFileChooser();
		dlg.setFileFilter(new LicenseFilter());
		dlg.setCurrentDirectory(getDefaultDir());
		// Cancelling returns null instead of throwing.
		if (dlg.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return readLicenseFile(dlg.getSelectedFile().getAbsolutePath());
	}

	/**
	 * Creation of the key of license.
	 * 
	 * @param society
	 *            the name of society
	 * @param host
	 *            the description of host
	 * @param module
	 *            the module name
	 * @param licenseFile
	 *            the file to be created.
	 * @throws IOException
	 *             if the file is not writable.
	 */
	private static void writeKeyFile(String society, String host, String module, File licenseFile) throws IOException {
		BufferedWriter outData = null;
		try {
			// FileWriter replaces an existing file. The finally block closes the writer even when
			// a write fails.
			outData = new BufferedWriter(new FileWriter(licenseFile));
			outData.write(ResMsgCore.getString("LICENSE_MSG_COMMENT"));
			outData.newLine();
			outData.write("<num>" + host);
			outData.newLine();
			// Each field is written as a tagged line, the same form readLicenseFile scans for. The
			// society is trimmed here.
			outData.write("<society>" + society.trim());
			outData.newLine();
			outData.write("<module>" + module);
			outData.newLine();
			outData.write("<version>6.3.1");
			outData.newLine();
		} finally {
			if (outData != null) {
				outData.close();
			}
		}
	}

	/**
	 * Ask to the user to provide licence file (askLicense interactive)
	 * 
	 * @param host
	 *            the description of host
	 * @param module
	 *            the module name
	 * @param owner
	 *            the owner of the dialog
	 * @param title
	 *            the title of dialog
	 * @return true if a file is written.
	 * @throws IOException
	 *             problem during the writting of the file.
	 */
	public static boolean askLicense(String host, String module, Component owner, String title)
			throws IOException {
		/* Acquisition du nom de la societe */
		String society = JOptionPane.showInputDialog(JOptionCecilia.getTopContainerOf(owner), ResMsgCore
				.getString("LICENSE_DLG_LBL_ENTER_COMPANY"), title, JOptionPane.QUESTION_MESSAGE);
		// A null answer means the user cancelled, which is not an error.
		if (society == null) {
			return false; // action annulee
		}
		// A blank company name is rejected before any file dialog opens.
		if (society.trim().length() == 0) {
			throw new IOException(ResMsgCore.getString("LICENSE_ERR_ENTER_COMPANY"));
		}

		/* Acquisition du nom de fichier de la licence */
		JFileChooser dlg = new JFileChooser();
		File dir = DBLicenseUtility.getDefaultDir();
		dlg.setCurrentDirectory(dir);
		// Proposes Key.txt in the default directory.
		dlg.setSelectedFile(new File(dir, "Key.txt"));

		FileFilter keyFilter = new FileFilter() {
			// Directories stay visible for navigation. Files must start with "key" and end with
			// ".txt", ignoring case.
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				if (!f.isFile()) {
					return false;
				}
				String name = f.getName().toLowerCase();
				if (name.startsWith("key") == false) {
					return false;
				}
				if (name.endsWith(".txt") == false) {
					return false;
				}
				return true;
			}

			public String getDescription() {
				return ResMsgCore.getString("LICENSE_DLG_FILE_KEY");
			}

		};
		dlg.addChoosableFileFilter(keyFilter);
		dlg.setFileFilter(keyFilter);
		if (dlg.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File keyFile = dlg.getSelectedFile();
		// If the path cannot be used, nothing is written and false is returned.
		if (FileUtility.verifyPath(keyFile.getAbsolutePath(), true, owner, title) == false) {
			return false; // fichier ne peut etre creer
		}
		writeKeyFile(society, host, module, keyFile);
		return true;
	}

};
