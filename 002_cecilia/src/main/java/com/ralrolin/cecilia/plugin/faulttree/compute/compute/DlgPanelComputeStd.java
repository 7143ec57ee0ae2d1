package com.ralrolin.cecilia.plugin.faulttree.compute.compute;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.swing.DlgPanelTime;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.PartialCheckBox;
import com.ralrolin.cecilia.core.swing.other.ToggleBorderLayout;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.faulttree.ft.TypeProbability;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrCriterion;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;
import com.ralrolin.cecilia.dbobj.general.attrib.gui.AttributeCriterionPanel;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DlgPanelComputeStd extends JPanel {

		/** Object modelisant la config du CBDD et la restriction de l'interface de parametrage */
		EngineBDDConfig _engineBDDConfig;

		// Options greffage
		private JComboBox<Integer> _ctrlMemoryComboBox;
		private JLabel _ctrlMemoryLbl;
		private JLabel _ctrlMemoryGoLbl;
		// MCS
		boolean _isReader=false;
		protected PartialCheckBox _ctrlCutTruncated;
		protected JComboBox _ctrlCutOrder;
		protected JLabel _ctrlCutLbl;
		// Probability
		private DlgPanelTime _ctrlPrTime;
		private JLabel _ctrlPrTimeLbl;
		protected JComboBox _ctrlPrType;
		private JLabel _ctrlPrTypeLbl;

		// Post treatement
		private PartialCheckBox _ctrlPostTreatDormant;
		private PartialCheckBox _ctrlPostTreatAtRisk;
		private DlgPanelTime _ctrlSpecificTime;
		private JLabel _ctrlSpecificTimeLbl;
		private JCheckBox _ctrlRefCompute;
		private JCheckBox _ctrlRefComputeIgnore;
		private boolean _ctrlRefComputeIsVisible;

		private TypeProbability _defaultProbability;
		Map<Attr.Key, Set<String>> _attrMap;
		private PartialCheckBox _latentSpecCB;
		private JTextField _latentSpecJTF;
		private JButton _latentSpecBTN;
		private static final String PROP_COMPUTE_ARP3 = "cecilia.ft.compute.ProbabilityARP3";
		static final int PROP_DEF_TREE_COMPUTE_ORDER_MAX = 9;
		static final String PROP_TREE_COMPUTE_ORDER_MAX = "cecilia.ft.compute.LimitedOrderMax";
		static final int PROP_DEF_TREE_COMPUTE_ORDER_DEF = 3;
		static final String PROP_TREE_COMPUTE_ORDER_DEF = "cecilia.ft.compute.LimitedOrderDefault";
		public DlgPanelComputeStd(boolean isReader) {
			super(new GridBagLayout());

			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// gestion reader
			_isReader=isReader;
			// Demarrage MCS
			_ctrlMemoryLbl=new JLabel(ResCompute.getString("DLG_PARAM_MEMORY_LBL")); //$NON-NLS-1$
			_ctrlMemoryGoLbl=new JLabel(ResCompute.getString("DLG_PARAM_MEMORY_GB_LBL")); //$NON-NLS-1$
			_ctrlMemoryComboBox=new JComboBox<>();
		 	_ctrlMemoryComboBox.setRenderer(new DefaultListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					// The renderer marks any memory value equal to one of the configured maxima
					// with a trailing "*" and an HTML tooltip naming which limits it matches.
					// Before setEngineBDDConfig is called, values render plainly.
					if(_engineBDDConfig != null) {
						if(value != null) {
							StringBuilder buffer = new StringBuilder();
							if (value.equals(_engineBDDConfig.getMemoryMax(EngineBDDConfig.ComputeType.LOCAL))) 		buffer.append(ResCompute.getString("DLG_PARAM_MEMORY_MAX_LOCAL")).append("<BR/>");//$NON-NLS-1$
							if (value.equals(_engineBDDConfig.getMemoryMax(EngineBDDConfig.ComputeType.DISTRIB))) 		buffer.append(ResCompute.getString("DLG_PARAM_MEMORY_MAX_DISTRIB")).append("<BR/>");//$NON-NLS-1$
							if (value.equals(_engineBDDConfig.getMemoryMax(EngineBDDConfig.EngineType.CeciliaBDD))) 	buffer.append(ResCompute.getString("DLG_PARAM_MEMORY_MAX_CECILIABDD")).append("<BR/>");//$NON-NLS-1$
							if (value.equals(_engineBDDConfig.getMemoryMax(EngineBDDConfig.EngineType.Aralia4))) 		buffer.append(ResCompute.getString("DLG_PARAM_MEMORY_MAX_ARALIA4")).append("<BR/>");//$NON-NLS-1$
							if(buffer.length() > 0) {
								buffer.append("</html>");
								setToolTipText("<html>"+buffer.toString()); //$NON-NLS-1$
								// getText() already holds the default rendering of the value set
								// by super, so the star is appended after it.
								setText(getText()+"*"); //$NON-NLS-1$
							} else setToolTipText(null);
						}
					}
					return result;
				}});
			// Troncature
			_ctrlCutTruncated=new PartialCheckBox(ResCompute.getString("DLG_PARAM_MCS_TR")); //$NON-NLS-1$
			_ctrlCutTruncated.setPartial(false);
			_ctrlCutTruncated.setAsymetricChangeValue(true);
			_ctrlCutTruncated.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					updateCtrls();
				}});
			_ctrlCutOrder=new JComboBox();
			// The highest order offered comes from a system property, with 9 as the default. A
			// zero or negative value also falls back to 9, so the list always holds at least one
			// item.
			int orderMax=Integer.getInteger(PROP_TREE_COMPUTE_ORDER_MAX, PROP_DEF_TREE_COMPUTE_ORDER_MAX);
			if (orderMax<=0)
				orderMax=PROP_DEF_TREE_COMPUTE_ORDER_MAX;
			for (int i=1;i<=orderMax;i++) {
				_ctrlCutOrder.addItem(Integer.toString(i));
			}
			_ctrlCutOrder.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					updateCtrls();
				}});
			// ordre de troncature
			_ctrlCutLbl=new JLabel(ResCompute.getString("DLG_PARAM_MCS_ORDER")); //$NON-NLS-1$

			// ctrl type de probabilite
			_ctrlPrTypeLbl=new JLabel(ResCompute.getString("DLG_PARAM_TYPE")); //$NON-NLS-1$
			_ctrlPrType=new JComboBox();
			_ctrlPrType.addItem(TypeProbability.NONE);
			_ctrlPrType.addItem(TypeProbability.BDD);
			_ctrlPrType.addItem(TypeProbability.MCS);
			_ctrlPrType.addItem(TypeProbability.ARP1);
			_ctrlPrType.addItem(TypeProbability.ARP2);
			// ARP3 is only offered when the system property is set to "true". Code that tests for
			// ARP3 must cope with it being absent from the list.
			if (Boolean.getBoolean(PROP_COMPUTE_ARP3))
				_ctrlPrType.addItem(TypeProbability.ARP3);
			_ctrlPrType.setRenderer(new DefaultListCellRenderer() {
				Font _normalFont = getFont();
				Font _boldFont = new Font(_normalFont.getName(), _normalFont.getStyle() + Font.BOLD, _normalFont.getSize());

				@SuppressWarnings("rawtypes")
				public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

					if (value==null)
						return this;

					String txt=((TypeProbability)value).getLabel();
					// Only the default type is shown bold. The "default" suffix is skipped when
					// the default is NONE, since that case means the event has no probability.
					if ((_defaultProbability!=null)&&(_defaultProbability.equals(value))) {
						setFont(_boldFont);
						if (_defaultProbability!=TypeProbability.NONE)
							txt+=" "+ResCompute.getString("DLG_PARAM_TYPE_FLAG_DEFAULT"); //$NON-NLS-1$
					} else {
						setFont(_normalFont);
					}
					setText(txt);

				    return this;
				}});
			_ctrlPrType.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updateCtrls();
				}
			});
			// Temps de mission
			_ctrlPrTimeLbl=new JLabel(ResCompute.getString("DLG_PARAM_TIME")); //$NON-NLS-1$
			_ctrlPrTime=new DlgPanelTime();

			// Post Treatement Dormants
			_ctrlPostTreatDormant=new PartialCheckBox(ResCompute.getString("PTD_TITLE")); //$NON-NLS-1$
			_ctrlPostTreatDormant.setToolTipText(ResCompute.getString("PTD_EXPLICATION")); //$NON-NLS-1$
			_ctrlPostTreatDormant.setPartial(false);
			_ctrlPostTreatDormant.setAsymetricChangeValue(true);
			_ctrlPostTreatDormant.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					updateCtrls();
				}});

			// Post Treatement At-Risk
			_ctrlPostTreatAtRisk=new PartialCheckBox(ResCompute.getString("PTF_TITLE")); //$NON-NLS-1$
			_ctrlPostTreatAtRisk.setToolTipText(ResCompute.getString("PTF_EXPLICATION")); //$NON-NLS-1$
			_ctrlPostTreatAtRisk.setPartial(false);
			_ctrlPostTreatAtRisk.setAsymetricChangeValue(true);

			_ctrlPostTreatAtRisk.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					updateCtrls();
				}});
			// Temps specific pour le Post Traitement At-Risk
			_ctrlSpecificTimeLbl=new JLabel(ResCompute.getString("PTF_INPUT_RISK_SPECIFIC")); //$NON-NLS-1$

			_ctrlSpecificTime=new DlgPanelTime();
			// Initial specific time of 540, used until setSpecificTime or setSpecificTimeSeparated
			// overrides it.
			_ctrlSpecificTime.setComputeTime(540D);

			// Ctrl LATENT_SPEC

			_latentSpecCB=new PartialCheckBox(ResCompute.getString("DLG_PARAM_MEL_LSR")); //$NON-NLS-1$
			_latentSpecCB.setAsymetricChangeValue(true);
			_latentSpecJTF=new JTextField();
			_latentSpecJTF.setEditable(false);
			_latentSpecBTN=new JButton(ResIcoCore.getImageIcon("FOLDER_ATTRIBUTE_")); //$NON-NLS-1$
			_latentSpecBTN.setPreferredSize(new Dimension(22, 22));
			//action
			_latentSpecCB.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					_latentSpecBTN.setEnabled(_latentSpecCB.isSelected());
					_latentSpecJTF.setEnabled(_latentSpecCB.isSelected());
				}
			});
			_latentSpecBTN.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					DlgSelectCriterion dlg=getSelectionAttrDlg();
					dlg.setLocationRelativeTo(JOptionCecilia.getTopContainerOf(DlgPanelComputeStd.this));
					dlg.pack();
					dlg.setVisible(true);
					// A cancelled dialog leaves the text field unchanged. The criterion itself
					// lives in the dialog panel, and getLSRAttributeCriterium reads it back from
					// there.
					if (!dlg.getResult()) {
						return;
					}
					AttrCriterion attrCriterion=dlg.getCtrlPanel().getCurrentAttributeCriterion();
					_latentSpecJTF.setText(attrCriterion.toString());
				}
			});

			// Ref Computation
			_ctrlRefCompute=new JCheckBox(ResCompute.getString("DLG_PARAM_REF")); //$NON-NLS-1$
			_ctrlRefComputeIgnore=new JCheckBox(ResCompute.getString("DLG_PARAM_REF_IGNORE")); //$NON-NLS-1$
			// The reference computation controls are hidden in reader mode by default.
			// setVisibleRefCompute only has an effect if called before create().
			_ctrlRefComputeIsVisible=!isReader;
		}

		/**
		 * Methode faisant appel a l'ensemble des methodes create.
		 */
		public void create() {
			// idxY increases by one for each row actually added, so optional sections leave no
			// empty grid rows.
			int idxY = 0;

			JComponent headerPanel = createHeaderPanel();
			if (headerPanel != null) {
				add(headerPanel, new GridBagConstraints(0, idxY++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			}

			// -- zone memoire --//

			JPanel memoryPanel = new JPanel(new GridBagLayout());
			memoryPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCompute.getString("DLG_PARAM_MEMORY_AREA"))); //$NON-NLS-1$

			memoryPanel.add(_ctrlMemoryComboBox, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			memoryPanel.add(_ctrlMemoryLbl, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			memoryPanel.add(_ctrlMemoryGoLbl, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

			add(memoryPanel, new GridBagConstraints(0, idxY++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

			// -- zone Order des coupes minimales --//
			JPanel cutPanel = new JPanel(new GridBagLayout());
			cutPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCompute.getString("DLG_PARAM_MCS"))); //$NON-NLS-1$
			cutPanel.add(_ctrlCutTruncated, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			cutPanel.add(_ctrlCutOrder, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			cutPanel.add(_ctrlCutLbl, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			addOptionnalCutsCtrl(cutPanel, 0, 1, 3);
			add(cutPanel, new GridBagConstraints(0, idxY++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

			// -- zone Probabilites --//
			JPanel prbPanel = new JPanel(new GridBagLayout());
			prbPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ResCompute.getString("DLG_PARAM_PR"))); //$NON-NLS-1$

			prbPanel.add(_ctrlPrTypeLbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 2, 5), 0, 0));
			prbPanel.add(_ctrlPrType, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 2, 5), 0, 0));

			prbPanel.add(_ctrlPrTimeLbl, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
			prbPanel.add(_ctrlPrTime, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			addOptionnalProbaCtrl(prbPanel, 0, 2, 2);
			add(prbPanel, new GridBagConstraints(0, idxY++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

			if (displayPostTreatment()) {
				JPanel optPanel = new JPanel(new GridBagLayout());
				optPanel.add(_ctrlPostTreatDormant, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

				JPanel atRiskPanel = new JPanel(new ToggleBorderLayout());
				JPanel __internalPanel = new JPanel(new GridBagLayout());
				__internalPanel.add(_ctrlSpecificTimeLbl, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
				__internalPanel.add(_ctrlSpecificTime, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
				ToggleBorderLayout.configure(atRiskPanel, _ctrlPostTreatAtRisk, __internalPanel);

				optPanel.add(atRiskPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

				add(optPanel, new GridBagConstraints(0, idxY++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			}

			if (displayLatent()) {

				JPanel panelLatent = new JPanel(new GridBagLayout());
				panelLatent.add(_latentSpecJTF, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
				panelLatent.add(_latentSpecBTN, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
				JPanel togglePanel = new JPanel(new ToggleBorderLayout());
				ToggleBorderLayout.configure(togglePanel, _latentSpecCB, panelLatent);
				add(togglePanel, new GridBagConstraints(0, idxY++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 5, 7), 0, 0));
			}
			// The row index is consumed even when the subclass adds nothing, which leaves an empty
			// row.
			addOptionnalCtrls(this, 0, idxY++, 1);

			if (_ctrlRefComputeIsVisible) {
				add(_ctrlRefCompute, new GridBagConstraints(0, idxY++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
				add(_ctrlRefComputeIgnore, new GridBagConstraints(0, idxY++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
			}
		}

		/**
		 * Methode a surcharger pour completer les panels de MCS.
		 *
		 * @param panel
		 *            panel dans lequel de nouveaux controles doivent etre ajoute
		 * @param x
		 *            positon en x du nouveau composant
		 * @param y
		 *            poistoon en y du nouveau composant
		 * @param width
		 *            largeur du composant
		 */

		protected void addOptionnalCutsCtrl(JPanel panel, int x, int y, int width) {

		}

		/**
		 * Methode a surcharger pour completer les panels de definition de la probabilité de l'évènement top.
		 *
		 * @param panel
		 *            panel dans lequel de nouveaux controles doivent etre ajoutes
		 * @param x
		 *            positon en x du nouveau composant
		 * @param y
		 *            poistoon en y du nouveau composant
		 * @param width
		 *            largeur du composant
		 */
		protected void addOptionnalProbaCtrl(JPanel panel, int x, int y, int width) {

		}

		/**
		 * Methode a surcharger pour completer les panels.
		 *
		 * @param panel
		 *            panel dans lequel de nouveaux controles doivent etre ajoutes
		 * @param x
		 *            positon en x du nouveau composant
		 * @param y
		 *            position en y du nouveau composant
		 * @param width
		 *            largeur du composant
		 */

		protected void addOptionnalCtrls(JPanel panel, int x, int y, int width) {
			// sur-chargeable
		}

		/**
		 * Methode retournant la valeur du flag dictant de l'affichage des controls LATENT_SPEC.
		 *
		 *
		 * @return param_True si les controls sont affiches,false sinon.
		 */

		protected boolean displayLatent() {
			return true;
		}

		/**
		 * Methode retournant la valeur du flag dictant de l'affichage des controls du post-traitement.
		 *
		 *
		 * @return True si les controls sont affiches,false sinon.
		 */

		protected boolean displayPostTreatment() {
			return false;
		}

		/**
		 * Methode retournant l'en-tête a afficher dans le Dialogue MCS.
		 *
		 * @return le composant d'en-tête, null si aucun en-tête ne doit etre affiche.
		 */
		protected JComponent createHeaderPanel() {
			return null;
		}

		/**
		 * Methode retournant True si le panel est en mode lecture seule. False sinon.
		 *
		 * @return param_True le panel est en lecture seule false sinon.
		 */
		protected boolean isReader() {
			return _isReader;
		}

		/**
		 * Methode de maj des etats des controls
		 *
		 */
		protected void updateCtrls() {
			_ctrlMemoryComboBox.setEnabled(!isReader());
			_ctrlMemoryGoLbl.setEnabled(!isReader());
			_ctrlMemoryLbl.setEnabled(!isReader());

			// Re-reading isEnabled() keeps a disable made elsewhere, for example by configureAttrs
			// or setTypeProbability, so a later refresh never re-enables the control. Only reader
			// mode adds a further restriction here.
			_ctrlCutTruncated.setEnabled(_ctrlCutTruncated.isEnabled() && !isReader());
			// The order combo is usable only when the truncation box is really checked. A partial
			// state, used for a mixed multi-selection, keeps it disabled even if isSelected()
			// reports true.
			boolean enableCtrlCtus=_ctrlCutTruncated.isSelected() && !_ctrlCutTruncated.isPartial() && !isReader();
			_ctrlCutOrder.setEnabled(enableCtrlCtus);
			_ctrlCutLbl.setEnabled(enableCtrlCtus);

			_ctrlPrType.setEnabled(_ctrlPrType.isEnabled() && !isReader());
			TypeProbability typeProba=(TypeProbability)_ctrlPrType.getSelectedItem();
			// A null selection, for an empty combo, counts as not NONE, so the mission time stays
			// enabled.
			boolean noneSelect= typeProba== TypeProbability.NONE;
			_ctrlPrTimeLbl.setEnabled(!noneSelect && !isReader());
			_ctrlPrTime.setEnabled(!noneSelect && !isReader());
			// Only ARP1, ARP3 and MCS allow post-treatment. Every other type, including null,
			// disables both post-treatment boxes and the specific time.
			boolean postTreatCompatible=false;
			if (typeProba!=null) {
				switch (typeProba) {
				case ARP1:
				case ARP3:
				case MCS:
					postTreatCompatible=true;
					break;
				default:
					break;
				}
			}
			if (postTreatCompatible) {
				_ctrlPostTreatDormant.setEnabled(true);
				_ctrlPostTreatAtRisk.setEnabled(true);
				// The specific time stays enabled when the at-risk box is in the PARTIAL state,
				// not only when it is checked, so a mixed selection can still set a common time.
				if (_ctrlPostTreatAtRisk.getState() == PartialCheckBox.State.FALSE) {
					_ctrlSpecificTime.setEnabled(false);
					_ctrlSpecificTimeLbl.setEnabled(false);
				} else {
					_ctrlSpecificTime.setEnabled(true);
					_ctrlSpecificTimeLbl.setEnabled(true);
				}
			} else {
				_ctrlPostTreatDormant.setEnabled(false);
				_ctrlPostTreatAtRisk.setEnabled(false);
				_ctrlSpecificTime.setEnabled(false);
				_ctrlSpecificTimeLbl.setEnabled(false);
			}

			// Gestion de la ref de calcul. Desactivee si calcul ARP3
			boolean arp3Select = _ctrlPrType.getSelectedItem() == TypeProbability.ARP3;
			if (arp3Select)
				_ctrlRefCompute.setSelected(false);
			_ctrlRefCompute.setEnabled(_bRefComputeEnabled && !arp3Select);

			_latentSpecCB.setEnabled(_latentSpecCB.isEnabled()&&!isReader());
			boolean b=_latentSpecCB.isSelected() && !_latentSpecCB.isPartial() && !isReader();
			_latentSpecJTF.setEnabled(b);
			_latentSpecBTN.setEnabled(b);
		}

		/**
		 * Methode supprimant un type de probabilite.
		 *
		 * @param typePr la probabilite à retirer de la liste
		 * @param selectIfSelected dans le cas ou typePr etait selectionne, la probabilite a selectionner.
		 */
		public void removeTypeProbability(TypeProbability typePr, TypeProbability selectIfSelected) {
			// The selection is captured before removal because removing the selected item makes
			// the combo select another entry.
			Object selectItem = _ctrlPrType.getSelectedItem();

			_ctrlPrType.removeItem(typePr);
			if (typePr.equals(selectItem)) {
				_ctrlPrType.setSelectedItem(selectIfSelected);
			}

		}


		/**
		 * Met à jour la mémoire controle graphique de la mémoire (choix de la memoire locale pour le calcul).
		 *
		 * @param memory (Integer) memoire declaree a choisir (parmis les valeurs presentes dans la liste)
		 */
		 public void setMemory(Integer memory) {
			// Both branches select the given value. A value absent from the list leaves the
			// current selection in place, while null clears it.
			if (memory != null)
				 _ctrlMemoryComboBox.setSelectedItem(memory);
			 else _ctrlMemoryComboBox.setSelectedItem(null);
		 }

		/**
		 * Definie l'object modèlisant la config du BDD et l'interface de parametrage
		 *
		 * @param engineBDDConfig
		 */
		public void setEngineBDDConfig(EngineBDDConfig engineBDDConfig) {
			_engineBDDConfig = engineBDDConfig;
			// Replacing the configuration clears the memory list, so any previous selection is
			// lost. Call setMemory after this method. The argument must not be null.
			_ctrlMemoryComboBox.removeAllItems();
			 _engineBDDConfig.getMemoryItems()
			.stream()
			.forEach(_ctrlMemoryComboBox::addItem);
		}

		/**
		 * Cette methode met a jour le controle graphique relatif a la troncature d'ordre de troncature.
		 * Si l'ordre de troncature est negatif alors la troncature n'est pas sélectionée, s'il vaut 0 la troncature
		 * est sélectionée sans ordre.
		 *
		 * @param limitOrder
		 *            (Integer) ordre de troncature (null : etat partiel)
		 */
		public void setLimitOrder(Integer limitOrder) {
			// A null order means a partial state. The combo still receives the default order, so
			// the user gets a value if the box is later checked.
			if (limitOrder==null) {
				_ctrlCutTruncated.setSelected(false);
				_ctrlCutTruncated.setPartial(true);
				_ctrlCutTruncated.setState(PartialCheckBox.State.PARTIAL);
				_ctrlCutTruncated.updateUI();
				// The items are Strings but this passes an Integer. Because the types differ, the
				// Integer never equals any item.
				_ctrlCutOrder.setSelectedItem(Integer.getInteger(PROP_TREE_COMPUTE_ORDER_DEF, PROP_DEF_TREE_COMPUTE_ORDER_DEF));

			} else {
				_ctrlCutTruncated.setPartial(false);
				if (limitOrder.intValue() == 0) {
					
					_ctrlCutTruncated.setSelected(true);
					_ctrlCutOrder.setSelectedItem(null);
				} else {
					// A negative order unchecks truncation but preloads the default order, read
					// from the system property. Zero or a negative property value falls back to 3.
					if(limitOrder.intValue() < 0) {
						_ctrlCutTruncated.setSelected(false);
						limitOrder = Integer.getInteger(PROP_TREE_COMPUTE_ORDER_DEF, PROP_DEF_TREE_COMPUTE_ORDER_DEF);
						if (limitOrder.intValue()<=0)
							limitOrder = PROP_DEF_TREE_COMPUTE_ORDER_DEF;
					} else {
						_ctrlCutTruncated.setSelected(true);
					}
					// The value is stored as a String because the combo items are Strings.
					// Selecting an Integer would match no item.
					_ctrlCutOrder.setSelectedItem(Integer.toString(limitOrder.intValue()));
				}
			}
			_ctrlCutTruncated.updateUI();
		}

		/**
		 * Met a jour la panel de la liste des probabilités.
		 *
		 * @param defaultValue
		 *            (TypeProbability) valeur par defaut
		 * @param value
		 *            (TypeProbability) probabilité à afficher par defaut
		 */
		public void setTypeProbability(TypeProbability defaultValue, TypeProbability value) {
			_defaultProbability=defaultValue;
			// When the default is NONE, the combo is forced to NONE and locked with an explanatory
			// tooltip. The requested value is then ignored.
			if (defaultValue==TypeProbability.NONE) {
				_ctrlPrType.setSelectedItem(defaultValue);
				_ctrlPrType.setEnabled(false);
				_ctrlPrType.setToolTipText(ResCompute.getString("DLG_PARAM_ERR_EVENT_WITHOUT_PROBABILITY")); //$NON-NLS-1$
				return;
			}

			_ctrlPrType.setSelectedItem(value);
		}

		/**
		 * Met a jour la panel du temps de mission.
		 *
		 * @param value
		 *            (Double) valeur à afficher par defaut
		 */
		public void setMissionTime(Double value) {
			_ctrlPrTime.setComputeTime(value);
		}

		/**
		 * Met a jour la panel du temps de mission.
		 *
		 * @param value
		 *            (Number[]) valeur à afficher par defaut
		 */
		public void setMissionTimeSeparated(Number[] value) {
			// The array must hold at least three elements. Each non-null element is truncated to
			// an int before use.
			_ctrlPrTime.setComputeTime(value[0] == null ? null : Integer.valueOf(value[0].intValue()), value[1] == null ? null
					: Integer.valueOf(value[1].intValue()), value[2] == null ? null : Integer.valueOf(value[2].intValue()));
		}

		/**
		 * Met a jour la variable decrivant l'utilisation du post-traitement d'evenements dormants.
		 *
		 * @param select
		 *            (Boolean) valeur du post-traitement (null : etat partiel).
		 */
		public void setPostTreatmentDormant(Boolean select) {
			if (select==null) {
				_ctrlPostTreatDormant.setSelected(false);
				_ctrlPostTreatDormant.setPartial(true);
				_ctrlPostTreatDormant.setState(PartialCheckBox.State.PARTIAL);
				_ctrlPostTreatDormant.updateUI();
			} else {
				_ctrlPostTreatDormant.setPartial(false);
				_ctrlPostTreatDormant.setSelected(select);
			}
		}

		/**
		 * Met a jour la variable decrivant l'utilisation du post-traitement d'evenements à risque.
		 *
		 * @param select
		 *            (Boolean) valeur du post-traitement pour un calcul pour le consumer risk (null : etat partiel).
		 */
		public void setPostTreatmentAtRisk(Boolean select) {
			if (select==null) {
				_ctrlPostTreatAtRisk.setSelected(false);
				_ctrlPostTreatAtRisk.setPartial(true);
				_ctrlPostTreatAtRisk.setState(PartialCheckBox.State.PARTIAL);
				_ctrlPostTreatAtRisk.updateUI();
			} else {
				_ctrlPostTreatAtRisk.setPartial(false);
				_ctrlPostTreatAtRisk.setSelected(select);
			}
		}

		/**
		 * Met a jour la panel du temps à risque dans le cas d'une analyse pour le consumer risk
		 *
		 * @param value
		 *            (Double) valeur à afficher par defaut
		 */
		public void setSpecificTime(Double value) {
			_ctrlSpecificTime.setComputeTime(value);
		}

		/**
		 * Met a jour la panel du temps à risque dans le cas d'une analyse pour le consumer risk
		 *
		 * @param value
		 *            (Number[]) valeur à afficher par defaut
		 */
		public void setSpecificTimeSeparated(Number[] value) {
			// Same rule as setMissionTimeSeparated: three elements are required, and each non-null
			// one is truncated to an int.
			_ctrlSpecificTime.setComputeTime(value[0] == null ? null : Integer.valueOf(value[0].intValue()), value[1] == null ? null
					: Integer.valueOf(value[1].intValue()), value[2] == null ? null : Integer.valueOf(value[2].intValue()));
		}

		/**
		 * Methode retournant l'état du post-traitement dormant utilisé.
		 *
		 * @return null si état partial
		 */
		public Boolean isPostTreatmentDormant() {
			// The enabled state is read after the partial check. A post-treatment box disabled by
			// an incompatible probability type reports false even if it is still checked.
			if (_ctrlPostTreatDormant.getState().equals(PartialCheckBox.State.PARTIAL)) {
				return null;
			}

			if (_ctrlPostTreatDormant.isEnabled()) {
				return Boolean.valueOf(_ctrlPostTreatDormant.isSelected());
			} else
				return Boolean.valueOf(false);
		}

		/**
		 * Methode retournant l'état du post-traitement à risque utilisé.
		 *
		 * @return null si état partial
		 */
		public Boolean isPostTreatmentAtRisk() {
			if (_ctrlPostTreatAtRisk.getState().equals(PartialCheckBox.State.PARTIAL)) {
				return null;
			}

			if (_ctrlPostTreatAtRisk.isEnabled()) {
				return Boolean.valueOf(_ctrlPostTreatAtRisk.isSelected());
			} else
				return Boolean.valueOf(false);
		}

		/**
		 * Methode retournant la valeur du temps a choisir dans le cadre du calcul du post-traitement à risque.
		 *
		 * @return Double du temps specific.
		 */
		public Double getSpecificTime() {
			return _ctrlSpecificTime.getComputeTime();
		}

		boolean _bRefComputeEnabled=true;
		/**
		 * Met a jour les controles de calcul de la ref de calcul
		 */
		public void setRefCompute(boolean value, boolean enabled) {
			_bRefComputeEnabled=enabled;
			// The ARP3 rule is applied here too, so a value given while ARP3 is selected is
			// discarded rather than stored.
			boolean arp3Select = _ctrlPrType.getSelectedItem() == TypeProbability.ARP3;
			if (arp3Select) {
				_ctrlRefCompute.setSelected(false);
				_ctrlRefCompute.setEnabled(false);
			} else {
				_ctrlRefCompute.setSelected(value);
				_ctrlRefCompute.setEnabled(_bRefComputeEnabled);
			}
		}

		/**
		 * Met a jour les controles de calcul de la ref de calcul
		 */
		public void setRefIgnore(boolean value, boolean enabled) {
			_ctrlRefComputeIgnore.setSelected(value);
			_ctrlRefComputeIgnore.setEnabled(enabled);
		}

		/**
		 * Methode retournant l'ordre de troncature a choisir
		 *
		 * @return (valeurs possible) param_ordre de troncature , null indique l'etat partial, 0 indique qu'aucun ordre n'est
		 *         selectionne et -1 indique la check box non cochée.
		 *
		 */
		public Integer getLimitOrder() {
			// The result encodes four states: null for partial, 0 for truncation without an order,
			// -1 for unchecked, and otherwise the chosen order. For example, if the box is checked
			// and the combo shows "3", the result is 3.
			if (_ctrlCutTruncated.getState().equals(PartialCheckBox.State.PARTIAL)) {
				return null;
			}

			if (_ctrlCutTruncated.isSelected()) {
				Object selectedObject = _ctrlCutOrder.getSelectedItem();
				// A null item is what setLimitOrder(0) leaves in the combo, so null maps back to
				// 0, giving a round trip between the two methods.
				if(selectedObject == null) return 0;
				String selectedString = selectedObject.toString();
				if ((selectedString == null)|| selectedString.isEmpty()) {
					return -1;
				}
				// The combo items are the strings "1" to orderMax built in the constructor, so
				// parsing succeeds for any item the user can pick.
				return Integer.parseInt(selectedString);
			} else
				return -1;
		}

		/**
		 * Methode retournant la valeur de la mémoire à choisir dans le cadre du calcul
		 *
		 * @return valeur de la mémoire à choisir dans le cadre du calcul, null si non saisi
		 */
		public Integer getMemory() {
			if(_ctrlMemoryComboBox.getSelectedItem() == null) return null;
			return (Integer) _ctrlMemoryComboBox.getSelectedItem();
		}

		/**
		 * Methode retournant le temps de mission à choisir(le temps de simulation).
		 *
		 * @return Double du temps de mission.
		 */
		public Double getMissionTime() {
			return _ctrlPrTime.getComputeTime();
		}

		/**
		 * Methode retournant le type de probabilite à choisir(le type de calcul).
		 *
		 * @return TypeProbability
		 */
		public TypeProbability getTypeProbability() {
			return (TypeProbability)_ctrlPrType.getSelectedItem();
		}

		/**
		 * Methode indiquant si la ref de calcul est utilisee.
		 *
		 * @return true si le controle est actif et coche, false sinon.
		 */
		public boolean isRefCompute() {
			// A disabled reference box, for example under ARP3, reports false even if it is still
			// checked.
			if (_ctrlRefCompute.isEnabled())
				return _ctrlRefCompute.isSelected();
			return false;
		}

		/**
		 * Methode retournant l'etat de la boolenne pour reutiliser la ref de calcul mais sur un pool different.
		 */
		public boolean isRefComputeIgnore() {
			return _ctrlRefComputeIgnore.isSelected();
		}

		/**
		 * Methode permettant de viusalise ou non la ref de calcul
		 */
		public void setVisibleRefCompute(boolean value) {
			_ctrlRefComputeIsVisible=value;
		}

		public void configureAttrs(Map<Attr.Key, Set<String>> attrs) {
			Map<Attr.Key, Set<String>> attrsWithoutAliases = new LinkedHashMap<>();
			for(Map.Entry<Attr.Key, Set<String>> entry : attrs.entrySet()) {
				// Alias attributes are left out of the criterion dialog. Only an empty input map
				// disables the LSR box, so a map holding only aliases leaves it enabled with no
				// choices.
				if(entry.getKey().getType() == AttrType.ALIAS) continue;
				attrsWithoutAliases.put(entry.getKey(), entry.getValue());
			}
			getSelectionAttrDlg().getCtrlPanel().setAttributes(attrsWithoutAliases);
			if (attrs.isEmpty())
				_latentSpecCB.setEnabled(false);
		}


		public void configureLSR(Boolean checkLSR,	AttrCriterion attrCriterium) {
			// A null flag puts the box in the partial state and clears the criterion text. The
			// selection state from before is left unchanged in that case.
			_latentSpecCB.setPartial(checkLSR==null);
			_latentSpecCB.updateUI();
			if (checkLSR==null) {
				_latentSpecJTF.setText(null);
				_latentSpecBTN.setEnabled(false);
			} else {
				_latentSpecCB.setSelected(checkLSR.booleanValue());
				// The criterion is only pushed into the dialog when LSR is true and a criterion is
				// given. Otherwise the text is cleared, while the dialog keeps its last criterion.
				if (checkLSR&&(attrCriterium!=null)) {
					getSelectionAttrDlg().getCtrlPanel().setCurrentAttributeCriterion(attrCriterium);
					_latentSpecJTF.setText(attrCriterium.toString());
				} else
					_latentSpecJTF.setText(null);
			}
		}

		public AttrCriterion getLSRAttributeCriterium() {
			// An empty text field means no criterion was chosen, so null is returned even when the
			// box is checked.
			if (_latentSpecCB.isSelected()&&(_latentSpecJTF.getText()!=null)&&!_latentSpecJTF.getText().isEmpty()) {
				return getSelectionAttrDlg().getCtrlPanel().getCurrentAttributeCriterion();
			}
			return null;
		}

		/**
		 * Methode indiquant si le calcul se fait avec LSR.
		 *
		 * @return null si etat partiel
		 */
		public Boolean isWithLSR() {
			if (_latentSpecCB.isPartial())
				return null;
			return _latentSpecCB.isSelected();
		}


		boolean _isMultiMode=false;
		/**
		 * Mode multiselection.
		 * Le mode modifie l'affichage des controles associant les attributs aux LSR.
		 */
		public final void setMultiMode(boolean isMultiMode) {
			_isMultiMode=isMultiMode;
		}

		/**
		 * Action de verification des parametres saissis.
		 */
		public boolean verifyParameters() {
			// In multi mode an empty criterion is accepted, because the selected items may each
			// keep their own. A partial box is not checked either.
			if (_latentSpecCB.isSelected()&&(_latentSpecCB.getState()!=PartialCheckBox.State.PARTIAL)&&!_isMultiMode
					&&((_latentSpecJTF.getText()==null)||_latentSpecJTF.getText().isEmpty())) {
				JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), ResCompute.getString("DLG_PARAM_ERR_NO_ATTRIB"));//$NON-NLS-1$
				return false;
			}
			return true;
		}

		private DlgSelectCriterion _dlg;
		private DlgSelectCriterion getSelectionAttrDlg() {
			// The dialog is created lazily and then reused, so attribute configuration and the
			// current criterion persist across openings. The owning window is taken at first use.
			if (_dlg==null) {
				_dlg=new DlgSelectCriterion(JOptionCecilia.getWindowOf(this));
			}
			return _dlg;
		}

		/**
		 * Modal dialog wrapping an attribute criterion panel. Its OK validation is delegated to
		 * the panel.
		 */
		public static class DlgSelectCriterion extends JDialogCecilia {

			private final AttributeCriterionPanel _ctrlPanel=new AttributeCriterionPanel(null);

			public DlgSelectCriterion(Window win) {
				super(win,ResMsgArbor.getString("KEY_1102"), true);
				setLayout(new BorderLayout());
				add(_ctrlPanel,BorderLayout.CENTER);
				add(createButPanel(true),BorderLayout.SOUTH);
				init();
				pack();
				setLocationRelativeTo(JOptionCecilia.getTopContainerOf(win));
			}

			@Override
			protected boolean verifyParameters() {
				return _ctrlPanel.verifyParameters();
			}

			public AttributeCriterionPanel getCtrlPanel() {
				return _ctrlPanel;
			}
		}

}
