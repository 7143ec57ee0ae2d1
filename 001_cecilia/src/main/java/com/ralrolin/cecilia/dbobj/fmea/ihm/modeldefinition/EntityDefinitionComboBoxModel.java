package com.ralrolin.cecilia.dbobj.fmea.ihm.modeldefinition;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Modèle de la combo box des définitions d'entité : les données sont lues à chaque appel dans le
 * panneau de définition du modèle, et suivent donc ses mises à jour.
 */
class EntityDefinitionComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private final FmeaModelDefinitionPanel _definitionPanel;
	Object _selectedObject;

	/**
	 * La première définition d'entité est sélectionnée, s'il y en a une.
	 * @param definitionPanel panneau portant les définitions d'entité du modèle
	 */
	public EntityDefinitionComboBoxModel(FmeaModelDefinitionPanel definitionPanel) {
		_definitionPanel = definitionPanel;
		if (getSize() > 0) {
			// The selection is set once here; later changes to _entityData do not move it.
			_selectedObject = getElementAt(0);
		}
	}

	@Override
	public Object getElementAt(int idx) {
		Object[] data = _definitionPanel._entityData;
		// A missing array or an out-of-range index gives null instead of an exception.
		return (data == null || idx < 0 || idx >= data.length) ? null : data[idx];
	}

	@Override
	public int getSize() {
		Object[] data = _definitionPanel._entityData;
		return (data == null) ? 0 : data.length;
	}

	@Override
	public Object getSelectedItem() {
		return _selectedObject;
	}

	@Override
	public void setSelectedItem(Object anObject) {
		// Listeners are notified only on a real change, tested with equals. Going from a value
		// back to null counts as a change.
		if ((_selectedObject != null && !_selectedObject.equals(anObject)) ||
			_selectedObject == null && anObject != null) {
			_selectedObject = anObject;
			// The index pair -1, -1 is the Swing combo convention for a selection change.
			fireContentsChanged(this, -1, -1);
		}
	}
}
