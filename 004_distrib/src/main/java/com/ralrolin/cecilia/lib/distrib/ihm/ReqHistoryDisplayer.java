package com.ralrolin.cecilia.lib.distrib.ihm;

import com.ralrolin.cecilia.lib.distrib.peers.PeerJXTA;

import java.awt.Component;

/**
 * Autorise le client à afficher l'historique d'une requete. Soit directement en popup dans le modele,
 * soit visuellement.
 */
public interface ReqHistoryDisplayer
{
    /**
     * Le client a demande l'historique de la ligne donnee
     * @param row
     */
    public void displayHisto(Component parent, int row, PeerJXTA localPeer);

}
