package com.ralrolin.cecilia.plugin.mbsa.abc;

import com.ralrolin.cecilia.plugin.mbsa.viewer.DlgTargetsSelection;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetModel;
import com.ralrolin.cecilia.plugin.mbsa.viewer.TargetsPanel;

import java.awt.HeadlessException;
import java.awt.Window;

/**
 * Remplace la zone des cibles (TargetsPanel)
 */
public class DlgTargetsABCTree extends DlgTargetsSelection
{

	/**
	 * Target-selection dialog whose targets area is a TargetsABCTreePanel.
	 */
	public DlgTargetsABCTree(Window win, String title) throws HeadlessException
	{
		super(win, title);
	}

	/**
	 * Surcharge de cette méthode qui permet de modifier l'aspect de la fenetre
	 */
	@Override
	protected TargetsPanel createTargetPanel(TargetModel def, String title)
	{
		return new TargetsABCTreePanel(title, def);
	}

}
