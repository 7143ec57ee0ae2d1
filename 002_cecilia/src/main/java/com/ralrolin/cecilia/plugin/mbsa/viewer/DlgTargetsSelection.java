/*
 * Modal dialog around a TargetsPanel that edits the targets of a launcher. create must run before
 * doModal or any delegating getter, since it builds the panel. doModal loads the launcher's
 * settings into the panel, shows the dialog, and writes the settings back only when the dialog
 * ends with a positive result. The remaining methods forward to the panel.
 */
package com.ralrolin.cecilia.plugin.mbsa.viewer;

import com.ralrolin.cecilia.core.plugin.Plugable;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DlgTargetsSelection extends JDialogCecilia {
  protected TargetsPanel _tgts;
  
  /**
   * Set by create; until then doModal returns false without showing anything.
   */
  protected boolean _create = false;
  private String _title;

  /**
   * Constructor.
   * 
   * @param win
   *          the owner of the dialog
   */
  public DlgTargetsSelection( Window win) {
    this( win, "");
  }
  /**
   * Constructor.
   * 
   * @param win
   *          the owner of the dialog
   * @param title
   *          the title of the dialog
   */
  public DlgTargetsSelection( Window win, String title) {
    super( win, true);
    _title = title;
    setTitle( title);
  }
  /**
   * Builds the panel and the button bar, packs, then centers on the parent: a parent at (100,100)
   * sized 800x600 and a dialog of 400x300 gives (300,250).
   */
  public void create(TargetModel def) {
    init();
    _create = true;

    JPanel data = new JPanel( new BorderLayout());
    data.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5));
    
    _tgts = createTargetPanel(def, _title);
    data.add( _tgts, BorderLayout.CENTER);

    getContentPane().add( data, BorderLayout.CENTER);
    getContentPane().add( createButPanel(), BorderLayout.SOUTH);

    pack();
    Dimension size = getSize();
    Dimension pSize = getParent().getSize();
    Point pLocal = getParent().getLocation();
    setLocation( pLocal.x + ((pSize.width - size.width) / 2), pLocal.y + ((pSize.height - size.height) / 2));
  }
  /**
   * Overridable factory so a subclass can supply its own panel.
   */
  protected TargetsPanel createTargetPanel(TargetModel def, String title) {
    return new TargetsPanel(def, title);
  }

  /**
   * _tgts is null before create, so these delegates need create to have run.
   */
  public List<TargetModel> getTargets() {
    return _tgts.getTargets();
  }
  @Override
  protected boolean verifyParameters() {
    return _tgts.verifyParameters();
  }
  public void refreshFileFilter(DefaultFileFilter newFilter) {
    _tgts.getModelTable().refreshFileFilter(newFilter);
  }
  public void enableDbOutput(boolean set){
    _tgts.enableDbOutput(set);
  }
  public boolean isDbOutput() {
    // Output type 1 is the database output
    return _tgts.getOutputType()==1;
  }
  /**
   * Returns null whenever the selected output is not the database output.
   */
  public String getDbOutputSelection() {
    if (isDbOutput()){
      return _tgts.getDbSelectedOpt();
    }
    return null;
  }
  
  public boolean doModal(Plugable launcher) {
    if (!_create) {
      return false;
    }

    _tgts.copyToCtrl( launcher);
    
    setVisible( true);

    // A dismissed or refused dialog leaves the launcher untouched.
    if (!getResult()) {
      return false;
    }

    _tgts.copyFromCtrl( launcher);

    return true;
  }
}
