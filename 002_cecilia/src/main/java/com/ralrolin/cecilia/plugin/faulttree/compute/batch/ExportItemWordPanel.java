/*
 * Lets the user choose the page layout for a Word export and moves it between this panel and an
 * OptionsWordView. configureDlg loads orientation and paper size from the options, falls back to a
 * default when ExportItem.formatToString does not recognise them, and labels the button with the
 * recognised format. The button opens the platform page dialog seeded with the stored values and
 * keeps the result only when it is recognised; configureOptions writes the three values back. An
 * optional checkbox, chosen at construction, carries one flag read and set through isForOneHour
 * and setForOneHour.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.batch;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.cecilia.ResMsgCore;
import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ExportItemWordPanel extends JPanel{

	/**
	 * Dialog whose panel has the page-setup button and the for-one-hour checkbox; getPanel stays
	 * null until createPanel has run.
	 */
	public static class ExportItemWordDlg extends ExportItemDlg {
		
		private ExportItemWordPanel _panel;

		public ExportItemWordDlg(Window owner,String title) {
			super(owner,title);
		}
		
		public ExportItemWordDlg(Window owner) {
			this(owner,ResCompute.getString("BATCH_EXPORT_WORD_OPTS_TITLE"));
		}

		@Override
		protected boolean verifyPanel() {
			// Nothing here can be invalid, since an unrecognised page setup is rejected when the
			// page dialog closes.
			return true;
		}

		@Override
		protected JPanel createPanel() {
			_panel=new ExportItemWordPanel(getOwner(),true);
			return _panel;
		}
		
		public ExportItemWordPanel getPanel(){
			return _panel;
		}
	}
	
	private Window _owner;

	/**
	 * Fixed at construction; when false the checkbox is never created and the accessors throw.
	 */
	private boolean	_withForOneHour;
	
	private JButton _ctrlPageSetup;
	
	/**
	 * Orientation is a PageFormat constant; width and height are Paper sizes in 1/72 inch units,
	 * held for the unrotated sheet.
	 */
	private int _pageOrientation;
	
	private int _pageWidth;
	
	private int _pageHeight;
	
	private JCheckBox _ctrlForOneHour;

	public ExportItemWordPanel(Window owner,boolean withForOneHour) {
		super(new GridBagLayout());
		_owner=owner;
		_withForOneHour=withForOneHour;
		create();
	}
	
	protected void create(){
		// The page-setup button takes row 0 and the optional checkbox row 1.
		int y=0;
		createCtrlPageSetup(y++);
		if (_withForOneHour){
			createForOneHourCtrl(y);
		}
	}
	
	protected void createCtrlPageSetup(int y){
		_ctrlPageSetup=new JButton(ResCompute.msgFormat("BATCH_EXPORT_TREE_MSG_SETUP","A4P"));
		_ctrlPageSetup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog is seeded from the stored fields, which configureDlg or an earlier
				// accepted dialog filled in.
				PrinterJob job = PrinterJob.getPrinterJob();
				PageFormat pageFormat = job.defaultPage();
				pageFormat.setOrientation(_pageOrientation);
				Paper paper = pageFormat.getPaper();
				paper.setSize(_pageWidth, _pageHeight);
				// Leaves DEFAULT_MARGIN on every side: with a margin M and a width W, the
				// printable width starts at M and is W - 2M wide.
				paper.setImageableArea(OptionsWordView.DEFAULT_MARGIN, OptionsWordView.DEFAULT_MARGIN, _pageWidth - OptionsWordView.DEFAULT_MARGIN * 2, _pageHeight - OptionsWordView.DEFAULT_MARGIN * 2);
				pageFormat.setPaper(paper);
				// pageDialog returns the same format object when cancelled, so a cancel re-checks
				// and keeps the values that were passed in.
				pageFormat = job.pageDialog(pageFormat);	
				// PageFormat width and height follow the orientation, unlike the Paper values
				// stored below.
				String format = ExportItem.formatToString((int) pageFormat.getWidth(), (int) pageFormat.getHeight(),pageFormat.getOrientation());
				if (format != null && format.length() != 0) {
					_pageOrientation = pageFormat.getOrientation();
					// The page size is taken from the chosen paper itself, whatever imageable
					// area the dialog left on it.
					_pageHeight = (int)(pageFormat.getPaper().getHeight());
					_pageWidth = (int)(pageFormat.getPaper().getWidth());
					_ctrlPageSetup.setText(ResCompute.msgFormat("BATCH_EXPORT_TREE_MSG_SETUP",format));
					_ctrlPageSetup.repaint();
				}else{
					// An unrecognised format is refused with a warning, and the stored page values
					// stay as they were.
					JOptionPane.showMessageDialog(JOptionCecilia.getTopContainerOf(_owner),
										          ResMsgCore.getString("KEY_1173"),
										          ResMsgVoc.getString("VOC_WARNING"),
										          JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		add(_ctrlPageSetup,
			new GridBagConstraints(0,y,1,1,1,0,
							       GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
							       new Insets(5,10,5,10),0,0));
	}
	
	protected void createForOneHourCtrl(int y) {
		_ctrlForOneHour = new JCheckBox(ResCompute.getString("KEY_0050"));
		add(_ctrlForOneHour,
		    new GridBagConstraints(0,y,1,1,1,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,new Insets(5,10,5,10),0,0));
	}
	
	/**
	 * Copies only the page values; the for-one-hour flag is read separately through isForOneHour.
	 */
	public void configureOptions(OptionsWordView options){
		options._pageOrientation=_pageOrientation;
		options._pageWidth=_pageWidth;
		options._pageHeight=_pageHeight;
	}
	
	public void configureDlg(OptionsWordView options){
		_pageOrientation=options._pageOrientation;
		_pageWidth=options._pageWidth;
		_pageHeight=options._pageHeight;
		// Recognition uses the values from the options, not the fallback, so any format that
		// ExportItem does not know is replaced.
		String format=ExportItem.formatToString(options._pageWidth,options._pageHeight,options._pageOrientation);
		if (format==null || format.length()==0){
			// unknown format: fall back to A4 portrait
			_pageOrientation=PageFormat.PORTRAIT;
			_pageWidth=595;
			_pageHeight=841;
		    format=ExportItem.formatToString(_pageWidth,_pageHeight,_pageOrientation);
		}
		// The button shows the recognised format, and after a fallback it shows the default one.
		_ctrlPageSetup.setText(ResCompute.msgFormat("BATCH_EXPORT_TREE_MSG_SETUP",format));
	}
	
	public boolean isForOneHour(){
		if (!_withForOneHour){
			// Reached when the panel was built without the checkbox.
			throw new IllegalAccessError();
		}
		return _ctrlForOneHour.isSelected();
	}
	
	public void setForOneHour(boolean value){
		if (!_withForOneHour){
			throw new IllegalAccessError();
		}
		_ctrlForOneHour.setSelected(value);
	}
	
	
	
}
