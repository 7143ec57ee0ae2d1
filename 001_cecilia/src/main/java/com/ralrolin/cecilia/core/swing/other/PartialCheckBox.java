/*
 * Adds a third, partial state to a check box: the model keeps it as an extra bit in the inherited
 * state mask, set together with the selected bit, so getState checks it first. A mouse release
 * goes through PartialButtonModel.setPressed, which calls changeState to cycle partial, true,
 * false, partial (or false to true when asymmetric) before firing the action event that
 * actionPerformed passes to stateUpdated. The icon switches between one shared greyed copy of the
 * look-and-feel check icon and the default icon, restored by a null icon. The nested renderer and
 * editor show and edit State values in table cells.
 */
package com.ralrolin.cecilia.core.swing.other;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

/** la méthode isSelected continue a renvoyer true ou false. Un nouvel état partial est possible, il
 * est apparente à une sous sélection.
 */
public class PartialCheckBox extends JCheckBox implements ActionListener {

	/**
	 * Etat d'un partial check box
	 */
	public enum State {
		TRUE, FALSE, PARTIAL;
	};

	public PartialCheckBox(String text, Icon icon) {
		super(text, icon);
	}

	public PartialCheckBox(String text) {
		this(text,null);
	}

	public PartialCheckBox() {
		this(null);
	}

	/** Le modele de PartialCheckBox permet de gérer asymétriquement les valeurs true et partial
	 * 
	 */
	public PartialCheckBox setAsymetricChangeValue(boolean asymetric)
	{
		// With any other model nothing changes; this is returned either way for chaining.
		if(model instanceof PartialButtonModel)
			((PartialButtonModel)model).setAsymetricChangeValue(asymetric);

		return this;
	}

	public boolean isAsymetricChangeValue()
	{
		if(model instanceof PartialButtonModel)
			return ((PartialButtonModel)model).isAsymetricChangeValue();

		// The getter, unlike the setter, rejects models other than PartialButtonModel.
		throw new UnsupportedOperationException();
	}

	@Override
	protected void init(String text, Icon icon) {
		// init runs from within the superclass constructor, so the partial model replaces the
		// default toggle model before super.init, which also calls updateUI.
		model = new PartialButtonModel();
		setModel(model);
		addActionListener(this);
		super.init(text, icon);
	}

	@Override
	public void updateUI() {
		//update appelée par la construction, le flag indique que l'icône a déjà été ajustée une fois
		super.updateUI();
		// Picks the greyed icon for a partial state and the default icon otherwise, then marks the
		// first update as done.
		if(isPartial())
			adjustPartialIcon();
		else
			restorePartialIcon();
		_bFirstUpdate=true;
	}

	/**
	 * The initializer runs after the superclass constructor returns, so it resets to false the
	 * true set by updateUI during init; the first PARTIAL request after construction therefore
	 * passes through updateUI.
	 */
	boolean _bFirstUpdate=false;

	/**
	 * Built once, lazily, from the CheckBox.icon of the look and feel current at that moment, and
	 * shared by every instance.
	 */
	private static Icon __iconPartial = null;

	/**
	 * Mid grey at half opacity, laid over the greyscale icon to dim it.
	 */
	static private Color _alphaGrey = new Color(128, 128, 128, 128);

	static class PartialIcon implements Icon {

		Icon _delegateIcon;

		PartialIcon(Icon delegateIcon) {
			_delegateIcon = delegateIcon;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {

			int width = getIconWidth(), height = getIconHeight();
			// The delegate is drawn into an 8-bit grey image, so its colours are dropped before
			// the overlay.
			BufferedImage buffer = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			Graphics2D g2D = (Graphics2D) buffer.getGraphics();

			_delegateIcon.paintIcon(c, g2D, 0, 0);

			// startLayer
			g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2D.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

			// insert layer
			g2D.setColor(_alphaGrey);
			g2D.fillRect(0, 0, width, height);

			g2D.dispose();

			// transfer to Graphics !
			g.drawImage(buffer, x, y, width, height, null);
		}

		@Override
		public int getIconWidth() {
			return _delegateIcon.getIconWidth();
		}

		@Override
		public int getIconHeight() {
			return _delegateIcon.getIconHeight();
		}

	}

	/**
	 * The null re-check inside the synchronized method means concurrent first calls build a single
	 * instance.
	 */
	private static synchronized void constructIconPartial() {
		if (__iconPartial != null)
			return;

		Icon defIcon = UIManager.getIcon("CheckBox.icon");
		__iconPartial = new PartialIcon(defIcon);
	}

	protected void adjustPartialIcon() {
		if (__iconPartial == null) {
			constructIconPartial();
		}

		setIcon(__iconPartial);
	}

	protected void restorePartialIcon() {
		// A null icon lets the look-and-feel default check icon paint again.
		setIcon(null);
	}

	public boolean isPartial() {
		return getState() == State.PARTIAL;
	}

	/**
	 * false goes to the unchecked state, not back to the previous selection.
	 */
	public void setPartial(boolean partial) {
		if (partial) {
			setState(PartialCheckBox.State.PARTIAL);
			
			if(!_bFirstUpdate)
				updateUI();
		}
		else
			setState(PartialCheckBox.State.FALSE);
	}

	public PartialCheckBox.State getState() {
		// Partial is tested first because a partial model also has its selected bit set.
		if (model instanceof PartialButtonModel && ((PartialButtonModel) model).isPartial())
			return State.PARTIAL;
		if (model.isSelected())
			return State.TRUE;
		return State.FALSE;
	}

	public void setState(State state) {
		switch (state) {
			case PARTIAL:
				// Without a PartialButtonModel the case falls through to FALSE, so PARTIAL becomes
				// unchecked.
				if (model instanceof PartialButtonModel) {
					if (!((PartialButtonModel) model).isPartial())
						((PartialButtonModel) model).setPartial(true);
					//un partial doit être forcé pour son icon car un setPartial ne
					//l'autorise pas si l'etat n'a pas changé. Au 1° coup, il faut passer par la
					if(!_bFirstUpdate)
						updateUI();
					else
						adjustPartialIcon();
					break;
				}
				//pas de break
			case FALSE:
				model.setSelected(false);
				restorePartialIcon();
				break;
			case TRUE:
				model.setSelected(true);
				restorePartialIcon();
				break;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs after every click, reading the state changeState has already set.
		stateUpdated(getState());
	}

	/**
	 * Affine la notification d'udpate du check box
	 * 
	 * @param state nouvel état du check box
	 */
	protected void stateUpdated(State state) {
		// Subclasses can override this to react to clicks; the icon swap lives here and is lost if
		// an override does not call super.
		if (state == State.PARTIAL)
			adjustPartialIcon();
		else
			restorePartialIcon();
	}

	/**
	 * Demo dialog: one asymmetric box starting partial, so clicks cycle partial, true, false,
	 * true, false.
	 */
	public static void main(String[] args) {

		JDialog win = new JDialog();
		win.setModal(true);
		win.setTitle("test de partial check box");
		win.getContentPane().setLayout(new BorderLayout());

		PartialCheckBox cb = new PartialCheckBox("Partial check box");
		cb.setAsymetricChangeValue(true);
		cb.setPartial(true);
		win.getContentPane().add(cb, BorderLayout.CENTER);
		win.pack();

		win.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		win.setLocationRelativeTo(null);
		win.setVisible(true);
		
	}

	static class PartialButtonModel extends ToggleButtonModel {

		public PartialButtonModel() {
		}

		/**
		 * An extra bit in the inherited stateMask, kept apart from the standard button-model
		 * flags.
		 */
		public static final int PARTIAL = 1 << 7;

		boolean _bAsymetricChangeValue=false;
		
		/**
		 * @param asymetric si vrai, un clic depuis false passe à true, selon le principe
		 * partial -> true -> false -> true ... au lieu de partial -> true -> false -> partial -> ...
		 */
		public void setAsymetricChangeValue(boolean asymetric)
		{
			_bAsymetricChangeValue=asymetric;
		}
		
		public boolean isAsymetricChangeValue()
		{
			return _bAsymetricChangeValue;
		}
		
		/*
		 * surchargée pour faire passer le relâchement du bouton par changeState
		 */
		@Override
		public void setPressed(boolean b) {
			if ((isPressed() == b) || !isEnabled()) {
				return;
			}

			// A release while armed is the click: changeState runs before the pressed bit clears
			// and before the action event, so listeners already see the new state.
			if (!b && isArmed()) {
				changeState();
			}

			if (b) {
				stateMask |= PRESSED;
			} else {
				stateMask &= ~(PRESSED);
			}

			fireStateChanged();

			if (!isPressed() && isArmed()) {

				int modifiers = 0;
				AWTEvent currentEvent = EventQueue.getCurrentEvent();
				if (currentEvent instanceof InputEvent) {
					modifiers = ((InputEvent) currentEvent).getModifiersEx();
				} else if (currentEvent instanceof ActionEvent) {
					modifiers = ((ActionEvent) currentEvent).getModifiers();
				}
				fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), EventQueue.getMostRecentEventTime(), modifiers));
			}
		}

		protected void changeState() {
			// The first switch reads the current state, partial taking priority; the second
			// applies the next one.
			State state = State.FALSE;

			if (isPartial()) {
				state = State.PARTIAL;
			} else if (isSelected()) {
				state = State.TRUE;
			}

			switch (state) {
				case PARTIAL:
					state = State.TRUE;
					break;
				case FALSE:
					// Asymmetric mode: false goes to true, so partial only appears when set by
					// code.
					if(_bAsymetricChangeValue)
					{
						state=State.TRUE;
						break;
					}
					state = State.PARTIAL;
					break;
				case TRUE:
					state = State.FALSE;
					break;
			}

			switch (state) {
				case PARTIAL:
					// Sets the partial and selected bits together, keeping isSelected true while
					// partial.
					setPartial(true);
					break;

				case FALSE:
					setSelected(false);
					break;

				case TRUE:
					setSelected(true);
					break;
			}
		}

		@Override
		public void setSelected(boolean b) {
			final boolean partial = isPartial();

			// Flipping the selected bit lets the superclass see a change: from partial,
			// setSelected(true) clears both bits, then super.setSelected sets SELECTED again and
			// fires its events.
			if (partial) {
				stateMask &= ~PARTIAL;
				if (!isSelected()) {
					stateMask |= SELECTED;
				} else {
					stateMask &= ~SELECTED;
				}
			}

			super.setSelected(b);
		}

		public boolean isPartial() {
			return (stateMask & PARTIAL) != 0;
		}

		public void setPartial(boolean b) {
			if (isPartial() == b) {
				return;
			}
			if (b) {
				stateMask |= PARTIAL;
				stateMask |= SELECTED;
			} else {
				stateMask &= ~PARTIAL;
			}
			fireStateChanged();
		}
	}

	public static class TableRenderer extends PartialCheckBox implements TableCellRenderer, UIResource {
		private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public TableRenderer() {
			super();
			setHorizontalAlignment(JLabel.CENTER);
			setBorderPainted(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// Cell values must be a State or null; null shows unchecked and other types fail the
			// cast.
			setState(value == null ? State.FALSE : (PartialCheckBox.State) value);
			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}

			return this;
		}

	}

	public static class TableEditor extends DefaultCellEditor {

		/**
		 * Field initializers run after the DefaultCellEditor constructor, so this holds the check
		 * box passed to super.
		 */
		PartialCheckBox _editor = (PartialCheckBox) getComponent();

		public TableEditor() {
			super(new PartialCheckBox());
			_editor.setHorizontalAlignment(JLabel.CENTER);

			// Replaces the inherited delegate so the editor yields a State instead of a Boolean.
			delegate = new DefaultCellEditor.EditorDelegate() {
				/**
				 * @param newValue
				 *            un State, ou un Boolean / String "true" pour un état sélectionné ou non
				 */
				@Override
				public void setValue(Object newValue) {
					if (newValue instanceof State) {
						_editor.setState((State) newValue);
					} else {
						// Only Boolean true or the exact string "true" check the box; other
						// values, null included, uncheck it.
						boolean selected = false;
						if (newValue instanceof Boolean) {
							selected = ((Boolean) newValue).booleanValue();
						} else if (newValue instanceof String) {
							selected = newValue.equals("true");
						}

						_editor.setSelected(selected);
					}
				}

				@Override
				public Object getCellEditorValue() {
					return _editor.getState();
				}
			};

			// A click's action event reaches the delegate, whose inherited actionPerformed stops
			// cell editing.
			_editor.addActionListener(delegate);
			_editor.setRequestFocusEnabled(false);
		}

	}

}
