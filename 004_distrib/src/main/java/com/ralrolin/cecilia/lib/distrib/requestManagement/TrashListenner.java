/*
 * Called by the trash after every add or clear, without change details.
 */
package com.ralrolin.cecilia.lib.distrib.requestManagement;

public interface TrashListenner {
	public void trashChange();
}
