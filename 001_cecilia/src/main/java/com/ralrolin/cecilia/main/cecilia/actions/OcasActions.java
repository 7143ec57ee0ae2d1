/*
 * Registers the menu and toolbar actions for the MBSA part of the main window in a DeclareActions
 * registry, each under a fixed string key. make is the only public entry point and fills the
 * registry in two passes: first a compile action, then the view actions for alignment,
 * distribution, stacking order, link styles, locking, mirroring and rotation. Each label is read
 * from a message bundle and each icon from an icon bundle at the moment the action is built, so
 * both are fixed once make has run. The link-style actions use a local subclass whose menu items
 * show only the icon.
 */
package com.ralrolin.cecilia.main.cecilia.actions;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.action.DelegateAction;
import com.ralrolin.cecilia.core.swing.CeciliaAction;
import com.ralrolin.cecilia.dbobj.mbsa.ResIcoOcas;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;
import com.ralrolin.cecilia.main.cecilia.ResMsgCecilia;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class OcasActions
{
    CeciliaAppl _appl;
    CeciliaGUI  _gui;


    /**
     * Only stores the application and window references; no action is built until make is called.
     */
    public OcasActions(CeciliaAppl appl, CeciliaGUI gui)
    {
        _appl = appl;
        _gui = gui;
    }

    //======================================================================
    public void make(DeclareActions actions)
    //======================================================================
    {
        // The compile action uses the key OCAS_COMPIL and every view action uses a key starting
        // with OCAS_VIEW_, so the order of these two calls does not change which action ends up
        // under a key.
        makeMBSAActions(actions);
        makeMBSAViewActions(actions);
    }


    private void makeMBSAActions(DeclareActions actions)
    {
        // The value passed to putAction is whatever setIcon returns, called on the freshly built
        // anonymous action, so the icon is attached before the action is registered.
        actions.putAction("OCAS_COMPIL", new CeciliaAction(ResMsgVoc.getString("VOC_COMPIL")) {

            @Override
            public void actionPerformed(ActionEvent e)
            {}
        }.setIcon(ResIcoCore.getImageIcon("PACKAGE")));}

    private void makeMBSAViewActions(DeclareActions actions)
    {
        //alignement
        actions.putAction("OCAS_VIEW_ALIGN_LEFT",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_ALIGN_L"), ResMsgCecilia.getString("MENU_LEFT")));
        // Every alignment entry is a DelegateAction built from an icon key and then a label key,
        // with no behaviour of its own added here.
        actions.putAction("OCAS_VIEW_ALIGN_RIGHT",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_ALIGN_R"), ResMsgCecilia.getString("MENU_RIGHT")));
        actions.putAction("OCAS_VIEW_ALIGN_TOP",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_ALIGN_T"), ResMsgCecilia.getString("MENU_TOP")));
        actions.putAction("OCAS_VIEW_ALIGN_BOTTOM",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_ALIGN_B"), ResMsgCecilia.getString("MENU_BOTTOM")));
        // The vertical and horizontal alignment entries reuse the generic labels VOC_VERTICAL and
        // VOC_HORIZONTAL, which the distribution pair below also uses, so the two pairs share
        // their text and differ only by key and icon.
        actions.putAction("OCAS_VIEW_ALIGN_VERTICAL",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_ALIGN_V"), ResMsgVoc.getString("VOC_VERTICAL")));
        actions.putAction("OCAS_VIEW_ALIGN_HORIZONTAL",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_ALIGN_H"), ResMsgVoc.getString("VOC_HORIZONTAL")));
        actions.putAction("OCAS_VIEW_ALIGN_CENTER",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_ALIGN_C"), ResMsgCecilia.getString("MENU_CENTER_2")));

        //distribution
        actions.putAction("OCAS_VIEW_DISTRIB_HORIZONTALLY",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_DISTRIB_H"), ResMsgVoc.getString("VOC_HORIZONTAL")));
        actions.putAction("OCAS_VIEW_DISTRIB_VERTICALLY",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_DISTRIB_V"), ResMsgVoc.getString("VOC_VERTICAL")));

        //graphic order
        actions.putAction("OCAS_VIEW_ORDER_FIRST", new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_FOREGROUND"), ResMsgCecilia.getString("MENU_GO_BACKGROUND")));

        actions.putAction("OCAS_VIEW_ORDER_LAST", new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_BACKGROUND"), ResMsgCecilia.getString("MENU_GO_FOREGROUND")));

        // LINK : direction / connection / body

        class LinkAction
                extends DelegateAction
        {
            /**
             * Passes the icon and menu text through unchanged; only the menu item it creates
             * differs from a plain DelegateAction.
             */
            public LinkAction(Icon icon, String strMenu)
            {
                super(icon, strMenu);
            }
            @Override
            public javax.swing.JMenuItem createMenuItem()
            {
                // JMenuItem(Action) takes its text, icon and enabled state from the action, so the
                // text has to be blanked after construction for the item to show the icon alone.
                javax.swing.JMenuItem result = new javax.swing.JMenuItem(this);
                result.setText("");
                // The action name moves to the tooltip so the label can still be read on hover;
                // the cast assumes NAME holds a String, as it does when set from the label given
                // to the constructor.
                result.setToolTipText((String)getValue(javax.swing.Action.NAME));
                return result;
            }
        }

        // Direction, right-angle, body and arrow options all use LinkAction, so each of these
        // entries appears icon-only in any menu item produced through createMenuItem.
        actions.putAction("OCAS_VIEW_LINK_DIRECT",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_DIRECT"), ResMsgCecilia.getString("OPT_LINK_DIRECT")));
        actions.putAction("OCAS_VIEW_LINK_HORIZONTAL",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_2POINT_H"), ResMsgCecilia.getString("OPT_LINK_HORIZONTAL")));
        actions.putAction("OCAS_VIEW_LINK_VERTICAL",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_2POINT_V"), ResMsgCecilia.getString("OPT_LINK_VERTICAL")));
        actions.putAction("OCAS_VIEW_LINK_BOTTOM_RIGHT",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_1POINT_BR"), ResMsgCecilia.getString("OPT_LINK_RIGHT_ANGLE_1")));
        actions.putAction("OCAS_VIEW_LINK_BOTTOM_LEFT",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_1POINT_BL"), ResMsgCecilia.getString("OPT_LINK_RIGHT_ANGLE_2")));
        actions.putAction("OCAS_VIEW_LINK_TOP_RIGHT",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_1POINT_TR"), ResMsgCecilia.getString("OPT_LINK_RIGHT_ANGLE_3")));
        actions.putAction("OCAS_VIEW_LINK_TOP_LEFT",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_1POINT_TL"), ResMsgCecilia.getString("OPT_LINK_RIGHT_ANGLE_4")));

        actions.putAction("OCAS_VIEW_LINK_BODY_FILL",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_BODY_FILL"), ResMsgCecilia.getString("OPT_LINK_BODY_FILL")));
        actions.putAction("OCAS_VIEW_LINK_BODY_PIPE",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_BODY_PIPE"), ResMsgCecilia.getString("OPT_LINK_BODY_PIPE")));

        // The arrow pair take their labels from numbered keys in the Cecilia bundle rather than
        // from named keys.
        actions.putAction("OCAS_VIEW_LINK_ARROW_DEL",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_ARROW_NO"), ResMsgCecilia.getString("KEY_0691")));

        actions.putAction("OCAS_VIEW_LINK_ARROW_ADD",
                          new LinkAction(ResIcoOcas.getImageIcon("CMD_LINK_ARROW_YES"), ResMsgCecilia.getString("KEY_0692")));

        // This is the only entry registered without an icon: it uses the label-only DelegateAction
        // constructor, and its label comes from the OCAS bundle.
        actions.putAction("OCAS_VIEW_CREATE_EQUIP_FROM_SELECTION", new DelegateAction(ResMsgOcas.getString("MENU_CREATE_EQP_FROM_SELECTION")));

        // verrouillage
        actions.putAction("OCAS_VIEW_LOCK_LOCK", new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_LOCK"), ResMsgVoc.getString("VOC_LOCK")));
        // Lock and unlock are separate actions under separate keys rather than one toggle, each
        // with its own icon.
        actions.putAction("OCAS_VIEW_LOCK_UNLOCK", new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_UNLOCK"), ResMsgVoc.getString("VOC_UNLOCK")));

        // miroir / rotation
        actions.putAction("OCAS_VIEW_MIRROR_VERTICAL", new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_MIROIR_V"), ResMsgCecilia.getString("MENU_MIRROR_VERTICAL")));

        actions.putAction("OCAS_VIEW_MIRROR_HORIZONTAL",
                          new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_MIROIR_H"), ResMsgCecilia.getString("MENU_MIRROR_HORIZONTAL")));

        // Rotation sits next to the two mirror actions and has the same icon-plus-label form.
        actions.putAction("OCAS_VIEW_MIRROR_ROTATE", new DelegateAction(ResIcoOcas.getImageIcon("CMD_GRF_ROTATION"), ResMsgCecilia.getString("MENU_ROTATE")));

    }
}
