/*
 * Adds dependency sections for an exported item to a book, driven by the book's dependency print
 * preferences. addDependencies reads those preferences into three flags. When any output is
 * wanted, it computes the set of folders the item depends on. It then adds a detailed section
 * grouped by folder family, a plain list section, or both. Preferences are reread on every call,
 * and the flags are instance fields, so one instance serves one call at a time.
 */
package com.ralrolin.cecilia.core.cecilia.export;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.GenerateDepFolders;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsCategory;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.general.pref.DependenciesPrintPreferencies;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class XPortCfgDependencies
{
	protected void addDependencies(ExpBook expBook, final DBWrap item)
	{
		// The item's own folder and its use relations start the dependency search.
		addDependencies(expBook, item.getDBFolder(), item.getUseRelations());
	}

	private void addDependencies(ExpBook expBook, final DBFolder dbFolder, Collection<DBRelation> dbRelations)
	{
		// Must run first, because the with* checks below read the flags it sets.
		readPreferencies(expBook);

		// Stays null when neither output is wanted. Each add call below is guarded by the same
		// flags, so neither then receives null.
		Set<DBFolder> dependencies = null;
		if (withListOfDependencies() || withDependencies())
		{
			GenerateDepFolders generate = new GenerateDepFolders(expBook.getDAOFactory());
			generate.prepare(dbFolder, dbFolder, dbRelations);
			dependencies = generate.getDepends(false);
			// The item itself is removed so it is not listed as its own dependency.
			dependencies.remove(dbFolder);
		}
		if (withDependencies())
			addDetailOfDependencies(expBook, dependencies);
		if (withListOfDependencies())
			addListOfDependencies(expBook, dependencies);
	}

	/**
	 * Default false, overwritten on each call by readPreferencies.
	 */
	boolean     _bWithLoDeps      = false;
	boolean     _bWithDeps        = false;
	boolean     _bWithDepsSection = false;
	protected boolean withListOfDependencies(){ return _bWithLoDeps;  }
	protected boolean withDependencies()      { return _bWithDeps;    }

	private void readPreferencies(ExpBook expBook)
	{
		// If the book has no preferences of the right class, a default set is created and
		// registered, so later calls find it.
		PluginWithOptions opts = expBook.getPreferencies().getOptions(DependenciesPrintPreferencies.PREF_KEY);
		if (opts == null || !(opts instanceof DependenciesPrintPreferencies))
		{
			opts = new DependenciesPrintPreferencies();
			expBook.getPreferencies().addOptions(opts);
		}
		PrefFieldsCategory prefs = (PrefFieldsCategory)opts;
		_bWithDeps        = prefs.getPref("Define"             ).isSelected();
		_bWithDepsSection = prefs.getPref("Define.WithSection" ).isSelected();
		_bWithLoDeps      = prefs.getPref("ListOf"             ).isSelected();
	}
	/////////////////////////////////////////////////////////////////////////
	protected void addListOfDependencies(ExpContainer expContainer, Set<DBFolder> dependencies)
	{
		// An empty set adds nothing, so no titled section appears with an empty list.
		if (dependencies.isEmpty())
			return;

		// The anonymous subclass only supplies the localized title.
		ExpSection sectionDef = new ExpSection()
		{
			@Override public String getTitle() { return ResMsgCore.getString("DBK_DEPENDENCIES_LIST"); }
		};
		expContainer.add(sectionDef);
		sectionDef.add(new ExpListOfDependencies(dependencies));
	}

	/////////////////////////////////////////////////////////////////////////
	protected void addDetailOfDependencies(ExpContainer expContainer, Set<DBFolder> dependencies)
	{
		if (dependencies.isEmpty())
			return;

		// Dependencies are grouped by family before the filter step, and that step returns the map
		// unchanged.
		Map<DBFolder.Family, List<DBFolder>> map = createFamilyMap(dependencies);
		map = filterFamilyMap(map);
		if (map.isEmpty())
			return;

		// With the section flag, the details go into a new section of their own; otherwise they go
		// straight into the given container.
		if (_bWithDepsSection)
		{
			ExpDetailOfDependencies sectionDef = new ExpDetailOfDependencies();
			expContainer.add(sectionDef);
			ExpDetailOfDependencies.construct(sectionDef, map);
		}
		else
		{
			ExpDetailOfDependencies.construct(expContainer, map);
		}
	}
	//-------------------------------------------------------------------------
	private Map<DBFolder.Family, List<DBFolder>> filterFamilyMap(Map<DBFolder.Family, List<DBFolder>> map)
	{
		// TODO Voir si necessaire de filtrer
		return map;
	}
	//-------------------------------------------------------------------------
	private Map<DBFolder.Family, List<DBFolder>> createFamilyMap(Set<DBFolder> dependencies)
	{
		// The TreeMap with the family comparator orders the groups by that comparator. Within a
		// group, folders keep the set's iteration order.
		Map<DBFolder.Family, List<DBFolder>> map = new TreeMap<DBFolder.Family, List<DBFolder>>(DBFolder.Family.getComparator());
		for (DBFolder depFolder: dependencies)
		{
			List<DBFolder> lst = map.get(depFolder.getFamily());
			if (lst == null)
			{
				lst = new ArrayList<DBFolder>();
				map.put(depFolder.getFamily(), lst);
			}
			lst.add(depFolder);
		}
		return map;
	}
}
