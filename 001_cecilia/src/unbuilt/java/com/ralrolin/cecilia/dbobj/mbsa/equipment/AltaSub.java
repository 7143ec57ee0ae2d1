/*
 * Places an AltaComponent on a drawing at an (x, y) position under an instance name, optionally
 * tied to an AlgaNode graphic. paint draws the component's icon scaled to the component's size,
 * then an optional border, then markers for its non-local flows, then the name label. The label's
 * position follows the component's NamePosition, and it is drawn bold when the equipment flag is
 * set. Equality and hashing use the component, name and coordinates. update re-resolves the
 * component through DBWrap, and copies share the same component object.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.gui.NamePosition;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaNode;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaObjWithName;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.dbobj.wrap.compareConflict.CompareUtils;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

public class AltaSub extends AltaObjWithName {

	
	// Attributs .........................
	AltaComponent _node;
	/**
	 * Optional; getAbstract adds coordinates only when this is set.
	 */
	AlgaNode _graphic;
	/**
	 * Top-left corner on the drawing; flow markers and the label are placed relative to it.
	 */
	int    _x;
	int    _y;
	
	/**
	 * In the shown code, this flag only makes the label bold.
	 */
	boolean _isEquipment;
	
	
	
	// Constructeurs .........................
	
	public AltaSub(AltaComponent node, String name) {
		super(name);
		_node = node;
		_graphic=null;
		_y=_x=0;
	}


	
	// Redefinitions .........................
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null) return false;
		if(obj==this) return true;
		if(!(obj instanceof AltaSub)) return false;
		AltaSub other = (AltaSub)obj;
		if(!getNode().equals(other.getNode())) return false;
		if(!getName().equals(other.getName())) return false;
		if(getX()!=other.getX()) return false;
		if(getY()!=other.getY()) return false;
		
		return true;
	}


	@Override
	public int hashCode() {
		// Mixes the same fields as equals: ((node*3+name)*5+x)*7+y, e.g. 1, 2, 0, 0 gives 175;
		// overflow wraps silently.
		int hash=_node.hashCode();
		hash = hash*3 + _name.hashCode();
		hash = hash*5 + _x;
		hash = hash*7 + _y;
		return hash;
	}


	public int getX() {
		return _x;
	}
	
	public int getY() {
		return _y;
	}
	
	public AltaSub setX(int x) {
		_x = x;
		return this;
	}
	
	public AltaSub setY(int y) {
		_y = y;
		return this;
	}
	

	// Accesseurs .........................

	public AltaComponent getNode() {
		return _node;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public AltaSub setName(String name) {
		_name = name;
		return this;
	}
	
	public void setEquipment(boolean isEquipement) {this._isEquipment = isEquipement;}
	
	public AlgaNode getGraphic() {
		return _graphic;
	}
	
	public AltaSub setGraphic(AlgaNode graph) {
		_graphic = graph;
		return this;
	}

	
	// Methodes .........................
	
	public void paint(Graphics g) {
		// Saved so the label is drawn with the caller's colour after the plugs set their own.
		Color oldColor = g.getColor();
		
		DBIcon dbIcon = _node.getIconEdit();
		if(dbIcon!=null) {
			Graphics2D g2D=null;
			try {
				ImageIcon icon           = dbIcon.getImage();
				// The icon is scaled into a temporary ARGB image of the component's size, which
				// must be positive or the constructor throws.
				BufferedImage image = new BufferedImage(_node.getWidth(), _node.getHeight(), BufferedImage.TYPE_INT_ARGB);
				g2D = image.createGraphics();
				g2D.drawImage(icon.getImage(), 0, 0,_node.getWidth(), _node.getHeight(), null);
				g.drawImage(image, _x, _y, null);
			}
			finally {if(g2D!=null) g2D.dispose();};
		}
		// draw rect
		if(_node.isBorderDrawing()){
			// Drawn over the icon on the same box; drawRect covers width+1 by height+1 pixels.
			g.setColor(java.awt.Color.black);
			g.drawRect(_x, _y, _node.getWidth(), _node.getHeight());
		}
		// draw plugs
		List<AltaFlow> flows = _node.getFlows();
		if(!flows.isEmpty()) {
			AltaFlow flow;
			for(int i=0;i<flows.size();i++) {
				flow = flows.get(i);
				// LOCAL flows get no marker; a selected flow is red, any other is black.
				if(flow.getOrientation()!=AltaFlow.Orientation.LOCAL) {
					if(flow.isSelected()) g.setColor(java.awt.Color.red);
					else                  g.setColor(java.awt.Color.black);
					// OUT flows get a filled 7x7 square; other orientations get an outline that
					// also spans 7x7 pixels. Both are centred on the flow point, e.g. a flow at
					// (10,20) on a sub at (100,50) starts the square at (107,67).
					if(flow.getOrientation()==AltaFlow.Orientation.OUT)
						g.fillRect(_x+flow.getX()-3, _y+flow.getY()-3, 7, 7);
					else
						g.drawRect(_x+flow.getX()-3, _y+flow.getY()-3, 6, 6);
				}
				// do nothing for local
			}
		}
		
		// paintLabel also saves and restores its own colour and font.
		g.setColor(oldColor);
		
		// paint name
		paintLabel(g);
	}


	@Override
	public AltaSub getCopy() {
		// The copy shares the same AltaComponent, and copy transfers only x and y; the graphic and
		// the equipment flag keep their defaults.
		AltaSub comp = new AltaSub(_node, _name);
		comp.copy(this);
		return comp;
	}
	
	
	public AltaSub getCopy(CopyUtility util) {
		AltaSub comp = new AltaSub(_node, _name);
		comp.copy(this);
		// Records the source-to-copy pairing in util.
		util.setRef(this, comp);
		return comp;
	}
	
	
	protected void copy(AltaSub src) {
		_x = src._x;
		_y = src._y;
	}


	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
		// check component link Object itself
		_node = (AltaComponent)DBWrap.createOrFind(daoFactory, _node.getDBFolder(), logMng, AltaComponent.class);
		// _node is replaced by the result of createOrFind for its DB folder, and false is returned
		// when that result is null.
		return _node != null;
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// For example "P1 [10,20]".
		sb.append(getName()).append(" [").append(getX()).append(',').append(getY()).append(']');
		return sb.toString();
	}


	@Override
	public String getAbstract() {
		StringBuilder sb = new StringBuilder();
		// The wording depends on whether the component is an AltaEquipment; the coordinates come
		// from the graphic, not from _x and _y, e.g. "(S1) [10;20]".
		String nature = _node instanceof AltaEquipment ? ResMsgVoc.getString("VOC_EQUIPMENT") : ResMsgVoc.getString("VOC_COMPONENT");
		sb.append(CompareUtils.getTextForCompare(nature, _node.getRefPath()));
		if(getGraphic()!=null) {
			StringBuilder coords = new StringBuilder();
			if(getGraphic().getParent() instanceof AlgaSheet) coords.append('(').append(((AlgaSheet)getGraphic().getParent()).getName()).append(") ");
			coords.append('[').append(getGraphic().getX()).append(';').append(getGraphic().getY()).append(']');
			sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_COORDINATES"), coords.toString()));
		}
		return sb.toString();
	}


	private void paintLabel(Graphics g) {
		Font font = g.getFont();
		if(this._isEquipment) font = font.deriveFont(Collections.singletonMap(java.awt.font.TextAttribute.WEIGHT, java.awt.font.TextAttribute.WEIGHT_BOLD));
		String name = _name;
		// Bounds are measured with the derived font, so the bold text width is the one used for
		// centring.
		Rectangle rect = prepareTextBounds(g,font, name);
		
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		try {
			g.setColor(g.getColor());
			g.setFont(font);
			// The rectangle's x and y are the baseline start of the text.
			g.drawString(name, (int)Math.round(rect.getX()),(int)Math.round(rect.getY()));
		}
		finally{
			g.setColor(oldColor);
			g.setFont(oldFont);
		}
	}
	
	
	/**
	 * Returns the label's baseline origin, plus its text width and height, for the component's
	 * NamePosition.
	 */
	private Rectangle prepareTextBounds(Graphics g, Font f, String name) {
		FontMetrics fmetrics = g.getFontMetrics(f);
		
		int x     = _x;
		int y     = _y;
		int w     = _node.getWidth();
		int h     = _node.getHeight();
		int wtext = fmetrics.stringWidth(name);
		int htext = fmetrics.getHeight();
		
		NamePosition np = _node.getTextPosition();
		switch(np){     
			case BOTTOM: 
				// The text is centred horizontally: for w=40 and wtext=20, x moves by 10. The
				// baseline sits one text height below the bottom edge.
				x += (w-wtext)/2;
				y  = y+h+htext;
				break;
			case CENTER: 
				x += (w-wtext)/2;
				// The baseline is centred vertically, e.g. h=40 and htext=12 gives y+26.
				y += (h+htext)/2;
				break;
			case RIGHT: 
				// The text starts 3 pixels right of the box.
				x  = x + w + 3;
				y += (h+htext)/2;
				break;
			case LEFT: 
				// The text ends 3 pixels left of the box.
				x  = x - wtext - 3;
				y += (h+htext)/2;
				break;
			// TOP and any other value put the baseline 3 pixels above the box.
			default: // TOP
				x += (w-wtext)/2;
				y -= 3;
				break;
		}
		return new Rectangle(x, y, wtext, htext);
	}
	
}
