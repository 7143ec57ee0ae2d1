/*
 * Reads an equipment body from line-oriented tag text, adding sub-components, nested equipments,
 * equipment ports, links between flows, synchro entries and free graphic shapes on top of the
 * component reader. readContent loops over lines and hands each recognised opening tag to a
 * loader. The loader parses attributes from that same line with CoreUtil, then reads further lines
 * from the shared BufferedReader up to its closing tag, so each loader must consume exactly its
 * own block before returning. Logical objects collect in _mapSubs, _mapSyncs and _lstLink, and
 * their drawable counterparts go onto the sheet named by the sheet attribute. Links are resolved
 * when read, against the sub-components and ports known at that moment, and most problems are
 * logged while the faulty entry is dropped.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.io;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.ResMsgObj;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.law.Law;
import com.ralrolin.cecilia.dbobj.general.law.ParamValue;
import com.ralrolin.cecilia.dbobj.general.law.TypeParam;
import com.ralrolin.cecilia.dbobj.general.law.io.LawParser;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.component.io.DBComponentReaderRaw;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSynchro;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContainer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaDraw;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaImage;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLine;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPoints;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPolygone;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPort;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaText;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.modellaw.DBModelLaw;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.io.ocas51.CoreUtil;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lecture d'un equipement au format brut.
 */
public class DBEquipmentReaderRaw extends DBComponentReaderRaw
{

    /** Logger Java de cette classe. */
    private static Logger _LOG = Logger.getLogger(DBEquipmentReaderRaw.class.getPackage().getName());

    /** Liste des reconfigurateurs de verificateurs de mode commun. */
    Map<String, AltaSynchro> _mapSyncs = new LinkedHashMap<String, AltaSynchro>();

    /** Liste des sous-composants par leur nom. */
    Map<String, AltaSub> _mapSubs = new LinkedHashMap<String, AltaSub>();

    /** Liste des liaisons entre flux. */
    List<AltaLink> _lstLink = new ArrayList<AltaLink>();

    /** Delta de modification de la position. */
    protected static final int DELTA_XY = 3;

    /**
     * Constructeur.
     */
    public DBEquipmentReaderRaw(DBFolder dbFolder, DBLogs.DBLogsManager logMng)
    {
        // Only forwards the folder and log manager to the component reader; the three collections
        // start empty and are filled as readContent runs.
        super(dbFolder, logMng);
    }

    /**
     * Obtenir la liste des verificateurs de mode commun.
     */
    public Collection<AltaSynchro> getSyncs()
    {
        // Returns the live values view of the map in the order the synchro names were first read;
        // a later entry with the same name replaces the earlier one at its original position.
        return _mapSyncs.values();
    }

    /**
     * Obtenir la liste des sous-composants.
     */
    public Collection<AltaSub> getSubs()
    {
        // Live view keyed by sub-component name, so a duplicate name keeps only the last sub read,
        // but at the position of the first.
        return _mapSubs.values();
    }

    /**
     * Obtenir la liste des liaisons entre flux.
     */
    public Collection<AltaLink> getLinks()
    {
        // Returns the internal list itself rather than a copy, so a caller that modifies it
        // changes the reader's result.
        return _lstLink;
    }

    /**
     * Builds one AltaSynchro from the attributes of its opening line, then consumes the following
     * lines up to </synchro>. Every attribute is optional: the name defaults to the empty string,
     * and an unreadable type or delay only produces a warning and leaves that property unset.
     */
    @Override
    protected void readSync(BufferedReader inData, String line, CECFactory cecFactory) throws IOException
    {
        String name = "";
        Law law = null;
        DBModelLaw dbModelLaw = null;
        int position;
        if ((position = line.indexOf("name=")) != -1)
        {
            name = CoreUtil.searchString(line.substring(position));
        }

        if ((position = line.indexOf("law=")) != -1)
        {
            String eltLaw = CoreUtil.searchString(line.substring(position));
            if (!eltLaw.isEmpty())
            {
                // A value matching FRB_PATH is treated as a reference to a stored model law and
                // resolved through the database; anything else is parsed as an inline law
                // expression.
                if (FRB_PATH.matcher(eltLaw).matches() == true)
                {
                    dbModelLaw = readDBModelLawFromPath(eltLaw, cecFactory, name);
                }
                else
                {
                    LawParser lawParser = createLawParser(cecFactory);

                    // On a parse failure law stays null and the error is traced, but the synchro
                    // is still created, just without an occurrence law.
                    law = lawParser.parseLaw(eltLaw);
                    if (law == null)
                    {
                        lawParser.traceError(_logManager, name, eltLaw, _LOG, true);
                    }
                }
            }
        }

        // Both setters run even when nothing was read, so the synchro may get a null law and a
        // null model law; at most one of the two can be non-null because only one branch above
        // runs.
        AltaSynchro synchro = new AltaSynchro(name);
        synchro.setOccurrence(law);
        synchro.setModelLaw(dbModelLaw);

        if ((position = line.indexOf("type=")) != -1)
        {
            AltaSynchro.Type type = null;

            String code = CoreUtil.searchString(line.substring(position));
            try
            {
                // Codes map 0 to CCF, 1 to DIFF and 2 to MEC; any other integer, or text that is
                // not an integer, leaves type null and leads to the warning below.
                switch (Integer.parseInt(code))
                {
                case 0:
                    type = AltaSynchro.Type.CCF;
                    break;

                case 1:
                    type = AltaSynchro.Type.DIFF;
                    break;

                case 2:
                    type = AltaSynchro.Type.MEC;
                    break;
                }
            }
            catch (NumberFormatException ignore)
            {
            }

            if (type == null)
            {
                _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_CCF_TYPE", code, name));
            }
            else
            {
                synchro.setType(type);
            }
        }

        if ((position = line.indexOf("inspected=")) != -1)
        {
            // NaN serves as the failure marker: it survives when parsing throws, and a negative
            // delay is turned back into NaN, so inspected="-2" is reported exactly like
            // inspected="abc".
            float delay = Float.NaN;

            String code = CoreUtil.searchString(line.substring(position));
            try
            {
                delay = Float.parseFloat(code);
                if (delay >= 0)
                {
                    synchro.setInspected(new ParamValue(TypeParam.DELAY, delay));
                }
                else
                {
                    delay = Float.NaN;
                }
            }
            catch (NumberFormatException ignore)
            {
            }

            if (Float.isNaN(delay))
            {
                _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_CCF_INSPECTED", code, name));
            }
        }

        // Both spellings of the attribute are accepted; Math.max of the two indexOf results picks
        // whichever one is present, and if both appear, the one later in the line is used.
        if ((position = Math.max(line.indexOf("inflighttested="), line.indexOf("inflight-tested="))) != -1)
        {
            float delay = Float.NaN;

            String code = CoreUtil.searchString(line.substring(position));
            try
            {
                delay = Float.parseFloat(code);
                if (delay >= 0)
                {
                    synchro.setInflightTested(new ParamValue(TypeParam.DELAY, delay));
                }
                else
                {
                    delay = Float.NaN;
                }
            }
            catch (NumberFormatException ignore)
            {
            }

            if (Float.isNaN(delay))
            {
                _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_CCF_EXPOSED", code, name));
            }
        }

        // The synchro is registered before its transitions are read and then filled in place; an
        // earlier synchro with the same name is replaced without any log.
        _mapSyncs.put(name, synchro);

        // Reads until the closing tag or end of input; lines other than <transition ...> are
        // ignored, and each transition contributes the value of its name= attribute.
        while ((line = inData.readLine()) != null)
        {
            if (line.indexOf("</synchro>") != -1)
            {
                break;
            }
            if (line.indexOf("<transition") != -1)
            {
                synchro.addTransition(CoreUtil.searchString(line, "name="));
            }
        }
    }

    /**
     * Main dispatch loop for the equipment body: it stops at a line whose text after the first '<'
     * starts with endBalise, so endBalise is expected without its leading '<'. Lines without '<'
     * are skipped.
     */
    @Override
    protected void readContent(BufferedReader inData, String line, String endBalise, CECFactory cecFactory) throws IOException
    {
        while ((line = inData.readLine()) != null)
        {
            int position = line.indexOf("<");
            if (position == -1)
            {
                continue;
            }
            // The systemLaw and synchro tags are recognised only when they start at column zero;
            // indented forms fall through to the generic dispatch below, where neither name is
            // handled.
            if (line.indexOf("<systemLaw>") == 0)
            {
                readSystemLaw(inData, line);
                continue;
            }
            if (line.indexOf("<synchro") == 0)
            {
                readSync(inData, line, cecFactory);
                continue;
            }

            // On recupere la position du premier espace
            line = line.substring(position + 1);
            // Only tags followed by a space count as opening tags; for example "<component
            // name=..." gives the flag component, while "</equipment>" has no space and is
            // compared with endBalise instead.
            position = line.indexOf(" ");
            if (position != -1)
            {
                // Each loader receives the line with its '<' removed and reads its own body from
                // inData, so control returns here just after that element's closing tag. Unknown
                // flags are ignored, and the lines of their bodies are then scanned by this same
                // loop.
                final String flag = line.substring(0, position);
                if (flag.equals("component"))
                {
                    loadComponent(line, inData, cecFactory);
                }
                else if (flag.equals("equipment"))
                {
                    loadEquipment(line, inData, cecFactory);
                }
                else if (flag.equals("graphic_form"))
                {
                    // Top-level graphics pass no container, so the loader places them on the sheet
                    // named by their own sheet attribute, using index -1.
                    loadGraphicForm(line, inData, null, true, cecFactory);
                }
                else if (flag.equals("graphic_group"))
                {
                    loadGraphicGroup(line, inData, null, true, cecFactory);
                }
                else if (flag.equals("equipment_port"))
                {
                    loadEquipmentPort(line, inData);
                }
                else if (flag.equals("link"))
                {
                    loadLink(line, inData);
                }
            }
            else if (line.indexOf(endBalise) == 0)
            {
                break;
            }
        }
    }

    /**
     * Lecture de la loi du composant dans la friche.
     *
     * @param inData Lecteur de fichier
     * @param line La ligne en cours de lecture
     * @throws IOException Exception levee en cas de soucis lors de la lecture
     */
    protected void readSystemLaw(final BufferedReader inData, final String line) throws IOException
    {
        // Lecture des lignes du systemLaw
        final String code = readText(inData, line, "</systemLaw>").trim();

        // Concatenates every systemLaw block read so far into _code. A non-empty previous value is
        // kept and followed by a newline, and each new non-empty block gets an assert header
        // unless it already starts with one.
        StringBuilder sbCode;
        if (_code != null)
        {
            sbCode = new StringBuilder(_code.length() + code.length() + 16);
            if (!_code.isEmpty())
            {
                logMsg(Level.FINE, "Doublon de definition du code AltaRica");
                sbCode.append(_code).append("\n");
            }
        }
        else
        {
            sbCode = new StringBuilder(code.length() + 16);
        }

        // Example: with _code null, a block "a = b" gives "assert\na = b"; a second block "assert
        // c" then gives "assert\na = b\nassert c". An empty block leaves the previous text
        // followed by a trailing newline.
        if (code.trim().length() > 0)
        {
            if (!code.trim().startsWith("assert"))
            {
                sbCode.append("assert\n");
            }
            sbCode.append(code);
        }

        _code = sbCode.toString();
    }

    /**
     * Lecture d'un composant.
     *
     * @param currentLine La ligne en cours de lecture
     * @param inData Lecteur de fichier
     * @param cecFactory La factory CEC
     */
    protected void loadComponent(String currentLine, BufferedReader inData, CECFactory cecFactory) throws IOException
    {
        // Defaults apply when an attribute is missing: position 0,0, sheet 1, unlocked, and the
        // name shown on top.
        AltaComponent component = null;
        String name = "";
        String modelName = "";
        int x = 0, y = 0;
        int sheetLocation = 1;
        boolean locked = false;
        NamePosition textLocation = NamePosition.TOP;

        // Recuperation du nom
        int position;
        // Each attribute is searched with a leading space so that " name=" does not match the tail
        // of a longer attribute name that ends in name=.
        if ((position = currentLine.indexOf(" name=")) != -1)
        {
            name = CoreUtil.searchString(currentLine.substring(position));
        }
        // Recuperation du nom de modele
        if ((position = currentLine.indexOf(" model=")) != -1)
        {
            modelName = CoreUtil.searchString(currentLine.substring(position));
        }

        // Recuperation de la position en X
        position = currentLine.indexOf(" x=");
        if (position != -1)
        {
            x = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Recuperation de la position en Y
        position = currentLine.indexOf(" y=");
        if (position != -1)
        {
            y = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Recuperation de la feuille
        position = currentLine.indexOf(" sheet=");
        if (position != -1)
        {
            sheetLocation = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Verification du blocage
        locked = (currentLine.indexOf("locked>") != -1);
        // Ignoramus de l'id externe
        if ((position = currentLine.indexOf(" idExternLaetitia=")) != -1)
        {
            // The external id is looked up but its result is discarded.
            CoreUtil.searchString(currentLine.substring(position));
        }

        // textLocation
        if ((position = currentLine.indexOf(" textLocation=")) != -1)
        {
            // Codes map 1 to bottom, 2 to left, 3 to right and 4 to centre; 0 and every other
            // value give the default top.
            switch (CoreUtil.searchValue(currentLine.substring(position)))
            {
            case 1:
                textLocation = NamePosition.BOTTOM;
                break;
            case 2:
                textLocation = NamePosition.LEFT;
                break;
            case 3:
                textLocation = NamePosition.RIGHT;
                break;
            case 4:
                textLocation = NamePosition.CENTER;
                break;
            case 0:
            default:
                textLocation = NamePosition.TOP;
                break;
            }
        }

        // Importation d'objets de migration et ancienne version
        DBFolder dbFolder = null;
        // Resolves the model folder: a numeric modelId is first converted through the migration
        // table, and a -1 result or an id with no folder falls back to a lookup by model name.
        if ((position = currentLine.indexOf(" modelId=")) != -1)
        {
            int modelId = CoreUtil.searchValue(currentLine.substring(position));
            long id = cecFactory.createUtilityDAO().convertMigrationOldIDObjectToIDFolder(modelId);
            if (id == -1L)
            {
                _logManager.addLog(DBLogs.DBLevel.INFO, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", Integer.valueOf(modelId)));
            }
            else
            {
                dbFolder = cecFactory.createFolderDAO().find(id);
                if (dbFolder == null)
                {
                    logMsg(Level.WARNING, "L'ID d'equivalence est invalide lors de la lecture d'un objet => utilisation du path en secours: " + id);
                }
            }
        }

        // The name lookup in COMPONENT_FAMILIES runs only when no folder was found by id and a
        // model name exists; with neither, dbFolder stays null and the component is reported
        // unknown.
        if ((dbFolder == null) && (modelName.isEmpty() == false))
        {
            // Recherche du dossier par le nom de modele
            dbFolder = cecFactory.createFolderDAO().findFolder("COMPONENT_FAMILIES", modelName);
        }

        // Si le composant DB est effectivement recherche
        if (dbFolder != null)
        {
            // On recree un instance de la datasheet a partir de son dossier
            DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
            // findOrCreateWrap may return null, which is logged as an unreadable component;
            // otherwise the wrap is cast to AltaComponent.
            if (dbWrap == null)
            {
                _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_COMPONENT_READ", dbFolder.getRefPath()));
            }
            else
            {
                component = (AltaComponent) dbWrap;
            }
        }

        // Si le composant est inconnu alors creation d'un log
        if (component == null)
        {
            // An unknown component, or a known one with an empty name, adds nothing; in both cases
            // the graphic body lines are not consumed here and are left to the calling loop.
            _logManager.addLog(DBLogs.DBLevel.ERROR, ResMsgOcas.msgFormat("MSG_RAW_COMPONENT_UNKNOWN", modelName, name));
        }
        // Si le composant est connu on cree effectivement la fiche technique
        else if (!name.equals(""))
        {
            AltaSub sub = new AltaSub(component, name);
            // A duplicate name replaces the previous sub in _mapSubs and is only logged at INFO
            // level; the node created earlier for that name stays on its sheet.
            AltaSub oldSub = _mapSubs.put(name, sub);
            if (oldSub != null)
            {
                _logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_RAW_COMPONENT_ALREADY", name));
            }

            // Ajout du sous-composant avec les lignes graphiques
            AlgaNode grafNode = new AlgaNode().setLogical(sub);
            grafNode.setNamePosition(textLocation).setLocked(locked);
            // The node is placed on its sheet before loadGraphicSet reads the body, which may add
            // transforms to it up to the "/component" terminator.
            getSheet(sheetLocation).add(grafNode, -1);
            // Centring comes after the body is read because setCenterXY checks for a rotation that
            // loadGraphicSet may have added; the size used is the sub-node's width and height.
            loadGraphicSet(grafNode, inData, "/component", null);

            // Reconfiguration de la nouvelle position
            setCenterXY(grafNode, x, y, sub.getNode().getWidth(), sub.getNode().getHeight(), name);
        }
    }

    /**
     * Calculer la position du centre d'un element graphique.
     *
     * @param graf L'élément
     * @param x Position originale de X
     * @param y Position originale de Y
     * @param w Largeur calculée
     * @param h Hauteur calculée
     * @param name Nom de l'élément
     */
    protected void setCenterXY(AlgaDraw graf, int x, int y, int w, int h, String name)
    {
        // Turns a top-left corner into a centre: both coordinates are shifted by DELTA_XY, then
        // half the size is added, with width and height swapped when the element is rotated.
        final int cx = x + DELTA_XY;
        final int cy = y + DELTA_XY;

        // Example: x=10, y=20, w=40, h=30 gives cx=13 and cy=23 and a centre of (33, 38); when
        // rotated it gives (28, 43), since h/2 goes to x and w/2 to y. Integer division drops odd
        // halves, so w=41 adds 20.
        if (graf.getTransform().isRotate())
        {
            x = cx + h / 2;
            y = cy + w / 2;
        }
        else
        {
            x = cx + w / 2;
            y = cy + h / 2;
        }

        graf.setCX(x).setCY(y);
    }

    /**
     * Lecture d'un equipement.
     *
     * @param currentLine La ligne en cours de lecture
     * @param inData Lecteur de fichier
     * @param cecFactory La factory CEC
     */
    protected void loadEquipment(String currentLine, BufferedReader inData, CECFactory cecFactory) throws IOException
    {
        // Same attribute parsing and folder resolution as loadComponent, except that the fallback
        // lookup uses EQUIPMENT_FAMILIES, the wrap is cast to AltaEquipment and the body ends at
        // "/equipment".
        AltaEquipment equipment = null;
        String name = "";
        String modelName = "";
        int x = 0, y = 0;
        int sheetLocation = 1;
        boolean locked = false;
        NamePosition textLocation = NamePosition.TOP;

        // Recuperation du nom
        int position;
        if ((position = currentLine.indexOf(" name=")) != -1)
        {
            name = CoreUtil.searchString(currentLine.substring(position));
        }
        // Recuperation du nom de modele
        if ((position = currentLine.indexOf(" model=")) != -1)
        {
            modelName = CoreUtil.searchString(currentLine.substring(position));
        }

        // Recuperation de la position en X
        if ((position = currentLine.indexOf(" x=")) != -1)
        {
            x = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Recuperation de la position en Y
        if ((position = currentLine.indexOf(" y=")) != -1)
        {
            y = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Recuperation de la feuille
        if ((position = currentLine.indexOf(" sheet=")) != -1)
        {
            sheetLocation = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Verification du blocage
        locked = (currentLine.indexOf("locked>") != -1);
        // Ignoramus de l'id externe
        if ((position = currentLine.indexOf(" idExternLaetitia=")) != -1)
        {
            CoreUtil.searchString(currentLine.substring(position));
        }

        // textLocation
        if ((position = currentLine.indexOf(" textLocation=")) != -1)
        {
            switch (CoreUtil.searchValue(currentLine.substring(position)))
            {
            case 1:
                textLocation = NamePosition.BOTTOM;
                break;
            case 2:
                textLocation = NamePosition.LEFT;
                break;
            case 3:
                textLocation = NamePosition.RIGHT;
                break;
            case 4:
                textLocation = NamePosition.CENTER;
                break;
            case 0:
            default:
                textLocation = NamePosition.TOP;
                break;
            }
        }

        // Importation d'objets de migration et ancienne version
        DBFolder dbFolder = null;
        if ((position = currentLine.indexOf(" modelId=")) != -1)
        {
            int modelId = CoreUtil.searchValue(currentLine.substring(position));
            long id = cecFactory.createUtilityDAO().convertMigrationOldIDObjectToIDFolder(modelId);
            if (id == -1L)
            {
                _logManager.addLog(DBLogs.DBLevel.INFO, ResMsgObj.msgFormat("MSG_RAW_IDMIGRATION_UNKNOWN", Integer.valueOf(modelId)));
            }
            else
            {
                dbFolder = cecFactory.createFolderDAO().find(id);
                if (dbFolder == null)
                {
                    logMsg(Level.WARNING, "L'ID d'equivalence est invalide lors de la lecture d'un objet => utilisation du path en secours: " + id);
                }
            }
        }

        // Same fallback as for components: it runs only when modelId gave no folder and the model
        // name is non-empty.
        if ((dbFolder == null) && !modelName.isEmpty())
        {
            // Recherche du dossier par le nom de modele
            dbFolder = cecFactory.createFolderDAO().findFolder("EQUIPMENT_FAMILIES", modelName);
        }

        // Si l'equipement DB est effectivement recherche
        if (dbFolder != null)
        {
            // On recree un instance de la datasheet a partir de son dossier
            DBWrap dbWrap = cecFactory.findOrCreateWrap(dbFolder);
            if (dbWrap == null)
            {
                _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_EQUIPMENT_READ", dbFolder.getRefPath()));
            }
            else
            {
                equipment = (AltaEquipment) dbWrap;
            }
        }

        // Si l'equipement est inconnu alors creation d'un log
        if (equipment == null)
        {
            _logManager.addLog(DBLogs.DBLevel.ERROR, ResMsgOcas.msgFormat("MSG_RAW_EQUIPMENT_UNKNOWN", modelName, name));
        }
        // Si l'equipement est connu on cree effectivement la fiche technique
        else if (!name.equals(""))
        {
            AltaSub sub = new AltaSub(equipment, name);
            // Equipments share _mapSubs with components, so a component and an equipment with the
            // same name replace each other, reported with the component message.
            AltaSub oldSub = _mapSubs.put(name, sub);
            if (oldSub != null)
            {
                _logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_RAW_COMPONENT_ALREADY", name));
            }

            // Ajout du sous-composant avec les lignes graphiques
            AlgaNode grafNode = new AlgaNode().setLogical(sub);
            grafNode.setLocked(locked);
            grafNode.setNamePosition(textLocation);
            getSheet(sheetLocation).add(grafNode, -1);
            // The body is read before centring so that a rotation found in it swaps width and
            // height in setCenterXY.
            loadGraphicSet(grafNode, inData, "/equipment", null);

            // Reconfiguration de la nouvelle position
            setCenterXY(grafNode, x, y, sub.getNode().getWidth(), sub.getNode().getHeight(), name);
        }
    }

    /**
     * Lecture d'un flux d'equipement.
     *
     * @param currentLine La ligne en cours de lecture
     * @param inData Lecteur de fichier
     */
    protected void loadEquipmentPort(String currentLine, BufferedReader inData) throws IOException
    {
        // Reads the placement of one of the equipment's own ports; the flow itself must already be
        // in _mapPorts, and only its drawable port is created here.
        String name = "";
        int x = 0, y = 0;
        int sheetLocation = 1;
        boolean locked = false;
        NamePosition textLocation = NamePosition.TOP;

        // Recuperation du nom
        int position;
        if ((position = currentLine.indexOf(" name=")) != -1)
        {
            name = CoreUtil.searchString(currentLine.substring(position));
        }

        // Recuperation de la position en X
        if ((position = currentLine.indexOf(" x=")) != -1)
        {
            x = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Recuperation de la position en Y
        if ((position = currentLine.indexOf(" y=")) != -1)
        {
            y = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Recuperation de la feuille
        if ((position = currentLine.indexOf(" sheet=")) != -1)
        {
            sheetLocation = CoreUtil.searchValue(currentLine.substring(position));
        }
        // Verification du blocage
        locked = currentLine.indexOf("locked>") != -1;
        // Ignoramus de l'id externe
        if ((position = currentLine.indexOf(" idExternLaetitia=")) != -1)
        {
            CoreUtil.searchString(currentLine.substring(position));
        }

        // textLocation
        if ((position = currentLine.indexOf(" textLocation=")) != -1)
        {
            switch (CoreUtil.searchValue(currentLine.substring(position)))
            {
            case 1:
                textLocation = NamePosition.BOTTOM;
                break;
            case 2:
                textLocation = NamePosition.LEFT;
                break;
            case 3:
                textLocation = NamePosition.RIGHT;
                break;
            case 4:
                textLocation = NamePosition.CENTER;
                break;
            case 0:
            default:
                textLocation = NamePosition.TOP;
                break;
            }
        }

        // Protection du nom du port par un caractere en tete
        if (name.startsWith("#"))
        {
            // A single leading '#' is dropped before the lookup, so "#in" and "in" both look up
            // the flow named in.
            name = name.substring(1);
        }

        AlgaPort port = null;
        // Unknown names and flows with LOCAL orientation are rejected with a warning, and port
        // then stays null.
        AltaFlow flow = _mapPorts.get(name);
        if (flow == null)
        {
            _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_EQUIPMENT_PORT_UNKNOWN", name));
        }
        else if (flow.getOrientation() == AltaFlow.Orientation.LOCAL)
        {
            _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_EQUIPMENT_PORT_LOCAL", name));
        }
        else
        {
            port = new AlgaPort().setFlow(flow).setAutomaticPosition(false);
        }
        // Called even when port is null so the body up to "/equipment_port" is still consumed;
        // with a null set, none of the element branches applies.
        loadGraphicSet(port, inData, "/equipment_port", null);

        if (port != null)
        {
            port.setLocked(locked);
            getSheet(sheetLocation).add(port, -1);
            port.setNamePosition(textLocation);
            // Centring uses the port's own size and runs after the body is read, so a rotation
            // read there is taken into account.
            setCenterXY(port, x, y, port.getW(), port.getH(), flow.getName());
        }
    }

    /**
     * Holds one end of a link. read splits the attribute values into sub-component, port and field
     * codes, validate resolves them against _mapSubs, _mapPorts and the flow's record type, and
     * appendCode renders them for messages. loadLink reads the resolved _sub, _flow and _field
     * directly.
     */
    class PortReader
    {
        /**
         * Codes as read from the line; an empty string or -1 means the part was absent.
         */
        String _codeNode = "";
        int _idPort = -1;
        String _codePort = "";
        String _codeField = "";

        /**
         * Resolved objects, set only by validate; _sub stays null for an end on the equipment's
         * own port.
         */
        AltaSub _sub = null;
        DBRecordField _field = null;
        AltaFlow _flow = null;

        /**
         * Example: fromId="pump.3.p" gives node pump, id 3 and field p, and from="pump.out.p"
         * gives node pump, port out and field p. The name attribute is parsed second, so its node
         * code overrides the one taken from the id attribute.
         */
        protected void read(String currentLine, String attrID, String attrName)
        {
            int position;
            if ((position = currentLine.indexOf(attrID)) != -1)
            {
                String str;
                _codeNode = CoreUtil.searchString(currentLine.substring(position));
                if ((position = _codeNode.indexOf(".")) != -1)
                {
                    str = _codeNode.substring(position + 1);
                    _codeNode = _codeNode.substring(0, position);
                    if ((position = str.indexOf(".")) != -1)
                    {
                        _codeField = str.substring(position + 1);
                        str = str.substring(0, position);
                    }
                    // The middle part must be an integer, otherwise Integer.valueOf throws
                    // NumberFormatException, which is not caught here; a value without a dot keeps
                    // _idPort at -1.
                    _idPort = Integer.valueOf(str);
                }
            }
            if ((position = currentLine.indexOf(attrName)) != -1)
            {
                // A value without a dot is taken entirely as the node code, which leaves _codePort
                // empty.
                _codeNode = CoreUtil.searchString(currentLine.substring(position));
                if ((position = _codeNode.indexOf(".")) != -1)
                {
                    _codePort = _codeNode.substring(position + 1);
                    _codeNode = _codeNode.substring(0, position);
                    if ((position = _codePort.indexOf(".")) != -1)
                    {
                        _codeField = _codePort.substring(position + 1);
                        _codePort = _codePort.substring(0, position);
                    }
                }
            }
        }

        /**
         * Returns false only when the node or the flow cannot be found; an unknown field is
         * logged, but the method still returns true with _field null.
         */
        public boolean validate(String msgLink)
        {
            // Recherche du sous-composant
            if (_codeNode.startsWith("#") == false)
            {
                // A node code starting with '#' stands for the equipment itself, so _sub stays
                // null and the flow is later looked up among the equipment ports; for example
                // "#.in" resolves to _mapPorts.get("in").
                _sub = _mapSubs.get(_codeNode);
                if (_sub == null)
                {
                    logMsg(Level.INFO, "Le sous-composant '" + _codeNode + "' est inconnu: " + msgLink);
                    return false;
                }
            }

            // Recherche du flux par son id
            if ((_idPort != -1) && (_sub != null))
            {
                // The numeric id is tried first; when it is absent or finds nothing, the port name
                // is used as a fallback.
                _flow = _sub.getNode().getFlowWithID(_idPort);
                if (_flow == null)
                {
                    logMsg(Level.FINE, "Le flux d'id '" + _idPort + "' est inconnu pour le composant '" + _codeNode + "': " + msgLink);
                }
            }

            // Si il n'y a pas de flux alors on recherche le flux par son nom
            if (_flow == null)
            {
                if (_sub == null)
                {
                    // Recherche via le port de l'equipement
                    _flow = _mapPorts.get(_codePort);
                }
                else
                {
                    _flow = _sub.getNode().getFlow(_codePort);
                }
            }
            // Si il n'y a pas de flux alors on trace l'impossibilite du lien
            if (_flow == null)
            {
                logMsg(Level.INFO, "Le flux '" + _codePort + "' est inconnu pour le composant '" + _codeNode + "': " + msgLink);
                return false;
            }

            // Recherche du champ si donne
            if (_codeField.isEmpty() == false)
            {
                // Cas d'un flux non structure
                if ((_flow.getType() instanceof DBRecord) == false)
                {
                    logMsg(Level.FINE, "Le flux '" + _codePort + "' n'est pas un flux structure: " + msgLink);
                    _logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_RAW_LINK_FIELD_UNKNOWN", _codeField, msgLink));
                }
                else
                {
                    // A field can only be resolved on a flow whose type is a DBRecord; otherwise,
                    // or when the record has no such field, _field stays null and the end is still
                    // accepted.
                    _field = ((DBRecord) _flow.getType()).getValue(_codeField);
                    if (_field == null)
                    {
                        _logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_RAW_LINK_FIELD_UNKNOWN", _codeField, msgLink));
                    }
                }
            }

            return true;
        }

        /**
         * Builds the node.port^field form used in log messages, e.g. pump.out^p; with only id
         * attributes _codePort is empty, which gives just "pump.".
         */
        public void appendCode(StringBuilder msgLink)
        {
            if (_codeNode.isEmpty() == false)
            {
                msgLink.append(_codeNode).append(".");
            }
            msgLink.append(_codePort);
            if (_codeField.isEmpty() == false)
            {
                msgLink.append("^").append(_codeField);
            }
        }
    };

    /**
     * Lecture d'un lien entre flux.
     *
     * @param currentLine La ligne en cours de lecture
     * @param inData Lecteur de fichier
     */
    protected void loadLink(String currentLine, BufferedReader inData) throws IOException
    {
        // Each end is parsed into its own PortReader; the attribute names differ only by the from
        // or to prefix.
        PortReader from = new PortReader();
        PortReader to = new PortReader();

        int sheetLocation = 1;
        boolean locked = false;
        boolean arrow = false;
        boolean pipe = false;

        int position;
        // Recuperation de la feuille
        if ((position = currentLine.indexOf(" sheet=")) != -1)
        {
            sheetLocation = CoreUtil.searchValue(currentLine.substring(position));
        }

        // Lecture de la position du lien
        from.read(currentLine, " fromId=", " from=");
        to.read(currentLine, " toId=", " to=");

        // Verification du blocage
        locked = currentLine.substring(currentLine.lastIndexOf("\"")).indexOf("locked") != -1;
        // The locked, arrow and pipe flags are searched only from the last double quote onward, so
        // they must follow the last quoted attribute value; a word inside a quoted value does not
        // set them.
        arrow = currentLine.substring(currentLine.lastIndexOf("\"")).indexOf("arrow") != -1;
        pipe = currentLine.substring(currentLine.lastIndexOf("\"")).indexOf("pipe") != -1;

        // Lecture des sous-components
        StringBuilder msgLink = new StringBuilder();
        // The message is built from the raw codes before validation so it is available for every
        // log about this link, e.g. "pump.out <-> #.in".
        from.appendCode(msgLink);
        msgLink.append(" <-> ");
        to.appendCode(msgLink);
        AltaLink logLink = new AltaLink();

        boolean validLink = true;
        // validate is the left operand of &&, so it always runs: both ends are checked and logged
        // even when the first one fails, while validLink records whether every check so far
        // succeeded. An end is attached to the AltaLink only if it and every earlier end are
        // valid.
        if ((validLink = (from.validate(msgLink.toString()) && validLink)) == true)
        {
            logLink.setFrom(from._sub, from._flow, from._field);
        }
        if ((validLink = (to.validate(msgLink.toString()) && validLink)) == true)
        {
            logLink.setTo(to._sub, to._flow, to._field);
        }

        // Verification compatibilite des flux
        if (validLink)
        {
            // When verify rejects the link, one repair is tried if both flows are records of equal
            // type and exactly one end names a field. Both fields are then cleared so the whole
            // records are linked, verify runs again, and success is logged as a correction.
            if ((validLink = logLink.verify()) == false)
            {
                if ((logLink.getFromFlow().getType() instanceof DBRecord) && (logLink.getToFlow().getType() instanceof DBRecord))
                {
                    if (((logLink.getFromField() != null) || (logLink.getToField() != null)) && ((logLink.getFromField() == null) || (logLink.getToField() == null)))
                    {
                        if (logLink.getToFlow().getType().equals(logLink.getFromFlow().getType()))
                        {
                            logLink.setFromField(null).setToField(null);
                            if ((validLink = logLink.verify()) == true)
                            {
                                _logManager.addLog(DBLogs.DBLevel.INFO, ResMsgOcas.msgFormat("MSG_RAW_LINK_FIELD_CORRECTION", msgLink));
                            }
                        }
                    }
                }
            }
        }

        if (validLink == false)
        {
            _logManager.addLog(DBLogs.DBLevel.WARNING, ResMsgOcas.msgFormat("MSG_RAW_LINK_FIELD_UNCOMPATIBLE", msgLink));
        }

        // Pour les links valide on les ajouest et on charge les points associes
        AlgaLink link = null;
        // Only valid links are stored and drawn; an invalid one leaves link null.
        if (validLink)
        {
            _lstLink.add(logLink);

            // Construction du lien equipement
            link = new AlgaLink().setLogical(logLink);

            // Verification du blocage
            link.setLocked(locked);
            link.setDrawArrow(arrow);
            link.setPipeStyle(pipe);
            // Ajout du lien avec les lignes graphiques
            getSheet(sheetLocation).add(link, -1);
        }
        // The body up to "/link" is read in every case, so an invalid link still consumes its
        // break points, which are then discarded.
        loadGraphicSet(link, inData, "/link", null);

        // If the logical link reports a from-flow other than the one parsed from the from
        // attribute, the points read in file order are reversed to follow the link's own
        // direction; link is non-null here because validLink is true.
        if (validLink && (logLink.getFromFlow() != from._flow))
        {
            Collections.reverse(link.getPoints());
        }
    }

    /**
     * Lecture d'un groupe graphique.
     *
     * @param container Le groupe graphique contenant le groupe graphique lu
     * @param currentLine La ligne en cours de lecture
     * @param inData Lecteur de fichier
     * @param cecFactory La factory CEC
     */
    protected void loadGraphicGroup(String currentLine, BufferedReader inData, AlgaContainer container, final boolean addAtFirst, CECFactory cecFactory)
            throws IOException
    {
        // The value found for sheet= must parse as an integer, or NumberFormatException propagates
        // out of the read; it is parsed even for nested groups, where the given container is used
        // instead.
        int sheetLocation = Integer.parseInt(CoreUtil.searchString(currentLine, "sheet="));
        // Any occurrence of "locked" on the line, inside a value or not, marks the group locked.
        boolean locked = (currentLine.indexOf("locked") != -1);

        // Construction du groupe graphique et insertion dans la feuille ou le groupe parent
        AlgaGroup graphicGroup = new AlgaGroup();
        graphicGroup.setLocked(locked);

        if (container == null)
        {
            container = getSheet(sheetLocation);
        }
        // The group is added to its container before its children are read, so nested forms and
        // groups land inside it with index Integer.MAX_VALUE, while top-level calls use -1.
        container.add(graphicGroup, addAtFirst ? -1 : Integer.MAX_VALUE);

        // Boucle jusqu'à la fin de la lecture du groupe graphique (et de ses sous-groupes)
        while ((currentLine = inData.readLine()) != null)
        {
            // Nesting is handled by recursion: an inner group consumes its own closing tag, so the
            // first </graphic_group> seen here closes this group. Other lines inside the group are
            // ignored.
            if (currentLine.indexOf("</graphic_group>") != -1)
            {
                break;
            }
            if (currentLine.indexOf("<graphic_form") != -1)
            {
                loadGraphicForm(currentLine, inData, graphicGroup, false, cecFactory);
            }
            else if (currentLine.indexOf("<graphic_group") != -1)
            {
                loadGraphicGroup(currentLine, inData, graphicGroup, false, cecFactory);
            }
        }
    }

    /**
     * Lecture d'une forme graphique.
     *
     * @param container Le groupe graphique contenant la forme graphique lue
     * @param currentLine La ligne en cours de lecture
     * @param inData Lecteur de fichier
     * @param cecFactory La factory CEC
     */
    protected void loadGraphicForm(String currentLine, BufferedReader inData, AlgaContainer container, final boolean addAtFirst, CECFactory cecFactory)
            throws IOException
    {
        // Recuperation les parametres de la forme graphique
        int formType = Integer.parseInt(CoreUtil.searchString(currentLine, "type="));
        // All these attributes are mandatory integers; any value that does not parse throws
        // NumberFormatException, which this method does not catch.
        int x = Integer.parseInt(CoreUtil.searchString(currentLine, "x="));
        int y = Integer.parseInt(CoreUtil.searchString(currentLine, "y="));
        int w = Integer.parseInt(CoreUtil.searchString(currentLine, "w="));
        int h = Integer.parseInt(CoreUtil.searchString(currentLine, "h="));
        int fred = Integer.parseInt(CoreUtil.searchString(currentLine, "fred="));
        int fgreen = Integer.parseInt(CoreUtil.searchString(currentLine, "fgreen="));
        int fblue = Integer.parseInt(CoreUtil.searchString(currentLine, "fblue="));
        int bred = Integer.parseInt(CoreUtil.searchString(currentLine, "bred="));
        int bgreen = Integer.parseInt(CoreUtil.searchString(currentLine, "bgreen="));
        int bblue = Integer.parseInt(CoreUtil.searchString(currentLine, "bblue="));
        int sheetLocation = Integer.parseInt(CoreUtil.searchString(currentLine, "sheet="));
        // locked and opaque are detected anywhere on the line, by plain substring search.
        boolean locked = (currentLine.indexOf("locked") != -1);
        boolean opaque = (currentLine.indexOf("opaque") != -1);

        // Construction de la forme grpahique
        AlgaGraph graphicForm;
        // Type codes 0 to 3 select image, line, polygon and text. Every other code becomes an
        // AlgaForm, where 4, 6, 9, 13, 15, 19 and 23 pick a specific shape and all remaining
        // codes, such as 5 or 7, give a rectangle.
        switch (formType)
        {
        case 0: // Cas de l'image
            graphicForm = new AlgaImage();
            break;

        case 1: // Cas de la ligne
            // Arrow heads are flagged by the presence of startArrow and endArrow anywhere on the
            // line.
            graphicForm = new AlgaLine().setArrowBegin(currentLine.indexOf("startArrow") != -1).setArrowEnd(currentLine.indexOf("endArrow") != -1);
            break;

        case 2: // Cas du polygone
            graphicForm = new AlgaPolygone();
            break;

        case 3: // Cas du texte
            graphicForm = new AlgaText();
            break;

        default:
            AlgaForm.Type type = AlgaForm.Type.RECTANGLE;
            switch (formType)
            {
            case 4:
                type = AlgaForm.Type.OVALE;
                break;

            case 5:
                type = AlgaForm.Type.RECTANGLE;
                break;

            case 6:
                type = AlgaForm.Type.ROUND_RECTANGLE;
                break;

            case 9:
                type = AlgaForm.Type.ARROW_SIMPLE;
                break;

            case 13:
                type = AlgaForm.Type.ARROW_DOUBLE;
                break;

            case 15:
                type = AlgaForm.Type.ARROW_R_SIMPLE;
                break;

            case 19:
                type = AlgaForm.Type.ARROW_R_DOUBLE;
                break;

            case 23:
                type = AlgaForm.Type.ARROW_TRIPLE;
                break;
            }
            graphicForm = new AlgaForm(type);
        }

        // Parametrage de la forme
        graphicForm.setLocked(locked);
        // Colours are built from components in the range 0 to 255; java.awt.Color throws
        // IllegalArgumentException for values outside that range.
        graphicForm.setForeground(new Color(fred, fgreen, fblue));
        graphicForm.setOpaque(opaque);
        graphicForm.setBackground(new Color(bred, bgreen, bblue));

        // Lecture des parties du modele
        loadGraphicSet(graphicForm, inData, "/graphic_form", cecFactory);
        // Only AlgaForm shapes get their size and centre here. The stored size shrinks by twice
        // DELTA_XY, so w=50 becomes 44, and with x=10 the centre x is 13+22=35. This runs after
        // loadGraphicSet so that setCenterXY sees any rotation read from the body.
        if (graphicForm instanceof AlgaForm)
        {
            w -= (2 * DELTA_XY);
            h -= (2 * DELTA_XY);
            ((AlgaForm) graphicForm).setW(w).setH(h);
            setCenterXY(((AlgaForm) graphicForm), x, y, w, h, "[graphic]");
        }

        // An image whose body gave no valid icon is dropped with an INFO message and never added.
        if ((graphicForm instanceof AlgaImage) && (((AlgaImage) graphicForm).getDBIcon() == null))
        {
            logMsg(Level.INFO, "L'image graphique ne contient pas d'ic\u00ef\u00bf\u00bdne valide");
            graphicForm = null;
        }

        // Ajout de l'enitite graphique dans le container
        if (graphicForm != null)
        {
            // A null container means a top-level form, which is placed on the sheet from its own
            // sheet attribute.
            if (container == null)
            {
                container = getSheet(sheetLocation);
            }
            container.add(graphicForm, addAtFirst ? -1 : Integer.MAX_VALUE);
        }
    }

    /**
     * Lecture d'un ensemble d'elements graphiques.
     *
     * @param graphicSet L'ensemble des elements graphiques a modifier
     * @param inData Lecteur de fichier
     * @param terminator Le tage de terminaison
     * @param cecFactory La factory CEC
     */
    public void loadGraphicSet(AlgaGraph graphicSet, BufferedReader inData, String terminator, CECFactory cecFactory) throws IOException
    {
        // Applies the element lines of one body to graphicSet until a line whose text after the
        // first '<' starts with terminator, given without '<', such as "/link". Each element kind
        // acts only when graphicSet has the matching type, so a null set consumes the body without
        // effect.
        String line;
        while ((line = inData.readLine()) != null)
        {
            // On recupere la position du "<"
            int position;
            if ((position = line.indexOf("<")) == -1)
            {
                continue;
            }
            line = line.substring(position + 1);

            // On verifie s'il s'agit de la terminaison de la lecture
            if (line.indexOf(terminator) == 0)
            {
                break;
            }

            // On recupere la position du premier espace
            if ((position = line.indexOf(" ")) != -1)
            {
                // Only tags followed by a space are considered; the element names handled are
                // break, image, text and transform.
                String flag = line.substring(0, position);
                if (flag.equals("break") && (graphicSet instanceof AlgaPoints))
                {
                    // Recuperation de la position en X
                    int x = 0, y = 0;
                    // Missing coordinates default to 0. Each break line appends one point in file
                    // order, with the circle style when point=true is present.
                    if ((position = line.indexOf(" x=")) != -1)
                    {
                        x = CoreUtil.searchValue(line.substring(position));
                    }
                    // Recuperation de la position en Y
                    if ((position = line.indexOf(" y=")) != -1)
                    {
                        y = CoreUtil.searchValue(line.substring(position));
                    }

                    // Ajout du point
                    Pt pt = new Pt(x, y);
                    if ((position = line.indexOf(" point=true")) != -1)
                    {
                        pt.setStyle(Pt.Style.CIRCLE);
                    }
                    ((AlgaPoints) graphicSet).addPoint(pt);
                }
                else if (flag.equals("image") && (graphicSet instanceof AlgaImage) && (cecFactory != null))
                {
                    // Images are read only when a factory is supplied, which among the calls in
                    // this class happens only from loadGraphicForm; a null icon leaves the image
                    // without one, and loadGraphicForm then drops it.
                    DBIcon dbIcon = readImag(line, cecFactory);

                    if (dbIcon != null)
                    {
                        // Parametrage de l'image si elle est valide
                        ((AlgaImage) graphicSet).setDBIcon(dbIcon);
                    }
                }
                else if (flag.equals("text") && (graphicSet instanceof AlgaText))
                {
                    // Parametrage des parametres du texte
                    int fontSize = 12;
                    // Font size defaults to 12 and, when given, must parse as an integer.
                    if (line.indexOf("size=") != -1)
                    {
                        fontSize = Integer.parseInt(CoreUtil.searchString(line, "size="));
                    }

                    // Positionnement de l'alignement horizontal
                    AlgaText.HAlignement hAlign = AlgaText.HAlignement.LEFT;
                    if (line.indexOf("horAlignment") != -1)
                    {
                        // Horizontal codes: 1 gives centre, 2 gives right, and 0 or any other
                        // value gives left.
                        switch (Integer.parseInt(CoreUtil.searchString(line, "horAlignment=")))
                        {
                        case 1:
                            hAlign = AlgaText.HAlignement.CENTER;
                            break;

                        case 2:
                            hAlign = AlgaText.HAlignement.RIGHT;
                            break;

                        case 0:
                        default:
                            hAlign = AlgaText.HAlignement.LEFT;
                            break;
                        }
                    }

                    // Positionnement de l'alignement vertical
                    AlgaText.VAlignement vAlign = AlgaText.VAlignement.TOP;
                    if (line.indexOf("verAlignment") != -1)
                    {
                        // Vertical codes: 4 gives middle, 5 gives bottom, and 0 or any other
                        // value, including 1 to 3, gives top.
                        switch (Integer.parseInt(CoreUtil.searchString(line, "verAlignment=")))
                        {
                        case 4:
                            vAlign = AlgaText.VAlignement.MIDDLE;
                            break;

                        case 5:
                            vAlign = AlgaText.VAlignement.BOTTOM;
                            break;

                        case 0:
                        default:
                            vAlign = AlgaText.VAlignement.TOP;
                            break;
                        }
                    }

                    // Positionnement du style de fonte
                    boolean bold = (line.indexOf("bold") != -1);
                    // bold and italic are detected by plain substring search on the tag line.
                    boolean italic = (line.indexOf("italic") != -1);

                    // Parametrage du texte
                    StringBuilder text = new StringBuilder();
                    // The text is every following line up to the one containing </text>, joined
                    // with newlines and left untrimmed, so lines "a" and "b" give "a\nb". That
                    // closing line is consumed here, so the outer loop never sees it.
                    while (((line = inData.readLine()) != null) && (line.indexOf("</text>") == -1))
                    {
                        if (text.length() > 0)
                        {
                            text.append("\n");
                        }
                        text.append(line);
                    }
                    ((AlgaText) graphicSet).setHorizontalAlignement(hAlign).setVerticalAlignement(vAlign);
                    ((AlgaText) graphicSet).setFont(fontSize, bold, italic).setText(text.toString());
                }
                else if (flag.equals("transform") && graphicSet instanceof AlgaDraw)
                {
                    // Recuperation de la transformation
                    if ((position = line.indexOf(" value=")) != -1)
                    {
                        // Transforms accumulate, one per transform line: 1 adds a vertical mirror,
                        // 2 a horizontal mirror and 3 a rotation, and other values are ignored.
                        // setCenterXY checks for rotation only after the whole body has been read.
                        switch (CoreUtil.searchValue(line.substring(position)))
                        {
                        case 1: // Mirroir vertical
                            ((AlgaDraw) graphicSet).addTransform(AlgaTransform.Type.MIRRORV);
                            break;

                        case 2: // Mirroir horizontal
                            ((AlgaDraw) graphicSet).addTransform(AlgaTransform.Type.MIRRORH);
                            break;

                        case 3: // Rotation 90deg
                            ((AlgaDraw) graphicSet).addTransform(AlgaTransform.Type.ROTATE);
                            break;
                        }
                    }
                }
            }
        }
    }

}
