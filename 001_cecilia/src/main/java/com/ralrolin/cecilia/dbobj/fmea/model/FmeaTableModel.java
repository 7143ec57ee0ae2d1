/*
 * Adapts an FMEA document to a Swing table: each row is a map from column definition to the entity
 * whose attribute that column shows, built by walking the entity path from the origin entities
 * down through their relations. loadFmea flattens this tree depth first, so each entity at the
 * last path level, or each entity with no relation map for the next level, becomes one row that
 * also carries its ancestors' cells. Cell values come from the entity's attribute or from a column
 * formula over other columns of the same row, and are replaced by a dictionnary label when the
 * column names one. Structural edits go to the Fmea, after which all rows are rebuilt.
 */
package com.ralrolin.cecilia.dbobj.fmea.model;

import com.ralrolin.cecilia.core.cecilia.error.Msg;
import com.ralrolin.cecilia.dbobj.fmea.Messages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class FmeaTableModel extends AbstractTableModel {
	 static int __count =0;
   

    /**
     * Dereferenced by nearly every method, so setFmea must be called before the table is used.
     */
    private Fmea _fmea;
    /**
     * Consulted only to turn a column's dictionnary name into a dictionnary for display.
     */
    private DictionnaryManager _dicoMgr;

    // Vector of Map (FmeaColumnDefinition to FmeaEntity)
    private Vector<Map<FmeaColumnDefinition, FmeaEntity>> _data =
        new Vector<Map<FmeaColumnDefinition, FmeaEntity>>();

    
    
    public FmeaTableModel (DictionnaryManager dicoMgr) {
    	 _dicoMgr = dicoMgr;
    }

    public Fmea getFmea() {
        return _fmea;
    }
    
	public void setFmea(Fmea fmea) {
		_fmea = fmea;
        loadFmea();
	}
	
    public void loadFmea() {
        // Rows are rebuilt from scratch; when there is no origin entity definition the table is
        // left empty and no change event is fired.
        _data.clear();

        int depth = 0;
        FmeaTableDefinition tableDef = _fmea.getModel().getTableDefinition();
        FmeaEntityDefinition originEntityDef =_fmea.getModel().getEntityDefinitionFromPath(0);
        // nothing to load without an origin entity definition
        if (originEntityDef == null){
        	return;
        }
        // The walk starts with all entities of the first definition on the path.
        Map curMap = _fmea.getEntities((originEntityDef.getKey()));
        Map curEntityAttributeMap = new HashMap();
        // Explicit depth-first traversal: each descent pushes the current iterator and then the
        // inherited cell map, and exhausting a level pops them back in reverse order.
        Stack stack = new Stack();

        // Runs until both the top-level iterator and the stack are exhausted, then fires a single
        // data-changed event.
        for (Iterator curIterator = curMap.values().iterator(); true;) {
            if (!curIterator.hasNext()) {
                if (stack.isEmpty()) {
                    fireTableDataChanged();
                    return;
                } else {
                    curEntityAttributeMap = (Map) stack.pop();
                    curIterator = (Iterator) stack.pop();
                    depth--;
                    continue;
                }
            }

            FmeaEntity curEntity = (FmeaEntity) curIterator.next();
            
            Map entityAttributeMap = new HashMap();
            // Each entity starts from a copy of its ancestors' cells, so sibling rows never share
            // or overwrite one another's maps.
            entityAttributeMap.putAll(curEntityAttributeMap);

	        // map every column showing an attribute of the entity to the entity
	        for (Iterator attributes = curEntity.getDefinition().getAttributeDefinitionIterator();
	             attributes.hasNext();) {
	            FmeaAttributeDefinition attribute = (FmeaAttributeDefinition) attributes.next();

	            FmeaColumnDefinition columnDef =
	                tableDef.getColumnDefinition(
	                    curEntity.getDefinition().getKey(),
	                    attribute.getKey());
	            if (columnDef != null) {
	                entityAttributeMap.put(columnDef, curEntity);
	            }
	        }         

            

            // At the last path level the map is a complete row; with a path of length 3 an entity
            // at depth 2 becomes a row, while at depth 0 or 1 the walk descends.
            if (depth == _fmea.getModel().getEntityPathLength() - 1) {
                _data.add(entityAttributeMap);
                continue;
            } else {
                // The relations are looked up by the key of the next entity definition on the
                // path, and their values are the child entities.
                curMap =
                    (Map) curEntity.getRelations().get(_fmea.getModel().getEntityDefinitionFromPath(depth + 1).getKey());


                // An entity with no relation map for the next level still yields a row, with the
                // deeper columns empty.
                if (curMap == null) {
                    _data.add(entityAttributeMap);
                    continue;
                }
                // Saves this level's position and the parent's cells, then continues with this
                // entity's children, using its own map as their inherited cells.
                stack.push(curIterator);
                stack.push(curEntityAttributeMap);
                curIterator = curMap.values().iterator();
                curEntityAttributeMap = entityAttributeMap;
                depth++;
            }
        }
    }

    public FmeaColumnDefinition getColumnDefinition(int column) {
        return _fmea.getModel().getTableDefinition().getColumnDefinition(column);
    }

    // METHODS OF ABSTRACT TABLE MODEL ===================================

    @Override
    public int getColumnCount() {
        return _fmea.getModel().getTableDefinition().getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return getColumnDefinition(column).getName();
    }

    @Override
    public Class getColumnClass(int column) {
        return getColumnDefinition(column).getColumnClass();
    }

    public FmeaAttributeDefinition.Type getColumnType(int column) {
        return getColumnDefinition(column).getColumnType();
    }

    public Integer getColumnWidth(int column) {
        return getColumnDefinition(column).getGraphicProperties().getInteger(FmeaGraphicPropertyCollection.width);
    }

    public boolean isReferenceColumn(int column) {
        return getColumnType(column) instanceof FmeaAttributeDefinition.Reference;
    }

	public Iterator getEntities(int column) {
        FmeaColumnDefinition columnDef = getColumnDefinition(column);
		return _fmea.getEntities(columnDef.getEntityDefinition().getKey()).values().iterator();
	}
    
    @Override
    public int getRowCount() {
        return _data.size();
    }


    /**
     * Returns the first column whose entity and attribute keys both match, or -1.
     */
    public int getColumnForDefinition(String entDefKey, String attKey) {
		for (int i = 0; i < getColumnCount(); i++) {
			if (getColumnDefinition(i).getEntityDefinition().getKey().equals(entDefKey)
				&& getColumnDefinition(i).getAttributeDefinition().getKey().equals(attKey))
				return i;
		}
		return -1;
	}
    
    public FmeaEntity getEntityAt(int row, int column) {
        FmeaColumnDefinition columnDef =
            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
        return getEntityAt(row, columnDef);
    }
    
    public int getRowForEntity (int column, String entName) {
        FmeaColumnDefinition colDef = getColumnDefinition(column);
    	return getRowForEntity(colDef, entName);
    }
        
    /**
     * Scans rows top to bottom and returns the first whose entity in this column has the given
     * name, or -1; an ancestor entity repeats across rows, so it matches at its first row.
     */
    public int getRowForEntity (FmeaColumnDefinition colDef, String entName) {
        for (int row = 0 ; row < getRowCount() ; row++) {
            Map entityAttributeMap = (Map) _data.get(row);
            FmeaEntity entity = (FmeaEntity) entityAttributeMap.get(colDef);
            if (entity != null && entity.getName() .equals (entName)) 
                return row;
        }
        return -1;
    }
    
    public FmeaAttribute getAttributeAt(int row, int column) {

        FmeaEntity entity = getEntityAt(row,column);
        if (entity == null) return null;
        
        FmeaColumnDefinition colDef = getColumnDefinition(column);
        FmeaAttributeDefinition attDef = colDef.getAttributeDefinition() ;
    
        return entity.getAttribute (attDef.getKey());
    }
    
    /**
     * Keeps the Fmea's external-link collection in step: references of the replaced attribute are
     * removed before those of the new one are added. The cell must hold an entity.
     */
    public void setAttributeAt(FmeaAttribute attribute, int row, int column) {
        
        FmeaEntity entity = getEntityAt(row,column);
        FmeaColumnDefinition colDef = getColumnDefinition(column);
        FmeaAttributeDefinition attDef = colDef.getAttributeDefinition() ;

        FmeaAttribute oldAttribute = entity.getAttribute (attDef.getKey()) ;

        if (oldAttribute != null && oldAttribute instanceof FmeaExternalRefAttribute) {
        	getFmea().getExternalLinks().removeAll(((FmeaExternalRefAttribute)oldAttribute).getExternalReferences());
        }
        
        entity.setAttribute(attDef.getKey() , attribute);
        
        if (attribute != null && attribute instanceof FmeaExternalRefAttribute) {
        	getFmea().getExternalLinks().addAll(((FmeaExternalRefAttribute)attribute).getExternalReferences());
        }
         
     }
    
    public FmeaEntity getEntityAt(int row, FmeaColumnDefinition columnDef) {
        Map entityAttributeMap = (Map) _data.get(row);
        return (FmeaEntity) entityAttributeMap.get(columnDef);
    }
    
    // returns - the real value, if there is no dictionnary - the dictionnary value, if real value is defined in dictionnary - the realValue otherwise
    @Override
    public Object getValueAt(int row, int column) {
    	// A null value skips the dictionnary lookup.
    	Object value = getRealValueAt(row,column);
    	if (value == null) return null;
    	String dicoValue = getDictionnaryValue(column, value);
    	return (dicoValue == null) ? value : dicoValue;
    }

    private Object getRealValueAt(int row, int column) {
        FmeaColumnDefinition columnDef =
            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
        Object value = null;
        // An attribute link takes precedence over a formula; a column with neither yields null.
        if (columnDef.isLinkedToAttribute() ) {
            FmeaEntity entity = getEntityAt(row, columnDef);
         	
             if (entity == null) return null;
                String attributeKey = columnDef.getAttributeDefinition().getKey();
                value = entity.getAttributeValue(attributeKey) ;
        } else if (columnDef.getFormula() != null) {
            Formula formula = columnDef.getFormula();
            Map<String, Number> operands = new HashMap<String, Number>();
            // Each operand name is parsed as a column index of the same row and evaluated
            // recursively, so a formula can use another formula column; an operand named 2 takes
            // column 2's real value, not its dictionnary label, and an empty cell counts as 0.0.
            for (int i = 0; i < formula.getCountOperands(); i++) {
                String opName = formula.getOperandName(i);
                int col = Integer.parseInt(opName);
                Number src =
                    (Number) getRealValueAt(
                        row,
                        col);
                src = src == null ? Double.valueOf(0.0) : src;
                operands.put(opName, src);
            }
            value = formula.apply(operands);
        }
        return value;
    }
    
    // returns the dictionnary value associated with value,
    // or null if the column has no dictionnary
    private String getDictionnaryValue(int column, Object value) {
    	// Returns null when the column names no dictionnary or the manager has none by that name,
    	// and getValueAt then shows the raw value.
    	String dicoName = getColumnDefinition(column).getGraphicProperties().getString(FmeaGraphicPropertyCollection.dictionnary);
    	if (dicoName == null) return null;
    	Dictionnary dico = _dicoMgr.getDictionnary(dicoName);
    	if (dico == null) return null;

    	return dico.getThreshold(value);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {

        Map entityAttributeMap = (Map) _data.get(row);
        FmeaColumnDefinition columnDef =
            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
        FmeaEntity oldEntity = (FmeaEntity) entityAttributeMap.get(columnDef);
        String attributeKey = columnDef.getAttributeDefinition().getKey();

        // In a reference column the typed text is an entity name: if no entity of that definition
        // has it yet, the referenced entity is renamed; otherwise nothing changes. All rows are
        // refreshed for the column because one entity can appear in several rows. Cells with no
        // entity are ignored.
        if (isReferenceColumn(column) && oldEntity != null) {
	        FmeaEntityDefinition entityDef = oldEntity.getDefinition();
	        FmeaEntity entity = _fmea.getEntity(entityDef.getKey(), value.toString());
	        if (entity == null) {
	        	oldEntity.setName(value.toString());
                fireTableChanged(new TableModelEvent(this, 0, getRowCount(), column, TableModelEvent.UPDATE));
	        }
        } else if (oldEntity != null) {
            oldEntity.setAttributeValue(attributeKey, value);
            // Number cells can be formula operands, so every number-typed column is refreshed
            // rather than only this one.
            if (columnDef.getColumnType() instanceof FmeaAttributeDefinition.Number) {
                FmeaTableDefinition tableDef = _fmea.getModel().getTableDefinition();
                for (int col = 0; col < tableDef.getColumnCount(); col++) {
                    FmeaColumnDefinition colDef = tableDef.getColumnDefinition(col);
	                if (colDef.getColumnType() instanceof FmeaAttributeDefinition.Number) {
	                    fireTableChanged(new TableModelEvent(this, 0, getRowCount(), col, TableModelEvent.UPDATE));      	
	                }
                }
            } else {
                fireTableChanged(new TableModelEvent(this, 0, getRowCount(), column, TableModelEvent.UPDATE));      	
            }
        }
    }

    /**
     * For a reference column, rejects a name already used by a different entity of the same
     * definition and records an error message; any other value, and a null value, goes on to the
     * Fmea's own check.
     */
    public boolean checkValue(Object value, int row, int column) {
    	if (value != null) {
	    	FmeaEntity entity = getEntityAt(row, column);
	
	        if (isReferenceColumn(column)) {
	            FmeaEntityDefinition entityDef = entity.getDefinition();
	            FmeaEntity otherEntity = _fmea.getEntity(entityDef.getKey(), value.toString());
	            if (otherEntity != null && otherEntity != entity) {
	            	Fmea.errorMgr.add(new Msg(Messages.getString("FmeaTableModel.0")));
	            	return false;
	            }
	        } 
    	}
    	return _fmea.checkValue(value, row, column);
    }
   
    public boolean isDataExist(int row, int column) {
        return getEntityAt(row, _fmea.getModel().getTableDefinition().getColumnDefinition(column)) != null;
    }

    /**
     * True only when sorting groups cells and the first sort entry for this column has a formula
     * applied; a column absent from the sort data gives false.
     */
    public boolean isSortDataColumnResult(int col) {
        SortData sortData = getFmea().getModel().getSortData();
        if (sortData == null) {
            return false;
            
        }
        if (sortData.getGroupCells() == false) {
            return false;
            
        }

        FmeaColumnDefinition colDef = getColumnDefinition(col);
        for (int i = 0; i < sortData.getColumnCount(); i++) {
            if (sortData.getColumnDefinition(i) != colDef)
                continue;
            if (sortData.formulaApplied(i)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public FmeaEntity createEntity(int row, int column) {
        FmeaColumnDefinition colDef =
            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
    	 // Only columns of the origin entity definition can create an entity; any other column
    	 // returns null without reloading.
    	 if (colDef.getEntityDefinition() != _fmea.getModel().getEntityDefinitionFromPath(0)) return null;
        
        FmeaEntityDefinition entDef = colDef.getEntityDefinition();
        FmeaEntity entity = _fmea.createEntity(entDef, null);
 
        // The new entity appears in the table only after the rows are rebuilt.
        loadFmea();
        return entity;
    }
    /**
     * creates a relation from the entity at the given cell
     */
    public void createRelation(int row,int column) {
        FmeaColumnDefinition colDef =
            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
       FmeaEntity entity = getEntityAt(row, colDef);
        
        if (entity == null) return;

        _fmea.createRelation(entity);
      
        loadFmea();
    }
    
    /**
     * creates all relations from the entity at the given cell
     */
    public void createAllRelations(int row,int column) {
        FmeaColumnDefinition colDef =
            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
        FmeaEntity entity = getEntityAt(row, colDef);
        
        if (entity == null) return;

        _fmea.createAllRelations(entity);

        loadFmea();
    }
    
    public void removeEntity(int row, int column) {
        FmeaColumnDefinition colDef =
            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
        FmeaEntity entity = getEntityAt(row, colDef);
        
        if (entity == null) return;

        _fmea.removeEntity(entity);

        loadFmea();
    }

    /**
     * remove the relation between this entity and its origin entity
     * 
     * @param row
     * @param column
     */
    public void removeRelation(int row, int column) {
        FmeaColumnDefinition colDef =
            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
        FmeaEntity entity = getEntityAt(row, colDef);
        
        if (entity == null) return;
       
        FmeaEntity parent = entity.getRelationOrigin();        
        // A top-level entity has no origin, so there is no relation to remove.
        if (parent == null) return;
        
        _fmea.removeRelation(parent, entity);

        loadFmea();
   }
    

    
    @Override
    public boolean isCellEditable(int row, int column) {
 	      FmeaColumnDefinition colDef =
    	            _fmea.getModel().getTableDefinition().getColumnDefinition(column);
        // Columns shown through a dictionnary display labels rather than stored values and are not
        // editable; every other cell is.
        if (colDef.getGraphicProperties().getString(FmeaGraphicPropertyCollection.dictionnary) != null) return false; 
        return true;
    }
    
}
