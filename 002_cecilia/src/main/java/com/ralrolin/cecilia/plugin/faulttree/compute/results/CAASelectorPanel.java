package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Panneau de selection du CAA pour ce calcul.
 *
 */
public class CAASelectorPanel extends JPanel
{

	static final int PROP_DEF_TREE_COMPUTE_CAA_LEVEL = 2;

	static final String PROP_TREE_COMPUTE_CAA_LEVEL = "cecilia.ft.compute.CAALevel";

	/**
	 * Read once at class load from a system property, defaulting to 2 levels when the property is
	 * absent or not an integer.
	 */
	static final int __level = Integer.getInteger(PROP_TREE_COMPUTE_CAA_LEVEL, PROP_DEF_TREE_COMPUTE_CAA_LEVEL);

	/** liste des attributs existant */
	List<Attr.Key> _attributes;

	/** panels de selection */
	List<CAAAttributePanel> _panels;

	/** case a cocher de fusion de valeurs */
	JCheckBox _ctrlMerge;

	/** contenu general */
	JPanel _ctrlCenter;

	public CAASelectorPanel()
	{
		super(new BorderLayout());
		this._ctrlCenter = new JPanel(new GridLayout(0, 1));

		// constitution du tableau de panneaux de selection d'attributs
		int level = __level > 10 ? 10 : (__level <= 0 ? 1 : __level);
		this._panels = new ArrayList<CAAAttributePanel>(level);
		CAAAttributePanel next = null;
		// Panels are built from the deepest level upward so each one can be handed its already
		// created successor; the list is then reversed so index 0 is level 1 and each panel's next
		// points to index + 1.
		for (int i = level; i > 0; --i)
		{
			CAAAttributePanel panel = new CAAAttributePanel(i, next);
			this._panels.add(panel);
			next = panel;
		}
		Collections.reverse(this._panels);

		// creation du panel central
		for (CAAAttributePanel panel : this._panels)
		{
			this._ctrlCenter.add(panel);
		}

		// activation de la premiere case a cocher
		this._panels.get(0)._ctrlCheck.setEnabled(false);
		this._panels.get(0)._ctrlCheck.setSelected(true);
		this._panels.get(0).refreshCtrlCheck();

		// pose dans le formulaire
		this.add(this._ctrlCenter, BorderLayout.CENTER);

		this._ctrlMerge = new JCheckBox(ResCompute.getString("CAA_MERGE_VALUES"));
		this.add(this._ctrlMerge, BorderLayout.SOUTH);
	}

	/**
	 * Verifie les parametres saisis et signale les erreurs par un dialogue.
	 * 
	 * @return <code>true</code> si les selections sont valides.
	 */
	public boolean verifyParameters()
	{
		int len = this._panels.size();
		LinkedHashSet<Attr.Key> keys = new LinkedHashSet<Attr.Key>();
		for (int i = 0; i < len; i++)
		{
			CAAAttributePanel panel = this._panels.get(i);
			// Levels are consumed in order and the first unchecked one ends the list, since a
			// deeper level can only be checked while the one above it is.
			if (!panel._ctrlCheck.isSelected())
			{
				break;
			}
			Object select = panel._ctrlAttributes.getSelectedItem();
			// The null test is redundant with instanceof but leaves the rule explicit: every
			// checked level needs an Attr.Key selected.
			if (select == null || !(select instanceof Attr.Key))
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(panel._ctrlAttributes),
						ResCompute.getString("CAA_DLG_ERR_EMPTY_SELECT"), ResCompute.getString("CAA_DLG_EDIT_TITLE"),
						JOptionPane.ERROR_MESSAGE);
				panel._ctrlAttributes.requestFocus();
				return false;
			}
			else if (keys.contains(select))
			{
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(panel._ctrlAttributes),
						ResCompute.msgFormat("CAA_DLG_ERR_EMPTY_SELECT", ((Attr.Key) select).getName()),
						ResCompute.getString("CAA_DLG_EDIT_TITLE"), JOptionPane.ERROR_MESSAGE);
				panel._ctrlAttributes.requestFocus();
				return false;
			}
			keys.add((Attr.Key) select);
		}
		return true;
	}

	/**
	 * Attribue la liste des attribues possibles pour le classement des MCS.
	 * 
	 * @param attributes
	 *          Map<Key, Set<String>>
	 */
	public void setAttributes(Map<Attr.Key, Set<String>> attributes)
	{
		// Only the keys are kept, in the map's iteration order, which becomes the item order of
		// every level's combo box.
		this._attributes = new ArrayList<Attr.Key>(attributes.keySet());
	}

	/**
	 * Affecte les selecteurs a utiliser.
	 * 
	 * @param selectors
	 *          Selecteurs a utiliser pour ce calcul de CAA.
	 * @see #getSelectors
	 */
	public void setSelectors(Collection<Attr.Key> selectors)
	{
		int idx = 0;
		if (selectors != null)
		{
			Iterator<Attr.Key> iAttr = selectors.iterator();
			// Selectors beyond the number of panels are silently dropped.
			for (; iAttr.hasNext() && idx < this._panels.size(); idx++)
			{
				Attr.Key attr = iAttr.next();
				CAAAttributePanel panel = this._panels.get(idx);
				panel._ctrlCheck.setSelected(true);
				panel._ctrlAttributes.setSelectedItem(attr);
			}
		}

		// mise a blanc des autres selecteurs
		for (; idx < this._panels.size(); idx++)
		{
			CAAAttributePanel panel = this._panels.get(idx);
			panel._ctrlCheck.setSelected(false);
			panel._ctrlAttributes.setSelectedItem(null);
		}

		// on affecte l'état au premier selecteur
		if (!this._panels.isEmpty())
		{
			this._panels.get(0)._ctrlCheck.setSelected(true);
		}
	}

	/**
	 * Vérifie qu'il n'y a pas de doublons et que la 1ere selection est non nulle.
	 * 
	 * @return les selecteurs coches, ou <code>null</code> si une selection est vide ou en double.
	 */
	public Collection<Attr.Key> getSelectors()
	{
		int len = this._panels.size();
		LinkedHashSet<Attr.Key> keys = new LinkedHashSet<Attr.Key>();
		for (int i = 0; i < len; ++i)
		{
			CAAAttributePanel panel = this._panels.get(i);
			// Returns the levels gathered so far, which is empty if level 1 is unchecked; null
			// signals an empty or duplicate selection instead.
			if (!panel._ctrlCheck.isSelected())
			{
				return keys;
			}
			Object select = panel._ctrlAttributes.getSelectedItem();
			if (select == null || !(select instanceof Attr.Key))
			{
				return null;
			}
			else if (keys.contains(select))
			{
				return null;
			}
			keys.add((Attr.Key) select);
		}
		return keys;
	}

	/**
	 * Affecte l'état de la case à cocher pour le regroupement de valeurs.
	 * 
	 * @param value
	 *          <code>true</code> pour cocher la case.
	 */
	public void setMergeValue(boolean value)
	{
		this._ctrlMerge.setSelected(value);
	}

	/**
	 * Indique si les valeurs sont fusionnees.
	 * 
	 * @return <code>true</code> si la case est cochee.
	 */
	public boolean isMergeValue()
	{
		return this._ctrlMerge.isSelected();
	}

	/**
	 * Rafraichissement du controleur.
	 */
	public void refreshCtrl()
	{
		// en enleve les panneaux supplementaires
		while (this._panels.size() > this._attributes.size())
		{
			CAAAttributePanel caaPanel = this._panels.remove(this._panels.size() - 1);
			this._ctrlCenter.remove(caaPanel);
		}
		if (this._panels.size() == 0)
		{
			return;
		}
		// on suppprime le lien vers le panneau
		CAAAttributePanel caaPanel = this._panels.get(this._panels.size() - 1);
		// The new last panel must not cascade into a removed panel.
		caaPanel._next = null;
		// si il n'y a qu'un seul panneau on initialise la valeur
		if (this._attributes.size() == 1)
		{
			// With a single attribute there is only one possible choice, so it is preselected.
			this._panels.get(0)._ctrlAttributes.setSelectedItem(this._attributes.get(0));
		}
		// en met à jour les coches
		this._panels.get(0).refreshCtrlCheck();
	}

	///////////////////////////////////////////////
	/////////////// MODELE POUR LA COMBO //////////
	///////////////////////////////////////////////
	class CAAModelComboBox extends AbstractListModel implements ComboBoxModel
	{

		Object _selectedObject;

		@Override
		public int getSize()
		{
			// Empty until setAttributes has been called, so the combo can be built before the
			// attributes are known.
			return CAASelectorPanel.this._attributes == null ? 0 : CAASelectorPanel.this._attributes.size();
		}

		@Override
		public Object getElementAt(int index)
		{
			return CAASelectorPanel.this._attributes.get(index);
		}

		@Override
		public void setSelectedItem(Object anObject)
		{
			// Fires a change only when the selection actually differs, so reselecting the same
			// item, or null over null, notifies nothing.
			if ((this._selectedObject != null && !this._selectedObject.equals(anObject)) || (this._selectedObject == null && anObject != null))
			{
				this._selectedObject = anObject;
				// Indices -1, -1 are the Swing convention for a selection change rather than an
				// item change.
				this.fireContentsChanged(this, -1, -1);
			}
		}

		@Override
		public Object getSelectedItem()
		{
			return this._selectedObject;
		}
	}

	///////////////////////////////////////////////
	/////////////// COMBO BOX /////////////////////
	///////////////////////////////////////////////
	class CAAComboBox extends JComboBox
	{

		int _level;
		JLabel _ctrlType;

		public CAAComboBox(int level, JLabel lblType)
		{
			super(new CAAModelComboBox());
			this._level = level;
			this._ctrlType = lblType;
			this.setEditable(false);
			this.setRenderer(new DefaultListCellRenderer()
			{

				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
				{
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (value != null)
					{
						// on verifie si cette valeur n'est pas deja selectionnée dans un niveau precedent
						boolean alreadySelected = false;
						// Only levels above this one are checked, so _level - 1 panels are
						// scanned; an item chosen higher up is drawn in red as a duplicate
						// warning.
						for (int i = 0; i < CAAComboBox.this._level - 1 && i < _panels.size(); ++i)
						{
							if (value.equals(_panels.get(i)._ctrlAttributes.getSelectedItem()))
							{
								alreadySelected = true;
								break;
							}
						}
						// on attribue la couleur
						if (alreadySelected)
						{
							setForeground(Color.red);
						}
						else
						{
							setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
						}
					}
					// Attribute keys are displayed by name rather than by toString.
					if (value instanceof Attr.Key)
					{
						setText(((Attr.Key) value).getName());
					}
					return this;
				}
			});
			this.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					CAAComboBox.this.refreshCtrlType();
				}
			});
		}

		/**
		 * Rafraichissement de la mention du type de l'attribut sélectionné.
		 */
		protected void refreshCtrlType()
		{
			Object selectItem = this.getSelectedItem();
			// Anything other than an Attr.Key, including null, clears the type label.
			if (selectItem != null && selectItem instanceof Attr.Key)
			{
				this._ctrlType.setText(((Attr.Key) selectItem).getType().getLabel());
			}
			else
			{
				this._ctrlType.setText("");
			}
		}
	}

	///////////////////////////////////////////////
	/////////////// PANEL DE CHOIX ////////////////
	///////////////////////////////////////////////

	class CAAAttributePanel extends JPanel
	{

		JCheckBox _ctrlCheck;
		CAAComboBox _ctrlAttributes;
		JLabel _ctrlType;
		JLabel _lblName;
		JLabel _lblType;
		CAAAttributePanel _next;

		public CAAAttributePanel(int level, CAAAttributePanel next)
		{
			super(new ToggleBorderLayout());

			// creation
			this._ctrlCheck = new JCheckBox(ResCompute.msgFormat("CAA_ATTRIBUTE_LEVEL", Integer.valueOf(level)));
			this._lblType = new JLabel(ResMsgVoc.getString("VOC_TYPE"));
			this._lblName = new JLabel(ResMsgVoc.getString("VOC_NAME"));
			// The placeholder text only gives the label an initial preferred width;
			// refreshCtrlType replaces it once the panel is refreshed.
			this._ctrlType = new JLabel("0121345678901"); // pour la taille
			this._ctrlAttributes = new CAAComboBox(level, this._ctrlType);
			this._next = next;
			// mise en page
			JPanel selectPanel = new JPanel(new GridBagLayout());
			selectPanel.add(this._lblName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			selectPanel.add(this._ctrlAttributes, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			selectPanel.add(this._lblType, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			selectPanel.add(this._ctrlType, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			ToggleBorderLayout.configure(this, this._ctrlCheck, selectPanel);
			this._ctrlCheck.addActionListener(new ActionListener()
			{

				@Override
				public void actionPerformed(ActionEvent e)
				{
					CAAAttributePanel.this.refreshCtrlCheck();
				}
			});
			// Disabled by default; the level above enables it through refreshCtrlCheck once that
			// level is checked.
			this._ctrlCheck.setEnabled(false);
		}

		/**
		 * Rafraichissement du controleur.
		 */
		protected void refreshCtrlCheck()
		{
			boolean selected = this._ctrlCheck.isSelected();
			this._lblName.setEnabled(selected);
			this._ctrlAttributes.setEnabled(selected);
			this._ctrlAttributes.refreshCtrlType();
			this._lblType.setEnabled(selected);
			this._ctrlType.setEnabled(selected);
			if (this._next != null)
			{
				// A level can be checked only while the previous one is; unchecking it also
				// unchecks the next level, and the recursion propagates this to the end of the
				// chain.
				this._next._ctrlCheck.setEnabled(selected);
				// si l'on disable le panneau et que le suivant est déjà checked on le deselectionne
				if (!selected)
				{
					this._next._ctrlCheck.setSelected(false);
				}
				this._next.refreshCtrlCheck();
			}
		}
	}
}
