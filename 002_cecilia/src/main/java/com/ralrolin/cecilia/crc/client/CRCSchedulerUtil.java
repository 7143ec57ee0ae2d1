package com.ralrolin.cecilia.crc.client;

import com.ralrolin.cecilia.crc.client.historical.HistoricalRequestTableModel;
import com.ralrolin.cecilia.crc.common.CRCClientException;
import com.ralrolin.cecilia.crc.common.CRCEngineType;
import com.ralrolin.cecilia.crc.common.CRCException;
import com.ralrolin.cecilia.crc.common.ComputationRequestStatus;
import com.ralrolin.cecilia.crc.common.io.IOFilesExchange;
import com.ralrolin.cecilia.crc.common.pojo.InitComputationResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client du serveur d'ordonnancement des calculs distants (CRC). </BR>
 * Le serveur est donne par la propriete systeme <code>cecilia.remote.computation.scheduler.url.base</code>
 * (et <code>...url.base.secours</code> pour le serveur de secours). Chaque appel est une requete
 * HTTP(S) sous cette base ; les reponses sont au format <code>java.util.Properties</code>
 * (cle=valeur par ligne), un code HTTP autre que 2xx est une erreur (le corps en donne le motif).
 * <ul>
 * <li>GET  memory/max : maxMemory</li>
 * <li>POST computations?grouped=true|false : id, groupId, sftp</li>
 * <li>PUT  computations/{id}/input?name=... (corps : le fichier)</li>
 * <li>POST computations/{id}/launch?engine=...&amp;memory=... (corps : la commande)</li>
 * <li>POST computations/{id}/mel (corps : cible=commande) : cible=id</li>
 * <li>GET  computations/status?ids=1,2 : id=STATUS</li>
 * <li>GET  computations/{id} : voir {@link Computation#read}</li>
 * <li>GET  computations/{id}/result : le fichier resultat</li>
 * <li>POST computations/{id}/abort, groups/{id}/abort, computations/{id}/end</li>
 * </ul>
 */
public final class CRCSchedulerUtil {

	private static Logger _LOG = Logger.getLogger(CRCSchedulerUtil.class.getPackage().getName());

	/** Propriete de l'URL du scheduler */
	public static final String PROP_URL_BASE = "cecilia.remote.computation.scheduler.url.base";
	/** Propriete de l'URL du scheduler de secours */
	public static final String PROP_URL_BASE_SECOURS = "cecilia.remote.computation.scheduler.url.base.secours";

	/** Vrai quand le serveur de secours a pris le relais */
	private static volatile boolean _useSecours = false;

	/** Client HTTP, cree au premier appel (apres la mise en place des certificats) */
	private static HttpClient _client;

	/** Historique des calculs de la session */
	private static HistoricalRequestTableModel _historical;

	/** Echange de fichiers par le scheduler */
	private static IOFilesExchange _httpExchange;

	private CRCSchedulerUtil() {
	}

	/** @return l'URL du scheduler en service (principal ou secours), sans '/' final */
	public static String getUrlSchedulerBase() {
		String url = null;
		// A missing backup property falls back to the main server.
		if (_useSecours)
			url = System.getProperty(PROP_URL_BASE_SECOURS);
		if (url == null)
			url = System.getProperty(PROP_URL_BASE);
		if (url == null)
			return null;
		while (url.endsWith("/"))
			url = url.substring(0, url.length() - 1);
		return url;
	}

	/** Passe sur le serveur de secours s'il existe. @return vrai si le serveur a change */
	private static boolean switchScheduler() {
		// The switch happens once; this class never switches back to the main server.
		if (_useSecours || System.getProperty(PROP_URL_BASE_SECOURS) == null)
			return false;
		// Logged before the flag is set so the message names the server that failed.
		_LOG.warning("Scheduler " + getUrlSchedulerBase() + " injoignable, passage sur le serveur de secours");
		_useSecours = true;
		return true;
	}

	/**
	 * Synchronized so concurrent first calls build a single client. The connect timeout is in
	 * seconds, 30 by default; redirects are followed except from HTTPS to HTTP.
	 */
	private static synchronized HttpClient getClient() {
		if (_client == null) {
			_client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(Integer.getInteger("cecilia.remote.computation.scheduler.timeout", 30)))
					.followRedirects(HttpClient.Redirect.NORMAL).build();
		}
		return _client;
	}

	private static URI uri(String path) throws CRCException {
		String base = getUrlSchedulerBase();
		if (base == null)
			throw new CRCException("Aucun scheduler defini (" + PROP_URL_BASE + ")");
		// The path is used as given; callers encode query values with encode().
		return URI.create(base + "/" + path);
	}

	/** Envoie la requete ; @return la reponse (code 2xx). */
	static HttpResponse<InputStream> send(HttpRequest.Builder builder) throws CRCException {
		HttpRequest request = builder.build();
		HttpResponse<InputStream> response;
		try {
			// Transport failures become CRCClientException, which getMaxMemory takes as an
			// unreachable server; HTTP errors below are plain CRCException.
			response = getClient().send(request, HttpResponse.BodyHandlers.ofInputStream());
		} catch (IOException e) {
			throw new CRCClientException(request.method() + " " + request.uri() + " : " + e.getMessage(), e);
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
			throw new CRCClientException(request.method() + " " + request.uri() + " : interrompu", e);
		}
		// Any status outside 200-299 is an error. Example: 404 / 100 = 4.
		if (response.statusCode() / 100 != 2) {
			String msg;
			// When the body cannot be read, the error still carries the status, with an empty
			// reason.
			try (InputStream in = response.body()) {
				msg = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			} catch (IOException e) {
				msg = "";
			}
			throw new CRCException(request.method() + " " + request.uri() + " : HTTP " + response.statusCode() + " " + msg);
		}
		return response;
	}

	/** Envoie la requete et lit la reponse cle=valeur. */
	private static Properties call(HttpRequest.Builder builder) throws CRCException {
		HttpResponse<InputStream> response = send(builder);
		Properties props = new Properties();
		try (InputStream in = response.body()) {
			// Properties.load reads the bytes as ISO-8859-1, so non-Latin-1 text must come
			// escaped.
			props.load(new ByteArrayInputStream(in.readAllBytes()));
		} catch (IOException e) {
			throw new CRCClientException("Lecture de la reponse " + response.uri() + " : " + e.getMessage(), e);
		}
		return props;
	}

	static HttpRequest.Builder get(String path) throws CRCException {
		return HttpRequest.newBuilder(uri(path)).GET();
	}

	static HttpRequest.Builder post(String path, String body) throws CRCException {
		// A null body is sent as an empty one.
		return HttpRequest.newBuilder(uri(path)).POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : body, StandardCharsets.UTF_8));
	}

	static HttpRequest.Builder put(String path, HttpRequest.BodyPublisher body) throws CRCException {
		return HttpRequest.newBuilder(uri(path)).PUT(body);
	}

	static String encode(String value) {
		// Form encoding: a space becomes "+".
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * A missing or non-numeric value is a CRCException.
	 */
	private static long readLong(Properties props, String key) throws CRCException {
		String value = props.getProperty(key);
		if (value == null)
			throw new CRCException("Reponse du scheduler sans '" + key + "'");
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			throw new CRCException("Reponse du scheduler incorrecte '" + key + "=" + value + "'", e);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// API
	// ---------------------------------------------------------------------------------------------

	/**
	 * @param switchIfNeeded passe sur le serveur de secours si le serveur principal ne repond pas
	 * @return la memoire maximum (Mo) d'un gestionnaire de calcul
	 */
	public static int getMaxMemory(boolean switchIfNeeded) throws CRCException {
		try {
			// Only a connection failure (CRCClientException) triggers the switch; an HTTP error
			// from a reachable server does not. A failure of the second try propagates.
			return (int) readLong(call(get("memory/max")), "maxMemory");
		} catch (CRCClientException e) {
			if (switchIfNeeded && switchScheduler())
				return (int) readLong(call(get("memory/max")), "maxMemory");
			throw e;
		}
	}

	/** Initialise un calcul seul. */
	public static InitComputationResponse initSingle() throws CRCException {
		return init(false);
	}

	/** Initialise un calcul de groupe (calcul nominal des MEL et ses cibles). */
	public static InitComputationResponse initGrouped() throws CRCException {
		return init(true);
	}

	private static InitComputationResponse init(boolean grouped) throws CRCException {
		Properties props = call(post("computations?grouped=" + grouped, ""));
		try {
			// A malformed response is reported with its raw content.
			return InitComputationResponse.read(props);
		} catch (RuntimeException e) {
			throw new CRCException("Reponse d'initialisation incorrecte : " + props, e);
		}
	}

	/** Lance le calcul dont le fichier d'entree a ete depose. */
	public static void launchComputation(InitComputationResponse computation, CRCEngineType engine, String cmd, int memory) throws CRCException {
		call(post("computations/" + computation.getId() + "/launch?engine=" + engine.name() + "&memory=" + memory, cmd));
	}

	/**
	 * Lance les calculs des cibles MEL, enfants du calcul nominal.
	 * @param params cible -> commande
	 * @return cible -> identifiant du calcul, null si le scheduler n'a rien lance
	 */
	public static Map<String, Long> initAndLaunchMelComputationChilds(long computeID, Map<String, String> params) throws CRCException {
		Properties body = new Properties();
		// Properties, being a Hashtable, throws on a null key or value in params.
		body.putAll(params);
		StringWriter writer = new StringWriter();
		try {
			// store escapes keys and values and writes a leading comment line, which the server's
			// load skips.
			body.store(writer, null);
		} catch (IOException e) {
			throw new CRCException(e.getMessage(), e);
		}
		Properties props = call(post("computations/" + computeID + "/mel", writer.toString()));
		// An empty response gives null, not an empty map.
		if (props.isEmpty())
			return null;
		Map<String, Long> result = new LinkedHashMap<String, Long>();
		// The result keeps the order of params; targets the response does not name are left out.
		for (String target : params.keySet()) {
			if (props.getProperty(target) != null)
				result.put(target, readLong(props, target));
		}
		return result;
	}

	/** @return l'etat de chacun des calculs demandes */
	public static Map<Long, ComputationRequestStatus> getStatusFromIds(Collection<Long> ids) throws CRCException {
		// An empty collection sends "ids=".
		StringJoiner joiner = new StringJoiner(",");
		for (Long id : ids)
			joiner.add(id.toString());
		Properties props = call(get("computations/status?ids=" + joiner));
		Map<Long, ComputationRequestStatus> result = new LinkedHashMap<Long, ComputationRequestStatus>();
		for (String key : props.stringPropertyNames()) {
			try {
				// One unknown id or status fails the whole call. IllegalArgumentException covers
				// both the number parse and valueOf.
				result.put(Long.valueOf(key.trim()), ComputationRequestStatus.valueOf(props.getProperty(key).trim()));
			} catch (IllegalArgumentException e) {
				throw new CRCException("Etat inconnu '" + key + "=" + props.getProperty(key) + "'", e);
			}
		}
		return result;
	}

	/** @return la description du calcul, null si le scheduler ne la donne pas */
	public static Computation getComputation(long id) {
		try {
			// Unlike the other calls, any failure is logged and turned into null.
			return Computation.read(call(get("computations/" + id)));
		} catch (CRCException | RuntimeException e) {
			_LOG.log(Level.INFO, "Lecture du calcul " + id + " impossible", e);
			return null;
		}
	}

	/** Annule le calcul. */
	public static void abortComputation(long id) throws CRCException {
		call(post("computations/" + id + "/abort", ""));
	}

	/** Annule tous les calculs du groupe (groupe = identifiant du calcul nominal). */
	public static void abortComputationGroup(long groupId) throws CRCException {
		call(post("groups/" + groupId + "/abort", ""));
	}

	/** Termine le calcul : le scheduler libere ses fichiers. */
	public static void endComputation(long id) throws CRCException {
		call(post("computations/" + id + "/end", ""));
	}

	/**
	 * @param sftp echange en sftp demande par le scheduler ; ce client n'a pas de sftp et passe
	 *            toujours par le scheduler
	 * @return l'echange de fichiers
	 */
	public static synchronized IOFilesExchange createOrGetIOFilesExchange(boolean sftp) {
		// The sftp flag is only logged; files always go through HTTP.
		if (sftp)
			_LOG.fine("Echange sftp demande : les fichiers passent par le scheduler (HTTP)");
		// One shared exchange, created on first use under the class lock.
		if (_httpExchange == null)
			_httpExchange = new HttpFilesExchange();
		return _httpExchange;
	}

	/**
	 * @param urlBase URL d'un scheduler (principal ou secours)
	 * @return vrai si ce scheduler repond
	 */
	public static boolean isReachable(String urlBase) {
		String base = urlBase;
		while (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		try {
			// Its own 10 second timeout, on top of the client's connect timeout; the body is
			// discarded and any failure gives false.
			HttpResponse<Void> response = getClient().send(HttpRequest.newBuilder(URI.create(base + "/memory/max"))
					.timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.discarding());
			return response.statusCode() / 100 == 2;
		} catch (IOException | RuntimeException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** @return l'historique des calculs distants de la session */
	public static synchronized HistoricalRequestTableModel getHistoricalRequests() {
		// One history for the session, created on first use under the class lock.
		if (_historical == null)
			_historical = new HistoricalRequestTableModel();
		return _historical;
	}
}
