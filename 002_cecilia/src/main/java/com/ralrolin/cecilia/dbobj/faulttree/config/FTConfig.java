/*
 * Holds one fault-tree configuration: a name, a label, a criticity flag and two sets of items, DSF
 * equations and CCF models, each kept both as an ordered list and as a map keyed by folder id.
 * validateConfig walks relations from a root folder, marks the items it reaches visible and links
 * each to its parent items. isEnable then decides whether an item is active from that chain of
 * selected parents. Height, XML output, relation export and the rights check read these flags, so
 * they give meaningful results only after validateConfig, configLightest or copy has filled the
 * items.
 */
package com.ralrolin.cecilia.dbobj.faulttree.config;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.db.DBFactory;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.db.DBUser;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.dsf.DSFEquation;
import com.ralrolin.cecilia.dbobj.general.DBObjectXmlUtility;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.AlphaNumComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class FTConfig extends FTConfigAbstract {
	private static Logger _LOG = Logger.getLogger(FTConfig.class.getPackage().getName());

	/**
	 * Returns the name unchanged when DBFactory.verifyName gives 0; otherwise shows an error
	 * dialog on the owner's top container and returns null, so callers must treat null as a
	 * rejection.
	 */
	public static String verifyName(String name, JComponent owner) {
		if (DBFactory.verifyName(name) != 0) {
			JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(owner),
				ResMsgObj.getString("MSG_ERR_VERIFY_NAME"), ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return name;
	}

	/**
	 * Identity comes from the folder alone: equals and hashCode ignore the visibility, top and
	 * parent state, so two items for the same folder are equal whatever their flags.
	 */
	public static abstract class ConfigItem {
		DBFolder _dbFolder;
		boolean _visible, _isTop;
		List<? super ConfigItem> _parents;

		ConfigItem(DBFolder dbFolder) {
			_dbFolder = dbFolder;
			_parents = new ArrayList<>();
			_visible = true;
			_isTop = false;
		}

		/**
		 * Sets _visible to false, unlike the constructor, so after a clear only the items that
		 * validateConfig_rec reaches again become visible.
		 */
		public void clear() {
			_parents.clear();
			_visible = false;
			_isTop = false;
		}

		public boolean isVisible() { return _visible; }
		public void setVisible(boolean value) { _visible = value; }

		public void setIsTop(boolean value) { this._isTop = value; }

		/**
		 * The duplicate check uses equals, so a second parent item for the same folder is not
		 * added.
		 */
		public void addParent(ConfigItem cfgItem) {
			if (!_parents.contains(cfgItem)) {
				this._parents.add(cfgItem);
			}
		}

		/**
		 * Recursive. An invisible item is never enabled and a top item always is; any other item
		 * is enabled only if some parent is both enabled and selected. Example: top A is selected,
		 * B's parent is A and B is FRB; B is enabled but not selected, so C, whose only parent is
		 * B, is not enabled.
		 */
		public boolean isEnable() {
			if (!_visible) { return false; }
			if (_isTop) { return true; }
			for (int i = _parents.size() - 1; i >= 0; i--) {
				// The cast is needed because the list is typed with a lower bound rather than as
				// List<ConfigItem>.
				ConfigItem parent = (ConfigItem) _parents.get(i);
				if (parent.isEnable() && parent.isSelected()) return true;
			}
			return false;
		}

		public DBFolder getDBFolder() { return _dbFolder; }

		public abstract boolean isSelected();

		public int hashCode() { return this.getDBFolder().hashCode(); }

		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			} else if (obj == this) {
				return true;
			} else if (obj instanceof ConfigItem) {
				return this.getDBFolder().equals(((ConfigItem) obj).getDBFolder());
			} else {
				return false;
			}
		}

		/**
		 * Retourne le chemin complet du DBFolder associ√©
		 */
		public String toString() { return _dbFolder.getRefPath(); }

		/**
		 * Gives "path[TV]{p1,p2}": T when top, V when visible, and the parents printed through
		 * toString, which gives their ref paths.
		 */
		public String toDebug() {
			StringBuilder sb = new StringBuilder();
			sb.append(_dbFolder.getRefPath()).append("[");
			if (_isTop) { sb.append("T");}
			if (_visible) { sb.append("V"); }
			sb.append("]{");
			for (Iterator<? super ConfigItem> i = this._parents.iterator(); i.hasNext(); ) {
				sb.append(i.next());
				if (i.hasNext()) {
					sb.append(",");
				}
			}
			sb.append("}");
			return sb.toString();
		}
	}

	private static AlphaNumComparator _COMPARATOR_ALPHANUM = new AlphaNumComparator();
	/**
	 * Orders by the parent folder's ref path, then by folder name with the alphanumeric
	 * comparator, so items sharing a parent folder sit next to each other, sorted by name.
	 */
	private static Comparator<ConfigItem> _COMPARATOR_ITEM = new Comparator<ConfigItem>() {
		public int compare(ConfigItem o1, ConfigItem o2) {
			int result = o1.getDBFolder().getParent().getRefPath().compareTo(o2.getDBFolder().getParent().getRefPath());
			if (result == 0) {
				result = _COMPARATOR_ALPHANUM.compare(o1.getDBFolder().getName(), o2.getDBFolder().getName());
			}
			return result;
		}
	};

	String _name;
	String _label;
	/**
	 * The view list is a lazily built subset of the visible DSF items; null means it must be
	 * rebuilt.
	 */
	List<DSFConfigItem> _dsfCollection, _dsfCollectionView;
	/**
	 * Each map mirrors its list by folder id; the add methods and clear keep both sides in step.
	 */
	Map<Long, DSFConfigItem> _dsfMap;
	List<CCFConfigItem> _ccfCollection;
	Map<Long, CCFConfigItem> _ccfMap;
	boolean _isCritCompute;
	/**
	 * 0 means the height has not been computed yet; computeHeight always leaves it between 1 and
	 * 6.
	 */
	int _nbrHeight;

	public FTConfig() {
		super(false);
		_name = null;
		// Starts as an empty string rather than null because computeHeight and toXML call length()
		// on it.
		_label = "";
		_dsfCollection = new ArrayList<DSFConfigItem>();
		_dsfCollectionView = null;
		_dsfMap = new HashMap<Long, DSFConfigItem>();
		_ccfCollection = new ArrayList<CCFConfigItem>();
		_ccfMap = new HashMap<Long, CCFConfigItem>();
		_isCritCompute = false;
	}

	public String toString() {
		return _name;
	}

	public String getName() { return _name; }

	public FTConfig setName(String value) {
		this._name = value;
		return this;
	}

	public String getLabel() { return _label; }

	public FTConfig setLabel(String value) {
          this._label = value;
          return this;
	}

	/**
	 * Returns false for an equation with no item, whereas the base class accepts everything; a
	 * known equation counts only when it is not FRB.
	 */
	public boolean withDSFSubTree(DSFEquation dsf) {
		DSFConfigItem item = _dsfMap.get(dsf.getDBFolder().getID());
		if (item == null) {
			return false;
		} else {
			return !item.isFRB();
		}
	}

	/**
	 * An unknown CCF gives false; a known one follows its selected flag, whatever its visibility.
	 */
	public boolean withCCF(CCF ccf) {
		CCFConfigItem item = _ccfMap.get(ccf.getDBFolder().getID());
		if (item == null) {
			return false;
		} else {
			return item.isSelected();
		}
	}

	public List<DSFConfigItem> getDSFItems() { return _dsfCollection; }

	/**
	 * Takes a snapshot of visibility when the view is built; later setVisible calls on items do
	 * not refresh it until the view is reset to null.
	 */
	public synchronized List<DSFConfigItem> getDSFItemsView() {
		if (_dsfCollectionView == null) {
			_dsfCollectionView = new ArrayList<DSFConfigItem>(_dsfCollection.size());
			for (DSFConfigItem dsfCfg : _dsfCollection) {
				if (dsfCfg.isVisible()) _dsfCollectionView.add(dsfCfg);
			}
		}
		return _dsfCollectionView;
	}

	public List<CCFConfigItem> getCCFItems() { return _ccfCollection; }

	public DSFConfigItem getDSFItem(DBFolder dbFolder) { return _dsfMap.get(dbFolder.getID()); }

	public CCFConfigItem getCCFItem(DBFolder dbFolder) { return _ccfMap.get(dbFolder.getID()); }

	/**
	 * Replaces any entry with the same folder id: every list entry with that id is removed and the
	 * new item is appended at the end. Example: [a, b] plus a new b gives [a, b']. The view is
	 * then invalidated.
	 */
	public void addDSFItem(DSFConfigItem item) {
		long id = item.getDBFolder().getID();
		DSFConfigItem other = _dsfMap.get(id);
		if (other != null) {
			for (int i = _dsfCollection.size() - 1; i >= 0; i--) {
				if (_dsfCollection.get(i).getDBFolder().getID() == id) {
					_dsfCollection.remove(i);
				}
			}
		}
		_dsfMap.put(id, item);
		_dsfCollection.add(item);
		_dsfCollectionView = null;
	}

	/**
	 * Same replacement rule as addDSFItem; there is no CCF view to invalidate.
	 */
	public void addCCFItem(CCFConfigItem item) {
		long id = item.getDBFolder().getID();
		CCFConfigItem other = _ccfMap.get(id);
		if (other != null) {
			for (int i = _ccfCollection.size() - 1; i >= 0; i--) {
				if (_ccfCollection.get(i).getDBFolder().getID() == id) {
					_ccfCollection.remove(i);
				}
			}
		}
		_ccfMap.put(id, item);
		_ccfCollection.add(item);
	}

	public boolean isCritCompute() { return _isCritCompute; }

	public void setCritCompute(boolean isCritCompute) {
		this._isCritCompute = isCritCompute;
	}

	/**
	 * For DSF entries a true value means FRB; for CCF entries it means selected. The new items are
	 * visible but have no parents and are not top, so isEnable stays false for them until
	 * validateConfig links them.
	 */
	public void configLightest(Map<DBFolder, Boolean> dsfs, Map<DBFolder, Boolean> ccfs) {
		for (Map.Entry<DBFolder, Boolean> dsf : dsfs.entrySet()) {
			DSFConfigItem item = new DSFConfigItem(dsf.getKey()).setFRB(dsf.getValue().booleanValue());
			this.addDSFItem(item);
		}
		for (Map.Entry<DBFolder, Boolean> ccf : ccfs.entrySet()) {
			CCFConfigItem item = new CCFConfigItem(ccf.getKey()).setSelected(ccf.getValue().booleanValue());
			this.addCCFItem(item);
		}
	}

	public FTConfig getCopy() {
		FTConfig dest = new FTConfig();
		dest.copy(this);
		return dest;
	}

	/**
	 * clear runs after the scalar fields are set. The copy constructors keep only the folder and
	 * the flags, so the copied items are visible, parentless and not enabled until they are
	 * validated again. _nbrHeight is not copied.
	 */
	public void copy(FTConfig src) {
		setName(src.getName());
		setLabel(src.getLabel());
		setCritCompute(src.isCritCompute());
		clear();
		for (DSFConfigItem item : src.getDSFItems()) { addDSFItem(new DSFConfigItem(item)); }
		for (CCFConfigItem item : src.getCCFItems()) { addCCFItem(new CCFConfigItem(item)); }
	}

	public void clear() {
		_ccfCollection.clear();
		_ccfMap.clear();
		_dsfCollection.clear();
		_dsfMap.clear();
		_dsfCollectionView = null;
	}

	/**
	 * Counts the newlines in the label as the drop in length once they are removed. Rows are the
	 * visible DSF items that are enabled or only-FRB, plus one row if any CCF is enabled. The
	 * result is at least newlines + 1 and at most 6. Example: label "a\nb\nc" has 2 newlines; with
	 * one DSF row and no CCF, 1 ≤ 2, so the height becomes 3.
	 */
	public void computeHeight() {
		int countCR = _label.length();
		if (countCR > 0) {
			countCR = countCR - _label.replace("\n", "").length();
		}
		_nbrHeight = 0;
		//search number enable dsf
		for (int i = _dsfCollection.size() - 1; i >= 0; i--) {
			DSFConfigItem dsfCfg = _dsfCollection.get(i);
			if (dsfCfg.isVisible() && (dsfCfg.isEnable() || dsfCfg.isOnlyFRB())) {
				_nbrHeight++;
			}
		}
		//search number ccf
		int nbrCCF = 0;
		for (int i = _ccfCollection.size() - 1; i >= 0; i--) {
			if (_ccfCollection.get(i).isEnable()) {
				nbrCCF++;
			}
		}
		if (nbrCCF > 0) _nbrHeight++;

		if (_nbrHeight <= countCR) _nbrHeight = countCR + 1;
		if (_nbrHeight > 6) _nbrHeight = 6;
	}

	/**
	 * Computes only while the value is 0. Once computed it is at least 1, and nothing in this
	 * class sets it back to 0, so callers must call computeHeight again after the items change.
	 */
	public int getHeigth() {
		if (_nbrHeight == 0) computeHeight();
		return _nbrHeight;
	}

	/**
	 * True if any CCF item is selected, regardless of whether it is visible or enabled.
	 */
	public boolean withCCF() {
		for (int i = _ccfCollection.size() - 1; i >= 0; i--) {
			if (_ccfCollection.get(i).isSelected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sorts both lists in place; the maps and the cached view are not touched.
	 */
	public void sortConfigs() {
		Collections.sort(_dsfCollection, _COMPARATOR_ITEM);
		Collections.sort(_ccfCollection, _COMPARATOR_ITEM);
	}

	/**
	 * Rebuilds visibility and parent links by walking the relations from dbFolder. With
	 * readFromDB, FRB entries are dropped and rebuilt by the walk; every other DSF entry is
	 * cleared but kept. The result is false when a selected entry is no longer reachable.
	 */
	public boolean validateConfig(DBFolder dbFolder, Collection<DBRelation> relations, CECFactory daoFactory, boolean readFromDB) {
		// Visibility flags are about to change, so the cached view would be stale.
		_dsfCollectionView = null;
		if (readFromDB) {
			for (Iterator<DSFConfigItem> iter = _dsfCollection.iterator(); iter.hasNext(); ) {
				DSFConfigItem item = iter.next();
				if (item.isFRB()) {
					iter.remove();
					_dsfMap.remove(Long.valueOf(item.getDBFolder().getID()));
				} else {
					item.clear();
				}
			}
		} else {
			for (DSFConfigItem item : _dsfCollection) {
				item.clear();
			}
		}
		for (CCFConfigItem item : _ccfCollection) {
			item.clear();
		}
		// A null parent makes every item reached directly from the root a top item.
		validateConfig_rec(null, dbFolder, relations, daoFactory);
		// Items found during the walk are appended in discovery order, so the lists are sorted
		// again afterwards.
		sortConfigs();
		boolean result = true;
		for (DSFConfigItem item : _dsfCollection) {
			if (!item.isVisible() && item.isSelected()) {
				result = false;
			}
		}
		for (CCFConfigItem item : _ccfCollection) {
			if (!item.isVisible() && item.isSelected()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Unlike addDSFItem, this does not check for duplicates or reset the view; the caller has
	 * already checked the map. The fine-level messages about other items under the same parent
	 * folder sit inside the FINEST guard, so they appear only when FINEST is enabled.
	 */
	private void addDSFConfigItem(DSFConfigItem item, DBFolder dbSrc) {
		this._dsfMap.put(Long.valueOf(item.getDBFolder().getID()), item);
		this._dsfCollection.add(item);
		if (_LOG.isLoggable(Level.FINEST)) {
			DBFolder dbFolder = item.getDBFolder();
			_LOG.finest("DSFConfig '" + dbFolder.getRefPath() + "'\t\t(from '" + dbSrc.getRefPath() + "')");
			for (DSFConfigItem dsfConfigItem : this._dsfCollection) {
				if ((dsfConfigItem != item) && (dsfConfigItem.getDBFolder().getParent().equals(dbFolder.getParent()))) {
					_LOG.fine("DSFConfig confict '" + dbFolder.getRefPath() + "' (other version '" + dsfConfigItem.getDBFolder().getName() + "')");
				}

			}

		}
	}

	/**
	 * For each relation leaving dbFolder whose destination is a version, two cases apply. A
	 * PROJECT destination with family flag 2, 3 or 5 is wrapped and walked through its use
	 * relations, but only flag 3 creates or updates a DSF item. A CCF_MODEL destination yields a
	 * CCF item and is not walked further.
	 */
	private void validateConfig_rec(DSFConfigItem parent, DBFolder dbFolder, Collection<DBRelation> relations, CECFactory daoFactory) {
		for (DBRelation dbRelat : relations) {
			if (dbRelat.getSource().equals(dbFolder)) {
				DBFolder dbDest = dbRelat.getDestination();
				if (dbDest.isVersion()) {
					if ((dbDest.getFamily() == DBFolder.Family.PROJECT) && ((dbDest.getFamilyFlag() == 3) || (dbDest.getFamilyFlag() == 2) || (dbDest.getFamilyFlag() == 5))) {
						// Defaults to the incoming parent, so for flags 2 and 5 deeper items
						// attach to the nearest DSF ancestor.
						DSFConfigItem item = parent;
						DBWrap dbWrap = daoFactory.findOrCreateWrap(dbDest);
						// When no wrap is found, the destination is logged and skipped, and its
						// subtree is not walked.
						if (dbWrap == null) {
							_LOG.warning("Erreur lors de la lecture d'une DSFEquation : " + dbDest.getRefPath());
						} else {
							if (dbDest.getFamilyFlag() == 3) {
								item = this._dsfMap.get(Long.valueOf(dbDest.getID()));
								// A new item starts as FRB, so it is unselected, and it becomes
								// only-FRB when its equation has no subtree. An existing item
								// keeps its FRB choice; with readFromDB the FRB items were removed
								// earlier, so they are recreated here.
								if (item == null) {
									item = new DSFConfigItem(dbDest);
									if ((dbWrap instanceof DSFEquation)) {
										DSFEquation dbDSF = (DSFEquation) dbWrap;
										if (dbDSF.getSubTree() == null) {
											item.setOnlyFRB(true);
										}
									} else {
										_LOG.warning("Erreur lors de la lecture d'une DSFEquation : " + dbDest.getRefPath());
									}
									addDSFConfigItem(item, dbFolder);
								}
								// An item reached through several paths collects every parent it
								// is reached from.
								if (parent != null) {
									item.addParent(parent);
								} else {
									item.setIsTop(true);
								}
								item.setVisible(true);
							}
							Collection<DBRelation> subrelations = dbWrap.getUseRelations();
							validateConfig_rec(item, dbDest, subrelations, daoFactory);
						}
					} else if (dbDest.getFamily() == DBFolder.Family.CCF_MODEL) {
						CCFConfigItem item = this._ccfMap.get(Long.valueOf(dbDest.getID()));
						if (item == null) {
							// New CCF items start selected.
							item = new CCFConfigItem(dbDest);
							this._ccfMap.put(Long.valueOf(dbDest.getID()), item);
							this._ccfCollection.add(item);
						}
						if (parent != null) {
							item.addParent(parent);
						} else {
							item.setIsTop(true);
						}
						item.setVisible(true);
					}
				}
			}
		}
	}

	public boolean withError() {
		return false;
	}

	/**
	 * DSF entries are written only when visible and either enabled or FRB, with type event for FRB
	 * and tree otherwise. Every CCF entry is written with its selected value. Child lines are
	 * prefixed with two spaces ahead of the indent.
	 */
	public void toXML(Appendable out, String indent) throws IOException {
		out.append(indent).append("<").append("ft.cfg");
		DBObjectXmlUtility.appendXML(out.append(" ").append("name").append("='"), this._name).append("'");
		if (_isCritCompute) {
			out.append(' ').append(XML_CRITICITY_COMPUTE).append("='true'");
		}
		out.append(">\n");
		if (_label.length() > 0) {
			out.append(indent).append("  <").append("label").append(">");
			DBObjectXmlUtility.appendXML(out, _label);
			out.append("</").append("label").append(">\n");
		}
		for (DSFConfigItem item : getDSFItems()) {
			if (item.isVisible() && (item.isEnable() || item.isFRB())) {
				out.append("  ").append(indent).append("<").append("ft.cfg.dsf");
				DBObjectXmlUtility.writeDBFolder(out, item.getDBFolder(), null);
				out.append(" ").append("type").append("='").append(item.isFRB() ? XML_EVENT : XML_TREE).append("'");
				out.append("/>\n");
			}
		}
		for (CCFConfigItem item : getCCFItems()) {
			out.append("  ").append(indent).append("<").append("ft.cfg.ccf");
			DBObjectXmlUtility.writeDBFolder(out, item.getDBFolder(), null);
			out.append(" ").append("value").append("='").append(item.isSelected() ? "true" : "false").append("'");
			out.append("/>\n");
		}
		out.append(indent).append("</").append("ft.cfg").append(">\n");
	}

	/**
	 * The lists are compared in order, and ConfigItem equality depends on the folder only, so item
	 * flags are ignored; the criticity flag and the base default flag are not compared.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof FTConfig)) {
			return false;
		}
		FTConfig conf = (FTConfig) obj;
		if (!conf.getCCFItems().equals(this.getCCFItems())) {
			return false;
		} else if (!conf.getDSFItems().equals(this.getDSFItems())) {
			return false;
		} else if (!conf.getLabel().equals(this.getLabel())) {
			return false;
		} else if (!conf.getName().equals(this.getName())) {
			return false;
		}
		return true;
	}

	/**
	 * Combines the base hash, both lists, both maps, the label, the name and the cached height,
	 * multiplying by 2, 3, 5, 7, 11, 13 and 17 in turn.
	 */
	public int hashCode() {
		int hashCode = super.hashCode();
		hashCode = 2 * hashCode + _ccfCollection.hashCode();
		hashCode = 3 * hashCode + _ccfMap.hashCode();
		hashCode = 5 * hashCode + _dsfCollection.hashCode();
		hashCode = 7 * hashCode + _dsfMap.hashCode();
		hashCode = 11 * hashCode + _label.hashCode();
		hashCode = 13 * hashCode + _name.hashCode();
		hashCode = 17 * hashCode + _nbrHeight;
		return hashCode;
	}

	/**
	 * Adds one DSF_V relation for each enabled DSF item and one CCF_MODEL relation for every CCF
	 * item, whether selected or not, into the caller's set.
	 */
	public void addRelation(DBFolder dbSrcFolder, String typeSrcRelation, Set<DBRelation> relations) {
		for (DSFConfigItem item : getDSFItems()) {
			if (!item.isEnable()) continue;
			relations.add(new DBRelation(dbSrcFolder, typeSrcRelation, item.getDBFolder(), "DSF_V"));
		}
		for (CCFConfigItem item : getCCFItems()) {
			relations.add(new DBRelation(dbSrcFolder, typeSrcRelation, item.getDBFolder(), "CCF_MODEL"));
		}
	}

	/**
	 * Holds the result of the most recent verifyRight call; it is false before the first call.
	 */
	private boolean _bLastVerifyRight = false;

	public boolean getLastVerifyRight()
	{
		return _bLastVerifyRight;
	}

	/**
	 * Walks the visible view and skips FRB and only-FRB items. It fails when a wrap cannot be
	 * found, or when an equation's subtree folder gives the user NONE or INTEGRATE access.
	 * Equations without a subtree pass.
	 */
	private boolean doVerifyRight(DBUser dbUser, CECFactory daoFactory)
	{
		for (DSFConfigItem item : getDSFItemsView()) {
			if (item.isFRB() || item.isOnlyFRB()) continue;

			DBWrap dbWrap = daoFactory.findOrCreateWrap(item.getDBFolder());
			if (dbWrap == null) return false;

			// The cast assumes every non-FRB item's wrap is a DSFEquation.
			DSFEquation dbDSF = (DSFEquation)dbWrap;
			if (dbDSF.getSubTree() == null) continue;

			switch (dbDSF.getSubTree().getDBFolder().getAccessRight(dbUser)) {
				case NONE:
				case INTEGRATE:
					return false;

				default:
					break;
			}
		}
		return true;
	}

	public boolean verifyRight(DBUser dbUser, CECFactory daoFactory)
	{
		_bLastVerifyRight = doVerifyRight(dbUser, daoFactory);
		return _bLastVerifyRight;
	}

	/**
	 * Selected is the inverse of the FRB flag, and new items start FRB, so they start unselected;
	 * only-FRB forces FRB and disables the item.
	 */
	public static class DSFConfigItem extends ConfigItem {
		boolean _isFRB;
		boolean _isOnlyFRB;

		public DSFConfigItem(DBFolder dbFolder) {
			super(dbFolder);
			_isFRB = true;
		}

		/**
		 * Copies the folder and both flags only; the constructor resets visibility to true, leaves
		 * parents empty and leaves the item not top.
		 */
		DSFConfigItem(DSFConfigItem src) {
			super(src._dbFolder);
			this._isFRB = src._isFRB;
			this._isOnlyFRB = src._isOnlyFRB;
		}

		public boolean isFRB() { return _isFRB; }

		public DSFConfigItem setFRB(boolean value) {
			this._isFRB = value;
			return this;
		}

		public boolean isOnlyFRB() { return _isOnlyFRB; }

		/**
		 * Setting the flag to true forces FRB to true; setting it to false leaves FRB as it is.
		 */
		public DSFConfigItem setOnlyFRB(boolean value) {
			this._isOnlyFRB = value;
			if (this._isOnlyFRB) {
				this._isFRB = true;
			}
			return this;
		}

		/**
		 * An only-FRB item is never enabled, even when it is a top item.
		 */
		public boolean isEnable() {
			if (_isOnlyFRB) return false;
			return super.isEnable();
		}

		public boolean isSelected() { return !_isFRB; }
	}

	public static class CCFConfigItem extends ConfigItem {
		boolean _isSelected;

		public CCFConfigItem(DBFolder dbFolder) {
			super(dbFolder);
			_isSelected = true;
		}

		CCFConfigItem(CCFConfigItem src) {
			super(src._dbFolder);
			this._isSelected = src._isSelected;
		}

		public boolean isSelected() { return _isSelected; }

		public CCFConfigItem setSelected(boolean value) {
			this._isSelected = value;
			return this;
		}
	}

	/**
	 * Values of the type attribute in toXML: event for FRB items, tree for the others.
	 */
	public static final String XML_EVENT = "event";
	public static final String XML_TREE = "tree";
	public static final String XML_CRITICITY_COMPUTE = "criticity.compute";

	public static final String DEFAULT = "Default";

}
