package com.ralrolin.cecilia.main.cecilia;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.ConfigReconnectDlg;
import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.CApplInit;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBPreference;
import com.ralrolin.cecilia.db.dao.DAOPreference;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.lib.ban.BanLicenseException;
import com.ralrolin.cecilia.lib.ban.BanLicenseManager;
import com.ralrolin.cecilia.lib.ban.BanProcess;
import com.ralrolin.cecilia.lib.ban.CryptData;
import com.ralrolin.cecilia.lib.distrib.peers.CECILIAClient;

import java.awt.Image;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Gestion de l'interface homme-machine et l'acces en base de donnees.
 * Contient les options (parametres) de l'application
 */
public class CeciliaAppl extends CAppl {
	
	// Log dans le package
	private static Logger _LOG = Logger.getLogger(CeciliaAppl.class.getPackage().getName());
	
	private boolean _bReader;

	// La liste des dossiers ouverts : PlugTreePath
	OpenFolderList _openFolders; 

	Preferencies _preferencies;
	
	// Propriete Titre possible avec une indication de la connexion
	public final static String PROP_TITLE_ADDCONNECT = "cecilia.gui.TitleWithConnect";
	
	/*
	 * 
	 *************************************************************************************************/
	
	/**
	 * @param reader
	 */
	public CeciliaAppl(boolean reader) {
		_bReader = reader;
		_openFolders = new OpenFolderList();
		
		class BanCeciliaLicenseManager extends BanLicenseManager {
			
			@Override
			protected void validLicense(BanProcess process) throws BanLicenseException {
			}

			@Override
			protected byte[] getData(int value) {
				String name = "Cecilia6";
				switch (value) {
				case 1: return name.getBytes();
				case 2: return CryptData.cryptData(name, "<crypt-key-here>").getBytes();
				case 3: return "<crypt-key-here>".getBytes(); 
				default:
					return null;
				}
			}
		}

		// Defini l'object de gestion de la licence BAN 
		BanLicenseManager.defineManager(new BanCeciliaLicenseManager());
	}


	/*
	 * 
	 *************************************************************************************************/
	
	@Override
	public boolean isReader() {
		return _bReader;
	}

	@Override
	public CeciliaGUI getTopWindow() {
		// The cast assumes the top window is always a CeciliaGUI.
		return (CeciliaGUI) super.getTopWindow();
	}
	
	@Override
	public CECFactory getDAOFactory() {
		// The cast assumes the factory was wrapped by standardDatabaseConnection. It is a
		// CeciliaFactory or DemoLimitedFactory, both used here as CECFactory.
		return (CECFactory)_daoFactory;
	}
	
	@Override
	public String getTitle() {
		StringBuilder sb = new StringBuilder();
		sb.append(ResMsgCecilia.getString("TITLE_CECILIA")); //$NON-NLS-1$
		if (_sqlConnect != null) {
			sb.append("  ["); //$NON-NLS-1$
			sb.append(_sqlConnect.getName());
			// The connection URL is shown only when the system property is set to "true".
			if (Boolean.getBoolean(PROP_TITLE_ADDCONNECT))
				sb.append(" : ").append(_sqlConnect.getConnectionUrl()); //$NON-NLS-1$
			sb.append("]"); //$NON-NLS-1$
		}

		return sb.toString();
	}
	
	@Override
	public ImageIcon getSplashIcon() {
		return new ImageIcon(ResIcoCecilia.getInstance().getImage("SPLASH_CECILIA", 500, 500)); //$NON-NLS-1$
	}
	
	@Override
	public List<? extends Image> getIcons() {
		// Returns icons at 16, 32, 48, 64 and 128 pixels.
		int size = 16;
		return Arrays.asList(
				ResIcoCecilia.getInstance().getImage("FRAME_CECILIA", 1*size, 1*size), //$NON-NLS-1$
				ResIcoCecilia.getInstance().getImage("FRAME_CECILIA", 2*size, 2*size), //$NON-NLS-1$
				ResIcoCecilia.getInstance().getImage("FRAME_CECILIA", 3*size, 3*size), //$NON-NLS-1$
				ResIcoCecilia.getInstance().getImage("FRAME_CECILIA", 4*size, 4*size), //$NON-NLS-1$
				ResIcoCecilia.getInstance().getImage("FRAME_CECILIA", 8*size, 8*size) //$NON-NLS-1$
		);
	}
	
	/**
	 * Deliver method to override
	 * @param msgLicense
	 */
	protected boolean verifyDemoVersion(StringBuffer msgLicense) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
		try {
			// The reference date is a fixed literal, so the parse can only fail if the pattern and
			// the literal stop matching. In that case the catch below treats the version as
			// invalid rather than unlimited.
			Date compilDate = df.parse("2025-09-01"); // Recupere la date compile. //$NON-NLS-1$
			long time1 = compilDate.getTime();
			long time2 = new Date().getTime();
			
			// Adds 93 days to the reference date: 93 * 24 * 3600 * 1000 = 8,035,200,000 ms. The L
			// suffix forces long arithmetic, because the product overflows an int. With the
			// reference date 2025-09-01, the check fails from 2025-12-03 onward.
			time1 += 93 * 24*3600*1000L; // Plus 93 jours
			if (time1 < time2) {
				msgLicense.append("Version expired"); //$NON-NLS-1$
				return false;
			}
			
		} catch (ParseException e) {
			_LOG.log(Level.INFO, "Parse compil date: 2025-09-01", e); //$NON-NLS-1$
			// A parse failure is reported as a failed check, so an unreadable date never grants
			// access.
			return false; // Invalide probleme
		}
		return true;
	}
	
	@Override
	public boolean verifyLicense(StringBuffer msgLicense) {
		// Suivant la version CECILIA
		return super.verifyLicense(msgLicense);
	}

	/*
	 * Retourne le nom de l'applicaton pour CBAN.
	 */
	@Override
	public String getModuleName() {
		return "CECILIA"; //$NON-NLS-1$
	}
	
	/*
	 * Connexion a la base de donnees
	 *******************************************************************************/

	/**
	 * Etabli la connexion systeme avec la base de donnees.
	 */
	@Override
	public boolean standardDatabaseConnection() {
		// The DAO factory is wrapped only after the base connection succeeds. The migration check
		// and the demo counter check both need the wrapped factory, so this order must stay.
		if (!super.standardDatabaseConnection())
			return false;
		
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
			// In demo version the DemoLimitedFactory decorates the existing factory. The cast in
			// the demo check below depends on this.
			_daoFactory = new DemoLimitedFactory(this, _daoFactory);
		}
		else
			_daoFactory = new CeciliaFactory(this, _daoFactory);
		
		if (!verifyMigration60())
			return false;
		
		if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO) {
			try {
				((DemoLimitedFactory)_daoFactory).verifyBaseLimitsCounter(true);
			} catch (DemoLimitedException exc) {
				_LOG.info("DemoLimit: "+exc.getMessage());//$NON-NLS-1$
				JOptionPane.showMessageDialog(getTopWindow(), ResMsgCore.getString("DEMO_ERROR_BASE"), getTitle(), JOptionPane.ERROR_MESSAGE);//$NON-NLS-1$
				return false;
			}
		}
		
		return true;
	}

	/*
	 * Gestion des dossiers et des plugins
	 *************************************************************************************************/
	
	/**
	 * Retourne l'interface de mise en oeuvre des modeles
	 * @return L'interface de mise en oeuvre des modeles.
	 */
	public CeciliaPlugable getPlugable() {
		return getTopWindow().getPlugable();
	}

	/**
	 * Gere la liste des dossiers afficher
	 * @return la liste des dossiers a afficher.
	 */
	public OpenFolderList getOpenFolders() {
		return _openFolders;
	}
	
	/*
	 * Refresh of folders
	 *************************************************************************************************/
	
	@Override
	public void refreshFolders(boolean bOnlyProject) {
		// A project-only refresh reloads just the PROJECT tree of the top window.
		if (bOnlyProject) {
			getTopWindow().getFolders().getTree(DBFolder.Family.PROJECT).doRefresh();
		} else
			super.refreshFolders(false);
	}

	/*
	 * Mise en oeuvre des preferences
	 * ========================================================================================================= */
	
	/**
	 * @return Les preferencies de l'application.
	 */
	@Override 
	public Preferencies getPreferencies() {
		// Double-checked lazy creation, so that concurrent callers share one Preferencies
		// instance. The second null test inside the lock stops a thread that waited on the lock
		// from replacing an instance that another thread just created.
		if (_preferencies == null) {
			synchronized (this) {
				if (_preferencies == null) {
					_preferencies= new Preferencies() {
						@Override
						public void incRefresh() {
							super.incRefresh();
							
							// Client distribue inactif : annuler ses requetes a la fermeture
							if (CECILIAClient.withOneOrMoreDistribClient()) {
								// Registers a close action only when distributed clients exist and
								// the local client is inactive. Each call to incRefresh that meets
								// this condition adds another close action.
								if (!CECILIAClient.isActive() && CECILIAClient.getCECILIAClient() != null) {
									CeciliaAppl.this.addCloseableAction(new CApplInit.CloseableAction() {
										@Override
										public void callClose() {
											CECILIAClient.getCECILIAClient().cancelAllRequest(true);
										}
									});
								}
							}
						}
					};
				}
			}
		}
		return _preferencies;
	}

	/**
	 * Sauvegarde les preferencies de l'utilisateur.
	 * @return True l'utilisateur a ete sauvegarde sinon false.
	 */
	public boolean savePreferencies() {
		StringBuilder save = new StringBuilder();
		try {
			save.append("<?xml version='1.0'?>\n"); //$NON-NLS-1$
			getPlugable().savePreferencies(save, ""); //$NON-NLS-1$
			
			DAOPreference daoPref = getDAOFactory().createPreferenceDAO();
			// One preference record per user, named "Default". It is created on first save and
			// updated afterwards.
			DBPreference pref = daoPref.find(getDBUser(), "Default"); //$NON-NLS-1$
			if (pref == null) {
				pref = new DBPreference().setName("Default").setUser(getDBUser()); //$NON-NLS-1$
				pref.setValue(save.toString());
				
				// create returns null on failure, and this is reported as a false result.
				pref = daoPref.create(pref);
				if (pref == null) {
					_LOG.warning("Probleme lors de la creation des preferences de '"+getDBUser().getName()+"'");//$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			} else {
				pref.setValue(save.toString());
				if (!daoPref.update(pref)) {
					_LOG.warning("Probleme lors de la sauvegarde des preferences de '"+getDBUser().getName()+"'");//$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}
			return true;
		} catch (IOException e) {
			_LOG.log(Level.SEVERE, "Probleme lors de la sauvegarde des preferences de '"+getDBUser().getName()+"'",e);//$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return false;
	}

	
	@Override
	public void close() {
		// Preferences are saved only for non-admin users, and always before the superclass closes
		// the connection that savePreferencies needs. A save failure does not stop the close.
		if (!_dbUser.isAdmin())
			savePreferencies();
		super.close();
	}
	
	
	/*
	 * DB operation
	 * ======================================================================================= */
	
	@Override
	public void stopApplication() {
		super.stopApplication();
		
		// Un utilisateur ne peut pas faire d'action.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				ConfigReconnectDlg dlg  = ConfigReconnectDlg.getInstance(getTopWindow(), getTitle());
				// Locks on the shared dialog instance, so that several stop events queued at once
				// cannot display it twice. displayIfNotVisible returns false when the dialog is
				// already showing.
				synchronized (dlg) {
					if (!dlg.displayIfNotVisible())
						return;
					
					if (dlg.getResult() == false) {
						getTopWindow().confirmQuitAndClose(true);
					} else {
						// A fresh Object acts as a new session token after reconnection. Identity
						// equality on the session distinguishes it from the old session.
						setDBSession(new Object());
					}
				}
			}
		});
	}

}
