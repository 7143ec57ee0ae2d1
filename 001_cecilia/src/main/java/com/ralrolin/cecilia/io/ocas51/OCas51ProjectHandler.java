/*
 * Builds a project's AltaSystem model from the start and end events of a PROJECT section. A MODEL
 * element, or a COLOR seen outside any model, creates a fresh model with empty configs and sheets.
 * COLOR and COLOR_VALUE elements build a table from types to color maps, and INIT_FILE and
 * INIT_STATE elements fill the model's configs. An ARCHITECTURE element hands every later event to
 * a nested handler until that handler reports its own end. Before the base class stores the model,
 * any colors read are attached to it.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaConfig;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class OCas51ProjectHandler extends OCas51EquipmentHandler {
    /**
     * Maps each resolved type to its color map, in insertion order; it is created at the first
     * COLOR and this class only ever adds to it.
     */
    private Map<AltaType,AltaColor.ColorMap> _mapTypeToColors;
    /**
     * Value name to color for the COLOR element being read; it is set at COLOR start and set back
     * to null at COLOR end.
     */
    private Map<String,Color> _mapValueTypeToColor;

    /**
     * Type of the COLOR being read; null means the COLOR_VALUE children are ignored, either
     * because the type is unknown or because it already has colors.
     */
    private AltaType _currentType;

    public OCas51ProjectHandler(OCas51Handler handler, CECFactory factory) {
        super(handler, factory);
    }

    @Override
    protected void initializeObject() {
        // The base class's current component holds the model, so each call replaces any earlier
        // model with a new AltaSystem.
        _currentComponent = new AltaSystem(null);
    }

    private void createModel() {
        initializeObject();
        // Clearing here means INIT_FILE entries and sheets start from empty lists for each model.
        getCurrentModel().getConfigs().clear();
        getCurrentModel().getContent().getSheets().clear();
    }

    private AltaSystem getCurrentModel() {
        return (AltaSystem)getCurrentComponent();
    }
    
    @Override
    protected String getDBFolderName() {
        return "PROJECTS";
    }

    @Override
    protected DBFolder.Family getFamily() {
        return DBFolder.Family.PROJECT;
    }

    @Override
    protected short getSubFamily() {
        return 1;
    }

    @Override
    protected void addObjectFromFolder(DBFolder folder, DBWrap wrap, String releaseStr, String ownerStr, String idExternLaeticia, boolean isFrozen) {
        // The colors are set only when at least one COLOR was stored, and they must be set before
        // the base class stores the object.
        if (_mapTypeToColors != null && !_mapTypeToColors.isEmpty()) {
            AltaColor color = new AltaColor();
            color.setColors(_mapTypeToColors);
            getCurrentModel().setColors(color);
        }
        super.addObjectFromFolder(folder, wrap, releaseStr, ownerStr, idExternLaeticia, isFrozen);
    }
    
    @Override
    protected DBFolder createRootFolder(String name, String comment, String releaseStr, String ownerStr, String idExternLaeticia, boolean isFrozen) {
        DBFolder folder = super.createRootFolder(name, comment, releaseStr, ownerStr, idExternLaeticia, isFrozen);
        // Replaces the flags set by the base class with project-family folder flags built from the
        // literal values shown.
        folder.setFlags( DBFolder.createFlagsFolder(getFamily(), (short)8, (short)0) );
        DBProject project = new DBProject(folder);
        // Calls the base method directly, so the root folder is registered with its DBProject
        // wrapper without going through the color step above.
        super.addObjectFromFolder(folder, project, releaseStr, ownerStr, idExternLaeticia, isFrozen);
        return folder;
    }

    @Override
    public void startAction(String name, Map<String, String> attrs, boolean startAction) throws SAXException {
        // While a nested handler is active, it receives every start event and this class does no
        // work of its own.
        if (_currentHandler != null) {
            _currentHandler.startAction(name, attrs, startAction);
            return;
        }
        super.startAction(name, attrs, startAction);

        switch(name) {
            case "SYSTEM":
                _isInSubFamilyFolder = true;
                break;
            case "MODEL":
                _isInObject = true;
                createModel();
                break;
            case "ARCHITECTURE":
                // The ARCHITECTURE start is forwarded too, so the nested handler also sees its own
                // opening element.
                _currentHandler = new OCas51ArchitectureHandler(getHandler(), getCECFactory(), this);
                _currentHandler.startAction(name, attrs, startAction);
                break;
            case "COLOR":
                // if we are here it means that the first time we meet
                // a color, since MODEL section is treated before COLORS
                // section
                if (!_isInObject) {
                    createModel();
                    _isInObject = true;
                    // because we don't know if it's in system
                    // and we don't know if model is in system or not
                    // we presume that color is not in System
                    _isInSubFamilyFolder = false;
                }
                assert (_currentType == null && _mapValueTypeToColor == null);
                if (_mapTypeToColors == null) {
                    _mapTypeToColors = new LinkedHashMap<>();
                }
                String colorType = getStrFromAttributes(attrs, "NAME", true);
                // Type lookup is told whether the color sits outside a SYSTEM section.
                _currentType = getTypeFromStr(colorType, getCECFactory(), !_isInSubFamilyFolder);
                // For an unknown type a warning is logged and the type stays null, so this COLOR's
                // values are skipped.
                if (_currentType == null) {
                    addWarningToLogs(ResMsgOcas51.msgFormat("MSG_WARNING_UNKNOWN_TYPE", colorType));
                    _currentType = null;
                }
                // The first COLOR for a type wins, and later COLORs for the same type are ignored.
                if (_mapTypeToColors.keySet().contains(_currentType)) {
                    _currentType = null;
                }
                _mapValueTypeToColor = new LinkedHashMap<>();
                break;
            case "COLOR_VALUE":
                if (_currentType == null) {
                    break;
                }
                assert (_currentType != null && _mapTypeToColors != null && _mapValueTypeToColor != null);
                // For example, RED 255, GREEN 0 and BLUE 0 give pure red; java.awt.Color throws
                // IllegalArgumentException for any part outside 0 to 255.
                int redColor = getIntValFromAttributes(attrs, "RED", true);
                int greenColor = getIntValFromAttributes(attrs, "GREEN", true);
                int blueColor = getIntValFromAttributes(attrs, "BLUE", true);
                String valueType = getStrFromAttributes(attrs, "NAME", true);
                Color color = new Color(redColor, greenColor, blueColor);
                // A repeated value name replaces the earlier color for that name.
                _mapValueTypeToColor.put(valueType, color);
                break;
            case "INIT_FILE":
                String nameInitFile = getStrFromAttributes(attrs, "NAME", true);
                // Each INIT_FILE appends a config, and the INIT_STATE elements after it write into
                // that newest config.
                getCurrentModel().getConfigs().add(new AltaConfig().setName(nameInitFile));
                break;
            case "INIT_STATE":
                String nameInitState = getStrFromAttributes(attrs, "NAME", true);
                assert (nameInitState.contains("="));
                // "Mode = On" splits into key "Mode" and value "On" after trimming; an INIT_FILE
                // must come first, since the last config is taken.
                String[] nameInitStateSplit = nameInitState.split("=");
                assert (nameInitStateSplit.length == 2);
                String state1 = nameInitStateSplit[0].trim();
                String state2 = nameInitStateSplit[1].trim();
                getCurrentModel().getConfigs().get(getCurrentModel().getConfigs().size() - 1)
                    .getStates().put(state1, state2); 
            default:
        }
    }

    @Override
    public boolean endAction(String name, Map<String, String> attrs, String txt) throws SAXException {
        // The nested handler gets end events and, once it returns true, delegation stops; false is
        // returned either way, so that closing element is not handled here.
        if (_currentHandler != null) {
            if (_currentHandler.endAction(name, attrs, txt)) {
                _currentHandler = null;
            }
            return false;
        }
        super.endAction(name, attrs, txt);

        switch (name) {
            case "COLOR":
                if (_currentType != null) {
                    assert (_mapValueTypeToColor != null && _currentType != null && _mapTypeToColors != null);
                    // Copies the collected values into a ColorMap sized to their count, keeping
                    // their order.
                    int size = _mapValueTypeToColor.size();
                    AltaColor.ColorMap clrMap = new AltaColor.ColorMap(_currentType, size);
                    for (Map.Entry<String, Color> entry : _mapValueTypeToColor.entrySet()) {
                        clrMap.putColor(entry.getKey(), entry.getValue());
                    }
                    _mapTypeToColors.put(_currentType, clrMap);
                    _currentType = null;
                }
                // Reset even for a skipped COLOR, so the next COLOR starts with no values.
                _mapValueTypeToColor = null;
                break;
            case "SYSTEM":
                _isInSubFamilyFolder = false;
                // Dropping the base class's sub-family folder makes the next SYSTEM section use
                // its own folder.
                _subFamilyFolder = null;
                break;
            case "MODEL":
                _isInObject = false;
                break;
            case "PROJECT":
                // True tells the caller that the project section has ended.
                return true;
            default:
        }
        return false;
    }
}
