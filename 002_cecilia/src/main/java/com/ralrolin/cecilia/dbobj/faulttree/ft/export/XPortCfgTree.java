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
 * Class to export a Top Event of Fault Tree equation
 */
public class XPortCfgTree extends XPortCfgDependencies implements XPortConfig<FTEquation>{

	/** Choice provided by preference panel.
	 * You can export a part fo the TopEvent equation. */
	public enum TypeExport {
		/** Only the tree view */ ONLY_TREE_VIEW,
		/** Only the list of events used in the equation */ ONLY_LIST_EVENTS,
		/** All informations */ ALL_INFOS
	};
	
	/** Choice done in preference */
	private TypeExport _typeExport = TypeExport.ALL_INFOS;
	/** Setup the choice done in preference */
	public void setTypeExport(TypeExport typeExport) {
		_typeExport = typeExport;
	}

	/** Level used to show events beside the tree (-1 when not configured) */
	private int _levelGSR = -1;
	public void configLevelGSR(int levelGSR) {
		_levelGSR = levelGSR;
	}
	
	@Override
	public void configBook(ExpBook expBook, FTEquation item) {
		// ONLY_TREE_VIEW adds nothing at all for a big tree, not even the object info, so the book
		// stays empty.
		switch(_typeExport){
			case ONLY_LIST_EVENTS:
				expBook.setInfo( new ExpObjectInfo(item.getDBFolder()));
				expBook.add(new ExpFTListVariables51(expBook, item));
				break;
				
			case ONLY_TREE_VIEW:
				if(!item.isBigTree()) {
					expBook.setInfo( new ExpObjectInfo(item.getDBFolder()));
					expBook.add( new ExpFTGraphicTree(item).configLevelGSR(_levelGSR));
				}
				break;
				
			case ALL_INFOS:
				expBook.setInfo( new ExpObjectInfo(item.getDBFolder()));

				// Stays false when the book carries no preferences; a present set is cast to the
				// list-print type unchecked.
				boolean onlyInternal = false; // Default value
				
				if(expBook.getPreferencies() != null) {
					FTVariableListPrintPreferencies pref = (FTVariableListPrintPreferencies)expBook.getPreferencies().getOptions(FTVariableListPrintPreferencies.PREF_KEY);					
					onlyInternal = pref.getPref("Events.OnlyIntern").isSelected();//$NON-NLS-1$
				}
				addInternal(expBook, item,true,onlyInternal);
				break;				
		}				
	}

	@Override
	public void addInto(ExpContainer expContainer, FTEquation item) {
		ExpSection header = new ExpDBFolderHeader(item.getDBFolder());
		addInternal(header, item,false,false);
		expContainer.add(header);
	}
	
	/**
	 * The detailed list of variables is added only when the container is a book; a header built
	 * by addInto is passed here too.
	 */
	private void addInternal(ExpContainer expContainer, FTEquation item,boolean topTree,boolean onlyInternal) {
		//Here we can add modify the order
		expContainer.add(new ExpFTGeneral(item));
		expContainer.add(new ExpFTConfigs(item.getConfigs()));
		//No dependencies here
		if(topTree) {
			expContainer.add(new ExpFTListVariablesRecap(item, onlyInternal));
			expContainer.add(new ExpFTComputeParameters(item));
		}
		// Big trees never get a graphic view, in any export mode.
		if(!item.isBigTree()) expContainer.add(new ExpFTGraphicTree(item));
		if(expContainer instanceof ExpBook) expContainer.add(new ExpFTListVariables((ExpBook)expContainer,item));
		
	}
	

}
