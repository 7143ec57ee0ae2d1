/*
 * Backs a four-column Swing table that lists the sequences of a SeqSet against the current
 * simulation history, and lets the user fire the next event of a selected sequence. A stepper
 * arrives through the ViewListener callbacks and a set through setSeqSet. Counts, rows and cells
 * are returned only while both are present; otherwise counts are 0 and cells null. Each change of
 * either re-plugs the set into the stepper, recomputes the current sequence and calls changeModel
 * on registered listeners, while a history change calls changeState instead. connectTable must run
 * before a stepper and a set are both present, since recomputing the current sequence reads and
 * restores the connected table's selection.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.seq;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewEvent;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStep;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class SeqSetModelTable extends AbstractTableModel implements ViewListener
{
	private static Logger _LOG = Logger.getLogger(SeqSetModelTable.class
			.getPackage().getName());
    private SimStepper _stepper;
    private SeqSet     _set;

    public SeqSetModelTable()
    {
        _stepper = null;
        _set     = null;
        _unknowEvts = new HashSet<String>();
	} 


    /**
     * Only a SimStepper is kept. Any other value, including null, drops the held stepper, and the
     * table is told its data changed only if a stepper was held before. Dropping the stepper
     * neither notifies SeqSetModelListeners nor clears the unknown-event set.
     */
    protected void setStepper(ViewStepper vwStep)
    {
    	if( (vwStep != null) && (vwStep instanceof SimStepper) ) {
    	  _stepper = (SimStepper) vwStep;
    		refreshModel();
    	} else {
    		if(_stepper != null) {
    			_stepper = null;
    			fireTableDataChanged();
    		}
    	}
    }
    /**
     * The unknown-event set is cleared first so that it holds only what plugWithStepper adds for
     * the new pairing. Listeners are notified even when the stepper or the set is missing, so
     * their labels fall back to the zero counts.
     */
    private void refreshModel()
    {
            _unknowEvts.clear();
    		if((_stepper != null) && (_set != null)) {
				_set.plugWithStepper(_stepper, _unknowEvts);
				changeCurrentSequence();
    		}
        for(SeqSetModelListener listener : _listeners) 
            listener.changeModel();
    }
    
    /**
     * Called in registration order, with changeModel from refreshModel and changeState from
     * altaOtherUpdate.
     */
    List<SeqSetModelListener> _listeners = new ArrayList<SeqSetModelListener>();

    public void addViewerModelListener(SeqSetModelListener  listener)
    {
        _listeners.add(listener);
    }

   
    /**
     * This counter and the three below return 0 unless both a stepper and a set are present, so
     * the counter labels read 0/0 before a file is loaded.
     */
    public int getSeqNumber()
    {
        return ((_stepper != null) && (_set != null)) ? _set.getSeqNumber() : 0;
    }

    public int getCurrentSeqNumber()
    {
        return ((_stepper != null) && (_set != null))? _set.getCurrentSeqNumber() : 0;
    }

    
    public int getSeqErreur()
    {
        return ((_stepper != null) && (_set != null))? _set.getSeqErreur() : 0;
    }

    
    public int getCurrentSeqErreur()
    {
        return ((_stepper != null) && (_set != null))? _set.getCurrentSeqErreur() : 0;
    }

   
    
    /**
     * A null set makes every count and row fall back to 0 through the guards. A non-null set is
     * plugged at once into a stepper that is already held.
     */
    protected void setSeqSet(SeqSet set)
    {
       _set = set;
       refreshModel();
    }
    
    // Outil de gestion externe
    
    private Set<String> _unknowEvts;

    public Set<String> getUnknowEvents()
    {
        return _unknowEvts;
    }
    
    /**
     * Builds the history as the final name of each step's transition, in history order; three
     * steps give a three-element array. It returns null when the stepper or the set is missing, or
     * as soon as a step has no transition. The iterator must yield at least getNbrStep steps.
     */
    String[] getCurrentHistory()
    {
        if( (_stepper != null) && (_set != null) ) {
            final int nbrStep = _stepper.getNbrStep();
            final String[] seq = new String[nbrStep];
            Iterator<ViewStep> iter = _stepper.getViewHisto().iterator();
            for(int i=0;i<nbrStep;i++) {
                ViewTransition tr = iter.next().getTransition();
                if(tr == null) return null;
                seq[i] = tr.getFinalName();
            }
            return seq;
        } else { 
          return null;
        }
    }
		
        
    // -------------------------------------------------------------------------
    // AbstractTableModel's methods 
	// -------------------------------------------------------------------------


    @Override
	public int getRowCount() {
        return ((_stepper != null) && (_set != null))? _set.getSeqCount() : 0;
    }

    @Override
	public Object getValueAt(int row, int column)
    {
        if( (_stepper == null) || (_set == null) ) return null;

        // Column 1 ignores the row and shows the same getPrevious value on every line. Any index
        // outside 0 to 3, such as the -1 passed by changeCurrentSequence, returns the whole
        // SeqNode of that row.
        switch( column)
        {
        case 0: return _set.getSeqAt(row).getIdx();
        case 1: return _set.getPrevious();
        case 2: return _set.getNextAt(row);
        case 3: return _set.getLastAt(row);
        default: return _set.getSeqAt(row);
        }        
    }

    @Override
	public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
	public void setValueAt(Object value, int row, int column) {
    }

    @Override
	public int getColumnCount() { return 4; }

    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
         case 0: return ResMsgSimul.getString("PAN_SEQSET_IDX");
         case 1: return ResMsgSimul.getString("PAN_SEQSET_PREVIOUS");
         case 2: return ResMsgSimul.getString("PAN_SEQSET_CURRENT");
                     
         case 3:  return ResMsgSimul.getString("PAN_SEQSET_NEXT");    
         default: return "<Error>";
        }
    }
    
    /**
     * Preferred widths that TabSequences applies to each column when it builds the column model;
     * any index outside 0 to 3 gets 1.
     */
    public int getColumnWidth(int column)
    {
        switch(column)
        {
         case 0: return 500;
         case 1: return 2500;
         case 2: return 4000;
         case 3: return 7000;
         default: return 1;
        }
    }

    /**
     * Drives renderer choice, because connectTable registers one renderer per class. Column 0 uses
     * the Integer renderer, column 2 the SeqNode renderer, and columns 1, 3 and any other index
     * the String renderer.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Class getColumnClass(int column)
	{
        switch(column)
        {
         case 0: return Integer.class;
         case 1: return String.class;
         case 2: return SeqNode.class;
         case 3: return String.class;
         default: return String.class;
        }
    }

    //--------------------------------------------------------------------------
    // ViewListener's methods
	//--------------------------------------------------------------------------

    @Override
	public void altaModelChanged(ViewStepper vwStep)
	{
        setStepper(vwStep);
    }

    @Override
	public void altaTransitionUpdate(ViewTransition tr)
	{ // DO NOTHING
    }

    @Override
	public void altaStateUpdate(ViewVariable state)
	{ // DO NOTHING
    }

    @Override
	public void altaFlowUpdate(ViewVariable flow)
	{ // DO NOTHING
    }

    /**
     * Only type 3 is handled. It recomputes the current sequence and sends changeState rather than
     * changeModel, because the pairing of set and stepper is unchanged.
     */
    @Override
	public void altaOtherUpdate(int type, Object data)
    { 
        // 3: history changed
        if(type != 3) return;
        if( (_stepper == null) || (_set == null) ) return;
        
        changeCurrentSequence();
        for(SeqSetModelListener listener : _listeners) 
            listener.changeState();
    }

    /**
     * Selected row index, or -1 when nothing is selected or after changeCurrentSequence resets it;
     * written by the selection listener installed in connectTable.
     */
    private int _seqSelect = -1;
    private JTable _connectTable;

    /**
     * Installs the three renderers and forces single selection. A space key press or a left
     * double-click then fires the selected sequence's next event, with trace false so the
     * non-deterministic-transition warning is not logged.
     */
    public void connectTable(JTable table)
    {
        _connectTable = table;
        _connectTable.setDefaultRenderer(SeqNode.class, new TableRendererSeqNode());
        _connectTable.setDefaultRenderer(Integer.class, new TableRendererSeqInteger());
        _connectTable.setDefaultRenderer(String.class, new TableRendererSeqString());
        
        _connectTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _connectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
	        {
	            @Override
				public void valueChanged(ListSelectionEvent e)
	            {
	                // Skips intermediate events of a drag so only the settled selection is stored;
	                // an empty selection stores -1.
	                if (e.getValueIsAdjusting()) return;
	                            
	                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	                int idx = -1;
	                if (!lsm.isSelectionEmpty())
	                    idx = lsm.getMinSelectionIndex();
	                _seqSelect = idx;
	            }
	        });
        
        _connectTable.addKeyListener(new KeyAdapter()  {
            @Override
			public void keyPressed(KeyEvent evt) {
            	if(evt.getKeyCode() != KeyEvent.VK_SPACE) return;
            	if(_seqSelect < 0) return;
            	
            	triggerFollowing(_seqSelect, false);
            }
        });
        
        _connectTable.addMouseListener(new MouseAdapter()
	        {
	            public void mouseClicked(MouseEvent e)
	            {
	                if (e.getClickCount() != 2)                return;
	                if (!SwingUtilities.isLeftMouseButton(e))  return;
                    if(_seqSelect < 0) return;
                    
                    triggerFollowing(_seqSelect, false);
	            }
	    });    
    }
    
    /**
     * Remembers the selected SeqNode, rebuilds the current sequence from history and refreshes the
     * table. It then reselects that node at its new index if the node still begins with the
     * history. Reselecting goes through the selection listener, which sets _seqSelect again;
     * otherwise it stays at -1.
     */
    void changeCurrentSequence()
    {
        SeqNode nodeSelect = null;
        int idx = _connectTable.getSelectedRow();
        // JTable passes a negative column index through unchanged, so -1 reaches the model's
        // default branch and yields the node itself.
        if(idx != -1) nodeSelect = (SeqNode) _connectTable.getValueAt(idx, -1);
        
        _seqSelect = -1;
        String[] seq = getCurrentHistory();
        // seq is null here when any history step lacks a transition, and is passed on as is.
        _set.defineSelectSeq(seq, _stepper);
        fireTableDataChanged();

        if( (nodeSelect != null) && nodeSelect.beginWith(seq))
        {
            idx = _set.indexOf(nodeSelect);
            if( idx >= 0) 
                _connectTable.setRowSelectionInterval(idx,idx);
        }
    }
    
    /**
     * Checks the same conditions triggerFollowing tests before it looks up the event: a selection
     * exists, the next node has exactly one fireable transition, and the selected sequence is not
     * in error. TabSequences uses the result to enable its fire button.
     */
    public boolean isSelectFireable()
    {
    	if( (_stepper == null) || (_set == null) ) return false;
    	if(_seqSelect < 0) return false;

    	SeqNode following = _set.getNextAt(_seqSelect);
    	if(following == null) return false;
    	if(following.getNbrFireable() !=  1) return false;
    	
        SeqNode seq = _set.getSeqAt(_seqSelect);
        if(seq.isError()) return false;
        
        return true;
    }

    public void fireSelected()
    {
    	triggerFollowing(_seqSelect, true);
    }
    
    /**
     * Looks up the stepper event named by the next node and goes forward on the first valid
     * transition; if no transition is valid, nothing happens. A count of fireable transitions
     * other than 1 is logged only when trace is true, but a sequence in error is always logged.
     * idx chooses the next node while the error check reads _seqSelect; every caller passes
     * _seqSelect.
     */
    private void triggerFollowing(int idx, boolean trace)
    {
    	if( (_stepper == null) || (_set == null) ) return;
    	
        if(_seqSelect < 0) return;

        SeqNode following = _set.getNextAt(idx);
        if(following == null) return;
        if(following.getNbrFireable() !=  1) {
        	if(trace) _LOG.log(Level.WARNING,"Trigger following sequence with no determinist transition [" + following.getName() + "] Nbr=[" + following.getNbrFireable() + "]");
        	return;
        }
        
        SeqNode seq = _set.getSeqAt(_seqSelect);
        if(seq.isError()) {
        	_LOG.log(Level.WARNING,"Trigger following sequence with error [" + seq.toString() + "]");
        	return;
        }

        ViewEvent evt = _stepper.getEvent(following.getName());
        for(ViewTransition trans:evt.getTrans()) {
            if( trans.isValid() ) {
                _stepper.goForward(trans);
                break;
            }
        }
    }

}
