package com.yy.remotedata;

import com.yy.web.config.WebConfig;

/**
 * A plain program for one remote-data role: reads DIR/WEB-INF/configs.properties and database.xml, starts what the
 * configuration enables and runs until its standard input closes.
 */
public final class RemoteDataNode
{
    public static void main(String[] args) throws Exception
    {
        WebConfig.webInit(args[0]);
        RemoteData.listen();
        System.out.println("started");
        while (System.in.read() != -1)
        {
        }
        System.exit(0);
    }
}
