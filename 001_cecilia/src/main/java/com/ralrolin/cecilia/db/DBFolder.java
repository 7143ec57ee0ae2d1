/*
 * Represents one node of a folder tree: its parent and children, its attached DBObject, its owner
 * user and group, its group and other rights, and a per-group access list. The inherited _flags
 * int packs the node's kind (system, folder, model, version), its Family, a sub-family and a user
 * value into fixed bit ranges; the flag helpers below read and write those ranges. The
 * parent-and-user constructor works out a new child's ownership from its parent through ordered
 * rules. getAccessRight combines owner, other, group and access-list rights into one effective
 * right. The comparators order folders either by family level then path, or by kind then depth.
 */
package com.ralrolin.cecilia.db;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.db.DBAccess.Right;
import com.ralrolin.cecilia.db.dao.DAOFactory;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareResultString;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparable;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.DBComparaisons;
import com.ralrolin.cecilia.lib.util.AlphaNumComparator;
import com.ralrolin.cecilia.lib.util.format.Convertable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class DBFolder extends DBFlagItem implements IFolder, Convertable, Comparable<DBFolder>, DBComparable<DBFolder> {
	/**
	 * Parent link used by the path and depth walks; null means a tree root.
	 */
	DBFolder _parent;

	DBObject _obj;

	String _name = "";

	String _description = "";

	IGroup _groupOwner;

	IUser _userOwner;

	Right _rightGroup;

	Right _rightOther;

	Date _dateCreate;

	Date _dateModify;

	IUser _userModify;

	long _timeUpdate;

	/**
	 * Extra per-group rights beyond the owner group. May be null until loaded, and system folders
	 * ignore it.
	 */
	List<DBAccess> _accesses;

	List<DBFolder> _children;

	Collection<DBRelation> _relations;

	/**
	 * Both dates start at construction time; the id-only constructor leaves them null.
	 */
	public DBFolder() {
		_dateCreate = new Date();
		_dateModify = new Date();
	}

	public DBFolder(long id) {
		super(id);
	}


	/**
	 * Creates a child folder of the given parent, deriving the owner group and rights from the parent.
	 * @param parent
	 * @param user
	 */
	public DBFolder(DBFolder parent, DBUser user) {
		// Rules are applied in order, and each later rule runs only while _groupOwner is still
		// null. Under a system parent, every rule up to 6 is skipped and rule 6 applies. Example
		// for rule 3: the parent's other right is WRITE, the user's default group is G, and the
		// parent's accesses are [G:READ, H:WRITE]; the child gets owner G, WRITE/WRITE, and
		// accesses [H:WRITE].
		_parent = parent;
		_dateCreate = new Date();
		_dateModify = new Date();
		_userOwner = user;
		_userModify = user;
		List<DBAccess> parentAccesses = parent.getAccesses();

		// Attribuer le groupe et les droits par défaut des groupes :
		if (!parent.isSystem()) {
			if (parent.getUserOwner().equals(user)) {
				_groupOwner = parent.getGroupOwner(); // Je suis créateur du répertoire parent => le répertoire enfant
				// aura le même groupe owner
				_rightGroup = parent.getRightGroup();
				_rightOther = parent.getRightOther();
				if (parentAccesses != null) {
					// A new list is made so that later edits to the child's accesses do not touch
					// the parent's list.
					_accesses = new ArrayList<DBAccess>(parentAccesses); // => MAIS JE ne peux pas attribuer de droits
					// d'accès à un autre groupe (pour mes propres répertoires)
				}
			} else {
				_groupOwner = null;
				// A list must exist before the rules below, because addPrivateAccess throws on a
				// null list.
				_accesses = new ArrayList<DBAccess>();

				// REGLE-1 : Je n'ai pas les droits en écriture sur le parent
				// REGLE-2 : Le parent est accessible en écriture par mon groupe :
				if (_groupOwner == null && parent.getRightGroup() == Right.WRITE && user.getGroups().contains(parent.getGroupOwner())) {
					// Alors mon répertoire est créé dans le même groupe
					_groupOwner = parent.getGroupOwner();
					_rightGroup = parent.getRightGroup();
					_rightOther = parent.getRightOther();
					if (parentAccesses != null) {
						_accesses = new ArrayList<DBAccess>(parentAccesses);
					}
				}
				// REGLE-3 : Le parent est en Droit général en Ecriture ==> Mon groupe sera MON groupe (ajout du groupe
				// parent en accés privé)
				if (_groupOwner == null && parent.getRightOther() == Right.WRITE) {
					_groupOwner = user.getDefaultGroup();
					_rightGroup = Right.WRITE;
					_rightOther = Right.WRITE;
					if (parentAccesses != null) {
						for (DBAccess dbAccess : parentAccesses) {
							if (!dbAccess.getGroup().equals(_groupOwner)) {
								addPrivateAccess(dbAccess);
							}
						}
					}
				}
				// REGLE-4 : Le parent a un droit d'accés en écriture pour mon groupe par défaut :
				if (_groupOwner == null && parentAccesses != null) {
					// The first default-group WRITE entry becomes the owner group; every other
					// entry, including later ones, is kept as a private access.
					for (DBAccess dbAccess : parentAccesses) {
						if (_groupOwner == null
								&& dbAccess.getGroup().equals(user.getDefaultGroup()) //
								&& dbAccess.getRight() == Right.WRITE) {
							_groupOwner = dbAccess.getGroup();
							_rightGroup = dbAccess.getRight();
							_rightOther = parent.getRightOther();
						} else {
							addPrivateAccess(dbAccess);
						}
					}
					// Keeps the parent's owner group reachable through a private entry whenever it
					// had any right.
					if (parent.getRightGroup() != Right.NONE) {
						addPrivateAccess(new DBAccess().setGroup(parent.getGroupOwner()).setRight(parent.getRightGroup()));
					}
				}
				// REGLE-5 : Le parent a un droit d'accés en écriture pour un groupe dont je fais partie :
				if (_groupOwner == null && parentAccesses != null) {
					// If rule 4 found no owner, its entries are already in _accesses, and
					// addPrivateAccess skips groups already present, so none are added twice.
					for (DBAccess dbAccess : parentAccesses) {
						if (_groupOwner == null
								&& user.getGroups().contains(dbAccess.getGroup()) //
								&& dbAccess.getRight() == Right.WRITE) {
							_groupOwner = dbAccess.getGroup();
							_rightGroup = dbAccess.getRight();
							_rightOther = parent.getRightOther();
						} else {
							addPrivateAccess(dbAccess);
						}
					}
					if (parent.getRightGroup() != Right.NONE) {
						addPrivateAccess(new DBAccess().setGroup(parent.getGroupOwner()).setRight(parent.getRightGroup()));
					}
				}
			}
		}
		// REGLE-6 : Pas d'autre possibilité ==> on bascule le répertoire dans le groupe de l'utilisateur
		if (_groupOwner == null) {
			// Replacing the list discards any private accesses gathered by rules 4 and 5 that
			// found no owner.
			_groupOwner = user.getDefaultGroup();
			_rightGroup = Right.READ;
			_rightOther = Right.NONE;
			_accesses = new ArrayList<DBAccess>();
		}
		if (_accesses == null) {
			_accesses = new ArrayList<DBAccess>();
		}
	}


	public DBFolder(DBFolder src) {
		this();
		copyFrom(src);
	}

	/**
	 * @param src
	 */
	public void copyFrom(DBFolder src) {
		super.copyFrom(src);
		_parent = src._parent;
		_children = src._children;
		_obj = src._obj;
		_groupOwner = src._groupOwner;
		_userOwner = src._userOwner;
		_name = src._name;
		_description = src._description;
		_rightGroup = src._rightGroup;
		_rightOther = src._rightOther;
		_dateCreate = src._dateCreate;
		_dateModify = src._dateModify;
		_userModify = src._userModify;
		_timeUpdate = src._timeUpdate;
		if (src._accesses != null) {
			_accesses = new ArrayList<DBAccess>(src._accesses.size());
			for (int i = 0; i < src._accesses.size(); i++) {
				_accesses.add(new DBAccess(src._accesses.get(i)));
			}
		} else {
			_accesses = null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Identity comes from the superclass check; this only adds that obj must also be a
		// DBFolder.
		if (!super.equals(obj)) {
			return false;
		}
		return obj instanceof DBFolder;
	}

	@Override
	public String toString() {
		StringBuilder debug = new StringBuilder();
		// Produces text like "Folder:12,p1,[<=5,/PROJECTS]", or ",[<=-1]" for a folder without a
		// parent.
		debug.append("Folder:").append(_id).append(",").append(_name);
		if (_parent != null) {
			debug.append(",[<=").append(_parent.getID()).append(",");
			_parent.getPathUntilSystem(debug);
			debug.append("]");
		} else {
			debug.append(",[<=-1]");
		}
		return debug.toString();
	}

	public String convertToString() {
		return getRefPath();
	}

	private static Comparator<DBFolder> __COMPARATOR_WITH_FAMILY = new Comparator<DBFolder>() {
		// Null folders sort after non-null ones. Otherwise the family level decides, and equal
		// families fall back to the ref path; for example, an ATTRIBUTE folder (level 200) sorts
		// before a PROJECT folder (level 3000).
		public int compare(DBFolder o1, DBFolder o2) {
			if (o1 == o2) {
				return 0;
			}
			if (o1 == null) {
				return 1;
			} else if (o2 == null) {
				return -1;
			}
			int r = Family.getComparator().compare(o1.getFamily(), o2.getFamily());
			if (r == 0) {
				r = o1.getRefPath().compareTo(o2.getRefPath());
			}
			return r;
		}
	};

	public static Comparator<DBFolder> getComparatorWithFamily() {
		return __COMPARATOR_WITH_FAMILY;
	}

	private static Comparator<DBFolder> __COMPARATOR_DEPTH = new Comparator<DBFolder>() {
		// Kind groups come in this order: versions, models, folders, then the rest. Inside the
		// versions, models and rest groups, ties are broken by id.
		public int compare(DBFolder fol1, DBFolder fol2) {
			// VERSIONS :
			if (fol1.isVersion()) {
				if (fol2.isVersion()) {
					return Long.compare(fol1.getID(), fol2.getID());
				} else {
					return -1; // Remonter les versions
				}
			} else if (fol2.isVersion()) {
				return 1; // Remonter les versions
			}

			// MODELES :
			if (fol1.isModel()) {
				if (fol2.isModel()) {
					return Long.compare(fol1.getID(), fol2.getID());
				} else {
					return -1; // Remonter les modeles
				}
			} else if (fol2.isModel()) {
				return 1; // Remonter les modeles
			}

			// Dossiers :
			if (fol1.isFolder()) {
				if (fol2.isFolder()) {
					// Reversed subtraction puts deeper folders first. A folder at depth 3 against
					// one at depth 1 gives 1-3 = -2, so the deeper one sorts earlier and children
					// come before their parents.
					int diff = fol2.getDepthUntilRoot() - fol1.getDepthUntilRoot();
					// Deeper subfolders are before (*depth* minus because _BIGGER = First resultat*) :
					// DO NOT MODIFIED PARENT/CHILD
					if (diff != 0) {
						return diff;
					}
					return Long.compare(fol1.getID(), fol2.getID());
				} else {
					return -1; // Remonter les dossiers
				}
			} else if (fol2.isFolder()) {
				return 1; // Remonter les dossiers
			}

			// On compare par ID :
			return Long.compare(fol1.getID(), fol2.getID());
		}
	};

	public static Comparator<DBFolder> getComparatorDepth() {
		return __COMPARATOR_DEPTH;
	}

	public int compareTo(DBFolder o) {
		return __COMPARATOR_WITH_FAMILY.compare(this, o);
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isFreeze() {
		if (_obj != null) {
			return _obj.isFreeze();
		}
		return false;
	}

	public boolean isLocked() {
		if (_obj != null) {
			return _obj.isLocked();
		}
		return false;
	}

	public DBFolder getSource() {
		return this;
	}

	public DBFolder getParent() {
		return _parent;
	}

	public DBFolder setParent(DBFolder parent) {
		_parent = parent;
		return this;
	}

	/**
	 * Recurses up to the first system folder, which adds nothing itself. For a system folder
	 * holding PROJECTS, which holds p1, calling this on p1 appends "/PROJECTS/p1". A folder with
	 * no system ancestor gets a path up to its root.
	 */
	public StringBuilder getPathUntilSystem(StringBuilder sb) {
		if (isSystem()) {
			return sb;
		}
		if (_parent != null) {
			_parent.getPathUntilSystem(sb);
		}
		sb.append("/").append(getName());
		return sb;
	}

	public String getRefPath() {
		// Strips the leading slash. For a version, it also turns the last separator into ';', so
		// "PROJECTS/p1/v2" becomes "PROJECTS/p1;v2".
		StringBuilder sb = getPathUntilSystem(new StringBuilder());
		if (sb.length() > 0) {
			if (sb.charAt(0) == '/') {
				sb.deleteCharAt(0);
			}
			if (isVersion()) {
				int pos = sb.lastIndexOf("/");
				if (pos > 0) {
					sb.setCharAt(pos, ';');
				}
			}
		}
		return sb.toString();
	}

	public int getDepthUntilSystem() {
		// A system folder counts as 0 and a direct child of a system folder as 1. A non-system
		// folder without a parent also returns 1 when assertions are off.
		if (isSystem()) {
			return 0;
		}
		assert _parent != null; // NPE
		if (_parent != null && !_parent.isSystem()) {
			return _parent.getDepthUntilSystem() + 1; // Y a personne derriere SYSTEM
		}
		return 1;
	}

	/**
	 * Counts every parent up to the tree root, system folders included, unlike
	 * getDepthUntilSystem.
	 */
	public int getDepthUntilRoot() {
		if (_parent == null) {
			return 0;
		}
		return _parent.getDepthUntilRoot() + 1;
	}

	public DBObject getObject() {
		return _obj;
	}

	/**
	 * Also sets the object's back link to this folder, so obj must not be null.
	 */
	public DBFolder setObject(DBObject obj) {
		_obj = obj;
		_obj.setFolder(this);
		return this;
	}

	public String getName() {
		return _name;
	}

	public DBFolder setName(String name) {
		_name = name;
		return this;
	}

	public String getDescription() {
		return _description;
	}

	public DBFolder setDescription(String description) {
		// An overlong text is only logged; it is still stored unchanged.
		if (description != null && description.length() > 1023) {
			_LOG.severe("Description loo large (" + description.length() + ") for Folder : " + getRefPath());
			_LOG.info(description);
		}
		_description = description;
		return this;
	}

	public IGroup getGroupOwner() {
		return _groupOwner;
	}

	public DBFolder setGroupOwner(IGroup grp) {
		_groupOwner = grp;
		return this;
	}

	public IUser getUserOwner() {
		return _userOwner;
	}

	public DBFolder setUserOwner(IUser user) {
		_userOwner = user;
		return this;
	}

	public Right getRightGroup() {
		// System folders report WRITE whatever value is stored.
		if (isSystem()) { // Toujours ecriture sur le systeme
			return Right.WRITE;
		}
		return _rightGroup;
	}

	public DBFolder setRightGroup(Right right) {
		_rightGroup = right;
		return this;
	}

	public Right getRightOther() {
		if (isSystem()) { // Toujours ecriture sur le systeme
			return Right.WRITE;
		}
		return _rightOther;
	}

	public DBFolder setRightOther(Right right) {
		_rightOther = right;
		return this;
	}

	public Date getDateCreate() {
		return _dateCreate;
	}

	public DBFolder setDateCreate(Date date) {
		_dateCreate = date;
		return this;
	}

	public Date getDateModify() {
		return _dateModify;
	}

	public DBFolder setDateModify(Date date) {
		_dateModify = date;
		return this;
	}

	public IUser getUserModify() {
		return _userModify;
	}

	public DBFolder setUserModify(IUser user) {
		_userModify = user;
		return this;
	}

	public long getTimeUpdate() {
		return _timeUpdate;
	}

	public DBFolder setTimeUpdate(long time) {
		_timeUpdate = time;
		return this;
	}

	/**
	 * Bit layout: bits 24-31 unused, bit 23 system, 22 folder, 21 model, 20 version, 12-19 family,
	 * 8-11 sub-family, 0-7 user value.
	 */
	final public static int FLAG_UNUSED = 0b11111111 << 24;

	final public static int FLAG_SYSTEM = 0b1 << 23;

	final public static int FLAG_FOLDER = 0b1 << 22;

	final public static int FLAG_MODEL = 0b1 << 21;

	final public static int FLAG_VERSION = 0b1 << 20;

	final public static int FLAG_FAMILY = 0b1111 << 16 | 0b1111 << 12;

	final public static int FLAG_SUBFAMILY = 0b1111 << 8;

	final public static int FLAG_USER = 0b11111111;

	final public static String FOLDER_ROOT = "ROOT";

	final public static String FOLDER_PREFS = "PREFS";

	final public static String FOLDER_BTP = "BTP";

	final public static String FOLDER_ATTRIBUTES = "ATTRIBUTES";

	final public static String FOLDER_LAW_PARAMETERS = "LAW_PARAMETERS";

	final public static String FOLDER_LAW_MODELS = "LAW_MODELS";

	final public static String FOLDER_BTP_APPLICATIONS = "BTP_APPLICATIONS";

	final public static String FOLDER_BTP_AUTHORS = "BTP_AUTHORS";

	final public static String FOLDER_BTP_SUBSTANTIATIONS = "BTP_SUBSTANTIATIONS";

	final public static String FOLDER_FMEA_MODELS = "FMEA_MODELS";

	final public static String FOLDER_CCF_MODELS = "CCF_MODELS";

	final public static String FOLDER_PROJECTS = "PROJECTS";

	final public static String FOLDER_EQUIPMENT_FAMILIES = "EQUIPMENT_FAMILIES";

	final public static String FOLDER_COMPONENT_FAMILIES = "COMPONENT_FAMILIES";

	final public static String FOLDER_OPERATOR_FAMILIES = "OPERATOR_FAMILIES";

	final public static String FOLDER_TYPE_FAMILIES = "TYPE_FAMILIES";

	final public static String FOLDER_IMAGE_FAMILIES = "IMAGE_FAMILIES";

	/**
	 * Out-of-range inputs are logged but still masked into their field. A sub-family of 17 (0x1100
	 * after shifting) keeps only 0x100, so it reads back as 1. Example: createFlagsFolder(PROJECT,
	 * 2, 0) = 0x400000 | 0x1000 | 0x200 = 0x401200.
	 */
	public static int createFlags(int base, Family family, short subFamily, short user) {
		if (subFamily < 0 || subFamily > 0b1111) {
			_LOG.severe("DBFolder.createFlags(miss parameters)");
		}
		if (user < 0 || user > 0b11111111) {
			_LOG.severe("DBFolder.createFlags(miss parameters)");
		}

		int result = base;
		result |= (family.toInt() << 12) & FLAG_FAMILY;
		result |= (subFamily << 8) & FLAG_SUBFAMILY;
		result |= user & FLAG_USER;
		return result;
	}

	public static int createFlagsFolder(Family family, short subFamily, short user) {
		return createFlags(FLAG_FOLDER, family, subFamily, user);
	}

	public static int createFlagsModel(Family family, short subFamily, short user) {
		return createFlags(FLAG_MODEL, family, subFamily, user);
	}

	public static int createFlagsVersion(Family family, short subFamily, short user) {
		return createFlags(FLAG_VERSION, family, subFamily, user);
	}

	public static enum Family {
		APPLICATION(0, -1, 0, "", ""),
		PROJECT(1, 2, 3000, "PROJECTS", "e708ea183c6ac6114f85df2eb7b53ea9e9761b7d83"),
		COMPONENT(2, 2, 1400, "COMPONENT_FAMILIES", "8af8d5412398efc9efb576757c586d0c75795dbe11b14e"),
		EQUIPMENT(3, 2, 1500, "EQUIPMENT_FAMILIES", "27dd2b3fc4ba75e1289311a4256118c5bb1706b8b81cc3"),
		OPERATOR(4, 2, 1300, "OPERATOR_FAMILIES", "44e5422583f89d025fe06185144e323646348b58b651"),
		TYPE(5, 2, 1200, "TYPE_FAMILIES", "4bfb806a6493258d3bf57fd5b378e58b373d"),
		BTP_MODEL(6, 4, 500, "LAW_MODELS", "caa2a74a517bdf8dbad3be42bceaa641778a5c22dfcc22"),
		ATTRIBUTE(7, 1, 200, "ATTRIBUTES", "d95961d8ab386ec88d7d8974341d5ba4a9424f660ccbcf"),
		PARAMETER(8, 1, 300, "LAW_PARAMETERS", "2bfd0b89c86b12e901cf30095a27c0a49effdb72c58d9e"),
		BTP_APPLICATION(9, 0, 150, "BTP_APPLICATIONS", "336dafaa71670f36a3461043f27077544a9bd84ff08d398485d997b787"),
		BTP_AUTHOR(10, 0, 140, "BTP_AUTHORS", "584710a5ba0741153d57622ecaf5f444f998c9d297c58312b4"),
		BTP_SUBSTANTIATION(11, 0, 130, "BTP_SUBSTANTIATIONS", "5b1aa683d5fbb519a3cf22d58c2e2604b9a492372b63c95c660002d56452d0b0fc"),
		FMEA_MODEL(12, 0, 100, "FMEA_MODELS", "70e45f91047b7e129531557cb3c2b40320813fdb21d55b51c2"),
		CCF_MODEL(13, 0, 400, "CCF_MODELS", "d3e6adb76821364fee8f56a02dc9b2b7d318adc3927edf3f"),
		IMAG(15, 1, 0, "IMAGE_FAMILIES", "9bc6625ece5364b39e8ca00f8132c3a505397a"),;

		/**
		 * The value stored in the family bits of _flags.
		 */
		int _ivalue;

		int _depthFolder;

		/**
		 * Sort weight used by the family comparator; a lower weight sorts first.
		 */
		int _levelCmp;

		/**
		 * Name of the family's top folder; each non-empty value matches one FOLDER_* constant
		 * above.
		 */
		String _rootName;

		String _keyCode;

		Family(int db, int depth, int levelCmp, String root, String keyCode) {
			_ivalue = db;
			_depthFolder = depth;
			_levelCmp = levelCmp;
			_rootName = root;
			_keyCode = keyCode;
		}

		public int toInt() {
			return _ivalue;
		}


		public int getDepthFolder() {
			return _depthFolder;
		}


		public String getRootName() {
			return _rootName;
		}

		public String getKey() {
			return _keyCode;
		}

		static Map<Integer, Family> _map;

		static Object _mapLocker = new Object();

		/**
		 * The lookup map is built on the first call. Ints with no family, such as 14, give null.
		 */
		public static Family fromInt(int idx) {
			if (_map == null) {
				synchronized (_mapLocker) {
					_map = new HashMap<Integer, Family>();
					for (Family type : Family.values()) {
						_map.put(type.toInt(), type);
					}
				}
			}
			return _map.get(idx);
		}

		private static Comparator<Family> __COMPARATOR_FAMILY = new Comparator<Family>() {
			public int compare(Family o1, Family o2) {
				// A plain subtraction of the weights. APPLICATION and IMAG both weigh 0, so they
				// compare equal.
				return o1._levelCmp - o2._levelCmp;
			}
		};

		public static Comparator<Family> getComparator() {
			return __COMPARATOR_FAMILY;
		}
	}

	public boolean isSystem() {
		return (_flags & FLAG_SYSTEM) != 0;
	}

	public boolean isFolder() {
		return (_flags & FLAG_FOLDER) != 0;
	}

	public boolean isModel() {
		return (_flags & FLAG_MODEL) != 0;
	}

	public boolean isVersion() {
		return (_flags & FLAG_VERSION) != 0;
	}

	public Family getFamily() {
		// Masks bits 12-19 and shifts them down, so 0x401200 gives 1, which is PROJECT. An unknown
		// value is logged and returned as null.
		Family result = Family.fromInt((_flags & FLAG_FAMILY) >> 12);
		if (result == null) {
			_LOG.info("No folder family for: " + toString());
		} else if (result == Family.APPLICATION && !isSystem()) {
			_LOG.info("Folder Application isn't 'System': " + toString());
		}
		return result;
	}

	public short getFamilyFlag() {
		// Shift binds tighter than &, so the mask is 0xF00; this reads the sub-family field.
		return (short) ((_flags & 0b1111 << 8) >> 8);
	}

	public short getUserFlag() {
		return (short) (_flags & 0b11111111);
	}

	/**
	 * @param subFamily
	 */
	public void setFamilyFlag(short subFamily) {
		if (subFamily < 0 || subFamily > 0b1111) {
			_LOG.severe("DBFolder.setFamilyFlag(miss parameters)");
		}
		int result = _flags;
		// The old sub-family bits are cleared first so they cannot mix with the new ones.
		result &= ~FLAG_SUBFAMILY;
		result |= (subFamily << 8) & FLAG_SUBFAMILY;
		_flags = result;
	}

	/**
	 * @param user
	 */
	public void setUserFlag(short user) {
		if (user < 0 || user > 0b11111111) {
			_LOG.severe("DBFolder.setUserFlag(miss parameters)");
		}
		int result = _flags;
		// The user field is cleared before the new low byte is OR-ed in.
		result &= ~FLAG_USER;
		result |= user & FLAG_USER;
		_flags = result;
	}

	public Collection<DBRelation> getRelations() {
		return _relations;
	}

	public DBFolder setRelations(Collection<DBRelation> relations) {
		_relations = relations;
		return this;
	}

	public List<DBFolder> getChildren() {
		return _children;
	}

	public DBFolder setChildren(List<DBFolder> children) {
		_children = children;
		return this;
	}

	/**
	 * One shared empty list is returned for every system folder; setAccesses never replaces it.
	 */
	private static final List<DBAccess> _SYS_ACCESSES = new ArrayList<DBAccess>(1);

	public List<DBAccess> getAccesses() {
		if (isSystem()) {
			return _SYS_ACCESSES;
		}
		return _accesses;
	}

	public DBFolder setAccesses(List<DBAccess> accesses) {
		if (!isSystem()) {
			_accesses = accesses;
		}
		return this;
	}

	/**
	 * Ajoute l'accés privé au dossier seulement si le groupe n'a pas déja de droits.
	 *
	 * @param dbAccess
	 */
	private void addPrivateAccess(DBAccess dbAccess) {
		if (_accesses == null) {
			throw new NullPointerException();
		}
		for (DBAccess curAccess : _accesses) {
			if (curAccess.getGroup().equals(dbAccess.getGroup())) {
				return;
			}
		}
		_accesses.add(dbAccess);
	}

	/**
	 * Checks run in this order: system, admin, owner, other right. After that, each of the user's
	 * groups can raise the right through the owner-group right or a matching access entry. The
	 * right latest in Right's declaration order is kept, and WRITE returns at once.
	 */
	public Right getAccessRight(DBUser user) {
		if (!isSystem()) {
			if (_accesses == null) {
				_LOG.warning("Droits d'acces specifique non charges pour le dossier : " + getRefPath());
			}
			assert _accesses != null;
		}

		// Dossier systeme :
		if (isSystem()) {
			return Right.WRITE;
		}

		// ATTENTION admin, guest, system
		if (user.isAdmin()) {
			return Right.WRITE;
		}

		// Proprietaire :
		if (user.equals(_userOwner)) {
			return Right.WRITE;
		}

		Right right = _rightOther;
		if (right.equals(Right.WRITE)) {
			return right;
		}

		for (IGroup grp : user.getGroups()) {
			// The owner-group right counts only when it exceeds the right held so far.
			if (grp.equals(_groupOwner) && right.compareTo(_rightGroup) < 0) {
				right = _rightGroup;
				if (right.equals(Right.WRITE)) {
					return right;
				}
			}
			if (_accesses != null && _accesses.size() > 0) {
				for (DBAccess dbAccess : _accesses) {
					if (grp.equals(dbAccess.getGroup()) && right.compareTo(dbAccess.getRight()) < 0) {
						right = dbAccess.getRight();
						if (right.equals(Right.WRITE)) {
							return right;
						}
					}
				}
			}
		}

		return right;
	}

	static Comparator<DBFolder> __comparatorName = new Comparator<DBFolder>() {
		// Names are compared with AlphaNumComparator rather than plain String order.
		Comparator<String> _delegate = AlphaNumComparator.getInstance(true);

		public int compare(DBFolder o1, DBFolder o2) {
			return _delegate.compare(o1.getName(), o2.getName());
		}
	};

	public static Comparator<? super DBFolder> getComparator() {
		return __comparatorName;
	}

	/**
	 * Returns the first child whose name matches ignoring case. Returns null when no child matches
	 * or the children list is null or empty.
	 */
	public DBFolder findChild(String name) {
		if (_children == null || _children.isEmpty()) {
			return null;
		}
		for (int i = 0; i < _children.size(); i++) {
			DBFolder child = _children.get(i);
			if (child.getName().equalsIgnoreCase(name)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * One-shot override: the next mustBeUpdated call returns true and clears it.
	 */
	private boolean _mustBeUpdated = false;

	public DBFolder setMustBeUpdated(boolean value) {
		_mustBeUpdated = value;
		return this;
	}

	public boolean mustBeUpdated(long time) {
		if (_mustBeUpdated) {
			_mustBeUpdated = false;
			return true;
		}
		// Without the override, the folder is stale when its last update time is older than the
		// given time.
		return _timeUpdate < time;
	}

	private boolean _isEdited = false;

	public boolean isEdited() {
		return _isEdited;
	}

	public void setEdited(boolean value) {
		_isEdited = value;
	}

	private long _isExternalFlag = 0;

	public long getExternalFlag() {
		return _isExternalFlag;
	}

	public void setExternalFlag(long value) {
		_isExternalFlag = value;
	}

	/**
	 * Sub-family values for the flag field, scoped by family as the trailing tags show. They are
	 * numbers, not bits, so DSF (3) is its own value even though it equals MODEL and TREE OR-ed
	 * together.
	 */
	final public static short FFLAG_TYPE_ENUM = 0b1; // [Attributes]

	final public static short FFLAG_TYPE_LINK = 0b10; // [Attributes]

	final public static short FFLAG_PROJECT_MODEL = 0b1; // [Projects]

	final public static short FFLAG_PROJECT_TREE = 0b10; // [Projects]

	final public static short FFLAG_PROJECT_DSF = 0b11; // [Projects]

	final public static short FFLAG_PROJECT_FMEA = 0b100; // [Projects]

	final public static short FFLAG_PROJECT_BEQ = 0b101; // [Projects]

	/**
	 * 0b1000 still fits the four sub-family bits.
	 */
	final public static short FFLAG_PROJECT_ROOT = 0b1000;

	@Override
	public DBComparaisons getCompareConflict(DAOFactory factoryWrap, DBFolder folder, boolean forImport) {
		if (getFamily() != folder.getFamily()) {
			return null;
		}
		DBComparaisons compare = new DBComparaisons();
		Function<DBFolder, String> getDesc = e -> e.getDescription();
		compare.addConflict(new CompareResultString(ResMsgVoc.getString("VOC_DESCRIPTION"), getDesc.apply(this), getDesc.apply(folder)));

		// Pour les substantiations la date
		if (getFamily() == Family.BTP_SUBSTANTIATION) {
			// Reads the date property from the attached object, so both folders need an object
			// carrying that property.
			Function<DBFolder, String> getDateSubs = e -> {
				DBObjProperty oprop = e.getObject().getProperty("btp.substantiation.date");
				return oprop.getValue();
			};
			compare.addConflict(new CompareResultString(ResMsgVoc.getString("VOC_SUBSTANTIATION"), getDateSubs.apply(this), getDateSubs.apply(folder)));
		}

		return compare;
	}
}
