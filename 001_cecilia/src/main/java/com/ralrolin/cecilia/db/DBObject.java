package com.ralrolin.cecilia.db;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** l'objet metier de l'objet
*/
public class DBObject
extends DBFlagItem
{
	// les constantes
	private static final Comparator<String> COMPARE_NATURE = new Comparator<String>() {
		// Case-insensitive ordering makes "Image" and "image" the same key, so one model replaces
		// the other.
		@Override public int compare(String o1, String o2) { return o1.compareToIgnoreCase(o2); }
		};

	// variables d'instance
	DBFolder _folder;
	DBSession _lockSession;
	long _timeUpdate;
	/**
	 * Properties keep insertion order and are keyed by exact name; adding a second property with
	 * the same name replaces the first.
	 */
	Map<String, DBObjProperty> _properties = new LinkedHashMap<String, DBObjProperty>();
	Map<String, DBObjModel> _models = new TreeMap<String, DBObjModel>(COMPARE_NATURE);

	// constructeur
	/** constructeur
	*/
	public DBObject()
	{
		super();
	}

	/** constructeur
	* @param id l'id
	*/
	public DBObject(long id)
	{
		super(id);
	}

	/** constructeur
	* @param src l'autre objet
	* @param duplicate true pour creer un clone avec de nouveaux id
	*/
	public DBObject(DBObject src, boolean duplicate)
	{
		// No super(...) call is made here, so the base fields come only from copyFrom.
		copyFrom(src, duplicate);
	}

	/** copier depuis l'autre objet
	* @param src l'autre objet
	* @param duplicate true pour creer un clone avec de nouveaux id
	*/
	public void copyFrom(DBObject src, boolean duplicate)
	{
		// Only the properties are copied, deeply; models and the folder are not. The lock session
		// is shared with the source.
		super.copyFrom(src);
		_lockSession = src._lockSession;
		_timeUpdate = src._timeUpdate;

		if (duplicate)
		{
			for (DBObjProperty prop : src._properties.values())
			{
				DBObjProperty cpy = new DBObjProperty(prop);
				// An ID of -1 marks a clone that still needs a new ID, both for its properties and
				// for the object itself.
				cpy.setID(-1L);
				addProperty(cpy);
			}

			// noter que le clone a besoin un nouveau id
			setID(-1L);
		}
		else
		{
			for (DBObjProperty prop : src._properties.values())
				addProperty(new DBObjProperty(prop));
		}
	}

	/** operator =
	* @param obj l'autre objet
	*/
	@Override
	public boolean equals(Object obj)
	{
		if (!super.equals(obj))
			return false;

		return (obj instanceof DBObject);
	}

	/** string du object
	*/
	@Override
	public String toString()
	{
		StringBuilder debug = new StringBuilder();
		debug.append("Object:").append(_id).append(",");
		if (_folder != null)
			debug.append(_folder.getName());
		return debug.toString();
	}

	/** getter pour _folder
	* @return _folder
	*/
	public DBFolder getFolder()
	{
		return _folder;
	}

	/** setter pour _folder
	* @param folder _folder
	*/
	public DBObject setFolder(DBFolder folder)
	{
		_folder = folder;
		return this;
	}

	/** verifier si le verrou a place
	* @return true si oui
	*/
	public boolean isLocked()
	{
		return _lockSession != null;
	}

	/** getter pour _lockSession
	* @return _lockSession
	*/
	public DBSession getLockedSession()
	{
		return _lockSession;
	}

	/** setter pour _lockSession
	* @param session la valeur pour _lockSession
	*/
	public DBObject setLocked(DBSession session)
	{
		_lockSession = session;
		return this;
	}

	/** setter pour _lockSession - deverouillage
	*/
	public DBObject setUnlocked()
	{
		_lockSession = null;
		return this;
	}

	/** les valeurs speciales des _flags
	*/
	public static final int FLAG_FREEZE = 0x00000002;

	public static final int FLAG_TREE_APPLICABLE = 0x00000010;
	public static final int FLAG_TREE_WORK = 0x00000020;
	public static final int FLAG_NEW = 0x00000040;
	public static final int FLAG_GENERATED_BY_ARBOR = 0x00000080;

	/** verifier si l'objet est en freeze
	* @return true si freeze
	*/
	public boolean isFreeze()
	{
		return (_flags & FLAG_FREEZE) != 0;
	}

	/** verifier si l'objet possede le bit *mask*
	* @param binMask le bit
	* @return true si le bit est mis
	*/
	public boolean isBinFlag(int binMask)
	{
		return (_flags & binMask) != 0;
	}

	/** mettre le bit *mask*
	* @param binMask le bit
	* @return le lui meme
	*/
	public DBObject setBinFlag(int binMask)
	{
		_flags |= binMask;
		return this;
	}

	/** demettre le bit *mask*
	* @param binMask le bit
	* @return le lui meme
	*/
	public DBObject unsetBinFlag(int binMask)
	{
		_flags &= ~binMask;
		return this;
	}
	
	/** getter pour _timeUpdate
	* @return _timeUpdate
	*/
	public long getTimeUpdate()
	{
		return _timeUpdate;
	}

	/** setter pour _timeUpdate
	* @param time _timeUpdate
	*/
	public DBObject setTimeUpdate(long time)
	{
		_timeUpdate = time;
		return this;
	}

	/** ajouter une propriete
	* @param prop la propriete
	* @return le lui meme
	*/
	public DBObject addProperty(DBObjProperty prop)
	{
		_properties.put(prop.getName(), prop);
		prop.setObject(this);
		return this;
	}

	/** supprimer une propriete
	* @param prop la propriete
	*/
	public void delProperty(DBObjProperty prop)
	{
		// Removal is by name, and identity is then checked. If another instance held that name,
		// that instance stays removed and is not restored.
		DBObjProperty verifProp = _properties.remove(prop.getName());
		if (verifProp != prop)
			_LOG.severe("Tentative de suppresion d'une propriete qui n'existe pas : " + prop.toString());
		else
			prop.setObject(null);
	}

	/** getter pour _properties
	* @param key la clee
	* @return la propriete avec la clee
	*/
	public DBObjProperty getProperty(String key)
	{
		return _properties.get(key);
	}

	/** getter pour _properties
	* @return les proprietes d'objet
	*/
	public Collection<DBObjProperty> getProperties()
	{
		return _properties.values();
	}

	/** setter pour _properties
	*   @param properties la liste de proprietes
	*   @return le lui meme
	*/
	public DBObject setProperties(Collection<DBObjProperty> properties)
	{
		// Properties dropped by clear keep their link back to this object.
		_properties.clear();
		for (DBObjProperty property : properties)
			addProperty(property);
		return this;
	}

	/** ajouter un model
	* @param model le model
	* @return le lui meme
	*/
	public DBObject addModel(DBObjModel model)
	{
		_models.put(model.getNature(), model);
		model.setObject(this);
		return this;
	}

	/** supprimer un model
	* @param model le model
	*/
	public void delModel(DBObjModel model)
	{
		// Rejects models owned by another object. The lookup is by nature, ignoring case, and it
		// removes whatever model is stored under that nature.
		if (model.getObject() != this)
		{
			_LOG.info("Appel de la methode delModel avec un modele invalide");
			return;
		}
		if (_models.containsKey(model.getNature()) == false)
		{
			_LOG.info("Appel de la methode delModel avec un modele qui n'appartient pas (ou plus) a l'objet");
		}
		else
		{
			_models.remove(model.getNature());
			model.setObject(null);
		}
	}

	/** getter pour _models
	* @param nature la nature
	* @return le model avec la nature
	*/
	public DBObjModel getModel(String nature)
	{
		// A TreeMap with this comparator would also throw on null; the explicit check makes that
		// failure happen on purpose.
		if (nature == null)
			throw new NullPointerException();
		return _models.get(nature);
	}

	/** getter pour _models
	* @return les models d'objet
	*/
	public Collection<DBObjModel> getModels()
	{
		return _models.values();
	}

	/** setter pour _models
	*   @param models la liste de models
	*   @return le lui meme
	*/
	public DBObject setModels(Collection<DBObjModel> models)
	{
		clearModels();
		for (DBObjModel model : models)
			addModel(model);
		return this;
	}

	/** vider la liste _models
	*/
	public void clearModels()
	{
		// Cleared models keep their link back to this object.
		_models.clear();
	}	
};
