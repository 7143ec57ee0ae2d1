package com.ralrolin.cecilia.plugin.faulttree.compute;

import com.ralrolin.cecilia.dbobj.general.attrib.Attr;
import com.ralrolin.cecilia.dbobj.general.attrib.Attr.Key;
import com.ralrolin.cecilia.dbobj.general.attrib.AttrType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class CAASelector
{
	/**
	 * 	CAA sélector
	 *  Utilise pour jouer le filtre des attributs.
	 * 
	 */
	public CAASelector (Collection <Key> attrs, boolean merge)
	{
		_attributes	= new ArrayList <Key> (attrs);
		_merge		= merge;
	}
	
	/**
	 * 	Construction à partir d'un sélecteur.
	 * 
	 */
	public CAASelector (CAASelector src)
	{
		_attributes	= new ArrayList <Key> (src._attributes);
		_merge		= src._merge;
	}
	/**
	 * 	Recopie du sélecteur.
	 * 
	 */
	public CAASelector getCopy () { return new CAASelector (this); }
	
	/**
	 * 	Renvoi la liste des attributs de séléction.
	 *  Dans l'ordre d'imbrication du résultat.
	 * 
	 */
	public List <Key> getAttributes ()
	{
		return _attributes;
	}

	/**
	 *	Changement de la liste des attributs de séléction.
	 *  Dans l'ordre d'imbrication du résultat.
	 */
	
	public void setAttributes (Collection <Key> attrs)
	{
		_attributes	= new ArrayList <Key> (attrs);
	}
	
	/**
	 * 	Renvoi si les arbres sont fusionnés.
	 * 
	 */
	public boolean getMerge ()
	{
		return _merge;
	}
	/**
	 * 	Changement de fusion des arbres.
	 * 
	 */
	public void setMerge (boolean value)
	{
		_merge = value;
	}
	
	/**
	 * 	Application des filtres.
	 * 
	 */
	public CAAItem playMCS (BooleanMCS mcs)
	{
		// The root replaces its fresh MCS with the one given, so its cuts are the input cuts, not
		// a copy.
		CAAItem rootItem = new CAAItem (null, mcs.getStore (), 0, null);
		rootItem._mcs = mcs;

		MCS.CutIterator iCut = mcs.cutIterate ();
		while (iCut.hasNext ())
		{
			Cut cut = iCut.next ();
			constructCAAItems (cut, rootItem, 0);
		}
		rootItem.prepare ();
		
		return rootItem;
	}
	/**
	 * Walks down one level per attribute and adds the cut to every item on its path, so each
	 * ancestor MCS holds all the cuts of its descendants.
	 */
	private void constructCAAItems (Cut cut, CAAItem item, int idxAttr)
	{
		// With no attributes left the branch ends here, so the tree depth equals the attribute
		// count.
		if (idxAttr >= _attributes.size ())
		{
			return;
		}
		Key attribute = _attributes.get (idxAttr);
		CAACut caaCut = convertCutToCAACut (cut, attribute);
		
		// Cuts whose converted CAACut is equal share one child, so equality of CAACut decides the
		// grouping.
		CAAItem  childItem = item._subCuts.get (caaCut);
		if (childItem == null)
		{
			childItem = new CAAItem (caaCut, item.getStore (), item.getLevel () +1, item);
			item._subCuts.put (caaCut, childItem);
		}
		childItem.addCut (cut);
		constructCAAItems (cut, childItem, idxAttr +1);
	}
	
	/**
	 * Collects one value per event in event order; events without the attribute take the undefined
	 * value.
	 */
	private CAACut convertCutToCAACut (Cut cut, Attr.Key attribute)
	{
		List <Object> values = new ArrayList <Object> ();
		int order = cut.getOrder ();
		for (int i = 0; i < order; i++)
		{
			Evt evt = cut.getEvent (i);
			Attr attr = evt.getAttribute (attribute);
			Object val = CAACut.__undefValue;
			if (attr != null)
			{
				val = attr.getValue ();
			}
			// When merging, repeated values are kept once, so cuts A,A,B and A,B give the same
			// key; otherwise the list keeps the cut's order and length.
			if (_merge)
			{
				if (!values.contains (val))
				{
					values.add (val);
				}
			}
			else
			{
				values.add (val);
			}
		}
		return new CAACut (attribute, values);
	}

	/**
	 * 	Retourne true si les attributs sont correct.
	 * 	
	 */
	public boolean checkAttributes (Map <Key, Set <String>> attrs)
	{
		// An empty attribute list is rejected, as are alias and field attributes and any attribute
		// not found in the map.
		if (_attributes.size () == 0)
		{
			return false;
		}
		for (Key attr : _attributes)
		{
			if (attr.getType () == AttrType.ALIAS)
			{
				return false;
			}
			if (attr.getType () == AttrType.FIELD)
			{
				return false;
			}
			if (!Key.containsAttribut (attrs, attr))
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 	Vérification des attributs.
	 * 	
	 *  Les attributs à traiter sont modifiés sur place avec les attributs issus du carrefour
	 *  retourn null si ok, warning si des attributs sont inconnus ou une erreur si un attribut ne convient pas (i.e fields, alias).
	 * 
	 */
	public String verifyAttributes (Map <Key, Set <String>> attrs)
	{
		if (_attributes.size () == 0)
		{
			// An error returns at once, while unknown attributes only build up a comma separated
			// warning; null means all attributes were found.
			return "Internal error: No attribute"; //$NON-NLS-1$
		}
		StringBuffer warning = new StringBuffer ();
		ListIterator <Key> iter = _attributes.listIterator ();
		while (iter.hasNext ())
		{
			Key attr = iter.next ();
			if (attr.getType () == AttrType.ALIAS)
			{
				return "Internal error: alias attribute"; //$NON-NLS-1$
			}
			if (attr.getType () == AttrType.FIELD)
			{
				return "Internal error: field attribute"; //$NON-NLS-1$
			}
			// Known attributes are replaced in place by the key found in the map; unknown ones are
			// left as they are and named in the warning.
			Key substitute = Key.findAttribut (attrs, attr);
			if (substitute == null)
			{
				if (warning.length () > 0)
				{
					warning.append (", ");
				}
				warning.append (attr.getName ());
			}
			else
			{
				iter.set (substitute);
			}
		}
		if (warning.length () > 0)
		{
			return ResCompute.msgFormat ("CAA_WARNING_ATTRIBUTE_UNKNOWN", warning.toString());
		}
		return null;
	}
	
	@Override
	public boolean equals (Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof CAASelector))
		{
			return false;
		}
		CAASelector selector = (CAASelector) obj;
		// PARAMETRES ATTRIBUTS (Assez souple : égalité sur les keys)
		
		if ((selector.getAttributes () == null) ^ (getAttributes () == null))
		{
			return false;
		}
		// Attribute lists are compared in order, so the same keys in another order give a
		// different selector.
		if (selector.getAttributes () != null && !selector.getAttributes ().equals (getAttributes ()))
		{
			return false;
		}
		// PARAM MERGE
		if (selector.getMerge () != getMerge ())
		{
			return false;
		}
		return true;
	}
	@Override
	public int hashCode ()
	{
		int hashCode = 0;
		hashCode = hashCode *2 + (getAttributes () != null ? getAttributes ().hashCode () : 0);
		hashCode = hashCode *3 + (getMerge () ? 1 : 0);
		return hashCode;
	}
	
	public void appendAbstract (StringBuilder buffer)
	{
		buffer.append (ResCompute.getString ("BATCH_EXPORT_CAA_MSG_ATTRIBUTES"));
		List <Key> attrs = getAttributes ();
		// An empty list writes a placeholder instead of names; the output is HTML, with lines
		// ended by a br tag.
		if (attrs == null || attrs.size () == 0)
		{
			buffer.append ("???");
		}
		else
		{
			Iterator <Key> iAttr = attrs.iterator ();
			while (iAttr.hasNext ())
			{
				buffer.append (iAttr.next ().getName ());
				if (iAttr.hasNext ())
				{
					buffer.append (", ");
				}
			}
		}
		buffer.append ("<br/>");
		if (getMerge ())
		{
			buffer.append (ResCompute.getString ("BATCH_EXPORT_CAA_MSG_MERGE"));
			buffer.append ("<br/>");
		}
	}
	/**
	 * 	Liste ordonnée des attributs de séléction.
	 *  Dans l'ordre d'imbrication du résultat.
	 * 
	 */
	List <Key> _attributes;
	
	/**
	 * 	Etat de fusion des arbres.
	 * 
	 */
	boolean _merge;
}
