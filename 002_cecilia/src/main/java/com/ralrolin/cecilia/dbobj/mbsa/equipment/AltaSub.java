package com.ralrolin.cecilia.dbobj.mbsa.equipment;

import com.ralrolin.cecilia.core.ResMsgVoc;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.component.AltaComponent;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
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
import java.util.Collections;
import java.util.List;

/**
 * Component referenced in a parent
 */
public class AltaSub extends AltaObjWithName {

	AltaComponent _node;
	AlgaNode _graphic;
	int _x;
	int _y;
	boolean _isEquipment;
	
	/**
	 * create a new sub-component on a parent
	 * @param node base of the renderer
	 * @param name of this component in parent context
	 */
	public AltaSub(AltaComponent node,String name) {
		super(name);
		_node=node;
		_graphic=null;
		_y=_x=0;
	}

	// ************************************************
	// Tests and modifications
	// ************************************************
	@Override
	public boolean equals(Object obj) {
		if(obj==null) {
			return false;
		}
		if(obj==this) {
			return true;
		}
		if(!(obj instanceof AltaSub)) {
			return false;
		}
		AltaSub other=(AltaSub)obj;
		if(!getNode().equals(other.getNode())) {
			return false;
		}
		if(!getName().equals(other.getName())) {
			return false;
		}
		if(getX()!=other.getX()){
			return false;
		}
		if(getY()!=other.getY()){
			return false;
		}
		return true;
	}
	

	@Override
	public int hashCode() {
		// This uses the same fields as equals, so equal subs always share a hash code.
		int hash=_node.hashCode();
		hash=hash*3+_name.hashCode();
		hash=hash*5+_x;
		hash=hash*7+_y;
		return hash;
	}



	/**
	 * @return the node position X
	 */
	public int getX() {
		return _x;
	}
	/**
	 * @return the node position Y
	 */
	public int getY() {
		return _y;
	}

	/**
	 * @param x set position X
	 */
	public AltaSub setX(int x) {
		_x=x;
		return this;
	}
	/**
	 * @param y set position Y
	 */
	public AltaSub setY(int y) {
		_y=y;
		return this;
	}
	/**
	 * @return the Component referenced by this sub-Component
	 */
	public AltaComponent getNode() {
		return _node;
	}
	/**
	 * @return the name
	 */
	@Override
	public String getName() {
		return _name;
	}
	/**
	 * @param name you want for this component in this context
	 * @return this for renaming
	 */
	@Override
	public AltaSub setName(String name) {
		_name=name;
		return this;
	}

	/**
	 * Set this component to be an equipment
	 * @param isEquipement
	 */
	public void setEquipment(boolean isEquipement) {
		_isEquipment=isEquipement;
	}

	/**
	 * @return the display graphic parameters
	 */
	public AlgaNode getGraphic() {
		return _graphic;
	}

	/**
	 * @param graphic the graphic display for this component
	 * @return this for one line set and modifications
	 */
	public AltaSub setGraphic(AlgaNode graphic) {
		_graphic = graphic;
		return this;
	}


	// ************************************************
	// Visualisation in diagram
	// ************************************************

	public void paint(Graphics g) {
		Color oldColor = g.getColor();
		DBIconRenderer dbIconRenderer = _node.getIconRenderer();
		dbIconRenderer.paint((Graphics2D) g, _x,_y,_node.getWidth(),_node.getHeight());
		List<AltaFlow> flows = _node.getFlows();
		if (!flows.isEmpty()){
			for(int i=0; i < flows.size(); i++){
				AltaFlow flow = flows.get(i);
				// LOCAL flows get no port marker; IN markers are filled white, then outlined.
				if(flow.getOrientation()!=AltaFlow.Orientation.LOCAL) {
					if(flow.getOrientation()==AltaFlow.Orientation.IN){
						g.setColor(Color.white);
						// The marker is a 6x6 square centred on the flow point, so it runs from -3
						// to +3 around it.
						g.fillRect(_x+flow.getX() - 3, _y+flow.getY() - 3, 6, 6);
					}
					if(flow.isSelected()) {
						g.setColor(Color.red);
					}else {
						g.setColor(Color.black);
					}
					// OUT markers are filled in the current colour, red when selected and black
					// otherwise; IN markers keep only their outline.
					if(flow.getOrientation()==AltaFlow.Orientation.OUT) {
						g.drawRect(_x+flow.getX() - 3, _y+flow.getY() - 3, 6, 6);
						g.fillRect(_x+flow.getX() - 3, _y+flow.getY() - 3, 6, 6);
					}else {
						g.drawRect(_x+flow.getX() - 3, _y+flow.getY() - 3, 6, 6);
					}
					
				}
			}
		}
		
		// The colour is restored before the label is drawn, so the label uses the caller's colour.
		g.setColor(oldColor);
		paintLabel(g);
	}

	// ************************************************
	// duplication relatives methods
	// ************************************************
	@Override
	public AltaSub getCopy() {
		AltaSub comp=new AltaSub(_node, _name);
		comp.copy(this);
		return comp;
	}

	/**
	 * The copy is recorded in util so links and graphs copied later can find it with getRef.
	 */
	public AltaSub getCopy(CopyUtility util) {
		AltaSub comp=new AltaSub(_node, _name);
		comp.copy(this);
		util.setRef(this, comp);
		return comp;
	}
	/**
	 * copy only informations, not links
	 * @param src
	 */
	protected void copy(AltaSub src) {
		_x=src._x;
		_y=src._y;
	}

	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
		// The node is swapped for the instance that daoFactory finds or creates for the same
		// folder, and false means none was found.
		_node=(AltaComponent)DBWrap.createOrFind(daoFactory, _node.getDBFolder(), logMng, AltaComponent.class);
		return _node!=null;
	}

	// ************************************************
	// Description
	// ************************************************
	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		sb.append(getName());
		sb.append(" [").append(getX()).append(',').append(getY()).append(']');
		return sb.toString();
	}
	@Override
	public String getAbstract() {
		StringBuilder sb=new StringBuilder();
		//** get the component nature and path, then its coordinates
		String nature=_node instanceof AltaEquipment?ResMsgVoc.getString("VOC_EQUIPMENT"):ResMsgVoc.getString("VOC_COMPONENT");
		sb.append(CompareUtils.getTextForCompare(nature,_node.getRefPath()));
		if(this.getGraphic()!=null){
			StringBuilder coords=new StringBuilder();
			if(this.getGraphic().getParent() instanceof AlgaSheet){
				coords.append('(').append(((AlgaSheet)this.getGraphic().getParent()).getName()).append(") ");								
			}
			coords.append('[');
			coords.append(this.getGraphic().getX()).append(';').append(getGraphic().getY());
			coords.append(']');
			sb.append(CompareUtils.getTextForCompare(ResMsgVoc.getString("VOC_COORDINATES"), coords.toString()));
		}
		return sb.toString();
	}
	// ************************************************
	// Internal graphic methods
	// ************************************************


	/**
	 * Paint the text associate to the node depends on the requested position
	 * @param g 2D Graphic object
	 */
	private void paintLabel(Graphics g) {
		if (_node.getTextPosition()==NamePosition.NONE) {
			return;
		}
		Font font = g.getFont();
		// Equipment labels are drawn in bold.
		if (_isEquipment){
			font=font.deriveFont(Collections.singletonMap(TextAttribute.WEIGHT,TextAttribute.WEIGHT_BOLD));
		}
		String name=_name;
		Rectangle rect = prepareTextBounds(g,font,name);
		Font oldFont = g.getFont();
		Color oldColor = g.getColor();
		try {
			g.setColor(g.getColor());
			g.setFont(font);
			g.drawString(name,(int)Math.round(rect.getX()),(int)Math.round(rect.getY()));
		}
		finally {
			g.setColor(oldColor);
			g.setFont(oldFont);
		}
	}
	/**
	 * @param name  
	 * @param g
	 * @return the prepare text bound object
	 */
	private Rectangle prepareTextBounds(Graphics g, Font f, String name) {
		FontMetrics fmetrics = g.getFontMetrics(f);
		int x=_x;
		int y=_y;
		int w=_node.getWidth();
		int h=_node.getHeight();
		int wtext = fmetrics.stringWidth(name);
		int htext = fmetrics.getHeight();  		
		NamePosition np = _node.getTextPosition();
		switch (np) {
		case BOTTOM -> {
			x = x + (w - wtext)/2;
			y = y + h + htext;
		}
		// paintLabel returns before reaching here for NONE; it gives an empty box at the node
		// centre.
		case NONE -> {
			htext = wtext = 0;
			x = getX()+w/2;
			y = getY()+h/2;
		}
	    case CENTER -> {
			x = x + (w - wtext)/2;
			y = y + (h + htext)/2;
		}
	    case RIGHT -> {
			x = x + w + 3;
			y = y + (h + htext)/2;
		}
	    case LEFT -> {
			x = x - wtext - 3;
			y = y + (h + htext)/2;
		}
	    // The default case puts the text baseline 3 pixels above the node, centred horizontally.
	    default -> {
			x = x + (w - wtext)/2;
			y = y - 3;
		}
		}
		return new Rectangle(x,y,wtext,htext);
	}
	

	
}
