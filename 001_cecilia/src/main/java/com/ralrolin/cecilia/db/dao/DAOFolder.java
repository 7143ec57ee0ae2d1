package com.ralrolin.cecilia.db.dao;

import com.ralrolin.cecilia.db.DBAccess;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBUser;

import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DAOFolder extends DAO<DBFolder> {

	// Nom de la famille par defaut.
	public static final String FAMILY_DEFAULT = "Default";

	private boolean _bAutoUpdateObject = true;

	public boolean isAutoUpdateObject() {
		return _bAutoUpdateObject;
	}

	public DAOFolder setAutoUpdateObject(boolean auto) {
		_bAutoUpdateObject = auto;
		return this;
	}
	
	public boolean _bAutoUpdateDepenties = true;

	public boolean isAutoUpdateDepenties()
	{
		return _bAutoUpdateDepenties;
	}

	public DAOFolder setAutoUpdateDepenties(boolean auto)
	{
		_bAutoUpdateDepenties = auto;
		return this;
	}

	/**
	 * Retrouve une racine a partir de son nom.
	 * 
	 * @param rootName Nom de la racine du dossier
	 * @return Le dossier racine demande ou {@code null} si une erreur survient.
	 */
	public abstract DBFolder getRootID(String rootName);

	/**
	 * Permet d'renvoyer si un dossier existe ou pas au sein de la base.
	 * @param id_ref L'id_ref du dossier.
	 * @return vrai si le dossier existe et sinon faux.
	 */
	public abstract boolean exist(long id_ref);

	/**
	 * Retourne les enfants d'un dossier
	 * @param folder Le dossier parent
	 * @return La liste des enfants.
	 */
	public abstract List<DBFolder> findChildren(DBFolder folder);

	public abstract List<DBAccess> findAccesses(DBFolder folder);

	public abstract boolean refresh(DBFolder dbFolder);

	public interface UpdateListener {
		public void changeBegin();

		public boolean changeState(DBFolder dbFolder);

		public void changeStateAndChildren(DBFolder dbFolder, List<DBFolder> children);

		public void changeEnd();

		public void refreshAll();
	}

	/**
	 * Initialise le fonctionnement de l'arbre des dossiers.
	 */
	public abstract void prepareCache ();
	public abstract void updateCache (UpdateListener listener);
	
	public abstract void freezeCache(boolean bActivate);
	
	HashSet<String> _cacheLogs = null;

	/**
	 * Does nothing when the requested state already holds, so an active set of logged keys is not
	 * discarded.
	 */
	public void setCacheLogs(boolean bActivate) {
		if ((_cacheLogs != null) == bActivate) {
			return;
		}

		if (bActivate) {
			_cacheLogs = new HashSet<String>();
		} else {
			_cacheLogs = null;
		}
	}

	/**
	 * The key is code, root family number and path; when the set is active, the same key is
	 * written only once.
	 */
	private void log(String cod, DBFolder rootFolder, String path, String msg) {
		StringBuilder sb = new StringBuilder(cod.length() + path.length() + 128);
		sb.append(cod).append(rootFolder.getFamily().toInt()).append("_").append(path);

		// Un meme message n'est trace qu'une fois lorsque le cache est actif
		if (_cacheLogs != null) {
			if (_cacheLogs.contains(sb.toString())) {
				return;
			}
			_cacheLogs.add(sb.toString());
		}

		_LOG.fine(sb.append(": ").append(msg).toString());
	}

	/**
	 * Uses the children already loaded on the folder and loads them only when absent. Names are
	 * compared without case and the first match wins.
	 */
	private DBFolder findChild(DBFolder dbFolder, String name) {
		List<DBFolder> children = dbFolder.getChildren();
		if (children == null) {
			children = findChildren(dbFolder);
		}
		if (children == null) {
			return null;
		}

		DBFolder find = null;
		for (int i = 0; find == null && i < children.size(); i++) {
			if (children.get(i).getName().equalsIgnoreCase(name)) {
				find = children.get(i);
			}
		}
		return find;
	}

	/**
	 * Splits a trailing version off a name, e.g. "Beam;2.1" gives "Beam" and "2.1", so the version
	 * becomes a path element.
	 */
	static final Pattern __VERSION_BTP = Pattern.compile("(.+);(([0-9]+)(\\.[0-9]+)?)$");

	/**
	 * Permet de retrouver un dossier par rapport a un chemin. Si certaines
	 * informations sont manquante dans le chemin on essaie de les retrouver
	 * 
	 * @param rootFolder
	 *            Le dossier racine
	 * @param path
	 *            Le chemin cherche
	 * @param withException
	 *            Active les regles de recherche propres a la famille de la racine.
	 * @return Le dossier trouve et qui correspond au chemin reference ou
	 *         {@code null} si le dossier n'existe pas (Ou n'est pas accessible
	 *         au local user)
	 */
	public DBFolder findFolder(DBFolder rootFolder, String path, boolean withException) {
		DBFolder dbFolder = rootFolder;

		boolean bExceptSubFamily = false; // Cas TYPE, COMPONENT, EQUIPMENT et OPERATOR.
		boolean bExceptDefaultFamily = false;
		boolean bExceptVersion = false;
		boolean bExceptProject = false;
		boolean bOnlySlash = false;

		// TYPE and ATTRIBUTE have no break, so TYPE also gets the sub-family rule and ATTRIBUTE
		// also gets the version rule.
		if (withException) {
			switch (dbFolder.getFamily()) {
			case TYPE:
				bExceptVersion = true;
			case COMPONENT:
			case EQUIPMENT:
			case OPERATOR:
				bExceptSubFamily = true;
				break;
			case ATTRIBUTE:
			case PARAMETER:
				bExceptDefaultFamily = true;
			case IMAG:
			case CCF_MODEL:
				bExceptVersion = true;
				break;
			case BTP_MODEL:
				bOnlySlash = true;
				bExceptVersion = true;
				break;
			case PROJECT:
				bExceptProject = true;
				break;
			default:
				break;
			}
		}

		String lastName = null;
		boolean sameName = true;
		int cpt = 0;

		// For BTP models only "/" separates, so a ";" inside a name is kept unless it marks the
		// final version.
		if (bOnlySlash) {
			Matcher matcher = __VERSION_BTP.matcher(path);
			if (matcher.matches()) {
				path = matcher.group(1) + "/" + matcher.group(2);
			}
		}

		// Separators come back as tokens and are skipped below, so "a//b" still gives the two
		// names "a" and "b".
		StringTokenizer st = new StringTokenizer(path, bOnlySlash ? "/" : "/;", true); // Les separateurs sont aussi renvoyes comme elements.
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			if (name.charAt(0) == '/' || name.charAt(0) == '\\' || name.charAt(0) == ';') {
				continue; // Separateur ignore
			}

			DBFolder find = findChild(dbFolder, name);
			if (find == null) // Cas sur les types / operateurs /
								// components (Un dossier de trop) ...
			{
				// Retries through a sub-folder named like the previous element, only at depth 1,
				// or at depth 2 when all names so far were equal; e.g. "X/Y" is tried as "X/X/Y".
				if (bExceptSubFamily && (cpt == 1 || (sameName && cpt == 2))) {
					log("R", rootFolder, path, "Recherche d'un dossier correspondant a la sous-famille '" + lastName + "' (Modele provenant de Cecilia 4.4).");
					find = findChild(dbFolder, lastName);
					if (find != null) {
						find = findChild(find, name);
					}
				} else if (bExceptDefaultFamily && cpt == 0) {
					log("D", rootFolder, path, "Recherche d'un dossier correspondant a la famille 'Default' (Modele provenant de Cecilia 4.4).");
					find = findChild(dbFolder, FAMILY_DEFAULT);
					if (find != null) {
						find = findChild(find, name);
					}
				} else if (bExceptProject) {
					log("P", rootFolder, path, "Recherche d'un dossier contenant potentiellement des caracteres interdits.");

					// On reconstitue le nom en y ajoutant les elements suivants
					// (separateurs compris) et on le teste a chaque etape.
					StringBuilder testName = new StringBuilder(name.length() + 100).append(name);
					while (find == null && st.hasMoreTokens()) {
						testName.append(st.nextToken());
						if (name.charAt(0) == '/' || name.charAt(0) == '\\' || name.charAt(0) == ';') {
							continue;
						}

						find = findChild(dbFolder, testName.toString());
					}
				}
			}

			// One missing element ends the search; no partial match is returned.
			if (find == null) {
				_LOG.info("Le dossier reference par le chemin '" + path + "' n'est pas accessible au sein de la base.");
				return null;
			}

			dbFolder = find;
			// sameName stays true only while every element equals the one before it; it feeds the
			// depth-2 retry above.
			sameName = sameName && (lastName == null || lastName.equals(name));
			lastName = name;
			cpt++;
		}

		/*
		 * MODELES : on recherche la version '1' du modele reference.
		 */
		if (dbFolder.isModel() && bExceptVersion) {
			List<DBFolder> children = dbFolder.getChildren();
			if (children == null) {
				children = findChildren(dbFolder);
			}
	
			if (children == null) {
				return null;
			}
	
			String name = "1";
			DBFolder find = null;
			for (int i = 0; find == null && i < children.size(); i++) {
				if (children.get(i).getName().equals(name)) {
					find = children.get(i);
				}
			}
	
			if (find != null) {
				log("V", rootFolder, path, "La version '" + name + "' du modele a ete trouvee.");
				dbFolder = find;
			}
		}

		return dbFolder;
	}
	
	/**
	 * Permet de retrouver un dossier par rapport a un chemin. Si certaines informations sont manquante dans le chemin on essaie de les retrouver
	 * @param rootName La racine du dossier
	 * @param refPath Le chemin cherche
	 * @return Le dossier trouve et qui correspond au chemin reference ou {@code null} si le dossier n'existe pas (Ou n'est pas accessible au local user)
	 */
	public DBFolder findFolder(String rootName, String refPath) {
		// A null path is refused with an exception, while an empty path only returns null.
		if (refPath == null) {
			throw new NullPointerException();
		}
		if (refPath.isEmpty()) {
			return null;
		}

		DBFolder dbFolder = getRootID(rootName);
		if (dbFolder == null) {
			return null;
		}

		return findFolder(dbFolder, refPath, true);
	}

	/**
	 * Permet de retrouver le dossier correspondant ou celui ci a sa nouvelle place dans la base
	 * @param refID L'id de reference du dossier si on l'a.
	 * @param refPath Le chemin du dossier (Unix style)
	 * @param rootName Le point d'insertion de celui-ci.
	 * @return Le dossier trouve par rapport a l'id ou au path ou {@code null} si aucun dossier n'a ete retrouve.
	 */
	public DBFolder findFolder(long refID, String refPath, String rootName) {
		DBFolder dbFolder = null;
		DBFolder rootFolder = getRootID(rootName);

		// The value -1 means no id: the path is then the only way to find the folder, and the
		// family rules apply.
		if (refID != -1) {
			dbFolder = find(refID);
			if (dbFolder == null && rootFolder != null) {
				log("S", rootFolder, refPath, "ID (" + refID + ") invalide lors de la lecture d'un objet => utilisation du path en secours");
			}
		}

		if (dbFolder == null) {
			if (rootFolder == null) {
				return null;
			}
			// Family rules are used only when no id was given, not when a given id failed.
			dbFolder = findFolder(rootFolder, refPath, refID == -1);
		}
		return dbFolder;
	}

	
	/**
	 * Retourne les droits d'acces de l'utilisateur sur le dossier
	 * @param dbFolder le dossier a tester
	 * @param dbUser l'utilisateur concerne
	 * @return les droits demandes
	 */
	public DBAccess.Right getAccessRight(DBFolder dbFolder, DBUser dbUser) {
		// Loads the accesses once when absent, so the folder can compute the right from its own
		// data.
		if (dbFolder.getAccesses() == null) {
			findAccesses(dbFolder);
		}
		// Les acces sont charges, le calcul du droit est delegue au dossier.
		return dbFolder.getAccessRight(dbUser);
	}

}
