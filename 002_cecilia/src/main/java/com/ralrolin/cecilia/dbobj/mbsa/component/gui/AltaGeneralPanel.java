package com.ralrolin.cecilia.dbobj.mbsa.component.gui;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.pref.GeneralTextPreferencies;
import com.ralrolin.cecilia.core.cecilia.pref.Preferencies;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.CTextFieldWithCallback;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.node.gui.AltaPropertiesPanel;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Ensemble du panel d'information generales
 *  d'un composant.
 */
public class AltaGeneralPanel extends AltaEditPanel {


  /**
   * Champ texte signalant au composant edite toute modification.
   */
  class AltaGeneralTextField extends CTextFieldWithCallback {
    public AltaGeneralTextField(String name){
      super(name);
    }

    /** notification de changement */
    @Override
    protected void notifyChange() {
      // Any edit in such a field marks the edited component as modified.
      getAltaComponent().setModified(true);
    }
  }


  /**
   * Receives the notice that the icon size has changed; major tells the listener how far to
   * refresh.
   */
  public interface ChangeListener {
    void refresh(boolean major);
  }

  private JLabel _nameLabel           = new JLabel(ResMsgVoc.getString("VOC_NAME") + " : ");
  private JTextField _name                = new JTextField("");

  private JLabel _sizeLabel           = new JLabel(ResMsgVoc.getString("VOC_SIZE") + " : ");
  private JTextField _sizeCtrl            = new JTextField(20);


  private JLabel _iconLabel           = new JLabel(ResMsgOcas.getString("MODEL_EDIT_FILE_ICON") + " : ");
  private JTextField _iconFile            = new JTextField("");

  private AltaPropertiesPanel    _propertiesPanel  = new AltaPropertiesPanel();

  private JButton _resizeButton           = new JButton(ResMsgVoc.getString("VOC_CHANGE"));

  /**
   * Starts on the name field so that focusTreatment() has a target before any field has had focus.
   */
  private JTextField _lastInfoFocusField = _name;

  private CeciliaAppl _application;


  /**
   * Creation du panel associe au composant
   * en fonction de son readOnly.
   *
   * @param application l'application
   */
  public AltaGeneralPanel(CeciliaAppl application) {
    _application = application;

    make();
    defineActions();
  }

  /**
   * Creation des differents controles du panel.
   */
  private void make() {
    setLayout(new GridBagLayout());
    int y = 0;

    // Le nom
    add(_nameLabel,
        new GridBagConstraints(0,y,1,1,
        0.0,0.0,
        GridBagConstraints.WEST,GridBagConstraints.NONE,
        new Insets(5,5,2,5),0,0));

    add(_name,
            new GridBagConstraints(1,y,2,1,
          1.0,0.0,
          GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                               new Insets(2,5,2,5),0,0));

    y++;
    add(_sizeLabel,
         new GridBagConstraints(0,y,1,1,
                                0.0,0.0,
                                GridBagConstraints.WEST,GridBagConstraints.NONE,
             new Insets(2,5,2,5),0,0));

    add(_sizeCtrl,
        new GridBagConstraints(1,y,1,1,
                               1.0,0.0,
                               GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                               new Insets(2,5,2,5),0,0));


    // l'icone
    y++;
    add(_iconLabel,
        new GridBagConstraints(0,y,1,1,
                               0.0,0.0,
                               GridBagConstraints.WEST,GridBagConstraints.NONE,
                               new Insets(2,5,2,5),0,0));

    add(_iconFile,
        new GridBagConstraints(1,y,1,1,
                               1.0,0.0,
                               GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                               new Insets(2,5,2,5),0,0));


    // In reader mode the change button is left out, so size and icon cannot be edited.
    if (!_application.isReader()) {
      add(_resizeButton,
          new GridBagConstraints(2,1,1,2,
                                 0.0,0.0,
                                 GridBagConstraints.CENTER,GridBagConstraints.NONE,
                                 new Insets(2,5,2,5),0,0));
    }

    // les proprietes
    _propertiesPanel.setEditable(!_application.isReader());
    add(_propertiesPanel,
        new GridBagConstraints(0,7,3,1,
                               1.0,1.0,
                               GridBagConstraints.WEST,GridBagConstraints.BOTH,
                               new Insets(2,5,10,5),0,0));
    _propertiesPanel.setBorder(BorderFactory.createTitledBorder(ResMsgVoc.getString("VOC_PROPERTIES")));
    ((TitledBorder)_propertiesPanel.getBorder()).setTitleColor(Color.black);
    _nameLabel.setForeground(Color.black);
    _sizeLabel.setForeground(Color.black);
    _iconLabel.setForeground(Color.black);
  }


  /** Definition des differentes actions sur les controles. */
  private void defineActions() {
    // gestion du focus (s'interessant aux actions sur menu):
    // avec un panel ou tout est equivalent, mettre le focus sur le composant
    // et passer a focusTreatment() le controle associe
    FocusListener focusListener = new FocusAdapter() {
          @Override
          public void focusGained(FocusEvent e) {
            // The cast holds because this listener is attached only to JTextFields.
            _lastInfoFocusField = (JTextField)e.getSource();
          }
        };
    _name.addFocusListener(focusListener);
    _sizeCtrl.addFocusListener(focusListener);
    // Size and icon are shown read-only; they change only through the dialog opened by the change
    // button.
    _sizeCtrl.setEnabled(false);
    _sizeCtrl.setEnabled(false);
    _iconFile.addFocusListener(focusListener);
    _iconFile.setEnabled(false);
    _iconFile.setEnabled(false);
    _resizeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        AltaIconAndSizeDlg dlg = new AltaIconAndSizeDlg(JOptionCecilia.getWindowOf(_resizeButton),_application);
        dlg.copyToCtrl(_currentComponent);
        dlg.setVisible(true);
        if (dlg.getResult()) {
          _currentComponent.getIconRenderer().setColorDraw(dlg.getColorDraw());
          _currentComponent.getIconRenderer().setColorFill(dlg.getColorFill());
          _currentComponent.getIconRenderer().setDBIcon(dlg.getIcon());
          _currentComponent.setAutoMovePort(dlg.isAutoMovePort());
          int width  = dlg.getIconWidth();
          int height = dlg.getIconHeight();
          // The component is reshaped only for positive sizes that differ from the current size,
          // e.g. 0 x 40 or an unchanged 60 x 40 is skipped.
          if ((width > 0) && (height > 0) &&
              (!((width  == _currentComponent.getWidth()) &&
                 (height == _currentComponent.getHeight())))) {
            _currentComponent.reshape(width,height);
          }

          // The size is shown as "width x height", e.g. "60 x 40".
          _sizeCtrl.setText(Integer.toString(_currentComponent.getWidth())+" x "+
                          Integer.toString(_currentComponent.getHeight()));
          final DBIcon dbIcon = _currentComponent.getIconRenderer().getDBIcon();
          _iconFile.setText(dbIcon == null ? "" : dbIcon.getRefPath() );

          setModified(true);
        }
      }
    });
  }


  /**
   * Returns null for an empty path, for a path with no image folder, or when no wrap can be found
   * or created.
   */
  DBIcon verifyDBIcon(String dbPath){
    if (!dbPath.isEmpty()) {
      DBFolder dbFolder = _application.getDAOFactory().createFolderDAO().findFolder(DBFolder.Family.IMAG.getRootName(),dbPath);
      if (dbFolder != null) {
        DBWrap dbWrap = _application.getDAOFactory().findOrCreateWrap(dbFolder);
        if (dbWrap != null) {
          // Assumes that a wrap built for an image folder is a DBIcon.
          return (DBIcon) dbWrap;
        }
      }
    }
    return null;
  }


  /**
   * Zone d'edition du nom.
   * @return le textField de nom
   */
  public JTextField getCtrlName() {
    return _name;
  }


  /**
   * Zone d'edition des proprietes.
   * @return les proprietes
   */
  public AltaPropertiesPanel getPropertiesPanel() {
    return _propertiesPanel;
  }


  /**
   * on donne ici a la fenetre enfant, le component en cours
   * d'etude
   * @param currentComponent le composant
   */
  @Override
  public void setComponent(AltaComponent currentComponent) {
    super.setComponent(currentComponent);
    // The name is taken from the parent folder and cannot be edited here.
    _name.setText(currentComponent.getDBFolder().getParent().getName());
    _name.setEditable(false);

    // Reads _currentComponent, which super.setComponent() has just set.
    _sizeCtrl.setText(Integer.toString(_currentComponent.getWidth())+" x "+
                      Integer.toString(_currentComponent.getHeight()));
    final DBIcon dbIcon = currentComponent.getIconRenderer().getDBIcon();
    // When the component has no icon, an empty path is shown.
    _iconFile.setText(dbIcon == null ? "" : dbIcon.getRefPath() );

    _propertiesPanel.setDBFolder(_currentComponent.getDBFolder());
  }


  /**
   * on le modifie si les proprietes le sont.
   * @return si ca a change
   */
  public boolean isModified() {
    if (_propertiesPanel.isModified()) {
      return true;
    }
    return false;
  }


  /**
   *  on s'informe ici que cela devient modifie ou pas.
   *  @param modified vrai si modifie
   */
  public void setModified(boolean modified) {
    _propertiesPanel.setModified(modified);
  }


  /** Mise a jour des textes si on change de langue. */
  public void updateLangage() {
    _nameLabel.setText(ResMsgVoc.getString("VOC_NAME") + " : ");
    _sizeLabel.setText(ResMsgVoc.getString("VOC_SIZE") + " : ");
    _iconLabel.setText(ResMsgOcas.getString("MODEL_EDIT_FILE_ICON") + " : ");
    _resizeButton.setText(ResMsgVoc.getString("VOC_CHANGE"));
  }


  /** Gestion du focus actuel. */
  @Override
  public void focusTreatment() {
    _lastInfoFocusField.requestFocus();
  }

  /** la liste des objets abonnes aux changements de la taille de l'icone. */
  List<ChangeListener> _changeListeners = new ArrayList<>();


  /**
   * abonnement aux changements de taille.
   * @param listener nouvel abonne
   */
  public void addChangeListener(ChangeListener listener) {
    // A listener already in the list is not added again.
    if (!_changeListeners.contains(listener)) {
      _changeListeners.add(listener);
    }
  }


  /**
   * desabonnement aux changements de taille.
   * @param listener abonne a resilier
   */
  public void removeChangeListener(ChangeListener listener) {
    _changeListeners.remove(listener);
  }


  /** annonces aux differents abonnes qu'il faut se remettre a jour. */
  public void fireRefresh(boolean major) {
    // The reverse walk lets a listener remove itself during refresh without skipping the others.
    for (int i=_changeListeners.size()-1;i>=0;i--) {
      _changeListeners.get(i).refresh(major);
    }
  }


  /**
   * Application des nouvelles preferences.
   * @param prefs les nouvelles preferences
   */
  public void changePreferencies(Preferencies prefs) {
    PluginWithOptions opts  = prefs.getOptions(GeneralTextPreferencies.PREF_KEY);
    // Prefs without general text options, or of another type, leave the date format unchanged.
    if ((opts != null) &&
        (opts instanceof GeneralTextPreferencies)) {
      _propertiesPanel.setDateFormat(((GeneralTextPreferencies)opts).getDateFormat());
    }
  }
}
