package com.ralrolin.cecilia.dbobj.faulttree.criticity;

import com.ralrolin.cecilia.core.cecilia.CAppl;
import com.ralrolin.cecilia.db.DBFolder;
import com.ralrolin.cecilia.db.DBRelation;
import com.ralrolin.cecilia.dbobj.CECFactory;
import com.ralrolin.cecilia.dbobj.faulttree.ResMsgArbor;
import com.ralrolin.cecilia.dbobj.general.log.DBLogs;
import com.ralrolin.cecilia.dbobj.project.DBProject;
import com.ralrolin.cecilia.dbobj.wrap.DBWrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.List;

/**
 * Classe utilitaire pour la fonction de génération de la liste des criticités.
 */
public class ListCriticityUtility
{
	/**
	 * Permet de visualiser le fichier XML produit avant de faire le parsing. <br>
	 * N'est utile seulement pour les debugage. Deux paramètres possible :
	 * 
	 * @param input : File d'un fichier ou InputStream du flux issu CRC.
	 * @see InputStream
	 * @see File
	 */
	public final static void apercuFileXML(Object input)
	{
		InputStream istream = null;
		if (input instanceof InputStream)
		{
			istream = (InputStream) input;
		}

		// Debug helper: prints the whole stream to standard output. A File is opened here and any
		// other non-stream input fails on the cast. Read errors are silently ignored.
		BufferedReader br = null;
		try
		{
			if (istream == null)

			{
				istream = new FileInputStream((File) input);
			}
			br = new BufferedReader(new InputStreamReader(istream));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null)
			{
				sb.append(line).append('\n');
			}
			System.out.println(sb.toString());
		}
		catch (IOException ioEx)
		{
		}
		finally
		{
			try
			{
				if (istream != null)
				{
					istream.close();
				}
				if (br != null)
				{
					br.close();
				}
			}
			catch (IOException e)
			{
			}

		}

	}

	/**
	 * Est-ce que l'arbre est cohérent ? si oui on retourne null, sinon on retourne les messages d'erreurs, du LOG. Pour cela une premier vérification des messages de LOG se fait, si toutefois il est vide c'est que l'erreur retourné par la crc l'est. Si l'erreur existe, on retourne donc soit l'erreur
	 * intrinsèque à la crc, soit l'erreur de l'arbre.
	 * 
	 * @param appl
	 * @param critId
	 * @return les messages issus du DBLogs du DBTree et de ses équations si elles sont en erreur.
	 * @see DBLogs
	 */
	public final static String isConsistencyTreeMsg(CAppl appl, CriticityListItem critId)
	{
		//équation en boucle infinie on va plus loin et on génère un message d'erreur du DBLog
		if (critId.isALoopTree())
		{
			// A looping equation is reported at once, without looking at the logs.
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_ERR_LOOPED_EQ");
		}
		// Problème de contenu de la maquette, dans un premier temps on sort la liste des erreurs retournés du DBLog de la maquette et de ses éventuels dossiers utilisés (s'il y en a):
		final List<DBLogs.Log> logs = critId.getEquation().getLogs().getLogs(DBLogs.DBLevel.WARNING);
		// Le LOG des dossiers utilisés
		final Collection<DBRelation> relations = critId.getEquation().getUseRelations();
		for (DBRelation relation : relations)
		{
			DBFolder related = relation.getDestination();
			//pour les familles 2, 3 et 5 on rajoute les messages à la liste existante des messages de log.
			if (related.getFamilyFlag() == 2 || related.getFamilyFlag() == 3 || related.getFamilyFlag() == 5)
			{
				DBWrap wrap = ((CECFactory)appl.getDAOFactory()).findOrCreateWrap(related);
				List<DBLogs.Log> logsRelated = wrap.getLogs().getLogs(DBLogs.DBLevel.WARNING);
				if (logsRelated != null && !logsRelated.isEmpty())
				{
					logs.addAll(logsRelated);
				}

			}
		}
		// si un message contient une erreur on retourne le message concaténé à partir du DBLogs.
		if (logs != null && !logs.isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			for (DBLogs.Log log : logs)
			{
				sb.append(log.getMessage()).append("<br>");
			}
			sb.append("</html>");
			return sb.toString();
		}
		else if (critId.getTreeInfo() != null)
		{
			// si la récupération de la CRC s'est bien passée on peut aller voir ses messages d'erreurs.
			String msgError = critId.getTreeInfo().getParameters().get("tree.error");
			if (msgError != null && !msgError.isEmpty())
			{
				return msgError;
			}

		}
		// L'arbre ne comporte pas d'erreurs.
		return null;

	}

	/**
	 * Est-ce que l'arbre se calcule proprement ? si oui on retourne null, sinon :
	 * 
	 * <pre>
	 * - vérification de l'arbre utilisant {@link #isConsistencyTreeMsg(CAppl, CriticityListItem)}
	 * - projet n'a pas de critère de criticité
	 * - l'item ne comporte pas de criticité sur son arbre
	 * - le résultat du calcul n'a de valeur
	 * - le résulat du calcul à une criticité incohérente avec la criticité définit sur l'arbre
	 * </pre>
	 * 
	 * @param appl
	 * @param critID
	 * @return les messages d'erreurs du DBTree.
	 * @see DBLogs
	 */

	public final static String isConsistencyComputeMsg(CAppl appl, CriticityListItem critID)
	{
		// Is it consistent ? if not, we get the error message
		String isConsistencyTreeMsg = isConsistencyTreeMsg(appl, critID);
		// The checks run in a fixed order and the first failure is returned, so a tree error hides
		// every compute error.
		if (isConsistencyTreeMsg != null && !isConsistencyTreeMsg.isEmpty())
		{
			return isConsistencyTreeMsg;
		}
		// Le projet de l'arbre ne contient pas de critères de criticité, message d'erreur :
		// Récupération du folder du projet :
		DBFolder projectFolder = getDBProjectFolder(critID.getFolder());
		DBProject project = (DBProject) ((CECFactory)appl.getDAOFactory()).findOrCreateWrap(projectFolder);
		if (project == null || project.getCriticityCriterium() == null || project.getCriticityCriterium().isEmpty())
		{
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_ERR_NO_CRIT_PROJ");
		}

		// L'arbre ne comporte pas de criticité :
		if (critID.getCriticityCrit() == null)
		{
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_ERR_NO_CRIT_TREE");
		}

		// Le résultat est null (lecture impossible) :
		if (critID.getResult() == null)
		{
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_ERR_COMPUTE_NO_RESULT_FROM_XML");
		}

		// La criticité du résultat doit-être identique à celle de l'arbre :
		if (!critID.getResult().getCriticity().equals(critID.getCriticityCrit().getName()))
		{
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_ERR_DIFF_CRIT");
		}

		// Le XML déclare-t-il que le fichier est out-of-date ? Oui si le paramètre "CRC.Xml.equals" est absent ou vaut false.
		String xmlCRCOK = critID.getTreeInfo() == null ? null : critID.getTreeInfo().getParameters().get("CRC.Xml.equals");
		if (xmlCRCOK == null || xmlCRCOK.equals("false"))
		{
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_ERR_COMPUTE_OUT_OF_DATE");
		}

		// Par sécurité :
		if (!critID.getResult().isAComputeCriticity())
		{
			return ResMsgArbor.getString("MSG_LIST_CRITICITY_ERR_COMPUTE_NO_VALID_RESULT");
		}

		// Tout est OK :
		return null;
	}

	/**
	 * Donne le dossier DBProject correspondant à la hiérarchie du DBFolder passé en paramètre.
	 * 
	 * @param obj
	 * @return
	 */
	public final static DBFolder getDBProjectFolder(DBFolder obj)
	{
		// Goes up until the parent is a system folder; the folder just below the system level is
		// the project folder.
		assert obj.getFamily() == DBFolder.Family.PROJECT;
		assert obj.getFamilyFlag() == 2 || obj.getFamilyFlag() == 5;
		while (!obj.getParent().isSystem())
		{
			obj = obj.getParent();
		}
		return obj;
	}
}
