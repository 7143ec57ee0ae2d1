package com.ralrolin.cecilia.dbobj.demo;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.dao.DAOFolder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks per-category counters in demo mode and enforces the fixed caps declared in Limit;
 * COUNT_ALL is a shared cap across every counted category.
 */
public class DemoLimits {

	/**
	 * Limitation for each type of object, or types of function.
	 */
	public static enum Limit {
		//
		// Limitation for model/sub-model.
		LINK_FIELDS(5, "Limit.Link.Fields"),
			OPERATOR_FLOWS(5, "Limit.Operator.Flows"),
			SYSTEM_SYNCS(2, "Limit.Project.Model.Syncs"),
			SYSTEM_CONFIGS(2, "Limit.Project.Model.Configs"),
			SYSTEM_SUBS(20, "Limit.Project.Model.Subs"),
			EQUIPMENT_SYNCS(2, "Limit.Equipment.Syncs"),
			EQUIPMENT_FLOWS(10, "Limit.Equipment.Flows"),
			EQUIPMENT_SUBS(20, "Limit.Equipment.Subs"),
			COMPONENT_FLOWS(10, "Limit.Component.Flows"),
			COMPONENT_STATES(3, "Limit.Component.States"),
			COMPONENT_EVENTS(10, "Limit.Component.Events"),
			//
		// Limitation for project models.
		PROJECT_BEQ_VARS(50, "Limit.Project.BooleanEq.Vars"),
			PROJECT_TREE_CONFIGS(2, "Limit.Project.Tree.Configs"),
			PROJECT_TREE_LINKS(3, "Limit.Project.Tree.Links"),
			PROJECT_TREE_LEAVES(10, "Limit.Project.Tree.Leaves"),
			PROJECT_TREE_GATES(10, "Limit.Project.Tree.Gates"),
			//
		// Limit the count of each type of project.
		COUNT_TYPE_ENUM(10, "Count.Type.Enum"),
			COUNT_TYPE_LINK(2, "Count.Type.Link"),
			COUNT_OPERATOR(10, "Count.Operator"),
			COUNT_COMPONENT(20, "Count.Component"),
			COUNT_EQUIPMENT(4, "Count.Equipment"),
			COUNT_PARAMETER(3, "Count.Parameter"),
			COUNT_ATTRIBUT(3, "Count.Attribut"),
			COUNT_BTP_MODEL(5, "Count.BTPModel"),
			/**
			 * A limit of 0 means the first incLimit for this category always throws, and
			 * verifyCreateNewModel always refuses it.
			 */
			COUNT_CCF_MODEL(0, "Count.CCFModel"),
			COUNT_FMEA_MODEL(0, "Count.FMEAModel"),
			COUNT_PROJECT_TREE(5, "Count.Project.Tree"),
			COUNT_PROJECT_BEQ(3, "Count.Project.BooleanEq"),
			COUNT_PROJECT_DSF(2, "Count.Project.DSF"),
			COUNT_PROJECT_MODEL(2, "Count.Project.Model"),
			COUNT_PROJECT_FMEA(0, "Count.Project.FMEA"),
			COUNT_OTHER(3, "Count.Other"),
			COUNT_ALL(50, "Count.All");

		int _nbr;
		String _key;

		private Limit(int nbr, String key) {
			_nbr = nbr;
			_key = key;
		}
		public int getLimit() {
			return _nbr;
		}
		public String getKey() {
			return _key;
		}
	}

	static class LimitCount {
		int _cpt;
		LimitCount() {
			_cpt = 0;
		}
		LimitCount(int cpt) {
			_cpt = cpt;
		}
	}
	/**
	 * Current demo counter.
	 */
	Map<Limit, LimitCount> _counters;

	/**
	 * Starts with no entries; a counter is created at 0 the first time its Limit is incremented or
	 * checked.
	 */
	public DemoLimits() {
		_counters = new LinkedHashMap<Limit, LimitCount>();
	}
	
	public DemoLimits(Limit limit, int nbr) {
		_counters = new LinkedHashMap<Limit, LimitCount>();
		_counters.put(limit, new LimitCount(nbr));
	}

	/**
	 * Each map value becomes the starting count; the map's iteration order is kept, which fixes
	 * toString order.
	 */
	public DemoLimits(Map<Limit, Integer> limits) {
		_counters = new LinkedHashMap<Limit, LimitCount>();
		for (Map.Entry<Limit, Integer> entry : limits.entrySet()) {
			_counters.put(entry.getKey(), new LimitCount(entry.getValue()));
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("{");
		for (Map.Entry<Limit, LimitCount> entry : _counters.entrySet()) {
			// A length above 1 means an entry already follows the opening brace, so a separator is
			// needed. Example output: {[Count.Operator|10;3], [Count.All|50;3]}.
			if (buffer.length() > 1)
				buffer.append(", ");
			buffer.append("[").append(entry.getKey().getKey());
			buffer.append("|").append(entry.getKey().getLimit());
			buffer.append(";").append(entry.getValue()._cpt);
			buffer.append("]");
		}
		buffer.append("}");
		return buffer.toString();
	}

	/**
	 * Increment the type counter.
	 * @param limit
	 * @throws DemoLimitedException
	 */
	private void incLimit(Limit limit) throws DemoLimitedException {
		LimitCount count = _counters.get(limit);
		if (count == null) {
			count = new LimitCount();
			_counters.put(limit, count);
		}
		// Rejects the step that would exceed the cap: with a cap of 4 and a count of 4, 4 + 1 > 4
		// throws.
		if ((count._cpt + 1) > limit.getLimit())
			throw new DemoLimitedException(limit);
		// The category counter is raised before COUNT_ALL is checked, so a throw at the COUNT_ALL
		// check leaves this category already incremented.
		count._cpt++;
		
		// Count all element of the DB.
		LimitCount allCount = _counters.get(Limit.COUNT_ALL);
		if (allCount == null) {
			allCount = new LimitCount();
			_counters.put(Limit.COUNT_ALL, allCount);
		}
		if ((allCount._cpt + 1) > Limit.COUNT_ALL.getLimit())
			throw new DemoLimitedException(Limit.COUNT_ALL);
		allCount._cpt++;
	}

	/**
	 * Increment the counter of current {@link DBFolder} object.
	 * @param dbFolder
	 */
	
	public void incModelCounterFromFolder(DBFolder dbFolder) throws DemoLimitedException {

		// Folders with no loaded object are not counted at all.
		if (dbFolder.getObject() == null)
			return;

		switch(dbFolder.getFamily()) {
			case ATTRIBUTE : {
				incLimit(Limit.COUNT_ATTRIBUT);
			} break;
	
			case OPERATOR : {
				incLimit(Limit.COUNT_OPERATOR);
			} break;
	
			case COMPONENT : {
				incLimit(Limit.COUNT_COMPONENT);
			} break;
	
			case EQUIPMENT : {
				incLimit(Limit.COUNT_EQUIPMENT);
			} break;
	
			case PARAMETER : {
				incLimit(Limit.COUNT_PARAMETER);
			} break;
	
			case BTP_MODEL : {
				incLimit(Limit.COUNT_BTP_MODEL);
			} break;
	
			case CCF_MODEL : {
				incLimit(Limit.COUNT_CCF_MODEL);
			} break;
	
			case FMEA_MODEL : {
				incLimit(Limit.COUNT_FMEA_MODEL);
			} break;
	
			case PROJECT : {
				// A flag outside 1 to 5 is not counted.
				switch(dbFolder.getFamilyFlag()) {
				case 1: {
					incLimit(Limit.COUNT_PROJECT_MODEL);
				} break;
				case 2: {
					incLimit(Limit.COUNT_PROJECT_TREE);
				} break;
				case 3: {
					incLimit(Limit.COUNT_PROJECT_DSF);
				} break;
				case 4: {
					incLimit(Limit.COUNT_PROJECT_FMEA);
				} break;
				case 5: {
					incLimit(Limit.COUNT_PROJECT_BEQ);
				} break;
				}
			} break;
		
			case TYPE : {
				
				// Only flags 1 and 2 are counted; other flags and families not listed here add
				// nothing.
				switch(dbFolder.getFamilyFlag()) {
				
				case 1 :
					incLimit(Limit.COUNT_TYPE_ENUM);
					break;
					
				case 2 :
					incLimit(Limit.COUNT_TYPE_LINK);
					break;

				}
				
			}
		}
	}

	/**
	 * Function used by public function.
	 * @param dbFolder
	 * @param daoFolder
	 */
	
	private void countModelFromFolder_rec(DBFolder dbFolder, DAOFolder daoFolder)  throws DemoLimitedException {

		List<DBFolder> children;
		// Uses the cached children when present and only asks the DAO otherwise.
		if ((children = dbFolder.getChildren()) == null)
			children = daoFolder.findChildren(dbFolder);
		if (children == null)
			return;

		// Depth-first: each child is counted before its own subtree. The starting folder itself is
		// never counted, only its descendants. The first cap reached throws and stops the walk.
		for (DBFolder dbChild : children) {
			incModelCounterFromFolder(dbChild);
			countModelFromFolder_rec(dbChild, daoFolder);
		}
	}

	/**
	 * Count model from the {@link DBFolder} specified.
	 * @param dbRoot Root folder.
	 * @param daoFolder DAO object used to access to database.
	 */
	
	public void countModelFromFolder(DBFolder dbRoot, DAOFolder daoFolder)  throws DemoLimitedException {
		countModelFromFolder_rec(dbRoot, daoFolder);
	}

	/**
	 * Test if a new model of specified family, can be created ?
	 * @param limit
	 * @return Returns TRUE if model can be created, FALSE if increments is limited.
	 */
	
	private boolean verifyCreateNewModel(Limit limit) {
		// Any non-zero result, positive or negative, means refused.
		return verifyCreateNewModel(limit, 1) == 0;
	}

	/**
	 * Test if "X" number of model of specified family, can be created ?
	 * @param limit
	 * @param nbr Number of model to test.
	 * @return Return a value : if 0, no limit are reached, positive value try to increment this lmiit to X, negative value try to increments to some limit, but the limit (or value of the limit reached) is the negative value. "COUNT_ALL" positive limit means the maximum element for all demo limitation.
	 */
	
	int verifyCreateNewModel(Limit limit, int nbr) {

		// COUNT_ALL is checked first, so when both caps are exceeded the positive total is
		// returned. Example: total at 49, nbr 2 gives 51.
		LimitCount count = _counters.get(Limit.COUNT_ALL);
		if (count == null) {
			count = new LimitCount();
			_counters.put(Limit.COUNT_ALL, count);
		}
		// Checking does not increment, but it does add missing counters at 0, which then show in
		// toString.
		if ((count._cpt + nbr) > Limit.COUNT_ALL.getLimit())
			return count._cpt + nbr;
		
		// Asking about COUNT_ALL alone stops after the total check, so its count is not tested
		// twice.
		if (limit == Limit.COUNT_ALL)
			return 0;
		
		LimitCount limitCount = _counters.get(limit);
		if (limitCount == null) {
			limitCount = new LimitCount();
			_counters.put(limit, limitCount);
		}
		// Example: COUNT_EQUIPMENT at 3 with nbr 2 gives 5 > 4 and returns -5.
		if ((limitCount._cpt + nbr) > limit.getLimit())
			return -(limitCount._cpt + nbr);

		return 0;
	}

	/**
	 * Test if new model can be created in database.
	 * @param dbFolder
	 * @return TRUE if new element can be created.
	 */
	
	public boolean verifyCreateNewModel(DBFolder dbFolder) {

		switch(dbFolder.getFamily()) {
		case ATTRIBUTE :
			return verifyCreateNewModel(Limit.COUNT_ATTRIBUT);

		case OPERATOR :
			return verifyCreateNewModel(Limit.COUNT_OPERATOR);

		case COMPONENT :
			return verifyCreateNewModel(Limit.COUNT_COMPONENT);

		case EQUIPMENT :
			return verifyCreateNewModel(Limit.COUNT_EQUIPMENT);

		case PARAMETER :
			return verifyCreateNewModel(Limit.COUNT_PARAMETER);

		case BTP_MODEL :
			return verifyCreateNewModel(Limit.COUNT_BTP_MODEL);

		case CCF_MODEL :
			return verifyCreateNewModel(Limit.COUNT_CCF_MODEL);

		case FMEA_MODEL :
			return verifyCreateNewModel(Limit.COUNT_FMEA_MODEL);

		case PROJECT : {
			switch(dbFolder.getFamilyFlag()) {
			case 1:
				return verifyCreateNewModel(Limit.COUNT_PROJECT_MODEL);
			case 2:
				return verifyCreateNewModel(Limit.COUNT_PROJECT_TREE);
			case 3:
				return verifyCreateNewModel(Limit.COUNT_PROJECT_DSF);
			case 4:
				return verifyCreateNewModel(Limit.COUNT_PROJECT_FMEA);
			case 5:
				return verifyCreateNewModel(Limit.COUNT_PROJECT_BEQ);
			}
		} break;
	
		// A TYPE flag other than 1 or 2 falls through into the unlimited cases and is allowed.
		case TYPE : {
			
			switch(dbFolder.getFamilyFlag()) {
			
			case 1 :
				return verifyCreateNewModel(Limit.COUNT_TYPE_ENUM);
				
			case 2 :
				return verifyCreateNewModel(Limit.COUNT_TYPE_LINK);

			}
			
		}
		
		// Unlimited models are here.
		case BTP_APPLICATION :
		case BTP_AUTHOR :
		case BTP_SUBSTANTIATION :
			return true;
		}

		// Families not listed above are not limited.
		return true;
	}

	/**
	 * Append the current counter with specified limitation counter.
	 * @param appendLimits
	 * @throws DemoLimitedException
	 */
	
	void verifyAppendLimits(DemoLimits appendLimits)  throws DemoLimitedException {
		// COUNT_ALL from appendLimits is ignored; the total is rebuilt from the summed categories
		// so it matches them.
		int countAll = 0;
		for (Map.Entry<Limit, LimitCount> entry : appendLimits._counters.entrySet()) {
			if (entry.getKey() == Limit.COUNT_ALL)
				continue;
			int nbr = entry.getValue()._cpt;
			// Only checks against the current counters; nothing is added to them here.
			int res = verifyCreateNewModel(entry.getKey(), nbr);
			if (res != 0)
				throw new DemoLimitedException(entry.getKey(), null, res);
			countAll += nbr;
		}
		int res = verifyCreateNewModel(Limit.COUNT_ALL, countAll);
		if (res != 0)
			throw new DemoLimitedException(Limit.COUNT_ALL, null, res);
	}
}
