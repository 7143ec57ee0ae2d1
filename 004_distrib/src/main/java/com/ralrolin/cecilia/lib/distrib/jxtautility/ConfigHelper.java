/*
 * Mutable holder for a JXTA peer's startup settings: instance name, home directory, HTTP and TCP
 * ports, network configuration mode and relay/rendezvous list. Setters store values as given, with
 * no checks, and getters hand them back unchanged, including the same list reference. The string
 * constants give fixed names, such as the relay file, the platform configuration file and the
 * lock, for use alongside these settings.
 */
package com.ralrolin.cecilia.lib.distrib.jxtautility;

import java.io.File;
import java.net.URI;
import java.util.List;

import net.jxta.platform.NetworkManager;

public class ConfigHelper {
   public static final String PRINCIPAL = "EXAMPLECORP";
   public static final String PASSWORD = "CHANGE_ME";
   public static final String RELAY_FILE = "discovered.peer";
   public static final String CONFIG_FILE = "PlatformConfig";
   public static final String LOCK = "lock";
   private String _peerInstanceName;
   private String _jxtaHome;
   /**
    * Both ports stay 0 until they are set.
    */
   private int _httpPort;
   private int _tcpPort;
   private NetworkManager.ConfigMode _mode;
   private List<String> _relayRDVList;

   public ConfigHelper() {
   }

   public String getPeerInstanceName() {
      return this._peerInstanceName;
   }

   public void setPeerInstanceName(String instanceName) {
      this._peerInstanceName = instanceName;
   }

   public String getJxtaHome() {
      return this._jxtaHome;
   }

   /**
    * Resolves the instance directory under the home, e.g. home "/tmp/jxta" and name "peer1" give
    * file:/tmp/jxta/peer1. A null instance name makes the File constructor throw
    * NullPointerException, while a null home leaves the name as a path on its own.
    */
   public URI getInstanceHomeURI() {
      File instanceName = new File(this._jxtaHome, this._peerInstanceName);
      return instanceName.toURI();
   }

   public void setJxtaHome(String home) {
      this._jxtaHome = home;
   }

   public int getHttpPort() {
      return this._httpPort;
   }

   public void setHttpPort(int port) {
      this._httpPort = port;
   }

   public int getTcpPort() {
      return this._tcpPort;
   }

   public void setTcpPort(int port) {
      this._tcpPort = port;
   }

   public NetworkManager.ConfigMode getMode() {
      return this._mode;
   }

   public void setMode(NetworkManager.ConfigMode mode) {
      this._mode = mode;
   }

   public List<String> getRelayRDVList() {
      return this._relayRDVList;
   }

   public void setRelayRDVList(List<String> list) {
      this._relayRDVList = list;
   }
}
