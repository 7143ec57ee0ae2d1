/*
 * Modal-style editor dialog that places the given LawPanel above the standard button row and, when
 * its buttons ask for verification, hands the check to the panel's validateParams with the stored
 * parameter type. The two-argument constructor builds everything and leaves the type null; the
 * three-argument one builds first, then records the type.
 */
package com.ralrolin.cecilia.dbobj.general.law.gui;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.law.ResLaw;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;

import java.awt.BorderLayout;
import java.awt.Window;

/** the <code>LawDialog</code> propose to edit parameter or law.
 */
public class LawDialog extends JDialogCecilia
{
    LawPanel _panel;
    TypeParam _dbParamType = null;

    public LawDialog( Window dlg, LawPanel panel, TypeParam type)
    {
	// The layout is finished before the type is stored, which is enough because the type is only
	// read later in verifyParameters.
	this( dlg, panel);
	_dbParamType = type;
    }

    public LawDialog( Window dlg, LawPanel panel)
    {
	super( dlg, true);

	setTitle(ResLaw.getString("TITLE_LAW"));

	_panel = panel;
	init();

	getContentPane().setLayout( new BorderLayout());
	getContentPane().add( _panel, BorderLayout.CENTER);
	getContentPane().add( createButPanel(), BorderLayout.SOUTH);

	pack();

	// Centres on the top-level window that owns the given parent.
	setLocationRelativeTo( JOptionCecilia.getTopContainerOf( dlg));
    }

    @Override
    protected boolean verifyParameters()
    {
	return _panel.validateParams( _dbParamType);
    }
}
