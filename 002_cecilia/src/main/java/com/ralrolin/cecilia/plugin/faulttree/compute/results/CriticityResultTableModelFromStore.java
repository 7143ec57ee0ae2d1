/*
 * Supplies criticity values from the store's info strings: row 0 is the probability, row 1 the
 * order as an Integer, and rows 2 and 3 the latent and evident LSR as Doubles. Any other row gives
 * null.
 */
package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResult;
import com.ralrolin.cecilia.dbobj.faulttree.criticity.CriticityResultTableModel;
import com.ralrolin.cecilia.plugin.faulttree.compute.BooleanStore;

public class CriticityResultTableModelFromStore extends CriticityResultTableModel {

  BooleanStore  _store;
  
  public CriticityResultTableModelFromStore(CriticityResult res,
      BooleanStore store, ArborRenderer formatter) {
    super(res, formatter);
    this._store = store;
  }

  @Override
  protected Number getValueCriticity(final int row) {
    String strValue = null;
    switch (row) {
      case 0:
        strValue =_store.getInfo(BooleanStore.INFO_CRITICITY_PROBA);
        break;
      case 1:
        // Returning an Integer here leaves the order unformatted in the Number renderer.
        return Integer.valueOf(_store.getInfo(BooleanStore.INFO_CRITICITY_ORDER));
      case 2:
        strValue =_store.getInfo(BooleanStore.INFO_CRITICITY_LSR_LATENT);
        break;
      case 3:
        strValue =_store.getInfo(BooleanStore.INFO_CRITICITY_LSR_EVIDENT);
        break;
      default:
        return null;
    }
    // Double.valueOf throws on a null or malformed info string.
    return Double.valueOf(strValue);
  }
}
