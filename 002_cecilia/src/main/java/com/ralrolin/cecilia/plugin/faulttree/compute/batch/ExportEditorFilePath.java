/*
 * Lets a table cell pick a save file on double-click, with one object acting as both the cell's
 * renderer and its editor. getTableCellEditorComponent prepares a reused JFileChooser and returns
 * the normally rendered cell. shouldSelectCell then queues the save dialog on the event queue.
 * Approval fires editingStopped, so the table reads getCellEditorValue, and any other outcome
 * fires editingCanceled. The last directory used is stored in the plugable option
 * plugable.option.path and reused for the next chooser.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Editor pour selectionner le fichier pour le dossier à exporter
 */
@SuppressWarnings("serial")
public class ExportEditorFilePath extends DefaultTableCellRenderer implements TableCellEditor {
	
	/**
	 * A file filter that also supplies the extension appended to names it rejects.
	 */
	public abstract static class ExtendedFileFilter extends FileFilter {
		public abstract String getDefaultExtension();
	}
	Plugable _plugable;
	/**
	 * Kept so that the dialog queued in shouldSelectCell has a parent component.
	 */
	JTable _lastTable;
	/**
	 * File chooser dialog.
	 */
	JFileChooser _dlgFile;
	
	ExtendedFileFilter _fileFilter;
	
	/**
	 * Create the open file dialog.
	 */
	protected void createFileChooser() {
		// The chooser is built once and reused; each later call only refreshes its directory and
		// filter.
		if(_dlgFile == null) {
			_dlgFile = new JFileChooser();
			_dlgFile.setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		
		// Starts in the directory stored by getCellEditorValue, or in the working directory "."
		// when no option is set.
		_dlgFile.setCurrentDirectory(new File(PlugableUtility.getStrOpt(_plugable, "plugable.option.path", ".")));
		_dlgFile.addChoosableFileFilter(_fileFilter);
		_dlgFile.setFileFilter(_fileFilter);
	}
	

	/**
	 * Constructeur
	 * @param plugable
	 */
	public ExportEditorFilePath(Plugable plugable, ExtendedFileFilter fileFilter) {
		super();
		
		_plugable = plugable ;
		_fileFilter = fileFilter;
	}


	// -------------------------------------------------------------------------------------
	// | 
	// | Cell editor management
	// | 
	// -------------------------------------------------------------------------------------


	/**
	 * 
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		createFileChooser();
		// Cell values must be a File or null; any other type throws ClassCastException.
		File file = (File)value;
		
		// A null value replaces the previous selection with an empty-named file.
		if(file != null)
			_dlgFile.setSelectedFile(file);
		else
			_dlgFile.setSelectedFile(new File(""));
		
		_lastTable = table;
		
		_dlgFile.setAccessory(getAccessory());
		
		Rectangle rect = table.getCellRect(row, column, false);
		
		Point pt = new Point(rect.x, rect.y);
		
		SwingUtilities.convertPointToScreen(pt, table);
		// bug in jfilechooser => size is not yet computed so the return value
		// of the method is just 0
		Dimension size = _dlgFile.getSize();
		// Centres the chooser on the cell in screen coordinates. With a zero size this is just the
		// cell centre, e.g. a cell at screen (100, 200) sized 80x20 gives (140, 210).
		_dlgFile.setLocation(pt.x + (rect.width-size.width)/2, pt.y + (rect.height-size.height)/2);
		
		// The cell keeps its rendered look, drawn with focus, because the actual choice happens in
		// the dialog.
		return getTableCellRendererComponent(table, value, isSelected, true, row, column);
	}



	// -------------------------------------------------------------------------------------
	// | 
	// | Cell editor management
	// | 
	// -------------------------------------------------------------------------------------

	/**
	 * Nothing to do.
	 */
	public void cancelCellEditing() {
	}

	/**
	 *
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	public boolean stopCellEditing() {
		// Stopping is always accepted.
		return true;
	}

	
	public Object getCellEditorValue() {
		// The chooser is still null only if no edit has started yet.
		if(_dlgFile != null) {
			File select = _dlgFile.getSelectedFile();
			// A file the filter rejects is returned with the default extension appended, e.g. out
			// with .csv becomes out.csv, and the stored directory is left unchanged in that case.
			if(!_fileFilter.accept(select))
				return new File(select.getPath() + _fileFilter.getDefaultExtension());
			
			// Only an accepted file records its parent directory for the next chooser.
			_plugable.setOption("plugable.option.path", select.getParent());
			
			return select;
		}
		
		return null;
	}


	
	public boolean isCellEditable(EventObject anEvent) {
		if(anEvent instanceof MouseEvent) {
			// Only a double-click (two or more clicks) starts editing; single clicks and keys
			// never do.
			if(((MouseEvent)anEvent).getClickCount() >= 2)
				return true;
		}
		
		return false;
	}
	
	
	public boolean shouldSelectCell(EventObject anEvent) {
		// Showing the modal dialog later lets this method return and the table finish starting the
		// edit; the dialog's result then stops or cancels that edit.
		EventQueue.invokeLater(new Runnable() {
			
			public void run() {
				if(_dlgFile.showSaveDialog(_lastTable) == JFileChooser.APPROVE_OPTION)
					fireEditionStopped();
				else
					fireEditionCanceled();
			}
		});
		
		return true;
	}


	// --------------------------------------------------------------------------------------------
	// | 
	// | Listener management
	// | 
	// --------------------------------------------------------------------------------------------

	private  EventListenerList _listeners = new EventListenerList();
	/**
	 * A single event object, with this editor as its source, is reused for every notification.
	 */
	private ChangeEvent _evt = new ChangeEvent(this);


	/**
	 * Add a listener to the object.
	 * @param l listener.
	 */
	public void addCellEditorListener(CellEditorListener l) {
		_listeners.add(CellEditorListener.class,l);	
	}

	/**
	 * Remove a listener to the object.
	 * @param l listener.
	 */
	public void removeCellEditorListener(CellEditorListener l) {
		_listeners.remove(CellEditorListener.class,l);	
	}

	/**
	 * Notify the listener that edition is stopped.
	 */
	protected void fireEditionStopped() {
		Object listeners[] = _listeners.getListenerList();

		// EventListenerList stores class and listener pairs, so the loop steps by two and reads
		// the listener at i+1, notifying the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			((CellEditorListener) listeners[i + 1]).editingStopped(_evt);
		}
	}

	/**
	 * Notify the listener that edition is canceled.
	 */
	protected void fireEditionCanceled() {
		Object listeners[] = _listeners.getListenerList();

		// Same pair walk as fireEditionStopped, but reports a cancellation.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			((CellEditorListener) listeners[i + 1]).editingCanceled(_evt);
		}
	}
	/**
	 *	Create a label accessory for the file chooser.
	 * 
	 * @return label accessory for the file chooser.
	 */
	private final JLabel getAccessory() {
		
		return new JLabel(ResCompute.getString("BATCH_EXPORT_LABEL_JFILECHOOSER"));
	}
}
