/*
 * Computes colors and icons for a simulation view from the current values of a SimStepper's
 * variables, on top of the defaults of AlgaContext. Variable paths are the optional instance
 * prefix joined to link, flow or sub names; when a variable or color rule is absent, the
 * superclass result is used. A color comes from the system's ColorMap for the value's type when
 * one exists; otherwise, for enums, it comes from per-value colors gathered once at construction
 * by walking the equipment tree. For record links, one field is chosen per link path and cached in
 * _mapRecordToField, which setColorField, getColorField and getColorLink share.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.mbsa.component.DBIconRenderer;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaEquipment;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaLink;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.AltaSub;
import com.ralrolin.cecilia.dbobj.mbsa.equipment.graph.AlgaContext;
import com.ralrolin.cecilia.dbobj.mbsa.node.AltaFlow;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaColor;
import com.ralrolin.cecilia.dbobj.mbsa.system.AltaSystem;
import com.ralrolin.cecilia.dbobj.mbsa.type.AltaType;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBEnum;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecord;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBRecordField;
import com.ralrolin.cecilia.dbobj.mbsa.type.DBType;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlgaSimulContext extends AlgaContext {

	/**
	 * Key naming one value of an enumeration; equals and hashCode both use the value name and the
	 * enum, so equal keys hash alike.
	 */
	public static class IDField {

		private final DBEnum _type;
		private final String _fieldName;

		public IDField(DBEnum type, String fieldName) {
			_type = type;
			_fieldName = fieldName;
		}

		public String getFieldName() {
			return _fieldName;
		}

		public DBEnum getType() {
			return _type;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)  return true;
			if (obj == null) return false;

			if (!(obj instanceof IDField))
				return false;

			IDField field = (IDField) obj;
			return field.getFieldName().equals(getFieldName()) && field.getType().equals(getType());
		}

		/**
		 * Starting from 0, the result is 3 × nameHash + typeHash; e.g. hashes 10 and 5 give 35.
		 */
		public int hashCode() {
			int hashCode = 0;
			hashCode = hashCode * 2 + getFieldName().hashCode();
			hashCode = hashCode * 3 + getType().hashCode();
			return hashCode;
		}

		@Override
		public String toString() {
			return getType().toString() + "." + getFieldName();
		}
	}

	SimStepper _stepper;
	AltaSystem _dbSystem;
	String _instance;
	/**
	 * Maps a link's full path (instance prefix plus link path) to the record field chosen for
	 * display.
	 */
	Map<String, String> _mapRecordToField;
	/**
	 * Filled only in the constructor, and only for enums that have no ColorMap in the system.
	 */
	Map<IDField, Color> _mapIDFieldToColor;
	
	public AlgaSimulContext(AltaSystem dbSystem, SimStepper sim) {
		_dbSystem = dbSystem;
		_stepper = sim;
		_instance = "";
		_mapRecordToField = new HashMap<String, String>();
		_mapIDFieldToColor = new HashMap<IDField, Color>();
		
		initDBEnumColors();
	}
	
	public AlgaSimulContext setInstance(String instance) {
		_instance = instance;
		return this;
	}
	
	public String getInstance() {
		return _instance;
	}

	
	/*------------------------------------------------------------------------------------*/
	/**
	 * Retourne la variable du stepper pour le chemin donné, préfixé par l'instance courante
	 * 
	 * @param path
	 */
	public ViewVariable getVariable(String path) {
		// The prefix is joined with no separator, so any separator has to be part of the instance
		// string: instance "s1." and path "P" ask for "s1.P".
		if (_instance.isEmpty())  return _stepper.getVariable(path);
		return _stepper.getVariable(_instance+path);
	}
	/*------------------------------------------------------------------------------------*/
	private void initDBEnumColors() {
		Set<AltaType> typesTreated = new HashSet<AltaType>();
		Set<AltaEquipment> eqpsTreated = new HashSet<AltaEquipment>();

		initDBEnumColors_rec(_dbSystem, typesTreated, eqpsTreated);
	}

	/**
	 * Depth-first walk over the equipment and its sub-equipment, checking each link's source-flow
	 * type. An enum, or an enum field of a record, whose system ColorMap is null has the colors of
	 * its values stored under IDField keys. Equipment reached again after its walk, and types
	 * already seen, are skipped through the two sets.
	 */
	private void initDBEnumColors_rec(final AltaEquipment current, Set<AltaType> typesTreated, Set<AltaEquipment> eqpsTreated) {
		if (eqpsTreated.contains(current)) return;

		List<AltaLink> links = current.getLinks();
		for (AltaLink link : links) {
			AltaType type = link.getFromFlow().getType();
			if (!(type instanceof DBType) || typesTreated.contains(type)) continue;

			if (type instanceof DBEnum) {
				DBEnum dbEnum = (DBEnum) type;
				AltaColor.ColorMap colorMap = _dbSystem.getColors().getColorMap(dbEnum);
				// Enums with a ColorMap are colored through that map in getColorLink, so no
				// per-value colors are collected for them.
				if (colorMap != null) continue;
				
				addDBEnumToMap(dbEnum);
				typesTreated.add(dbEnum);
			
			} else if (type instanceof DBRecord) {
				DBRecord record = (DBRecord) type;
				for (int i=0; i<record.getValueCount(); i++) {
					DBRecordField field = record.getFieldAt(i);
					AltaType typeField = field.getType();
					if (typesTreated.contains(typeField)) continue;
					
					if (typeField instanceof DBEnum) {
						DBEnum dbEnum = (DBEnum) typeField;
						AltaColor.ColorMap colorMap = _dbSystem.getColors().getColorMap(dbEnum);
						if (colorMap != null) continue;

						addDBEnumToMap(dbEnum);
						typesTreated.add(dbEnum);
					}
				}
			}
			// Every DBType reaching here is marked, records included, so their fields are not
			// scanned again.
			typesTreated.add(type);
		}
		for (AltaSub sub : current.getSubs()) {
			if (sub.getNode() instanceof AltaEquipment) initDBEnumColors_rec((AltaEquipment) sub.getNode(), typesTreated, eqpsTreated);
		}
		eqpsTreated.add(current);
	}

	/**
	 * Stores one entry per enum value, each holding the color the enum gives that value.
	 */
	private final void addDBEnumToMap(DBEnum enumerate) {
		for (int i=0; i<enumerate.getValueCount(); i++) {
			String enumVal = enumerate.getValueAt(i);
			Color colVal = enumerate.getColorEnumerate(enumVal);
			IDField id = new IDField(enumerate, enumVal);
			_mapIDFieldToColor.put(id, colVal);
		}
	}

	/**
	 * Returns null for keys that were not collected, such as values of enums that have a ColorMap.
	 */
	public final Color getColorFromIDField(IDField field) {
		return _mapIDFieldToColor.get(field);
	}

	/*---------------------------------------------------------------------------------*/
	/**
	 * Permet de definir le champ qui sera affiché en simulation.
	 * Ne fait rien si le lien n'a pas un record.
	 * 
	 * @param link
	 * @param field
	 */
	public void setColorField(AltaLink link, String field) {
		// Non-record links are ignored.
		if (link.isRecord()) {
			String path = null;
			try {
				path = link.appendTo(new StringBuilder().append(_instance)).toString();
			} catch (IOException e) {}

			_mapRecordToField.put(path, field);
		}
	}

	/*------------------------------------------------------------------------------------*/
	/**
	 * Retourne le nom du champ du record qui est utilisé pour la visualisation
	 * Retourne null si le lien n'a pas de record
	 * 
	 * @param link
	 */
	public String getColorField(AltaLink link) {
		// Lookup order: the field set for this link path, else the first value name of the target
		// flow's record type. Returns null for non-record links or a record with no values.
		if (link.isRecord()) {
			StringBuilder path = new StringBuilder().append(_instance);
			try {
				link.appendTo(path);
			} catch (IOException e) {}

			String fieldName = _mapRecordToField.get(path.toString());
			if (fieldName != null) return fieldName;

			if (link.getToFlow().getType().getValueCount() > 0) 
				return link.getToFlow().getType().getValueAt(0);
		}
		return null;
	}

	/*------------------------------------------------------------------------------------*/
	/**
	 * Retourne la couleur associée au lien suivant le champ associé en simulation
	 * On retourne la couleur par défaut si le champ n'est pas défini.
	 * 
	 * @param link
	 */
	public Color getColorLink(AltaLink link, boolean selected, boolean locked) {
		// Same path as the field cache uses, so field choices made by setColorField apply here.
		StringBuilder path = new StringBuilder().append(_instance);
		try {
			link.appendTo(path);
		} catch (IOException e) {}
		
		ViewVariable var = null;
		AltaType type = null;
		if (link.isRecord()) {
			type = link.getToFlow().getType();
			if (type.getValueCount() > 0) {
				String fieldName = _mapRecordToField.get(path.toString());
				// With nothing cached, the field is the first one marked isLinkToDisplay, else the
				// first value; the choice is stored so later calls reuse it.
				if (fieldName == null) {
					DBRecord record = (DBRecord) type;
					for (int i=0; i<record.getValueCount() && fieldName==null; i++) {
						DBRecordField field = record.getFieldAt(i);
						if (field.isLinkToDisplay()) {
							fieldName = field.getName();
						}
					}
					if (fieldName == null) fieldName = type.getValueAt(0);
					_mapRecordToField.put(path.toString(), fieldName);
				}
				// The record field's variable is named path^field, e.g. "s1.L^state" for instance
				// "s1.", link path "L" and field "state".
				path.append("^").append(fieldName);
				var = _stepper.getVariable(path.toString());

				// Coloring then uses the field's own type; a field name not in the record leaves
				// type null, which falls back to the default color.
				DBRecordField field = ((DBRecord) type).getValue(fieldName);
				if (field != null)   type = field.getType();
				else   type = null;
			}

		} else {
			var = _stepper.getVariable(path.toString());
			// A link bound to a flow field takes that field's type; otherwise it takes the target
			// flow's type.
			if (link.getToField() == null) {
				type = link.getToFlow().getType();
			} else {
				type = link.getToField().getType();
			}
		}
		
		if (var != null && type != null) {
			// A system ColorMap for the type takes priority. Enum per-value colors are used only
			// without one, and a value with no stored color falls back to the default.
			AltaColor.ColorMap colorMap = _dbSystem.getColors().getColorMap(type);
			if (colorMap != null) {
				return colorMap.getColor(var.getSValue());

			} else if (type instanceof DBEnum) {
				IDField field = new IDField((DBEnum) type, var.getSValue());
				Color color = _mapIDFieldToColor.get(field);
				if (color != null) return color;
			}
		}
		
		return super.getColorLink(link, selected, locked);
	}
	
	@Override
	public Color getColorFlow(AltaFlow flow, boolean selected, boolean locked) {
		// Flows use only a system ColorMap; enum per-value colors are not consulted here.
		ViewVariable var = getVariable(flow.getName());
		if (var != null) {
			AltaType type = flow.getType();
			if (type != null) {
				AltaColor.ColorMap colorMap = _dbSystem.getColors().getColorMap(type);
				if (colorMap != null)
					return colorMap.getColor(var.getSValue());
			}
		}
		return super.getColorFlow(flow, selected, locked);
	}

	@Override
	public DBIconRenderer getIconSub(AltaSub sub) {
		// The variable <instance><sub>.icone selects a simulation icon by 1-based index, truncated
		// to int: value 2.7 picks icons.get(1). Zero, negative values or values past the list keep
		// the default icon.
		ViewVariable var = _stepper.getVariable(_instance + sub.getName() + ".icone");
		if (var != null) {
			int value = (int) var.getDValue();
			if (value >= 1) {
				List<DBIconRenderer> icons = sub.getNode().getSimuls();
				if ((icons != null) && (value <= icons.size())) {
					DBIconRenderer result = icons.get(value - 1);
					// The chosen renderer gets the node's normal renderer as its default before it
					// is returned.
					result.setDefaultRenderer(sub.getNode().getIconRenderer());
					return result;
				}
			}
		}
		return super.getIconSub(sub);
	}	
}
