/*
 * Modal print preview dialog for a Pageable. A top bar pages through the book, a zoomable scroll
 * pane shows the current page in a PrintPreviewCanvas, and a bottom bar prints or closes. The
 * buttons, the canvas and the page label share _currentPage: each button handler changes it, tells
 * the canvas, then calls updateBrowse to refresh the button states and the label. Zoom requests
 * arrive through IPanelWithZoom and are forwarded to the canvas.
 */
package com.ralrolin.cecilia.core.swing.other;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.core.swing.JDialogCecilia;
import com.ralrolin.cecilia.dbobj.general.ihm.IPanelWithZoom;
import com.ralrolin.cecilia.main.cecilia.CeciliaGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class PrintPreviewDlg extends JDialogCecilia 
								implements IPanelWithZoom
{
	protected Pageable					 _book           ;
	/** Index de la page courante (on remarque que les numeros de page commencent a 0 et non a 1. */
	protected int                        _currentPage    ;
	/**
	 * Scale last set through setZoom; 1.0 is actual size.
	 */
	private double       				 _currentZoom    = 1.0;
	private 							 ZoomDecorator _zoomDecorator;	

	protected JButton            		 _ctrlBrowseFirst;
	protected JButton            		 _ctrlBrowseLast ;
	protected JButton            		 _ctrlBrowseNext ;
	protected JButton            		 _ctrlBrowsePrev ;
	protected JLabel             		 _ctrlLabel      ;
	protected PrintPreviewCanvas		 _ctrlPreview    ;
	protected JScrollPane				 _scrollView	 ;	
	protected JButton            		 _ctrlPrint      ;

	/**
	 * Constructeur par defaut.
	 * @param owner la fenetre
	 * @param pages le livre a afficher
	 */
	public PrintPreviewDlg(Window owner, Pageable pages)
	{
		super(owner, ResMsgVoc.getString("VOC_PREVIEW"), true);
		_book        = pages;
		_currentPage = 0;
		// Must exist before make() runs, since createCenter builds its scroll pane from it.
		_zoomDecorator = new ZoomDecorator(this);
		make();
		// After pack gives the preferred size, each dimension is capped by the owner's size, so a
		// preferred 900x1200 over an 800x600 owner becomes 800x600; owner must not be null.
		pack();
		Dimension dlgSize = getSize();
		Dimension winSize = owner.getSize();
		setSize(Math.min(dlgSize.width, winSize.width), 
			    Math.min(dlgSize.height, winSize.height));
	}

	/** Cree les boutons de navigation. */
	private Component createBrowseButtons()
	{
		_ctrlBrowseFirst = new JButton(ResMsgVoc.getString("VOC_FIRST"));
		_ctrlBrowseFirst.addActionListener(new ActionListener()
											  { 
												  public void actionPerformed(ActionEvent ev)
												  { 
													  _currentPage = 0;
													  _ctrlPreview.changeCurrentPage(_currentPage);
													  updateBrowse();
												  }
											  });
		_ctrlBrowsePrev = new JButton(ResMsgVoc.getString("VOC_PREVIOUS"));
		_ctrlBrowsePrev.addActionListener(new ActionListener()
											 { 
												 public void actionPerformed(ActionEvent ev)
												 { 
													 // There is no lower-bound check here; updateBrowse
													 // disables Previous on page 0, so the buttons cannot
													 // take the index below zero.
													 _currentPage--;
													 _ctrlPreview.changeCurrentPage(_currentPage);
													 updateBrowse();
												 }
											 });
		_ctrlBrowseNext = new JButton(ResMsgVoc.getString("VOC_NEXT"));
		_ctrlBrowseNext.addActionListener(new ActionListener()
											 {   
												 public void actionPerformed(ActionEvent ev) 
												 { 
													 // There is no upper-bound check here; updateBrowse
													 // disables Next on the last page.
													 _currentPage++;
													 _ctrlPreview.changeCurrentPage(_currentPage);
													 updateBrowse();
												 }
											 });
		_ctrlBrowseLast = new JButton(ResMsgVoc.getString("VOC_LAST"));
		_ctrlBrowseLast.addActionListener(new ActionListener()
											 { 
												 public void actionPerformed(ActionEvent ev) 
												 { 
													 // Indexes are zero-based, so a 5-page book jumps to
													 // index 4.
													 _currentPage = _book.getNumberOfPages() - 1;
													 _ctrlPreview.changeCurrentPage(_currentPage);
													 updateBrowse();
												 }
											 });

		JPanel result = new JPanel(new GridLayout(1, 4, 0, 0));
		result.add(_ctrlBrowseFirst);
		result.add(_ctrlBrowsePrev);
		result.add(_ctrlBrowseNext);
		result.add(_ctrlBrowseLast);

		return result;
	}

	/** Met a jour l'enable des boutons de navigation d'une page a l'autre. */
	protected void updateBrowse()
	{
		// With fewer than two pages every button is disabled. Otherwise First and Previous need a
		// page before the current one, and Next and Last need a page after it. Example: 3 pages at
		// index 2 leaves only First and Previous enabled, with the label "Page  3/3".
		int nop = _book.getNumberOfPages();

		_ctrlBrowseFirst.setEnabled(nop > 1 && _currentPage > 0);
		_ctrlBrowsePrev.setEnabled(nop > 1 && _currentPage > 0);
		_ctrlBrowseNext.setEnabled(nop > 1 && _currentPage < nop - 1);
		_ctrlBrowseLast.setEnabled(nop > 1 && _currentPage != nop - 1);
		_ctrlLabel.setText("Page  " + (_currentPage + 1) + "/" + nop);
	}

	/** Cree la partie haute de la boite de dialogue. */
	private Component createNorth()
	{
		// Placeholder text; updateBrowse replaces it once make() has built every part.
		_ctrlLabel = new JLabel("Page  xx/yy");
		_ctrlLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		JPanel resultPanel = new JPanel(new GridBagLayout());

	 	resultPanel.add(createBrowseButtons(), new GridBagConstraints(0, 0, 1, 1, 0, 0,
			     					     GridBagConstraints.CENTER, GridBagConstraints.NONE,
			     				         new Insets(7, 10, 7, 10), 0, 0));
		// Weight 1.0 gives the label the spare width so its text sits at the right edge.
		resultPanel.add(_ctrlLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0,
			     					 GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
			     				     new Insets(7, 10, 7, 10), 0, 0));

		return resultPanel;
	}

	/** Cree la partie centrale (l'apercu) de la boite de dialogue. */
	protected Component createCenter()
	{
		// Reuses a canvas already set, for example by a subclass, and otherwise builds one over
		// the book.
		if (_ctrlPreview == null)
			_ctrlPreview = new PrintPreviewCanvas(_book);
		
		_scrollView = _zoomDecorator.createScrollPane(); 

			// Scrolls 10 pixels per arrow click and 100 per track click.
			_scrollView.getHorizontalScrollBar().setUnitIncrement(10);
			_scrollView.getHorizontalScrollBar().setBlockIncrement(100);
			_scrollView.getVerticalScrollBar().setUnitIncrement(10);
			_scrollView.getVerticalScrollBar().setBlockIncrement(100);
				
		return _scrollView;
	}

	/** Cree la partie basse de la boite de dialogue. */
	protected Component createSouth()
	{
		_ctrlPrint = new JButton(ResMsgVoc.getString("VOC_PRINT"));
		_ctrlPrint.addActionListener(new ActionListener()
											  { public void actionPerformed(ActionEvent ev) { doPrintAction(); } });
	
		JPanel resultPanel = new JPanel(new GridBagLayout());
	
		JPanel fPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		fPanel.add(_ctrlPrint);
		fPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		AbstractAction actClose = new AbstractAction(getLabelClose())
										 { public void actionPerformed(ActionEvent ev) { doCloseAction(); } };
	  	// _ctrlClose is an inherited field; it is assigned here.
	  	fPanel.add(_ctrlClose = new JButton(actClose));
	  
	  	// The same close action is registered under both keys, so either one just hides the
	  	// dialog.
	  	putAction("CECILIA_ENTER" , actClose);
	  	putAction("CECILIA_CANCEL", actClose);
		
		resultPanel.add(fPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(7, 10, 7, 10), 0, 0));
		
		return resultPanel;
	}

	/** Cree la boite de dialogue. */
	private void make()
	{
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(createNorth(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
											    GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
											    new Insets(2, 2, 2, 2), 0, 0));
		// Only the centre row has vertical weight, so resizing the dialog grows the preview and
		// not the button bars.
		getContentPane().add(createCenter(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
											     GridBagConstraints.CENTER, GridBagConstraints.BOTH,
											     new Insets(2, 2, 2, 2), 0, 0));
		getContentPane().add(createSouth(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
											    GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
											    new Insets(2, 2, 2, 2), 0, 0));
		// Runs after all three parts exist, since it touches the buttons and the label.
		updateBrowse();
		init();
	}

	/** Appelé lorsque l'utilisateur demande l'impression. */
	protected void doPrintAction()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
	
		// The whole book goes to the job; the preview's current page and zoom do not affect what
		// is printed.
		job.setPageable(_book);
	
		// printDialog returns false when the user cancels, and nothing is printed then.
		if (job.printDialog())
		{
			try { job.print(); }
			catch (PrinterException pe) 
			{
				// Print failures are only written to the error stream, and the dialog stays open.
				pe.printStackTrace();
			}
		}
	}
	
	 protected final void doCloseAction()
	 {
		 setVisible(false);
	 }

	 @Override
	public JComponent getContentView() { // IPanelWithZoom
		 return _ctrlPreview;
	 }

	  @Override
	  public CeciliaGUI getGUI() { return null; }

	  @Override
	public JComboBox getGUIZoom() { return null; }
	
	  @Override
	public JScrollPane getScrollView() { return _scrollView; }

	  @Override
	  public Rectangle getSelectionRect() { return null; }

	@Override
	public double getZoom() {
		return _currentZoom;
	}

	@Override
	public void setZoom(double value) {
		// The value is stored for getZoom, the canvas is rescaled, and layout runs again so the
		// scroll pane picks up any change in the canvas size.
		_currentZoom = value;
		_ctrlPreview.setZoom(value);
		_ctrlPreview.revalidate();
		validate();
		repaint();
	}
	
}
