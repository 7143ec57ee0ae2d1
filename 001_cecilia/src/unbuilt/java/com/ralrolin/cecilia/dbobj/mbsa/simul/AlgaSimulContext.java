/*
 * Supplies diagram colours and icons from the current values of a simulation stepper. Each
 * variable path is prefixed with the instance string, so one context can show a sub-instance of
 * the system. The constructor walks the system tree once and caches a colour for each value of
 * every enum type that has no configured colour map. Link and flow colours then come from the
 * configured colour map for the type, else from that cache, else from the superclass. For record
 * links the field shown is remembered per link path.
 */
package com.ralrolin.cecilia.dbobj.mbsa.simul;

import com.ralrolin.cecilia.core.cecilia.stepper.SimStepper;
import com.ralrolin.cecilia.core.cecilia.stepper.ViewVariable;
import com.ralrolin.cecilia.dbobj.general.icon.DBIcon;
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

	SimStepper _stepper;
	AltaSystem _dbSystem;
	/**
	 * Prefix put before every variable path; empty means paths are used as they are.
	 */
	String _instance;
	/**
	 * Chosen record field per full link path (instance prefix included).
	 */
	Map<String, String> _mapRecordToField;
	Map<IDField, Color> _mapIDFieldToColor;

	public AlgaSimulContext(AltaSystem dbSystem, SimStepper sim) {
		_dbSystem = dbSystem;
		_stepper = sim;
		_instance = "";
		_mapRecordToField = new HashMap<>();
		_mapIDFieldToColor = new HashMap<>();

		initDBEnumColors();
	}

	public AlgaSimulContext setInstance(String instance) {
		_instance = instance;
		return this;
	}

	public String getInstance() {
		return _instance;
	}

	public ViewVariable getVariable(String path) {
		if (_instance.isEmpty()) {
			return _stepper.getVariable(path);
		}
		return _stepper.getVariable(_instance + path);
	}

	private void initDBEnumColors() {
		Set<AltaType> typesTreated = new HashSet<>();
		Set<AltaEquipment> eqpsTreated = new HashSet<>();

		initDBEnumColors_rec(_dbSystem, typesTreated, eqpsTreated);
	}

	/**
	 * Equipment already visited is skipped, so an equipment reached from several parents is
	 * scanned once. Each link's from-flow type is checked; an enum, or each enum field of a
	 * record, gets its values cached unless a colour map is configured for it.
	 */
	private void initDBEnumColors_rec(AltaEquipment current,
			Set<AltaType> typesTreated, Set<AltaEquipment> eqpsTreated) {

		if (eqpsTreated.contains(current)) {
			return;
		}

		for (AltaLink link : current.getLinks()) {
			AltaType type = link.getFromFlow().getType();
			if (type instanceof DBType && !typesTreated.contains(type)) {
				if (type instanceof DBEnum) {
					DBEnum dbEnum = (DBEnum) type;

					if (_dbSystem.getColors().getColorMap(dbEnum) != null) {
						// The type is not marked as treated here; it is checked again and skipped
						// the same way if met again.
						continue;
					}
					addDBEnumToMap(dbEnum);

					typesTreated.add(dbEnum);
				} else if (type instanceof DBRecord) {
					DBRecord record = (DBRecord) type;
					for (int i = 0; i < record.getValueCount(); i++) {
						DBRecordField field = record.getFieldAt(i);
						AltaType typeField = field.getType();
						if (typesTreated.contains(typeField)
								|| !(typeField instanceof DBEnum)) {
							continue;
						}
						DBEnum dbEnum = (DBEnum) typeField;
						if (_dbSystem.getColors().getColorMap(dbEnum) != null) {
							continue;
						}
						addDBEnumToMap(dbEnum);

						typesTreated.add(dbEnum);
					}
				}
				// The record itself is marked after its fields, so later links of the same record
				// type are skipped.
				typesTreated.add(type);
			}
		}

		for (AltaSub sub : current.getSubs()) {
			if (sub.getNode() instanceof AltaEquipment) {
				initDBEnumColors_rec((AltaEquipment) sub.getNode(),
						typesTreated, eqpsTreated);
			}
		}

		eqpsTreated.add(current);
	}

	/**
	 * One entry per enum value, keyed by the enum and the value string.
	 */
	private final void addDBEnumToMap(DBEnum enumerate) {
		for (int i = 0; i < enumerate.getValueCount(); i++) {
			String enumVal = enumerate.getValueAt(i);
			Color colVal = enumerate.getColorEnumerate(enumVal);

			_mapIDFieldToColor.put(new IDField(enumerate, enumVal), colVal);
		}
	}

	public final Color getColorFromIDField(IDField field) {
		return _mapIDFieldToColor.get(field);
	}

	/**
	 * Only record links store a choice; the key is the instance prefix followed by the link path,
	 * as getColorLink builds it.
	 */
	public void setColorField(AltaLink link, String field) {
		if (link.isRecord()) {
			String path = null;
			try {
				path = link.appendTo(new StringBuilder().append(_instance))
						.toString();
			} catch (IOException e) { /* ne peut pas arriver */
			}
			_mapRecordToField.put(path, field);
		}
	}

	/**
	 * Returns the stored field, or else the first value name of the target flow's type; null for a
	 * non-record link or a record with no values.
	 */
	public String getColorField(AltaLink link) {
		if (link.isRecord()) {
			StringBuilder path = new StringBuilder().append(_instance);

			try {
				link.appendTo(path);
			} catch (IOException e) { /* ne peut pas arriver */
			}
			String fieldName = _mapRecordToField.get(path.toString());
			if (fieldName != null) {
				return fieldName;
			}
			if (link.getToFlow().getType().getValueCount() > 0) {
				return link.getToFlow().getType().getValueAt(0);
			}

		}

		return null;
	}

	@Override
	public Color getColorLink(AltaLink link, boolean selected, boolean locked) {
		StringBuilder path = new StringBuilder().append(_instance);
		try {
			link.appendTo(path);
		} catch (IOException e) { /* ne peut pas arriver */
		}
		ViewVariable var = null;
		AltaType type = null;
		if (link.isRecord()) {
			type = link.getToFlow().getType();
			if (type.getValueCount() > 0) {
				String fieldName = _mapRecordToField.get(path.toString());

				if (fieldName == null) {
					DBRecord record = (DBRecord) type;
					for (int i = 0; i < record.getValueCount()
							&& fieldName == null; i++) {
						DBRecordField field = record.getFieldAt(i);
						if (field.isLinkToDisplay()) {
							fieldName = field.getName();
						}
					}
					if (fieldName == null) {
						fieldName = type.getValueAt(0);
					}
					_mapRecordToField.put(path.toString(), fieldName);
				}
				path.append("^").append(fieldName);
				var = _stepper.getVariable(path.toString());
				DBRecordField field = ((DBRecord) type).getValue(fieldName);
				if (field == null) {
					type = null;
				} else {
					type = field.getType();
				}
			}
		} else {
			var = _stepper.getVariable(path.toString());
			// Without a target field the target flow's type sets the colour; otherwise the field's
			// type does.
			if (link.getToField() == null) {
				type = link.getToFlow().getType();
			} else {
				type = link.getToField().getType();
			}
		}
		if (var != null && type != null) {
			// A configured colour map for the type wins over the cached enum colours.
			AltaColor.ColorMap colorMap = _dbSystem.getColors().getColorMap(
					type);
			if (colorMap != null) {
				return colorMap.getColor(var.getSValue());
			}

			if (type instanceof DBEnum) {
				DBEnum dbenum = (DBEnum) type;

				IDField field = new IDField(dbenum, var.getSValue());
				Color color = _mapIDFieldToColor.get(field);

				if (color != null) {
					return color;
				}
			}
		}
		return super.getColorLink(link, selected, locked);
	}

	@Override
	public Color getColorFlow(AltaFlow flow, boolean selected, boolean locked) {
		ViewVariable var = getVariable(flow.getName());
		if (var != null) {
			AltaType type = flow.getType();
			if (type != null) {
				AltaColor.ColorMap colorMap = _dbSystem.getColors()
						.getColorMap(type);
				if (colorMap != null) {
					return colorMap.getColor(var.getSValue());
				}
			}
		}
		return super.getColorFlow(flow, selected, locked);
	}

	@Override
	public DBIcon getIconSub(AltaSub sub) {
		// The variable is the instance prefix, the sub's name and .icone; its value is a 1-based
		// index into the node's icons, so 2 picks the second. Values below 1 or past the list fall
		// back to the superclass icon.
		ViewVariable var = _stepper.getVariable(_instance + sub.getName()
				+ ".icone");
		if (var != null) {
			int value = (int) var.getDValue();
			if (value >= 1) {
				List<DBIcon> icons = sub.getNode().getSimuls();
				if (icons != null) {
					if (value <= icons.size()) {
						return icons.get(value - 1);
					}
				}
			}
		}
		return super.getIconSub(sub);
	}

	/**
	 * Key for the enum colour cache: two keys are equal when both the value name and the enum type
	 * are equal.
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
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof IDField)) {
				return false;
			}

			IDField field = (IDField) obj;
			return field.getFieldName().equals(getFieldName())
					&& field.getType().equals(getType());
		}

		@Override
		public int hashCode() {
			int hashCode = 0;
			hashCode = 2 * hashCode + getFieldName().hashCode();
			// The hash is three times the field name's hash plus the type's hash; the first step
			// just yields the name's hash.
			hashCode = 3 * hashCode + getType().hashCode();
			return hashCode;
		}

		@Override
		public String toString() {
			return new StringBuilder().append(getType().toString()).append('.')
					.append(getFieldName()).toString();
		}
	};
}
