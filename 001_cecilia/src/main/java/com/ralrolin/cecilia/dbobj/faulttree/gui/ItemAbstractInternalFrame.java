/*
 * A Swing internal frame that shows an item table model in a scrollable JTable below a button bar,
 * and prints it. build asks the subclass for the model and the table, then lays them out. It must
 * run before the button handler or print is used, because both read _modelTable and _table. The
 * fields button edits a copy of the optional-field selections and applies them back only when
 * confirmed. Printing swaps in the print field set, exports the table to a scribe stream, restores
 * the on-screen fields and turns the stream into paged output.
 */
package com.ralrolin.cecilia.dbobj.faulttree.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldBoolean;
import com.ralrolin.cecilia.core.cecilia.pref.PrefFieldsFactory;
import com.ralrolin.cecilia.core.cecilia.print.ListProcessorJava;
import com.ralrolin.cecilia.core.cecilia.print.SrbInputStream;
import com.ralrolin.cecilia.dbobj.wrap.PageableThread;
import com.ralrolin.cecilia.main.cecilia.gui.CInternalFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class ItemAbstractInternalFrame<T> extends CInternalFrame
{
	private static Logger _LOG = Logger.getLogger(ItemAbstractInternalFrame.class.getPackage().getName());
	protected ItemAbstractTableModel<T> _modelTable;
	protected JTable                      _table;

	// Scroll pour le tableau
	protected JScrollPane _scrollTable;

	public ItemAbstractInternalFrame(String strTitle)
	{
		super(strTitle);
	}

	public ItemAbstractInternalFrame(ImageIcon icone, String strTitle)
	{
		super(icone, strTitle);
	}

	public ItemAbstractInternalFrame(ImageIcon icone, String iconeLabel,
			String strTitle)
	{
		super(icone, iconeLabel, strTitle);
	}

	protected abstract ItemAbstractTableModel<T> createModel();
	protected abstract JTable createTable(ItemAbstractTableModel<T> model);

	protected void build()
	{
		_modelTable =  createModel();
		_table = createTable(_modelTable);
		// With auto-resize off, columns keep their preferred widths and the scroll pane shows a
		// horizontal scrollbar instead of squeezing them into the viewport.
		_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// ********** ON ATTAQUE LA FEN GLOBALE
		getContentPane().setLayout(new GridBagLayout());
		// ********** 1_ Panel principal
		JPanel panelList = new JPanel(new GridBagLayout());
		panelList.setBorder(BorderFactory.createEtchedBorder());
		{
			// Panel bouton
			JPanel buttonsPanel = createButtonsPanel();
			panelList.add(buttonsPanel,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));
			// Tableau scrollable
			_scrollTable = new JScrollPane(_table);

			panelList.add(_scrollTable, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 10, 10, 10), 0, 0));
		}

		getContentPane().add(panelList,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));

		pack();
		setResizable(true);
	}

	protected JPanel createButtonsPanel()
	{
		JPanel panelButtons = new JPanel(new GridBagLayout());
		int idxX = 0;
		// The empty label has weightx 1.0 and takes all spare width, which pushes the fields
		// button to the right edge.
		JLabel glue = new JLabel(); // GLUE
		panelButtons.add(glue,
				new GridBagConstraints(idxX++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
		// Bouton des champs optionnels
		JButton fieldsDlg = new JButton(ResMsgVoc.getString("VOC_FIELDS"));
		panelButtons.add(fieldsDlg,
				new GridBagConstraints(idxX++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));

		fieldsDlg.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The dialog works on a clone, so cancelling leaves the live selections untouched;
				// copySelected writes them back only after confirmation, and its result is used as
				// the change flag.
				List<PrefFieldBoolean> originItems = _modelTable.getColumnModel().getOptionnalFields();
				List<PrefFieldBoolean> copyItems = PrefFieldsFactory.clone(originItems);
				if (!PrefFieldsFactory.displayDlgChangeFields(_table, copyItems))
				{
					return;
				}
				boolean change = PrefFieldsFactory.copySelected(copyItems, originItems);
				// Filter indexes are rebuilt before refresh(false, true) fires the header-only
				// event, so the new header is built from the new visible column set.
				if (change)
				{
					// RaZ de l'index des filtres
					_modelTable.getColumnModel().resetFilterIndexes();
					// Rafraichissement en cours
					_modelTable.refresh(false, true);
				}

			}
		});

		return panelButtons;
	}

	public abstract List<PrefFieldBoolean> getPrintExportOptionnalFields();
	public abstract PageFormat getDefaultPageFormat();

	protected Pageable createPageable()
	{
		// Essai de calculer le nombre de pages (meme pas forcement cela si c'est trop long)
		PageableThread thread = new PageableThread(this)
		{

			@Override
			protected Pageable doCreatePageable()
			{
				PageFormat format = getDefaultPageFormat();
				ListProcessorJava printable = null;

				// Utilise les options d'impression pour exporter puis reprendre la fen selectionner par l'utilisateur
				List<PrefFieldBoolean> listPrefs = getPrintExportOptionnalFields();
				SrbInputStream scribe = new SrbInputStream("");
				// The on-screen field set is saved here, and the finally block puts it back
				// whether the export succeeds or throws, so the visible columns are not left
				// showing the print set.
				List<PrefFieldBoolean> currentPrefs = _modelTable.getColumnModel().getOptionnalFields();
				try
				{
					_modelTable.getColumnModel().setOptionnalFields(listPrefs);
					_modelTable.exportToScribeFile(scribe, _table);
				}
				catch (IOException err)
				{
					_LOG.log(Level.WARNING,
							"Exception lors de l'impression de la vue en cours : " + getDBFolder(),
							err);
					// On an export failure no pageable is produced; the finally block still
					// restores the fields and closes the scribe.
					return null;
				}
				finally
				{
					_modelTable.getColumnModel().setOptionnalFields(currentPrefs);
					scribe.close();
				}
				// The exported scribe content is processed and split into pages for the default
				// page format.
				printable = new ListProcessorJava(scribe);
				printable.processScribeFile();
				printable.computePageCount(format);
				return printable;
			}

		};
		thread.realiseDo();

		return thread.getPageable();
	}

	@Override
	public boolean print()
	{
		// Returns true when the job prints and also when the user cancels the dialog. It returns
		// false after a PrinterException, logged at FINE, or after any other Throwable, logged at
		// WARNING, including one raised while building the pageable.
		PrinterJob job = PrinterJob.getPrinterJob();
		try
		{
			job.setPageable(createPageable());
			if (job.printDialog())
			{
				try
				{
					job.print();
					return true;
				}
				catch (PrinterException e)
				{
					_LOG.log(Level.FINE,
							"Probleme d'impression de la vue en cours : " + getDBFolder(),
							e);
				}
			}
			else
			{
				// Annulation
				return true;
			}
		}
		catch (Throwable th)
		{
			_LOG.log(Level.WARNING,
					"Exception lors de l'impression de la vue en cours : " + getDBFolder(),
					th);
		}
		return false;
	}

}
