/*
 * Captures a copy of the selected parts of an equipment diagram for later pasting. copyFrom runs a
 * selection-aware CopyUtility over the source's subs, then its logical links, then its graphic
 * content, and records each original-to-copy pair so later steps can look up counterparts. The
 * final link list is filled only from inside selectForCopy, when a selected graphic link maps to
 * an already copied logical link. getTranslate hands out a growing paste offset per target folder.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Class to store copy of selection during a copy/past dialogs operations<br>
 * Consider the fact that no link is part of the clipboard unless all sub linked are selected
 */
public class AltaClipboard {
	private static Logger _LOG = Logger.getLogger(AltaClipboard.class.getPackage().getName());

	ArrayList<AltaSub> _lstSub;
	/**
	 * Copies of links whose two end subs are both selected; only those later confirmed by a
	 * selected graphic link also go into _lstLink.
	 */
	List<AltaLink> _lstLinkPossible;
	List<AltaLink> _lstLink;
	AlgaContent _content;

	/**
	 * Number of pastes handed out per target folder, used by getTranslate to shift each paste
	 * further.
	 */
	Map<DBFolder,Integer> _mapTranslate = new HashMap<>();
	
	public Collection<AltaSub> getSubs() {
		return _lstSub;
	}

	public Collection<AltaLink> getLinks() {
		return _lstLink;
	}

	public AlgaContent getContent() {
		return _content;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(1024);
		sb.append("AltaClipboard(");
		sb.append("Sub[").append(_lstSub.size()).append("]");
		if(!_lstSub.isEmpty()) {
			sb.append("{");
			for (int i = 0; i < _lstSub.size(); i++) {
				if(i>0){
					sb.append(", ");
				}
				sb.append(_lstSub.get(i).getName());				
			}
			sb.append("}");			
		}
		sb.append(",Link[").append(_lstLink.size()).append("]");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * copy to clipssboard the selected graphic content<br>
	 * @param source
	 * @return false if nothing was selected
	 */
	public boolean copyFrom(AltaEquipment source) {		
		CopyUtility util=new SelectCopyUtility();

		//Select Sub (component from equipement)
		_lstSub=new ArrayList<>(source.getSubs().size());
		for (AltaSub sub : source.getSubs()) {
			if(util.selectForCopy(sub)){
				AltaSub cpy=sub.getCopy(util);
				util.setRef(sub, cpy);
				_lstSub.add(cpy);
			}
		}
		
		// get selected links
		_lstLinkPossible=new ArrayList<>(source.getLinks().size());
		for (AltaLink link : source.getLinks()) {
			if(util.selectForCopy(link)){
				AltaLink cpy=link.getCopy(util);
				util.setRef(link, cpy);
				_lstLinkPossible.add(cpy);
			}
		}

		// Must exist before the content copy below, because selectForCopy for graphic links
		// appends to it while that copy runs.
		_lstLink=new ArrayList<>(_lstLinkPossible.size());

		_content=source.getContent().getCopy(true,util);

		// Seeding the source folder with 1 makes the first paste back into the same equipment
		// shifted by 20 instead of landing on the originals.
		_mapTranslate.put(source.getDBFolder(), 1);
		
		return !isEmpty();
	}

	/**
	 * Only valid after copyFrom, which creates both lists and the content; any sub, kept link or
	 * graphic on any sheet makes it non-empty.
	 */
	public boolean isEmpty() {
		if(!_lstSub.isEmpty()){
			return false;
		}
		if(!_lstLink.isEmpty()){
			return false;
		}
		for (AlgaSheet sheet : _content.getSheets()) {
			if(!sheet.getGraphs().isEmpty()){
				return false;				
			}
		}
		return true;
	}
	
	private class SelectCopyUtility extends CopyUtility.Default {
		@Override
		public boolean selectForCopy(Object src) {
			if(src instanceof AltaSub){
				if(((AltaSub)src).getGraphic()==null){
					_LOG.warning("Presence d'un sub sans lien graphique : "+((AltaSub)src).getName());
					return false;
				}
				return ((AltaSub)src).getGraphic().isSelected();
			}
			if(src instanceof AltaLink){
				AltaLink link=(AltaLink)src;
				if(link.getFromSub()==null){
					return false;
				}
				if(link.getFromSub().getGraphic()==null || !link.getFromSub().getGraphic().isSelected()){
					return false;
				}
				if(link.getToSub()==null){
					return false;
				}
				if(link.getToSub().getGraphic()==null || !link.getToSub().getGraphic().isSelected()){
					return false;
				}
				return true;
			}
			if(src instanceof AlgaSheet){
				return ((AlgaSheet)src).isVisible();
			}
			// Ports are never copied on their own.
			if(src instanceof AlgaPort){
				return false;
			}
			if(src instanceof AlgaLink){
				if(!((AlgaLink)src).isSelected()){
					return false;
				}
				// A copy is found only if the logical link passed the both-ends-selected test and
				// was registered in copyFrom's link loop.
				Object cpy=getRef(((AlgaLink)src).getLogical());
				if(cpy==null){
					return false;
				}
				if(cpy instanceof AltaLink){
					_lstLink.add((AltaLink)cpy);
					return true;
				}
				_LOG.warning("InternalCopyError : Ref of link isn't a link "+((AlgaLink)src).getLogical()+" <> "+cpy);
				return false;
				
			}
			if(src instanceof AlgaGraph){
				@SuppressWarnings("resource")
				AlgaGraph grf=(AlgaGraph)src;
				if(grf.isSelected()){
					return true;
				}
				// An unselected graphic inside a group is still taken, so a copied group keeps all
				// its members.
				if(grf.getParent() instanceof AlgaGroup){
					return true;
				}
				return false;
			}
			return false;
		}
		
	}
	
	private static int DELTA_TRANSLATE=20;
	/**
	 * Example: for an unseen folder, 1 is stored and 0 returned; the next call returns 20 and
	 * stores 2, then 40, and so on. A missing or negative count restarts the sequence.
	 */
	public int getTranslate(AltaEquipment node) {
		Integer nbr=_mapTranslate.get(node.getDBFolder());
		if(nbr==null || nbr<0){
			_mapTranslate.put(node.getDBFolder(),1);
			return 0;
		}else{
			_mapTranslate.put(node.getDBFolder(), nbr+1);
			return DELTA_TRANSLATE*nbr;
		}		
	}

}
