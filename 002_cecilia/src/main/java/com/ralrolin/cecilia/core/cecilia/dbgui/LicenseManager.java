package com.ralrolin.cecilia.core.cecilia.dbgui;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.Plug;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.dao.sql.SQLConnection;
import com.ralrolin.cecilia.lib.util.io.CRCWriter;
import com.ralrolin.cecilia.lib.util.io.FileUtility;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Gestion des licences des modules cecilia : verification, enregistrement
 * dans la base de donnees et generation du fichier de cle.
 */
public class LicenseManager
{
    static Logger    LOG               = Logger.getLogger(LicenseManager.class.getPackage().getName()); 
    /**
     * Propriete java indiquant qu'il faut verifier le nom du host est non ces IP.
     */
    public static final String PROP_LICENSE_MACNAME = "cecilia.core.LicenseName";
    /**
     * Boolean.getBoolean reads the system property once, when the class loads. It is true only for
     * "true" in any case.
     */
    private static final boolean LICENSE_MAC_WITH_NAME  = Boolean.getBoolean(PROP_LICENSE_MACNAME);


    /** Connection vers la base de donnees */
    private SQLConnection _connect;

    /**
     * Cree un objet de gestion des licences
     * 
     * @param connect
     *            connection vers la base de donnees
     */
    public LicenseManager(SQLConnection connect)
    {
        _connect = connect;
    }

    /**
     * Constante pour dire qu'aucune licence n'est attendu, c'est une version
     * de developpeur
     */
    private static final int LICENSE_DVPT    = 0;

    /** Constante pour dire que la version est une version de Cecilia */
    private static final int LICENSE_CECILIA = 1;

    /** Par defaut la version est en mode developpeur */
    private static int       TYPE_LICENSE = LICENSE_DVPT;

    /**
     * Cree les donnees pour signaler la connection d'un utilisateur<br>
     * retourne une date d'un an a partir d'aujourd'hui si la version actuelle
     * est une version developpeur.
     * 
     * @param module
     *            module verifie
     * @return date limite de validite de l'utilisateur, null si valable
     *         indefiniment
     * @throws LicenseException
     *             si probleme lors de la connexion
     */
    public final Date login(Plug module) throws LicenseException
    {
        // LICENCE -- On ne verifie rien
        if (TYPE_LICENSE == LICENSE_DVPT)
        {
            // On prevoit une date de validite d'un an a partir d'aujourd'hui
            Calendar cal = new GregorianCalendar();
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
            return cal.getTime();
        }
        try
        {
            // A null module, like developer mode, gets one year of validity without a check.
            if (module == null || TYPE_LICENSE == LICENSE_DVPT)
            {
                // On prevoit une date de validite d'un an a partir d'aujourd'hui
                Calendar cal = new GregorianCalendar();
                cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
                return cal.getTime();
            }
            return verifDirectLicense(module);
        }
        catch (SQLException ex)
        {
            // The SQL message is printed, then wrapped so that callers only see a
            // LicenseException.
            System.out.println(ex.getMessage());
            throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_INVALID"), ex);
        }
    }

    /**
     * Verifie la "SIGNATURE" de connexion avec la validite de la licence<br>
     * Ne fait rien si la version actuelle est une version developpeur
     * 
     * @throws LicenseException
     *             si probleme lors de la connexion a la base de donnees
     */
    public final void verify() throws LicenseException
    {
        // In developer mode this method returns right away.
        if (TYPE_LICENSE == LICENSE_DVPT)
        {
            return;
        }
    }

    /**
     * Signale la deconnexion de l'utilisateur<br>
     * Ne fait rien si la version actuelle est une version developpeur
     */
    public final void logout()
    {
        if (TYPE_LICENSE == LICENSE_DVPT)
            return;
    }

    /** Format date. */
    static SimpleDateFormat __dateFormat = new SimpleDateFormat("dd'/'MM'/'yyyy");

    /** Masque de cryptage des donnees (12 caracteres) */
    static final String   DATA_MASK        = "kmepogaujbfw";

    /**
     * Masque de 13 caracteres (ne pas utiliser pour crypter des donnees)
     */
    static final String   DISK_MASK        = "bwosklertiufj";
    /** Nom de la societe concernee */
    private static final String licence_company_name_DA  = "Example Company";

    /**
     * Effectue la verification de validite de la licence utilisateur. Elle se
     * trouve dans la base de donnee<br>
     * Les donnees sont encryptees avec le nom de la societe.
     * 
     * <pre>
     * . identifiant de la machine <lic_host_id> compare a celui de la machine locale
     * . nombre de connections autorisees <lic_token_count>
     * . date limite de validite <lic_deadline>
     * . version du module <lic_version_id>
     * </pre>
     * 
     * @param module
     *            module verifie
     * @return null si valable indefiniment, sinon date de fin de validite du
     *         module
     * @throws LicenseException
     *             si la licence n'est pas valide
     * @throws SQLException
     *             si probleme lors de la connexion a la base de donnees
     */
    private Date verifDirectLicense(Plug module) throws LicenseException, SQLException
    {
        Date result = null; // null si pas de fin de licence
        ResultSet rs = null;
        String society = null;
        // Used both to select rows by lic_module_id and, through module.getInfo, to compare
        // versions later on.
        String moduleName = module.getInfo("licence");

        // Regarde si une licence societe existe pour ce module
        if( TYPE_LICENSE != LICENSE_DVPT )
        {
            PreparedStatement stm = null;
            try
            {
                stm = _connect.getConnection().prepareStatement("select * from licenses");
                rs = stm.executeQuery();
    
                // The check "society == null" comes before rs.next() so that the loop stops with
                // the cursor still on the matching row. Swapping the two operands would move the
                // cursor past the match before the loop exits.
                while( society == null && rs.next() )
                {
                    String key = rs.getString("lic_company_name");
                    String moduleInDb = rs.getString("lic_module_id");
                    if( moduleInDb != null && key.equals( licence_company_name_DA ) && moduleName.equals(moduleInDb) )
                        society = licence_company_name_DA;
                }
            }
            finally
            {
                if( stm != null )
                    stm.close();
            }
        }
        // Read before the second pass because verifMACAddress compares every row against it.
        String localDataKey = getMACAddress();
        // Regarde si la licence est bien donne pour celui qui se connecte
        if( society == null || _connect.isDataBaseNode() )
        {
            society = null;
            PreparedStatement stm = null;
            try
            {
                stm = _connect.getConnection().prepareStatement("select * from licenses");
                rs = stm.executeQuery();

                // As in the first pass, the cursor must stay on the matched row. The token count,
                // deadline and version further down are read from this same row of rs.
                while( society == null && rs.next() )
                {
                    String key = rs.getString("lic_company_name");
                    String dataCrypt = rs.getString("lic_host_id");
                    String moduleInDb = rs.getString("lic_module_id");
                    if( dataCrypt != null && moduleInDb != null ) // Do not pass on all module
                    {
                        // Each row is decrypted with its own lic_company_name as the mask. A row
                        // is readable only with the company name it was stored under.
                        String dataDecrypt = decryptData(dataCrypt, key);

                        // Cas particulier : licence societe donnee a l'utilisateur de la base
                        if (_connect.isDataBaseNode() && key.equals( licence_company_name_DA ) && moduleName.equals(moduleInDb) )
                        {
                            if ( dataDecrypt.equals(System.getProperty("cecilia.db.user") ) )
                                return null;
                        }
                        else if( verifMACAddress(dataDecrypt, localDataKey) && moduleName.equals(moduleInDb) )
                        {
                            society = key;
                        }
                    }
                }
            }
            finally
            {
                if( stm != null )
                    stm.close();
            }
        }

        // Si l'utilisateur n'a pas de licence
        if (society == null)
            throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_NOT_FOUND"));

        // ----------------------------------------------------
        // Verification du nombre de resources connectees

        // Nombre de connection maximum autorisee
        boolean nbrConnectOK = false;
        // These reads use the row the cursor is on, and society is the mask. The value is either
        // "ILLIMITE" (any case) or a count.
        String nbConnect = decryptData(rs.getString("lic_token_count"), society);
        if( ! nbConnect.equalsIgnoreCase("ILLIMITE") )
        // Nombre de connection limitee
        {
            // The session count is only queried on Oracle. Other databases accept any limit.
            if( _connect.getType() == SQLConnection.DBType.Oracle )
            {
                // Uniquement pour la base de donnees Oracle qui le permet
                PreparedStatement nbConnectNowSt = null;
                try
                {
                    // Counts JDBC sessions in V$SESSION whose user name equals the connection
                    // login in upper case.
                    nbConnectNowSt = _connect.getConnection().prepareStatement(
                            "SELECT COUNT(*) FROM V$SESSION "
                                    + "WHERE UPPER(PROGRAM) LIKE '%JDBC%' AND " + "UPPER(USERNAME)=?");
                    nbConnectNowSt.setString(1, _connect.getLogin().toUpperCase());

                    ResultSet rsConnect = nbConnectNowSt.executeQuery();
                    if( rsConnect.next() )
                    {
                        // Nombre de sessions JDBC ouvertes par l'utilisateur
                        String nbConnectNow = rsConnect.getString(1);
                        try
                        {
                            // A count that is not a number leaves nbrConnectOK false, so the
                            // licence is rejected below. The same happens when the session query
                            // returns no row.
                            int nbc = Integer.valueOf(nbConnect);
                            int nbcn = Integer.valueOf(nbConnectNow);
                            // The current session is counted too. With a limit of 3, three open
                            // JDBC sessions pass and four fail.
                            nbrConnectOK = (nbcn <= nbc);
                        }
                        catch (NumberFormatException e)
                        {
                            // On ne verifie le nombre de licence lorsque que
                            // c'est un nombre
                        }
                    }
                }
                finally
                {
                    if( nbConnectNowSt != null )
                        nbConnectNowSt.close();
                }
            }
            else
            {
                // Les connections sont illimitees pour les autres driveurs JDBC
                nbrConnectOK = true;
            }
        }
        else
        {
            nbrConnectOK = true;
        }

        if( !nbrConnectOK )
            throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_CONNECT_NBR"));

        // ----------------------------------------------------
        // Verification de la date limite pour avoir la license
        boolean delayOK = false;
        String delay = decryptData(rs.getString("lic_deadline"), society);

        // "ALWAYS" (any case) leaves result null, which callers read as a licence without an end
        // date.
        if( !delay.equalsIgnoreCase("ALWAYS") )
        {
            // Si date precisee, verification par rapport a la date actuelle
            try
            {
                // Dates use dd/MM/yyyy and parse to midnight local time. "15/06/2030" is valid
                // until 15/06/2030 00:00, so the named day itself is already expired. The parsed
                // date is the value returned as the end of validity.
                result = __dateFormat.parse(delay);
                Calendar calendar = Calendar.getInstance();
                Date currentDateTime = calendar.getTime();

                if( currentDateTime.before(result) )
                    delayOK = true;
            }
            catch (ParseException e)
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_DATE_FORMAT"), e);
            }
            catch (NumberFormatException e)
            {
                LOG.log(Level.INFO, "Delay is not float number: " + delay, e);
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_DATE_FORMAT"), e);
            }
        }
        else
        {
            delayOK = true;
        }

        if( !delayOK )
            throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_CONNECT_DATE"));

        // ----------------------------------------------------
        // Verification de la version
        String version = decryptData(rs.getString("lic_version_id"), society);
        // The version must match plugin.version exactly, with no case folding or trimming.
        if (!version.equals(module.getInfo("plugin.version")))
            throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_VERSION"));

        // This is null for an "ALWAYS" deadline, otherwise the parsed deadline.
        return result; // Date limite
    }

    /**
     * Lit un fichier de licence et le place dans la map.
     * 
     * @param pathLic
     *            chemin du fichier de licence
     * @param module
     *            module
     * @param data
     *            donnees du fichier
     * @throws LicenseException
     *             si la licence est invalide ou illisible
     */
    private void readLicenseFile(String pathLic, Plug module,
            Map<String, String> data) throws LicenseException
    {
        // The map is cleared first. On failure it may still hold the entries stored before the
        // failing token.
        data.clear();

        try
        {
            String line;
            int position;
            BufferedReader inData = new BufferedReader(new FileReader(pathLic));
            String societyName = "";
            String versionName = "";
            String licenseValue = "";

            while ((line = inData.readLine()) != null)
            {
                // A tag counts only at column 0 of a line. If a tag appears on several lines, the
                // last one wins.
                position = line.indexOf("<society>");
                if (position == 0)
                    societyName = line.substring(position + "<society>".length());

                position = line.indexOf("<version>");
                if (position == 0)
                    versionName = line.substring(position + "<version>".length());

                position = line.indexOf("<license>");
                if (position == 0)
                    licenseValue = line.substring(position + "<license>".length());
            }
            inData.close();
            if (societyName.length() == 0 || licenseValue.length() == 0)
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_DATA_FORMAT"));
            }
            data.put("society", societyName);
            data.put("license", licenseValue);

            // Decryptage da la ligne d'infos
            if (versionName.equals(""))
            {
                // Fichier sans version
                licenseValue = decryptData(licenseValue, societyName);
            }
            else
            {
                // When the file has a <version> line, the mask is the society name, a single space
                // and the version, for example "Acme 2.0". A file without a version line uses the
                // society name alone.
                licenseValue = decryptData(licenseValue, societyName + " "
                        + versionName);
            }

            // Verification des articles de la licence ----------------------
            // les informations sont separees par un espace ' '
            StringTokenizer stoken = new StringTokenizer(licenseValue, " ");
            // MAC Adress
            if (!stoken.hasMoreTokens())
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
            }
            String registeredMACAddress = stoken.nextToken();
            // A licence issued to the company named in licence_company_name_DA skips the host
            // check. Its first token is still stored as the host id.
            if (!societyName.equals(licence_company_name_DA)
                    && !verifMACAddress(registeredMACAddress, getMACAddress()))
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_HOST"));
            }
            data.put("MACAddress", registeredMACAddress);
            // Date limite de validite
            if (!stoken.hasMoreTokens())
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
            }
            String dateValue = stoken.nextToken();
            if (!dateValue.equalsIgnoreCase("ALWAYS"))
            {
                // Date precise
                try
                {
                    Date licenseDate = __dateFormat.parse(dateValue);
                    if (licenseDate.before(new Date()))
                    {
                        throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_EXPIRED"));
                    }
                }
                catch (ParseException ex)
                {
                    throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_DATE_FORMAT"), ex);
                }
            }
            data.put("date", dateValue);

            // nombre max d'utilisateurs pouvant se connecter simultanement
            if (!stoken.hasMoreTokens())
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
            }
            String connectValue = stoken.nextToken();
            if (!connectValue.equalsIgnoreCase("ILLIMITE"))
            {
                // Valeur limitee
                try
                {
                    int nbr = Integer.parseInt(connectValue);
                    // The count must be a positive integer or "ILLIMITE". Zero, negative numbers
                    // and non-numbers are refused.
                    if (nbr <= 0)
                    {
                        throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_CONNECT_FORMAT"));
                    }
                }
                catch (NumberFormatException ex)
                {
                    throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_CONNECT_FORMAT"), ex);
                }
            }
            data.put("connect", connectValue);

            // nom de l'application
            if (!stoken.hasMoreTokens())
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
            }
            String moduleValue = stoken.nextToken();
            // The module is compared without regard to case, but the version below must match
            // exactly.
            if (!moduleValue.equalsIgnoreCase(module.getInfo("licence")))
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_MODULE"));
            }
            data.put("module", moduleValue);

            // Numero de version
            if (!stoken.hasMoreTokens())
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_FORMAT"));
            }
            String versionValue = stoken.nextToken();
            if (!versionValue.equals(module.getInfo("plugin.version")))
            {
                throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_VERSION"));
            }
            data.put("version", versionValue);
        }
        catch (LicenseException ex)
        {
            // A LicenseException is rethrown unchanged so its message is kept. Any other failure,
            // such as a missing file, is wrapped as an unknown exception.
            throw ex;
        }
        catch (Exception ex)
        {
            throw new LicenseException("Unknow exception : " + ex.getMessage(), ex);
        }
    }

    /**
     * Mise a jour de la licence de l'utilisateur dans la base de donnees<br>
     * Les licences deja enregistrees pour la meme machine et le meme module
     * sont supprimees avant l'ajout de la nouvelle.
     * 
     * @param data
     *            donnees provenant du fichier de licence
     * @throws LicenseException
     *             si probleme lors de la mise a jour
     */
    private void updateLicence(Map<String, String> data)
            throws LicenseException
    {
        Connection connection = null;
        try
        {
            connection = _connect.getConnection();
            String society = data.get("society");
            String macAdress = data.get("MACAddress");

            // Recherche des licences deja enregistrees pour cette machine
            List<String> deleteMacAdress = new ArrayList<String>();
            PreparedStatement stm = null;
            try {
                stm = _connect.getConnection().prepareStatement("SELECT * FROM licenses");
                ResultSet rs = stm.executeQuery();

                while (rs.next()) {
                    String key = rs.getString("lic_company_name");
                    String dataKey = rs.getString("lic_host_id");
                    // Rows without a host id are database-wide licences. They are never selected
                    // for deletion.
                    if (dataKey == null) // Licence sur la base. Ne rien supprimer
                        continue;
                    String registeredDataKey = decryptData(dataKey, key);

                    // The stored host id is compared in decrypted form, but the encrypted string
                    // is kept, because the DELETE matches on the stored value.
                    if (verifMACAddress(registeredDataKey, macAdress))
                        deleteMacAdress.add(dataKey);
                }
            } finally {
                if (stm != null)
                    stm.close();
            }

            // On supprime l'entrée dans la base de données
            String module = data.get("module");
            for (int i = 0; i < deleteMacAdress.size(); i++) {
                // This removes the host's row for this module and any of its rows with no module.
                // Rows of the same host for other modules are kept.
                PreparedStatement deleteStatement = connection.prepareStatement(
                        "DELETE FROM licenses WHERE lic_host_id = ? AND ( lic_module_id = ? OR lic_module_id IS NULL )");
                deleteStatement.setString(1, deleteMacAdress.get(i));
                deleteStatement.setString(2, module);
                deleteStatement.executeUpdate();
                deleteStatement.close();
            }
            
            // On crype l'adresse mac
            macAdress = cryptData(macAdress, society);

            // On ajoute la licence à la base de données
            PreparedStatement statement = null;
            // On Oracle, lic_id is taken from lic_seq. Other databases insert without lic_id.
            if (_connect.getType() == SQLConnection.DBType.Oracle) {
                statement = connection.prepareStatement("INSERT INTO licenses (lic_id,"
                    + "lic_company_name,lic_deadline,"
                    + "lic_token_count,lic_module_id,"
                    + "lic_version_id,lic_host_id"
                    + ") VALUES (lic_seq.nextval,?,?,?,?,?,?)");
            } else {
                statement = connection.prepareStatement("INSERT INTO licenses ("
                    + "lic_company_name,lic_deadline,"
                    + "lic_token_count,lic_module_id,"
                    + "lic_version_id,lic_host_id"
                    + ") VALUES (?,?,?,?,?,?)");
            }
            // The company name and module id are stored in plain text. Deadline, count, version
            // and host id are encrypted with the company name as the mask, and verifDirectLicense
            // decrypts them with that same mask.
            statement.setString(1, society);
            statement.setString(2, cryptData(data.get("date"), society));
            statement.setString(3, cryptData(data.get("connect"), society));
            statement.setString(4, module);
            statement.setString(5, cryptData(data.get("version"), society));
            // HOST
            statement.setString(6, macAdress);
            statement.executeUpdate();
            statement.close();
        }
        catch (SQLException ex)
        {
            throw new LicenseException(ResMsgCore.getString("LICENSE_ERR_UPDATE_LICENSE"), ex);
        }
    }

    /**
     * Recupere le nom de repertoire par defaut ou se trouve la licence.
     * 
     * @return repertoire par defaut.
     */
    private File getDefaultDir()
    {
        File dir = new File(".");
        // Repertoire des licences.
        String property = System.getProperty("cecilia.core.LicensePath");

        // Falls back to the current directory when the property is unset or is not a directory.
        if( property != null )
        {
            File pdir = new File(property);
            if( pdir.isDirectory() )
                dir = pdir;
        }
        return dir;
    }

    /**
     * Verifie et enregistre la licence dans la base de donnees.
     * 
     * @param module
     *            module verifie
     * @param owner
     *            composant Swing pour positionner la boite de dialogue
     * @return true si la licence a ete changee.
     * @exception LicenseException
     *                si probleme
     */
    public boolean changeLicense(Plug module, Component owner)
            throws LicenseException
    {
        JFileChooser dlg = new JFileChooser();
        dlg.setFileFilter(new LicenseFilter());
        dlg.setCurrentDirectory(getDefaultDir());

        // Cancelling the dialog returns false and leaves the database unchanged.
        if( dlg.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION )
            return false;

        // Recupere les infos sur la licence
        Map<String, String> data = new HashMap<String, String>();

        // The file is fully checked before any row is deleted or inserted.
        readLicenseFile(dlg.getSelectedFile().getAbsolutePath(), module, data);
        // Mise a jour de la licence
        updateLicence(data);

        return true;
    }

    /**
     * Ecrit le fichier <i>Key.txt</i> contenant l'identifiant de la machine,
     * le nom de la societe, le module et la version.
     * 
     * @param society
     *            nom de la societe saisi par l'utilisateur (verificateur)
     * @param module
     *            derniere partie du nom du module.
     * @param licenseFile
     *            fichier ou ecrire l'adresse de la machine.
     */
    private void writeKeyFile(String society, String module, File licenseFile)
            throws LicenseException
    {
        try
        {
            BufferedWriter outData = null;
            try {
                outData = new BufferedWriter(new FileWriter(licenseFile));
                // The first line is a localized comment, and the tagged lines follow it.
                outData.write(ResMsgCore.getString("LICENSE_MSG_COMMENT"));
                outData.newLine();
                outData.write("<num>" + getMACAddress());
                outData.newLine();
                // The society name is trimmed before it is written.
                outData.write("<society>" + society.trim());
                outData.newLine();
                outData.write("<module>" + module);
                outData.newLine();
                // Version de cecilia
                outData.write("<version>6.3.1");
                outData.newLine();
            } finally {
                if (outData != null)
                    outData.close();
            }
        }
        catch (IOException ex)
        {
            throw new LicenseException("IOException : " + ex.getMessage(), ex);
        }
    }

    /**
     * Lance un dialogue pour demander le nom de la societe et des infos. Genere
     * un fichier "Key.txt" contenant les infos collectées + l'adresse MAC
     * 
     * @param module
     *            contient la configuration du module.
     * @param owner
     *            composant Swing pour positionner la boite de dialogue.
     * @param title
     *            libelle de la boite de dialogue.
     * @return true si tout c'est bien deroule.
     * @exception LicenseException
     *                si probleme
     */
    public boolean askLicense(Plug module, Component owner, String title)
            throws LicenseException
    {
        String society = JOptionPane.showInputDialog(
            JOptionCecilia.getTopContainerOf(owner), ResMsgCore.getString("LICENSE_DLG_LBL_ENTER_COMPANY"), title,
            JOptionPane.QUESTION_MESSAGE);
        // A null answer means the dialog was cancelled. A blank name is refused below.
        if( society == null )
            return false; // Annule
        if( society.trim().length() == 0 )
            throw new LicenseException(
                    ResMsgCore.getString("LICENSE_ERR_ENTER_COMPANY"));
        JFileChooser dlg = new JFileChooser();
        File dir = getDefaultDir();
        dlg.setCurrentDirectory(dir);
        dlg.setSelectedFile(new File(dir, "Key.txt"));

        FileFilter keyFilter = new FileFilter() {
            public boolean accept(File f)
            {
                // Directories are accepted so the user can browse. Files must start with "key" and
                // end with ".txt", ignoring case.
                if( f.isDirectory() )
                    return true;
                if( !f.isFile() )
                    return false;
                String name = f.getName().toLowerCase();
                if( !name.startsWith("key") )
                    return false;
                if( !name.endsWith(".txt") )
                    return false;
                return true;
            }

            public String getDescription()
            {
                return ResMsgCore.getString("LICENSE_DLG_FILE_KEY");
            }
        };
        dlg.addChoosableFileFilter(keyFilter);
        dlg.setFileFilter(keyFilter);
        if( dlg.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION )
            return false;
        File keyFile = dlg.getSelectedFile();
        // If verifyPath returns false, nothing is written.
        if( !FileUtility.verifyPath(keyFile.getAbsolutePath(), true, owner,
                title) )
            return false;
        writeKeyFile(society, module.getInfo("licence"), keyFile);
        return true;
    }

    /**
     * Compare l'ensemble des elements des 2 MacAddresses<br>
     * Considere que chaque ensemble peuvent etre differents mais l'addresse
     * testee peut avoir moins d'elements (Ex:testee moins d'elements que de
     * locale) (cas d'un laptop qui se decroche du reseau)
     * 
     * @param testedAdress
     *            MAC provenant de la base de donnees
     * @param localAdress
     *            MAC provenant du local ordinateur
     * @return vrai si elle correspond
     * @throws LicenseException
     *             si la licence n'est pas bonne
     */
    private boolean verifMACAddress(String testedAdress, String localAdress) throws LicenseException
    {
        // Off a database node, the identifier is the connection URL and must match exactly. On a
        // node, any one ';'-separated local address found in the stored string is enough. For
        // example, a local "AA-..;BB-.." matches a stored value that contains "BB-..".
        if( ! _connect.isDataBaseNode() )
        {
            return testedAdress.equals(localAdress);
        }
        // In developer mode nothing matches.
        if( TYPE_LICENSE != LICENSE_DVPT )
        {
            StringTokenizer st = new StringTokenizer(localAdress, ";");
            while (st.hasMoreTokens())
            {
                String name = st.nextToken();
                if( testedAdress.contains(name) )
                    return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Return the MAC addresses of the machine found in the output of
     * "ipconfig /all", separated by ';'.
     * 
     * @return the MAC addresses of the machine.
     * @throws LicenseException
     *             if an error occur platform problem.
     */
    private static String readMACAddressWithIPConfig() throws LicenseException {
        try {
            Collection<String> lines = exec("ipconfig /all", false);
    
            // Parse all MAC addresses in stdout
            StringBuffer MACAddresses = new StringBuffer();
            String MACAddress = null;
            for (Iterator<String> iter = lines.iterator(); iter.hasNext();)
                if ((MACAddress = parseMACLine(iter.next())) != null) {
                    MACAddresses.append(MACAddress).append(';');
                }
            // The trailing ';' is dropped. With no address found, the result is the empty string.
            if (MACAddresses.length() != 0) {
                MACAddresses.deleteCharAt(MACAddresses.length() - 1);
            }
            return MACAddresses.toString();
        } catch (IOException e) {
            throw new LicenseException(null, e);
        }
    }

    private String getMACAddress() throws LicenseException
    {
        // Off a database node, the connection URL stands in as the machine identifier.
        if ( ! _connect.isDataBaseNode() )
            return _connect.getConnectionUrl();
        if( TYPE_LICENSE != LICENSE_DVPT )
        {
            // LICENSE_MAC_WITH_NAME selects a host-name based identifier instead of the hardware
            // addresses.
            if( LICENSE_MAC_WITH_NAME )
                return getMACAddressWithName();
            else
                return getMACAddressWithJava6();
        }
        else
        {
            // L'utilisateur ne devrait jamais voir ce message
            throw new LicenseException("Internal error : No manager of MACAdress define");
        }
    }

    /**
     * Return an identifier of the machine computed from its host name.
     * 
     * @return the identifier computed from the host name.
     * @throws LicenseException
     *             if an error occur platform problem.
     */
    private static String getMACAddressWithName() throws LicenseException
    {
        try
        {
            String name = InetAddress.getLocalHost().getHostName();

            // The writer is closed before getMAC is read, so the whole host name has been written.
            CRCWriter writer = new CRCWriter( new StringWriter() );
            writer.write(name);
            writer.close();
            
            return writer.getMAC();
         } catch (UnknownHostException e){
             throw new LicenseException(null, e);
        } catch (NoSuchAlgorithmException e) {
                 throw new LicenseException(null, e);
        } catch (IOException e) {
                throw new LicenseException(null, e);
        }
    }

    private static String getMACAddressWithJava6() throws LicenseException
    {
        try
        {
            // Only called so that an unresolvable local host fails here as UnknownHostException.
            InetAddress.getLocalHost();
            StringBuffer result = new StringBuffer(256);

            for (Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces(); networks.hasMoreElements();)
            {
                NetworkInterface network = networks.nextElement();
                byte[] mac = network.getHardwareAddress();
                // Only 6-byte hardware addresses are kept. Interfaces without one, or with another
                // length, are skipped.
                if (mac != null && mac.length == 6)
                {

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mac.length; i++)
                    {
                        // Each byte becomes two upper-case hex digits joined by '-'. For a Byte,
                        // %X prints the unsigned value, so the bytes 0x00 0x1A 0xFF give
                        // "00-1A-FF".
                        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                    }
                    // Several interfaces are joined with ';', the separator that verifMACAddress
                    // splits on.
                    if (result.length() > 0)
                        result.append(";");
                    result.append(sb.toString());
                }
            }
            // A machine with no 6-byte address gets an exception, never an empty identifier.
            if (result.length() == 0)
            {
                throw new LicenseException("No Mac address");
            }
            return result.toString();
        }
        catch (UnknownHostException e)
        {
            throw new LicenseException(null, e);
        }
        catch (SocketException e)
        {
            throw new LicenseException(null, e);
        }
    }

    /**
     * Prints the identifier from each of the three methods.
     */
    public static void main(String[] args)
    {
        try 
        {
            System.out.println(readMACAddressWithIPConfig());
            System.out.println(getMACAddressWithJava6());
            System.out.println(getMACAddressWithName());
        }
        catch (LicenseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Convert Resource
     * 
     * @param path
     *            path of input
     * @exception IOException
     *                if error
     */
    private File convertResource(URL path) throws IOException
    {
        File f = File.createTempFile("Tgt173", null);
        convertStream(path, f);

        return f;
    }

    private static void convertStream(URL input, File output) throws IOException
    {

        BufferedInputStream in = new BufferedInputStream(input.openStream());
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output));
        int nb = in.available();
        byte[] b = new byte[nb];
        in.read(b, 0, nb);
        in.close();

        // Ecrit les octets dans l'ordre inverse
        Stack<Byte> stack = new Stack<Byte>();
        for (int i = 0; i < b.length; i++)
        {
            stack.push(b[i]);
        }
        for (Iterator<Byte> iterator = stack.iterator(); iterator.hasNext();)
        {
            out.write(stack.pop().byteValue());
        }
        out.close();
    }

    /**
     * Low level method to execute command line programs. If pressAnyKey is set
     * to true, then any 'press any key to continue' message will be dismissed.
     * 
     * @param cmd
     *            the command to execute
     * @return the console output
     * @throws IOException
     *             if something goes wrong
     */
    private static Collection<String> exec(String cmd, boolean pressAnyKey) throws IOException
    {
        final ArrayList<String> lines = new ArrayList<String>(10);

        Process proc = null;
        proc = Runtime.getRuntime().exec(cmd);

        // Sends a space and a newline, then closes stdin, so a "press any key" prompt does not
        // block the command.
        if (pressAnyKey)
        {
            Writer writer = new OutputStreamWriter(proc.getOutputStream());
            writer.write(" \n");
            writer.close();
        }

        final BufferedReader br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
        Thread thread = new Thread() {
            public void run() {
                try {
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        };
        thread.start();

        try {
            // The output is read on its own thread, polled every 100 ms, until the stream ends. An
            // interrupt stops only the waiting, not the reading.
            while (thread.isAlive())
                Thread.sleep(100); // Wait for the reading thread to finish
        } catch (InterruptedException e) {
            // We mustn't stop...
        }
        return lines;
    }

    /**
     * Checks if the line contains MACAddress digits. If so, returns the MACAddress.
     * 
     * @param line
     *            the line that contains the line host name
     * @return a MACAddress address, null if not found
     */
    private static String parseMACLine(String line)
    {
        String MACAddress = null;

        // Look for a MACAddress digit
        char[] chars = line.toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
            // The first valid address on the line is returned, and later ones are ignored.
            if (isHexChar(chars[i]))
                if ((MACAddress = parseMACAddress(chars, i)) != null)
                {
                    return MACAddress;
                }
        }

        return null;
    }

    /**
     * Checks if the char array contains a MACAddress address from the given offset. If so, returns the MACAddress.
     * 
     * @param chars
     *            the char array
     * @param offset
     *            the offset
     * @return the MACAddress or null
     */
    private static String parseMACAddress(char[] chars, int offset)
    {
        // Expected length is 17 : "00-00-00-00-00-00"
        if (chars.length - offset - 1 < 16)
        {
            return null;
        }

        if (!isHexChar(chars[offset + 0]))
            return null;
        if (!isHexChar(chars[offset + 1]))
            return null;
        if (chars[offset + 2] != '-')
            return null;
        if (!isHexChar(chars[offset + 3]))
            return null;
        if (!isHexChar(chars[offset + 4]))
            return null;
        if (chars[offset + 5] != '-')
            return null;
        if (!isHexChar(chars[offset + 6]))
            return null;
        if (!isHexChar(chars[offset + 7]))
            return null;
        if (chars[offset + 8] != '-')
            return null;
        if (!isHexChar(chars[offset + 9]))
            return null;
        if (!isHexChar(chars[offset + 10]))
            return null;
        if (chars[offset + 11] != '-')
            return null;
        if (!isHexChar(chars[offset + 12]))
            return null;
        if (!isHexChar(chars[offset + 13]))
            return null;
        if (chars[offset + 14] != '-')
            return null;
        if (!isHexChar(chars[offset + 15]))
            return null;
        if (!isHexChar(chars[offset + 16]))
            return null;

        return new String(chars, offset, 17);
    }

    private static boolean isHexChar(char c)
    {
        return ('0' <= c && c <= '9') || ('a' <= c && c <= 'f')
                || ('A' <= c && c <= 'F');
    }

    /**
     * Uses DATA_MASK as the mask.
     */
    public static String cryptData(String data)
    {
        return cryptData(data, DATA_MASK);
    }

    /**
     * Cryptage des donnees de la licence utilisateur
     * 
     * @param data
     *            donnee a crypter
     * @param cryptMask
     *            masque de cryptage
     * @return donnee cryptees
     */
    public static String cryptData(String data, String cryptMask)
    {
        String result = new String("");

        String mask = new String(""); // masque de cryptage

        // The mask is repeated until it is at least as long as the data, then cut to that length.
        // Mask "abc" with 7 characters of data gives "abcabca".
        while( mask.length() < data.length() )
            mask = mask.concat(cryptMask);

        mask = mask.substring(0, data.length());

        int dataLength = data.length();
        char[] dataChar = data.toCharArray();
        char[] maskChar = mask.toCharArray();
        for (int i = 0; i < dataLength; i++)
        {
            // Each character becomes two characters, so the output is twice the length of the
            // input. With 'A' (65) and mask char 'B' (66), 65 xor 66 = 3, which is written as
            // "03".
            result = result + cryptOneCar(dataChar[i], getBigInteger(maskChar[i]));
        }

        return result;
    }

    /**
     * Encrypte un caractere ( par un XOR )
     * 
     * @param c
     *            caractere a encrypter
     * @param charData
     *            valeur du caractere du masque
     * @return valeur encrypte
     */
    private static String cryptOneCar(char c, BigInteger charData)
    {
        BigInteger cBi = getBigInteger(c);
        BigInteger resultBi = cBi.xor(charData);
        // Values up to 383 fit in two characters, because the first digit may run from G to N (16
        // to 23). For example, 200 is "C8".
        return getHexaValue(Integer.parseInt(resultBi.toString()));
    }

    /**
     * Uses DATA_MASK as the mask.
     */
    public static String decryptData(String data)
    {
        return decryptData(data, DATA_MASK);
    }

    /**
     * Decryptage des donnees de la licence utilisateur
     * 
     * @param data
     *            donnee a decrypter
     * @param cryptMask
     *            masque de cryptage
     * @return donnee decryptees
     */
    public static String decryptData(String data, String cryptMask)
    {
        String result = new String();
        // Two characters make one byte of input, so a trailing odd character is ignored.
        int dataLength = data.length() / 2;

        String mask = new String(""); // masque de cryptage
        while( mask.length() < dataLength )
            mask = mask.concat(cryptMask); // Boucle

        mask = mask.substring(0, dataLength);

        char[] maskChar = mask.toCharArray();

        int j = 0;
        for (int i = 0; i < dataLength; i++)
        {
            // Digits must be upper case. hexaToInt returns -1 for any character outside 0-9 and
            // A-N.
            int dataInt = getIntValue(data.substring(j, j + 2));
            result = result + decryptOneCar(dataInt, getBigInteger(maskChar[i]));
            j = j + 2;
        }

        return result;
    }

    /**
     * Decryptage d'un caractere ( par un XOR )
     * 
     * @param c
     *            caractere a decrypter
     * @param charData
     *            valeur du caractere du masque
     * @return valeur decrypte
     */
    private static String decryptOneCar(int c, BigInteger charData)
    {
        BigInteger cBi = new BigInteger("" + c);
        BigInteger resultBi = cBi.xor(charData);
        // The XOR result is cast back to a single UTF-16 character.
        return "" + (char) resultBi.intValue();
    }

    /**
     * Retourne le code java du caractere transmis en entree
     * 
     * @param c
     *            le caractere a evaluer
     * @return le code java
     */
    private static BigInteger getBigInteger(char c)
    {
        BigInteger bi = new BigInteger(String.valueOf((int) c));
        return bi;
    }

    /**
     * Retourne le code hexadecimal correspondant a la valeur en entree.
     * 
     * @param value
     *            l'entier a evaluer
     * @return la representation hexadecimale
     */
    private static String getHexaValue(int value)
    {
        // Splits the value into its high and low base-16 digits. 200 gives 12 and 8.
        int firstValue = value / 16;
        int secondValue = value - (firstValue * 16);
        String result = new String(intToHexa(firstValue) + intToHexa(secondValue));
        return result;
    }

    /**
     * Retourne la valeur correspondant au code hexadecimal de la chaine passe
     * en entree
     * 
     * @param value
     *            la representation hexadecimale
     * @return la valeur de l'entier
     */
    private static int getIntValue(String value)
    {
        char[] valueTab = value.toCharArray();

        // "C8" gives 12 * 16 + 8 = 200.
        return hexaToInt("" + valueTab[0]) * 16 + hexaToInt("" + valueTab[1]);

    }

    /**
     * Retourne la valeur de l'entier correspondant a la valeur hexadecimal
     * entree
     * 
     * @param valeur
     *            la representation hexadecimale
     * @return la valeur de l'entier
     */
    private static int hexaToInt(String valeur)
    {
        switch (valeur.toCharArray()[0])
        {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'A':
                return 10;
            case 'B':
                return 11;
            case 'C':
                return 12;
            case 'D':
                return 13;
            case 'E':
                return 14;
            case 'F':
                return 15;
            case 'G':
                return 16;
            case 'H':
                return 17;
            case 'I':
                return 18;
            case 'J':
                return 19;
            case 'K':
                return 20;
            case 'L':
                return 21;
            case 'M':
                return 22;
            case 'N':
                return 23;
            default:
                return -1;
        }

    }

    /**
     * Retourne la representation hexadecimale de la valeur passe en entree
     * 
     * @param valeur
     *            la valeur a evaluer
     * @return la representation hexadecimale
     */
    private static String intToHexa(int valeur)
    {

        switch (valeur)
        {
            case 0:
                return "0";
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            case 6:
                return "6";
            case 7:
                return "7";
            case 8:
                return "8";
            case 9:
                return "9";
            case 10:
                return "A";
            case 11:
                return "B";
            case 12:
                return "C";
            case 13:
                return "D";
            case 14:
                return "E";
            case 15:
                return "F";
            case 16:
                return "G";
            case 17:
                return "H";
            case 18:
                return "I";
            case 19:
                return "J";
            case 20:
                return "K";
            case 21:
                return "L";
            case 22:
                return "M";
            case 23:
                return "N";

        }
        // Digit values outside 0..23 produce an empty string.
        return "";
    }

}
