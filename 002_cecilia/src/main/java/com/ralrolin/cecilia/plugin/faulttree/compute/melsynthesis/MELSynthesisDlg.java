/*
 * Shows a non-modal dialog whose central table holds the chosen folders; once validated with at
 * least one folder, it passes those folders to a MELSynthesisGenerator run through a CThread. The
 * folder list is kept only by the table component, so getFolders reads it anew at each call.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.melsynthesis;

import com.ralrolin.cecilia.core.cecilia.action.CThread;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;

import java.awt.BorderLayout;
import java.util.List;

public class MELSynthesisDlg extends JDialogCecilia
{
	private MELSynthesisTableFolder _tableFolder;

	private Plugable _launcher;

	private CeciliaAppl _appl;

	public MELSynthesisDlg(Plugable launcher, List<DBFolder> folders)
	{
		// The final false argument makes the dialog non-modal.
		super(((CeciliaAppl) launcher.getAppl()).getTopWindow(), ResCompute.getString("MSG_MEL_SYNTHESIS_TITLE"),
				false);
		_launcher = launcher;
		_appl = (CeciliaAppl) launcher.getAppl();
		_tableFolder = new MELSynthesisTableFolder(_appl, this, folders);

		getContentPane().add(_tableFolder, BorderLayout.CENTER);
		getContentPane().add(createButPanel(), BorderLayout.SOUTH);

		setIconImage(ResIcoCompute.getImageIcon("PLUGIN_SYNTHESE").getImage());
		pack();
		setLocationRelativeTo(_appl.getTopWindow());
	}

	public List<DBFolder> getFolders()
	{
		return _tableFolder.getFolders();
	}

	@Override
	protected boolean verifyParameters()
	{
		 List<DBFolder> folders = getFolders();
		 // A null or empty folder list makes verification fail.
		 if (folders == null || folders.isEmpty())
			 return false;
		 return true;
	}
	
	@Override
	protected void validDialog()
	{
		super.validDialog();
		// The generation starts only when getResult reports true after the parent's validation.
		if (getResult())
		{
			CThread thread = new CThread(this)
			{
				@Override
				protected void firstDo()
				{
					// The generator reads the folders at run time, when realiseDo triggers
					// firstDo.
					MELSynthesisGenerator generator = new MELSynthesisGenerator(_launcher, _appl.getTopWindow());
					generator.run(getFolders());
				}
			};
			thread.realiseDo();
		}
	}
}
