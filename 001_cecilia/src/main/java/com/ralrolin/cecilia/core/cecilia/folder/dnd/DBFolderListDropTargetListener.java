/*
 * Base drop-target listener that takes only transfers offering the DBFolderList flavour with the
 * move bit in the drop action, and leaves the subclass to judge the list and perform the drop. On
 * drag enter and on action change the same check runs, and the drag is rejected if it fails. On
 * drop the check runs again; the drop is then accepted as a move, the list is read and handed to
 * dropDnD with the cursor point, and the outcome is reported through dropComplete. Subclasses
 * supply isDnDAcceptable and dropDnD.
 */
package com.ralrolin.cecilia.core.cecilia.folder.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class DBFolderListDropTargetListener extends DropTargetAdapter
{
    private static Logger _LOG = Logger.getLogger(DBFolderListDropTargetListener.class.getPackage().getName());

    Component _component ;

    public DBFolderListDropTargetListener(Component component)
    {
        _component = component ;
    }
    
    /**
     * Subclass decision on whether this target takes the given folder list; reached on drag enter,
     * on action change and on drop.
     */
    protected abstract boolean isDnDAcceptable(DBFolderList dropList) ;

    /**
     * The drop action is a bit set: ACTION_COPY alone fails the test, while ACTION_COPY_OR_MOVE
     * passes it. A failure to read the data as a DBFolderList counts as not acceptable rather than
     * being thrown.
     */
    protected boolean isDropAcceptable(int dropAction, Transferable transferable)
    {
        if ((dropAction & DnDConstants.ACTION_MOVE) == 0) return false ;
        try 
        {
            DBFolderList dataDnD = (DBFolderList)transferable.getTransferData(DBFolderListTransferable.DB_FLAVOR) ;
            return(isDnDAcceptable(dataDnD));
        }
        catch (UnsupportedFlavorException | IOException e)
        {
            return false ;
        }           
    }

    protected boolean isDragAcceptable(DropTargetDragEvent event)
    {
        if (event.isDataFlavorSupported(DBFolderListTransferable.DB_FLAVOR))
        {
            return isDropAcceptable(event.getDropAction(), event.getTransferable()) ;
        }
        return false ;
    }

    protected boolean isDropAcceptable(DropTargetDropEvent event)
    {
        if (event.isDataFlavorSupported(DBFolderListTransferable.DB_FLAVOR))
        {
            return isDropAcceptable(event.getDropAction(), event.getTransferable()) ;
        }
        return false ;
    }

    @Override
    public void dragEnter(DropTargetDragEvent event)
    {
        if (!isDragAcceptable(event)) 
        {
            event.rejectDrag();
            return;
        }
        _LOG.finest("BatchPanel.BatchDropTarget.dragEnter") ;
    }

    /**
     * No check runs while the cursor moves over the target; acceptance is decided on enter, on
     * action change and on drop.
     */
    @Override
    public void dragOver(DropTargetDragEvent event)
    {
    }

    @Override
    public void dragExit(DropTargetEvent event)
    {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent event)
    {
        if (!isDragAcceptable(event)) 
        {
            event.rejectDrag();
            return;
        }
    }

    @Override
    public void drop(DropTargetDropEvent event)
    {
        if (!isDropAcceptable(event))
        {
            event.rejectDrop();
            return;
        }

        _LOG.finest("BatchPanel.BatchDropTarget.drop") ;

        try
        {
            // The drop is accepted before its data is read, as the AWT drop protocol expects.
            // dropComplete is then sent on both the success path and the error paths, so the drag
            // source always learns the result.
            event.acceptDrop(DnDConstants.ACTION_MOVE);
            Transferable transferable = event.getTransferable();
            DBFolderList dataDnD = (DBFolderList)transferable.getTransferData(DBFolderListTransferable.DB_FLAVOR) ;
            dropDnD(dataDnD, event.getLocation()) ;
            event.dropComplete(true);
        }
        catch (IOException e)
        {
            _LOG.log(Level.WARNING, "Drag'n Drop error", e) ;
            event.dropComplete(false);
            return;
        }
        catch (UnsupportedFlavorException e)
        {
            _LOG.log(Level.WARNING, "Drag'n Drop error", e) ;
            event.dropComplete(false);
            return;
        }
    }
    
    /**
     * Receives the extracted list and the cursor location in the target component's coordinates.
     * It runs after acceptDrop and before dropComplete(true).
     */
    protected abstract void dropDnD(DBFolderList dropList, Point location) ;
}
