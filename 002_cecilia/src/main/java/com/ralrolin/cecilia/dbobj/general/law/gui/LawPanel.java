/*
 * Swing panel for choosing a law from a combo box and editing its parameters as rows of editable
 * combo boxes in a scroll pane, with an optional modifier law edited through a nested LawPanel
 * shown in a LawDialog. The constructor calls create(), which builds the law combo through the
 * overridable createCtrlTypes() and the inner ParamsPanel. Picking a law calls setLaw, which
 * rebuilds the rows through defineNbrRow and fills labels, units and current values. Laws that are
 * left are cached by ID, so switching back restores their edits. Typed text only reaches the law
 * through validateParams or the "..." dialog, so callers must validate before getLaw to see typed
 * values. Edits raise the modified flag, and changes involving dependencies are announced to
 * DependsListener instances.
 */
package com.ralrolin.cecilia.dbobj.general.law.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.cecilia.dependencies.DependsListener;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.LawException;
import com.ralrolin.cecilia.dbobj.general.law.LawManager;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.ResLaw;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.dbobj.general.nparam.DBParam;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;

public class LawPanel extends JPanel
{
   /**
    * Supplies the law list, the description (LawData) of each law, new law instances, and the
    * optional parameter and modifier managers whose presence decides whether the "..." buttons
    * act.
    */
   protected LawManager _lawManager;
   protected CeciliaAppl _application;
   /**
    * Law being edited; parameter and modifier changes are written into this instance, while getLaw
    * hands out copies.
    */
   protected Law _law;
   protected JComboBox _ctrlTypes;
   protected JLabel _ctrlLblModifier;
   protected JButton _ctrlActModifier;
   protected ParamsPanel _ctrlParams;
   /**
    * Laws left behind when the selection changes, keyed by ID, so reselecting one reuses that
    * instance and its values instead of asking the manager for a new one.
    */
   protected HashMap<Integer, Law> _hashLaws;
   /**
    * Optional list of law IDs to offer; when null, getLaws falls back to the manager's full list.
    */
   protected int[] _idLaws;
   /**
    * Components whose enabled state follows setEnabled, including the parameter rows that
    * defineNbrRow adds later.
    */
   protected ArrayList<Component> _allCtrls;
   
   public LawPanel(LawManager mng, CeciliaAppl appl)
   {
      this._lawManager = mng;
      this._application = appl;
      // The map and the control list must exist before create() runs, because create and
      // createCtrlTypes fill them from inside the constructor.
      this._hashLaws = new HashMap<>();
      this._allCtrls = new ArrayList<Component>();
      _idLaws = null;
      create();
   }
   /**
    * Retourne une copie de la loi sélectionnée.
    * @return une copie de la loi, ou null si aucune loi n'est définie.
    */
   public Law getLaw()
   {
      if (_law == null) return null;
      return _law.getCopy();
   }
   /**
    * Définit la loi et remet l'indicateur de modification à faux.
    */
   public void setLaw(Law law)
   {
      // The flag is cleared first, so callers reacting to a user change (such as the combo
      // listener) must set it again after this call.
      _bModified = false;
      // Passing the law already shown leaves the rows untouched and only clears the combo
      // selection.
      if (this._law == law)
      {
         this._ctrlTypes.setSelectedIndex(-1);
         return;
      }
      // The outgoing law goes into the cache so that reselecting its ID returns it with its edited
      // values.
      if (this._law != null) this._hashLaws.put(this._law.getID(), this._law);
      this._law = law;
      if (this._law == null)
      {
         this._ctrlParams.defineNbrRow(null);
      }
      else
      {
         int idLaw = this._law.getID();
         // The description found by ID drives the row count, labels and units; an ID the manager
         // does not know clears the selection and shows no rows.
         LawManager.LawData lawInfo = this._lawManager.getLaw(idLaw);
         if (lawInfo!= null)
         {
            // _law already holds the new law here, so the combo listener fired by this selection
            // sees the same ID and returns without calling setLaw again.
            this._ctrlTypes.setSelectedItem(lawInfo);
            // Rows are sized before the loop so that each index up to lawInfo.size() - 1 has a
            // label, combo and unit label.
            _ctrlParams.defineNbrRow(lawInfo);
            int nbrParam = lawInfo.size();
            for (int i = 0; i < nbrParam; i++)
            {
               this._ctrlParams.defineLabel(i, lawInfo.get(i));
               // The value shown is the parameter's text form; validateParam compares the row text
               // with this same form to detect edits.
               this._ctrlParams.setCurrentData(i, this._law.getParamAt(i).toString());
               this._ctrlParams.defineLabelUnit(i, lawInfo.get(i));
            }
         }
         else
         {
            this._ctrlTypes.setSelectedIndex(-1);
            _ctrlParams.defineNbrRow(null);
         }
         // modifier potentiel
         if (_law.getModifierLaw() != null)
         {
            _ctrlLblModifier.setText(_law.getModifierLaw().toString());
         }
         else
         {
            // Same blank placeholder that create and doClicModifier use when there is no modifier.
            _ctrlLblModifier.setText("                       ");
         }
      }
      // Rows may have been removed or added, so the layout is recomputed and redrawn.
      validate();
      repaint();
   }

   /**
    * Set by selections, keystrokes, actions and dialogs; cleared by setLaw and by
    * setModified(false).
    */
   private boolean _bModified = false;

   public void setModified(boolean value)
   {
      _bModified = value;
   }

   public boolean isModified()
   {
      return _bModified;
   }

   protected int[] getLaws()
   {
      // Lets a subclass or caller restrict the listed laws; createCtrlTypes reads this once while
      // building the combo.
      return this._idLaws != null ? this._idLaws : this._lawManager.getLaws();
   }
   /**
    * Définit tous les contrôles actifs ou inactifs.
    * @param enable active ou désactive tous les contrôles.
    */
   public void setEnabled(boolean enable)
   {
      // Rows created after this call take LawPanel.isEnabled() when they are built, so late rows
      // match the current state.
      super.setEnabled(enable);
      for (int i = 0; i < _allCtrls.size(); i++)
      {
         Component cpo = _allCtrls.get(i);
         cpo.setEnabled(enable);
      }
   }
   /**
    * Read when the law combo is first created and handed on to the nested modifier panel; unlike
    * setEnabled it does not touch the "..." buttons or labels.
    */
   boolean _bEditable = true;
   /**
    * Active ou non la boite de loi et les paramètres.
    * @param editable vrai si la loi et les paramètres sont modifiables.
    */
   public void setEditable(boolean editable)
   {
      _bEditable = editable;
      _ctrlTypes.setEnabled(_bEditable);
      _ctrlParams.setEditable(_bEditable);
   }
   /**
    * Valide le paramètre en cours de modification.
    * @param idx indice du paramètre
    * @return si la vérification s'est bien passé.
    */
   private boolean validateParam(int idx,  LawManager.ParamData parInfo, LawParser lawParser, TypeParam type)
   {
      // Row text as the user sees it; getCurrentData returns the editor text when it differs from
      // the selected item.
      String str = this._ctrlParams.getCurrentData(idx).toString();
      // Parsing only happens when the text is empty or differs from the stored parameter's text;
      // unchanged text skips to re-verifying the stored parameter.
      if  (str.isEmpty() || !str.equals(_law.getParamAt(idx).toString()))
      {
         String error = null;
         Param par;
         // The parser is shared across rows by validateParams, so errors from an earlier row are
         // cleared first.
         lawParser.clearErrors();
         par =  lawParser.parseParam(str);
         if (par != null && !lawParser.withError())
         {
            TypeParam paramType = parInfo.getType();
            // The type from the law description wins; the caller's type is the fallback for
            // parameters whose description has no type.
            paramType = paramType != null ? paramType : type;
            // A parsed parameter without a type takes the expected one; one that names a different
            // type is rejected.
            if (par.getType() == null) 
            {
               par.setType(paramType);
            }
            else
            {
               if (par.getType() != paramType)
               {
                  error = ResMsgCore.msgFormat("PAR_ERR_TYPE_FRM", paramType.getLabel());
                  StringBuilder errMsg = new StringBuilder();
                  errMsg.append(error);
                  JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
                      errMsg.toString(), 
                      ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
               
                  // On every failure path the row text is reset to the stored parameter and focus
                  // returns to the row, so the law keeps its last valid value.
                  this._ctrlParams.setCurrentData(idx, this._law.getParamAt(idx).toString());
                  this._ctrlParams.setFocus(idx);
                  return false;
               }
            }
            par.setType(paramType);
            try
            {
               // The parameter is checked against the DAO factory before being stored; only after
               // that does the law receive it and the row show its normalized text.
               par.verify(_application.getDAOFactory());
               this._law.setParamAt(idx, par);
               this._ctrlParams.setCurrentData(idx, par.toString());
               return true;
            }
            catch (LawException e)
            {
               JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
                   e.getMessage(), 
                   ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
               
                  this._ctrlParams.setCurrentData(idx, this._law.getParamAt(idx).toString());
                  this._ctrlParams.setFocus(idx);
                  return false;
            }
         }
         // Reached when the parser returned null or reported errors; its messages are joined one
         // per line, or a generic internal-error message is used when it returned null without
         // errors.
         StringBuilder errorMsg = new StringBuilder();
         if (lawParser.withError())
         {
            for (String msg : lawParser.getErrors())
            {
               errorMsg.append(msg).append("\n");
            }
         }
         else
         {
            errorMsg.append(ResMsgCore.msgFormat("MSG_INTERNAL_ERROR", "Erreur lors du déchiffrage du paramètre."));
         }
         JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
             errorMsg.toString(), 
             ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
         
         this._ctrlParams.setCurrentData(idx, this._law.getParamAt(idx).toString());
         this._ctrlParams.setFocus(idx);
         return false;
      }
      else
      {
         // Text unchanged since the last store: the row already shows this parameter, so on
         // failure only the focus moves back.
         Param par = _law.getParamAt(idx);
         try
         {
            // revérifie le paramètre sans modifier la valeur
            par.verify(_application.getDAOFactory());
            return true;
         }
         catch (LawException e)
         {
            JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(this), 
                e.getMessage(),  
                ResMsgVoc.getString("VOC_ERROR"), JOptionPane.ERROR_MESSAGE);
            
                this._ctrlParams.setFocus(idx);
                return false;
         }
      }
   }
   /**
    * Valide tous les paramètres en cours de saisie.
    * @param type Type par defaut pour les paremètres acceptables par défaut.
    * @return si la vérification s'est bien passé.
    */
   public boolean validateParams(TypeParam type)
   {
      // With no law selected there is nothing to check, so validation passes.
      if (_law == null) return true;
      LawManager.LawData lawInfo = _lawManager.getLaw(_law.getID());
      LawParser lawParser = new LawParser(_lawManager, _application.getDAOFactory());
      // Stops at the first failing row; earlier rows are already written into the law and later
      // ones stay unchecked. Example: with three parameters and row 1 failing, row 0 is stored and
      // row 2 is left as typed.
      for (int i = 0; i < _law.getNbrParam(); i++)
      {
         if (!validateParam(i, lawInfo.get(i), lawParser, type)) return false;
      }
      return true;
   }

   
   
   /**
    * One combo model per parameter ID, indexed by that ID, so every row showing the same parameter
    * ID uses the same model, across laws as well.
    */
   ArrayList<ComboBoxModel> _params = new ArrayList<>();
   
   protected ComboBoxModel getModelFromParam(LawManager.ParamData parInfo)
   {
      int idParam = parInfo.getID();
      // Example: for ID 4 with a list of size 2, the loop pads indexes 2 to 4 with null, then
      // index 4 receives a new model that later calls reuse.
      if (_params.size() > idParam && _params.get(idParam) != null)
      {
         return _params.get(idParam);
      }
      while (_params.size() <= idParam)
      {
         _params.add(null);
      }
      ComboBoxModel res = new ParamsCboModel();
      _params.set(idParam, res);
      return res;
   }

   /**
    * One dialog shared by all LawPanel instances, built on first use with the first caller's
    * window as owner and reused afterwards whatever window asks.
    */
   private static ParamValueDlgEdit _instanceParamDlg = null;
   private static Object _instanceParamDlgLocker = new Object();

   private static ParamValueDlgEdit getParamDlg(Window owner, CeciliaAppl appl)
   {
      if (_instanceParamDlg == null)
      {
         synchronized (_instanceParamDlgLocker)
         {
            ParamValueDlgEdit dlg = new ParamValueDlgEdit(owner, appl, true, true, true);
            // The second null check inside the lock keeps the first instance if two threads race;
            // a dialog built by the losing thread is dropped.
            if (_instanceParamDlg == null) _instanceParamDlg = dlg;
         }
      }
      return _instanceParamDlg;
   }
   
   /**
    * Obtient un parametre par dialogue.
    * @param idx indice du paramètre.
    */
   protected void doClicParameter(int idx)
   {
      // Without a parameter manager the button gives only a beep; create also passes false to
      // defineAction in that case, so the buttons are left out of the rows.
      if (_lawManager.getParameterManager() == null)
      {
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      LawManager.LawData lawInfo = _lawManager.getLaw(_law.getID());
      LawManager.ParamData paramInfo =lawInfo.get(idx);
      ParamValueDlgEdit dlg = getParamDlg(SwingUtilities.getWindowAncestor(this), this._application);
      dlg.setTitle( ResMsgCore.msgFormat("TITLE_PARAM_VALUE_EDIT_FRM", paramInfo.getLabel()));
      dlg.setParamType(paramInfo.getType());
      Param select = _law.getParamAt(idx);
      String strParam = this._ctrlParams.getCurrentData(idx).toString();
      // When the row text was edited and parses cleanly, the dialog opens on the parsed value; a
      // text that fails to parse is ignored here and the stored parameter is shown.
      if (!strParam.equals(select.toString()))
      {
         LawParser lawParser = new LawParser(_lawManager, this._application.getDAOFactory());
         Param par =  lawParser.parseParam(strParam);
         if (par != null && !lawParser.withError())
         {
            select = par;
         }
      }
      dlg.setParam(select);
      dlg.setVisible(true);
      if (dlg.getResult())
      {
         Param param = dlg.getParam();
         if (param == null) return;
         // An unchanged value returns without storing anything, so the modified flag stays as it
         // was.
         if (select != null && select.equals(param)) return;
         _law.setParamAt(idx, param);
         this._ctrlParams.setCurrentData(idx, param.toString());
         setModified(true);
         // Listeners hear of the change only when the old or the new parameter has dependencies.
         if ((select != null && select.withDepends()) || (param != null && param.withDepends()))
         {
           fireChangeDepends();
         }
      }
   }

   /** 
    * Action demandée pour définir une parmètre modificateur.
    */
   protected void doClicModifier()
   {
      // Needs both a modifier manager and a current law; otherwise only a beep.
      if (_lawManager.getModifierManager() == null || _law == null)
      {
         Toolkit.getDefaultToolkit().beep();
         return;
      }
      JFrame owner = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
      // Nested panel on the modifier manager; its createCtrlTypes runs during the nested
      // constructor and builds the combo itself so that a "none" entry with ID -1 is added first.
      LawPanel panel = new LawPanel(_lawManager.getModifierManager(), _application)
      {
         /**
          * Définit le label de saisie de lois.
          * @return le label de saisie de lois.
          */
         protected String getLawLabel()
         {
            return ResLaw.getString("VOC_MODIFIER");
         }

         /**
          * La liste déroulante qui doit copntenir AUCUN, ou chaque loi possible.
          */
         @Override
         protected JComboBox createCtrlTypes()
         {
            if (this._ctrlTypes == null)
            {
               this._ctrlTypes = new JComboBox();
               this._ctrlTypes.setEnabled( _bEditable);
            }
            // The negative ID is what the combo listener treats as no law, so choosing this entry
            // calls setLaw(null) on the nested panel.
            this._ctrlTypes.addItem( new LawManager.LawData(-1, ResMsgVoc.getString("VOC_AUCUN"), null, "", "", 10));
            // The base method sees the combo already created and keeps it, appending the modifier
            // laws after the "none" entry.
            return super.createCtrlTypes();
         }
      };
      // Preferred size of 200 by 120 pixels for the dialog content.
      panel.setPreferredSize( new Dimension(200, 2*60));
      Law select = this._law.getModifierLaw();
      // The nested panel edits the current modifier, which may be null; the result is read back
      // through getLaw once the dialog closes.
      panel.setLaw( select);
      panel.setEditable( this._bEditable);
      LawDialog dlg = new LawDialog(owner, panel);
      dlg.setTitle( ResLaw.getString("TITLE_LAW_MODIFIER"));
      dlg.setVisible(true);
      if (dlg.getResult())
      {
         Law law = panel.getLaw();
         // The identity test returns early at least when there was no modifier and none was
         // chosen.
         if (select == law) return;
         this._law.setModifierLaw(law);

         // Same blank placeholder as in setLaw when the modifier is removed.
         _ctrlLblModifier.setText(law == null ? "                       " : law.toString());
         setModified(true);
         if ((select != null && select.withDepends()) || (law != null && law.withDepends()))
         {
           fireChangeDepends();
         }
      }
   }
   /**
    * Définit le label de saisie de lois.
    * @return le label de saisie de lois.
    */
   protected String getLawLabel()
   {
      return ResLaw.getString("VOC_LAW");
   }

   /**
    * Crée la liste déroulante de sélection des lois.
    */
   protected JComboBox createCtrlTypes()
   {
      // An existing combo is reused so that entries a subclass added before calling this method
      // stay at the top.
      if (_ctrlTypes == null)
      {
         _ctrlTypes = new JComboBox();
         _ctrlTypes.setEnabled( _bEditable);
      }

      // LawData entries show their label and tooltip; any other value keeps the default rendering.
      _ctrlTypes.setRenderer( new DefaultListCellRenderer()
      {
         public Component getListCellRendererComponent(JList list, Object value, int index, 
              boolean isSelected, boolean cellHasFocus)
         {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof LawManager.LawData)
            {
               LawManager.LawData lawInfo = (LawManager.LawData) value;
               setText( lawInfo.getLabel());
               setToolTipText( lawInfo.getTooltip());
            }
            return this;
         }
      });
      int[] laws = getLaws();
      for (int i = 0; i < laws.length; i++)
      {
         this._ctrlTypes.addItem(this._lawManager.getLaw(laws[i]));
      }
      this._ctrlTypes.addItemListener( new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            // A selection change fires a deselect event followed by a select event; only the
            // select event is handled.
            if (e.getStateChange() != ItemEvent.SELECTED) return;
            Law select = null;
            Object value = _ctrlTypes.getSelectedItem();
            if (value != null && value instanceof LawManager.LawData)
            {
               LawManager.LawData lawInfo = (LawManager.LawData) value;
               int id = lawInfo.getID();
               // un identifiant négatif correspond à l'absence de loi
               if (id >= 0)
               {
                  // Reselecting the shown law does nothing; this also absorbs the event fired by
                  // setLaw's own setSelectedItem.
                  if (_law != null && id == _law.getID()) return;
                  // A cached instance keeps the values edited earlier; a law never shown before is
                  // created fresh by the manager.
                  select = _hashLaws.get(id);
                  if (select == null)
                  {
                     select = LawPanel.this._lawManager.createLaw(id);
                  }
               }
            }
            // The previous law is captured before setLaw replaces it, and the modified flag is set
            // after setLaw because setLaw clears it. Example: switching from a law with
            // dependencies to "none" still notifies listeners.
            Law previous = _law;
            setLaw(select);
            setModified(true);
            if ((select != null && select.withDepends()) || (previous != null && previous.withDepends()))
            {
              fireChangeDepends();
            }
         }
      });
      return _ctrlTypes;
   }

   protected void create()
   {
      setLayout( new BorderLayout());
      JLabel lbl = new JLabel(getLawLabel());
      // The label, combo, modifier label and button are registered so setEnabled reaches them.
      this._allCtrls.add(lbl);
      _ctrlTypes = createCtrlTypes();
      this._allCtrls.add(_ctrlTypes);
      _ctrlLblModifier = new JLabel("                       ");
      _ctrlLblModifier.setHorizontalAlignment(SwingConstants.RIGHT);
      this._allCtrls.add(_ctrlLblModifier);
      _ctrlActModifier = new JButton("...");
      _ctrlActModifier.setMargin( new Insets(1, 1, 1, 1));
      this._allCtrls.add(_ctrlActModifier);
      // Without a modifier manager the button gets no listener and is not placed in the layout
      // either.
      if (_lawManager.getModifierManager() != null)
      {  
         _ctrlActModifier.addActionListener( new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               doClicModifier();
            }
         });
      }
      JPanel lawPanel = new JPanel( new GridBagLayout());
      lawPanel.add(lbl, new GridBagConstraints(0, 1, 1, 1, 0.5, 0, 
              GridBagConstraints.WEST,  GridBagConstraints.HORIZONTAL, 
              new Insets(5, 5, 5, 5), 0, 0));
      // Grid row 1 holds the label, combo, a spacer and the "..." button in columns 0 to 3, and
      // row 2 holds the modifier text across columns 1 to 3.
      if (_lawManager.getModifierManager() != null)
      {
         lawPanel.add(this._ctrlTypes, new GridBagConstraints(1, 1, 1, 1, 1, 0, 
                 GridBagConstraints.EAST,  GridBagConstraints.HORIZONTAL, 
                 new Insets(5, 5, 0, 5), 0, 0));
         lawPanel.add(new JLabel(" "), new GridBagConstraints(2, 1, 1, 1, 0.25, 0, 
                 GridBagConstraints.EAST,  GridBagConstraints.HORIZONTAL, 
                 new Insets(5, 5, 0, 5), 0, 0));
         lawPanel.add(_ctrlActModifier, new GridBagConstraints(3, 1, 1, 1, 0, 0, 
                 GridBagConstraints.EAST,  GridBagConstraints.NONE, 
                 new Insets(5, 5, 0, 5), 0, 0));
         lawPanel.add(_ctrlLblModifier, new GridBagConstraints(1, 2, 3, 1, 1.25, 0, 
                 GridBagConstraints.EAST,  GridBagConstraints.HORIZONTAL, 
                 new Insets(0, 5, 5, 5), 0, 0));
      }
      else
      {
         lawPanel.add(this._ctrlTypes, new GridBagConstraints(1, 1, 1, 1, 1, 0, 
                 GridBagConstraints.EAST,  GridBagConstraints.HORIZONTAL, 
                 new Insets(5, 5, 5, 5), 0, 0));
      }
      this.add(lawPanel, BorderLayout.NORTH);
      this._ctrlParams = new ParamsPanel();
      // Done before any row exists: _withAction starts true with no rows, so passing false only
      // flips the flag and defineNbrRow then lays rows out without buttons.
      this._ctrlParams.defineAction(_lawManager.getParameterManager() != null);

      JScrollPane scrollpane = new JScrollPane();
      scrollpane.setMinimumSize(new Dimension(300, 60));
      // With no horizontal scrolling the parameter rows are squeezed to the viewport width and
      // only scroll vertically.
      scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollpane.getViewport().add(this._ctrlParams);
      scrollpane.setBorder(BorderFactory.createTitledBorder(ResLaw.getString("VOC_PARAMETERS")));
      this.add(scrollpane, BorderLayout.CENTER);
   }
   /**
    * Retourne le controle permetant de saisir une valeur pour le paramètre.
    * @param i indice du paramètre.
    * @return le controle permetant de saisir une valeur pour le paramètre.
    */
   public JComponent getCtrlAt(int i)
   {
      // Rows are created on demand and never discarded, so any index below the largest row count
      // built so far is valid even if that row is not displayed.
      return _ctrlParams.getComboBox(i);
   }
   /**
    * Rafraichi l affichage des parametres.
    */
   public void refresh()
   {
      this._ctrlParams.refresh();
   }
   /**
    * le controle principal de la saisie de loi est le select des lois.
    * @return le controle principal de la saisie de loi.
    */
   public JComponent getFocusableComponent()
   {
       return _ctrlTypes;
   }

   public class ParamsPanel extends JPanel
   {
      /**
       * Number of rows currently laid out; the four lists below can be longer because rows are
       * kept for reuse, and index i refers to the same row in each list.
       */
      protected int _currentRows;
      protected ArrayList<JLabel> _labelsArray;
      protected List<JLabel> _labelsUnitArray;
      protected ArrayList<Component> _buttonsArray;
      protected ArrayList<JComboBox> _combosArray;
      private JPanel _emptyPanel;
      /**
       * ID of the law whose rows are laid out, -1 when none; refresh uses it to find the
       * description again.
       */
      protected int _currentIdLaw;
      protected boolean _withAction;

      public ParamsPanel()
      {
         super( new GridBagLayout());
         this._labelsArray = new ArrayList();
         this._buttonsArray = new ArrayList();
         this._combosArray = new ArrayList();
         this._labelsUnitArray = new ArrayList();
         _currentRows = 0;
         _currentIdLaw = -1;
         _withAction = true;
         setLayout( new GridBagLayout());
      }
      /**
       * Active ou non les paramètres. (ne rend pas active la boite de loi.
       * @param editable vrai si les paramètres sont modifiables.
       */
      public void setEditable(boolean editable)
      {
         // Only the value combos change; labels and "..." buttons keep their state.
         for (int i = this._combosArray.size() - 1; i >= 0; i--)
         {
            JComboBox cbo = this._combosArray.get(i);
            if (cbo != null) cbo.setEnabled( editable);
         }
      }

      public void defineAction(boolean withAction)
      {
         // The old flag decides the direction: when buttons were hidden they are added back for
         // each displayed row, when they were shown they are removed.
         if (this._withAction == withAction) return;
         GridBagConstraints cnt = new GridBagConstraints();
         cnt.weighty = 100;
         cnt.weightx = 100;
         cnt.gridwidth = 1;
         cnt.gridheight = 1;
         for (int i = 0; i < _currentRows; i++)
         {
            if (!this._withAction)
            {
               cnt.gridy = i;
               cnt.gridx = 1;
               cnt.weightx = 50;
               cnt.fill = GridBagConstraints.NONE;
               cnt.anchor = GridBagConstraints.EAST;
               add(this._buttonsArray.get(i), cnt);
            }
            else
            {
               remove(this._buttonsArray.get(i));
            }
         }
         this._withAction = withAction;
         doLayout();
      }

      public void defineNbrRow(LawManager.LawData lawInfo)
      {
         // A null description means zero rows and law ID -1.
         int nbr = 0;
         int lawID = -1;
         if (lawInfo != null)
         {
            lawID = lawInfo.getID();
            nbr = lawInfo.size();
         }
         // Same law as displayed means labels, models and layout are left as they are.
         if (this._currentIdLaw == lawID) return;
         // Filler panel created while no row exists yet; it sits under the last row with vertical
         // weight so the rows stay at the top.
         if (this._labelsArray.isEmpty())
         {
            this._emptyPanel = new JPanel();
         }
         // Grows the row lists to the needed count; the row index given to the button and focus
         // listeners is the label list size, which equals the new row's index because the label is
         // appended last in each pass.
         while (this._labelsArray.size() < nbr)
         {
            JButton but = new JButton("...");
            but.setMargin( new Insets(1, 1, 1, 1));
            but.addActionListener( new ClicAdapter(this._labelsArray.size()));
            but.setEnabled( LawPanel.this.isEnabled());
            this._buttonsArray.add(but);
            LawPanel.this._allCtrls.add(but);
            JComboBox cbo = new JComboBox();
            cbo.setEditable(true);
            cbo.setEnabled( LawPanel.this.isEnabled());
            // A selection, an action or any keystroke in the editor marks the panel modified; none
            // of these writes the value into the law.
            cbo.addItemListener( new ItemListener()
            {
               public void itemStateChanged(ItemEvent e)
               {
                  if (e.getStateChange() != ItemEvent.SELECTED) return;
                  LawPanel.this.setModified(true);
               }
            });
            cbo.addActionListener( new ActionListener()
            {
               public void actionPerformed(ActionEvent e)
               {
                  LawPanel.this.setModified(true);
               }
            });
            cbo.getEditor().getEditorComponent().addKeyListener( new KeyAdapter()
            {
               public void keyTyped(KeyEvent e)
               {
                  LawPanel.this.setModified(true);
               }

            });
            ComboFocusAdapter adapter = new ComboFocusAdapter(cbo, this._labelsArray.size());
            cbo.getEditor().getEditorComponent().addFocusListener(adapter);
            this._combosArray.add(cbo);
            LawPanel.this._allCtrls.add(cbo);

            JLabel lbl = new JLabel("        ");
            this._labelsArray.add(lbl);
            LawPanel.this._allCtrls.add(lbl);

            JLabel lblUnit = new JLabel("");
            this._labelsUnitArray.add(lblUnit);
            LawPanel.this._allCtrls.add(lblUnit);
         }
         // All rows are removed and only the first nbr are re-added, so extra rows from a longer
         // law stay in the lists but are not displayed.
         removeAll();
         int y;
         for (y = 0; y < nbr; y++)
         {
            int x = 0;
            add((Component)this._labelsArray.get(y), new GridBagConstraints(x++, y, 1, 1, 0, 0, 
                   GridBagConstraints.WEST,  GridBagConstraints.NONE, 
                   new Insets(0, 2, 0, 2), 0, 0));
            JComboBox cbo = this._combosArray.get(y);
            // Each row takes the shared model of its parameter ID.
            cbo.setModel(LawPanel.this.getModelFromParam(lawInfo.get(y)));

            add(cbo, new GridBagConstraints(x++, y, 1, 1, 1, 0, 
                   GridBagConstraints.CENTER,  GridBagConstraints.HORIZONTAL, 
                   new Insets(0, 2, 0, 2), 0, 0));

            add((Component)this._labelsUnitArray.get(y), new GridBagConstraints(x++, y, 1, 1, 0, 0, 
                   GridBagConstraints.WEST,  GridBagConstraints.NONE, 
                   new Insets(0, 2, 0, 2), 0, 0));
            if (this._withAction)
            {
               add(this._buttonsArray.get(y), new GridBagConstraints(x, y, 1, 1, 0, 0, 
                      GridBagConstraints.EAST,  GridBagConstraints.NONE, 
                      new Insets(0, 2, 0, 2), 0, 0));
            }
         }
         // The filler takes the row after the last parameter and spans four columns with buttons
         // or three without. Example: a law with two parameters uses rows 0 and 1 and puts the
         // filler in row 2.
         add(this._emptyPanel, new GridBagConstraints(0, y, (this._withAction ? 4 : 3), 1, 0, 1, 
                GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, 
                new Insets(0, 0, 0, 0), 0, 0));
         _currentRows = nbr;
         this._currentIdLaw = lawID;
         doLayout();
      }
      /**
       * Empty model that refresh installs before the real one, so each combo goes through a model
       * change even when getModelFromParam returns the same instance.
       */
      private ComboBoxModel _nullModel = new ComboBoxModel()
      {
         public void setSelectedItem(Object anItem)
         {
         }
         public Object getSelectedItem()
         {
            return null;
         }
         public int getSize()
         {
            return 0;
         }
         public Object getElementAt(int index)
         {
            return null;
         }
         public void addListDataListener(ListDataListener l)
         {
         }
         public void removeListDataListener(ListDataListener l)
         {
         }
      };
      /**
       * Rafraichi l affichage des parametres.
       */
      public void refresh()
      {
         // Works on the law currently laid out; an unknown ID leaves the rows as they are.
         LawManager.LawData lawInfo = LawPanel.this._lawManager.getLaw(this._currentIdLaw);
         if (lawInfo == null) return;
         int nbr = lawInfo.size();
         for (int i = 0 ; i < nbr; i++)
         {
            JComboBox cbo = this._combosArray.get(i);
            cbo.setModel(_nullModel);
            cbo.setModel(LawPanel.this.getModelFromParam(lawInfo.get(i)));
         }
      }

      public void defineLabel(int idx, LawManager.ParamData defParam)
      {
         JLabel lbl = this._labelsArray.get(idx);
         lbl.setText(defParam.getLabel());
         lbl.setToolTipText(defParam.getTooltip());
      }

      public void setCurrentData(int idx, Object data)
      {
         JComboBox cbo = getComboBox(idx);
         // Both the model selection and the editor text are set, since getCurrentData prefers the
         // editor text when the two differ.
         cbo.getModel().setSelectedItem(data);
         cbo.getEditor().setItem(data);
      }
      public void defineLabelUnit(int idx, LawManager.ParamData defParam)
      {
         TypeParam type = defParam.getType();
         JLabel lbl =  _labelsUnitArray.get(idx);
         // Parameters without a type, or whose type has no symbol, get an empty unit label.
         if (type == null || !type.withSymbol())
         {
           lbl.setText("");
           lbl.setToolTipText("");
         }
         else
         {
           lbl.setText(defParam.getType().getSymbol());
           lbl.setToolTipText(defParam.getType().getSymbolToolTip());
         }
      }
      public Object getCurrentData(int idx)
      {
         JComboBox cbo = getComboBox(idx);
         Object result = cbo.getSelectedItem();
         Component editor = cbo.getEditor().getEditorComponent();
         if (editor != null && editor instanceof JTextField)
         {
            // Text typed but not yet committed wins over the selection. Example: selected item
            // "1.5" with editor text "2" returns the String "2".
            if (!((JTextField) editor).getText().equals(result.toString()))
            {
               result = ((JTextField) editor).getText();
            }
         }
         return result;
      }

      public void setFocus(int idx)
      {
         getComboBox(idx).requestFocus();
      }

      public JComboBox getComboBox(int idx)
      {
         return this._combosArray.get(idx);
      }

      /**
       * Scrolls a value combo into view when it gains focus by tabbing or clicking.
       */
      class ComboFocusAdapter extends FocusAdapter
      {
         JComponent _cmp;
         int _idx;

         ComboFocusAdapter(JComponent cmp, int idx)
         {
            this._cmp = cmp;
            this._idx = idx;
         }

         public void focusGained(FocusEvent e)
         {
            // Temporary focus changes, such as a popup opening, are ignored.
            if (!e.isTemporary())
            {
               // The combo is a direct child of ParamsPanel, so its bounds are already in this
               // panel's coordinates as scrollRectToVisible expects.
               Rectangle r = this._cmp.getBounds();
               LawPanel.ParamsPanel.this.scrollRectToVisible(r);
            }
         }
      }

      /**
       * Routes a row's "..." button to doClicParameter with the row index fixed when the row was
       * built.
       */
      class ClicAdapter
         implements ActionListener
      {
         int _idx;

         ClicAdapter(int idx)
         {
            this._idx = idx;
         }

         public void actionPerformed(ActionEvent e)
         {
            LawPanel.this.doClicParameter(this._idx);
         }
      }
   }

   /**
    * Combo model whose elements are DBParam values and whose selection can be any object,
    * including the plain text that setCurrentData stores.
    */
   class ParamsCboModel extends AbstractListModel
      implements ComboBoxModel
   {
      Object _selectedObject;
      Vector<DBParam> _namedParameters;

      ParamsCboModel()
      {
         this._namedParameters = new Vector();
      }

      public void setSelectedItem(Object anItem)
      {
         this._selectedObject = anItem;
         // The -1, -1 range is the combo box convention for a selection change rather than an
         // element change.
         fireContentsChanged(this, -1, -1);
      }

      public Object getSelectedItem()
      {
         return this._selectedObject;
      }

      public int getSize()
      {
         return this._namedParameters.size();
      }

      public Object getElementAt(int index)
      {
         return this._namedParameters.get(index);
      }
   }

   /**
    * Notified only when a change involves a law or parameter that has dependencies.
    */
   List<DependsListener> _listeners = new ArrayList<>();
   /**
    * Ajoute un ecouteur de l'etat de la loi
    * @param l ecouteur à ajouter
    */
   public void addDependsListener(DependsListener l)
   {
      // Adding the same listener twice keeps a single entry, so it is notified once.
      if (!_listeners.contains( l)) 
      {
         _listeners.add( l);
      }
   }
   /**
    * Retire l'ecouteur s'il existe
    * @param l ecouteur à supprimer
    */
   public void removeDependsListener(DependsListener l)
   {
      _listeners.remove( l);
   }
   /**
    * Préviens un changement de la loi.
    */
   protected void fireChangeDepends()
   {
      // Iterating backwards lets a listener remove itself during the callback without another
      // listener being skipped.
      for (int i = _listeners.size() - 1; i >= 0; i--) 
      {
         _listeners.get(i).changeDepends();
      } 
   }
}
