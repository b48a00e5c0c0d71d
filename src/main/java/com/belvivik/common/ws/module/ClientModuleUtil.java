package com.belvivik.common.ws.module;

import java.util.HashSet;
import java.util.Set;

/**
 * A class to manage web service client implementations.
 *
 */
public class ClientModuleUtil
{
    private static Set<ClientModule> modules = new HashSet<ClientModule>();

    public synchronized static void register(ClientModule module)
    {
        if(module == null)
        {
            return;
        }
        // Skip if a module of the same class is already registered
        for(ClientModule moduleObj: modules)
        {
            if(moduleObj != null && moduleObj.getClass() == module.getClass())
            {
                return;
            }
        }
        
        System.out.println("Registering module " + module.getClass());

        modules.add(module);
        module.initialize();
    }
}
