/*
 * Provides the Sequences tab of the simulator: a panel that loads a sequence-set XML file, shows
 * its sequences in a table driven by SeqSetModelTable, and lets the user step the shared stepper.
 * The top bar holds the load button and the loaded path, two actions created by the stepper (codes
 * 1 and 2), and a button that fires the selected sequence's next event. The bottom bar shows
 * current/total sequence and error counts, refreshed through SeqSetModelListener callbacks. The
 * model is connected to the table before it is registered with the stepper and synced once,
 * because its refresh reads the table's selection. Unknown events from the last plug are listed in
 * a dialog after a load, or when the error counter is double-clicked.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul.seq;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewListener;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewTransition;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.dbobj.mbsa.simul.CentralizedStepper;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResIcoSimul;
import com.ralrolin.cecilia.dbobj.mbsa.simul.ResMsgSimul;
import com.ralrolin.cecilia.dbobj.mbsa.simul.gui.TabInfo;
import com.ralrolin.cecilia.dbobj.mbsa.simul.gui.TabInfoAccessor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumnModel;

import org.xml.sax.SAXParseException;

public class TabSequences extends TabInfo
{
	private static Logger _LOG = Logger.getLogger(TabSequences.class
			.getPackage().getName());
	
    @Override
	public String getCode()  { return "Sequences"; }

    @Override
	public String getTitle() { return ResMsgSimul.getString("PAN_TITLE_SEQUENCES"); }

    /**
     * config and prefixPersist are not used; each call builds a fresh Content bound to the given
     * stepper.
     */
    @Override
	public Component createComponent(CentralizedStepper stepper, 
                                     Map<String,String> config,
                                     String prefixPersist)
    { return new Content(stepper); }
		
   
    /**
     * Holds the table model, the loaded-path label and the two counter labels. The NumberFormat
     * and the file chooser are each created lazily once and then reused.
     */
    class Content extends JPanel implements TabInfoAccessor
    {
    	SeqSetModelTable _model;
        JLabel        _pathLoad;
        JLabelChangeModel _modelSize;
        JLabelChangeModel _modelError;
        
        /**
         * Lets an anonymous label be registered as a model listener that redraws its own text.
         */
        abstract class JLabelChangeModel extends JLabel implements SeqSetModelListener
        {
            public JLabelChangeModel(String text)  { super(text); }
        }

        NumberFormat    _formatter = null;
        JFileChooser  _dlg;
        //------------------------------------------------------------------------------------

        public Content(final CentralizedStepper stepper)
        {
            super(new BorderLayout());

            _model = new SeqSetModelTable();

            JTable table = new JTable(_model);
            TableColumnModel tabColModel = table.getColumnModel();
            // Applies the model's preferred width to each of its columns, indexes 0 to 3.
            for(int i=0; i<_model.getColumnCount();i++){
                tabColModel.getColumn(i).setPreferredWidth(_model.getColumnWidth(i));
            }
                    
            add( new JScrollPane(table),BorderLayout.CENTER);
            
            Box box = Box.createHorizontalBox();
            box.add( Box.createHorizontalStrut(10));
            // ---------------------------------------------------------------------------
            class LoadAction extends AbstractAction implements ViewListener
            { 
                /**
                 * Registers this action with the stepper so that altaModelChanged enables it only
                 * while a model stepper exists. Until the first callback it keeps AbstractAction's
                 * default enabled state.
                 */
                LoadAction(CentralizedStepper stepper) 
                { 
                    super(null, ResIcoCore.getImageIcon("BUT_LOAD"));
                    putValue(SHORT_DESCRIPTION, ResMsgSimul.getString("PAN_SEQSET_ACTION_LOAD"));
                    stepper.addAltaListener(this);
                }

                @Override
				public void actionPerformed(ActionEvent e) { 
                    // Opens the file dialog only when the stepper holds a SimStepper, the only
                    // stepper type the table model keeps.
                    if( stepper.getSimStepper() != null) loadFile();
                }

                @Override
				public void altaModelChanged(ViewStepper modelStepper)
                { setEnabled(modelStepper != null);
                }

                @Override
				public void altaTransitionUpdate(ViewTransition tr){}
                @Override
				public void altaStateUpdate(ViewVariable state){}
                @Override
				public void altaFlowUpdate(ViewVariable flow){}
                @Override
				public void altaOtherUpdate(int type, Object data){} ;
            }     
            
            // ----------
            JButton load = new JButton( new LoadAction(stepper));
            load.setBorder(null);
            box.add(load);
            
            box.add( Box.createHorizontalStrut(10));
            _pathLoad = new JLabel("<- ........");
            box.add(_pathLoad);
            
            box.add( Box.createGlue());

            // ----------
            JButton init = new JButton( stepper.createAction(1));
            // The buttons for createAction(1) and createAction(2) show only their icons, because
            // their text and border are cleared.
            init.setBorder(null);
            init.setText(null);
            box.add(init);

            box.add( Box.createHorizontalStrut(10));
            JButton prev = new JButton( stepper.createAction(2));
            prev.setBorder(null);
            prev.setText(null);
            box.add(prev);

            box.add( Box.createHorizontalStrut(10));


            // ---------------------------------------------------------------------------
            class FireSelectAction extends AbstractAction implements ListSelectionListener
            {
                /**
                 * Listens to the same selection model as the table model but is added before
                 * connectTable registers the model's listener. DefaultListSelectionModel notifies
                 * the most recently added listener first, so _seqSelect is already updated when
                 * valueChanged calls isSelectFireable.
                 */
                FireSelectAction(JTable connectTable)  
                { 
                    super(null,ResIcoSimul.getImageIcon("FIRE_SELECT"));
                    putValue(SHORT_DESCRIPTION, ResMsgSimul.getString("PAN_SEQSET_ACTION_FIRESELECT"));
                    connectTable.getSelectionModel().addListSelectionListener(this);
                }

                @Override
				public void valueChanged(ListSelectionEvent e)
                {
                    if (e.getValueIsAdjusting()) return;
                    
                    setEnabled(_model.isSelectFireable());
                }

                @Override
				public void actionPerformed(ActionEvent e)
                {
                    _model.fireSelected(); 
                }
            }     
            
            // ----------
            Action actFireSelect = new FireSelectAction(table);
            // Stays disabled until a settled selection passes isSelectFireable.
            actFireSelect.setEnabled(false);
            JButton  fireSelect = new JButton(actFireSelect);
            fireSelect.setBorder(null);
            box.add(fireSelect);

            box.add( Box.createHorizontalStrut(10));

            this.add(box,BorderLayout.NORTH);

            
            box = Box.createHorizontalBox();
            
            box.add( Box.createHorizontalStrut(10));
            // Shows current/total sequence counts with locale grouping; in an English locale, 1500
            // of 12000 reads 1,500/12,000. Both callbacks only redraw.
            _modelSize = new JLabelChangeModel("000 000")
            {
                @Override
				public void changeModel(){refresh();}
                @Override
				public void changeState(){refresh();}

                private void refresh()
                {
                    // The formatter is shared with the error label and created by whichever label
                    // refreshes first.
                    if(_formatter == null) _formatter = NumberFormat.getInstance();
                    setText( _formatter.format(_model.getCurrentSeqNumber()) 
                    				+ "/" + _formatter.format(_model.getSeqNumber()));
                }
            };
            _model.addViewerModelListener(_modelSize);
            box.add(_modelSize);
           
            box.add( Box.createGlue());
            // Same layout for error counts. A left double-click lists the unknown events again,
            // using the path label's text as the file name.
            _modelError = new JLabelChangeModel("000 000")
            {
                @Override
				public void changeModel(){refresh();}
                @Override
				public void changeState(){refresh();}

                private void refresh()
                {
                    if(_formatter == null) _formatter = NumberFormat.getInstance();
                    setText( _formatter.format(_model.getCurrentSeqErreur()) 
                    				+ "/" + _formatter.format(_model.getSeqErreur()));
                }
            };
            _model.addViewerModelListener(_modelError);
            box.add(_modelError);
            _modelError.addMouseListener(new MouseAdapter()
	        {
	            @Override
				public void mouseClicked(MouseEvent e)
	            {
	                if (e.getClickCount() != 2)                return;
	                if (!SwingUtilities.isLeftMouseButton(e))  return;
	                displayUnknowEvents(_pathLoad.getText());
	            }
	    });
            
            box.add( Box.createHorizontalStrut(10));

            this.add(box,BorderLayout.SOUTH);
            
            // The table must be connected before the model is registered and synced, because a
            // sync that finds both a SimStepper and a set recomputes the current sequence through
            // the table. The sync picks up a stepper that is already present at construction.
            _model.connectTable(table);
            stepper.addAltaListener(_model);
            _model.altaModelChanged(stepper.getSimStepper()); // Sync de base.
        }

    	
        /**
         * Returns the formatted pattern, or the given fallback text when formatting throws, for
         * example on a malformed pattern; the failure is logged.
         */
        private String formatMessage(String mess,
        							 String pattern, Object ... arguments)
        {
    		try {
    			mess = MessageFormat.format(pattern, arguments);
    		} catch (Exception mfe) {
	            _LOG.log(Level.WARNING, "Exception during create MessageFormat with key  [PAN_SEQSET_SAXEXCEPTION]", mfe);
			}
			return mess;
        }
        
        /**
         * Shows the text in a read-only, non-wrapping text area of 10 rows by 40 columns, coloured
         * like a label, inside a scroll pane in a message dialog over this panel's top container.
         */
        private void displayMessage(String mess)
        {

            JTextArea txt = new JTextArea(10,40);
            txt.setText(mess); 
            txt.setTabSize(4);
            txt.setWrapStyleWord(false);
            // Supprime la surlignage automatique du texte mis dans le TextArea
            txt.setSelectionStart(0);
            txt.setSelectionEnd(0);
            txt.setEditable(false); // Interdit d'editer le txt
            txt.setSelectionColor(new JLabel().getBackground());
            txt.setBackground(new JLabel().getBackground());

    		JOptionPane.showMessageDialog( 
    				JOptionCecilia.getTopContainerOf(this),
    				new JScrollPane( txt ));
        }

        
        /**
         * The chooser is built once with an XML filter and reused, so later dialogs keep its
         * state. Cancelling, or a SAXParseException reported with path, message, line and column,
         * leaves the previous set loaded. On success the model is re-plugged, the path label is
         * updated and any unknown events are reported.
         */
        private void loadFile()
        {
            if(_dlg == null) {
                _dlg = new JFileChooser();
                
                FileFilter xmlFilter = new FileFilterExtention(ResMsgCore.getString("FILE_TYPE_XML"),".xml").verifyRead(true);
                _dlg.addChoosableFileFilter(xmlFilter);
                _dlg.setFileFilter(xmlFilter);
            }
            
            if( _dlg.showOpenDialog(this) != JFileChooser.APPROVE_OPTION ) return;
            
    		File file = _dlg.getSelectedFile();
    		SeqSet set = new SeqSet();

    		try {
    			set.load(file);
			} catch (SAXParseException e) {
				String mess = formatMessage("SAXParseException during SeqSet file load",
						                    ResMsgSimul.getString("PAN_SEQSET_SAXEXCEPTION"),
						                    file.getAbsolutePath(), e.getMessage(), e.getLineNumber(), e.getColumnNumber());
				displayMessage(mess);
				return;
			}
			
			_model.setSeqSet(set);
			_pathLoad.setText(file.getAbsolutePath());
			displayUnknowEvents(_pathLoad.getText());
		}
		

        /**
         * Lists unknown events in sorted order and shows nothing when there are none. The loop
         * appends a name before testing the counter, so up to 21 names appear; 25 events show 21
         * names followed by an ellipsis line.
         */
        private void displayUnknowEvents(String path)
        {
        	Set<String> uEvts = _model.getUnknowEvents();
        	if(uEvts.size() > 0) {
        		TreeSet<String> sUEvts = new TreeSet<String>();
        		sUEvts.addAll(uEvts);
        		// Initial capacity is only a size hint, about 10 characters for each of at most 20
        		// entries.
        		StringBuffer sb = new StringBuffer(((sUEvts.size() > 20) ? 20 : sUEvts.size()) * 10);
        		int cpt = 0;
        		for(String evt : sUEvts) {
        			sb.append("\n\t").append(evt);
        			if(++cpt > 20) break;
        		}
        		if(sUEvts.size() > 20) sb.append("\n\t...");
        		String mess = formatMessage("Unknow events",
        								    ResMsgSimul.getString("PAN_SEQSET_UNKNOW_EVENTS"),
        								    path, sb.toString());
        		displayMessage(mess);
        	}
        }

		/**
		 * Returns the enclosing TabSequences instance.
		 */
		@Override
		public TabInfo getTabInfo() { return TabSequences.this; }

    } // Class Content
} // Class TabSequences
