/*
 * Pastes the equipment data held in the application's local clipboard into the current node as an
 * undoable command. prepareDo reads an AltaClipboard, copies its subs and links through one
 * CopyUtility, renames subs whose names are taken, copies the graphic content, offsets it,
 * recomputes its control points and sends all its graphs to the node's current sheet. redo adds
 * the copied subs, links and graphs, selects the graphs and scrolls them into view; undo removes
 * them again. Both update dependency times when subs were pasted.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.ConfigManager;
import com.ralrolin.cecilia.core.plugin.PluginWithOptions;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.demo.DemoLimits;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.pref.AltaContentDisplayPreferencies;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaClipboard;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaClipboardTransferable;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContent;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.lib.util.CopyUtility;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class OCmdPaste extends OCCmd {
    private static Logger _LOG = Logger.getLogger(OCmdPaste.class.getPackage().getName());
    /**
     * Copies of the clipboard subs, kept so redo adds and undo deletes the same objects.
     */
    ArrayList<AltaSub>  _lstSub;
    List<AltaLink>      _lstLink;
    /**
     * Target sheet mapped to the graphs to insert; prepareDo puts in one entry, for the current
     * sheet.
     */
    Map<AlgaSheet,ArrayList<AlgaGraph>> _mapGraph;
    
    public OCmdPaste(CeciliaAppl appl,AltaContentEditPanel c){
        super(appl,c);
    }

    @Override
    protected boolean prepareDo() {
        Transferable transferable = getAppl().getLocalClipboard(false).getContents(this);
        // False, with nothing done, when the clipboard is empty or holds no data of the equipment
        // flavor.
        if (transferable == null){ return false; }
        if (!transferable.isDataFlavorSupported(AltaClipboardTransferable.DB_FLAVOR)){
            return false;
        }
        
        AltaClipboard altaClipboard = null;
        try {
            altaClipboard = (AltaClipboard) transferable.getTransferData(AltaClipboardTransferable.DB_FLAVOR);
        } catch (Exception e){
            _LOG.log(Level.WARNING,"Probleme avec le presse-papier",e);
            return false;
        }
        
        // Traitement des SUBs
        int nbrSubAdd = 0;
        // One CopyUtility serves subs, links and content: setRef records each original with its
        // copy, and the later getCopy calls receive the same utility holding these pairs.
        CopyUtility util = new CopyUtility.Default();
        Set<String> addedNames = new HashSet<>();
        List<AltaSub> willRenameSubs = new ArrayList<>();
        _lstSub = new ArrayList<>(altaClipboard.getSubs().size());
        for(AltaSub sub : altaClipboard.getSubs()){
            if (util.selectForCopy(sub)){
                AltaSub cpy = sub.getCopy(util);
                util.setRef(sub, cpy);
                _lstSub.add(cpy);
                nbrSubAdd++;
                String name = cpy.getName();
                // A name still free in the node is reserved in addedNames; a taken one is queued
                // for renaming, which also avoids the names reserved here.
                if (getNode().getSub(name) == null){
                    addedNames.add(name);
                } else {
                    willRenameSubs.add(cpy);
                }
            }
        }

        // Modification des noms pour coller (prendre en compte ceux deja rajoutes)
        for(AltaSub sub : willRenameSubs){
            // Recherche du nom
            String originName = sub.getName();
            int length=-1;
            // Strips trailing digits to get a base name; a name made only of digits keeps its full
            // text. For example 'Pump12' gives 'Pump', while '42' stays '42'.
            while((length = originName.length()) > 0 && Character.isDigit(originName.charAt(length - 1))){
            	originName = originName.substring(0,length-1);
            }
            if (originName.isEmpty()){ originName = sub.getName(); }
            
            // Recherche du separator
            String separator = "";
            PluginWithOptions opts =  getAppl().getPreferencies().getOptions(AltaContentDisplayPreferencies.PREF_KEY);
            if (opts != null && opts instanceof AltaContentDisplayPreferencies){
                AltaContentDisplayPreferencies pref = (AltaContentDisplayPreferencies) opts;
                separator = pref.getSeparator();
            }           
            // A separator already ending the base is cut so it is not doubled: with separator '_',
            // 'Pump_3' becomes 'Pump_' and then 'Pump'.
            if (originName.endsWith(separator)){
            	originName = originName.substring(0,originName.length()-separator.length());
            }

            // Recherche d'un nom non utilise
            int i = 1;
            // Tries suffixes 1, 2, 3 and so on until a name is neither in the node nor reserved by
            // this paste; with 'Pump_1' taken, 'Pump_2' is chosen and reserved.
            while(true){
                String currentName = originName + separator + i;
                if (getNode().getSub(currentName) == null && !addedNames.contains(currentName)){
                    sub.setName(currentName);
                    addedNames.add(currentName);
                    break;
                }
                i++;
            }
        }

        // Traitement des Links
        _lstLink = new ArrayList<>(altaClipboard.getLinks().size());
        for(AltaLink link : altaClipboard.getLinks()){
            if (util.selectForCopy(link)){
                AltaLink cpy = link.getCopy(util);
                util.setRef(link, cpy);
                _lstLink.add(cpy);
            }
        }
        
        // Preparation du contenu
        AlgaContent content = altaClipboard.getContent().getCopy(util);
        AlgaSheet currentSheet = getNode().getContent().getCurrentSheet();
        
        // On deplace l'ensemble
        ArrayList<AlgaGraph> graphs = new ArrayList<>();
        List<AlgaSheet> sheets = content.getSheets();
        for(int i=sheets.size()-1; i>=0; i--){
            AlgaSheet sheet = sheets.get(i);
            graphs.addAll(sheet.getGraphs());
        }
        // All graphs are shifted by the same amount on both axes, as the clipboard gives it for
        // this node, and unlocked.
        int delta = altaClipboard.getTranslate(getNode());
        for(AlgaGraph graph : graphs){
            graph.translate(delta,delta);
            graph.setLocked(false);
        }
        
        // Non-link graphs get their control points first and links after, so links are computed
        // once their end graphics are in place.
        for(AlgaGraph graph : graphs){
            if (graph instanceof AlgaLink){ continue; }
            graph.computeControlPoints();
        }
        for(AlgaGraph graph : graphs){
            if (graph instanceof AlgaLink){ 
                graph.computeControlPoints();
            }
        }

        // The limit check comes after all copying; when it fails, the error is shown and false is
        // returned with nothing added to the node.
        if (ConfigManager.getVersion() == ConfigManager.TypeVersion.DEMO){
            if (getNode().getSubs().size() + nbrSubAdd > DemoLimits.Limit.EQUIPMENT_SUBS.getLimit()){
                JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(getPanel()), ResMsgOcas.getString("DEMO_EQUIPMENT_SUBS"), JOptionCecilia.getTopTitleOf(getPanel()), JOptionPane.ERROR_MESSAGE);
                return false;      
            }
        }
        
        _mapGraph = new HashMap<>();
        // Graphs from every clipboard sheet go to the node's current sheet.
        _mapGraph.put(currentSheet, graphs);
        return true;
    }
    
    @Override
    protected void firstDo() {
        // redo reads the lists and map built by prepareDo, so this must run only after prepareDo
        // returned true.
        redo();
        getPanel().addHisto(this);
    }

    @Override
    public void redo() {
        // Ajout des pieces et composants nouveaux
        for(AltaSub sub : _lstSub){
            getNode().addSub(sub);
        }
        for(AltaLink lnk : _lstLink) {
            getNode().addLink(lnk);
        }
        
        // Ajout de tous les graphiques
        Rectangle rectToVisible = null;
        // Clears the current selection so only the pasted graphs end up selected.
        getContent().changeSelectGraphs(null,false);
        for(Map.Entry<AlgaSheet,ArrayList<AlgaGraph>> entry : _mapGraph.entrySet()){
            AlgaSheet sheet = entry.getKey();
            for(AlgaGraph grf : entry.getValue()){
            	sheet.add(grf,Integer.MAX_VALUE);
                // Each pasted graph is selected and its select bounds merged into one rectangle
                // covering the whole paste.
                grf.setSelected(true);
                if (rectToVisible == null){
                    rectToVisible = grf.getSelectBounds();
                } else {
                    rectToVisible = rectToVisible.union(grf.getSelectBounds());
                }
            }
        }
        getPanel().refreshScroll(false);
        
        // Rendre visible l'ensemble
        if (rectToVisible != null){
            // Scales the model rectangle by the zoom into view coordinates: bounds (100,50,40,20)
            // at zoom 1.5 become (150,75,60,30).
            double zoom = getView().getZoom();
            Rectangle rectZoomIncluded = new Rectangle(
                    (int) Math.round(rectToVisible.getX() * zoom), 
                    (int) Math.round(rectToVisible.getY() * zoom), 
                    (int) Math.round(rectToVisible.getWidth() * zoom),
                    (int) Math.round(rectToVisible.getHeight() * zoom));
            rectToVisible = rectZoomIncluded;
            getView().scrollRectToVisible(rectToVisible);
        }
        
        // Rafraichissement de l'ensemble
        refreshAll();
        
        // Mise a jour de la date de modification
        if (!_lstSub.isEmpty()) {
            // Only pastes that added subs update dependency times and mark the internal structure
            // changed; graphics-only pastes skip this.
            getNode().updateDependTimeUpdt(getAppl().getDAOFactory(),getNode().getWorkingRelations());
            getNode().setChangeInternalStructure(true);
        }
    }

    @Override
    public void undo() {
        // Suppression des graphiques
        for(Map.Entry<AlgaSheet,ArrayList<AlgaGraph>> entry : _mapGraph.entrySet()){
            // Undo runs redo's steps in reverse: graphs leave their sheet first, then links, then
            // subs.
            AlgaSheet sheet = entry.getKey();
            for(AlgaGraph grf : entry.getValue()){
                sheet.remove(grf);
            }
        }
        
        // Suppression des equipements nouveaux
        for(AltaLink lnk : _lstLink) {
            getNode().delLink(lnk);
        }
        for(AltaSub sub : _lstSub){
            getNode().delSub(sub);
        }
        
        getPanel().refreshScroll(false);
        
        // On rafraichit l'affichage
        refreshAll();
        
        // Mise a jour de la date de modification
        if (!_lstSub.isEmpty()) {
            getNode().updateDependTimeUpdt(getAppl().getDAOFactory(),getNode().getWorkingRelations());
            getNode().setChangeInternalStructure(true);
        }
    }

}
