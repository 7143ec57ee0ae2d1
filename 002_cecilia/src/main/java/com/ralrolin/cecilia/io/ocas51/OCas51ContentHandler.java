/*
 * Reads the XML elements of an equipment's content through start/end callbacks and builds its
 * graphical model: equipment ports, component sub-nodes, links, forms, images, lines, polygons,
 * texts and groups placed on sheets. startAction creates or configures _currentGraph for each
 * element, nested elements such as BREAK, TRANSFORM and GRAPHIC_FORM refine it, and endAction
 * finishes it (link checks, transform, position) and releases it. Open groups form a stack in
 * _listCurrentGroups, kept in step with their sheet indexes, and insertCurrentGraph puts each
 * graph into the innermost open group or else into its sheet. Ports and nodes are kept in
 * _listAlgaPorts so a later LINK can resolve its "sub.port[.field]" ends, so a link must come
 * after the nodes and ports it names.
 */
package com.ralrolin.cecilia.io.ocas51;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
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
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaText;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaTransform;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaWithPorts;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.Pt;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaTypeBool;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Je suis un handler de lecture d'un CONTENT_EQUIPMENT.
 */
public class OCas51ContentHandler extends AbstractOcas51Handler {

  // Privileges constitutifs
  private final OCas51EquipmentHandler _equipmentHandler;
  /**
   * Content of the equipment, fetched once in the constructor; its sheet list, addressed by the
   * 1-based SHEET attribute, receives every graph that is not inside a group.
   */
  private AlgaContent                  _currentContent;
  /**
   * Graph element being built between a start and its end callback; null means nothing is open,
   * which GRAPHIC_FORM, GRAPHIC_LINE and BREAK test to decide whether to create, skip or extend.
   */
  private AlgaGraph                    _currentGraph;
  /**
   * Stack of open groups, created lazily; the last entry is the innermost group and receives every
   * graph inserted while it is open.
   */
  private List<AlgaGroup>              _listCurrentGroups;
  /**
   * Pushed and popped together with _listCurrentGroups, so both lists always have the same length.
   */
  private List<Integer>                _listIdxSheetGroups; // Correspond au _listCurrentGroups
  /**
   * Ports and nodes read so far, in document order; link resolution scans it and the first
   * matching entry wins.
   */
  private List<AlgaWithPorts>          _listAlgaPorts;

  // Datas
  private AlgaTransform                _currentTransform;

  /**
   * The equipment handler must already hold a current equipment, since its content is read here
   * and reused for the whole read.
   */
  public OCas51ContentHandler(final OCas51Handler handler, final CECFactory factory, final OCas51EquipmentHandler equipmentHandler) {
    super(handler, factory);

    _equipmentHandler = equipmentHandler;
    _currentContent = getEquipment().getContent();

    _listAlgaPorts = new ArrayList<>();
  }

  // Datas qui s'accumulent au fil de la lecture du fichier XML.
  private boolean                _noImag          = false;
  /**
   * Names of components whose model could not be found; a link touching one of them is skipped
   * without a warning.
   */
  private List<String>           _absentNode      = new ArrayList<>();
  /**
   * Position of the last PORT, COMPONENT, EQUIPMENT or GRAPHIC_FORM, shifted by 3; -1 means not
   * set, and endAction applies it only when both coordinates are set.
   */
  private int                    _x               = -1;
  private int                    _y               = -1;
  /**
   * Resolved ends of the current LINK, read again at its end to orient the points and repair
   * record fields.
   */
  private AltaSubWithPort        _fromSub;
  private AltaSubWithPort        _toSub;
  /**
   * SHEET of the open LINK, kept because the link is only inserted at its end; reset to -1
   * afterwards.
   */
  private int                    _currentSheetIdx;

  // ## Mapping des différents types IdType -> transcription ##

  // GRAPHIC_FORM
  private static final int       IDX_TYPENAME_FORM_IMG         = 0,
      IDX_TYPENAME_FORM_LINE     = 1,
      IDX_TYPENAME_FORM_POLY     = 2,
      IDX_TYPENAME_FORM_TEXT     = 3,
      IDX_TYPENAME_FORM_CIRCL    = 4,
      IDX_TYPENAME_FORM_RECT     = 5,
      IDX_TYPENAME_FORM_ARECT    = 6,
      IDX_TYPENAME_FORM_NORMARROW= 9,
      IDX_TYPENAME_FORM_DOUBLEARROW
                                 = 13,
      IDX_TYPENAME_FORM_ARROWRIGHTTOP
                                 = 15,
      IDX_TYPENAME_FORM_DOUBLEARROWRIGHTTOP
                                 = 19,
      IDX_TYPENAME_FORM_TRIPLEARROW
                                 = 23;

  // GRAPHIC_TRANSFORM
  private static final int       ID_TYPE_TRANSFORM_MVERT       = 1,
      ID_TYPE_TRANSFORM_MHORI    = 2,
      ID_TYPE_TRANSFORM_ROTAT    = 3;

  // ## Methods ##

  @Override
  public void startAction(final String name, final Map<String, String> attrs, final boolean startAction) throws SAXException {

    // Element names not listed here pass through with no effect.
    switch (name) {

      case "CONTENT":
        // ASSERTION is optional; only a non-empty value replaces the equipment code.
        final String assertion = this.getStrFromAttributes(attrs, "ASSERTION", false);
        if (assertion != null && !assertion.isEmpty()) getEquipment().setCode(assertion);
        break;

      case "PORT":
        final String namePort = this.getStrFromAttributes(attrs, "NAME", true);
        // Coordinates are shifted by 3 on read, e.g. X=10 is stored as 13; the same shift is used
        // for components and forms.
        _x = getIntValFromAttributes(attrs, "X", true) + 3;
        _y = getIntValFromAttributes(attrs, "Y", true) + 3;
        final boolean isLocked = this.getBooleanFromAttributes(attrs, "LOCKED", true);
        final int currentSheetIdx = getIntValFromAttributes(attrs, "SHEET", true);

        // TEXT_LOC 0 to 3 selects a side; any other value places the name at the center.
        final NamePosition namePosition = this.getNamePositionFromID(getIntValFromAttributes(attrs, "TEXT_LOC", true));

        _currentGraph = new AlgaPort();
        _currentGraph.setLocked(isLocked);
        ((AlgaPort) _currentGraph).setNamePosition(namePosition);
        // The first character of the port name is dropped and the rest compared with each existing
        // flow name, e.g. "#in" gets flow "in"; with no match the port keeps no flow.
        if (namePort.contains("#")) {
          // Si le AltaFlow existe déjà via Alta.
          for (final AltaFlow flow : this.getEquipment().getFlows()) {
            if (flow.getName().equals(namePort.substring(1, namePort.length())))
              ((AlgaPort) _currentGraph).setFlow(flow);
          }
        }
        else {
          // The assert only fires when assertions are enabled; otherwise the port is still created
          // without a flow.
          assert false : "Opération normalement impossible à effectuer.";
        }
        // Inserted right away, then registered both for later link resolution and in the
        // equipment.
        this.insertCurrentGraph(_currentGraph, currentSheetIdx);

        _listAlgaPorts.add((AlgaPort) _currentGraph);
        getEquipment().addPort((AlgaPort) _currentGraph);
        break;

      // COMPONENT correspond à version3 & EQUIPMENT à version 4.
      case "COMPONENT":
      case "EQUIPMENT":
        final String nameComp = this.getStrFromAttributes(attrs, "NAME", true);
        // The element name chooses the root folder searched for the component model.
        final String nameRoot = name.equals("COMPONENT") ? "COMPONENT_FAMILIES" : "EQUIPMENT_FAMILIES";
        final String nameFamily = this.getStrFromAttributes(attrs, "FAMILY", true);
        // SUB_FAMILY is required only when the file is not version 4; a missing value falls back
        // to the family below.
        String nameSubFamily = this.getStrFromAttributes(attrs, "SUB_FAMILY", !this.isVersion4());
        final String nameModel = this.getStrFromAttributes(attrs, "MODEL", true);
        final String nameVers = this.getStrFromAttributes(attrs, "VERSION", false);

        _x = getIntValFromAttributes(attrs, "X", true) + 3;
        _y = getIntValFromAttributes(attrs, "Y", true) + 3;
        final NamePosition namePosition2 = this.getNamePositionFromID(getIntValFromAttributes(attrs, "TEXT_LOC", true));

        final int currentSheetIdx2 = getIntValFromAttributes(attrs, "SHEET", true);

        if (nameSubFamily == null) {
          nameSubFamily = nameFamily;
        }
        // Looks the model up by root, family, sub-family, model and optional version; null means
        // the model is unknown.
        final AltaComponent component = (AltaComponent) OCas51Utils.getWrapFromStrFolder(this.getCECFactory(), nameRoot,
            this.getHandler().getLocator(), nameFamily, nameSubFamily, nameModel, nameVers);
        _currentGraph = new AlgaNode();
        // Unknown model: the name is remembered for link skipping, a warning is logged and
        // displayed, and _currentGraph is cleared before returning so no node is inserted.
        if (component == null) {
          final String path = OCas51Utils.createPath(nameFamily, nameSubFamily, nameModel, nameVers);
          _absentNode.add(nameComp);

          // Presence d'un warning
          final String messWarn = ResMsgOcas51.msgFormat("MSG_WARNING_UNKNOWN_NODE", path);
          getEquipmentHandler().addWarningToLogs(messWarn);
          this.displayLogs(messWarn);
          _currentGraph = null;
          return;
        }
        // The sub-node wraps the found component under the name given in the file.
        final AltaSub sub = new AltaSub(component, nameComp);
        ((AlgaNode) _currentGraph).setLogical(sub);
        ((AlgaNode) _currentGraph).setNamePosition(namePosition2);
        _currentGraph.computeControlPoints(); // NE pas oublier de le recalculer compte-tenu de ce qui vient d'être set.
        this.insertCurrentGraph(_currentGraph, currentSheetIdx2);
        // The node is registered in the equipment and in _listAlgaPorts so a later LINK can find
        // it by name.
        getEquipment().addSub(sub);
        _listAlgaPorts.add((AlgaNode) _currentGraph);
        break;

      case "LINK":
        final String fromPort = this.getStrFromAttributes(attrs, "FROM", true);
        final String toPort = this.getStrFromAttributes(attrs, "TO", true);
        final boolean withArrow = this.getBooleanFromAttributes(attrs, "ARROW", true);
        final boolean withPipe = this.getBooleanFromAttributes(attrs, "PIPE", true);
        final boolean isLocked2 = this.getBooleanFromAttributes(attrs, "LOCKED", true);
        // The sheet is stored in a field rather than used now, because the link is inserted only
        // when LINK ends.
        _currentSheetIdx = getIntValFromAttributes(attrs, "SHEET", true);

        // /!\ Idéalement, il faudra vérifier que ces deux instances sont bien
        // celles qui se trouvent
        // à ces noeuds ! Car à l'heure où l'assertion sera analysée, X peut être égal à null car X
        // est le noeud parent de P2.P3 ou P2.P2.P5...
        _fromSub = getAltaSubWithPortFromStrValue(fromPort);
        _toSub = getAltaSubWithPortFromStrValue(toPort);

        // Both ends must resolve; otherwise a warning quoting 'FROM=>TO' is displayed and logged,
        // and no link is built.
        if (_fromSub == null || _toSub == null) {
          final StringBuilder sb = new StringBuilder().append('\'').append(fromPort).append("=>").append(toPort).append('\'');
          final String warningMess = ResMsgOcas51.msgFormat("MSG_WARNING_NULL_LINK", sb.toString());

          // Affichage dans logs + message Warning
          this.displayLogs(warningMess);

          getEquipmentHandler().addWarningToLogs(warningMess);
          return;
        }

        // Il est possible que le Link soit bancale car un des noeuds n'est pas dans le Sheet.
        // On va tester son existence via _absentNode.
        final AltaSub fromSubNode = _fromSub.getSub();
        final AltaSub toSubNode = _toSub.getSub();
        // Only node ends carry a sub; equipment port ends have a null sub and never trigger this
        // skip.
        if ((fromSubNode != null && _absentNode.contains(fromSubNode.getName()))
            || (toSubNode != null && _absentNode.contains(toSubNode.getName()))) {
          // Tant pis, on continue.
          break;
        }

        // On va faire référence à DBNode puis à AltaSub => GraphNode
        final AltaLink link = new AltaLink(_fromSub.getSub(), _fromSub.getPort(), _toSub.getSub(), _toSub.getPort());
        // Fields are set only when the reference named a record field, e.g. "P1.out.x".
        if (_fromSub.getField() != null) link.setFromField(_fromSub.getField());
        if (_toSub.getField() != null) link.setToField(_toSub.getField());

        // Style flags go on the graph link now; its points come from BREAK elements, and insertion
        // waits for the end of LINK.
        final AlgaLink gLink = new AlgaLink();
        gLink.setDrawArrow(withArrow);
        gLink.setPipeStyle(withPipe);
        gLink.setLocked(isLocked2);

        gLink.setLogical(link);
        _currentGraph = gLink;
        break;

      case "GRAPHIC_FORM":
        // TYPENAME is mapped through MAPIDTOFORM; a code absent from the map gives a form with a
        // null type.
        int typeNameForm = getIntValFromAttributes(attrs, "TYPENAME", true);
        _x = getIntValFromAttributes(attrs, "X", true) + 3;
        _y = getIntValFromAttributes(attrs, "Y", true) + 3;

        // Width and height are reduced by 5, e.g. W=40 is stored as 35.
        final int w = getIntValFromAttributes(attrs, "W", true) - 5;
        final int h = getIntValFromAttributes(attrs, "H", true) - 5;
        final int rForg = getIntValFromAttributes(attrs, "FRED", true);
        final int bForg = getIntValFromAttributes(attrs, "FBLUE", true);
        final int gForg = getIntValFromAttributes(attrs, "FGREEN", true);
        // The blue attribute is read before green but java.awt.Color takes red, green, blue; a
        // component outside 0..255 makes Color throw IllegalArgumentException.
        final Color foregroundColor = new Color(rForg, gForg, bForg);
        final int rBack = getIntValFromAttributes(attrs, "BRED", true);
        final int bBack = getIntValFromAttributes(attrs, "BBLUE", true);
        final int gBack = getIntValFromAttributes(attrs, "BGREEN", true);
        final Color backgroundColor = new Color(rBack, gBack, bBack);
        final boolean isOpaque = getBooleanFromAttributes(attrs, "OPAQUE", true);
        final boolean isLocked3 = getBooleanFromAttributes(attrs, "LOCKED", true);
        final int currentSheetIdx3 = getIntValFromAttributes(attrs, "SHEET", true);

        // Pas de graphique en cours : la forme est créée à partir de TYPENAME
        if (_currentGraph == null || _noImag) {
          if (_noImag) typeNameForm = IDX_TYPENAME_FORM_RECT;
          _currentGraph = new AlgaForm(MAPIDTOFORM.get(typeNameForm));
        }

        // Otherwise the open graph (node, port, image, line, polygon or text) takes these colors,
        // flags and size.
        if (_currentGraph != null) {
          _currentGraph.setBackground(backgroundColor);
          _currentGraph.setForeground(foregroundColor);
          _currentGraph.setOpaque(isOpaque);
          _currentGraph.setLocked(isLocked3);
          // Size applies only to drawable graphs and the center only to images, using the shifted
          // coordinates.
          if (_currentGraph instanceof AlgaDraw) {
            ((AlgaDraw) _currentGraph).setH(h);
            ((AlgaDraw) _currentGraph).setW(w);
          }
          if (_currentGraph instanceof AlgaImage) {
            ((AlgaImage) _currentGraph).setCX(_x);
            ((AlgaImage) _currentGraph).setCY(_y);
          }
          // Images, lines, polygons and texts are not inserted by their own element; they reach a
          // sheet or group only here, when a GRAPHIC_FORM arrives while they are open.
          this.insertCurrentGraph(_currentGraph, currentSheetIdx3);
        }
        break;

      case "GRAPHIC_IMAGE":
        // The same warning text serves the three failure paths below.
        final String pathImage = this.getStrFromAttributes(attrs, "PARAM", true);
        final String warnMess = ResMsgOcas51.msgFormat("MSG_WARNING_NO_ICON_FOUND", pathImage);

        // Empty path: the warning is logged with the handler's date and login, and no image is
        // created, leaving _currentGraph as it was.
        if (pathImage == null || pathImage.isEmpty()) {
          this.displayLogs(warnMess);
          // Ajout dans les logs si présence d'un warning.
          getEquipmentHandler().getLogs().addLog(this.getHandler().getCurrentDate(), this.getHandler().getLogin(),
              DBLogs.DBLevel.WARNING, warnMess);
          _noImag = false;
          break;
        }

        final AlgaImage image = new AlgaImage();
        // An unknown icon is handled like an empty path: warning and no image.
        final DBIcon icon = getIcon(pathImage);
        if (icon == null) { // Pas besoin d'aller chercher plus loin.
          this.displayLogs(warnMess);
          // Ajout dans les logs si présence d'un warning.
          getEquipmentHandler().getLogs().addLog(this.getHandler().getCurrentDate(), this.getHandler().getLogin(),
              DBLogs.DBLevel.WARNING, warnMess);

          _noImag = false;
          break;
        }
        // A read failure still makes an image without an icon; only the warning differs from
        // success.
        if (!icon.readFromDAO(this.getCECFactory())) {
          // Lecture de l'icône impossible
          this.displayLogs(warnMess);
          // Ajout dans les logs si présence d'un warning.
          getEquipmentHandler().getLogs().addLog(this.getHandler().getCurrentDate(), this.getHandler().getLogin(),
              DBLogs.DBLevel.WARNING, warnMess);

        } else { // OK
          image.setDBIcon(icon);
        }
        // Control points are computed after the icon is set so they match it.
        image.computeControlPoints();
        _currentGraph = image;
        break;

      case "GRAPHIC_LINE":
        // A line is only started when nothing is open; otherwise the element is ignored and
        // following BREAK points go to the open graph.
        if (_currentGraph != null) return;
        final boolean startArrowLine = getBooleanFromAttributes(attrs, "START_ARROW", true);
        final boolean endArrowLine = getBooleanFromAttributes(attrs, "END_ARROW", true);

        final AlgaLine line = new AlgaLine();
        line.setArrowBegin(startArrowLine);
        line.setArrowEnd(endArrowLine);
        // Computed now on the empty line and again when the line ends, after its BREAK points are
        // added.
        line.computeControlPoints();
        _currentGraph = line;
        break;

      case "GRAPHIC_POLYGONE":
        // Les points sont ajoutés ensuite via BREAK
        final AlgaPolygone polygone = new AlgaPolygone();
        _currentGraph = polygone;
        break;

      case "GRAPHIC_TEXT":
        final String texte = this.getStrFromAttributes(attrs, "TEXT", true);
        final int sizeText = getIntValFromAttributes(attrs, "SIZE", true);
        final int sizeHorAlignText = getIntValFromAttributes(attrs, "HORALIGNMENT", true);
        final int vAlignText = getIntValFromAttributes(attrs, "VERALIGNMENT", true);
        final boolean boldText = getBooleanFromAttributes(attrs, "BOLD", true);
        final boolean italicText = getBooleanFromAttributes(attrs, "ITALIC", true);

        final AlgaText algaText = new AlgaText();
        algaText.setText(texte);
        algaText.setFont(sizeText, boldText, italicText);
        // Horizontal codes are 0 to 2 and vertical codes 3 to 5; a code outside its range gives a
        // null alignment.
        algaText.setHorizontalAlignement(MAPIDTOHALIGN.get(sizeHorAlignText));
        algaText.setVerticalAlignement(MAPIDTOVALIGN.get(vAlignText));

        _currentGraph = algaText;
        break;

      case "GRAPHIC_GROUP":
        // Both lists are created together, the first time a group opens.
        if (_listCurrentGroups == null) {
          _listCurrentGroups = new ArrayList<>();
          _listIdxSheetGroups = new ArrayList<>();
        }
        final boolean isLocked4 = getBooleanFromAttributes(attrs, "LOCKED", true);
        final int sheetID = getIntValFromAttributes(attrs, "SHEET", true);
        final AlgaGroup group = new AlgaGroup();
        group.setLocked(isLocked4);

        // The group is only pushed here; it is inserted at its end, after all its children were
        // added to it.
        _listCurrentGroups.add(group);
        _listIdxSheetGroups.add(sheetID);
        break;

      case "BREAK":
        // A BREAK with nothing open is ignored, e.g. after a skipped link; its X and Y are stored
        // without the shift of 3.
        if (_currentGraph == null) break;
        final int x = getIntValFromAttributes(attrs, "X", true);
        final int y = getIntValFromAttributes(attrs, "Y", true);
        final boolean withpoint = this.getBooleanFromAttributes(attrs, "POINT", true);
        final Pt point = new Pt(x, y);
        // POINT selects a rectangle marker on the point; otherwise the point has no marker.
        point.setStyle(withpoint ? Pt.Style.RECT : Pt.Style.NONE);
        ((AlgaPoints) _currentGraph).addPoint(point);
        break;

      case "TRANSFORM":
        final int valueTransform = getIntValFromAttributes(attrs, "VALUE", true);
        // Transforms accumulate into one object until the end of the next form, port, component or
        // equipment consumes it; an unknown VALUE adds a null type.
        if (_currentTransform == null) _currentTransform = new AlgaTransform();
        _currentTransform.add(this.getTypeTransformFromID(valueTransform));
        break;
    };
  }

  // Insert le dernier élément lu dans le parent extrait par le dernier sheetIndex lu.
  private void insertCurrentGraph(final AlgaGraph currentGraph, final int currentSheetIdx) {
    // Inside a group the SHEET index is ignored and the graph goes to the innermost open group.
    if (_listCurrentGroups != null && !_listCurrentGroups.isEmpty()) { // Cas d'un element
                                                                       // appartenant à GROUP
      final AlgaGroup group = _listCurrentGroups.get(_listCurrentGroups.size() - 1);
      currentGraph.setParent(group);
      // Inserted at the end of the group, so children keep their document order.
      group.add(currentGraph, Integer.MAX_VALUE); // Add in last position
    }
    else { // cas d'un élément appartenant directement au SHEET (pas de groupe au dessus)
      // SHEET counts from 1: SHEET=1 reads the first sheet of the content.
      final AlgaSheet sheet = _currentContent.getSheets().get(currentSheetIdx - 1);
      currentGraph.setParent(sheet);
      sheet.add(currentGraph, -1); // On l'insert à la fin (s'assurer qu'il y a bien le -1)
    }
  }

  /**
   * Returns true only at the end of CONTENT; every other element returns false.
   */
  @Override
  public boolean endAction(final String name, final Map<String, String> attrs, final String txt) throws SAXException {

    switch (name) {

      case "CONTENT":
        return true;

      case "GRAPHIC_TEXT":
      case "GRAPHIC_IMAGE":
      case "GRAPHIC_POLYGONE":
        // These graphs are released; any that no GRAPHIC_FORM inserted while open are dropped.
        _currentGraph = null;
        break;

      case "GRAPHIC_LINE":
      case "LINK":
        // Only point-based graphs are finished here; a skipped link leaves nothing to do.
        if (_currentGraph instanceof AlgaPoints) {
          // On ne considère que ce cas
          if (_currentGraph instanceof AlgaLink) {
            final AlgaLink gLink = (AlgaLink) _currentGraph;
            final AltaLink link = gLink.getLogical();
            // When the link's from-flow is not the port resolved for FROM, the point list is
            // reversed so its order follows the link's own from and to ends.
            if (link.getFromFlow() != _fromSub.getPort()) Collections.reverse(gLink.getPoints());

            // Test validité du lien
            if (!link.verify()) {
              // On peut rectifier certains problèmes avec un verify dégradé.
              // Par exemple,
              // si l'un des deux champ est nul, l'autre également.
              if (_fromSub.getField() == null ^ _toSub.getField() == null) {
                link.setFromField(null);
                link.setToField(null);
              }
              // Retest après la rectification de certains problèmes.
              if (!link.verify()) {
                // Still invalid: a warning with the link id and both flows is logged and
                // displayed, but the link is still inserted and added.
                final String messError = ResMsgOcas51.msgFormat("MSG_WARNING_LINK", link.getID(), link.getFromFlow(),
                    link.getToFlow());
                this.getEquipmentHandler().addWarningToLogs(messError);
                this.displayLogs(messError);
              }
            }

            // setParent(gLink) est fait dans insertCurrentGraph.
            assert _currentSheetIdx != -1;
            // Inserted with the sheet saved at the start of LINK, which is then reset to -1 before
            // the logical link joins the equipment.
            this.insertCurrentGraph(gLink, _currentSheetIdx);
            _currentSheetIdx = -1;
            this.getEquipment().addLink(link);
          }
          // Pas d'erreur si AlgaPoints pas pris en compte (peut arriver si Port ou bien Node
          // n'existe pas).
          ((AlgaPoints) _currentGraph).computeControlPoints();
          // Released so the next element starts with nothing open.
          _currentGraph = null;
        }
        break;

      case "GRAPHIC_GROUP":
        // Pops the group and its sheet index together, then inserts it into the enclosing group if
        // one is open, or into its own sheet, so nested groups land in their parent.
        assert _listCurrentGroups != null && !_listCurrentGroups.isEmpty();
        final AlgaGroup group = _listCurrentGroups.remove(_listCurrentGroups.size() - 1);
        final int idxSheet = _listIdxSheetGroups.remove(_listIdxSheetGroups.size() - 1);
        this.insertCurrentGraph(group, idxSheet);
        break;

      // On ne se sert plus du end de PORT, COMPONENT ou EQUIPMENT mais on peut éventuellement
      // modifier le
      // _currentGraph en fonction des autres infos liées à AlgaDraw.
      case "GRAPHIC_FORM":
      case "PORT":
      case "COMPONENT":
      case "EQUIPMENT":
        // Nothing is done when the start element created no graph, e.g. an unknown component.
        if (_currentGraph != null) {
          // Si on utilise TRANSFORM, facile.
          if (_currentTransform != null) {
            ((AlgaDraw) _currentGraph).setTransform(_currentTransform);
            // Cleared so the transform does not carry over to the next graph.
            _currentTransform = null;
          }
          // Position is applied only when both coordinates were read and the graph is drawable.
          if (_x != -1 && _y != -1 && _currentGraph instanceof AlgaDraw) {
            _currentGraph.setX(_x);
            _currentGraph.setY(_y);
          }

          // Le graphique est déjà inséré : on le libère.
          if (_currentGraph instanceof AlgaDraw) {
            // Only drawable graphs are released here; others stay open.
            _currentGraph = null;
          }
        }
        break;
    };
    // False tells the caller this element did not end the content.
    return false;
  }

  // *** Champs statiques utiles ***

  public final AlgaContent getContent() {
    return _currentContent;
  }

  /**
   * Maps TYPENAME codes to form types; codes not listed, such as 7 or 8, give null.
   */
  private static final Map<Integer, AlgaForm.Type> MAPIDTOFORM = new LinkedHashMap<>();
  static
  {
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_IMG, AlgaForm.Type.IMAGE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_LINE, AlgaForm.Type.LINE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_POLY, AlgaForm.Type.POLYGONE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_TEXT, AlgaForm.Type.TEXT);

    MAPIDTOFORM.put(IDX_TYPENAME_FORM_CIRCL, AlgaForm.Type.OVALE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_RECT, AlgaForm.Type.RECTANGLE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_ARECT, AlgaForm.Type.ROUND_RECTANGLE);

    MAPIDTOFORM.put(IDX_TYPENAME_FORM_NORMARROW, AlgaForm.Type.ARROW_SIMPLE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_DOUBLEARROW, AlgaForm.Type.ARROW_DOUBLE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_ARROWRIGHTTOP, AlgaForm.Type.ARROW_R_SIMPLE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_DOUBLEARROWRIGHTTOP, AlgaForm.Type.ARROW_R_DOUBLE);
    MAPIDTOFORM.put(IDX_TYPENAME_FORM_TRIPLEARROW, AlgaForm.Type.ARROW_TRIPLE);
  }

  // ## GRAPHIC_TEXT ##
  private static final int ID_HALIGN_LEFT    = 0,
      ID_HALIGN_CENTER = 1,
      ID_HALIGN_RIGHT = 2,
      ID_VALIGN_TOP = 3,
      ID_VALIGN_MIDDLE = 4,
      ID_VALIGN_BOTTOM = 5;

  /**
   * Horizontal and vertical codes use separate ranges, 0 to 2 and 3 to 5, and each map holds only
   * its own range.
   */
  private static final Map<Integer, AlgaText.HAlignement> MAPIDTOHALIGN;
  private static final Map<Integer, AlgaText.VAlignement> MAPIDTOVALIGN;
  static
  {
    MAPIDTOHALIGN = new LinkedHashMap<>();
    MAPIDTOHALIGN.put(ID_HALIGN_LEFT, AlgaText.HAlignement.LEFT);
    MAPIDTOHALIGN.put(ID_HALIGN_CENTER, AlgaText.HAlignement.CENTER);
    MAPIDTOHALIGN.put(ID_HALIGN_RIGHT, AlgaText.HAlignement.RIGHT);

    MAPIDTOVALIGN = new LinkedHashMap<>();
    MAPIDTOVALIGN.put(ID_VALIGN_TOP, AlgaText.VAlignement.TOP);
    MAPIDTOVALIGN.put(ID_VALIGN_MIDDLE, AlgaText.VAlignement.MIDDLE);
    MAPIDTOVALIGN.put(ID_VALIGN_BOTTOM, AlgaText.VAlignement.BOTTOM);
  }

  // *** Privilèges ***

  // ## GRAPHIC_TRANSFORM ##
  private final AlgaTransform.Type getTypeTransformFromID(final int id) {
    // Codes 1, 2 and 3 give vertical mirror, horizontal mirror and rotation; any other code gives
    // null.
    switch (id) {
      case ID_TYPE_TRANSFORM_MVERT:
        return AlgaTransform.Type.MIRRORV;

      case ID_TYPE_TRANSFORM_MHORI:
        return AlgaTransform.Type.MIRRORH;

      case ID_TYPE_TRANSFORM_ROTAT:
        return AlgaTransform.Type.ROTATE;
    }
    return null;
  }

  // ## PORT, NODE ##
  // 0 - up/ 1 - down / 2 - left / 3 right
  private final NamePosition getNamePositionFromID(final int id) {
    // Any value outside 0 to 3, including negative ones, gives CENTER.
    switch (id) {
      case 0:
        return NamePosition.TOP;

      case 1:
        return NamePosition.BOTTOM;

      case 2:
        return NamePosition.LEFT;

      case 3:
        return NamePosition.RIGHT;
    }
    return NamePosition.CENTER;
  }

  // Using node, port and field. Need AlgaNodes and AlgaPorts computed.
  private final AltaSubWithPort getAltaSubWithPortFromStrValue(final String val) {
    // A reference is "sub.port" or "sub.port.field", e.g. "P1.out.x" gives sub "P1", port "out",
    // field "x"; a reference without a dot gives null.
    if (!val.contains(".")) return null;
    final String[] valSplit = val.split("\\."); // escape du '.'
    final String subStr = valSplit[0];
    final String portStr = valSplit[1];

    // On parcours la liste des AlgaPorts et des AlgaNode afin de trouver
    // les deux éléments concernés ainsi que le champ de DBRecord concerné si besoin.
    for (final AlgaWithPorts withPorts : _listAlgaPorts) {

      // Nodes match on their sub-node name; equipment ports match on their flow name below.
      if (withPorts instanceof AlgaNode) {
        final AltaSub sub = ((AlgaNode) withPorts).getLogical();
        if (sub.getName().equals(subStr)) {
          final AltaComponent comp = sub.getNode();
          final AltaFlow flow = comp.getFlow(portStr);

          // A field is looked for only when the flow is a record and the reference has three
          // parts.
          if (flow != null && flow.getType() instanceof DBRecord && valSplit.length == 3) {
            final String recordField = valSplit[2];
            final DBRecord record = (DBRecord) flow.getType();
            for (int i = 0; i < record.getValueCount(); i++) {
              final DBRecordField field = record.getFieldAt(i);
              if (field.getName().equals(recordField)) return new AltaSubWithPort(sub, flow, field);
            }
            // Field not found: a warning is logged and displayed, and the end is returned without
            // a field.
            final String ress = ResMsgOcas51.msgFormat("MSG_WARNING_NO_FIELD_FOUND", val, recordField);
            getEquipmentHandler().addWarningToLogs(ress);
            this.displayLogs(ress);
            return new AltaSubWithPort(sub, flow, null);
          }
          // Port pas trouvé : un flux booléen est créé.
          return new AltaSubWithPort(sub, (flow == null ? new AltaFlow(portStr, AltaTypeBool.getInstance()) : flow), null);
        }
      }
      else if (withPorts instanceof AlgaPort) {
        final AlgaPort port = (AlgaPort) withPorts;
        // The sub part is compared without its first character, e.g. "#in.x" matches the port
        // whose flow is "in".
        if (port.getFlow() != null && port.getFlow().getName().equals(subStr.substring(1, subStr.length()))) {
          final AltaFlow flow = port.getFlow();

          // For a record port whose field is not found, nothing is returned and the search goes on
          // with later entries, ending at null if none matches.
          if (flow.getType() instanceof DBRecord && valSplit.length == 3) {
            final String recordField = valSplit[2];
            final DBRecord record = (DBRecord) flow.getType();
            for (int i = 0; i < record.getValueCount(); i++) {
              final DBRecordField field = record.getFieldAt(i);
              if (field.getName().equals(recordField)) return new AltaSubWithPort(null, flow, field);
            }
          }
          else // Record absent
            return new AltaSubWithPort(null, flow, null);
        }
      }
    }

    // Null makes the LINK case log a warning and build nothing.
    return null;
  }

  /**
   * A resolved link end: the sub is null for an equipment port, the field null when no record
   * field was named.
   */
  private static class AltaSubWithPort {

    private final AltaSub        _sub;
    private final AltaFlow       _port;
    private final DBRecordField  _field;

    public AltaSubWithPort(final AltaSub sub, final AltaFlow port, final DBRecordField field) {
      _sub = sub;
      _port = port;
      _field = field;
    }

    public AltaSub getSub() {
      return _sub;
    }

    public AltaFlow getPort() {
      return _port;
    }

    public DBRecordField getField() {
      return _field;
    }
  }

  /**
   * Je retourne l'equipement en cours.
   */
  public final AltaEquipment getEquipment() {
    // Asked from the equipment handler on each call rather than cached.
    return _equipmentHandler.getCurrentEquipment();
  }

  /** Je retourne l'OCas51EquipmentHandler : objet de haut niveau. */
  public final OCas51EquipmentHandler getEquipmentHandler() {
    return _equipmentHandler;
  }

  /** Je DEtermine si la version du fichier utilisé est une version 4 ou non. */
  public final boolean isVersion4() {
    return _equipmentHandler.isVersion4();
  }

  /**
   * Kept only to override the base method: it asserts false when assertions are enabled and does
   * nothing otherwise; warnings go through getEquipmentHandler().
   */
  @Deprecated
  @Override
  protected void addWarningToLogs(final String warnMess) { // non utilisé
    assert false : "Privilégiez getEquipmentHandler.addWarningToLogs(String). Inutile de mettre des logs à un Contenu (qui n'a pas de représentation DBFolder)";
  }
}
