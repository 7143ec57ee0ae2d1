/*
 * Runs a JXTA server peer that publishes a module class advertisement and a module spec
 * advertisement carrying a pipe advertisement, then opens a server pipe on that pipe so clients
 * can connect. startJxta starts the base peer, builds the advertisement file path, publishes, and
 * creates the pipe, in that order, because the pipe needs the advertisement that publishing loads.
 * waitForConnection then starts the listener thread, and stop expects that thread to exist.
 * createDescription builds the comma-separated key=value text that describes this peer's role,
 * host, application types and engines.
 */
package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import net.jxta.document.AdvertisementFactory;
import net.jxta.document.MimeMediaType;
import net.jxta.document.StructuredDocumentFactory;
import net.jxta.document.XMLDocument;
import net.jxta.id.IDFactory;
import net.jxta.platform.ModuleClassID;
import net.jxta.platform.ModuleSpecID;
import net.jxta.protocol.ModuleClassAdvertisement;
import net.jxta.protocol.ModuleSpecAdvertisement;
import net.jxta.protocol.PipeAdvertisement;
import net.jxta.util.JxtaServerPipe;

public class PeerServer
        extends PeerJXTA
{

    /**
     * File name, under the instance home directory, where the pipe advertisement is kept between
     * runs.
     */
    public final static String  PIPE_SERVER_ADV        = "pipeserver.adv";

    protected String            _pipeAdvFile;

    /**
     * Loaded from the advertisement file by publishPipeAdv; stays null if publishing fails before
     * that point, and createServerPipe then receives null.
     */
    protected PipeAdvertisement _pipeAdv;
    protected JxtaServerPipe    _serverPipe;
    protected CECILIAServer     _serveurCecilia;
    private ConnectionsListennerThread _threadListenConnec;
    /**
     * Republishing timer; it is created only when the publish period is positive, and stop cancels
     * it.
     */
    private Timer _timerPublish;

    public PeerServer(CECILIAServer serveurCecilia)
    {
        super();
        
        _serveurCecilia = serveurCecilia;
    }

    public void startJxta()
    {
        super.startJxta();

        StringBuffer sb = new StringBuffer();
        sb.append(new File(_manager.getConfigHelper().getInstanceHomeURI()).getAbsolutePath());
        sb.append(File.separator);
        sb.append(PIPE_SERVER_ADV);
        // Gives a path such as <instance home>/pipeserver.adv.
        _pipeAdvFile = sb.toString();


        publishPipeAdv();

        createServerPipe();

    }

    protected void verificationOfNewIPorNewPort()
    {

    }

    public void createServerPipe()
    {
        try
        {
            // Binds the server pipe to the advertisement that clients find through the module spec
            // advertisement.
            _serverPipe = new JxtaServerPipe(netPeerGroup, _pipeAdv);
            // A timeout of 0 makes the pipe's accept wait without limit instead of returning after
            // a delay.
            _serverPipe.setPipeTimeout(0);

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the module class advertisement, loads or creates the pipe advertisement file,
     * publishes a module spec advertisement that embeds it, and can schedule a timer that
     * republishes both.
     */
    private void publishPipeAdv()
    {
        print("Publication PipeAdvertisement");
        try
        {
            // The property is read in seconds and defaults to 3600, so publishPeriod is 3,600,000
            // ms unless the cecilia.jxta.publish.period property overrides it.
            int publishPeriod = 1000 * Integer.getInteger("cecilia.jxta.publish.period", 3600);
            ModuleClassAdvertisement mcadv = (ModuleClassAdvertisement) AdvertisementFactory.newAdvertisement(ModuleClassAdvertisement.getAdvertisementType());
            ModuleClassID mcID = null;

            mcadv.setName("JXTAMOD:JXTA-CECILIA");
            mcadv.setDescription("Module de calculs distribues CECILIA");
            mcID = IDFactory.newModuleClassID();
            mcadv.setModuleClassID(mcID);
            Loggeur.log(getClass(), Loggeur.FINEST, "Module Class ID : " + mcID);
            // With the default period, the local lifetime and the expiration are both 7,200,000
            // ms, twice the republish interval, so an advertisement is still valid when its next
            // republish arrives. A period of 1 second or less uses the discovery service's default
            // lifetimes.
            if(publishPeriod > 1000)
            {
                discoSvc.publish(mcadv, 2 * publishPeriod, 2 * publishPeriod);
                discoSvc.remotePublish(mcadv, 2 * publishPeriod);
            }
            else
            {
                discoSvc.publish(mcadv);
                discoSvc.remotePublish(mcadv);
            }

            // Final copy so the anonymous TimerTask below can use it.
            final ModuleClassAdvertisement mcadv1 = mcadv;
            

            File fileAdv = new File(_pipeAdvFile);
            // The advertisement is created only when the file is missing, so the same pipe ID is
            // reused on later starts and clients that cached it can still reach this server.
            if(!fileAdv.exists())
            {
                PipeAdvertisement pipeAdvTmp = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(PipeAdvertisement.getAdvertisementType());
                pipeAdvTmp.setPipeID(IDFactory.newPipeID(netPeerGroup.getPeerGroupID()));
                Loggeur.log(getClass(), Loggeur.FINEST, "Pipe Adv ID : " + pipeAdvTmp.getPipeID());
                pipeAdvTmp.setType("JxtaUnicast");
                pipeAdvTmp.setName(getPeerName());
                StringBuffer sb = new StringBuffer();
                sb.append("SERVERID");
                sb.append("=");
                sb.append(getPeerIDString());
                // The description reads SERVERID=<peer ID>, which ties the pipe to this peer.
                pipeAdvTmp.setDescription(sb.toString());

                FileWriter fileWriter = new FileWriter(fileAdv);
                fileWriter.write(pipeAdvTmp.toString());
                fileWriter.flush();
                fileWriter.close();

            }
            // The advertisement is always read back from the file, including right after it is
            // written, so _pipeAdv matches exactly what is stored on disk.
            FileInputStream is = new FileInputStream(_pipeAdvFile);
            XMLDocument doc = (XMLDocument) StructuredDocumentFactory.newStructuredDocument(new MimeMediaType("text/xml"), is);
            _pipeAdv = (PipeAdvertisement) AdvertisementFactory.newAdvertisement(doc.getRoot());
            is.close();

            ModuleSpecAdvertisement mdadv = (ModuleSpecAdvertisement) AdvertisementFactory.newAdvertisement(ModuleSpecAdvertisement.getAdvertisementType());

            mdadv.setName("JXTASPEC:JXTA-CECILIA");
            mdadv.setVersion("Version 1.0");
            mdadv.setCreator("CXU");

            // The spec ID is derived from the class ID created above, which links the two
            // published advertisements.
            ModuleSpecID mspecID = IDFactory.newModuleSpecID(mcID);
            Loggeur.log(getClass(), Loggeur.FINEST, "Module Spec ID : " + mspecID);
            
            mdadv.setModuleSpecID(mspecID);
            mdadv.setPipeAdvertisement(_pipeAdv);

            if(publishPeriod > 1000)
            {
                discoSvc.publish(mdadv, 2 * publishPeriod, 2 * publishPeriod);
                discoSvc.remotePublish(mdadv, 2 * publishPeriod);
            }
            else
            {
                discoSvc.publish(mdadv);
                discoSvc.remotePublish(mdadv);
            }

            final ModuleSpecAdvertisement mdadv1 = mdadv;
            // A property value of 0 gives publishPeriod 0, and no timer is scheduled; a value of 1
            // still schedules a timer that fires every second.
            if(publishPeriod > 0)
            {
                final int publishPeriodFinal = publishPeriod;
                // Republish both advertisements periodically so they stay available
                _timerPublish = new Timer();
                _timerPublish.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            discoSvc.publish(mcadv1, 2 * publishPeriodFinal, 2 * publishPeriodFinal);
                            discoSvc.remotePublish(mcadv1, 2 * publishPeriodFinal);


                            discoSvc.publish(mdadv1, 2 * publishPeriodFinal, 2 * publishPeriodFinal);
                            discoSvc.remotePublish(mdadv1, 2 * publishPeriodFinal);
                            
                        }
                        catch(IOException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }, publishPeriod, publishPeriod);
            }
        }
        catch(IOException e)
        {
            // An I/O failure here, such as an unreadable advertisement file, ends the process with
            // status -1, because the server cannot run without its pipe. Other exceptions are only
            // logged, and startup continues.
            print("failed to read/parse pipe advertisement");
            e.printStackTrace();
            System.exit(-1);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            print("Server: Error publishing the module");
        }
    }



    public void waitForConnection()
    {
        print("starting ServerPipe");
        // Connections are accepted on a separate thread, so this method returns immediately.
        _threadListenConnec = new ConnectionsListennerThread(this);
        _threadListenConnec.start();
    }

    public void stop()
    {
        // Cancels the timer first so that no republish runs while the peer is stopping.
        if(_timerPublish != null)
        {
            _timerPublish.cancel();
            _timerPublish = null;
        }
        // Throws a NullPointerException if waitForConnection was never called.
        _threadListenConnec.closeConnection();
        super.stop();
        
    }


    /**
     * Builds text such as PEERTYPE=SERVER,VERSION=…,DESCRIPTION=my__desc,HOSTNAME=host1,APPTYPES=a
     * b,AVAILABLEENGINE=e1 e2, which ends with a trailing comma. Fields are separated by commas,
     * and values in a list are separated by spaces.
     */
    public String createDescription()
    {
        StringBuffer sb = new StringBuffer(32);

        sb.append("PEERTYPE");
        sb.append("=");

        sb.append("SERVER");

        sb.append(",");

        sb.append("VERSION");
        sb.append("=");
        sb.append("1.8.6");

        sb.append(",");

        sb.append("DESCRIPTION");
        sb.append("=");
        String desc = System.getProperty("cecilia.jxta.desc");
        if(desc != null && !desc.equals(""))
        {
            // Commas in the user description are replaced with "__" so that they cannot split the
            // comma-separated fields. For example, "x,y" becomes "x__y".
            sb.append(desc.replace(",", "__"));
        }
        else
        {
            sb.append("");
        }

        sb.append(",");

        sb.append("HOSTNAME");
        sb.append("=");
        try
        {
            // If the local host cannot be resolved, the HOSTNAME value is left empty.
            sb.append(InetAddress.getLocalHost().getHostName());
        }
        catch(UnknownHostException e)
        {
            sb.append("");
        }

        sb.append(",");

        sb.append("APPTYPES");
        sb.append("=");

        String type = null;
        // _types comes from the base class. If it is empty, the APPTYPES value is empty.
        Iterator types = _types.iterator();
        while(types.hasNext())
        {
            type = (String) types.next();

            sb.append(type);

            if(types.hasNext())
                sb.append(" ");
        }

        sb.append(",");

        sb.append("AVAILABLEENGINE");
        sb.append("=");

        String engine = null;
        Iterator engines = _serveurCecilia.getComputor().getEnginesList().iterator();
        while(engines.hasNext())
        {
            engine = (String) engines.next();

            sb.append(engine);

            if(engines.hasNext())
                sb.append(" ");
        }

        sb.append(",");

        return sb.toString();
    }

    public JxtaServerPipe getServerPipe()
    {
        return _serverPipe;
    }
    public PipeAdvertisement getPipeAdv()
    {
        return _pipeAdv;
    }




    public CECILIAServer getServeurCecilia()
    {
        return _serveurCecilia;
    }
    
}
