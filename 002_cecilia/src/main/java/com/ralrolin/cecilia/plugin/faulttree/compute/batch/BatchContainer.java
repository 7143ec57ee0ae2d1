/*
 * Runs every item of a BatchCompute in order on whichever thread calls run, handing each item one
 * shared BatchCtrl that collects that item's errors and warnings, and records the item's messages
 * as a row in three parallel lists. Other threads steer the run through requestStop,
 * requestSuspend and requestResume. These set flags that run reads between items, and a suspended
 * run waits on _requestSuspendLocker. getInfo and getProgress derive a status text and a fraction
 * from _curAction, _maxAction and _curItem. createPlugTask wraps the run in a PlugTask that
 * refreshes the DAO folder afterwards, then shows either a completion dialog or a table of the
 * recorded rows built by createPanelError.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.plugin.PlugPanel;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.table.HtmlTableCellRenderer;
import com.ralrolin.cecilia.plugin.faulttree.compute.ComputeType;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResIcoCompute;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.EngineBDDConfig;
import com.ralrolin.cecilia.plugin.faulttree.compute.compute.ParamComputeMCS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Exécution d'un lot de calcul
 */
public class BatchContainer implements Runnable{

	/**
	 * Logger
	 */
	private static Logger _LOG = Logger.getLogger(BatchContainer.class.getPackage().getName());

	/** Parent plugable */
	Plugable _plugable;

	/** Configuration du moteur de calcul */
	EngineBDDConfig _engineBDDCfg;

	/** Batch */
	BatchCompute _batch;

	/** Indicator some asks to stop the thread. */
	boolean _requestStop;
	/** Indicator some asks to suspend the thread. */
	boolean _requestSuspend;

	/** True si {@link  #run()} is finnished */
	boolean _finnished;

	/** presentation of error  */
	public void displayErrorMsg(String msg){
		// Only logs at SEVERE level; nothing is shown to the user from here.
		_LOG.log(Level.SEVERE, msg);
	}

	/** Constructor*/
	public BatchContainer (Plugable plugable, EngineBDDConfig engineBDDCfg, BatchCompute batch){
		_plugable = plugable;
		_engineBDDCfg = engineBDDCfg;
		_batch = batch;
		// -1 means not started: getInfo and getProgress test _curAction < 0 for that state until
		// run resets it to 0.
		_curAction = -1;
	}
	/** Suspend Locker */
	Object _requestSuspendLocker = new Object();

	/** Current action */
	int _curAction;

	/** Max action */
	int _maxAction;

	/** Current Item */
	BatchItem _curItem;

	/** Classe wrapper pour centraliser les information utilisé dans le batch*/
	class BatchCtrl implements BatchItem.BatchItemCtrl{
		/** Liste des erreurs */
		List<String> _errors = new ArrayList<>();

		/** Liste de warning */
		List<String> _warnings = new ArrayList<>();

		@Override public void addError(String msg){
			// Filled during one item and emptied by clear before the next, so messages never carry
			// over between items.
			_errors.add(msg);
		}

		@Override public void addWarning(String msg){
			_warnings.add(msg);
		}

		@Override public boolean isCanceled(){
			// True as soon as the user asked to stop or the current item has any error, so an item
			// can give up after its first error, not only on a user stop.
			return _requestStop || _errors.size() > 0;
		}

		/** Indique si des messages existe */
		boolean withMsg(){
			// Decides whether the item gets a row in the error lists.
			return _errors.size() > 0 ||  _warnings.size() > 0;
		}

		/** Indique si des erreurs exites */
		boolean withError(){
			return _errors.size() > 0;
		}

		/** retourne la liste de tout les messages */
		String getMsgs(){
			// Errors come first, then warnings, each followed by a newline.
			StringBuffer buffer = new StringBuffer(512);
			for (String msg: _errors){
				buffer.append(msg).append("\n");
			}
			for (String msg: _warnings){
				buffer.append(msg).append("\n");
			}
			return buffer.toString();
		}

		/** RAZ des messages */
		void clear(){
			_errors.clear();
			_warnings.clear();
		}
	}

	/** Executes every item of the batch. */
	@Override public void run(){
		// All three flags are reset here, so a stop or suspend requested before run begins has no
		// effect.
		_finnished = false;
		_requestStop = false;
		_requestSuspend = false;

		_curAction = 0;
		// Read once, so items added to the batch while it runs are not executed.
		_maxAction = _batch.getNbrItem();
		try{
			_LOG.finer("BatchContainer started");

			BatchCtrl batchCtrl = new BatchCtrl();

			while(_curAction < _maxAction){
				// Post-increment leaves _curAction as the 1-based position of the running item;
				// for the first item it is 1, which is the index recorded by addError and shown in
				// column 0.
				_curItem = _batch.getItem(_curAction++);
				String refPath = _curItem.getTreePath();
				_LOG.finer("BatchContainer beginning item : "+refPath);
				//RAZ controle
				batchCtrl.clear();

				// Once a stop is requested, the remaining items are not executed but each still
				// gets a row with the stop message; stopping a batch of 5 during item 2 gives rows
				// for items 2 to 5.
				if (_requestStop){
					batchCtrl.addError(ResCompute.getString("BATCH_MSG_STOP_USER"));
				}else{
					try{
						_curItem.execute(_plugable, _engineBDDCfg,  batchCtrl, _batch.getSaveResults(), _batch.getIgnoreReference());
					}catch (Exception exc){
						_LOG.log(Level.SEVERE, "Exception compute batch for item: "+refPath, exc);
						batchCtrl.addError("Exception: "+exc.getLocalizedMessage());
					}catch (Error err){
						_LOG.log(Level.SEVERE, "Error compute batch for item: "+refPath, err);
						batchCtrl.addError("Error: "+err.getLocalizedMessage());
					}
					// A stop that arrives while execute runs marks this item as stopped even if it
					// completed.
					if (_requestStop){
						batchCtrl.addError(ResCompute.getString("BATCH_MSG_STOP_USER"));
					}
				}
				if (batchCtrl.withMsg()){
					addError(_curAction, _curItem, batchCtrl.getMsgs());
				}

				// Si détecter Proba sur intermediaire et que limitation d'ordre active => erreur
				if (_curItem._cmdType == ComputeType.MCS) {
					// An MCS item with an order limit other than -1 and gate probabilities enabled
					// gets an extra row, after any message row, so the same item can appear twice.
					ParamComputeMCS paramCompute = _curItem.getParametersMCSCompute();
					// getComputePrForGate is tested for null before it is unboxed.
					if (paramCompute.getLimitOrder() != -1 && paramCompute.getComputePrForGate() != null && paramCompute.getComputePrForGate()) {
						addError(_curAction, _curItem, ResCompute.getString("COMPUTE_PROBA_INTERMEDIATE_WITH_CUT_WARNING"));
					}
				}

				// Suspension is only honoured between items; the running item always finishes
				// first.
				if (_requestSuspend){
					try {
						_LOG.fine("BatchContainer request suspend");
						synchronized(_requestSuspendLocker){
							// The loop re-checks both flags after each wake-up, so spurious
							// wake-ups keep waiting and a stop releases the wait.
							while (_requestSuspend && !_requestStop){
								_requestSuspendLocker.wait();
							}
						}
						_LOG.fine("BatchContainer request resume");
					}catch (InterruptedException e) {
						_LOG.log(Level.INFO, "InterruptedException", e);
						// An interrupt ends the loop early, but _finnished is still set below.
						break;
					}
				}
			}
			_finnished = true;
			_LOG.finer("BatchContainer finalized");
		}catch (Throwable t){
			_LOG.log(Level.WARNING, "During runnable BatchContainer : ", t);
			// Setting _finnished here stops getInfo and getProgress from reporting a running state
			// after an unexpected failure.
			_finnished = true;
		}
	}

	/** Collection des messages de suivis */
	protected List<Integer> _errorIndex = new ArrayList<>();
	protected List<BatchItem> _errorBatchItem = new ArrayList<>();
	protected List<String> _errorMsgs = new ArrayList<>();

	/** ajout d'un messages de suivie */
	private void addError(int idx, BatchItem item, String msgs){
		// The three lists grow together, so the same index describes one row in each.
		_errorIndex.add(idx);
		_errorBatchItem.add(item);
		_errorMsgs.add(msgs);
	}

	/** Nombre de message d'arbre */
	public int getNbrTreeMsg(){
		return _errorBatchItem.size();
	}

	/** Retourne l'index dans le batch de l'arbre en erreur */
	public int getErrorTreeIndex(int idx){
		return _errorIndex.get(idx);
	}

	/** Retourne le l'arbre en erreur*/
	public BatchItem getErrorBatchItem(int idx){
		return _errorBatchItem.get(idx);
	}

	/** Retourne les messages de l'arbre en erreur*/
	public String getErrorTreeMsg(int idx){
		return _errorMsgs.get(idx);
	}

	/** Ask to stop the thread. */
	public void requestStop(){
		// The flag is set before waking the waiting thread, so its wait loop sees the stop and
		// exits.
		_requestStop = true;
		if (_requestSuspend){
			_requestSuspend = false;
			synchronized(_requestSuspendLocker){
				_requestSuspendLocker.notifyAll();
			}
		}
	}

	public void requestSuspend(){
		_requestSuspend = true;
	}

	public void requestResume(){
		// Cleared before notifyAll so the woken thread leaves its wait loop instead of waiting
		// again.
		_requestSuspend = false;
		synchronized(_requestSuspendLocker){
			_requestSuspendLocker.notifyAll();
		}
	}

	/** @return Return progression info. */
	public String getInfo(){
		if (_finnished){
			// A finished run reports cancel whenever a stop was requested, even if the stop came
			// only during the last item.
			if (_requestStop){
				return ResCompute.getString("TASK_INFO_CANCEL");
			}else{
				return ResCompute.getString("TASK_INFO_FINNISH");
			}
		}else if (_curAction < 0){
			return ResCompute.getString("TASK_INFO_NOSTART");
		}else{
			StringBuffer buffer = new StringBuffer();
			// During the second of five items this gives "2/5 - " followed by that item's own
			// progress text.
			buffer.append(_curAction).append("/").append(_maxAction);
			if (_curItem != null){
				buffer.append( " - " ).append(_curItem.getInfoProgress());
			}
			return buffer.toString();
		}
	}

	/** @return Return progression. */
	public float getProgress(){
		if (_finnished){
			return 1f;
		}else if (_curAction < 0){
			return -1f;
		}else if (_curAction == 0){
			// Also covers an empty batch before run starts; an empty batch that has run reports 1
			// through the _finnished test.
			return 0f;
		}else if (_curAction <= _maxAction){
			// The previous items count as complete: with _maxAction 4, _curAction 2 and item
			// progress 0.5 the result is (1 + 0.5) / 4 = 0.375.
			float result = _curAction-1;
			if (_curItem != null){
				result += _curItem.getProgress();
			}
			return result / _maxAction;
		}else{
			return 1f;
		}
	}

	/** Creation du plug panel permettant d'affiché les erreurs */
	@SuppressWarnings("serial")
	private PlugPanel createPanelError(){
		return new PlugPanel(){
			/** liberation des ressources */
			@Override public void trash(){
			};

			/** Retourne le composant permettant de de configurer le panel. */
			@Override public Component getPanel(){
				//class de table
				class ErrorModelTable extends AbstractTableModel{
					/** {@inheritDoc}
					  */
					@Override public int getRowCount(){
						return getNbrTreeMsg();
					}

					/** {@inheritDoc}
					  */
					@Override public int getColumnCount(){
						// Columns are the batch index, the tree path, the compute type with
						// configuration, and the messages.
						return 4;
					}

			 		/** Retourne le nom des colonnes */
					@Override public String getColumnName(int c){
						switch(c){
						case 0:
							return ResCompute.getString("BATCH_MSG_IDX");
						case 1:
							return ResCompute.getString("BATCH_MSG_TREEPATH");
						case 2:
							return ResCompute.getString("BATCH_DLG_TABLE_CONFIG");
						case 3:
						default:
							return ResCompute.getString("BATCH_MSG_MESSAGES");
						}
					}

					/** Gets of value on cell.
					  */
					@Override public Object getValueAt(int r, int c){
						switch (c) {
						case 0:
							return Integer.toString(getErrorTreeIndex(r));
						case 1:
							return getErrorBatchItem(r).getTreePath();
						case 2:{
								StringBuilder buffer = new StringBuilder();
								BatchItem item = getErrorBatchItem(r);
								buffer.append(item.getComputeType()).append(" - ");
								buffer.append(item.getTreeConfiguration());
								return buffer.toString();
							}
						case 3:
						default:
							return getErrorTreeMsg(r);
		   				}
					}
				}

				JTable table = new JTable(new ErrorModelTable()){
					/** {@inheritDoc}
					  */
					@Override public void createDefaultColumnsFromModel(){
						super.createDefaultColumnsFromModel();
						// Set the width and renderer of each column
						for (int col=0; col<getColumnCount(); col++){
							TableColumn tcol = getColumnModel().getColumn(col);
							int width = 10;
							switch(col){
							case 0:
								width = 4;
								break;

							case 1:
								width = 20;
								tcol.setCellRenderer(new DefaultTableCellRenderer(){
									/** {@inheritDoc}
									  */
									@Override public Component getTableCellRendererComponent(JTable component, Object value, boolean isSelected, boolean hasFocus, int row, int column){
        								super.getTableCellRendererComponent(component, value, isSelected, hasFocus, row, column);

        								// The tooltip puts each '/'-separated segment on its own
        								// line: "a/b/c" becomes "<html>a<br/>b<br/>c<br/></html>";
        								// the buffer starts at 1.2 times the path length.
        								String tree = value.toString();
        								StringBuffer bufferToolTip = new StringBuffer(tree.length()* 12 / 10);
        								bufferToolTip.append("<html>");
        								String[] path = tree.split("/");
        								for (int i=0;i<path.length;i++){
        									bufferToolTip.append(path[i]).append("<br/>");
        								}
        								bufferToolTip.append("</html>");

        								setToolTipText(bufferToolTip.toString());
        								return this;
									}
								});
								break;

							case 2:
								width = 20;
								break;

							case 3:
								width = 50;
								tcol.setCellRenderer(new HtmlTableCellRenderer());
								break;
							}											
							// Each width unit is 13 pixels, so the message column asks for 650 and
							// the index column for 52.
							tcol.setPreferredWidth(13*width);
						}
					}
				};

				JScrollPane scroll = new JScrollPane(table);
				scroll.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

				JPanel root = new JPanel(new BorderLayout());
				root.add(scroll, BorderLayout.CENTER);
				root.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5, 5, 5, 5),
						BorderFactory.createTitledBorder(ResCompute.getString("BATCH_MSG_TITLE_ERROR"))
					));
				return root;
			}

			@Override public String getInfo(String key){
				if (key.equals("ppanel.title")){
					return ResCompute.getString("PLUG_CMD_BATCH_NAME");
				}else if (key.equals("ppanel.default.width")){
					return "800";
				}else if (key.equals("ppanel.default.height")){
					// Allows 100 pixels per row plus 200, capped at 600: one row gives 300, four
					// or more rows give 600.
					return Integer.toString(Math.min((getNbrTreeMsg()+2)*100, 600));
				}else{
					return null;
				}
			}
			
			@Override public Icon getIcon(String key){
				if (key.equals("ppanel.icon")){
					return ResIcoCompute.getImageIcon(ResIcoCompute.PLUGIN_BATCH);
				}else{
					return null;
				}
			}
		};
	}

	/**
	 * Creation d'un PlugTask basé sur cet objet
	 */
	@SuppressWarnings("hiding") 
	public PlugTask createPlugTask(final String taskName, final String taskDesc){
		return new PlugTask(){
			/** {@inheritDoc}
			  */
			@Override public void run(){
				// The finally block refreshes the DAO folder even when run throws.
				try{
					//Longue execution
					BatchContainer.this.run();
				}finally {
					//a la fin --> refraichir les elements de l'arbre....
					_plugable.getAppl().refreshDAOFolder();
				}

				//Gestion du retour d'information
				if (getNbrTreeMsg() == 0){
					//Affichage message finnis que si y a pas erreur
					EventQueue.invokeLater(new Runnable(){
						// invokeLater shows the dialog on the Swing event thread, whatever thread
						// runs this task.
						@Override public void run(){
							JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_plugable.getWindow()), ResCompute.getString("BATCH_MSG_DONE"), ResCompute.getString("BATCH_MSG_TITLE"), JOptionPane.INFORMATION_MESSAGE);
						}
					});
				}else{
					// Any recorded row, including stop messages and the MCS order-limit warning,
					// shows the error panel instead of the completion dialog.
					_plugable.addPanel(createPanelError(), -1L);
				}
			}

			/** {@inheritDoc}
			  */
			@Override public void requestStop(){
				BatchContainer.this.requestStop();;
			}

			/** {@inheritDoc}
			  */
			@Override public void requestSuspend(boolean high){
				// The high argument is ignored; every suspend request is handled the same way.
				BatchContainer.this.requestSuspend();
			}

			/** {@inheritDoc}
			  */
			@Override public void requestResume(){
				BatchContainer.this.requestResume();
			}

			/** Retourne les informations permettant d'intégré ce couple pour traitement
			  * dans le modèle générique des reprises et tâches asynchrones.
			  */
			@Override public String getInfo(String key){
				if (key.equals("process.msg")){
					return BatchContainer.this.getInfo();
				}else if (key.equals("process.p1000")){
					// Progress is scaled to thousandths, so before start -1 becomes -1000 and a
					// finished run gives 1000.
					return Integer.toString((int) (BatchContainer.this.getProgress()*1000f));
				}else if (key.equals("ptask.desc")){
					return taskDesc;
				}else if (key.equals("plugin.name")){
					return taskName;
				}else{
					return null;
				}
			}

			/** Renseigne si cette tâche peut être prise en compte prioritairement
			  * par rapport à d'autres de même niveau hiérarchique.
			  */
			@Override public boolean isPriority(){
				// Always false: this task never claims priority over others at the same level.
				return false;
			}
			
			@Override public Icon getIcon(String key){
				if (key.equals("ptask.icon")){
					return ResIcoCompute.getImageIcon(ResIcoCompute.PLUGIN_BATCH);
				}else{
					return null;
				}
			}
		};
	}
}
