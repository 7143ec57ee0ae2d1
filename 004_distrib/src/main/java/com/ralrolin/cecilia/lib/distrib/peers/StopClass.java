/*
 * Stops whichever CECILIA role is active, checking the client first, then the administrator, then
 * the server, and shuts down only the first one found. If none is active, it only removes the
 * lock. It always ends the JVM with status 0.
 */
package com.ralrolin.cecilia.lib.distrib.peers;

import com.ralrolin.cecilia.lib.distrib.ResJXTA;
import com.ralrolin.cecilia.lib.distrib.jxtautility.LockUtility;
import com.ralrolin.cecilia.lib.distrib.log.Loggeur;

public class StopClass
{

    public static void main(String[] args)
    {
        shutdown();
    }


    public static void shutdown()
    {
        Loggeur.log(StopClass.class, Loggeur.INFO, ResJXTA.getString("STOP"));
        
        if(CECILIAClient.isActive())
        {
            CECILIAClient.getCECILIAClient().shutdown();
        }
        else if(CECILIAAdmin.isActive())
        {
            CECILIAAdmin.getAdmin().shutdown();
        }
        else if(CECILIAServer.isActive())
        {
            CECILIAServer.getServer().shutdown();
        }
        else
        {
            LockUtility.removeLock();
        }

        System.exit(0);
    }
}
