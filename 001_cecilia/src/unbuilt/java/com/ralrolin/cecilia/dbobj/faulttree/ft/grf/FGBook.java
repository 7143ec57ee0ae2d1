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
 * Splits a fault tree into printable pages: each page is rooted at a chosen top variable, and the
 * leaves that continue elsewhere are linked to their page.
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

	Map<FTVariableAbstract, FGPage> _mapVars;

	FGContext _fgContext;

	public FGBook(FTEquation ftEqu, FTVariable ftVar) {
		_ftEqu = ftEqu;
		_ftTop = ftVar;
		_bWithLimit = true;
		_bWithParent = true;
		_bWithGSR = true;
		// This overrides the line above, so the parent cut is off by default.
		_bWithParent = false;
		_limitDepth = 6;
		_bWithSubTree = true;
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
		// Returns -1 when the depth limit is off, whatever the stored depth is.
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

	public static class FGPage	{
		int _idx;
		FTVariableAbstract _ftVar;
		FGContent _fgContent;

		FGPage(FTVariableAbstract ftVar,FGContent fgContent, int idx)	{
			_ftVar=ftVar;
			_fgContent=fgContent;
			_idx=idx;
		}

		public int getPage() {
			return _idx;
		}

		public FTVariableAbstract getTopVar() {
			return _ftVar;
		}

		public FGContent getContent() {
			return _fgContent;
		}
	}
	
	// # POUR LES PREFERENCES #
	public void updateFromPreferencies(Preferencies prefs)	{
		PluginWithOptions opts = prefs.getOptions(FTEquationViewPrintPreferencies.PREF_KEY);
		if((opts!=null) && (opts instanceof FTEquationViewPrintPreferencies))	{
			FTEquationViewPrintPreferencies options = (FTEquationViewPrintPreferencies)opts;
			setWithGSR(options.getPref("Cut.GSR").isSelected());
			setWithParent(options.getPref("Cut.Parent").isSelected());
			setWithLimit(options.getPref("Cut.Level").isSelected());
			if(withLimit())	{
				setLimitDepth(options.getPrefLevel());
			}
			setWithSubTree(options.getPref("SubTrees").isSelected());
		}
		_fgContext.updateFromPreferencies(prefs);
	}
	
	// # FORGE ITLSELF #
	public void prepare() {
		// TOP VARIABLES => topVars
		Set<FTVariableAbstract> topVars = new LinkedHashSet<>();
		// # 1) L'evenement courant
		topVars.add(_ftTop);
		// # 2) link sous l'equation
		_ftEqu.setFlags(0);
		// Every pass clears the equation flags first because each recursion uses them as visit
		// marks, and stale marks would skip variables.
		prepareLink_rec(_ftTop, topVars);
		_LOG.finest("FGBook: nbr root after link: " + topVars.size());
		// # 3) parents de l'evenements
		if (_bWithParent) {
			_ftEqu.setFlags(0);
			prepareParent_rec(_ftTop, topVars);
			_LOG.finest("FGBook: nbr root after parents: " + topVars.size());
		}
		// # 4) GSR de la fault tree
		if (_bWithGSR) {
			_ftEqu.setFlags(0);
			prepareGSR_rec(_ftTop, topVars);
			_LOG.finest("FGBook: nbr root after GSR: " + topVars.size());
		}
		if (_bWithLimit) {
			Set<FTVariableAbstract> LimitTopVars = new LinkedHashSet<>();
			// on va utiliser ephemeremnet les flags
			_ftEqu.setFlags(0);
			// file up lees topVars
			for (FTVariableAbstract ftVar : topVars) {
				// Flag 2 marks the existing roots so that prepareLimit_rec stops when it reaches
				// another root, except at the root it starts from.
				ftVar.setFlags(2);
			}
			// on laisse les topVars (X2) dans limit top pour ne pas les couper du manager
			for (FTVariableAbstract ftVar : topVars) {
				prepareLimit_rec(ftVar, 0, LimitTopVars);
			}
			topVars.addAll(LimitTopVars);
			_LOG.finest("FGBook: nbr root after Limit: " + topVars.size());
		}
		// The roots are reordered by a depth-first walk from the top event; a root that this walk
		// cannot reach is dropped and the mismatch is only logged.
		if (topVars.size() > 0) {
			Set<FTVariableAbstract> sortTopVars = new LinkedHashSet<>();
			_ftEqu.setFlags(0);
			prepareSort_rec(_ftTop, topVars, sortTopVars);
			if (topVars.size() != sortTopVars.size()) {
				_LOG.severe("Erreur interne lors du tri des variables sommets a 'imprimer' : {"
						+ sortTopVars.toString() + "} != {" + topVars.toString() + "}");
			}
			topVars = sortTopVars;
			_LOG.finest("FGBook:Roots: {" + topVars.toString() + "}");
		}
		// # MAINTENANT ON FORGE TOUT
		_pages = new ArrayList<>(topVars.size() + 1);
		_mapVars = new LinkedHashMap<>();
		int pge=0;
		// fait pour couper les pages quelque soit le manager de preference
		InternalScissor fgScissor= new InternalScissor(topVars,withSubTree());
		for (FTVariableAbstract ftVar : topVars) {
			FGContent fgContent = new FGContent(_ftEqu,fgScissor);
			fgScissor.setCurrent(ftVar);
			fgContent.browse(ftVar);
			FGPage fgPage= new FGPage(ftVar,fgContent,pge++);
			_pages.add(fgPage);
			_mapVars.put(ftVar, fgPage);
			// ajout des sommaries
			fgContent.getTop().clearSummary(); // on part d'une refection de la page > plus aucune references
			
		}
		// LINK
		for(int i=0;i<_pages.size();i++) {
			FGContent fgContent=getContentAt(i);
			Map<FTVariableAbstract, String> links=new HashMap<>();
			int idxLink=1;
			Iterator<FGVariable> iVars=fgContent.iterator();
			// The first node is the page root itself and must not link to its own page.
			if(iVars.hasNext())
				iVars.next();	// on espousse le top
			while (iVars.hasNext()) {
				FGVariable fgVar=iVars.next();
				// Only leaves on the page get marks and links; a node drawn with its children is
				// not continued elsewhere.
				if(fgVar.getChildren()!=null && fgVar.getChildren().size()>0)
					continue;
				FTVariableAbstract  ftVar=fgVar.getVar();
				if(ftVar.getLink()!=null)	{
					String mark=links.get(ftVar);
					// Marks are numbered per page from 1, and a variable seen twice on the same
					// page reuses its mark, e.g. DSF1, ST2, DSF1.
					if(mark==null)	{
						if(ftVar.getLink().isDSF())
							mark="DSF"+(idxLink++);
						else	// ca doit etre une TREE, mais si ca vient d'ailleurs on ressort cela !
							mark="ST"+(idxLink++);
						links.put(ftVar, mark);
					}
					fgVar.setMark(mark);
				}
				// link to a page
				FGPage fgPage=_mapVars.get(ftVar);
				if(fgPage!=null)	{
					fgVar.setLinkPageIdx(fgPage.getPage());
					// ajout dans la page distante
					fgPage.getContent().getTop().addSummary(fgContent.getTop().getVar(),i);
				}
			}
		}
		_fgContext.setNbrPages(_pages.size());
	}
	
	// pour ne pas decouuper le recursif en tuile, mais bien un arbre sur une page
	private static class InternalScissor implements FGScissor	{
		
		boolean _bWithSubTree;
		Set<FTVariableAbstract> _topVars;
		FTVariableAbstract _ftVar;
		
		InternalScissor(Set<FTVariableAbstract> topVars, boolean withSubTree)	{
			_topVars=topVars;
			_bWithSubTree=withSubTree;
		}
		public void setCurrent(FTVariableAbstract ftVar)	{
			_ftVar=ftVar;
		}
		@Override
		public void incDepth()	{
		}
		@Override
		public void decDepth()	{
		}
		@Override
		public void begin()	{
		}
		@Override
		public boolean cut(FTVariableAbstract ftVar) {
			// The root of the current page is never cut, even though it is one of the roots.
			if(_ftVar == ftVar)
				return false;
			// With subtrees off, external variables are always cut and left as leaves.
			if(_bWithSubTree || ftVar.isIntern())	{
				return _topVars.contains(ftVar);
			}
			return true;
		}
	}
	
	/**
	 * Flag 1 marks a visited variable. Linked internal variables become roots when subtrees are
	 * on.
	 */
	private void prepareLink_rec(FTVariableAbstract ftVar, Set<FTVariableAbstract> topVars) {
		if (ftVar.getFlags() > 0) {
			return;
		}
		ftVar.setFlags(1);

		// si on coupe les sous arbres, pas besoin d'aller plus loin
		if(!_bWithSubTree && !ftVar.isIntern())
			return;
		if(ftVar.getLink()!=null)
		{
			// sans les sous arbres, on doit arreter l'analyse !
			if(!_bWithSubTree)	
				return;
			// Sinon on y va, et ca sera declare comme une page dans le summary
			topVars.add(ftVar);
		}
		if(ftVar.getDefinition()!=null) {
			for(FTVariableAbstract ftChild:ftVar.getDefinition().getArgs()) {
				prepareLink_rec(ftChild, topVars);
			}
		}
	}

	/**
	 * Reaching a variable already marked 1 means it has more than one parent; a non-leaf one
	 * becomes its own page so it is drawn only once.
	 */
	private void prepareParent_rec(FTVariableAbstract ftVar, Set<FTVariableAbstract> topVars) {
		if (ftVar.getFlags() == 1) {
			ftVar.setFlags(2);
			if(!ftVar.isLeaf())
				topVars.add(ftVar);
			return;
		}
		if (ftVar.getFlags() > 0) {
			return;
		}
		ftVar.setFlags(1);
		// si on coupe les sous arbres, pas besoin d'aller plus loin
		if(!_bWithSubTree && !ftVar.isIntern())
			return;
		if(ftVar.getDefinition()!=null) {
			for(FTVariableAbstract ftChild:ftVar.getDefinition().getArgs()) {
				prepareParent_rec(ftChild, topVars);
			}
		}
	}

	private void prepareGSR_rec(FTVariableAbstract ftVar, Set<FTVariableAbstract> topVars) {
		if (ftVar.getFlags() > 0) {
			return;
		}
		ftVar.setFlags(1);
		// si on coupe les sous arbres, pas besoin d'aller plus loin
		if(!_bWithSubTree && !ftVar.isIntern())
			return;
		if(ftVar.getDefinition()!=null) {
			if(ftVar.getDefinition().isGSR())
				topVars.add(ftVar);
			for(FTVariableAbstract ftChild:ftVar.getDefinition().getArgs()) {
				prepareGSR_rec(ftChild, topVars);
			}
		}
	}

	private void prepareLimit_rec(FTVariableAbstract ftVar, int depth, Set<FTVariableAbstract> topVars) {
		// si on coupe les sous arbres, pas besoin d'aller plus loin
		if(!_bWithSubTree && !ftVar.isIntern())
			return;
		// Depth 0 is let through because the walk starts from roots that are flagged 2.
		if(ftVar.getFlags() > 1 && depth != 0) {
			return;
		}
		// si cela depasse la limite on sort ses enfants
		if (depth == _limitDepth - 1) {
			if (!ftVar.isLeaf() && (_bWithSubTree || ftVar.getLink()==null))
				topVars.add(ftVar);
			depth = 0;
		}
		if(ftVar.getDefinition()!=null) {
			for(FTVariableAbstract ftChild:ftVar.getDefinition().getArgs()) {
				prepareLimit_rec(ftChild, depth+1, topVars);
			}
		}
	}

	
	/**
	 * Flag 3 marks a cut external variable, flag 2 a root already placed, and flag 1 any other
	 * visited node.
	 */
	private void prepareSort_rec(FTVariableAbstract ftVar, Set<FTVariableAbstract> topVars, Set<FTVariableAbstract> sortTopVars) {
		// si on coupe les sous arbres, pas besoin d'aller plus loin
		if(!_bWithSubTree && !ftVar.isIntern())	{
			// on met sort1 a echec
			ftVar.setFlags(3);
			return;
		}
		if (ftVar.getFlags() > 0) {
			return;
		}
		ftVar.setFlags(1);
		if (topVars.contains(ftVar)) 
		{
			sortTopVars.add(ftVar);
			ftVar.setFlags(2);
		}
		if (ftVar.getDefinition() != null) {
			for (FTVariableAbstract ftChild : ftVar.getDefinition().getArgs()) {
				prepareSort_rec(ftChild, topVars, sortTopVars);
			}
		}
	}
	
	public int getNumberOfPages() {
		return _pages.size();
	}
	
	private FGContent getContentAt(int idx)	{
		return _pages.get(idx).getContent();
	}

	// # POUR LESDIMaNSONS #
	public void preparePaint(Graphics2D g)	{
		// Sizes are computed from the last page to the first.
		for(int i=_pages.size()-1;i>=0;i--) {
			getContentAt(i).computeSize(g, _fgContext);
		}
	}
	
	public Dimension getSizeAt(int idx) {
		FGContent fgContent=getContentAt(idx);
		return new Dimension(fgContent.getWidth(), fgContent.getHeight());
	}

	// # POUR LA PAINT ALORS #
	public void paintAt(int idx,Graphics2D g) {
		FGContent fgContent=getContentAt(idx);
		fgContent.paint(g,_fgContext);
	}

	// # LES AXESSEURS
	public FTEquation getEquation() {
		return _ftEqu;
	}
	
	public FGPage getPageAt(int idx) {
		return _pages.get(idx);
	}
}
