package com.ralrolin.cecilia.plugin.mbsa.aralia;

/** Enumération codant l'algorithme d'ARALIA qui calcule les coupes minimales. */
enum MCSAlgo {
  ZQC("DLG_CUTS_ALGO_ZQC"), //
  ZPI("DLG_CUTS_ALGO_ZPI"), //
  pBDD("DLG_CUTS_ALGO_PBDD");

  String _key;

  private MCSAlgo(String key) {
    _key = key;
  }

  @Override
  public String toString() {
    return ResAralia.getString(_key);
  }

  public String getCode() {
    return super.toString();
  }

}
