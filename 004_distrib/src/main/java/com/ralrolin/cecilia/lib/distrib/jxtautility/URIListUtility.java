package com.ralrolin.cecilia.lib.distrib.jxtautility;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to manage the lists of the URIs of other relay and/or
 * server (= primary server) to be connected to. It stores the URIs with the
 * host name replaced by its IP. This class also verifies if the URI are
 * correct. Only IPV4 URIs are kept. Protocol tcp and http are allowed.
 * 
 */
public class URIListUtility {
	/**
	 * Shared static list with no synchronization; entries are unique and hold IPs rather than host
	 * names.
	 */
	private static ArrayList<String> uris = new ArrayList<String>();

	// pattern for ip address
	private static final Pattern PATTERN_HOST = Pattern.compile(
	"([a-zA-Z][a-zA-Z0-9\\.\\-]*)");
	
	private static final Pattern PATTERN_IP = Pattern
			.compile("([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})");
	/**
	 * Matches only the full eight-group form in brackets; compressed forms such as [::1] are not
	 * recognised.
	 */
	private static final Pattern PATTERN_IPV6 = Pattern
			.compile("\\[([0-9a-fA-F]{1,4}:){7,7}[0-9a-fA-F]{1,4}\\]");

	enum URIState {
		BAD, IPv4, IPv6
	}

	/**
	 * Read the file. Call {@link #addUri(String)} for each line.
	 * 
	 * @param relayFile
	 *            path to read uris.
	 * @return true after operation, false on read error.
	 */
		public static boolean readFromFile(String relayFile) {
		try {

			BufferedReader br = new BufferedReader(new FileReader(relayFile));
			String line = "";

			while ((line = br.readLine()) != null) {
				// All spaces are removed so that indented or padded lines still verify.
				String uri = line.replace(" ", "");
				addUri(uri);
			}
			br.close();

		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Save each list server in file, with host names instead of ip when they
	 * can be resolved.
	 * 
	 * @param relayFile
	 *            file where to write.
	 */
	public static void saveURIsToFile(String relayFile) {
		try {

			FileWriter fw = new FileWriter(relayFile);
			for (String uri : uris) {
				String uriName = getHostnameURI(uri);
				if (uriName != null) {
					fw.write(uriName);
				} else {
					fw.write(uri);
				}
				fw.write("\n");
				fw.flush();
			}
			fw.flush();
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * add correct uri to the list, with the host name replaced by its ip.
	 * </p>
	 * <p>
	 * Bad formed uris are logged and not added. IPv6 uris are ignored. If a
	 * name cannot be resolved, the uri is logged and not added.
	 * </p>
	 * 
	 * @param uri
	 *            to add.
	 */
	public static void addUri(String uri) {
		// verify the uri, log error
		switch (verifyURI(uri)) {
		case BAD:
			// ResJXTA text and the rejected URI are concatenated, so the message must end with its
			// own separator.
			Loggeur.log(URIListUtility.class, Loggeur.ERROR, ResJXTA.getString("CONFIG_WRONG_URI") + uri);
			return;
		case IPv6:
			return;
		}
		// verify that the uri is convertible to IP
		String ipURI = getIPURI(uri);
		// Resolution needs DNS, so an unreachable name server makes valid host names be skipped.
		if (ipURI == null) {
			Loggeur.log(URIListUtility.class, Loggeur.ERROR, ResJXTA.getString("CONFIG_UNKNOWN_HOST_URI") + uri);
			return;
		}
		// add
		else if (!uris.contains(ipURI)) {
			uris.add(ipURI);
		}
	}

	/**
	 * Add the uri to bbe added in the list. If a uri has a bad format or a
	 * host name that is not resolved, it is not added and signaled in the log.
	 * 
	 * @param uriList
	 *            list of uris to be added.
	 */
	public static void addAllUri(List<String> uriList) {
		for (String uri : uriList) {
			addUri(uri);
		}
	}

	/**
	 * Add to {@link #uris} all tockens of the string. Can be : tcp://ip:port
	 * http://ip:port
	 * 
	 * @param uriList
	 *            string containing some uris. Can be : tcp://ip:port
	 *            http://ip:port
	 * @return true if string tockanized, false if an error occurred
	 */
	public static boolean addAllUri(String uriList) {
		try {
			// Only ',' and ';' split entries; space-separated URIs stay a single token and fail
			// verification.
			StringTokenizer st = new StringTokenizer(uriList, ",;");
			while (st.hasMoreElements()) {
				String uri = st.nextToken().trim();
				addUri(uri);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Get a copy of the list in list.
	 * 
	 * @return list containing uri as String.
	 */
	public static List<String> toIPList() {
		ArrayList<String> list = new ArrayList<String>();
		for (String uri : uris) {
			list.add(uri);
		}
		return list;
	}

	/**
	 * Verify the uri format and content. May be <tcp|http://><IPv4|IPv6|Name><
	 * :Port> Verify if the uri is an ipv4 or ipV6
	 * 
	 * @param uri
	 *            the uris to be verified.
	 * @return type of the URI : bad, IPv4 or IPv6...
	 */
	public static URIState verifyURI(String uri) {

		// Check the size...
		int uriLght = uri.length();
		if (uriLght < 9) {
			return URIState.BAD;
		}

		// Check ending...
		int pp = uri.lastIndexOf(":");
		if ((pp == -1) || (pp > uriLght - 2)) {
			return URIState.BAD;
		}
		// Check number
		try {
			String portSt = uri.substring(pp + 1, uriLght);
			int port = Integer.parseInt(portSt);
			// Ports below 20 are rejected as well as those above 65535.
			if ((port < 20) || (port > 65535)) {
				return URIState.BAD;
			}
		} catch (NumberFormatException e) {
			return URIState.BAD;
		}

		// Check ip v4
		String ip_or_name = "";
		// substring(0, 7) needs length 7, guaranteed by the 9-character minimum checked earlier.
		if (uri.substring(0, 6).equals("tcp://")) {
			ip_or_name = uri.substring(6, pp);
		} else if (uri.substring(0, 7).equals("http://")) {
			ip_or_name = uri.substring(7, pp);
		} else {
			return URIState.BAD;
		}

		if (isIPv6Addr(ip_or_name)) {
			return URIState.IPv6;
		} else if (!isIPAddr(ip_or_name) && !isHostName(ip_or_name)) {
			return URIState.BAD;
		}

		
		// Any host name counts as IPv4 here; whether it resolves is checked later by getIPURI.
		return URIState.IPv4;
	}
	
	/**
	 * true if the string is a host name
	 */
	public static boolean isHostName(String address) {
		return PATTERN_HOST.matcher(address).matches();
	}
	
	
	/**
	 * true if addr has form: xxx.xxx.xxx.xxx
	 */
	public static boolean isIPAddr(String addr) {
		Matcher matcher = PATTERN_IP.matcher(addr);
		if (!matcher.matches())
			return false;
		// Check each bloc:
		for (int i = 1; i <= 4; i++) {
			int bloc = Integer.parseInt(matcher.group(i));
			if (bloc > 255)
				return false;
		}
		return true;
	}

	/**
	 * true if string has the form: [000:...:fff]
	 */
	public static boolean isIPv6Addr(String addr) {
		Matcher matcher = PATTERN_IPV6.matcher(addr);
		if (!matcher.matches())
			return false;
		return true;
	}

	/**
	 * return the uri with ip instead of host name.
	 * 
	 * @param uri
	 *            to be analyzed.(tcp|http://[host]:[dddd])
	 * @return uri with ip address instead of host.
	 */
	public static String getIPURI(String uri) {
		try {
			int indexSlash = uri.indexOf("/");
			int indexDeuxPoint = uri.indexOf(":", indexSlash); //$NON-NLS-1$
			// Host begins two characters after the first '/', and ends at the next ':' after it,
			// the port separator.
			String host = uri.substring(indexSlash + 2, indexDeuxPoint);
			if (isIPAddr(host)) {
				return uri;
			}
			String ip = name2ipString(host);
			if (ip == null)
				return null;
			// String.replace swaps every occurrence of the host text, not only the host part.
			return uri.replace(host, ip);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * return the uri with host name instead of ip .
	 * 
	 * @param uri
	 *            to be analyzed.(tcp|http://[host]:[dddd])
	 * @return uri with host name address instead of ip.
	 */
	public static String getHostnameURI(String uri) {
		try {
			// split ip and uri
			int indexSlash = uri.indexOf("/");
			int indexDeuxPoint = uri.indexOf(":", indexSlash); //$NON-NLS-1$
			String ip = uri.substring(indexSlash + 2, indexDeuxPoint);
			if (!isIPAddr(ip))
				return uri;
			String name = ip2name(ip);
			if (name == null)
				return null;
			// name is null when reverse lookup throws; callers then write the IP form instead.
			return uri.replace(ip, name);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public static String name2ipString(String hostName) {
		try {
			InetAddress addr;
			addr = InetAddress.getByName(hostName);
			return addr.getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public static byte[] name2ipByte(String hostName) {
		try {
			InetAddress addr;
			addr = InetAddress.getByName(hostName);
			return addr.getAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public static String ip2name(String IP) {
		// Four bytes, so only IPv4 addresses can be converted.
		byte[] addr = new byte[4];
		try {
			// split ip
			StringTokenizer st = new StringTokenizer(IP, ".");
			String bloc = st.nextToken();
			// Values 128 to 255 wrap to negative bytes, which is still the right bit pattern for
			// InetAddress; a non-numeric part throws NumberFormatException, which is not caught.
			addr[0] = (byte) Integer.parseInt(bloc);
			bloc = st.nextToken();
			addr[1] = (byte) Integer.parseInt(bloc);
			bloc = st.nextToken();
			addr[2] = (byte) Integer.parseInt(bloc);
			bloc = st.nextToken();
			addr[3] = (byte) Integer.parseInt(bloc);
			// More than four dot-separated parts make the address invalid.
			if (st.hasMoreTokens()) {
				return null;
			}
		} catch (NoSuchElementException e) {
			return null;
		}
		// convert to name
		return ip2name(addr);
	}

	public static String ip2name(byte[] IP) {
		try {
			InetAddress addr;
			addr = InetAddress.getByAddress(IP);
			// getHostName falls back to the literal IP text when reverse lookup finds no name.
			return addr.getHostName();
		} catch (UnknownHostException e) {
			return null;
		}

	}

	public static void main(String[] args) {
		URIListUtility.addAllUri("tcp://192.168.4.200:3001 http://192.168.4.200:3003");
	}
}
