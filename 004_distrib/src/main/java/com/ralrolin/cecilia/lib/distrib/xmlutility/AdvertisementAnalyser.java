package com.ralrolin.cecilia.lib.distrib.xmlutility;

import com.ralrolin.cecilia.lib.distrib.entityinfo.InfoPeerJXTA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.jxta.protocol.PeerAdvertisement;
import net.jxta.protocol.PipeAdvertisement;

/**
 * Reads the description of a peer or pipe advertisement, written by the peers as comma separated
 * KEY=value pairs (PEERTYPE, VERSION, DESCRIPTION, HOSTNAME, APPTYPES, AVAILABLEENGINE, SERVERID).
 * Lists inside a value are separated by spaces; a comma of the user description is written "__".
 */
public class AdvertisementAnalyser {

	protected String _desc;

	protected Map<String, String> _values = new HashMap<String, String>();

	public AdvertisementAnalyser(PeerAdvertisement adv) {
		this(adv == null ? null : adv.getDescription());
	}

	public AdvertisementAnalyser(PipeAdvertisement adv) {
		this(adv == null ? null : adv.getDescription());
	}

	public AdvertisementAnalyser(String desc) {
		_desc = desc;
		if (desc == null)
			return;
		// A value holding a comma would be cut here, which is why the user description writes it
		// "__".
		StringTokenizer st = new StringTokenizer(desc, ",");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			// Pairs with no '=' or an empty key are skipped. The split is at the first '=', so a
			// value may contain '='. For a repeated key, the last value wins.
			if (eq <= 0)
				continue;
			_values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
	}

	/**
	 * @return la valeur de la cle dans la description, ou null si elle est absente
	 */
	public String getDescription(String key) {
		return _values.get(key);
	}

	/**
	 * @return les moteurs annonces par un serveur (AVAILABLEENGINE)
	 */
	public List<String> findEngines() {
		return split(getDescription("AVAILABLEENGINE"));
	}

	/**
	 * Recopie dans le peer les informations de la description : type, version, machine,
	 * description utilisateur et types autorises.
	 */
	public void updatePeerInfo(InfoPeerJXTA peer) {
		peer.setAdvDesc(_desc);
		String type = getDescription("PEERTYPE");
		if (type != null)
			peer.setType(type);
		String version = getDescription("VERSION");
		// An empty version is ignored, while an empty type, host or description is still copied.
		if (version != null && !version.equals(""))
			peer.setVersion(version);
		String host = getDescription("HOSTNAME");
		if (host != null)
			peer.setHostName(host);
		String desc = getDescription("DESCRIPTION");
		if (desc != null)
			peer.setUserDesc(desc.replace("__", ","));
		// Always set: absent APPTYPES gives an empty list. Example: "APPTYPES=a b" gives [a, b].
		peer.setAuthorizedTypes(split(getDescription("APPTYPES")));
	}

	private static List<String> split(String value) {
		List<String> list = new ArrayList<String>();
		if (value != null) {
			StringTokenizer st = new StringTokenizer(value, " ");
			while (st.hasMoreTokens())
				list.add(st.nextToken());
		}
		return list;
	}
}
