package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Modèle de donnée utilisée par la combox box de la dialog AttributeDefinitionPanel
 *
 */
class AttributeDefinitionComboBoxModel extends AbstractListModel implements ComboBoxModel {

	Object _selectedObject;
	private Object[] _attributeData = null;
	
	/**
	 * Constructeur du modèle de la combo box.
	 * Il n'est pas possible d'initialiser le modèle dans le constructeur,
	 * le _attributeData étant affecté par la méthode setAttributeData.
	 */
	public AttributeDefinitionComboBoxModel(){
		// Always false here because _attributeData is still null, so the selection stays null
		// until setAttributeData supplies data.
		if (getSize() > 0) {
			_selectedObject = getElementAt(0);
		}
	}
	
	/**
	 * Charge toutes les définitions d'attribut en mémoire.
	 * Notifie la combo box que les données ont changé.
	 * @param attributeData
	 */
	public void setAttributeData(Object[] attributeData) {
		_attributeData = attributeData;
		// An empty or null array leaves the previous selection in place, even if it no longer
		// belongs to the data.
		if (getSize() > 0) {
			_selectedObject = getElementAt(0);
		}
		// Index range -1..-1 tells listeners the whole list changed rather than a specific
		// interval.
		fireContentsChanged(this, -1, -1);
	}
	
	/**
	 * Fournit un élément à partir de son index
	 * @param idx
	 */
	@Override
	public Object getElementAt(int idx) {
		if (_attributeData == null) { return null; }
		// No bounds check: an index outside 0..getSize()-1 throws ArrayIndexOutOfBoundsException.
		return _attributeData[idx];
	}
	
	/**
	 * Fournit l'objet actuellement sélectionné dans la combo box
	 */
	@Override
	public Object getSelectedItem() {
		return _selectedObject;
	}
	
	/**
	 * Affecte une valeur à l'objet actuellement sélectionné
	 */
	@Override
	public void setSelectedItem(Object anObject) {
		// Notifies only on a real change, compared with equals; passing the current item again
		// fires nothing.
		if ((_selectedObject != null && !_selectedObject.equals(anObject)) || 
			_selectedObject == null && anObject != null){
			_selectedObject = anObject;
			fireContentsChanged(this,-1,-1);
		}
		
	}
	
	/**
	 * Fournit la taille des données contenues dans la combo box
	 */
	@Override
	public int getSize() {
		return (_attributeData == null) ? 0: _attributeData.length;
	}

}
