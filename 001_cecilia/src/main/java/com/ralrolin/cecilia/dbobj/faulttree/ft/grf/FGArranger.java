package com.ralrolin.cecilia.dbobj.faulttree.ft.grf;

import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.arranger.FGArrangerBasic;
import com.ralrolin.cecilia.dbobj.faulttree.ft.grf.arranger.FGArrangerShape;

import java.awt.Component;
import java.awt.Graphics2D;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Strategy placing the elements of a graphic fault tree: sizes of each element and offsets of its
 * children, computed from the top element down to the leaves.
 */
public abstract class FGArranger {

	/**
	 * The arrangers the display preferences offer; stored in lower case by the preferences.
	 */
	public enum Type {
		/** Children side by side under their parent ({@link FGArrangerBasic}) */
		DEFAULT("Default"),
		/** Moves of the elements inside their areas to get a compact shape ({@link FGArrangerShape}) */
		AREA("Compact area");

		private final String _label;

		Type(String label) {
			_label = label;
		}

		public String getLabel() {
			return _label;
		}

		/**
		 * Shared by all combos. Each call updates and returns the same component with the label
		 * text.
		 */
		private static ListCellRenderer _listRenderer = new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Type) {
					setText(((Type) value).getLabel());
				}
				return this;
			}
		};

		/** Renderer of the preference combo, showing the labels */
		public static ListCellRenderer getListRenderer() {
			return _listRenderer;
		}
	}

	/**
	 * @return a new arranger of the given type; the default one for null
	 */
	public static FGArranger createArranger(Type type) {
		// Any other value, null included, gives the basic arranger.
		if (type == Type.AREA) {
			return new FGArrangerShape();
		}
		return new FGArrangerBasic();
	}

	/**
	 * Computes the size of fgTop and of all its descendants and places each child relative to
	 * its parent.
	 */
	public abstract void arrange(FGVariable fgTop, Graphics2D g, FGContext context);
}
