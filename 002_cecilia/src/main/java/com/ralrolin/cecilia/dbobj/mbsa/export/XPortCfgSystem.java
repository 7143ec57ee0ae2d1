/*
 * Builds the export structure for an AltaSystem model. configBook handles a whole book: it records
 * the model's DB folder info, adds a top section titled with the model word and the folder's
 * reference path, fills that section, then appends dependencies. addInto instead fills a DB-folder
 * header and places it inside a container the caller already has. Both routes go through
 * addInternal, so the sections come out in the same order either way.
 */
package com.ralrolin.cecilia.dbobj.mbsa.export;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.export.DBKOutput;
import com.ralrolin.cecilia.core.cecilia.export.ExpBook;
import com.ralrolin.cecilia.core.cecilia.export.ExpContainer;
import com.ralrolin.cecilia.core.cecilia.export.ExpDBFolderHeader;
import com.ralrolin.cecilia.core.cecilia.export.ExpGeneral;
import com.ralrolin.cecilia.core.cecilia.export.ExpObjectInfo;
import com.ralrolin.cecilia.core.cecilia.export.ExpPara;
import com.ralrolin.cecilia.core.cecilia.export.ExpSection;
import com.ralrolin.cecilia.core.cecilia.export.ExpTable;
import com.ralrolin.cecilia.core.cecilia.export.ExpTableWithEntry;
import com.ralrolin.cecilia.core.cecilia.export.XPortConfig;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaNode;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Export configurator from AltaSystem to ExportBook.
 */
public class XPortCfgSystem extends XPortCfgNode implements XPortConfig<AltaSystem> {

	@Override
	public void configBook(ExpBook expBook, final AltaSystem item) {
		expBook.setInfo(new ExpObjectInfo(item.getDBFolder()));
		final String refPath = item.getDBFolder().getRefPath();
		// The title is computed on demand from the captured refPath, so the anonymous section
		// needs no other state.
		ExpSection main = new ExpSection(){
			@Override
			public String getTitle()
			{
				return ResMsgVoc.getString("VOC_MODEL")+" "+refPath; //$NON-NLS-1$
			}
		};
		// The section is attached to the book before it is filled; addInternal then adds children
		// to this same object.
		expBook.add(main);
		addInternal(main, item);
		
		// Add dependencies
		addDependencies(expBook, item);
	}

	@Override
	public void addInto(ExpContainer expContainer, final AltaSystem item)
	{
		// Here the header is filled first and only then added to the caller's container, the
		// reverse of configBook's order.
		ExpDBFolderHeader header= new ExpDBFolderHeader(item.getDBFolder());
		addInternal(header, item);
		expContainer.add(header);
	}

	/**
	 * Each add call appends, so the order of these steps is the order of sections in the exported
	 * document.
	 */
	private void addInternal(ExpContainer main, final AltaSystem item) {
		main.add(new ExpGeneral(item.getDBFolder()));
		addSectionSubs(main, item);
		// Content
		main.add(new ExpAlgaContent(item));
		// Sync
		addSectionSyncs(main, item);
		// AltaRica code
		addSectionCode(main, item);
		// Operators
		addSectionOperators(main, item);
		// Export Initial configurations
		addSectionConfigs(main, item);
		// Export events
		addSectionEvents(main, item, ResMsgOcas.getString("VOC_MODIFIED_EVENTS")); //$NON-NLS-1$
	}

	@Override
	protected String getAltaRicaCode(AltaNode node)
	{
		// The node is cast to AltaEquipment to reach getCode; the code is trimmed and exactly one
		// newline appended, so leading and trailing blank lines are dropped.
		AltaEquipment item= (AltaEquipment)node;
		StringBuilder out= new StringBuilder(1024);
              out.append(item.getCode().trim()).append("\n"); //$NON-NLS-1$
		return out.toString();
	}

	protected void addSectionConfigs(ExpContainer expContainer, final AltaSystem item) {
		// A system without initial configurations gets no section at all, not even an empty title.
		if (!item.getConfigs().isEmpty()) {
			ExpSection sectionDef = new ExpSection(){
				@Override
				public String getTitle()
				{
					return ResMsgOcas.getString("VOC_INITIAL_CONFIGS"); //$NON-NLS-1$
				}
			};
			sectionDef.add(new ExpMBSAConfigs(item));
			expContainer.add(sectionDef);
		}
	}

	// ------------------------------------------------------------------------------------
	// ExpMBSAConfigs
	// ------------------------------------------------------------------------------------
	static class ExpMBSAConfigs extends ExpTableWithEntry<AltaConfig>
	{
		/**
		 * The table reads the system's config list on every call, so rows reflect the list at
		 * write time rather than at construction.
		 */
		AltaSystem _node;
		
		public ExpMBSAConfigs(AltaSystem node)
		{
			_node= node;
		}
	
		@Override
		protected int getColumnCount()
		{
			return 3;
		}
	
		@Override
		protected String getColumnName(int col)
		{
			switch (col) {
			case 0: return ResMsgVoc.getString("VOC_NAME"); //$NON-NLS-1$
			case 1: return ResMsgVoc.getString("VOC_COMMENT"); //$NON-NLS-1$
			case 2: return ResMsgOcas.getString("OCAS_INIT_STATES"); //$NON-NLS-1$
			default: return "<Error>"; //$NON-NLS-1$
			}
		}
	
		@Override
		protected int getRowCount()
		{
			return _node.getConfigs().size();
		}
		
		@Override
		protected AltaConfig getObject(int row)
		{
			return _node.getConfigs().get(row);
		}

		@Override
		protected void writeDocbookEntryAt(DBKOutput output, int col, int row) throws IOException
		{
			AltaConfig item= _node.getConfigs().get(row);
			// Column 2 holds a map of initial states rather than one text value, so each entry
			// becomes one item of a Docbook simple list; an entry mode to ok is written as "mode
			// := ok", in the map's iteration order.
			if (col==2) {
				List<String> inits= new ArrayList<>(5);
				for (Map.Entry<String, String> init : item.getStates().entrySet()) {
					inits.add(init.getKey()+" := "+init.getValue()); //$NON-NLS-1$
				}
				ExpPara.writeDocbookListSimple(output, inits);
			} else {
				output.write(getEntryAt(col, item), true);
			}
		}
	
		@Override
		protected String getEntryAt(int col, AltaConfig item)
		{
			switch(col) {
				case 0: return item.getName();
				case 1: return item.getLabel();
				// Column 2 ends up here with an empty string because writeDocbookEntryAt renders
				// that column itself as a list.
				default: return ""; //$NON-NLS-1$
			}
		}
	
		@Override
		protected ExpTable.ExpAlign getColumnAlign(int col)
		{
			return ExpTable.ExpAlign.LEFT;
		}
	
		@Override
		protected int getColumnWidth(int col)
		{
			// Widths 8, 20 and 10 give the comment column the most room; any column index above 1
			// gets 10.
			if (col==0) return 8;
			if (col==1) return 20;
			return 10;
		}
	}
}
