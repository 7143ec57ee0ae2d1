package com.ralrolin.cecilia.crc.common.pojo;

import java.util.Properties;

/**
 * Reponse du scheduler a l'initialisation d'un calcul : identifiant du calcul, groupe eventuel et
 * mode d'echange des fichiers.
 */
public class InitComputationResponse {

	private final long _id;
	private final Long _groupId;
	private final boolean _sftp;

	public InitComputationResponse(long id, Long groupId, boolean sftp) {
		_id = id;
		_groupId = groupId;
		_sftp = sftp;
	}

	/** Lecture depuis la reponse du scheduler (cles id, groupId, sftp). */
	public static InitComputationResponse read(Properties props) {
		// Same rules as Computation.read: id is required and numeric, a blank groupId gives null,
		// and sftp is true only for "true".
		String group = props.getProperty("groupId", "").trim();
		return new InitComputationResponse(Long.parseLong(props.getProperty("id").trim()),
				group.isEmpty() ? null : Long.valueOf(group),
				Boolean.parseBoolean(props.getProperty("sftp", "false").trim()));
	}

	/** @return l'identifiant du calcul */
	public long getId() {
		return _id;
	}

	/** @return l'identifiant du groupe (calculs MEL), null pour un calcul seul */
	public Long getGroupId() {
		return _groupId;
	}

	/** @return vrai si les fichiers s'echangent en sftp */
	public boolean isSftp() {
		return _sftp;
	}

	@Override
	public String toString() {
		return "InitComputationResponse[id=" + _id + ", groupId=" + _groupId + ", sftp=" + _sftp + "]";
	}
}
