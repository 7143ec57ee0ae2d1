/*
 * Modal dialog that edits several events at once and writes the shared result back to each of
 * them. getInstance keeps one static instance, built on the first call. setEvents must run before
 * affectEvents, because it sets the state affectEvents reads, including _previousAttribs.
 * setEvents seeds the fields from the first event with setFirstEvent, then narrows them against
 * each later event with setNextEvent. A label, law or modifier therefore stays set only when every
 * event agrees, and the attributes shrink to those all events share. affectEvents then writes the
 * label, the two side panels' values and the attribute additions and removals into every selected
 * event, while verifyParameters validates through both panels.
 */
package com.ralrolin.cecilia.dbobj.general.event.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.attrib.DBAttrib;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.DBAttribValuesTablePanel;
import com.ralrolin.cecilia.dbobj.general.event.Event;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class EventsDlgEdit extends JDialogCecilia {
	
	protected CeciliaAppl _appl;
	

	protected JSplitPane _splitPane;
	
	/**
	 * Shared instance; the owner window and application come from the first getInstance call and
	 * are kept, so later calls only change the title.
	 */
	private static EventsDlgEdit __dlg;
	

	JTextArea _ctrlLabel; 
	
	DBAttribValuesTablePanel   _ctrlAttribs; 
	
	EventLawPanel				_ctrlLawPanel;
	
	EventModifierLawPanel		_ctrlModifierPanel;
	
	
	/**
	 * Singleton.
	 * @param parent Panel parent.
	 * @param appl Application.
	 * @param title Titre de la boite de dialogue.
	 * @return La boite de dialogue partagée.
	 */
	public static EventsDlgEdit getInstance(JPanel parent, CeciliaAppl appl, String title) {
		if (__dlg==null) {
			__dlg = new EventsDlgEdit(JOptionCecilia.getWindowOf(parent), appl);
			// Positioning relative to the caller happens only when the dialog is built; later
			// calls reopen it without moving it.
			__dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(parent));
		}
		
		__dlg.setTitle(title);
		
		return __dlg;
	}
	
	
	/**
	 * Construction de la boite de dialogue.
	 * @param owner Fenêtre parent.
	 */
	protected EventsDlgEdit(Window owner,CeciliaAppl appl) throws HeadlessException {
		super(owner);
		
		_appl = appl;
		
		make();
		
		setModal(true);
	
		fixSize(owner);
	}
	
	protected void fixSize(Window owner) {
		// pack lays out the children first, then the size is forced to 720x450; the divider is
		// placed after sizing so its 320 px offset applies to the final width.
		pack();
		setSize(720,450);
		setLocationRelativeTo(owner);
		_splitPane.setDividerLocation(320);
	}
	
	/**
	 * Vrai si ce panel est éditable.
	 * @return Booléen
	 */
	protected boolean isEditable() {
		// Reader mode makes the dialog read-only; because make() runs once in the constructor, the
		// shared instance keeps whichever mode held when it was built.
		return !_appl.isReader();
	}
	
	
	private void make() {
	    
		this.getContentPane().setLayout(new BorderLayout());
		
		this.getContentPane().add(createContentPanel(),BorderLayout.CENTER);

		if (isEditable()) {
			getContentPane().add(createButPanel(),BorderLayout.SOUTH);
		} else {
			getContentPane().add(createButPanelClose(),BorderLayout.SOUTH);
		}
		
		init();
	}

	
	protected Component createContentPanel() {
		
		JPanel content;
		
		content = new JPanel(new GridBagLayout());
		
		// The label area sits in row 0 with weighty 0.6 and the attribute table in row 2 with
		// weighty 1.0, so extra height is shared in that ratio.
		content.add(createLabelPanel(),
				 new GridBagConstraints(0, 0,1, 1,1.0,0.6, GridBagConstraints.NORTH,GridBagConstraints.BOTH, new Insets(0,0,2,0), 0,0));
				 
		content.add(createAttribPanel(),
				 new GridBagConstraints(0, 2,1, 1,1.0,1.0, GridBagConstraints.SOUTH,GridBagConstraints.BOTH, new Insets(2,0,0,0), 0,0));
		content.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		// Label and attributes form the left side of a horizontal split, with the distribution
		// panel on the right.
		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,content,createDistribPanel());
		
		return _splitPane;
	}
	
	
	protected Component createLabelPanel() {
		
	    _ctrlLabel = new JTextArea(3,20);
	    _ctrlLabel.setEditable(isEditable());
	    
	    _ctrlLabel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// When the events had different labels, the area was left empty and _valueLabel is
				// "". Typing any text makes the label valid again, so affectEvent writes it to
				// every event. Example: for two events labelled A and B, typing C makes both C.
				if (!_validLabel) {
					String txt = _ctrlLabel.getText();
					
					if (!txt.equals(_valueLabel)) {
						_validLabel = true;
					}
				}
				
				super.focusLost(e);
			}
	    });

		JScrollPane scroll = new JScrollPane(_ctrlLabel);
		scroll.setBorder(BorderFactory.createTitledBorder(
							BorderFactory.createEtchedBorder(),
							ResMsgVoc.getString("VOC_COMMENTS")));

		return scroll;
	}
	
	protected Component createAttribPanel() {
		_ctrlAttribs = new DBAttribValuesTablePanel(this, _appl);
		_ctrlAttribs.setBorder(
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder()
						, ResMsgVoc.getString("VOC_ATTRIBUTES")));
		
		return _ctrlAttribs;
	}
	
	protected Component createDistribPanel() { 
		
		JPanel result = new JPanel(new GridBagLayout());

		result.add(_ctrlLawPanel = new EventLawPanel(_appl),
				new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
		// The law panel takes all extra height (weighty 1.0), while the modifier panel only
		// stretches horizontally.
		result.add(_ctrlModifierPanel = new EventModifierLawPanel(_appl),
				new GridBagConstraints(0,1,1,1,1.0,0,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		
		result.setBorder(BorderFactory.createCompoundBorder(
							BorderFactory.createEmptyBorder(5,5,5,5),
							BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder()
															, ResMsgVoc.getString("VOC_DISTRIBUTION"))));
	
		_ctrlLawPanel.setEditable(isEditable());
		_ctrlModifierPanel.setEditable(isEditable());
		
		return result;
	}
	
	 
	// ======================================================= //
	// Initialisation des valeurs
	// ======================================================= //
	
	Collection<? extends Event> _events;
	
	/**
	 * Common label. _validLabel turns false once two events differ, and affectEvent then leaves
	 * their labels untouched.
	 */
	String _valueLabel;
	boolean _validLabel;				 
	
	ArrayList<DBAttrib.Value> _currentAttribs; 
	ArrayList<DBAttrib.Value> _previousAttribs; 
	
	
	/**
	 * Distribution kind: 1 law, 2 model law, 3 none, 0 when the events mix kinds. Within kind 1 or
	 * 2, a null _valueLaw or _dbModelLaw means the kind is shared but the values differ.
	 */
	int					_typeDistrib;
	
	Law 			_valueLaw;
	DBModelLaw 		_dbModelLaw;

	/**
	 * Modifier kind: 0 none, 1 inspection, 2 in-flight test, -1 when the events mix kinds.
	 * _valueParam is also null when the kind is shared but the parameters differ.
	 */
	int							_typeModifier;
	Param						_valueParam;
	
	
	public void setEvents(Collection<? extends Event> events) {
		
		
		// Attention à l'initialisation des données.
		_ctrlLawPanel.setLaw(0, null, null);		
		
		_events = events;
		
		// Boucle sur les évènements.
		Iterator<? extends Event> iterEvt = events.iterator();
		
		// next() is called without a hasNext check, so an empty collection throws
		// NoSuchElementException; callers must pass at least one event.
		setFirstEvent(iterEvt.next());
		
		while(iterEvt.hasNext()) {
			setNextEvent(iterEvt.next());
		}
		
		// Synthèse des attributs retirés.
		_previousAttribs = new ArrayList<DBAttrib.Value>();
		
		// Snapshot, made with getCopy, of the attributes all events share, taken before the table
		// receives _currentAttribs. affectEvents compares against it to find which attributes are
		// gone.
		for (DBAttrib.Value attrib : _currentAttribs) {
			_previousAttribs.add(attrib.getCopy());
		}
		
		// Valorisation.
		_ctrlLabel.setText(_validLabel ? _valueLabel : "");
		if (_validLabel) {
			// Puts the caret at the start so a long shared label shows from its beginning.
			_ctrlLabel.setCaretPosition(0);
		}
	
		_ctrlAttribs.setItems(_currentAttribs);
		
		_ctrlLawPanel.setLaw(_typeDistrib, _valueLaw, _dbModelLaw);
		
		_ctrlModifierPanel.setModifier(_typeModifier, _valueParam);
	}
	
	protected void setFirstEvent(Event evt) {
		// Intialisation.
		
		_validLabel = true;
		_valueLabel = evt.getLabel();
		
		// The model law is checked before the occurrence law, so an event carrying both counts as
		// kind 2.
		if ((_dbModelLaw = evt.getModelLaw())!=null) {
			_typeDistrib = 2; // Modèle de loi
		}
		else if ((_valueLaw = evt.getOccurrence())!=null) {
			_typeDistrib = 1; // Loi
			_valueLaw = _valueLaw.getCopy();
		}
		else
			_typeDistrib = 3; // Aucune

		// Likewise, inspection wins over in-flight test when an event has both, and the param
		// found is copied with getCopy.
		if ((_valueParam = evt.getInspected())!=null) {
			_typeModifier = 1; // Inspection
			_valueParam = _valueParam.getCopy();
		} else if ((_valueParam = evt.getInflightTested())!=null) {
			_typeModifier = 2; // Test en vol
			_valueParam = _valueParam.getCopy();
		}  else
			_typeModifier = 0; // Aucun
		
		_currentAttribs = new ArrayList<DBAttrib.Value>();
		for(DBAttrib.Value attrib : evt.getAttributes()) {
			_currentAttribs.add(attrib.getCopy());
		}
	}

	protected void setNextEvent(Event evt) {
		// Etude comparative avec la saisie courante.
		
		// Libellés.
		if (_validLabel) {
			// Any mismatch clears the label for good; once _validLabel is false, later events are
			// not compared.
			if (!_valueLabel.equals(evt.getLabel())) {
				_valueLabel = "";	
				_validLabel = false;
			}
		}
		
		// Distribution.
		switch(_typeDistrib) {
		case 1: // Loi
			{
				Law current = evt.getOccurrence();
				
				if (current==null) {
					// An event without an occurrence law turns the selection into mixed kind 0. A
					// different law keeps kind 1 but clears the shared value.
					_typeDistrib = 0;
				} else if (!current.equals(_valueLaw)) {
					_valueLaw = null;
				}
			}
			break;
			
		case 2: // Modèle de loi
			{
				DBModelLaw current = evt.getModelLaw();
				
				if (current==null) {
					_typeDistrib = 0;
				} else if (!current.equals(_dbModelLaw)) {
					_dbModelLaw = null;
				}
			}
			break;
			
		case 3: // Aucune
			
			// Kind 3 survives only if this event has neither an occurrence law nor a model law.
			if (evt.getOccurrence()==null 
					&& evt.getModelLaw()==null) {
				break;
			}
			
			_typeDistrib = 0;
			break;
			
		// Kind 0 is already mixed and absorbs every later event unchanged.
		default: // Composite
			break;
		}
		
		// Modificateur.
		switch (_typeModifier) {
			case 0: // Aucun
				
				if (evt.getInspected()==null 
						&& evt.getInflightTested()==null) {
					break;
				}
				
				// Any modifier on this event makes a "none" selection mixed (-1).
				_typeModifier = -1;
				break;
			
			case 1: // Inspection
			{
				Param current = evt.getInspected();
			
				if (current==null) {
					_typeModifier = -1;
				} else if (!current.equals(_valueParam)) {
					_valueParam = null;
				}
			}
			break;
			
			case 2: // Test en vol
			{
				Param current = evt.getInflightTested();
			
				if (current==null) {
					_typeModifier = -1;
				} else if (!current.equals(_valueParam)) {
					_valueParam = null;
				}
			}
			break;
			
			default: // Composite
				break;
		}
		
		// Attributs.
		if (!_currentAttribs.isEmpty()) {
			
			// Despite its name, this list becomes the intersection: each attribute of evt that
			// equals an entry of _currentAttribs keeps that entry. Example: current {A,B,C} and
			// evt {B,C,D} give {B,C}, in evt's order. An evt with no attributes empties the list,
			// and once it is empty it stays empty for the remaining events.
			ArrayList<DBAttrib.Value> union = new ArrayList<DBAttrib.Value> (_currentAttribs.size());
			
			if (!evt.getAttributes().isEmpty()) {
				// Calcul de l'intersection
				
				for(DBAttrib.Value attrib : evt.getAttributes()) {
					
					for (int i=_currentAttribs.size()-1; i>=0; i--) {
						
						if (_currentAttribs.get(i).equals(attrib)) {
							union.add(_currentAttribs.get(i));
							break;
						}
					}
				}
			}
			
			_currentAttribs = union;
		}	
	}
	

	
	public void affectEvents(Collection<? extends Event> selectEvents) {
		
		// Affectation de la liste des attributs à retirer.
		if (!_previousAttribs.isEmpty()) {
			
			// Keeps the snapshot attributes whose key no longer appears in _currentAttribs.
			// Matching is by getKey(), so an attribute whose value changed but whose key remains
			// is not counted as gone.
			ArrayList<DBAttrib.Value> diff = new ArrayList<DBAttrib.Value> (_previousAttribs.size());
			
			for(DBAttrib.Value attrib : _previousAttribs) {
				
				boolean find = false;
				
				// The !find test stops the scan at the first key match.
				for (int i=_currentAttribs.size()-1; !find && i>=0; i--) {
					
					if (_currentAttribs.get(i).getKey().equals(attrib.getKey())) {
						find = true;
					}
				}
				
				if (!find) {
					diff.add(attrib);
				}
			}
			
			_previousAttribs = diff;
		}
		
		// Boucle sur les évènements
		Iterator<? extends Event> iterEvt = selectEvents.iterator();
		while (iterEvt.hasNext()) {
			affectEvent(iterEvt.next());
		}
	}
	
	protected void affectEvent(Event next) {

		// Libellés.
		if (_validLabel) {
			// The label is written only when it was common or the user typed a new one; otherwise
			// each event keeps its own.
			next.setLabel(_ctrlLabel.getText());
		}
		
		// Distribution.

		_ctrlLawPanel.affectEvent(next);
		
		// Modificateur.
		
		_ctrlModifierPanel.affectEvent(next);

		// Attributs.
	
		if (!_currentAttribs.isEmpty()) {
			// Every listed attribute is added to the event, then each snapshot attribute whose key
			// vanished is deleted from it.
			for(DBAttrib.Value attrib : _currentAttribs) {
				next.addAttribute(attrib);
			}
		}
		if (!_previousAttribs.isEmpty()) {
			for(DBAttrib.Value attrib : _previousAttribs) {
				next.delAttribute(attrib);
			}
		}
	}
	


	// ======================================================= //
	// Contrôles de validation
	// ======================================================= //
	
	@Override
	protected boolean verifyParameters() {
		
		// Contrôle de base.
		if (!_ctrlLawPanel.verifyParameters(_typeDistrib,getTitle())) {
			return false;
		}
		
		boolean simpleExp = true;
		
		// Une formule conditionnelle est-elle présente ?
		Law law = _ctrlLawPanel.getLaw();
		
		if (law!=null) {
			// A law counts as simple only with ID 0 and no modifier law, and having no law at all
			// also counts as simple. This flag is passed to the modifier panel's check.
			simpleExp =  law.getID() == 0 && law.getModifierLaw()==null;
		}
		
		if (!_ctrlModifierPanel.verifyParameters(_typeModifier, simpleExp, getTitle())) {
			
			return false;
		}

			
		return true;
	}
	
}
