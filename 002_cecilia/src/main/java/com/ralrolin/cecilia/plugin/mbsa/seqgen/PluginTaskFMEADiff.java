/*
 * Plugin task that compares two FMEA files through the inherited DiffFMEA run(header), sending the
 * report to an in-memory string destination and, if setOutputFile was called before run, also to a
 * file. When run returns true, a message dialog reports the good result. Otherwise the collected
 * text is shown in an info panel added to the launcher. IOException and xmlException are caught
 * and shown in an error dialog. DoubleWriter forwards each Writer call to two writers.
 */
package com.ralrolin.cecilia.plugin.mbsa.seqgen;

import com.ralrolin.cecilia.core.plugin.AbstractPlugPanelInfo;
import com.ralrolin.cecilia.core.plugin.PlugTask;
import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.lib.mbsa.stepuser.fmea.DiffFMEA;
import com.ralrolin.cecilia.lib.util.ResIcoAbstract;
import com.ralrolin.cecilia.lib.util.destination.Destination;
import com.ralrolin.cecilia.lib.util.destination.DestinationFile;
import com.ralrolin.cecilia.lib.util.destination.DestinationString;
import com.ralrolin.cecilia.lib.util.xmlparser.xmlException;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class PluginTaskFMEADiff extends DiffFMEA implements PlugTask {

  /**
   * Supplies the parent window for dialogs and receives the result panel.
   */
  Plugable _launcher;

  File _outputFile;

  public PluginTaskFMEADiff(Plugable launcher, File aFMEA, File aFMEA2) {
    super( aFMEA, aFMEA2);
    _launcher = launcher;
  }

  public void setOutputFile(File output) {
    _outputFile = output;
  }

  @Override
  public boolean isPriority() {
    return false;
  }

  /**
   * The priority flag is ignored; every request maps to the plain inherited suspend.
   */
  @Override
  public void requestSuspend(boolean high) {
    requestSuspend();
  }

  private String getDefaultTitle() {
    return getInfo("ptask.desc");
  }

  /**
   * Answers the plugin name and task description itself and passes every other key to DiffFMEA.
   */
  @Override
  public String getInfo(String key) {
    if( key.equals("plugin.name")) return "FMEADiff";
    if( key.equals("ptask.desc")) return ResSeqGen.getString("PLUG_CMD_FMEA_DIFF_NAME");
    return super.getInfo( key);
  }

  public Icon getIcon( String key) {
    if( key.equals("ptask.icon"))
      return ResIcoAbstract.getIconRes( this.getClass().getResource("A3-01.svg"));
    return null;
  }

  @Override
  public void run() {

    // Resets the task state at the start of each run.
    _state = State.INIT;

    // Collects the report text so it can be shown in a panel when run returns false.
    DestinationString dest = new DestinationString( 1000);
    addDestination( dest);
    // The file copy is added only when an output file was set before run.
    if( _outputFile != null) {
      Destination destFile = new DestinationFile( _outputFile, false);
      addDestination( destFile);
    }

    String header = ResSeqGen.getString("DLG_DIFF_FMEA_HEADER");
    
    try {
      boolean result = run( header);
      if( result)
      {
        JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf(_launcher.getWindow()),
            ResSeqGen.getString("DLG_DIFF_FMEA_RESULT_GOOD"), 
            getDefaultTitle(), JOptionPane.INFORMATION_MESSAGE);
      } 
      else {
        displayResult( dest.getString());
      }
    } 
    catch (IOException e) {
      displayError( e);
    } 
    catch (xmlException e) {
      displayError( e);
    }
  }

  private void displayError(Exception e)
  {
    JOptionPane.showMessageDialog( JOptionCecilia.getTopContainerOf(_launcher.getWindow()),
        e.toString(), getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
  }

  private void displayResult(String info) 
  {
    // Anonymous info panel titled "Info - " plus the task description, with a default size of 600
    // by 480.
    AbstractPlugPanelInfo pPane = new AbstractPlugPanelInfo() 
    {
      @Override
      protected String getLabel() { return PluginTaskFMEADiff.this.getDefaultTitle();}
      
      @Override
      public String getInfo(String key) {
        if( key.equals("ppanel.title"))
          return "Info - " + PluginTaskFMEADiff.this.getDefaultTitle();
        if( key.equals("ppanel.default.width"))
          return "600";
        if( key.equals("ppanel.default.height"))
          return "480";
        return super.getInfo(key);
      }
    };
    pPane.append(info);
    
    _launcher.addPanel( pPane, -1L);
  }

  /**
   * This class allow write on two streams at a time
   *
   */
  class DoubleWriter extends Writer {
    /**
     * Every call goes to _writer1 first and then to _writer2; if the first throws, the second is
     * skipped, including on close and flush.
     */
    Writer _writer1;
    Writer _writer2;
    
    DoubleWriter( Writer writer1, Writer writer2) {
      _writer1 = writer1;
      _writer2 = writer2;
    }

    @Override
    public void close() throws IOException {
      _writer1.close();
      _writer2.close();
    }

    @Override
    public void flush() throws IOException {
      _writer1.flush();
      _writer2.flush();
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
      _writer1.write(cbuf, off, len);
      _writer2.write(cbuf, off, len);
    }

    @Override
    public void write(char[] cbuf) throws IOException {
      _writer1.write(cbuf);
      _writer2.write(cbuf);
    }

    @Override
    public void write(int c) throws IOException {
      _writer1.write(c);
      _writer2.write(c);
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
      _writer1.write(str, off, len);
      _writer2.write(str, off, len);
    }

    @Override
    public void write(String str) throws IOException {
      _writer1.write(str);
      _writer2.write(str);
    }
  }
}
