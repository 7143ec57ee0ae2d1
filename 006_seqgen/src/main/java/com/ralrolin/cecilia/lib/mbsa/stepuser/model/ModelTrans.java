package com.ralrolin.cecilia.lib.mbsa.stepuser.model;

/**
 * A transition of the stepper as seen by a generation: its id in the stepper (from 1), its name,
 * whether it may be played and whether it is shown in the results.
 */
public class ModelTrans {

	/** id of the transition in the stepper (from 1) */
	public final int _id;
	/** name of the transition */
	public final String _name;
	/** played by the generation (not filtered out) */
	public boolean _playable = true;
	/** hidden in the written results */
	public boolean _invisible = false;
	/** mark (for example: used in a result) */
	public boolean _flag = false;

	/**
	 * Only id and name are fixed. The three flags are public and are changed directly by the
	 * generations.
	 */
	public ModelTrans(int id, String name) {
		_id = id;
		_name = name;
	}

	public int getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	@Override
	public String toString() {
		return _name;
	}
}
