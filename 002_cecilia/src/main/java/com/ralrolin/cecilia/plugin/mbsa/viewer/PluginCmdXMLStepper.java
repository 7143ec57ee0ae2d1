/*
 * Exports a stepper's current model to an XML file that the user picks. createSession asks for a
 * save path, stores its directory as the plugable's path option, builds a stepper with the
 * inherited createStepper and moves it to its initial state. Only then does it open the file and
 * pass a buffered writer to exportXMLStepper, which writes transitions, domains, states and flows,
 * in that order, under a stepper-xml root. Failures during initialisation or export are shown in
 * an error dialog titled with the plugin name and are not rethrown. getInfo and getIcon answer the
 * host's metadata queries and hand any other key to the superclass.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.plugin.AbstractPluginWithStepper;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.plugin.PlugableUtility;
import com.ralrolin.cecilia.core.plugin.PluginMAction;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.core.swing.other.FileFilterExtention;
import com.ralrolin.cecilia.lib.mbsa.Stepper;
import com.ralrolin.cecilia.lib.mbsa.StepperException;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.io.IndentWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class PluginCmdXMLStepper extends AbstractPluginWithStepper
implements PluginMAction {
	
    //---------------------------------------------------------------------------
    //-- METHODES PUBLIQUES
    //---------------------------------------------------------------------------
    
    // ------------------------------------------------------------------
    
    public String getInfo(
      String infoName) {
        // plugin.description and plugin.tooltip both return the same remark text, "type" is
        // answered with the literal PluginAction, and every other key goes to the superclass.
        if( infoName.equals("plugin.name"))
            return ResViewer.getString(ResViewer.PLUGIN_XML_STEPPER_NAME);
        
        else if( infoName.equals("plugin.description") ||
                 infoName.equals("plugin.tooltip"))
            return ResViewer.getString(ResViewer.PLUGIN_XML_STEPPER_REMARK);
            
        else if( infoName.equals("type"))
            return "PluginAction";
        
        else
            return super.getInfo(infoName);
    }
    // ------------------------------------------------------------------
    
    public Icon getIcon(
      String iconName) {
        // Only plugin.default is resolved here, to the A4-07.svg resource found next to this
        // class; other icon names are delegated.
        if( iconName.equals("plugin.default"))
           return ResIcoAbstract.getIconRes( this.getClass().getResource("A4-07.svg"));
        
        else
            return super.getIcon(iconName);
    }
    
    //---------------------------------------------------------------------------
    //-- METHODES IMPLEMENTATION PluginMAction
    //---------------------------------------------------------------------------
  public void createSession(
    Plugable plug,
    Object objSesLnc) {

    File fileXML = null;
    // The chooser opens in the directory stored under plugable.option.path, or in "." when the
    // plugable has none stored.
    final JFileChooser fileChooser = new JFileChooser();
    fileChooser.setCurrentDirectory(new File(
        PlugableUtility.getStrOpt(plug, "plugable.option.path", ".")));
    final FileFilter ffXML
      = new FileFilterExtention(
          ResMsgCore.getString("FILE_TYPE_XML"), ".xml").verifyWrite(true);
    // The XML filter is both added and selected, so it is the active filter when the dialog opens.
    fileChooser.addChoosableFileFilter(ffXML);
    fileChooser.setFileFilter(ffXML);

    // Cancelling or closing the dialog ends the session before any stepper is created or any file
    // is touched.
    if( fileChooser.showSaveDialog(plug.getWindow()) != JFileChooser.APPROVE_OPTION) return;
    if( fileChooser.getSelectedFile() == null) return;
    // The file used from here on is the one returned by FileFilterExtention.addDefaultExtention
    // for the chooser, not the raw getSelectedFile value.
    fileXML = FileFilterExtention.addDefaultExtention(fileChooser);

    //---------------------------------------------------------------------------
    plug.setOption("plugable.option.path", fileXML.getParent());
    // The path option has already been saved at this point, so the chosen directory is remembered
    // even if the stepper is null or fails to initialise; a null stepper ends the session
    // silently.
    final Stepper stepper = createStepper(plug, objSesLnc);
    if(stepper == null) return;
    
    //-------------------------------------------------------------------------   
    try {
      // A false result ends the session without a message and without creating the file, while a
      // StepperException is reported in a dialog.
      if( stepper.goInitialState() == false) 
        return;
    }
    catch( StepperException se) {
      JOptionPane.showMessageDialog(
        JOptionCecilia.getTopContainerOf(plug.getWindow()),
        se.getMessage(),
        getInfo("plugin.name"),
        JOptionPane.ERROR_MESSAGE);
      return;
    }

    //-------------------------------------------------------------------------
    java.io.Writer writer = null;
    try {
      // The file is opened only after initialisation succeeded, so an aborted session never
      // creates or truncates the target file.
      writer = new java.io.BufferedWriter(new FileWriter(fileXML));
      exportXMLStepper(stepper, writer);
    } catch( Exception exc) {
      // Any failure while opening or exporting, including a StepperException, is reported here;
      // content written before the failure stays in the file.
      JOptionPane.showMessageDialog(
        JOptionCecilia.getTopContainerOf(plug.getWindow()),
        "Display result file : " + exc.getMessage(),
        getInfo("plugin.name"),
        JOptionPane.ERROR_MESSAGE);
    }
    finally {
      // writer stays null when FileWriter could not be opened; close flushes the buffer, and a
      // failure to close is only printed.
      if(writer != null) {
        try { writer.close(); } catch(IOException exc) { exc.printStackTrace(); }
      }
    }
  }

    //---------------------------------------------------------------------------
    //-- METHODES PRIVATES
    //---------------------------------------------------------------------------
    
    private void exportXMLStepper(
      Stepper stepper,
      java.io.Writer outWriter) throws IOException, StepperException {

        // Every addIndent(1) after an opening tag is matched by addIndent(-1) before its closing
        // tag, so nested elements are indented by one tab per level.
        IndentWriter writer = new IndentWriter(outWriter, "\t");

        writer.write("<?xml version='1.0'?>\n");
        writer.write("<stepper-xml>\n");
        writer.addIndent(1);
        
        //-- TRANSITION
        int nbrTransitions = stepper.getNbrTransition();
        // Ids run from 1 to the count inclusive, and a section with no entries is left out
        // entirely; states and flows follow the same pattern.
        if( nbrTransitions > 0) {
            writer.write("<transitions>\n");
            writer.addIndent(1);
            for(int i=1; i<=nbrTransitions; i++) {
                //-------------------------------------------------
                writer.write("<transition");
                writer.write(" id='");
                writer.write(Integer.toString(i));
                writer.write("'");
                writer.write(" name='");
                writer.writeEscapeXML(stepper.getNameOfTransition(i));
                writer.write("'");
                // The value from isValidTransition is used both as validity and as delay: -1 gives
                // valid='false' delay='-1.0', 2.5 gives valid='true' delay='2.5', and 1E308 gives
                // valid='true' with no delay attribute.
                if(stepper.withSimul()) {
                    double delay = stepper.isValidTransition(i);
                    writer.write(" valid='");
                    writer.write((delay < 0.)? "false" : "true");
                    writer.write("'");
                    // a delay of 1E308 or more means no delay
                    if( delay < 1E308) {
                        writer.write(" delay='");
                        writer.write(Double.toString(delay));
                        writer.write("'");
                    }
                }
                String desc = stepper.getDescOfTransition(i);
                // A null or empty description produces a self-closing transition element, and any
                // other description produces a nested escaped desc child.
                if((desc != null) && (desc.length() > 0)) {
                    writer.write(">\n");
                    writer.addIndent(1);

                    writer.write("<desc>");
                    writer.writeEscapeXML(desc);
                    writer.write("</desc>\n");

                    writer.addIndent(-1);
                    writer.write("</transition>\n");
                }
                else {
                  writer.write("/>\n");
                }
                //-------------------------------------------------
            }
            writer.addIndent(-1);
            writer.write("</transitions>\n");
        }

        //-- DOMAIN
        if(stepper.withDomain()) {
            // The TreeSet removes duplicates and sorts ascending, so each domain used by a state
            // or flow is written once in id order; for example, state domains 3, 0, 3 and a flow
            // domain 1 give 0, 1, 3.
            TreeSet<Integer> domainIds = new TreeSet<Integer>();
            for(int i=stepper.getNbrState(); i>0; i--)
                domainIds.add(stepper.getDomainOfState(i));
            for(int i=stepper.getNbrFlow(); i>0; i--)
                domainIds.add(stepper.getDomainOfFlow(i));
            if(domainIds.size() > 0) {
                writer.write("<domains>\n");
                writer.addIndent(1);
                for(Integer domID : domainIds) {
                    writer.write("<domain");
                    writer.write(" id='");
                    writer.write(Integer.toString(domID));
                    writer.write("'");
                    // Ids 0, 1 and 2 are written as built-in bool, int and float. Any other id
                    // lists its values, pairing string and double entries by position; the loop
                    // follows the string list, so the double list needs at least as many entries
                    // or next() throws.
                    switch(domID) {
                    case 0 :   writer.write(" name='bool'/>\n");       break;
                    case 1 :   writer.write(" name='int'/>\n");        break;
                    case 2 :   writer.write(" name='float'/>\n");      break;
                    default :
                        Iterator<String> strValues = stepper.getValuesOfDomain(domID).iterator();
                        Iterator<Double> dblValues = stepper.getDoubleValuesOfDomain(domID).iterator();
                        writer.write(">\n");
                        writer.addIndent(1);
                        while( strValues.hasNext()) {
                            writer.write("<value");
                            writer.write(" string='");
                            writer.writeEscapeXML(strValues.next());
                            writer.write("'");
                            writer.write(" double='");
                            writer.write(Double.toString(dblValues.next()));
                            writer.write("'");
                            writer.write("/>\n");
                        }
                        writer.addIndent(-1);
                        writer.write("</domain>\n");
                        break;
                    }
                }
                writer.addIndent(-1);
                writer.write("</domains>\n");
            }
        }

        //-- STATE
        int nbrStates = stepper.getNbrState();
        if( nbrStates > 0) {
            writer.write("<states>\n");
            writer.addIndent(1);
            for(int i=1; i<=nbrStates; i++) {
                writer.write("<state");
                writer.write(" id='");
                writer.write(Integer.toString(i));
                writer.write("'");
                writer.write(" name='");
                writer.writeEscapeXML(stepper.getNameOfState(i));
                writer.write("'");
                writer.write(" value='");
                // A state's value is always written, whereas a flow's value appears only when
                // simulation is on.
                String value = stepper.getValueStringOfState(i);
                writer.writeEscapeXML(value);
                writer.write("'");
                // The domain attribute refers to an id listed in the domains section, which is
                // written only under the same withDomain condition.
                if(stepper.withDomain()) {
                    int idDomain = stepper.getDomainOfState(i);
                    writer.write(" domain='");
                    writer.write(Integer.toString(idDomain));
                    writer.write("'");
                }
                writer.write("/>\n");
            }
            writer.addIndent(-1);
            writer.write("</states>\n");
        }

        //-- FLOW
        int nbrFlows = stepper.getNbrFlow();
        if( nbrFlows > 0) {
            writer.write("<flows>\n");
            writer.addIndent(1);
            for(int i=1; i<=nbrFlows; i++) {
                writer.write("<flow");
                writer.write(" id='");
                writer.write(Integer.toString(i));
                writer.write("'");
                writer.write(" name='");
                writer.writeEscapeXML(stepper.getNameOfFlow(i));
                writer.write("'");
                // The flow value and the flow domain are independent optional attributes,
                // controlled by withSimul and withDomain respectively.
                if(stepper.withSimul()) {
                    writer.write(" value='");
                    String value = stepper.getValueStringOfFlow(i);
                    writer.writeEscapeXML(value);
                    writer.write("'");
                }
                if(stepper.withDomain()) {
                    int idDomain = stepper.getDomainOfFlow(i);
                    writer.write(" domain='");
                    writer.write(Integer.toString(idDomain));
                    writer.write("'");
                }
                writer.write("/>\n");
            }
            writer.addIndent(-1);
            writer.write("</flows>\n");
        }
        
        //-- FIN
        writer.addIndent(-1);
        writer.write("</stepper-xml>\n");
    }

}
