/*
 * Callback contract that receives the previous and the new list when lists change.
 */
package com.mivorio.dev276233.app433380;

import java.util.List;

public abstract interface ListsChangeListener {
	public abstract void onListsChanged(List oldList, List newList);
}
