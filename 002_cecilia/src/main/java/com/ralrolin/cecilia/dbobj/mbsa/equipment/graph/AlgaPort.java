/*
 * Draws one of the equipment's own flows as a fixed 34 by 14 rectangle with a single connector
 * square at the middle of its right edge, and answers hit tests and tooltips for it. getPoint maps
 * the connector's local point (WIDTH, HEIGHT/2) through _transform and offsets it by the graphic's
 * position; getFlowAt maps a point back the other way. Tooltip counts only look at links with no
 * sub on that end. Orientation is mirrored compared with a node: an OUT port counts links arriving
 * at it and an IN port counts links leaving it. Painting follows the same mirror: IN squares are
 * filled and OUT squares are hollow.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

public class AlgaPort extends AlgaWithPorts {
	
	private static final int WIDTH  = 34;
	private static final int HEIGHT = 14;
	
	AltaFlow _flow;
	boolean _automaticLocation = false;
	
	public AltaFlow getFlow() {
		return _flow;
	}
	
	/**
	 * Rejects null, because the label, tooltip, colour and painting all read _flow.
	 */
	public AlgaPort setFlow(AltaFlow flow) {
		if( flow == null )
			throw new NullPointerException();
		this._flow = flow;
		return this;
	}
	
	public boolean isAutomaticPosition() {
		return _automaticLocation;
	}

	public AlgaPort setAutomaticPosition(boolean auto) {
		this._automaticLocation = auto;
		return this;
	}
	
	@Override
	public AlgaPort getCopy(boolean withDepth, CopyUtility util) {
		AlgaPort result = new AlgaPort();
		result.copy(this,withDepth,util);
		// Records the source-to-copy mapping so later copies that resolve this port through getRef
		// receive the copy.
		util.setRef(this, result);
		return result;
	}

	@Override
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc,withDepth,util);
		if( grfsrc instanceof AlgaPort ) {
			final AlgaPort src = (AlgaPort)grfsrc;
			// The flow is resolved through the copy utility's map; a null result makes setFlow
			// throw.
			setFlow((AltaFlow)util.getRef(src.getFlow()));
			setAutomaticPosition(src.isAutomaticPosition());
		}
	}

	@Override
	public int getW() {
		return WIDTH;
	}

	@Override
	public int getH() {
		return HEIGHT;
	}

	@Override
	public Pt getPoint(AltaFlow flow) {
		// Example: with a transform that leaves the point unchanged and the port at (100,50), the
		// connector lies at (134,57).
		Pt pt = _transform.convertPoint(WIDTH, HEIGHT/2, getW(), getH());
		pt.setX(pt.getX() + getX());
		pt.setY(pt.getY() + getY());
		return pt;
	}

	@Override
	public AltaFlow getFlowAt(int x, int y) {
		final Pt pt = _transform.convertPointInverse(x-getX(), y-getY(), getW(), getH());
		// Only the single connector point is hit-tested; the rest of the rectangle returns null.
		if( isAround(WIDTH, HEIGHT/2, pt.getX(), pt.getY()) )
			return _flow;
		else
			return null;
	}

	@Override
	public String getTooltip(AltaEquipment owner, int x, int y) {
		StringBuilder sb = new StringBuilder();
		sb.append(getLabel()).append(" (").append(_flow.getType().toLabel()).append(")");
		if( _flow.isRecord() ) { // Multiple links
			int nbr;
			sb.append(" -");
			DBRecord dbRecord = (DBRecord)_flow.getType();
			for( int i=0 ; i<dbRecord.getValueCount() ; i++ ) {
				DBRecordField field = dbRecord.getFieldAt(i);
				sb.append(" \"").append(field.getName()).append("\" : ");
				nbr = 0;
				for( AltaLink link : owner.getLinks() ) {
					// An OUT port counts links whose target is this flow with no sub, and an IN
					// port counts links whose source is this flow with no sub. A link with no
					// field counts under every field.
					if( _flow.getOrientation() ==  AltaFlow.Orientation.OUT ) {
						if ( link.getToFlow()==_flow && link.getToSub()==null && (link.getToField()==null || link.getToField().equals(field)))
							nbr++;
					} else if( _flow.getOrientation() ==  AltaFlow.Orientation.IN ) {
						if ( link.getFromFlow()==_flow && link.getFromSub()==null && (link.getFromField()==null || link.getFromField().equals(field)))
							nbr++;
					}
				}
				sb.append(nbr);
				sb.append(" ,");
			}
			// Removes the final comma. With zero fields, it removes the dash instead.
			sb.deleteCharAt(sb.length()-1);
		} else {
			sb.append(" : ");
			int nbr = 0;
			for( AltaLink link : owner.getLinks() ) {
				// The same mirrored rule as for records, without the per-field filter.
				if( _flow.getOrientation() ==  AltaFlow.Orientation.OUT ) {
					if ( link.getToFlow()==_flow && link.getToSub()==null )
						nbr++;
				} else if( _flow.getOrientation() ==  AltaFlow.Orientation.IN ) {
					if ( link.getFromFlow()==_flow && link.getFromSub()==null )
						nbr++;
				}
			}
			sb.append(nbr);
		}
		return sb.toString();
	}

	@Override
	protected String getLabel() {
		return _flow.getName();
	}
	
	@Override
	protected Color getColor(AlgaContext context) {
		// The colour depends on the flow and on the selection and lock state.
		return context.getColorFlow(_flow,isSelected(),isLocked());
	}

	@Override
	public void paint(Graphics2D g, AlgaContext context)
	{
		AffineTransform oldTransform = g.getTransform();	
		try {
			// Same setup as a node: the origin goes to the top-left corner, the transform is
			// applied, and both are restored in finally before the label is drawn.
			g.translate(getCX()-getW()/2, getCY()-getH()/2);
			_transform.prepareGraphics( g, getW()/2, getH()/2 );
			paintNode(g,context);
			if( context.isPaintingPort() ) paintPorts(g,context);
			if( isSelected() && context.isDisplay() ) paintSelectionCorner(g,context,0,0,getW(),getH());
		} finally {
			g.setTransform(oldTransform);
		}
		if( context.itsCompatiblePolicyLabel(AlgaContext.PolicyLabel.NODE) ) paintLabel(g,context);
	}

	private void paintNode(Graphics2D g, AlgaContext context)
	{
		final Color oldColor = g.getColor();
		try {
			// The previous colour is restored in finally so later drawing keeps its own colour.
			g.setColor(getColor(context));
			g.drawRect(0, 0, getW(), getH() );
		} finally {
			g.setColor(oldColor);
		}
	}

	private void paintPorts(Graphics2D g, AlgaContext context)
	{
		// Draw Ports
		final Color oldColor = g.getColor();
		AltaFlow flow=_flow;
		// The connector square covers (31,4) to (37,10), centred on (34,7). The white fill clears
		// the rectangle's edge beneath it so the OUT square appears hollow.
		if( flow.getOrientation() == AltaFlow.Orientation.OUT ) { // Fill white space
			g.setColor(Color.white);
			g.fillRect(WIDTH-3, HEIGHT/2-3, 6, 6);
		}
		if( flow.isSelected() )
			g.setColor(Color.red);
		else
			g.setColor(Color.black);
		// IN connectors are filled and outlined, which is the reverse of what AlgaNode draws for
		// its ports.
		if( flow.getOrientation() == AltaFlow.Orientation.IN ) {
			g.fillRect(WIDTH-3, HEIGHT/2-3, 6, 6);
			g.drawRect(WIDTH-3, HEIGHT/2-3, 6, 6);
		} else {
			g.drawRect(WIDTH-3, HEIGHT/2-3, 6, 6);						
		}
		g.setColor(oldColor);
	}
}
