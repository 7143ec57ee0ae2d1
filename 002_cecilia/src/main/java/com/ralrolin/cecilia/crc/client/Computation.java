package com.ralrolin.cecilia.crc.client;

import com.ralrolin.cecilia.crc.common.ComputationRequestStatus;

import java.util.Date;
import java.util.Properties;

/**
 * Etat d'un calcul distant tel que le serveur d'ordonnancement le decrit.
 */
public class Computation {

	private long _id;
	private Long _groupId;
	private ComputationRequestStatus _status;
	private String _engine;
	private boolean _sftp;
	private boolean _zipMode;
	private String _errorCode;
	private Date _creationDate;
	private Date _endDate;

	public Computation(long id) {
		_id = id;
	}

	/**
	 * Lecture depuis la reponse du scheduler (cles id, groupId, status, engine, sftp, zipMode,
	 * errorCode, creationDate, endDate ; dates en millisecondes).
	 */
	public static Computation read(Properties props) {
		// The id key is required: if it is absent, trim() on null throws NullPointerException, and
		// a non-numeric value throws NumberFormatException.
		Computation result = new Computation(Long.parseLong(props.getProperty("id").trim()));
		String value = props.getProperty("groupId", "").trim();
		result._groupId = value.isEmpty() ? null : Long.valueOf(value);
		value = props.getProperty("status", "").trim();
		// The status text must match a constant name exactly, or valueOf throws
		// IllegalArgumentException. An empty or missing status stays null.
		result._status = value.isEmpty() ? null : ComputationRequestStatus.valueOf(value);
		// Kept as sent, untrimmed, and null when the key is absent.
		result._engine = props.getProperty("engine");
		// Only "true", in any case, gives true; a missing or other value reads as false.
		result._sftp = Boolean.parseBoolean(props.getProperty("sftp", "false").trim());
		result._zipMode = Boolean.parseBoolean(props.getProperty("zipMode", "false").trim());
		value = props.getProperty("errorCode", "").trim();
		result._errorCode = value.isEmpty() ? null : value;
		result._creationDate = readDate(props.getProperty("creationDate"));
		result._endDate = readDate(props.getProperty("endDate"));
		return result;
	}

	/**
	 * Milliseconds since the epoch, so "0" gives 1970-01-01 UTC. A blank or missing value gives
	 * null.
	 */
	private static Date readDate(String value) {
		if (value == null || value.trim().isEmpty())
			return null;
		return new Date(Long.parseLong(value.trim()));
	}

	public long getId() {
		return _id;
	}

	public Long getGroupId() {
		return _groupId;
	}

	public ComputationRequestStatus getStatus() {
		return _status;
	}

	public void setStatus(ComputationRequestStatus status) {
		_status = status;
	}

	public String getEngine() {
		return _engine;
	}

	/** @return vrai si le resultat se telecharge en sftp */
	public boolean isSftp() {
		return _sftp;
	}

	/** @return vrai si le resultat est envoye compresse (zip) */
	public boolean isZipMode() {
		return _zipMode;
	}

	/** @return le code d'erreur du moteur (ex. ENGINE_ERROR_9), null sans erreur */
	public String getErrorCode() {
		return _errorCode;
	}

	public Date getCreationDate() {
		return _creationDate;
	}

	public Date getEndDate() {
		return _endDate;
	}

	@Override
	public String toString() {
		return "Computation[id=" + _id + ", status=" + _status + ", engine=" + _engine + "]";
	}
}
