/*
 * Shows a stored icon as an IMAGE form, scaled to the element's width and height. setDBIcon sizes
 * the element to the icon's natural size, and paint follows the same translate-and-transform steps
 * as the parent but draws pixels in place of an outline. update swaps the icon for the record that
 * DBWrap.createOrFind returns for its folder before the parent update runs.
 */
package com.ralrolin.cecilia.dbobj.mbsa.equipment.graph;

import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;
import com.ralrolin.cecilia.lib.util.CopyUtility;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class AlgaImage extends AlgaForm {


	DBIcon _dbIcon;

	public AlgaImage() {
		super(Type.IMAGE);
	}

	public DBIcon getDBIcon() {
		return _dbIcon;
	}

	public AlgaImage setDBIcon(DBIcon dbIcon) {
		_dbIcon = dbIcon;
		// The icon is read at once, so the argument must not be null.
		ImageIcon icon = _dbIcon.getImage();
		setW(icon.getIconWidth());
		setH(icon.getIconHeight());
		return this;
	}

	@Override
	public AlgaImage getCopy(boolean withDepth, CopyUtility util) {
		AlgaImage result = new AlgaImage();
		result.copy(this, withDepth, util);
		return result;
	}

	@Override
	protected void copy(AlgaGraph grfsrc, boolean withDepth, CopyUtility util) {
		super.copy(grfsrc, withDepth, util);
		if (grfsrc instanceof AlgaImage) {
			AlgaImage src = (AlgaImage) grfsrc;
			// Both elements end up holding the same DBIcon object.
			_dbIcon = src._dbIcon;
		}
	}

	@Override
	public String getTooltip(AltaEquipment owner, int x, int y) {
		return "[Icon]:" + _dbIcon.getRefPath();
	}

	@Override
	public void paint(Graphics2D g, AlgaContext context) {
		// Without an icon nothing is drawn, not even the selection corners.
		if (_dbIcon == null) {
			return;
		}
		final AffineTransform oldTransform = g.getTransform();
		try {
			g.translate(getCX() - getW() / 2, getCY() - getH() / 2);
			_transform.prepareGraphics(g, getW() / 2, getH() / 2);
			paintImage(g, context);
			if (isSelected() && context.isDisplay()) {
				paintSelectionCorner(g, context, 0, 0, getW(), getH());
			}
		} finally {
			g.setTransform(oldTransform);
		}
	}

	private void paintImage(Graphics2D g, AlgaContext context) {
		Graphics2D g2D = null;
		try {
			ImageIcon icon = _dbIcon.getImage();

			// The icon is first rendered at its natural size into an ARGB buffer, then drawn
			// stretched to w by h: a 32 by 32 icon in a 64 by 48 element is doubled in width and
			// grows by half in height.
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			g2D = image.createGraphics();
			g2D.drawImage(icon.getImage(), 0, 0, icon.getIconWidth(), icon.getIconHeight(), null);
			g.drawImage(image, 0, 0, getW(), getH(), null);

		} finally {
			if (g2D != null) {
				// The buffer's graphics is released even when drawing fails.
				g2D.dispose();
			}
		}
	}

	@Override
	public boolean update(CECFactory daoFactory, DBLogs.DBLogsManager logMng) {
		// Replaces the reference with the record found or created for the icon's folder; when none
		// comes back, the update stops and reports false.
		_dbIcon = (DBIcon) DBWrap.createOrFind(daoFactory, _dbIcon.getDBFolder(), logMng, DBIcon.class);
		if (_dbIcon == null) {
			return false;
		}
		return super.update(daoFactory, logMng);
	}
}
