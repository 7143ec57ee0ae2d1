package com.ralrolin.cecilia.lib.distrib.compute;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.io.IOException;

/**
 * 
 * Classe permettant le lancement d'un exécutable
 */
public class CmdLauncher {

	/**
	 *
	 *
	 * @param idReq identifiant de la requete à traiter
	 * @param cmds tableau des commandes
	 * @param env tableau des variables d'environnement
	 * @param workDir répertoire de travail
	 * @return the process
	 * @throws IOException
	 */
	public static Process execute(String idReq, String[] cmds, String[] env, File workDir) throws IOException {
		// Assertions are usually disabled, so the null checks below are what actually apply.
		assert(cmds != null );
		assert(workDir != null );
		if (cmds == null) {
			Loggeur.log(CmdLauncher.class, Loggeur.FATAL, "Illegal command"); //Commande illégale
			return null;
		}
		if (workDir == null) {
			Loggeur.log(CmdLauncher.class, Loggeur.FATAL, "Illegal working directory"); //Répertoire de travail illégal
			return null;
		}
		StringBuffer cmdSb = new StringBuffer();
		// The request id, when given, prefixes the logged command line.
		if (idReq != null) cmdSb.append(idReq).append(" - ");
		for (String string : cmds) {
			cmdSb.append(string);
			cmdSb.append(" "); //$NON-NLS-1$
		}
		Loggeur.log(CmdLauncher.class, Loggeur.INFO, cmdSb.toString());

        // The child's output streams must be drained by the caller, or the child can block on a
        // full pipe.
        return Runtime.getRuntime().exec(cmds, env, workDir);
	}


}
