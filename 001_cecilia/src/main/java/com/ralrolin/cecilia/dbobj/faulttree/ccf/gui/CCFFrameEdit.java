/*
 * Lets a user edit a CCF in a Swing dialog, working on a copy of the object passed in. The
 * constructor builds the description, model and law panels. refreshControl then loads the copy's
 * type, factors and law into them, and setModified(false) clears the dirty state. verifyData
 * parses the visible factor fields into _verifyFactors, and save writes that array, the selected
 * type and the panel's law back to the copy before doSave, so save depends on a prior successful
 * verifyData. The modified state combines the base dialog, the law panel, each factor field
 * (through JTextFieldForCCF callbacks) and the wrapped object.
 */
package com.ralrolin.cecilia.dbobj.faulttree.ccf.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.CTextFieldWithCallback;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF;
import com.ralrolin.cecilia.dbobj.faulttree.ccf.CCF.CCFType;
import com.ralrolin.cecilia.dbobj.general.law.gui.LawPanel;
import com.ralrolin.cecilia.dbobj.wrap.gui.DBWrapFrameEdit;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Représentation graphique d'une CCF.
 * 
 */
public class CCFFrameEdit extends DBWrapFrameEdit {

  /** Labels du type de CCF. */
  JLabel[] _ctrlCCFLabels;

  /** Zones éditables associées. */
  JTextFieldForCCF[] _ctrlCCFArgs;

  /** Zone saisie du type de CCF. */
  JComboBox _ctrlCCFType;

  /**
   * Factors parsed by the last successful verifyData, one entry for BETA and CCF._NBR_ARGS
   * otherwise; save stores this array as it is.
   */
  double[] _verifyFactors;

  /** Panneau de saisie de la loi. */
  LawPanel _ctrlLaw;

	/**
	 * Construit une nouvelle boîte de d'édition d'une CCF.<br>
	 */
	public CCFFrameEdit( CCF dbCcf, CeciliaAppl appl) {
		// getCopy gives the dialog its own CCF, so edits go to the copy and not to dbCcf.
		super( dbCcf.getCopy(), appl);
		
		getContentPane().setLayout( new BorderLayout());
		getContentPane().add( createCenterPanel(), BorderLayout.CENTER);
    getContentPane().add( createAndPlugLogsButtonAt( createSaveAndClosePanel()), BorderLayout.SOUTH);
		pack();

		// Must run after the panels exist, because it writes into the combo, factor fields and law
		// panel; those writes can mark the dialog modified (the combo listener calls
		// setModified(true)), so the flag is cleared afterwards.
		refreshControl();
    setModified( false);
	}

	/**
	 * Retourne le label des menus, à lier au ResourceManager.
	 * 
	 * @return label.
	 */
	@Override
	protected String getDBLabel() {
		return ResMsgArbor.getString("VOC_CCF_MODEL");
	}

    /**
     * Retourne l'objet associé à cette fenêtre.
     */
    @Override
    public CCF getDBWrap() { return (CCF)super.getDBWrap(); }

    /**
     * Return true when data inside dialog are modified
     */
    @Override
    public boolean isModified() {
    	// The first source that reports a change wins; the wrapped object's own flag is checked
    	// last.
    	if(super.isModified()) return true;
    	if(_ctrlLaw.isModified()) return true;

    	// Recherche dans les autres champs de saisie
    	CCFType sel = (CCFType)_ctrlCCFType.getSelectedItem();
    	if(sel!=null) {
    		int limit = CCF._NBR_ARGS;
    		// Only visible factor fields count: BETA shows one field, MGL and ALPHA show all four,
    		// so a stale value in a hidden field never marks a BETA model modified.
    		if(sel == CCFType.BETA) limit = 1;
    		for( int i=0; i<limit; i++) {
    			if( _ctrlCCFArgs[i].isModified()) return true;
    		} //for
    	}
    	return getDBWrap().isModified();
    }

    /**
     * Sets data inside dialog as modified.
     * @param value New state
     */
    @Override
    public void setModified( boolean value) {
    	super.setModified( value);
    	_ctrlLaw.setModified( value);
    	getDBWrap().setModified( value);
    	// Réaffecte le texte courant de chaque champ
    	for( int i=0; i<CCF._NBR_ARGS; i++) _ctrlCCFArgs[i].setText( _ctrlCCFArgs[i].getText());
    }

	/**
	 * Vérification globale de l'ensemble des données avant sauvegarde.<br>
	 * 
	 * @return vrai si les données saisies sont cohérentes.
	 */
	@Override
	public boolean verifyData() {
		CCFType sel = (CCFType)_ctrlCCFType.getSelectedItem();
		// A missing type stops validation at once, before any factor is parsed.
		if(sel==null) {
      JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( this),
          ResMsgCore.getString("MSG_ERR_VALUE_SELECT"), 
          ResMsgVoc.getString("VOC_ERROR"),
          JOptionPane.ERROR_MESSAGE);
			_ctrlCCFType.requestFocus();
			return false;
		}
		int limit = CCF._NBR_ARGS;
		if( sel == CCFType.BETA) limit = 1;
		// Sized to the visible fields, e.g. BETA gives a one-element array, so save stores a
		// single factor for that type.
		_verifyFactors = new double[ limit];
		for( int i=0; i<limit; i++) {
			// NaN marks a rejected value: empty text, unparsable text, and even the literal text
			// "NaN" all end up here and show the bad-value message naming that row's label.
			double factor = Double.NaN;
			String txtFactor = _ctrlCCFArgs[i].getText();
			if(!txtFactor.isEmpty()) {
				try { factor = Double.parseDouble(txtFactor); }
				catch( NumberFormatException e) { }
			}
			if(Double.isNaN(factor)) {
        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf( this),
            ResMsgCore.msgFormat("MSG_ERR_BAD_VALUE_FRM", _ctrlCCFLabels[i].getText()),
            ResMsgVoc.getString("VOC_ERROR"), 
            JOptionPane.ERROR_MESSAGE);
        _ctrlCCFArgs[i].requestFocus();
        return false;
				}
			_verifyFactors[i]=factor;
			}

    // The law panel, then the description, then the base checks run in that order, and the first
    // failure stops the rest.
    if(!_ctrlLaw.validateParams(null)) return false;
		if(!verifyDescription()) return false;
		return super.verifyData();
	}

	/**
	 * Sauvegarde la boîte de dialogue dans son DBWrap associé.<br>
	 * 
	 * @return vrai si la sauvegarde s'est déroulée correctement.
	 */
	@Override
	public boolean save() {
		// A read-only dialog returns false without touching the wrapped object.
		if(isReadOnly()) return false;
		getDBWrap().setType( (CCFType)_ctrlCCFType.getSelectedItem());
		getDBWrap().setFactors( _verifyFactors);
		getDBWrap().setLaw( _ctrlLaw.getLaw());

		// Enregistrement et mise à jour de l'IHM
    if(!doSave()) return false;
		// Once stored, the name field is refreshed from the name of the folder's parent.
		_ctrlName.setText( getDBFolder().getParent().getName());
    return true;
	}

	/**
	 * Force la mise à jour de l'affichage du Dialog.<br>
	 */
	@Override
	protected void refreshControl() {
		super.refreshControl();
		_ctrlCCFType.setSelectedItem( getDBWrap().getType());
		double[] factors = getDBWrap().getFactors();
		int limit = CCF._NBR_ARGS;
		// Fills at most min(4, factors.length) fields, forced to 1 for BETA; e.g. an MGL model
		// with two stored factors fills rows 0 and 1 and leaves rows 2 and 3 with their previous
		// text.
		if( factors.length<limit) limit=factors.length;
		if( getDBWrap().getType()==CCFType.BETA) limit=1;
		for( int i=0; i<limit; i++) 
			_ctrlCCFArgs[i].setText( Double.toString( factors[i]));
		_ctrlLaw.setLaw( getDBWrap().getLaw());
	}

    /**
     * Create and initialize the JPanel.
     */
    private Component createCenterPanel() {
      // Four rows in one column: path, description, model and law; rows 1 to 3 have weighty 1.0
      // and share extra height, while the path row keeps its height.
      JPanel result = new JPanel( new GridBagLayout());
      result.add( createPathCtrl(),
          new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
              GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2), 0, 0));

      // Description
      result.add( createTitlePanel( createDescriptionCtrl(), ResMsgVoc.getString("VOC_DESCRIPTION")),
          new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
              GridBagConstraints.BOTH, new Insets( 2, 2, 2, 2), 0, 0));

      result.add( createTitlePanel( createCCFCtrl(), ResMsgVoc.getString("VOC_MODEL")),
          new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
              GridBagConstraints.BOTH, new Insets( 2, 2, 2, 2), 0, 0));

      result.add( createTitlePanel( createLawCtrl(), ResMsgVoc.getString("VOC_LAW")),
          new GridBagConstraints( 0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
              GridBagConstraints.BOTH, new Insets( 2, 2, 2, 2), 0, 0));
      return result;
    }

	/**
	 * Crée le contrôle permettant de saisir la description.
	 * 
	 * @return composant graphique.
	 */
	@Override
	protected Component createDescriptionCtrl() {
		// The 5x40 text area is created only on the first call; later calls reuse it and let the
		// base class wrap it.
		if ( _ctrlDescription != null) return super.createDescriptionCtrl();
		_ctrlDescription = new JTextArea( 5, 40);
	   	return super.createDescriptionCtrl();
	}

	/**
	 * Retourne la liste des relations à prendre en compte.
	 */
	private Collection<DBRelation> getWorkingRelation() {
		// Relations the current law adds under the "WORKING" key for this folder, gathered in a
		// set so duplicates collapse.
		Set<DBRelation> relations = new HashSet<DBRelation>();
		_ctrlLaw.getLaw().addRelation( getDBFolder(), "WORKING", relations);
		return relations; }
	/**
	 * Crée la partie Law du dialogue
	 *
	 */
	private Component createLawCtrl() {
		CECFactory cecFactory = getApplication().getDAOFactory();
		_ctrlLaw = new LawPanel( cecFactory.getLawManager(), getApplication());
		_ctrlLaw.setPreferredSize( new Dimension( 200,150));
		// Whenever the law panel reports changed dependencies, the wrapped object's dependency
		// update time is recomputed from those working relations.
		_ctrlLaw.addDependsListener( new DependsListener() { 
			@Override
      public void changeDepends() {
    				getDBWrap().updateDependTimeUpdt( getApplication().getDAOFactory(), getWorkingRelation());
    				} });
		_ctrlLaw.setEnabled( isEditable());
    return _ctrlLaw;
	}

	private Component createCCFCtrl() {
		boolean isEditable = isEditable();
		_ctrlCCFType = new JComboBox<CCFType>();
		// Items are listed as BETA, MGL, ALPHA, which differs from the enum's declaration order.
		_ctrlCCFType.addItem( CCFType.BETA);
		_ctrlCCFType.addItem( CCFType.MGL);
		_ctrlCCFType.addItem( CCFType.ALPHA);
		_ctrlCCFType.setRenderer( CCFType.getListRenderer());
		_ctrlCCFType.setEditable( false);
		_ctrlCCFType.setEnabled( isEditable);
		_ctrlCCFType.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed( ActionEvent e) {
				int i;
				CCFType sel = (CCFType)_ctrlCCFType.getSelectedItem();
				// Relabels all four rows from the selected type and hides rows 1 to 3 for BETA;
				// e.g. switching to MGL shows four rows labelled with the argument text followed
				// by 1 to 4.
				boolean bBeta = sel == CCFType.BETA;
				for( i=0; i<CCF._NBR_ARGS; i++) {
					_ctrlCCFLabels[i].setText( sel.getLabelOfArg( i));
					if(i>0) {
						_ctrlCCFLabels[i].setVisible( !bBeta);
						_ctrlCCFArgs[i].setVisible( !bBeta);
						}
					} //for
				setModified( true);
				}
			});
		
		JPanel ctrlArgs = new JPanel( new GridBagLayout());
		_ctrlCCFLabels = new JLabel[ CCF._NBR_ARGS];
		_ctrlCCFArgs = new JTextFieldForCCF[ CCF._NBR_ARGS];
		for( int i=0; i<CCF._NBR_ARGS; i++) {
			// Rows start with MGL labels until the combo's listener relabels them for the selected
			// type.
			_ctrlCCFLabels[i] = new JLabel( CCFType.MGL.getLabelOfArg( i));
			_ctrlCCFArgs[i] = new JTextFieldForCCF( 12);
			ctrlArgs.add( _ctrlCCFLabels[i],
					new GridBagConstraints( 0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets( 2, 5, 2, 5), 0, 0));
			ctrlArgs.add( _ctrlCCFArgs[i],
					new GridBagConstraints( 1, i, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
	        GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 2, 5), 0, 0));

			_ctrlCCFLabels[i].setEnabled( isEditable);
			_ctrlCCFArgs[i].setEnabled( isEditable);
			} //for
		ctrlArgs.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5));

		JPanel panelCCF = new JPanel( new GridBagLayout());
		panelCCF.add( new JLabel( ResMsgArbor.getString("DBCCF_TYPE")),
				new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
	        GridBagConstraints.NONE, new Insets( 2, 2, 5, 2), 0, 0));
		panelCCF.add( _ctrlCCFType,
				new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
	        GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 5, 2), 0, 0));
		panelCCF.add( new JScrollPane(ctrlArgs),
				new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH,
	        GridBagConstraints.BOTH, new Insets( 5, 2, 5, 2), 0, 0));
		return panelCCF;
		}

  //////////////////////////////////////////////////////////////////////////////
	//
	//	Class JTextFieldForCCF --
	//
  //////////////////////////////////////////////////////////////////////////////
  class JTextFieldForCCF extends CTextFieldWithCallback {
  	public JTextFieldForCCF( int col) { super( col); }
  	/**
  	 * Every change the base field reports marks the whole dialog modified.
  	 */
  	@Override
  	protected void notifyChange() {
  		CCFFrameEdit.this.setModified( true);
  	}
  } //JTextFieldForCCF
}
