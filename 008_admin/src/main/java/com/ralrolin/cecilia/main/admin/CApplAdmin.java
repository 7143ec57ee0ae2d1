package com.ralrolin.cecilia.main.admin;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.CeciliaFactory;

import java.awt.Image;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Application object of the administration of Cecilia: same database connection, login (only
 * administrators) and session as the main program, under its own module name.
 */
public class CApplAdmin extends CAppl {

	/** Gestionnaire de preferencies */
	Preferencies _preferencies;

	public CApplAdmin() {
		super();
	}

	/**
	 * Name of this module (used in the DB for the sessions and the licence).
	 * @return Nom of the module
	 */
	@Override
	public String getModuleName() {
		// Written in the DB with the sessions and the licence, so the stored rows carry this exact
		// name.
		return "ADMIN";
	}

	/**
	 * Title displayed in the application, with the name of the connection when there is one.
	 * @return Titre
	 */
	@Override
	public String getTitle() {
		StringBuilder sb = new StringBuilder();
		sb.append(ResMsgAdmin.getString("TITLE_ADMIN"));
		// No connection yet: the title has no connection name.
		if (_sqlConnect != null)
			sb.append("  [").append(_sqlConnect.getName()).append("]");
		return sb.toString();
	}

	/**
	 * DAO factory of the Cecilia objects (the patch commands read and write the models with it).
	 * @return Factory DAO
	 */
	@Override
	public CECFactory getDAOFactory() {
		// Holds once standardDatabaseConnection has set the CeciliaFactory; before that the field
		// holds what the base class put there.
		return (CECFactory) _daoFactory;
	}

	/**
	 * Connexion standard a la base de donnees, puis la factory des objets Cecilia.
	 */
	@Override
	public boolean standardDatabaseConnection() {
		if (!super.standardDatabaseConnection())
			return false;
		// Wraps the factory of the base class, so it comes only after the base connection
		// succeeded.
		_daoFactory = new CeciliaFactory(this, _daoFactory);
		return true;
	}

	@Override
	public Preferencies getPreferencies() {
		// Checked again under the lock, so two threads calling at once create only one
		// Preferencies.
		if (_preferencies == null) {
			synchronized (this) {
				if (_preferencies == null)
					_preferencies = new Preferencies();
			}
		}
		return _preferencies;
	}

	/**
	 * Icon for splash screen (500x500).
	 */
	@Override
	public ImageIcon getSplashIcon() {
		return new ImageIcon(ResIcoAdmin.getInstance().getImage("SPLASH_ADMIN", 500, 500));
	}

	/**
	 * Icons of the frames: 16, 32, 48, 64 and 128 pixels.
	 */
	@Override
	public List<? extends Image> getIcons() {
		// Each size below is a multiple of this base: 16, 32, 48, 64 and 128.
		int size = 16;
		return Arrays.asList(ResIcoAdmin.getInstance().getImage("FRAME_ADMIN", 1 * size, 1 * size),
				ResIcoAdmin.getInstance().getImage("FRAME_ADMIN", 2 * size, 2 * size),
				ResIcoAdmin.getInstance().getImage("FRAME_ADMIN", 3 * size, 3 * size),
				ResIcoAdmin.getInstance().getImage("FRAME_ADMIN", 4 * size, 4 * size),
				ResIcoAdmin.getInstance().getImage("FRAME_ADMIN", 8 * size, 8 * size));
	}
}
