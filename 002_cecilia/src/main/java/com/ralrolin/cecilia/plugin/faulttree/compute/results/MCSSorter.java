package com.ralrolin.cecilia.plugin.faulttree.compute.results;

import com.ralrolin.cecilia.plugin.faulttree.compute.Cut;
import com.ralrolin.cecilia.plugin.faulttree.compute.MCS;
import com.ralrolin.cecilia.plugin.faulttree.compute.ResCompute;

/**
 * Collects cuts through addCut, then returns them sorted through getMCS.
 */
public interface MCSSorter {

  /** Types de tri proposés, avec leur libellé */
  public enum Type {
    /**
     * Each constant holds a resource key, resolved through ResCompute on every getLabel call.
     */
    ORDER_LEXIC("DLG_RESULT_SORTER_ORDER_LEXIC"),
    ORDER_PROBA_LEXIC("DLG_RESULT_SORTER_ORDER_PROBA_LEXIC"),
    PROBA_ORDER_LEXIC("DLG_RESULT_SORTER_PROBA_ORDER_LEXIC");

    String _keyLabel;

    Type(String keyLabel) {
      _keyLabel = keyLabel;
    }

    public String getLabel() {
      return ResCompute.getString(_keyLabel);
    }
  }

  /**
   * Ajout d'une coupe à trier
   */
  public void addCut(Cut cut);

  /**
   * Liste des coupes triées
   */
  public MCS getMCS();
}
