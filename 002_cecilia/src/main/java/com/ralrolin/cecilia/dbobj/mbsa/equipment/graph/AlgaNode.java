/*
 * Draws one sub-element of an equipment diagram as an icon box with its flow ports, and answers
 * hit tests and tooltips on those ports. The box size comes from the sub's node, and flow
 * coordinates are local to that node. getPoint maps a flow's point into the diagram through
 * _transform and the graphic's position, and getFlowAt maps a diagram point back the other way.
 * setLogical must be called before any size, paint, label or tooltip call, because those all read
 * _logSub. paint moves the origin to the box's top-left, applies the transform, draws the icon,
 * ports and selection corner, then restores the transform before drawing the label.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.ResMsgOcas;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

public class AlgaNode extends AlgaWithPorts {

	AltaSub _logSub = null;
	
	public AltaSub getLogical() {
		return _logSub;
	}

	/**
	 * Rejects null so that later reads of _logSub cannot fail. It also calls setGraphic(this), so
	 * the sub points back at this graphic.
	 */
	public AlgaNode setLogical(AltaSub logSub) {
		if( logSub == null ) {
			throw new NullPointerException();
		}
		this._logSub = logSub;
		_logSub.setGraphic(this);
		return this;
	}

	@Override
	public AlgaNode getCopy(boolean withDepth, CopyUtility util) {
		AlgaNode result = new AlgaNode();
		result.copy(this,withDepth,util);
		return result;
	}

	@Override
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc,withDepth,util);
		if( grfsrc instanceof AlgaNode ) {
			final AlgaNode src = (AlgaNode)grfsrc;
			// The sub is resolved through the copy utility's reference map, so the copy points at
			// whatever sub the utility mapped the source's sub to. A null mapping makes setLogical
			// throw.
			setLogical((AltaSub)util.getRef(src.getLogical()));
		}
	}

	@Override
	public int getW() {
		return _logSub.getNode().getWidth();
	}

	@Override
	public int getH() {
		return _logSub.getNode().getHeight();
	}

	@Override
	public Pt getPoint(AltaFlow flow) {
		// Example: a flow at (10,5) on a box placed at (100,200), with a transform that leaves the
		// point unchanged, yields (110,205).
		Pt pt = _transform.convertPoint(flow.getX(), flow.getY(), getW(), getH());
		pt.setX(pt.getX() + getX());
		pt.setY(pt.getY() + getY());
		return pt;
	}

	@Override
	public AltaFlow getFlowAt(int x, int y) {
		// The mouse point is first made relative to the box, then passed through the inverse
		// transform, so the flows' local coordinates can be compared directly.
		final Pt pt = _transform.convertPointInverse(x-getX(), y-getY(), getW(), getH());
		final List<AltaFlow> flows = getLogical().getNode().getFlows();
		// Walks the list backwards because paintPorts draws in ascending order, so the port drawn
		// last (on top) wins where ports overlap. LOCAL flows are skipped because they get no port
		// square.
		for( int i=flows.size()-1 ; i>=0 ; i-- ) {
			final AltaFlow flow = flows.get(i);
			if( flow.getOrientation() != AltaFlow.Orientation.LOCAL 
			 && isAround(flow.getX(), flow.getY(), pt.getX(), pt.getY()) ) {
				return flow;
			}
		}
		return null;
	}
	
	@Override
	public void paint(Graphics2D g, AlgaContext context)
	{
		AffineTransform oldTransform = g.getTransform();	
		try {
			// Puts the origin at the box's top-left corner. Example: a centre X of 150 and a width
			// of 40 gives 130.
			g.translate(getCX()-getW()/2, getCY()-getH()/2);
			_transform.prepareGraphics( g, getW()/2, getH()/2 );
			paintNode(g,context);
			if( context.isPaintingPort() ) paintPorts(g,context);
			if( isSelected() && context.isDisplay() ) paintSelectionCorner(g,context,0,0,getW(),getH());
		} finally {
			// Restored in finally so the label and any later drawing use the untransformed frame,
			// even if painting throws.
			g.setTransform(oldTransform);
		}
		// The label is drawn after the restore, so it is not affected by the node's transform.
		if( context.itsCompatiblePolicyLabel(AlgaContext.PolicyLabel.NODE) ) paintLabel(g,context);
	}

	/**
	 * 		Build the tooltip string to display when pointer is over the graphic object.  
	 * @param x :	x in parent frame.
	 * @param y :	y in parent frame.
	 * @return : Want is tooltip for x,y.
	 */
	@Override
	public String getTooltip(AltaEquipment owner, int x, int y)
	{
		final StringBuilder sb = new StringBuilder();
		// x and y are in the parent frame, which getFlowAt expects.
		AltaFlow flow = getFlowAt(x, y);
		if( flow != null ) {
			// One port
			sb.append(getLabel());
			sb.append(".").append(flow.getName());
			sb.append(" (").append(flow.getType().toLabel()).append(")");
			// For a record flow, each field counts the links that end (or start) at this flow on
			// this sub and carry either that field or no field. A link with no field is therefore
			// counted under every field.
			if( flow.isRecord() ) { // Multiple links
				sb.append(" -");
				DBRecord dbRecord = (DBRecord)flow.getType();
				for( int i=0 ; i<dbRecord.getValueCount() ; i++ ) {
					DBRecordField field = dbRecord.getFieldAt(i);
					sb.append(" \"").append(field.getName()).append("\" : ");
					int nbr = 0;
					for( AltaLink link : owner.getLinks() ) {
						if( (link.getToFlow()==flow && link.getToSub()==_logSub && (link.getToField()==null || link.getToField().equals(field)))
						 || (link.getFromFlow()==flow && link.getFromSub()==_logSub && (link.getFromField()==null || link.getFromField().equals(field))) )
							nbr++;
					}
					sb.append(nbr);
					sb.append(" ,");
				}
				// Drops the trailing comma but keeps the space before it. Two fields a and b with
				// 2 and 0 links give - "a" : 2 , "b" : 0 followed by a space. With zero fields,
				// the dash is removed instead.
				sb.deleteCharAt(sb.length()-1);
			} else {
				sb.append(" : ");
				int nbr = 0;
				for( AltaLink link : owner.getLinks() ) {
					// IN ports count links arriving at this flow and OUT ports count links leaving
					// it. Any other orientation leaves the count at 0.
					if( flow.getOrientation() == AltaFlow.Orientation.IN ) {
						if ( link.getToFlow()==flow && link.getToSub()==_logSub )
							nbr++;
					} else if ( flow.getOrientation() == AltaFlow.Orientation.OUT ) {
						if ( link.getFromFlow()==flow && link.getFromSub()==_logSub )
							nbr++;
					}
				}
				sb.append(nbr);
			}
		} else {
			// Sub only.
			if( _logSub.getNode() instanceof AltaEquipment )
				sb.append(ResMsgOcas.getString("ABBREV_EQUIPMENT")).append(" ");
			else
				sb.append(ResMsgOcas.getString("ABBREV_COMPONENT")).append(" ");
			sb.append( getLabel() );
			sb.append(" (").append(_logSub.getNode().getRefPath()).append(")");
		}
		return sb.toString();
	}

	@Override
	protected String getLabel() {
		return _logSub.getName();
	}

	@Override
	public Font getFont(AlgaContext context)
	{
		// Equipment nodes are labelled in bold; other nodes use the inherited font.
		if( _logSub.getNode() instanceof AltaEquipment)
			return context.getFont(null, Font.BOLD, -1);
		else
			return super.getFont(context);
	}
	@Override
	protected Color getColor(AlgaContext context) {
		if( isSelected() )
			return context.getColorSelect(isLocked());
		else
			return context.getDefaultColor();
	}

	private DBIconRenderer getIcon(AlgaContext context) {
		return context.getIconSub(_logSub);
	}

	private void paintNode(Graphics2D g, AlgaContext context) {
		final int w = getW();
		final int h = getH();
		final DBIconRenderer dbIcon = getIcon(context);
		// The icon fills the whole box at the origin that paint has already translated.
		dbIcon.paint(g, 0, 0, w, h);
	}

	private void paintPorts(Graphics2D g, AlgaContext context) {
		// Draw Ports
		final List<AltaFlow> flows = _logSub.getNode().getFlows();
		// Each port is a 6 by 6 square centred on the flow's local point. An IN port gets a white
		// fill and an outline (hollow), while an OUT port is filled and outlined. Both are red
		// when the flow is selected and black otherwise.
		if( !flows.isEmpty() ) {
			final Color oldColor = g.getColor();
			for( int i=0 ; i<flows.size() ; i++ ) {
				final AltaFlow flow = flows.get(i);
				if( flow.getOrientation() != AltaFlow.Orientation.LOCAL ) {
					if( flow.getOrientation() == AltaFlow.Orientation.IN ) {
						g.setColor(Color.white);
						g.fillRect(flow.getX()-3, flow.getY()-3, 6, 6);
					}
					if( flow.isSelected() )
						g.setColor(Color.red);
					else
						g.setColor(Color.black);
					if( flow.getOrientation() == AltaFlow.Orientation.OUT ) {
						g.fillRect(flow.getX()-3, flow.getY()-3, 6, 6);
						g.drawRect(flow.getX()-3, flow.getY()-3, 6, 6);
					} else {
						g.drawRect(flow.getX()-3, flow.getY()-3, 6, 6);						
					}
				}
			}
			g.setColor(oldColor);
		}
	}

	@Override
	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
		// Returns false when the sub has lost its node. getW, getH and painting all need that
		// node.
		if( _logSub.getNode() == null )
			return false;
		return true;
	}
}
