package com.ralrolin.cecilia.dbobj.faulttree.ft.export;

import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpDBFolderHeader;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.XPortCfgDependencies;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTVariableListPrintPreferencies;

/**
 * Chooses what goes into an equation export book: the tree view only, the event list only, or
 * everything.
 */
public class XPortCfgTree extends XPortCfgDependencies implements XPortConfig<FTEquation> {

	public enum TypeExport {
		ONLY_TREE_VIEW, ONLY_LIST_EVENTS, ALL_INFOS;
	}

	private TypeExport _typeExport = TypeExport.ALL_INFOS;

	public void setTypeExport(TypeExport typeExport) {
		_typeExport = typeExport;
	}

	/**
	 * A value of -1 is passed to the graphic tree unchanged when no level has been configured.
	 */
	private int _levelGSR = -1;

	public void configLevelGSR(int levelGSR) {
		_levelGSR = levelGSR;
	}

	@Override
	public void configBook(ExpBook expBook, FTEquation item) {
		// par défaut, tout est fait (comme pour un "plein")
		switch (_typeExport) {
		case ONLY_LIST_EVENTS:
			expBook.add(new ExpFTListVariables51(expBook, item));
			break;
		case ONLY_TREE_VIEW:
			// Big trees never get a graphic view, so ONLY_TREE_VIEW can produce an empty book.
			if(!item.isBigTree()) {
				expBook.add(new ExpFTGraphicTree(item).configLevelGSR(_levelGSR));
			}
			break;
		case ALL_INFOS:
			// default: add all contents
			expBook.setInfo(new ExpObjectInfo(item.getDBFolder()));
			// Without book preferences, all variables are listed.
			boolean onlyInternal = false;
			if (expBook.getPreferencies() != null) {
				final FTVariableListPrintPreferencies pref = ((FTVariableListPrintPreferencies) expBook.getPreferencies()
						.getOptions(FTVariableListPrintPreferencies.PREF_KEY));
				onlyInternal = pref.getPref("Events.OnlyIntern").isSelected();
			}
			addInternal(expBook, item, true, onlyInternal);
			break;
		}
	}

	@Override
	public void addInto(ExpContainer expContainer, FTEquation item) {
		// A nested equation goes under its own folder header and never gets the summary or compute
		// sections.
		final ExpSection header = new ExpDBFolderHeader(item.getDBFolder());
		// general infos
		addInternal(header, item, false, false);
		expContainer.add(header);
	}

	/**
	 * The summary and compute parameters are added only for the top tree, and the detailed list of
	 * variables only when the container is a book.
	 */
	private void addInternal(ExpContainer expContainer, FTEquation item, boolean topTree, boolean onlyInternal) {
		// general infos
		expContainer.add(new ExpFTGeneral(item));
		// configurations
		expContainer.add(new ExpFTConfigs(item.getConfigs()));
		if(topTree) {
			// the list of variables (analysis, all events)
			expContainer.add(new ExpFTListVariablesRecap(item, onlyInternal));
			// the list of computes, analysis and other measures
			expContainer.add(new ExpFTComputeParameters(item));
		}
		if(!item.isBigTree()) {
			// the trees
			expContainer.add(new ExpFTGraphicTree(item));
		}
		// the detailed list of variables (definitions, logics, etc.)
		if (expContainer instanceof ExpBook) {
			expContainer.add(new ExpFTListVariables((ExpBook) expContainer, item));
		}
	}
}
