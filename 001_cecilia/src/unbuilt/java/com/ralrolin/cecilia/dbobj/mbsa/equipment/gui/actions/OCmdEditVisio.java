package com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.actions;

import com.ralrolin.cecilia.core.swing.JOptionCecilia;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaForm;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGraph;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaGroup;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaImage;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaLine;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaPolygone;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaSheet;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaText;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.gui.AltaContentEditPanel;
import com.ralrolin.cecilia.main.cecilia.CeciliaAppl;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Undoable command that edits the visual properties of every selected, unlocked graphic on visible
 * sheets through one dialog, and can restore each graphic's own values.
 */
public class OCmdEditVisio extends OCCmd {

	/**
	 * Sentinel values kept in the property fields: UNDEF means no value was given, NaV means the
	 * combined graphics hold different values. Both are negative, so the ">= 0" tests in affect
	 * treat them as "leave unchanged".
	 */
	public static final int UNDEF = -3;
	public static final int NaV = -2;

	private enum TypeVisio {
		GROUP, LINE, POLYGONE, TEXT, ICON, FORM
	}

	/**
	 * Snapshot of one graphic's editable properties. Integer fields hold UNDEF or NaV, 0/1 for
	 * flags, RGB ints for colours, and ordinals for alignments.
	 */
	private static class GrfProps {
		AlgaGraph _grf;
		TypeVisio _type;
		int x, y, w, h, ccf, cf, ccb, cb, ab, ae, fb, fi, fs, ah, av;
		boolean bDiffText;
		String text;
		boolean bDiffIcon;
		DBIcon dbIcon;

		// Constructeur global
		GrfProps() {
			// Every field starts as UNDEF so that fields a graphic type does not support never
			// take part in combine or affect.
			w = y = x = UNDEF;
			h = UNDEF;
			cb = ccb = UNDEF;
			cf = ccf = UNDEF;
			ae = ab = UNDEF;
			av = ah = UNDEF;
			fs = fi = fb = UNDEF;
			bDiffText = false;
			text = null;
			bDiffIcon = false;
			dbIcon = null;
		}

		/**
		 * Captures the current values of grf; these are the values that undo restores through
		 * affect(null).
		 */
		GrfProps(AlgaGraph grf) {
			this();
			_grf = grf;

			// Valeurs exclusives par classe des graphiques
			if (grf instanceof AlgaGroup) {
				_type = TypeVisio.GROUP;
				x = grf.getX();
				y = grf.getY();
				// pas d'autres modifications possibles
				return;
			}

			// Valeurs exclusives par classe des AlgaForm
			if (grf instanceof AlgaForm) {
				// AlgaImage is tested inside the AlgaForm branch, so the type is first set to FORM
				// and then narrowed to ICON or TEXT.
				_type = TypeVisio.FORM;
				x = grf.getX();
				y = grf.getY();
				w = ((AlgaForm) grf).getWUser();
				h = ((AlgaForm) grf).getHUser();

				// Valeurs exclusives par classe des AlgaImage
				if (grf instanceof AlgaImage) {
					// Images record only position, size and icon. Their colour fields stay UNDEF.
					_type = TypeVisio.ICON;
					dbIcon = ((AlgaImage) grf).getDBIcon();
					return;
				}

				// Valeurs pour AlgaForm++
				ccf = 0;
				cf = grf.getForeground().getRGB();
				ccb = grf.isOpaque() ? 1 : 0;
				cb = grf.getBackground().getRGB();

				// Valeurs exclusives par classe des AlgaText
				if (grf instanceof AlgaText) {
					_type = TypeVisio.TEXT;
					AlgaText gText = (AlgaText) grf;
					fs = gText.getFontSize();
					fb = gText.isFontBold() ? 1 : 0;
					fi = gText.isFontItalic() ? 1 : 0;
					ah = gText.getHorizontalAlignement().ordinal();
					av = gText.getVerticalAlignement().ordinal();
					text = gText.getText();
				}
				return;
			}

			// Valeurs exclusives par classe des AlgaLine
			if (grf instanceof AlgaLine) {
				_type = TypeVisio.LINE;
				ccf = 0;
				cf = grf.getForeground().getRGB();
				ab = ((AlgaLine) grf).isArrowBegin() ? 1 : 0;
				ae = ((AlgaLine) grf).isArrowEnd() ? 1 : 0;
				return;
			}

			// Valeurs exclusives par classe des AlgaPolygone
			if (grf instanceof AlgaPolygone) {
				_type = TypeVisio.POLYGONE;
				ccf = 0;
				cf = grf.getForeground().getRGB();
				ccb = grf.isOpaque() ? 1 : 0;
				cb = grf.getBackground().getRGB();
			}
		}

		/**
		 * Combine deux valeurs (integer).
		 * 
		 * @param ref
		 *            Valeur référence (peut être une valeur spécifique)
		 * @param add
		 *            Valeur supplémentaire
		 * @return Nouvelle valeur référence, valeur spécifique.
		 */
		private int combine(int ref, int add) {
			// Merge rule: UNDEF on either side gives the other value, NaV is sticky, and unequal
			// values give NaV. Example: combining 5, then 5, then 7 gives 5, then 5, then NaV.
			if (add == UNDEF) {
				return ref;
			}
			switch (ref) {
			case UNDEF:
				// sans valeur, prend la valeur supplémentaire
				return add;
			case NaV:
				// doit rester ainsi
				return ref;
			}

			// avec une valeur
			if (ref != add) {
				return NaV;
			}
			return ref;
		}

		/**
		 * Combine deux objets de propriétés spécifiques.
		 * 
		 * @param other
		 *            Objet de propriétés spécifiques supplémentaire.
		 */
		void combine(GrfProps other) {
			x = combine(x, other.x);
			y = combine(y, other.y);
			w = combine(w, other.w);
			h = combine(h, other.h);

			ccf = combine(ccf, other.ccf);
			cf = combine(cf, other.cf);
			ccb = combine(ccb, other.ccb);
			cb = combine(cb, other.cb);

			ab = combine(ab, other.ab);
			ae = combine(ae, other.ae);

			fb = combine(fb, other.fb);
			fi = combine(fi, other.fi);
			fs = combine(fs, other.fs);
			ah = combine(ah, other.ah);
			av = combine(av, other.av);

			// Text and icon are not merged with combine. The first non-null value is kept, and a
			// later differing value only raises a flag. A null from a graphic with no text also
			// raises bDiffText once text is set.
			if (text == null) {
				text = other.text;
			} else if (!bDiffText && !text.equals(other.text)) {
				bDiffText = true;
			}

			if (dbIcon == null) {
				dbIcon = other.dbIcon;
			} else if (!bDiffIcon && !dbIcon.equals(other.dbIcon)) {
				bDiffIcon = true;
			}
		}

		/**
		 * Applies props to the graphic captured at construction. Passing null re-applies this
		 * object's own snapshot, which is how undo works. Negative fields are skipped.
		 */
		public void affect( GrfProps props ) {

			if( props == null ) {
				props = this;
			}

			// Cas d'un graphique groupement
			AlgaGraph grf = _grf;
			if( grf instanceof AlgaGroup ) {
				if( props.x >= 0 ) {
					grf.setX( props.x );
				}
				if( props.y >= 0 ) {
					grf.setY( props.y );
				}
				// pas d'autres modifications possibles
				
			} else if( grf instanceof AlgaForm ) {
				AlgaForm form = (AlgaForm) grf;
				// Si c'est une image, passe le paramètre icône.
				if( grf instanceof AlgaImage ) {
					if( props.dbIcon != null ) {
						((AlgaImage) grf).setDBIcon( props.dbIcon);
					}
					
				} else {
					// Sinon, gère les propriétés de couleurs et de texte
					
					// Gestion de l'aspect couleur
					if( props.ccf >= 0 ) {
						grf.setForeground( new Color( props.cf ) );
					}
					// The switch applies the background state: NaV (mixed opacity) sets only the
					// colour and leaves each graphic's opacity as it is, 0 clears opacity, and 1
					// sets opacity and colour. UNDEF falls to default and changes nothing.
					switch( props.ccb ) {
					case NaV:
						grf.setBackground( new Color( props.cb) );
						break;
					case 0:
						grf.setOpaque( false );
						break;
					case 1:
						grf.setOpaque( true );
						grf.setBackground( new Color( props.cb) );
						break;
					default:
					}

					// Gestion de l'aspect texte
					if( grf instanceof AlgaText ) {
						AlgaText gText = (AlgaText) grf;
						if( props.fs >= 0 || props.fb >= 0 || props.fi >= 0 ) {
							gText.setFont( props.fs >= 0 ? props.fs : gText.getFontSize(),
									props.fb >= 0 ? props.fb != 0 : gText.isFontBold(),
									props.fi >= 0 ? props.fi != 0 : gText.isFontItalic() );
						}
						if( props.ah >= 0 ) {
							// ah and av must be valid ordinals of the alignment enums; values()
							// indexes directly, so a value out of range throws.
							gText.setHorizontalAlignement( AlgaText.HAlignement.values()[ props.ah ] );
						}
						if( props.av >= 0 ) {
							gText.setVerticalAlignement( AlgaText.VAlignement.values()[ props.av ] );
						}
						if( props.text != null ) {
							gText.setText( props.text );
						}
					}
				}
				
				// Gestion de l'aspect dimensions
				if( props.w >= 0 ) {
					form.setWUser( props.w );
				}
				if( props.h >= 0 ) {
					form.setHUser( props.h );
				}
				if( props.x >= 0 ) {
					grf.setX( props.x );
				}
				if( props.y >= 0 ) {
					grf.setY( props.y );
				}
			} else if( grf instanceof AlgaLine ) {
				
				// Gestion de l'aspect couleur
				if( props.ccf >= 0 ) {
					grf.setForeground( new Color( props.cf ) );
				}
				
				// Gestion de l'aspect fléches
				if( props.ab >= 0 ) {
					((AlgaLine) grf).setArrowBegin( props.ab != 0 );
				}
				if( props.ae >= 0 ) {
					((AlgaLine) grf).setArrowEnd( props.ae != 0 );
				}
			} else if( grf instanceof AlgaPolygone ) {
				
				// Gestion de l'aspect couleur
				if( props.ccf >= 0 ) {
					grf.setForeground( new Color( props.cf ) );
				}
				switch( props.ccb ) {
				case NaV:
					grf.setBackground( new Color( props.cb) );
					break;
				case 0:
					grf.setOpaque( false );
					break;
				case 1:
					grf.setOpaque( true );
					grf.setBackground( new Color( props.cb) );
					break;
				default:
				}
				
			}
			// Recomputes control points after any change to geometry or appearance.
			grf.computeControlPoints();
		}
	}

	/**
	 * One snapshot per edited graphic. Besides undo, it holds the target list for redo.
	 */
	List<GrfProps> _graphics = new ArrayList<GrfProps>(16);
	GrfProps _propertyDo;

	public OCmdEditVisio(CeciliaAppl appl, AltaContentEditPanel c) {
		super( appl, c );
	}

	@Override
	protected boolean prepareDo() {
		
		int nbrGroup = 0;
		int nbrLine = 0;
		int nbrPolygone = 0;
		int nbrForm = 0;
		int nbrText = 0;
		int nbrIcon = 0;

		GrfProps combine = new GrfProps();
		List<AlgaSheet> sheets = getContent().getSheets();
		// Sheets are walked from the last to the first, and redo and undo go through _graphics in
		// reverse, which means graphics are applied in sheet order.
		for (int i = sheets.size() - 1; i >= 0; i--) {
			AlgaSheet sheet = sheets.get( i );
			if( sheet.isVisible() ) {
				for( AlgaGraph grf : sheet.getGraphs() ) {
					// Only selected, unlocked graphics that report isVisio are edited.
					if( grf.isSelected() && !grf.isLocked() ) {
						if( grf.isVisio() ) {
							GrfProps curr = new GrfProps( grf );
							combine.combine( curr );
							_graphics.add( curr );
							switch( curr._type ) {
							case GROUP:
								nbrGroup++;
								break;
							case LINE:
								nbrLine++;
								break;
							case POLYGONE:
								nbrPolygone++;
								break;
							case FORM:
								nbrForm++;
								break;
							case TEXT:
								nbrText++;
								break;
							case ICON:
								nbrIcon++;
								break;
							}
						}
					}
				}
			}
		}
		// With no selected graphic, no dialog opens and the command is not executed.
		if( _graphics.isEmpty() ) {
			return false;
		}

		// Boite de dialogue de propriétés
		VisioPropsDlg dlg = new VisioPropsDlg(
				SwingUtilities.getWindowAncestor( getPanel() ), getAppl() );

		// Propriétés position x, y, w, h
		dlg.setVisibleLocation(
				(nbrForm + nbrGroup + nbrText + nbrIcon) > 0,
				combine.x,
				combine.y );
		dlg.setVisibleSize(
				(nbrForm + nbrText + nbrIcon) > 0,
				combine.w,
				combine.h );

		// Propriétés couleur d'abord le texte puis le fond
		dlg.setVisibleColor(
				(nbrForm + nbrText + nbrLine + nbrPolygone) > 0,
				combine.ccf, combine.cf, (nbrForm + nbrText + nbrPolygone) > 0,
				combine.ccb, combine.cb );

		// Propriétés fleches oui non - debut fin
		dlg.setVisibleArrows( nbrLine > 0, combine.ab, combine.ae );

		// Propriétés du texte, alignement, taille et text
		dlg.setVisibleText(
				nbrText > 0,
				combine.bDiffText ? null : combine.text,
				combine.fs, combine.fb, combine.fi, combine.ah, combine.av );

		// Propriétés de l'image, mode icone choisi
		dlg.setVisibleIcon( nbrIcon > 0, combine.bDiffIcon ? null : combine.dbIcon );

		dlg.pack();
		dlg.setLocationRelativeTo(
				JOptionCecilia.getTopContainerOf( getSource() ) );
		dlg.setVisible( true );
		// A cancelled dialog aborts the command.
		if ( !dlg.getResult() ) {
			return false;
		}

		// Actualise l'objet de propriétés spécifiques
		_propertyDo = new GrfProps();

		// Position X possible
		if( dlg.isValidX() ) {
			_propertyDo.x = dlg.getValueX();
		}

		// Position Y possible
		if( dlg.isValidY() ) {
			_propertyDo.y = dlg.getValueY();
		}

		// Largeur possible
		if( dlg.isValidW() ) {
			_propertyDo.w = dlg.getValueW();
		}

		// Hauteur possible
		if( dlg.isValidH() ) {
			_propertyDo.h = dlg.getValueH();
		}

		// Couleur du texte possible
		if( dlg.isValidFore() ) {
			// ccf is set to 1 only to mark the foreground as valid; affect tests ccf >= 0.
			_propertyDo.ccf = 1;
			_propertyDo.cf = dlg.getColorFore().getRGB();
		}

		// Couleur du fond possible
		_propertyDo.ccb = UNDEF;
		if( dlg.isValidBackOpaque() ) {
			switch( dlg.getBackOpaque() ) {
			case PARTIAL:
				_propertyDo.ccb = NaV;
				break;
			case TRUE:
				_propertyDo.ccb = 1;
				break;
			case FALSE:
				_propertyDo.ccb = 0;
			}
		}
		if( _propertyDo.ccb == NaV || _propertyDo.ccb == 1 ) {
			Color color = dlg.getColorBack();
			if( color == null ) {
				// A null background colour is stored as RGB 0.
				_propertyDo.cb = 0;
			} else {
				_propertyDo.cb = color.getRGB();
			}
		}

		// Présence de fléche debut re fin possibles
		if( dlg.isValidArrowBeg() ) {
			_propertyDo.ab = dlg.withArrowBeg() ? 1 : 0;
		}
		if( dlg.isValidArrowEnd() ) {
			_propertyDo.ae = dlg.withArrowEnd() ? 1 : 0;
		}

		// Taille du texte possible
		if( dlg.isValidFontSize() ) {
			_propertyDo.fs = dlg.getFontSize();
		}

		// Caratère gras possible
		if( dlg.isValidFontBold() ) {
			_propertyDo.fb = dlg.withFontBold() ? 1 : 0;
		}

		// Caratère italique possible
		if( dlg.isValidFontItalic() ) {
			_propertyDo.fi = dlg.withFontItalic() ? 1 : 0;
		}

		// Texte possible
		if( dlg.isValidText() ) {
			_propertyDo.text = dlg.getValueText();
		}

		// Mode horizental du texte possible
		if( dlg.isValidAlignH() ) {
			_propertyDo.ah = dlg.getValueAlignH();
		}

		// Mode vertical du texte possible
		if( dlg.isValidAlignV() ) {
			_propertyDo.av = dlg.getValueAlignV();
		}

		// Icône possible
		if( dlg.isValidIcon() ) {
			_propertyDo.dbIcon = dlg.getValueIcon();
		}

		return true;
	}

	@Override
	protected void firstDo() {
		// The command is applied before it is added to the history.
		redo();
		getPanel().addHisto( this );
	}

	@Override
	public void redo() {
		for( int i = _graphics.size() - 1; i >= 0; i-- ) {
			_graphics.get( i ).affect( _propertyDo );
		}
		refreshAll();
	}

	@Override
	public void undo() {
		for( int i = _graphics.size() - 1; i >= 0; i-- ) {
			_graphics.get( i ).affect( null );
		}
		refreshAll();
	}
}
