package com.ralrolin.cecilia.dbobj.faulttree.ft.gui.actions;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.cecilia.action.CCmdFolder;
import com.ralrolin.cecilia.core.cecilia.action.UndoItem;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedException;
import com.ralrolin.cecilia.dbobj.demo.DemoLimitedFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.FTEquation;
import com.ralrolin.cecilia.dbobj.faulttree.ft.gui.FTEquationFrame;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.EventQueue;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Abstract command specific to the {@link FTEquation} operations. 
 */
public abstract class FTCmd
    extends CCmdFolder
    implements UndoItem
{
    /**
     * Creates a new command for the FTEquation.
     * 
     * @param source
     *            the source for the command
     * @param folderSource
     *            the {@link FTEquationFrame} that launches the command
     */
    public FTCmd( CeciliaAppl source, FTEquationFrame folderSource )
    {
        super( source, folderSource, folderSource != null ? folderSource.getDBFolder(  ) : null );
        _frame        = folderSource;
        // The frame is dereferenced here, so a null folderSource, though handled in the super
        // call, throws a NullPointerException.
        _ftEquation = _frame.getDBWrap();
    }

    /**
     * Nothing is done in default implementation.
     * 
     * @return true
     */
    @Override
	protected boolean prepareDo(  )
    {
        return true;
    }

    /**
     * Gets the {@link CeciliaAppl} associated to the command.
     * 
     * @return the application
     */
    @Override
    protected CeciliaAppl getAppl(  )
    {
        return ( CeciliaAppl ) super.getAppl(  );
    }

    /**
     * Method to get the {@link FTEquationFrame} associated to the command.
     * 
     * @return the folder frame
     */
    @Override
    protected FTEquationFrame getSource(  )
    {
        return _frame;
    }

    /**
     * debugTrace is used for debug, and displays some information on the command.
     * 
     * @param out the StringBuilder is displayed an debug output
     */
    @Override
    public void debugTrace( StringBuilder out )
    {
        out.append( getClass(  ).getSimpleName(  ) );
    }

    // FTUtil..............................................................................................//
    FTUtilCmdChangeDSFConfig _utilDSFConfig = null;

    /**
     * Prepares a change of the DsfConfiguration when forced, and keeps it for later redo and undo.
     * 
     * @param force {@code true} to prepare the change
     * @return {@code true} if the change has been prepared
     */
    protected boolean prepareChangeDSFConfig( boolean force )
    {
        // Only a forced call builds the helper. It is kept only if its prepareDo succeeds, so redo
        // and undo become no-ops otherwise.
        if ( force )
        {
            FTUtilCmdChangeDSFConfig utilDSFConfig = new FTUtilCmdChangeDSFConfig( _ftEquation, getAppl(  ).getDAOFactory(  ) );

            if ( utilDSFConfig.prepareDo(  ) )
            {
                _utilDSFConfig = utilDSFConfig;

                return true;
            }
        }

        return false;
    }

    /**
     * Redo instantiation based on the first recorded DsfConfiguration.
     */
    public void redoChangeDSFConfig(  )
    {
        if ( _utilDSFConfig != null )
        {
            _utilDSFConfig.redo(  );
        }
    }

    /**
     * Undo instantiation based on the first recorded DsfConfiguration.
     */
    public void undoChangeDSFConfig(  )
    {
        if ( _utilDSFConfig != null )
        {
            _utilDSFConfig.undo(  );
        }
    }

    // FTUtil..............................................................................................//
    /**
     * Instantiates the attached {@link FTEquation}. On failure, switches it to manual instantiation and shows an
     * error message.
     * 
     * @param afterChangeDefinition {@code true} to instantiate the {@link FTEquation} only after the modification of
     *            user definitions
     * @return the result of the method called on the {@link FTEquation}
     */
    protected boolean verifyInstanciate( boolean afterChangeDefinition )
    {
        boolean result = false;

        if ( afterChangeDefinition )
        {
            result = _ftEquation.instanciateAfterChangeDefinition( getAppl(  ).getDBUser(  ) );
        }
        else
        {
            result = _ftEquation.instanciate( true, getAppl(  ).getDBUser(  ) );
        }

        // On a failed instantiation the equation switches to manual instantiation, and the error
        // dialog is deferred to the event queue so it does not block the current command.
        if ( !result )
        {
            _ftEquation.setManuelInstanciate( true );
            EventQueue.invokeLater( new Run(  ) );
        }

        return result;
    }

    private class Run
        implements Runnable
    {
        @Override
		public void run(  )
        {
            JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( getSource(  ) ), 
            							ResMsgArbor.getString( "FT_INSTANCIATE_MSG" ), 
            							JOptionCecilia.getTopTitleOf( getSource(  ) ), 
            							JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * {@inheritDoc}
     * Called to execute the command, and demo manager too
     */
    @Override
	public boolean realiseDo(  )
    {
        boolean result = super.realiseDo(  );

        // In the demo edition, a model over its limits has its last command undone right after
        // execution. A limit check failure still returns the result of super.realiseDo.
        if ( ConfigManager.getVersion(  ) == ConfigManager.TypeVersion.DEMO )
        {
            try
            {
                ( ( DemoLimitedFactory ) getAppl(  ).getDAOFactory(  ) ).verifyModelLimits( _ftEquation );
            }
            catch ( DemoLimitedException e )
            {
                _LOG.info( "DemoLimited " + e.toString(  ) );

                if ( _ftEquation.getUndoManager().undoable(  ) )
                {
                    // The last undo entry is expected to be this command. If it is another one,
                    // that is logged as severe, and the removed command is undone anyway.
                    UndoItem cmd = _ftEquation.getUndoManager().removeLastCmd(  );

                    if ( cmd != this )
                    {
                        _LOG.severe( "DemoVersion: FautTree undo with another cmd" );
                    }

                    cmd.undo(  );
                }

                JOptionPane.showMessageDialog( _frame, ResMsgArbor.getString( "DEMO_TREE" ), JOptionCecilia.getTopTitleOf( _frame ), JOptionPane.ERROR_MESSAGE );
            }
        }

        return result;
    }

    FTEquationFrame _frame;
    FTEquation              _ftEquation;
    private static Logger     _LOG = Logger.getLogger( FTCmd.class.getPackage(  ).getName(  ) );
}
