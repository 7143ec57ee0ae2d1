package com.ralrolin.cecilia.core.cecilia.stepper;

/**
 * ViewVariable : Variable class for editing and log an view model Alta, abstract, see ViewState and
 * ViewFlow.
 */
public abstract class ViewVariable extends ViewData {
	private String	svalue;
	/**
	 * -2.0 is the initial value, so the first setDValue with any other value always counts as a
	 * change.
	 */
	private double	dvalue	= -2.0;

	protected ViewVariable(int id, String name) {
		super(id, name);
		svalue = "Error";
	}

	public String getSValue() {
		// A null value is shown as "<null>" instead of being returned as null.
		return (svalue == null) ? "<null>" : svalue;
	}

	public double getDValue() {
		return dvalue;
	}

	public void setSValue(String val) {
		svalue = val;
	}

	/**
	 * Set value and mark the variable as changed when the value differs
	 * 
	 * @param val
	 *            value to set
	 */
	public void setDValue(double val) {
		// Comparison uses ==, so setting NaN again still counts as a change.
		if (dvalue == val) {
			return;
		}
		dvalue = val;
		change();
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int getDepth() {
		return -2; // lower than Transition and folder.
	}

	public ViewDomain getDomain(ViewRoot root) {
		return root.getViewDomain(getIdxForDomain());
	}

	/** By default, the domain index is the variable id */
	protected int getIdxForDomain() {
		return getId();
	}

	@Override
	public boolean isFolder() {
		return false;
	}
}
