package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.JXTAProperties;
import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;

import net.jxta.platform.NetworkConfigurator;
import net.jxta.platform.NetworkManager;

/**
 * Builds the {@link NetworkManager25} of a peer from the cecilia.jxta.* settings:
 * <ul>
 * <li>cecilia.jxta.name: the peer (and JXTA instance) name;</li>
 * <li>cecilia.jxta.path.distributed: the peer folder; the JXTA home is its ".jxta" sub folder;</li>
 * <li>cecilia.jxta.config.tcp and cecilia.jxta.config.http: the ports (http off when 0 or unset);</li>
 * <li>cecilia.jxta.relay: the peer is a rendezvous and relay, otherwise an edge peer;</li>
 * <li>cecilia.jxta.relayuri (list separated by , or ;) and cecilia.jxta.relayfile (one URI a line,
 * by default the discovered.peer file of the JXTA home): the seed rendezvous and relays;</li>
 * <li>cecilia.jxta.clean.startup: the JXTA instance folder is emptied before starting.</li>
 * </ul>
 * JXTA's public default seeds are never used. When every seed URI is on the loopback, the peer
 * stays on it too: TCP and HTTP listen on 127.0.0.1 and multicast is off. A seed URI naming the
 * peer's own loopback port (a rendezvous listing itself) is not used as a seed.
 */
public class NetworkStartUtility {

	/**
	 * Seed URIs on this address, or named "localhost", count as the peer's own port in isOwnURI.
	 */
	public static final String LOOPBACK = "127.0.0.1";

	/**
	 * @return le gestionnaire JXTA configure, pret a demarrer
	 * @throws IOException si la configuration est impossible (pas de port TCP, ports identiques...)
	 */
	public static NetworkManager25 createManager() throws IOException {
		ConfigHelper helper = createConfigHelper();

		// The folder is emptied before the config file check, so a clean start always logs a
		// creation.
		if (JXTAProperties.getBoolProperty(JXTAProperties.PROP_REMOVE_JXTA_ON_START)) {
			new FileDirDeletor(helper.getInstanceHomeURI()).deleteAll();
		}
		// The existence of this file only chooses the log message; the configuration below is
		// applied either way.
		File config = new File(new File(helper.getInstanceHomeURI()), ConfigHelper.CONFIG_FILE);
		Loggeur.log(NetworkStartUtility.class, Loggeur.INFO, ResJXTA.getString(config.exists() ? "CONFIG_FILE_USE"
				: "CONFIG_FILE_CREATION") + " " + config.getAbsolutePath());

		NetworkManager25 manager = new NetworkManager25(helper);
		// Only the cecilia seeds added below are used; no public JXTA seed is added.
		manager.setUseDefaultSeeds(false);
		NetworkConfigurator configurator = manager.getConfigurator();
		configurator.setName(helper.getPeerInstanceName());
		configurator.setPrincipal(ConfigHelper.PRINCIPAL);
		configurator.setPassword(ConfigHelper.PASSWORD);

		boolean loopback = isLoopbackOnly(helper.getRelayRDVList());

		configurator.setTcpEnabled(true);
		configurator.setTcpIncoming(true);
		configurator.setTcpOutgoing(true);
		configurator.setTcpPort(helper.getTcpPort());
		// With no port range, TCP uses only the configured port.
		configurator.setTcpStartPort(-1);
		configurator.setTcpEndPort(-1);
		// HTTP is on only for a port above 0; the default 0 turns it off.
		if (helper.getHttpPort() > 0) {
			configurator.setHttpEnabled(true);
			configurator.setHttpPort(helper.getHttpPort());
		} else {
			configurator.setHttpEnabled(false);
		}
		if (loopback) {
			configurator.setTcpInterfaceAddress(LOOPBACK);
			configurator.setHttpInterfaceAddress(LOOPBACK);
			configurator.setUseMulticast(false);
		}

		// Seeds kept in an existing config file are removed first, so only the current list is
		// used.
		configurator.clearRendezvousSeeds();
		configurator.clearRelaySeeds();
		for (String uri : helper.getRelayRDVList()) {
			// A rendezvous must not take itself as a seed.
			if (isOwnURI(uri, helper)) {
				continue;
			}
			// Each URI is both a rendezvous seed and a relay seed. A malformed URI throws
			// IllegalArgumentException.
			configurator.addSeedRendezvous(URI.create(uri));
			configurator.addSeedRelay(URI.create(uri));
		}
		return manager;
	}

	/**
	 * Lit les proprietes cecilia.jxta.* dans un ConfigHelper.
	 */
	public static ConfigHelper createConfigHelper() throws IOException {
		ConfigHelper helper = new ConfigHelper();

		String name = System.getProperty(JXTAProperties.PROP_PEER_NAME);
		// A missing or blank name is logged as an error but does not stop start-up. It falls back
		// to the host name, then to "CECILIA".
		if (name == null || name.trim().equals("")) {
			Loggeur.log(NetworkStartUtility.class, Loggeur.ERROR, ResJXTA.getString("CONFIG_WRONG_PEER_NAME"));
			try {
				name = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				name = "CECILIA";
			}
		}
		helper.setPeerInstanceName(name.trim());
		helper.setJxtaHome(new File(JXTAProperties.getDistributedDir(), ".jxta").getAbsolutePath());

		// The TCP default -1 makes a missing property fail below; the HTTP default 0 leaves HTTP
		// off.
		int tcp = Integer.getInteger(JXTAProperties.PROP_TCP, -1);
		int http = Integer.getInteger(JXTAProperties.PROP_HTTP, 0);
		if (tcp <= 0) {
			Loggeur.log(NetworkStartUtility.class, Loggeur.ERROR, ResJXTA.getString("CONFIG_WRONG_PORT"));
			throw new IOException(ResJXTA.getString("CONFIG_WRONG_PORT"));
		}
		// Since tcp is above 0 here, this only fails when HTTP is on and uses the same port.
		if (tcp == http) {
			Loggeur.log(NetworkStartUtility.class, Loggeur.ERROR, ResJXTA.getString("CONFIG_SAME_PORT"));
			throw new IOException(ResJXTA.getString("CONFIG_SAME_PORT"));
		}
		helper.setTcpPort(tcp);
		helper.setHttpPort(http);

		helper.setMode(JXTAProperties.getBoolProperty(JXTAProperties.PROP_RELAY)
				? NetworkManager.ConfigMode.RENDEZVOUS_RELAY : NetworkManager.ConfigMode.EDGE);

		// les URIs des rendez-vous : donnees, puis lues dans le fichier des pairs deja decouverts
		String relayUris = System.getProperty(JXTAProperties.PROP_RELAYURI);
		if (relayUris != null) {
			// URIs given in the property are added before those of the file, and both end in one
			// list.
			URIListUtility.addAllUri(relayUris);
		}
		String relayFile = System.getProperty(JXTAProperties.PROP_RELAYBASEFILE,
				new File(helper.getJxtaHome(), ConfigHelper.RELAY_FILE).getAbsolutePath());
		// A missing file is skipped without a message; an unreadable one is logged but does not
		// stop start-up.
		if (new File(relayFile).exists() && !URIListUtility.readFromFile(relayFile)) {
			Loggeur.log(NetworkStartUtility.class, Loggeur.ERROR, ResJXTA.getString("CONFIG_WRONG_RELAYFILE") + " " + relayFile);
		}
		helper.setRelayRDVList(URIListUtility.toIPList());
		return helper;
	}

	/**
	 * @return vrai si la liste n'est pas vide et que toutes ses URIs sont sur la boucle locale
	 */
	static boolean isLoopbackOnly(List<String> uris) {
		// No seed at all means normal interfaces and multicast, not a loopback-only peer.
		if (uris == null || uris.isEmpty()) {
			return false;
		}
		for (String uri : uris) {
			// Host names are resolved, so this may do a name lookup. A URI without a host, or
			// whose host cannot be resolved, makes the whole list count as non-local.
			String host = URI.create(uri).getHost();
			try {
				if (host == null || !InetAddress.getByName(host).isLoopbackAddress()) {
					return false;
				}
			} catch (UnknownHostException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return vrai si l'URI designe ce pair lui-meme (boucle locale et son port TCP)
	 */
	static boolean isOwnURI(String uri, ConfigHelper helper) {
		URI u = URI.create(uri);
		String host = u.getHost();
		return "tcp".equalsIgnoreCase(u.getScheme()) && u.getPort() == helper.getTcpPort()
				&& (LOOPBACK.equals(host) || "localhost".equalsIgnoreCase(host));
	}
}
