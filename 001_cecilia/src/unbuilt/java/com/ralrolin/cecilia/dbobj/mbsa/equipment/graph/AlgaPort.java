/*
 * Draws a 34 by 14 box standing for a single flow, with its connection anchor at the middle of the
 * right edge, (34,7) in local coordinates. _transform maps that anchor to and from sheet
 * coordinates, so getPoint and getFlowAt agree on where links attach. Painting translates from the
 * center to the top-left corner and rotates about the middle before drawing the box, the port
 * marker and the selection corners. It then restores the transform before drawing the label. The
 * tooltip counts the owner's links that reach this flow, per record field when the flow is a
 * record.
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

public class AlgaPort extends AlgaWithPorts
	{
	private static final int	WIDTH		= 34;
	private static final int	HEIGHT		= 14;

	AltaFlow			_flow;
	boolean				_automaticLocation;

	public AlgaPort ()
		{
		_automaticLocation = false;
		}

	public AltaFlow getFlow ()
		{
		return (_flow);
		}

	public AlgaPort setFlow (AltaFlow flow)
		{
		if (flow == null)
			throw (new NullPointerException());
		_flow = flow;

		return (this);
		}

	public boolean isAutomaticPosition ()
		{
		return (_automaticLocation);
		}

	public AlgaPort setAutomaticPosition (boolean auto)
		{
		_automaticLocation = auto;
		return (this);
		}

	@Override
	public AlgaPort getCopy (boolean withDepth, CopyUtility util)
		{
		AlgaPort result = new AlgaPort();
		result.copy(this, withDepth, util);

		// Registers the source-to-copy mapping so copies made later can resolve references to this
		// port through util.
		util.setRef(this, result);

		return (result);
		}

	@Override
	protected void copy (AlgaGraph grfsrc, boolean withDepth, CopyUtility util)
		{
		super.copy(grfsrc, withDepth, util);

		if (grfsrc instanceof AlgaPort)
			{
			AlgaPort src = (AlgaPort) grfsrc;

			// The flow is mapped through util; setFlow throws NullPointerException if that lookup
			// gives null.
			setFlow((AltaFlow) util.getRef(src.getFlow()));
			setAutomaticPosition(src.isAutomaticPosition());
			}

		}

	// ============= COMPUTE =================================

	@Override
	public int getW ()
		{
		return (WIDTH);
		}

	@Override
	public int getH ()
		{
		return (HEIGHT);
		}

	@Override
	public Pt getPoint (AltaFlow flow)
		{
		// Anchor (34,7) is converted by the transform, then shifted by the port's position.
		Pt pt = _transform.convertPoint(WIDTH, HEIGHT / 2, getW(), getH());
		pt.setX(pt.getX() + getX());
		pt.setY(pt.getY() + getY());

		return (pt);
		}

	@Override
	public AltaFlow getFlowAt (int x, int y)
		{
		// Inverse of getPoint: sheet coordinates go back to local ones, and only a hit near (34,7)
		// returns the flow.
		Pt pt = _transform.convertPointInverse(x - getX(), y - getY(), getW(), getH());

		if (isAround(WIDTH, HEIGHT / 2, pt.getX(), pt.getY()))
			return (_flow);
		else
			return (null);
		}

	// ---------------------------

	@Override
	public String getTooltip (AltaEquipment owner, int x, int y)
		{
		StringBuilder sb = new StringBuilder();

		sb.append(getLabel()).append(" (").append(_flow.getType().toLabel()).append(")");

		if (_flow.isRecord())
			{
			sb.append(" -");
			DBRecord dbRecord = (DBRecord) _flow.getType(); // not null

			for (int i = 0; i < dbRecord.getValueCount(); i++)
				{
				DBRecordField field = dbRecord.getFieldAt(i);
				sb.append(" \"").append(field.getName()).append("\" : ");

				// TODO à mutualiser
				int nbr = 0;
				// An OUT flow counts links ending at it and an IN flow counts links starting from
				// it, in both cases only links without a sub; a link with no field counts for
				// every field.
				for (AltaLink link : owner.getLinks())
					{
					if (_flow.getOrientation() == AltaFlow.Orientation.OUT)
						{
						if (link.getToFlow() == _flow && link.getToSub() == null)
							{
							if (link.getToField() == null || link.getToField().equals(field))
								nbr++;
							}
						}
					else if (_flow.getOrientation() == AltaFlow.Orientation.IN)
						{
						if (link.getFromFlow() == _flow && link.getFromSub() == null)
							{
							if (link.getFromField() == null || link.getFromField().equals(field))
								nbr++;
							}
						}
					}
				sb.append(nbr);
				sb.append(" ,");
				}
			// Drops the last comma, leaving entries such as "a" : 2 ,"b" : 0 followed by a space.
			sb.deleteCharAt(sb.length() - 1);
			}
		else
			{
			sb.append(" : ");

			// TODO à mutualiser
			int nbr = 0;
			for (AltaLink link : owner.getLinks())
				{
				if (_flow.getOrientation() == AltaFlow.Orientation.OUT)
					{
					if (link.getToFlow() == _flow && link.getToSub() == null)
						nbr++;
					}
				else if (_flow.getOrientation() == AltaFlow.Orientation.IN)
					{
					if (link.getFromFlow() == _flow && link.getFromSub() == null)
						nbr++;
					}
				}
			sb.append(nbr);
			}

		return (sb.toString());
		}

	@Override
	protected String getLabel ()
		{
		return (_flow.getName());
		}

	@Override
	protected Color getColor (AlgaContext context)
		{
		return (context.getColorFlow(_flow, isSelected(), isLocked()));
		}

	// === PAINT ============================================

	@Override
	public void paint (Graphics2D g, AlgaContext context)
		{
		AffineTransform oldTransform = g.getTransform();
		try
			{
			// Moves the origin from the center given by getCX and getCY to the box's top-left
			// corner.
			g.translate(getCX() - getW() / 2, getCY() - getH() / 2);   // translate from mid to left-top corner
			_transform.prepareGraphics(g, getW() / 2, getH() / 2);   // rotate around mid, getOrientation is relative

			// modification du trait pour la selection se fait dans ->paintSelect
			paintNode(g, context);

			if (context.isPaintingPort())
				paintPorts(g, context);

			if (isSelected() && context.isDisplay())
				paintSelectionCorner(g, context, 0, 0, getW(), getH());
			}
		finally
			{
			g.setTransform(oldTransform);
			}

		// The label is drawn after the transform is restored, so it does not rotate with the box.
		if (context.itsCompatiblePolicyLabel(AlgaContext.PolicyLabel.NODE))
			paintLabel(g, context);
		}

	// --------------------------------------

	private void paintNode (Graphics2D g, AlgaContext context)
		{
		Color oldColor = g.getColor();

		try
			{
			g.setColor(getColor(context));
			g.drawRect(0, 0, getW(), getH());
			}
		finally
			{
			g.setColor(oldColor);
			}
		}

	private void paintPorts (Graphics2D g, AlgaContext context)
		{
		Color oldColor = g.getColor();

		AltaFlow flow = _flow;
		if (flow.isSelected())
			g.setColor(Color.red);
		else
			g.setColor(Color.black);

		// The 6x6 marker at (31,4) is centered on the anchor (34,7): filled for IN flows, outlined
		// otherwise.
		if (flow.getOrientation() == AltaFlow.Orientation.IN)
			g.fillRect(31, 4, 6, 6);
		else
			g.drawRect(31, 4, 6, 6);

		g.setColor(oldColor);
		}

	}
