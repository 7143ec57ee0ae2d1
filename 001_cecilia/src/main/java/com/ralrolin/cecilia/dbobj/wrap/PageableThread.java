/*
 * Runs a subclass-supplied Pageable factory as a CThread job: firstDo stores the result of
 * doCreatePageable, and getPageable returns it afterwards, or null before firstDo has run.
 */
package com.ralrolin.cecilia.dbobj.wrap;

import com.ralrolin.cecilia.core.cecilia.action.CThread;

import java.awt.Component;
import java.awt.print.Pageable;

public abstract class PageableThread extends CThread {
	
	Pageable _result;
	
	public PageableThread(final Component c) {
		super(c);
	}
	
	public Pageable getPageable() {
		return _result;
	}
	
	protected abstract Pageable doCreatePageable();
	
    @Override
    protected void firstDo() {
    	_result = doCreatePageable();
    }
    
}
