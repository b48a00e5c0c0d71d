/*
 * Role results mirror the request hierarchy. ListAll returns a list of role info and GetUserCircle
 * returns one role as a string, while Assign and Revoke carry nothing beyond their Update and
 * Delete bases.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.data.RoleInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;

public class RoleServiceResult extends ServiceResult
{
    public static class Read extends RoleServiceResult { }
    
    public static class ListAll extends Read
    {
        public List<RoleInfo> list;
    }
    
    public static class GetUserCircle extends Read
    {
        public String role;
    }
    
    public static class Update extends RoleServiceResult { }
    
    public static class Assign extends Update { }
    
    public static class Delete extends RoleServiceResult { }
    
    public static class Revoke extends Delete { }
}
