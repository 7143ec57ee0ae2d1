package com.ralrolin.cecilia.dbobj.general.law.gui;

import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.law.Param;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Boite de dialogue des parametres.
 * Cette boite permet de construire chaque parametre seul.
 */
public class ParamValueDlgEdit extends JDialogCecilia {

   CeciliaAppl _application;

   TypeParam _currentType;

   ParamValueCtrl _ctrlParam;

   /**
    * Create dialog in order to edit param.
    * @param owner parent window
    * @param appl current application
    * @param withDBParam true = reference to database.
    * @param withSubLaw true = compute parameter.
    * @param withFMEA enable FMEA link parameter
    */
   public ParamValueDlgEdit(Window owner, CeciliaAppl appl, boolean withDBParam, boolean withSubLaw, boolean withFMEA) {
      super(owner);
      _application = appl;
      // The control is built before make() because make() registers its callback and adds it to
      // the content pane.
      _ctrlParam = new ParamValueCtrl(_application, withDBParam,withSubLaw,withFMEA);
      make(owner);
   }

   /**
    * Must be called before getParam() or verifyParameters(), which both pass _currentType to the
    * control.
    */
   public void setParamType(TypeParam type) {
      _currentType = type;
      _ctrlParam.setParamType(type);
   }

   private void make(Window owner) {

      // Pressing validate inside the control closes the dialog through the same path as the OK
      // button.
      _ctrlParam.setCallback(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            validDialog();
         }
      });

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(_ctrlParam, BorderLayout.CENTER);
      getContentPane().add(createButPanel(), BorderLayout.SOUTH);
      // init() runs before pack() so the packed size includes the buttons panel.
      init();
      pack();
      setLocationRelativeTo(JOptionCecilia.getTopContainerOf(owner));
      setModal(true);
   }

   @Override
   protected boolean verifyParameters() {
      if (!_ctrlParam.validCtrl(_currentType)) {
         return false;
      }
      return true;
   }

   public void setParam(Param param) {
      _ctrlParam.setParamValue(param);
   }

   public Param getParam() {
      return _ctrlParam.getParam(_currentType);
   }

   @Override
   public void dispose() {
      // Releases the control's resources before the window itself is disposed.
      _ctrlParam.dispose();
      super.dispose();
   }

}
