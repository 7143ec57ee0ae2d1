package com.ralrolin.cecilia.core.plugin;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A modal dialog for choosing a stepper plugin by key.
 */
public class DlgChangeStepper extends JDialogCecilia
{
  private PanelSelectTypedPlugin _ctrlStep;
  /**
   * When true, an empty selection is rejected by verifyParameters.
   */
  private boolean _ctrlValidKey = true;

  public String getSelKey() { return  _ctrlStep.getSelKey(); }

  public boolean refreshList(PluginManager launcher, String type, String subtype,
                             String currentKey, Object currentParam)
  {
    return _ctrlStep.refreshList(launcher, type, subtype, currentKey, currentParam);
  }

  public DlgChangeStepper(Window win)
  {
    super(win, true);
    // init calls createStepPanel, so _ctrlStep is set before getSelKey or refreshList can be used.
    init();
  }

 /** Creation du panel de selection du stepper */
  protected JPanel createStepPanel()
  {
    _ctrlStep = new PanelSelectTypedPlugin()
     {  // Les libelles affichables
        protected String getLabel(int value)
        {
          switch ( value )
          {
            // Label indexes 1 to 6 are the ones this panel handles; any other index gives null.
            case 1 :
                                return ResPlug.getString("OPT_STEP_STEPPER_TITLE");
            case 2 :
                                return ResPlug.getString("OPT_STEP_STEPPER_LIST");
            case 3 :
                                return ResPlug.getString("OPT_STEP_STEPPER_KEY");
            case 4 :
                                return ResPlug.getString("OPT_STEP_STEPPER_DESC");
            case 5 :
                                return ResPlug.getString("OPT_STEP_STEPPER_PARAM");
            case 6 :
                                return ResPlug.getString("OPT_STEP_STEPPER_ERROR");
          }
         // Pas d'autre model
          return null;
        }
      };
    return _ctrlStep;
  }

  public void setValidSelection(boolean value)
  {
    _ctrlValidKey = value;
  }

  protected void init()
  {
    super.init();
   // Le dialogue est fait dynamiquement
    JPanel rPanel = new JPanel(new BorderLayout());
   // On ajoute les deux panel + la bordure
    rPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
   // Le panel des Étapes
    rPanel.add(createStepPanel(),BorderLayout.CENTER);
   // Le panel des boutons
    rPanel.add( createButPanel(), BorderLayout.SOUTH );
   // Le panel du dialogue
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(rPanel, BorderLayout.CENTER);
   // On calcul la taille du dialogue
    pack();
   // On agrandit un peu...
    Dimension tSize = getSize();
    // The packed size is grown by 100 in height and 50 in width.
    tSize.height += 100; tSize.width += 50;
    setSize(tSize);
   // On recupere le Frame Parent pour avoir sa taille et sa position
    Dimension pSize = getOwner().getSize();
    // Centered on the owner; the constructor is always given an owner, so getOwner is not null
    // here.
    Point     pLoc  = getOwner().getLocation();
   // On positionne la fenetre au centre du Frame parent
    setLocation((pLoc.x + (pSize.width / 2))-(tSize.width/2),
                (pLoc.y + (pSize.height / 2))-(tSize.height/2));
   // Titre
    setTitle(ResPlug.getString("OPT_STEP_STEPPER_TITLE_SELECT"));
  }

 /** On verifie les parametres
   *
   */
  protected boolean verifyParameters()
  {
    // Returning false keeps the dialog from accepting an empty key when a stepper is required.
    if (_ctrlValidKey && getSelKey().length() <= 0) return false;
    return true;
  }
}
