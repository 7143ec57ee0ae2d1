/*
 * Test reader helper whose isCanceled always returns false, so only the given cut limit decides
 * what addCuts rejects.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute;

class MCSReaderHelperTestNoCancel2 extends MCSReaderHelper
{
	final MCSReaderHelperTest owner;
	
	MCSReaderHelperTestNoCancel2 (MCSReaderHelperTest owner, int limit)
	{
		super (limit);
		this.owner = owner;
	}

	@Override
	public boolean isCanceled () { return false; }
	
}
