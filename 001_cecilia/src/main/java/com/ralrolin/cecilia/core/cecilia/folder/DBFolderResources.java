/*
 * Maps database folders to what the user interface shows for them: icons, colours, display names
 * and type labels. Two static tables are built lazily and kept: one from IconEnum to ImageIcon,
 * loaded through ResIcoCore keys, and one from system-folder technical names to labels read from
 * ResMsgCore and ResMsgVoc. Each getter builds its table on first use, then picks an enum value or
 * key by switching on the folder's family, its family flag and whether it is a model, a version or
 * a plain folder. Virtual nodes, known only by a short flag from 1 to 5, get their icon, colour
 * and name from parallel switches that use the same flag order. getTypeName chains the type
 * helpers in a fixed order (system, version, model, folder depth) and falls back to the folder's
 * own name.
 */
package com.ralrolin.cecilia.core.cecilia.folder;

import com.ralrolin.cecilia.core.ResIcoCore;
import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.IFolder;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Holds only static members and static tables, with no per-instance state, so every public method
 * is called on the class itself.
 */
public class DBFolderResources
{
   /**
    * Named after the package rather than the class, so its level and handlers follow the package's
    * logging settings. It logs warnings when an icon lookup yields null and info when getTypeName
    * meets a folder kind it does not list.
    */
   private static final Logger _LOG = Logger.getLogger(DBFolderResources.class.getPackage().getName());

   /**
    * Prefix for ResMsgCore message keys; this class uses it only through _MF_SYST.
    */
   private static final String        _MF      = "MSG_FOL";
   /**
    * Evaluates to "MSG_FOL_SYST_", so the system-folder table reads keys such as
    * "MSG_FOL_SYST_OTHER" and "MSG_FOL_SYST_FRB".
    */
   private static final String        _MF_SYST = _MF + "_SYST_";

   /**
    * Enum contenant le nom des icones que l'on peut rencontrer dans les arbres
    *    de lois ainsi que les noms des arbres eux-m:me
    */
   enum IconEnum
   {
      /**
       * Closed plain-folder icon and the starting value in all three icon getters, so any family
       * or flag they do not match ends up with this icon.
       */
      FOLDER, // Dossier fermer "ouvrable"
      /**
       * Open plain folder; only getIcon selects it, and only for a folder that is neither a model
       * nor a version while expanded is true.
       */
      FOLDER_O, // Dossier ouvert "fermable"

      /**
       * Has no entry in the icon table, so a lookup with it would return null and log a warning;
       * none of the getters in this class selects it.
       */
      FAMILY,
      /**
       * Each family follows one suffix scheme: no suffix for a model or a non-leaf version, _I for
       * the edit window, _V for an unlocked, unfrozen leaf version, _VF for frozen, _VL for locked
       * and _VFL for frozen and locked.
       */
      COMPONENT, COMPONENT_I, COMPONENT_V, COMPONENT_VF, COMPONENT_VFL, COMPONENT_VL,
      EQUIPMENT, EQUIPMENT_I, EQUIPMENT_V, EQUIPMENT_VF, EQUIPMENT_VFL, EQUIPMENT_VL,
      ENUM, ENUM_I, ENUM_V, ENUM_VF, ENUM_VFL, ENUM_VL,
      LINK, LINK_I, LINK_V, LINK_VF, LINK_VFL, LINK_VL,
      OPERATOR, OPERATOR_I, OPERATOR_V, OPERATOR_VF, OPERATOR_VFL, OPERATOR_VL,
      MODEL, MODEL_I, MODEL_V, MODEL_VF, MODEL_VFL, MODEL_VL,
      TREE, TREE_I, TREE_V, TREE_VF, TREE_VFL, TREE_VL,
      BEQ, BEQ_I, BEQ_V, BEQ_VF, BEQ_VFL, BEQ_VL,
      DSF, DSF_I, DSF_V, DSF_VF, DSF_VFL, DSF_VL,
      FMEA, FMEA_I, FMEA_V, FMEA_VF, FMEA_VFL, FMEA_VL,
      BTPEVENT, BTPEVENT_I, BTPEVENT_V, BTPEVENT_VF, BTPEVENT_VFL, BTPEVENT_VL,
      ATTRIBUTE, ATTRIBUTE_I, ATTRIBUTE_V, ATTRIBUTE_VF, ATTRIBUTE_VFL, ATTRIBUTE_VL,
      PARAMETER, PARAMETER_I, PARAMETER_V, PARAMETER_VF, PARAMETER_VFL, PARAMETER_VL,
      CCF, CCF_I, CCF_V, CCF_VF, CCF_VFL, CCF_VL,
      /**
       * These three have no variants, so models, versions and the edit window all get the same
       * icon for them.
       */
      BTPAUTHOR, BTPAPPLI, BTPJUSTIF,
      /**
       * IMAG has no _I variant, which is why getFrameIcon uses the plain IMAG icon for image
       * folders.
       */
      IMAG, IMAG_V, IMAG_VF, IMAG_VFL, IMAG_VL,
      /**
       * Icons for the virtual nodes, chosen by getVirtualIcon from familyFlag 1 to 5; their table
       * keys are the plural FOLDER_ names.
       */
      MODELS, TREES, DSFS, FMEAS, BEQS;
   }

   /**
    * une table de hashage permettant de retrouver rapidement une icone
    * connaissant son type.
    */
   private static Map<IconEnum, ImageIcon> _mapIconFolders = null;

   /**
    * Cette fonction va permettre de construire la table de hashage permettant de retrouver cette icone tres facilement.
    */
   private static synchronized void createMapIconFolders()
   {
      // Tested again inside the lock: when two threads both saw null in a getter, the one that
      // enters second returns here instead of rebuilding the table.
      if (_mapIconFolders != null)
      {
         return;
      }
      // Every IconEnum value except FAMILY gets an entry below. The ResIcoCore key does not always
      // follow the enum name, so look at the string, not the constant, when a picture looks wrong.
      _mapIconFolders = new HashMap<IconEnum, ImageIcon>();
      // The plain-folder keys end in _C and _O instead of copying the enum names.
      _mapIconFolders.put(IconEnum.FOLDER, ResIcoCore.getImageIcon("FOLDER_DEFAULT_C"));
      _mapIconFolders.put(IconEnum.FOLDER_O, ResIcoCore.getImageIcon("FOLDER_DEFAULT_O"));
      // IMAG keys have no trailing underscore on the base name, unlike the other family bases
      // below.
      _mapIconFolders.put(IconEnum.IMAG, ResIcoCore.getImageIcon("FOLDER_IMAG"));
      _mapIconFolders.put(IconEnum.IMAG_V, ResIcoCore.getImageIcon("FOLDER_IMAG_V"));
      _mapIconFolders.put(IconEnum.IMAG_VF, ResIcoCore.getImageIcon("FOLDER_IMAG_VF"));
      _mapIconFolders.put(IconEnum.IMAG_VFL, ResIcoCore.getImageIcon("FOLDER_IMAG_VFL"));
      _mapIconFolders.put(IconEnum.IMAG_VL, ResIcoCore.getImageIcon("FOLDER_IMAG_VL"));
      // A base family icon uses a key ending in an underscore, such as "FOLDER_EQUIPMENT_", and
      // each variant puts its suffix letters straight after that underscore.
      _mapIconFolders.put(IconEnum.EQUIPMENT, ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_"));
      _mapIconFolders.put(IconEnum.EQUIPMENT_I, ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_I"));
      _mapIconFolders.put(IconEnum.EQUIPMENT_V, ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_V"));
      _mapIconFolders.put(IconEnum.EQUIPMENT_VF, ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_VF"));
      _mapIconFolders.put(IconEnum.EQUIPMENT_VFL, ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_VFL"));
      _mapIconFolders.put(IconEnum.EQUIPMENT_VL, ResIcoCore.getImageIcon("FOLDER_EQUIPMENT_VL"));
      _mapIconFolders.put(IconEnum.COMPONENT, ResIcoCore.getImageIcon("FOLDER_COMPONENT_"));
      _mapIconFolders.put(IconEnum.COMPONENT_I, ResIcoCore.getImageIcon("FOLDER_COMPONENT_I"));
      _mapIconFolders.put(IconEnum.COMPONENT_V, ResIcoCore.getImageIcon("FOLDER_COMPONENT_V"));
      _mapIconFolders.put(IconEnum.COMPONENT_VF, ResIcoCore.getImageIcon("FOLDER_COMPONENT_VF"));
      _mapIconFolders.put(IconEnum.COMPONENT_VFL, ResIcoCore.getImageIcon("FOLDER_COMPONENT_VFL"));
      _mapIconFolders.put(IconEnum.COMPONENT_VL, ResIcoCore.getImageIcon("FOLDER_COMPONENT_VL"));
      _mapIconFolders.put(IconEnum.ENUM, ResIcoCore.getImageIcon("FOLDER_ENUM_"));
      _mapIconFolders.put(IconEnum.ENUM_I, ResIcoCore.getImageIcon("FOLDER_ENUM_I"));
      _mapIconFolders.put(IconEnum.ENUM_V, ResIcoCore.getImageIcon("FOLDER_ENUM_V"));
      _mapIconFolders.put(IconEnum.ENUM_VF, ResIcoCore.getImageIcon("FOLDER_ENUM_VF"));
      _mapIconFolders.put(IconEnum.ENUM_VFL, ResIcoCore.getImageIcon("FOLDER_ENUM_VFL"));
      _mapIconFolders.put(IconEnum.ENUM_VL, ResIcoCore.getImageIcon("FOLDER_ENUM_VL"));
      _mapIconFolders.put(IconEnum.LINK, ResIcoCore.getImageIcon("FOLDER_LINK_"));
      _mapIconFolders.put(IconEnum.LINK_I, ResIcoCore.getImageIcon("FOLDER_LINK_I"));
      _mapIconFolders.put(IconEnum.LINK_V, ResIcoCore.getImageIcon("FOLDER_LINK_V"));
      _mapIconFolders.put(IconEnum.LINK_VF, ResIcoCore.getImageIcon("FOLDER_LINK_VF"));
      _mapIconFolders.put(IconEnum.LINK_VFL, ResIcoCore.getImageIcon("FOLDER_LINK_VFL"));
      _mapIconFolders.put(IconEnum.LINK_VL, ResIcoCore.getImageIcon("FOLDER_LINK_VL"));
      _mapIconFolders.put(IconEnum.OPERATOR, ResIcoCore.getImageIcon("FOLDER_OPERATOR_"));
      _mapIconFolders.put(IconEnum.OPERATOR_I, ResIcoCore.getImageIcon("FOLDER_OPERATOR_I"));
      _mapIconFolders.put(IconEnum.OPERATOR_V, ResIcoCore.getImageIcon("FOLDER_OPERATOR_V"));
      _mapIconFolders.put(IconEnum.OPERATOR_VF, ResIcoCore.getImageIcon("FOLDER_OPERATOR_VF"));
      _mapIconFolders.put(IconEnum.OPERATOR_VFL, ResIcoCore.getImageIcon("FOLDER_OPERATOR_VFL"));
      _mapIconFolders.put(IconEnum.OPERATOR_VL, ResIcoCore.getImageIcon("FOLDER_OPERATOR_VL"));
      _mapIconFolders.put(IconEnum.MODEL, ResIcoCore.getImageIcon("FOLDER_MODEL_"));
      _mapIconFolders.put(IconEnum.MODEL_I, ResIcoCore.getImageIcon("FOLDER_MODEL_I"));
      _mapIconFolders.put(IconEnum.MODEL_V, ResIcoCore.getImageIcon("FOLDER_MODEL_V"));
      _mapIconFolders.put(IconEnum.MODEL_VF, ResIcoCore.getImageIcon("FOLDER_MODEL_VF"));
      _mapIconFolders.put(IconEnum.MODEL_VFL, ResIcoCore.getImageIcon("FOLDER_MODEL_VFL"));
      _mapIconFolders.put(IconEnum.MODEL_VL, ResIcoCore.getImageIcon("FOLDER_MODEL_VL"));
      _mapIconFolders.put(IconEnum.TREE, ResIcoCore.getImageIcon("FOLDER_TREE_"));
      _mapIconFolders.put(IconEnum.TREE_I, ResIcoCore.getImageIcon("FOLDER_TREE_I"));
      _mapIconFolders.put(IconEnum.TREE_V, ResIcoCore.getImageIcon("FOLDER_TREE_V"));
      _mapIconFolders.put(IconEnum.TREE_VF, ResIcoCore.getImageIcon("FOLDER_TREE_VF"));
      _mapIconFolders.put(IconEnum.TREE_VFL, ResIcoCore.getImageIcon("FOLDER_TREE_VFL"));
      _mapIconFolders.put(IconEnum.TREE_VL, ResIcoCore.getImageIcon("FOLDER_TREE_VL"));
      _mapIconFolders.put(IconEnum.BEQ, ResIcoCore.getImageIcon("FOLDER_BEQ_"));
      _mapIconFolders.put(IconEnum.BEQ_I, ResIcoCore.getImageIcon("FOLDER_BEQ_I"));
      _mapIconFolders.put(IconEnum.BEQ_V, ResIcoCore.getImageIcon("FOLDER_BEQ_V"));
      _mapIconFolders.put(IconEnum.BEQ_VF, ResIcoCore.getImageIcon("FOLDER_BEQ_VF"));
      _mapIconFolders.put(IconEnum.BEQ_VFL, ResIcoCore.getImageIcon("FOLDER_BEQ_VFL"));
      _mapIconFolders.put(IconEnum.BEQ_VL, ResIcoCore.getImageIcon("FOLDER_BEQ_VL"));
      _mapIconFolders.put(IconEnum.DSF, ResIcoCore.getImageIcon("FOLDER_DSF_"));
      _mapIconFolders.put(IconEnum.DSF_I, ResIcoCore.getImageIcon("FOLDER_DSF_I"));
      _mapIconFolders.put(IconEnum.DSF_V, ResIcoCore.getImageIcon("FOLDER_DSF_V"));
      _mapIconFolders.put(IconEnum.DSF_VF, ResIcoCore.getImageIcon("FOLDER_DSF_VF"));
      _mapIconFolders.put(IconEnum.DSF_VFL, ResIcoCore.getImageIcon("FOLDER_DSF_VFL"));
      _mapIconFolders.put(IconEnum.DSF_VL, ResIcoCore.getImageIcon("FOLDER_DSF_VL"));
      _mapIconFolders.put(IconEnum.FMEA, ResIcoCore.getImageIcon("FOLDER_FMEA_"));
      _mapIconFolders.put(IconEnum.FMEA_I, ResIcoCore.getImageIcon("FOLDER_FMEA_I"));
      _mapIconFolders.put(IconEnum.FMEA_V, ResIcoCore.getImageIcon("FOLDER_FMEA_V"));
      _mapIconFolders.put(IconEnum.FMEA_VF, ResIcoCore.getImageIcon("FOLDER_FMEA_VF"));
      _mapIconFolders.put(IconEnum.FMEA_VFL, ResIcoCore.getImageIcon("FOLDER_FMEA_VFL"));
      _mapIconFolders.put(IconEnum.FMEA_VL, ResIcoCore.getImageIcon("FOLDER_FMEA_VL"));
      // The BTPEVENT values load keys named FOLDER_EVENT_ rather than FOLDER_BTPEVENT_.
      _mapIconFolders.put(IconEnum.BTPEVENT, ResIcoCore.getImageIcon("FOLDER_EVENT_"));
      _mapIconFolders.put(IconEnum.BTPEVENT_I, ResIcoCore.getImageIcon("FOLDER_EVENT_I"));
      _mapIconFolders.put(IconEnum.BTPEVENT_V, ResIcoCore.getImageIcon("FOLDER_EVENT_V"));
      _mapIconFolders.put(IconEnum.BTPEVENT_VF, ResIcoCore.getImageIcon("FOLDER_EVENT_VF"));
      _mapIconFolders.put(IconEnum.BTPEVENT_VFL, ResIcoCore.getImageIcon("FOLDER_EVENT_VFL"));
      _mapIconFolders.put(IconEnum.BTPEVENT_VL, ResIcoCore.getImageIcon("FOLDER_EVENT_VL"));
      _mapIconFolders.put(IconEnum.ATTRIBUTE, ResIcoCore.getImageIcon("FOLDER_ATTRIBUTE_"));
      _mapIconFolders.put(IconEnum.ATTRIBUTE_I, ResIcoCore.getImageIcon("FOLDER_ATTRIBUTE_I"));
      _mapIconFolders.put(IconEnum.ATTRIBUTE_V, ResIcoCore.getImageIcon("FOLDER_ATTRIBUTE_V"));
      _mapIconFolders.put(IconEnum.ATTRIBUTE_VF, ResIcoCore.getImageIcon("FOLDER_ATTRIBUTE_VF"));
      _mapIconFolders.put(IconEnum.ATTRIBUTE_VFL, ResIcoCore.getImageIcon("FOLDER_ATTRIBUTE_VFL"));
      _mapIconFolders.put(IconEnum.ATTRIBUTE_VL, ResIcoCore.getImageIcon("FOLDER_ATTRIBUTE_VL"));
      _mapIconFolders.put(IconEnum.PARAMETER, ResIcoCore.getImageIcon("FOLDER_PARAMETER_"));
      _mapIconFolders.put(IconEnum.PARAMETER_I, ResIcoCore.getImageIcon("FOLDER_PARAMETER_I"));
      _mapIconFolders.put(IconEnum.PARAMETER_V, ResIcoCore.getImageIcon("FOLDER_PARAMETER_V"));
      _mapIconFolders.put(IconEnum.PARAMETER_VF, ResIcoCore.getImageIcon("FOLDER_PARAMETER_VF"));
      _mapIconFolders.put(IconEnum.PARAMETER_VFL, ResIcoCore.getImageIcon("FOLDER_PARAMETER_VFL"));
      _mapIconFolders.put(IconEnum.PARAMETER_VL, ResIcoCore.getImageIcon("FOLDER_PARAMETER_VL"));
      // The three BTP leaf kinds load FOLDER_AUTHOR_, FOLDER_APPLICATION_ and
      // FOLDER_JUSTIFICATION_, whose names differ from the enum values.
      _mapIconFolders.put(IconEnum.BTPAUTHOR, ResIcoCore.getImageIcon("FOLDER_AUTHOR_"));
      _mapIconFolders.put(IconEnum.BTPAPPLI, ResIcoCore.getImageIcon("FOLDER_APPLICATION_"));
      _mapIconFolders.put(IconEnum.BTPJUSTIF, ResIcoCore.getImageIcon("FOLDER_JUSTIFICATION_"));
      _mapIconFolders.put(IconEnum.CCF, ResIcoCore.getImageIcon("FOLDER_CCF_"));
      _mapIconFolders.put(IconEnum.CCF_I, ResIcoCore.getImageIcon("FOLDER_CCF_I"));
      _mapIconFolders.put(IconEnum.CCF_V, ResIcoCore.getImageIcon("FOLDER_CCF_V"));
      _mapIconFolders.put(IconEnum.CCF_VF, ResIcoCore.getImageIcon("FOLDER_CCF_VF"));
      _mapIconFolders.put(IconEnum.CCF_VFL, ResIcoCore.getImageIcon("FOLDER_CCF_VFL"));
      _mapIconFolders.put(IconEnum.CCF_VL, ResIcoCore.getImageIcon("FOLDER_CCF_VL"));
      // The plural keys for virtual nodes have no trailing underscore.
      _mapIconFolders.put(IconEnum.MODELS, ResIcoCore.getImageIcon("FOLDER_MODELS"));
      _mapIconFolders.put(IconEnum.TREES, ResIcoCore.getImageIcon("FOLDER_TREES"));
      _mapIconFolders.put(IconEnum.BEQS, ResIcoCore.getImageIcon("FOLDER_BEQS"));
      _mapIconFolders.put(IconEnum.DSFS, ResIcoCore.getImageIcon("FOLDER_DSFS"));
      _mapIconFolders.put(IconEnum.FMEAS, ResIcoCore.getImageIcon("FOLDER_FMEAS"));
   }

   /**
    * Methode permettant de retourner l'icone de la fen^tre
    * d'edition associee au dossier en question.<br>
    * Ne distingue pas les dossiers versionnes des dossiers
    * non versionnes.
    * 
    * @param folder le dossier pour lequel on cherche l'icone
    * @return l'icone correspondant
    */
   public static ImageIcon getFrameIcon(IFolder folder)
   {
      // The null test outside the lock skips synchronization once the table exists; the
      // synchronized builder repeats the test for callers that arrive at the same time.
      if (_mapIconFolders == null)
      {
         createMapIconFolders();
      }
      // Only the source DBFolder's family and family flag are read. Lock, freeze, leaf and
      // model-or-version state play no part, so every folder of one kind gets the same edit-window
      // icon.
      DBFolder dbFolder = folder.getSource();
      // Stays FOLDER for families absent from the switch and for PROJECT flags that no nested case
      // matches.
      IconEnum icon = IconEnum.FOLDER;
      // A null family makes this switch throw NullPointerException, as with any switch on an enum.
      switch (dbFolder.getFamily())
      {
         case ATTRIBUTE:
            icon = IconEnum.ATTRIBUTE_I;
            break;
         case PARAMETER:
            icon = IconEnum.PARAMETER_I;
            break;
         // BTP_MODEL folders use the BTPEVENT icon set.
         case BTP_MODEL:
            icon = IconEnum.BTPEVENT_I;
            break;
         case BTP_APPLICATION:
            icon = IconEnum.BTPAPPLI;
            break;
         case BTP_AUTHOR:
            icon = IconEnum.BTPAUTHOR;
            break;
         case BTP_SUBSTANTIATION:
            icon = IconEnum.BTPJUSTIF;
            break;
         // FMEA_I is also returned for a PROJECT folder flagged FFLAG_PROJECT_FMEA, so the two
         // kinds share one edit-window icon.
         case CCF_MODEL:
            icon = IconEnum.CCF_I;
            break;
         case FMEA_MODEL:
            icon = IconEnum.FMEA_I;
            break;
         case COMPONENT:
            icon = IconEnum.COMPONENT_I;
            break;
         case EQUIPMENT:
            icon = IconEnum.EQUIPMENT_I;
            break;
         case TYPE:
            // Any TYPE flag other than FFLAG_TYPE_ENUM, unknown values included, gets the LINK
            // icon.
            if (dbFolder.getFamilyFlag() == DBFolder.FFLAG_TYPE_ENUM)
            {
               icon = IconEnum.ENUM_I;
            }
            else
            {
               icon = IconEnum.LINK_I;
            }
            break;
         case OPERATOR:
            icon = IconEnum.OPERATOR_I;
            break;
         // Returns the same icon that getIcon gives an image model, because the enum has no
         // IMAG_I.
         case IMAG:
            icon = IconEnum.IMAG;
            break;
         case PROJECT:
            // This nested switch has no default, so a PROJECT folder with any other flag keeps
            // FOLDER.
            switch (dbFolder.getFamilyFlag())
            {
               case DBFolder.FFLAG_PROJECT_MODEL:
                  icon = IconEnum.MODEL_I;
                  break;
               case DBFolder.FFLAG_PROJECT_TREE:
                  icon = IconEnum.TREE_I;
                  break;
               case DBFolder.FFLAG_PROJECT_DSF:
                  icon = IconEnum.DSF_I;
                  break;
               case DBFolder.FFLAG_PROJECT_FMEA:
                  icon = IconEnum.FMEA_I;
                  break;
               case DBFolder.FFLAG_PROJECT_BEQ:
                  icon = IconEnum.BEQ_I;
                  break;
            }
            break;
         default:
            break;
      }

      // A null here means ResIcoCore returned null for that key when the table was built. It is
      // logged and still returned, so callers must accept a null icon.
      ImageIcon result = _mapIconFolders.get(icon);
      if (result == null)
      {
         _LOG.warning("Pas d'icone dans la table de hashage pour : " + icon);
      }
      return result;
   }

   /**
    * methode permettant de retourner l'icone associee au dossier
    * en question.
    * @param folder le dossier pour lequel on cherche l'ic:ne
    * @param expanded mettre true si le dossier doit ^tre vu comme etendu, false si on doit le voir comme
    *             uniquement selectionne
    * @param leaf dans le cas o:u le dossier est une version, alors ce flag indique si la version est ou
    *             non une feuille ...
    * @param withoutLock dans le cas ou:u le dossier est vu sous forme de version, le verrou peut ^tre ignore
    * @param withoutFreeze dans le cas o:u le dossier est une version, alors cela ignore le 'v:rou' freeze
    * @return l'ic:ne correspondant au mieux au dossier en question
    */
   public static ImageIcon getIcon(IFolder folder, boolean expanded, boolean leaf, boolean withoutLock, boolean withoutFreeze)
   {
      // Same lazy build as in getFrameIcon.
      if (_mapIconFolders == null)
      {
         createMapIconFolders();
      }

      // withoutLock hides the folder's real lock. For example, a locked folder with withoutLock
      // true gives lock = false, so its version icon loses the L suffix. Because of
      // short-circuiting, isLocked is not even called then.
      boolean lock = (!withoutLock && folder.isLocked());
      // Freeze is hidden the same way, and isFreeze is not called when withoutFreeze is true.
      boolean freeze = (!withoutFreeze && folder.isFreeze());

      // Stays FOLDER for a collapsed plain folder, for families the switches do not list, and for
      // PROJECT flags that no nested case matches.
      IconEnum icon = IconEnum.FOLDER;
      DBFolder dbFolder = folder.getSource();
      // Models are tested before versions, so a folder that reports both is treated as a model. A
      // model always gets the unsuffixed family icon, whatever the lock, freeze, leaf and expanded
      // values are.
      if (dbFolder.isModel())
      {
         switch (dbFolder.getFamily())
         {
            case ATTRIBUTE:
               icon = IconEnum.ATTRIBUTE;
               break;
            case PARAMETER:
               icon = IconEnum.PARAMETER;
               break;
            case BTP_MODEL:
               icon = IconEnum.BTPEVENT;
               break;
            case BTP_APPLICATION:
               icon = IconEnum.BTPAPPLI;
               break;
            case BTP_AUTHOR:
               icon = IconEnum.BTPAUTHOR;
               break;
            case BTP_SUBSTANTIATION:
               icon = IconEnum.BTPJUSTIF;
               break;
            case CCF_MODEL:
               icon = IconEnum.CCF;
               break;
            // FMEA_MODEL models and PROJECT models flagged FFLAG_PROJECT_FMEA share the FMEA icon.
            case FMEA_MODEL:
               icon = IconEnum.FMEA;
               break;
            case COMPONENT:
               icon = IconEnum.COMPONENT;
               break;
            case EQUIPMENT:
               icon = IconEnum.EQUIPMENT;
               break;
            case TYPE:
               if (dbFolder.getFamilyFlag() == DBFolder.FFLAG_TYPE_ENUM)
               {
                  icon = IconEnum.ENUM;
               }
               else
               {
                  icon = IconEnum.LINK;
               }
               break;
            case OPERATOR:
               icon = IconEnum.OPERATOR;
               break;
            case IMAG:
               icon = IconEnum.IMAG;
               break;
            // Inside PROJECT, the family flag picks MODEL, TREE, DSF, FMEA or BEQ; any other flag
            // keeps FOLDER.
            case PROJECT:
               switch (dbFolder.getFamilyFlag())
               {
                  case DBFolder.FFLAG_PROJECT_MODEL:
                     icon = IconEnum.MODEL;
                     break;
                  case DBFolder.FFLAG_PROJECT_TREE:
                     icon = IconEnum.TREE;
                     break;
                  case DBFolder.FFLAG_PROJECT_DSF:
                     icon = IconEnum.DSF;
                     break;
                  case DBFolder.FFLAG_PROJECT_FMEA:
                     icon = IconEnum.FMEA;
                     break;
                  case DBFolder.FFLAG_PROJECT_BEQ:
                     icon = IconEnum.BEQ;
                     break;
               }
               break;
            default:
               break;
         }
      }
      else if (dbFolder.isVersion())
      {
         // A version picks its suffix in a fixed priority: frozen and locked, then frozen, then
         // locked, then leaf, otherwise the bare family icon. For example, freeze=true, lock=false
         // and leaf=true give _VF, because leaf is read only when neither freeze nor lock holds.
         switch (dbFolder.getFamily())
         {
            case ATTRIBUTE:
               // Each versioned family repeats this same five-way chain. A family handled this way
               // needs all five enum values and their table entries, or the lookup logs a warning
               // and returns null.
               if (freeze && lock)
               {
                  icon = IconEnum.ATTRIBUTE_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.ATTRIBUTE_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.ATTRIBUTE_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.ATTRIBUTE_V;
               }
               else
               {
                  icon = IconEnum.ATTRIBUTE;
               }
               break;
            case PARAMETER:
               if (freeze && lock)
               {
                  icon = IconEnum.PARAMETER_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.PARAMETER_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.PARAMETER_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.PARAMETER_V;
               }
               else
               {
                  icon = IconEnum.PARAMETER;
               }
               break;
            case BTP_MODEL:
               if (freeze && lock)
               {
                  icon = IconEnum.BTPEVENT_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.BTPEVENT_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.BTPEVENT_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.BTPEVENT_V;
               }
               else
               {
                  icon = IconEnum.BTPEVENT;
               }
               break;
            // The BTP leaf kinds ignore lock, freeze and leaf and always show their single icon.
            case BTP_APPLICATION:
               icon = IconEnum.BTPAPPLI;
               break;
            case BTP_AUTHOR:
               icon = IconEnum.BTPAUTHOR;
               break;
            case BTP_SUBSTANTIATION:
               icon = IconEnum.BTPJUSTIF;
               break;
            case CCF_MODEL:
               if (freeze && lock)
               {
                  icon = IconEnum.CCF_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.CCF_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.CCF_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.CCF_V;
               }
               else
               {
                  icon = IconEnum.CCF;
               }
               break;
            case FMEA_MODEL:
               if (freeze && lock)
               {
                  icon = IconEnum.FMEA_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.FMEA_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.FMEA_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.FMEA_V;
               }
               else
               {
                  icon = IconEnum.FMEA;
               }
               break;
            case COMPONENT:
               if (freeze && lock)
               {
                  icon = IconEnum.COMPONENT_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.COMPONENT_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.COMPONENT_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.COMPONENT_V;
               }
               else
               {
                  icon = IconEnum.COMPONENT;
               }
               break;
            case EQUIPMENT:
               if (freeze && lock)
               {
                  icon = IconEnum.EQUIPMENT_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.EQUIPMENT_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.EQUIPMENT_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.EQUIPMENT_V;
               }
               else
               {
                  icon = IconEnum.EQUIPMENT;
               }
               break;
            case TYPE:
               // For versions as well, any TYPE flag other than FFLAG_TYPE_ENUM takes the LINK
               // set.
               if (dbFolder.getFamilyFlag() == DBFolder.FFLAG_TYPE_ENUM)
               {
                  if (freeze && lock)
                  {
                     icon = IconEnum.ENUM_VFL;
                  }
                  else if (freeze)
                  {
                     icon = IconEnum.ENUM_VF;
                  }
                  else if (lock)
                  {
                     icon = IconEnum.ENUM_VL;
                  }
                  else if (leaf)
                  {
                     icon = IconEnum.ENUM_V;
                  }
                  else
                  {
                     icon = IconEnum.ENUM;
                  }
               }
               else
               {
                  if (freeze && lock)
                  {
                     icon = IconEnum.LINK_VFL;
                  }
                  else if (freeze)
                  {
                     icon = IconEnum.LINK_VF;
                  }
                  else if (lock)
                  {
                     icon = IconEnum.LINK_VL;
                  }
                  else if (leaf)
                  {
                     icon = IconEnum.LINK_V;
                  }
                  else
                  {
                     icon = IconEnum.LINK;
                  }
               }
               break;
            case OPERATOR:
               if (freeze && lock)
               {
                  icon = IconEnum.OPERATOR_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.OPERATOR_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.OPERATOR_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.OPERATOR_V;
               }
               else
               {
                  icon = IconEnum.OPERATOR;
               }
               break;
            // Image versions use the full variant set, even though the edit window has no separate
            // image icon.
            case IMAG:
               if (freeze && lock)
               {
                  icon = IconEnum.IMAG_VFL;
               }
               else if (freeze)
               {
                  icon = IconEnum.IMAG_VF;
               }
               else if (lock)
               {
                  icon = IconEnum.IMAG_VL;
               }
               else if (leaf)
               {
                  icon = IconEnum.IMAG_V;
               }
               else
               {
                  icon = IconEnum.IMAG;
               }
               break;
            case PROJECT:
               // A project flag that no case matches leaves this switch with the icon still
               // FOLDER.
               switch (dbFolder.getFamilyFlag())
               {
                  case DBFolder.FFLAG_PROJECT_MODEL:
                     if (freeze && lock)
                     {
                        icon = IconEnum.MODEL_VFL;
                     }
                     else if (freeze)
                     {
                        icon = IconEnum.MODEL_VF;
                     }
                     else if (lock)
                     {
                        icon = IconEnum.MODEL_VL;
                     }
                     else if (leaf)
                     {
                        icon = IconEnum.MODEL_V;
                     }
                     else
                     {
                        icon = IconEnum.MODEL;
                     }
                     break;
                  case DBFolder.FFLAG_PROJECT_TREE:
                     if (freeze && lock)
                     {
                        icon = IconEnum.TREE_VFL;
                     }
                     else if (freeze)
                     {
                        icon = IconEnum.TREE_VF;
                     }
                     else if (lock)
                     {
                        icon = IconEnum.TREE_VL;
                     }
                     else if (leaf)
                     {
                        icon = IconEnum.TREE_V;
                     }
                     else
                     {
                        icon = IconEnum.TREE;
                     }
                     break;
                  case DBFolder.FFLAG_PROJECT_DSF:
                     if (freeze && lock)
                     {
                        icon = IconEnum.DSF_VFL;
                     }
                     else if (freeze)
                     {
                        icon = IconEnum.DSF_VF;
                     }
                     else if (lock)
                     {
                        icon = IconEnum.DSF_VL;
                     }
                     else if (leaf)
                     {
                        icon = IconEnum.DSF_V;
                     }
                     else
                     {
                        icon = IconEnum.DSF;
                     }
                     break;
                  case DBFolder.FFLAG_PROJECT_FMEA:
                     if (freeze && lock)
                     {
                        icon = IconEnum.FMEA_VFL;
                     }
                     else if (freeze)
                     {
                        icon = IconEnum.FMEA_VF;
                     }
                     else if (lock)
                     {
                        icon = IconEnum.FMEA_VL;
                     }
                     else if (leaf)
                     {
                        icon = IconEnum.FMEA_V;
                     }
                     else
                     {
                        icon = IconEnum.FMEA;
                     }
                     break;
                  case DBFolder.FFLAG_PROJECT_BEQ:
                     if (freeze && lock)
                     {
                        icon = IconEnum.BEQ_VFL;
                     }
                     else if (freeze)
                     {
                        icon = IconEnum.BEQ_VF;
                     }
                     else if (lock)
                     {
                        icon = IconEnum.BEQ_VL;
                     }
                     else if (leaf)
                     {
                        icon = IconEnum.BEQ_V;
                     }
                     else
                     {
                        icon = IconEnum.BEQ;
                     }
                     break;
               }
               break;
            default:
               break;
         }
      }
      else
      {
         // Reached only for folders that are neither models nor versions. expanded is read only
         // here, so it has no effect on models or versions.
         if (expanded)
         {
            icon = IconEnum.FOLDER_O;
         }
      }

      // Null handling is the same as in getFrameIcon: a warning is logged and the null is returned
      // as is.
      ImageIcon result = _mapIconFolders.get(icon);
      if (result == null)
      {
         _LOG.warning("Pas d'icone dans la table de hashage pour : " + icon);
      }
      return result;
   }

   /**
    * Cette methode va unisquement s'interesser a la famille du dossier
    * pour lequel on cherche l'icone a affecter au n:ud.<br>
    * 
    * @param familyFlag le drapeau de famille du dossier.
    * @param expanded vrai si le dossier est deploye false sinon ...
    * @param leaf vrai si le dossier est une feuille.
    * @return une icone donnant l'information du type de n:ud a afficher ....
    */
   public static Icon getVirtualIcon(short familyFlag, boolean expanded, boolean leaf)
   {
      // Same lazy build as the other icon getters.
      if (_mapIconFolders == null)
      {
         createMapIconFolders();
      }
      IconEnum icon = IconEnum.FOLDER;
      // Flags 1 to 5 select the plural icons in the same order as getVirtualName and
      // getVirtualColor: 1 MODELS, 2 TREES, 3 DSFS, 4 FMEAS, 5 BEQS.
      switch (familyFlag)
      {
         case 1:
            icon = IconEnum.MODELS;
            break;
         case 2:
            icon = IconEnum.TREES;
            break;
         case 3:
            icon = IconEnum.DSFS;
            break;
         case 4:
            icon = IconEnum.FMEAS;
            break;
         case 5:
            icon = IconEnum.BEQS;
            break;
         // Any other flag, 0 or negative values included, gets the closed folder icon.
         default:
            break;
      }
      // Returned through the Icon interface, although the table holds ImageIcon values.
      Icon result = _mapIconFolders.get(icon);
      if (result == null)
      {
         _LOG.warning("Pas d'icone dans la table de hashage pour : " + icon);
      }
      return result;
   }

   // COLORS SPECS
   private static Color COLOR_MODELS = new Color(4, 2, 131);
   /**
    * One fixed Color per virtual family, shared by every caller. java.awt.Color objects are
    * immutable, so a caller cannot change the shared value through the returned reference.
    */
   private static Color COLOR_TREES  = new Color(4, 83, 2);
   private static Color COLOR_BEQS   = new Color(181, 0, 247);
   private static Color COLOR_DSFS   = new Color(250, 4, 4);
   private static Color COLOR_FMEAS  = new Color(130, 68, 4);

   /**
    * Cette methode permet de retourner la couleur associee a la famille
    * donnee en parametre. L'association suit les regles suivantes :<br>
    * <ul>
    * <li>Famille des lois de structures : Bleu fonce : RGB(4, 2, 131)</li>
    * <li>Famille des Arbres : Vert fonce : RGB(4, 83, 2)</li>
    * <li>Famille des Arbre d'evenement : Violet : RGB(181, 0, 247)</li>
    * <li>Famille des diagrammes des systemes de fonction : Rouge RGB(250, 4, 4)</li>
    * <li>Famille des AMDEC : Marron RGB(130, 68, 4)</li>
    * <ul>
    * 
    * @param familyFlag le drapeau representant le type de n:ud.
    * @return Color ou noir (par defaut) si le type de famille n'est pas defini.
    */
   public static Color getVirtualColor(short familyFlag)
   {
      // Needs no table, so there is no lazy build here. Flag 3 returns the DSFS red and flag 5 the
      // BEQS violet, in the same flag order as the icons and names.
      switch (familyFlag)
      {
         case 1:
            return COLOR_MODELS;
         case 2:
            return COLOR_TREES;
         case 3:
            return COLOR_DSFS;
         case 4:
            return COLOR_FMEAS;
         case 5:
            return COLOR_BEQS;
         default:
            break;
      }
      // Any flag outside 1 to 5 gets Color.BLACK rather than null, so callers can use the result
      // directly.
      return Color.BLACK;
   }

   // LES TABLES DE HASH
   private static Map<String, String> _mapSystemFolders = null;

   /**
    * Cette fonction permet de construire la table de hashage pour retrouver rapidement la correspondance
    * Nom technique de dossier / nom en toile de fond.
    */
   private static synchronized void createMapSystemFolders()
   {
      // Tested again inside the lock so that a caller that waited on it does not rebuild the
      // table.
      if (_mapSystemFolders != null)
      {
         return;
      }
      // Keys are system-folder names as the folder reports them through getName. Each label is
      // fetched once here and kept, so later changes to what the ResMsg classes return are not
      // reflected.
      _mapSystemFolders = new HashMap<String, String>();
      // ROOT is the only entry with a literal label instead of a resource lookup.
      _mapSystemFolders.put("ROOT", "/");
      // BTP and LAW_MODELS read ResMsgCore keys built from _MF_SYST; every other label comes from
      // ResMsgVoc.
      _mapSystemFolders.put("BTP", ResMsgCore.getString(_MF_SYST + "OTHER"));
      _mapSystemFolders.put("PREFS", ResMsgVoc.getString("VOC_PREFERENCES"));
      _mapSystemFolders.put("ATTRIBUTES", ResMsgVoc.getString("VOC_ATTRIBUTES"));
      _mapSystemFolders.put("LAW_PARAMETERS", ResMsgVoc.getString("VOC_PARAMETERS"));
      _mapSystemFolders.put("LAW_MODELS", ResMsgCore.getString(_MF_SYST + "FRB"));
      _mapSystemFolders.put("BTP_APPLICATIONS", ResMsgVoc.getString("VOC_APPLICATIONS"));
      _mapSystemFolders.put("BTP_AUTHORS", ResMsgVoc.getString("VOC_AUTHORS"));
      _mapSystemFolders.put("BTP_SUBSTANTIATIONS", ResMsgVoc.getString("VOC_SUBSTANTIATIONS"));
      _mapSystemFolders.put("FMEA_MODELS", ResMsgVoc.getString("VOC_FMEA_MODELS"));
      _mapSystemFolders.put("CCF_MODELS", ResMsgVoc.getString("VOC_CCF_MODELS"));
      _mapSystemFolders.put("PROJECTS", ResMsgVoc.getString("VOC_PROJECTS"));
      _mapSystemFolders.put("EQUIPMENT_FAMILIES", ResMsgVoc.getString("VOC_EQUIPMENTS"));
      _mapSystemFolders.put("COMPONENT_FAMILIES", ResMsgVoc.getString("VOC_COMPONENTS"));
      _mapSystemFolders.put("OPERATOR_FAMILIES", ResMsgVoc.getString("VOC_OPERATORS"));
      _mapSystemFolders.put("TYPE_FAMILIES", ResMsgVoc.getString("VOC_TYPES"));
      _mapSystemFolders.put("IMAGE_FAMILIES", ResMsgVoc.getString("VOC_IMAGES"));
   }

   /**
    * Cette fonction permet de retourner le nom en toile de fond du dossier.
    * Il s'agit d'un nom technique pour le dossier syst:me, sinon, il s'agit de son nom
    */
   public static String getName(IFolder folder)
   {
      // The table is built on first use, the same way as the icon table.
      if (_mapSystemFolders == null)
      {
         createMapSystemFolders();
      }
      // A system folder is shown by its looked-up label. A system folder whose name is not one of
      // the table keys yields null, since HashMap.get returns null for an absent key.
      if (folder.isSystem())
      {
         return _mapSystemFolders.get(folder.getName());
      }
      else
      {
         // A non-system folder keeps its own name unchanged.
         return folder.getName();
      }
   }

   /**
    * Cette fonction fuis le nom en toile de fond des dossier virtuels.
    * @param familyFlag le drapeau designant la famille du dossier.
    * @return le nom en toile de fond si cela est possible ...
    */
   public static String getVirtualName(short familyFlag)
   {
      // Uses the same 1-to-5 flag order as getVirtualIcon and reads the plural ResMsgVoc keys
      // directly, without a table.
      switch (familyFlag)
      {
         case 1:
            return ResMsgVoc.getString("VOC_MODELS");
         case 2:
            return ResMsgVoc.getString("VOC_TREES");
         case 3:
            return ResMsgVoc.getString("VOC_DSFS");
         case 4:
            return ResMsgVoc.getString("VOC_FMEAS");
         case 5:
            return ResMsgVoc.getString("VOC_BEQS");
      }
      // Unlike getVirtualIcon and getVirtualColor, an unknown flag yields null here, so callers
      // must handle a null name.
      return null;
   }

   /**
    * Methode permettant de recuperer le type associe au dossier
    * pour lequel on cherche le nom,...<br>
    * Cette methode va generaliser les types ...
    * 
    * @param folder le dossier pour lequel on cherche le type
    * @return le type correspondant au Folder mis en parametre ...
    */
   public static String getTypeName(DBFolder folder)
   {
      // The table is built on first use because system folders are resolved through it.
      if (_mapSystemFolders == null)
      {
         createMapSystemFolders();
      }
      // Checks run in the order system, version, model, folder, and the first one that applies and
      // gives a non-null label wins. A system folder returns its table label at once, even when
      // that label is null.
      if (folder.isSystem())
      {
         return _mapSystemFolders.get(folder.getName());
      }
      // A version is labelled from its family alone. getTypeVersion always returns from one of its
      // branches, so a version never reaches the later checks.
      if (folder.isVersion())
      {
         DBFolder.Family family = folder.getFamily();
         return getTypeVersion(family);
      }
      // A model whose family getTypeModel does not list gets null there and falls through to the
      // folder check, then to the raw name.
      if (folder.isModel())
      {
         DBFolder.Family family = folder.getFamily();
         short flagFamily = folder.getFamilyFlag();
         String result = getTypeModel(family, flagFamily);
         if (result != null)
         {
            return result;
         }
      }
      // isFolder is checked on its own, so a folder that is also a model can get here after
      // getTypeModel returned null.
      if (folder.isFolder())
      {
         // The depth is lowered by one before the lookup. For example, a getDepthUntilSystem of 1
         // becomes 0, which getTypeFolder labels VOC_FAMILY for ATTRIBUTE or VOC_PROJECT for
         // PROJECT.
         int depth = folder.getDepthUntilSystem();
         DBFolder.Family family = folder.getFamily();
         String result = getTypeFolder(family, depth - 1);
         if (result != null)
         {
            return result;
         }
      }
      // Every case that no rule matched is logged at info level, and the folder's raw name is used
      // as its type.
      _LOG.info("Type de dossier non repertorie : " + folder);
      return folder.getName();
   }

   /**
    * Cette fonction retourne le type d'une version selon la famille specifiee en
    * parametre.
    * 
    * @param family la famille de la version 
    */
   public static String getTypeVersion(DBFolder.Family family)
   {
      // Only the three BTP leaf families get their own label. Every other family, BTP_MODEL
      // included, is labelled VOC_VERSION.
      switch (family)
      {
         case BTP_APPLICATION:
            return ResMsgVoc.getString("VOC_APPLICATION");
         case BTP_AUTHOR:
            return ResMsgVoc.getString("VOC_AUTHOR");
         case BTP_SUBSTANTIATION:
            return ResMsgVoc.getString("VOC_SUBSTANTIATION");
         default:
            break;
      }
      return ResMsgVoc.getString("VOC_VERSION");
   }

   /**
    * Cette fonction va me permettre de recuperer le nom associe au Model..<br>
    * 
    * @param family la famille du modele
    * @param flagFamily le drapeau de la famille dans le cas des types
    * @return null dans le cas ou. l'on ne trouve rien, le nom sinon
    */
   public static String getTypeModel(DBFolder.Family family, short flagFamily)
   {
      // Follows the family switch of getIcon's model branch but returns labels. A family not
      // listed returns null so that getTypeName can try the folder rule.
      switch (family)
      {
         case ATTRIBUTE:
            return ResMsgVoc.getString("VOC_ATTRIBUTE");
         case PARAMETER:
            return ResMsgVoc.getString("VOC_PARAMETER");
         case BTP_MODEL:
            return ResMsgVoc.getString("VOC_EVENTS_MODEL");
         case BTP_APPLICATION:
            return ResMsgVoc.getString("VOC_APPLICATION");
         case BTP_AUTHOR:
            return ResMsgVoc.getString("VOC_AUTHOR");
         case BTP_SUBSTANTIATION:
            return ResMsgVoc.getString("VOC_SUBSTANTIATION");
         case CCF_MODEL:
            // CCF models use the plural key VOC_CCF_MODELS, the same key that labels the
            // CCF_MODELS system folder.
            return ResMsgVoc.getString("VOC_CCF_MODELS");
         case FMEA_MODEL:
            // FMEA_MODEL and the PROJECT flag FFLAG_PROJECT_FMEA share the VOC_FMEA label.
            return ResMsgVoc.getString("VOC_FMEA");
         case COMPONENT:
            return ResMsgVoc.getString("VOC_COMPONENT");
         case EQUIPMENT:
            return ResMsgVoc.getString("VOC_EQUIPMENT");
         case TYPE:
            // Unlike the icon methods, TYPE names ENUM and LINK explicitly and sends any other
            // flag to the generic VOC_TYPE.
            switch (flagFamily)
            {
               case DBFolder.FFLAG_TYPE_ENUM:
                  return ResMsgVoc.getString("VOC_ENUM");
               // FFLAG_TYPE_LINK is labelled VOC_RECORD, while the icon methods use the LINK set
               // for the same case.
               case DBFolder.FFLAG_TYPE_LINK:
                  return ResMsgVoc.getString("VOC_RECORD");
               default:
                  return ResMsgVoc.getString("VOC_TYPE");
            }
         case OPERATOR:
            return ResMsgVoc.getString("VOC_OPERATOR");
         case IMAG:
            return ResMsgVoc.getString("VOC_ICON");
         case PROJECT:
            switch (flagFamily)
            {
               case DBFolder.FFLAG_PROJECT_MODEL:
                  return ResMsgVoc.getString("VOC_MODEL");
               case DBFolder.FFLAG_PROJECT_TREE:
                  return ResMsgVoc.getString("VOC_TREE");
               case DBFolder.FFLAG_PROJECT_DSF:
                  return ResMsgVoc.getString("VOC_DSF");
               case DBFolder.FFLAG_PROJECT_FMEA:
                  return ResMsgVoc.getString("VOC_FMEA");
               case DBFolder.FFLAG_PROJECT_BEQ:
                  return ResMsgVoc.getString("VOC_BEQ");
               // Unknown project flags fall back to VOC_MODEL, so a PROJECT model never returns
               // null from this method.
               default:
                  return ResMsgVoc.getString("VOC_MODEL");
            }
         // Reached for families not listed above; the null tells getTypeName to keep looking.
         default:
            return null;
      }
   }

   /**
    * Labels for BTP_MODEL folders, indexed by the lowered depth: 0 VOC_FAMILY, 1 VOC_EQUIPMENT, 2
    * VOC_FUNCTION, 3 VOC_DEFECT. Its length of four matches the 0..3 bound in getTypeFolder.
    */
   private static String[] _BTP_TYPE_FOLDER = { "VOC_FAMILY", "VOC_EQUIPMENT", "VOC_FUNCTION", "VOC_DEFECT" };

   /**
    * Cette fonction va me permettre de recuperer le type associe au
    * dossier en question selon la famille dans lequel il se trouve
    * et la profondeur a laquelle il se trouve dans l'arbre des dossiers ...
    * @param family la famille de dossier dans lequel il se trouve
    * @param depth la profondeur du noeud par rapport au dossier syst:me auquel il se trouve
    * @return le nom associe au dossiers
    */
   public static String getTypeFolder(DBFolder.Family family, int depth)
   {
      // getTypeName passes getDepthUntilSystem minus one as depth. Any family without a rule for
      // that depth returns null, and a null family throws NullPointerException at this switch.
      switch (family)
      {
         // These three families label only depth 0; deeper folders get null.
         case ATTRIBUTE:
         case PARAMETER:
         case IMAG:
            if (depth == 0)
            {
               return ResMsgVoc.getString("VOC_FAMILY");
            }
            break;
         case BTP_MODEL:
            // The bound check keeps the index inside the four-entry array. For example, depth 2
            // reads _BTP_TYPE_FOLDER[2], VOC_FUNCTION, while depth 4 or -1 returns null.
            if (depth >= 0 && depth <= 3)
            {
               return ResMsgVoc.getString(_BTP_TYPE_FOLDER[depth]);
            }
            break;
         // Two labelled levels: 0 is VOC_FAMILY and 1 is VOC_FAMILY_SUB; nothing deeper is
         // labelled.
         case COMPONENT:
         case EQUIPMENT:
         case TYPE:
         case OPERATOR:
            if (depth == 0)
            {
               return ResMsgVoc.getString("VOC_FAMILY");
            }
            if (depth == 1)
            {
               return ResMsgVoc.getString("VOC_FAMILY_SUB");
            }
            break;
         // Projects label depth 0 as VOC_PROJECT and depth 1 as VOC_SYSTEM.
         case PROJECT:
            if (depth == 0)
            {
               return ResMsgVoc.getString("VOC_PROJECT");
            }
            if (depth == 1)
            {
               return ResMsgVoc.getString("VOC_SYSTEM");
            }
            break;
      }
      // Reached for families with no case, such as BTP_APPLICATION, CCF_MODEL or FMEA_MODEL, and
      // for depths outside each family's labelled range.
      return null;
   }
}
