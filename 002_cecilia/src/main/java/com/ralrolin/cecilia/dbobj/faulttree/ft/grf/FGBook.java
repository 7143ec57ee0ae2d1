package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTVariable;
import com.ralrolin.cecilia.dbobj.faulttree.obj.FTVariableAbstract;
import com.ralrolin.cecilia.dbobj.faulttree.pref.FTEquationViewPrintPreferencies;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The book dedicated to an equation to paginate the tree view.
 * It manages a list of {@link FGContent} for each page 
 */
public class FGBook {

	private static Logger _LOG = Logger.getLogger(FGBook.class.getPackage().getName());	
	FTEquation _ftEqu;
	FTVariable _ftTop;	
	boolean _bWithGSR;
	boolean _bWithParent;
	boolean _bWithLimit;
	int _limitDepth;
	boolean _bWithSubTree;
	ArrayList<FGPage> _pages;
	Map<FTVariableAbstract,FGPage> _mapVars;
	FGContext _fgContext;
	
	public FGBook(FTEquation ftEqu, FTVariable ftVar) {
		_ftEqu = ftEqu;
		_ftTop = ftVar;
		_bWithLimit = true;
		_bWithParent = true;
		_bWithGSR = true;
		_bWithParent = false; //TODO add a option for future
		_limitDepth = 6; //TODO add a option for future
		_bWithSubTree = true; //TODO add a option for future
		_fgContext = new FGContext(_ftEqu);
        _fgContext.setPrinting(true);
	}

	public FGBook(FTEquation ftEqu) {
		this(ftEqu,ftEqu.getTopEvent());
	}

	public boolean withGSR() {
		return _bWithGSR;
	}
	public boolean withParent() {
		return _bWithParent;
	}
	public boolean withLimit() {
		return _bWithLimit;
	}
	
	public FGBook setWithGSR(boolean value) {
		_bWithGSR = value;
		return this;
	}	
	public FGBook setWithParent(boolean value) {
		_bWithParent = value;
		return this;
	}
	public FGBook setWithLimit(boolean value) {
		_bWithLimit = value;
		return this;
	}
		
	public int getLimitDepth() {
		return withLimit() ? _limitDepth : -1;
	}
	public FGBook setLimitDepth(int value) {
		_limitDepth = value;
		return this;
	}
	
	public boolean withSubTree() {
		return _bWithSubTree;
	}
	public FGBook setWithSubTree(boolean value) {
		_bWithSubTree = value;
		return this;
	}
	
	public FGContext getContext() {
		return _fgContext;
	}
	
	/**
	 * Content of a page of the {@link FGBook}. 
	 * Association between a top variable of the dedicated page and the dedicated {@link FGContent}
	 */
	static public class FGPage {
		int _idx;
		FTVariableAbstract _ftVar;
		FGContent _fgContent;
		FGPage(FTVariableAbstract ftVar, FGContent fgContent, int idx) {
			_ftVar = ftVar; _fgContent = fgContent;
			_idx = idx;
		}
		/** Number of the page */
		public int getPage() {
			return _idx;
		}
		/** Top variable of the page */
		public FTVariableAbstract getTopVar() {
			return _ftVar;
		}
		/** Content of the page */ 
		public FGContent getContent() {
			return _fgContent;
		}
	}
		
	/**
	 * Update the book to account for the preferencies
	 * @param prefs
	 */
	public void updateFromPreferencies(Preferencies prefs) {
		PluginWithOptions opts = prefs.getOptions(FTEquationViewPrintPreferencies.PREF_KEY); 
		if (opts != null && opts instanceof FTEquationViewPrintPreferencies) {
			FTEquationViewPrintPreferencies options = ((FTEquationViewPrintPreferencies)opts);
			setWithGSR(options.getPref("Cut.GSR").isSelected());
			setWithParent(options.getPref("Cut.Parent").isSelected());
			setWithLimit(options.getPref("Cut.Level").isSelected());
			if(withLimit())
				setLimitDepth(options.getPrefLevel());
			setWithSubTree(options.getPref("SubTrees").isSelected());
		}
		_fgContext.updateFromPreferencies(prefs);
	}
	
	/**
	 * Builds the pages: collects top variables in several passes, re-orders them in tree order,
	 * then fills each page and resolves cross-page links. Must run before any getter that touches
	 * the page list.
	 */
	public void prepare() {
		Set<FTVariableAbstract> topVars = new LinkedHashSet<FTVariableAbstract>();
		//
		topVars.add(_ftTop); //par defaut c'est la top event
		//
		_ftEqu.setFlags(0);
		prepareLink_rec(_ftTop,topVars);
		_LOG.finest("FGBook: nbr root after link: "+topVars.size());//$NON-NLS-1$
		//
		if(_bWithParent) {
			_ftEqu.setFlags(0); //TODO: optimiser le usedByMe -> deja calcule dans paremetres calculs --> on save
			prepareParent_rec(_ftTop,topVars);
			_LOG.finest("FGBook: nbr root after parents: "+topVars.size());//$NON-NLS-1$
		}
		//
		if(_bWithGSR) {
			_ftEqu.setFlags(0);
			prepareGSR_rec(_ftTop,topVars);
			_LOG.finest("FGBook: nbr root after GSR: "+topVars.size());//$NON-NLS-1$
		}
		//
		if(_bWithLimit) {
			Set<FTVariableAbstract> LimitTopVars = new LinkedHashSet<FTVariableAbstract>();
			_ftEqu.setFlags(0);
			// Flag 2 marks variables that already open a page, so the limit pass stops below them
			// instead of cutting again at depth.
			for(FTVariableAbstract ftVar : topVars) ftVar.setFlags(2); //pre-selection
			for(FTVariableAbstract ftVar : topVars) 
				prepareLimit_rec(ftVar,0, LimitTopVars);
			topVars.addAll(LimitTopVars);
			_LOG.finest("FGBook: nbr root after Limit: "+topVars.size());//$NON-NLS-1$	
		}		
		//Sort the list
		if(topVars.size()>0) { //Pour eviter une liste vide sur equation même vide
			Set<FTVariableAbstract> sortTopVars = new LinkedHashSet<FTVariableAbstract>();
			_ftEqu.setFlags(0);
			// Top variables not reachable from the top event in this walk are dropped here; the
			// size check below only logs the mismatch.
			prepareSort_rec(_ftTop,topVars,sortTopVars);//Reuse same topVars accepted
			if(topVars.size() != sortTopVars.size())
				_LOG.severe("Erreur interne lors du tri des variables sommets a 'imprimer' : {"+sortTopVars.toString()+"} != {"+topVars.toString()+"}");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
			topVars = sortTopVars;
			_LOG.finest("FGBook:Roots: {"+topVars.toString()+"}");//$NON-NLS-1$//$NON-NLS-2$	
		}
		
		//dans topVars on a les pages a presenter
		//Mis en place de cout de prepartion des pages
		_pages = new ArrayList<FGPage>(topVars.size()+1);
		_mapVars = new LinkedHashMap<FTVariableAbstract,FGPage>();		
		int pge = 0;
		// One scissor is shared by all pages; setCurrent must precede browse so the page's own
		// root is not cut off.
		InternalScissor fgScissor = new InternalScissor(topVars, withSubTree());
		for(FTVariableAbstract ftVar : topVars) {
			FGContent fgContent = new FGContent(_ftEqu, fgScissor);			
			fgScissor.setCurrent(ftVar);
			fgContent.browse(ftVar);
			FGPage fgPage = new FGPage(ftVar, fgContent, pge++);
			_pages.add(fgPage);
			_mapVars.put(ftVar,fgPage); //We leave the right order
			// Summaries are cleared after each browse and rebuilt in the second loop from the
			// links that point to each page.
			fgContent.getTop().clearSummary();
		}
		for(int i=0; i<_pages.size(); i++) {
			FGContent fgContent = getContentAt(i);		
			Map<FTVariableAbstract, String> links = new HashMap<FTVariableAbstract, String>();
			int idxLink = 1;
			Iterator<FGVariable> iVars = fgContent.iterator();
			// The first variable is the page's own root and must not be linked to itself.
			if(iVars.hasNext()) iVars.next(); //Ce (premier) le Top
			while(iVars.hasNext()) {
				FGVariable fgVar = iVars.next();
				// Only collapsed nodes, with no children drawn on this page, get marks and page
				// references.
				if(fgVar.getChildren()!=null && fgVar.getChildren().size()!=0) continue; //Collap!!			
				FTVariableAbstract ftVar = fgVar.getVar();
				if(ftVar.getLink() != null) {
					// Marks are numbered per page and reused for a variable that appears twice,
					// e.g. DSF1, ST2, DSF1.
					String mark = links.get(ftVar);
					if(mark == null) {
						if(ftVar.getLink().isDSF())
							mark = "DSF" + idxLink++; //$NON-NLS-1$
						else //HSS
							mark = "ST" + idxLink++; //$NON-NLS-1$
						links.put(ftVar, mark);
					}
					fgVar.setMark(mark);
				}
				FGPage fgPage = _mapVars.get(ftVar);
				if (fgPage != null) {
					fgVar.setLinkPageIdx(fgPage.getPage());
					fgPage.getContent().getTop().addSummary(fgContent.getTop().getVar(),i);
				}					
			}
		}
		_fgContext.setNbrPages(_pages.size());
	}

	/**
	 * @see FGScissor
	 */
	private static class InternalScissor implements FGScissor { //Inner class to avoid to create one per page computed
		boolean _bWithSubTree;
		Set<FTVariableAbstract> _topVars;
		FTVariableAbstract _ftVar;
		InternalScissor(Set<FTVariableAbstract> topVars, boolean withSubTree) {
			_topVars = topVars;
			_bWithSubTree = withSubTree;
		}
		public void setCurrent(FTVariableAbstract ftVar) {
			_ftVar = ftVar;
		}	
		public void incDepth() {}
		public void decDepth() {}
		public void begin() {}
	    /**
	     * Returns true to stop drawing below a variable: never for the current page root, always
	     * for non-internal ones when subtrees are off, otherwise for any other page root.
	     */
	    public boolean cut(FTVariableAbstract ftVar) { 
	    	if(_ftVar == ftVar) return false;
	    	if((!_bWithSubTree) && (!ftVar.isIntern())) return true; //pas deplacement de la coupure par les recopies 
	    	return _topVars.contains(ftVar); 
	    }
	}
		
	/**
	 * Adds every linked variable as its own page, but only when subtrees are shown; otherwise the
	 * walk stops at links and non-internal nodes.
	 */
	private void prepareLink_rec(FTVariableAbstract ftVar, Set<FTVariableAbstract> topVars) {
		if(ftVar.getFlags()>0) return;
		ftVar.setFlags(1);
		if ((!_bWithSubTree) && (!ftVar.isIntern())) return;
		if(ftVar.getLink() != null) {
			if(!_bWithSubTree) //si on ne mets pas les sous arbre a part
				return; 
			topVars.add(ftVar);
		}
		if(ftVar.getDefinition()!=null) {
			for (FTVariableAbstract ftChild : ftVar.getDefinition().getArgs()) {
				prepareLink_rec(ftChild, topVars);
			}
		}
	}
	
	/**
	 * A node reached a second time (flag 1) is shared by several parents, so a non-leaf one gets
	 * its own page; flag 2 keeps it from being added again.
	 */
	private void prepareParent_rec(FTVariableAbstract ftVar, Set<FTVariableAbstract> topVars) {
		if(ftVar.getFlags()==1) {
			ftVar.setFlags(2);
			if(!ftVar.isLeaf()) topVars.add(ftVar);
			return; //on ne descend pas plus bas
		}
		if(ftVar.getFlags()>0) return;
		ftVar.setFlags(1);
		if ((!_bWithSubTree) && (!ftVar.isIntern())) return;
		if(ftVar.getDefinition()!=null) {
			for (FTVariableAbstract ftChild : ftVar.getDefinition().getArgs()) {
				prepareParent_rec(ftChild, topVars);
			}
		}
	}	

	private void prepareGSR_rec(FTVariableAbstract ftVar, Set<FTVariableAbstract> topVars) {
		if(ftVar.getFlags()>0) return;
		ftVar.setFlags(1);
		if ((!_bWithSubTree) && (!ftVar.isIntern())) return;
		if(ftVar.getDefinition()!=null) {
			if(ftVar.getDefinition().isGSR())
				topVars.add(ftVar);
			for (FTVariableAbstract ftChild : ftVar.getDefinition().getArgs()) {
				prepareGSR_rec(ftChild, topVars);
			}
		}
	}
	
	/**
	 * Depth restarts at 0 each time a page is opened, so with a limit of 6 pages open at depths 5,
	 * 10, 15 under each root. Pre-selected roots are entered only at depth 0 and end the branch
	 * when met deeper. Nodes here are not marked visited, so a shared subtree is walked once per
	 * path.
	 */
	private void prepareLimit_rec(FTVariableAbstract ftVar, int depth, Set<FTVariableAbstract> topVars) {
		if ((!_bWithSubTree) && (!ftVar.isIntern())) return;
		if(ftVar.getFlags()>1) { //preselectionnee
			if(depth==0) {
				//continue
			} else {
				return; //on ne presente que les plus haut (cela permet aux GSR et autres synoptiques d'avoir les niveaux le plus "haut" possible
			}
		}
		// A limit of 0 or less never matches, since depth starts at 0 and only grows, so no extra
		// pages are opened.
		if(depth == _limitDepth-1) { 
			/* Une nouvelle page est ouverte sur des subtree meme non internes
			 *  si _bWithSubTree est inhibe il ne verra pas le fils
			 *  si ftVar.isIntern() a false il ne doit pas ouvrir de page sur cette FTVariables
			 *  Cela ne gene pas la prise de GSR &amp;c (car la prise des RSG sur les FT externes est deja inhibe en amont)
			 */
			if(!ftVar.isLeaf() && (_bWithSubTree || ftVar.getLink()==null)) topVars.add(ftVar); 
			depth = 0;
		}
		if(ftVar.getDefinition()!=null) {
			for (FTVariableAbstract ftChild : ftVar.getDefinition().getArgs()) {				
				prepareLimit_rec(ftChild, depth+1, topVars);
			}
		}
	}
	
	private void prepareSort_rec(FTVariableAbstract ftVar, Set<FTVariableAbstract> topVars, Set<FTVariableAbstract> sortTopVars) {
		if((!_bWithSubTree) && (!ftVar.isIntern())) {
			// Flag 3 marks a skipped external node; such nodes never enter the sorted set.
			ftVar.setFlags(3); //Ou ne cause pas de page (les pages orhpelines sont sauves par le top event)
			return;			
		}
		if(ftVar.getFlags()>0) return;
		ftVar.setFlags(1);
		if(topVars.contains(ftVar)) {
			sortTopVars.add(ftVar);
			ftVar.setFlags(2);
		}
		if(ftVar.getDefinition() != null) {
			for (FTVariableAbstract ftChild : ftVar.getDefinition().getArgs()) {
				prepareSort_rec(ftChild, topVars, sortTopVars);					
			}
		}
	}
	
	public int getNumberOfPages() {
		return _pages.size();
	}

	private FGContent getContentAt(int idx) {
		return _pages.get(idx).getContent();
	}

	public void preparePaint(Graphics2D g) {
		// Pages are sized from last to first; paint and getSizeAt rely on this having been called
		// first.
		for(int i = _pages.size()-1; i>=0; i--) { //on remonte pour simplifier l'evaluation des dimensions
			getContentAt(i).computeSize(g,_fgContext);
		}
	}
	
	public Dimension getSizeAt(int idx) {
		FGContent fgContent = getContentAt(idx);
		return new Dimension(fgContent.getWidth(), fgContent.getHeight());
	}
		
	public void paintAt(int idx, Graphics2D g) {
		FGContent fgContent = getContentAt(idx);		
        fgContent.paint(g,_fgContext);
	}
	
	/** Getter on the Fault Tree Equation that is managed */
	public FTEquation getEquation() {
		return _ftEqu;
	}

	/** Getter on the dedicated page */
	public FGPage getPageAt(int idx) {
		return _pages.get(idx);
	}
	
}
