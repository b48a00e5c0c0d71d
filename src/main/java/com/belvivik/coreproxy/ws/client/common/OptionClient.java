/*
 * Reads and writes named options through the generic entity client, set up with the "option"
 * entity name and the option types. Lookups build an OptionCriteria and call the inherited list.
 * The multi-name lookup folds the returned entries into a name-to-value map, and the single lookup
 * takes the first match. setOption creates a new option entity and judges success from the status
 * field left after the create call.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.OptionCriteria;
import com.belvivik.coreproxy.ws.data.OptionInfo;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OptionClient extends EntityClient<OptionInfo, OptionCriteria>
{
    private static final Logger logger = LogManager.getLogger(OptionClient.class);

    public OptionClient()
    {
        super("option", OptionInfo.class, OptionCriteria.class, new TypeReference<EntityServiceResult.Read<OptionInfo>>() 
        {
        });
    }

    public Map<String, String> getOptions(String... names)
    {
        if( names == null || names.length == 0 )
        {
            logger.warn("Names cannot be null or empty.");
            status = 100002;
            return null;
        }

        // The array form only checks for empty input and converts the array to a list for the
        // other overload.
        return getOptions(ListUtil.from(names));
    }

    public Map<String, String> getOptions(List<String> names)
    {
        if( names == null || names.isEmpty() )
        {
            logger.warn("Names cannot be null or empty.");
            status = 100002;
            return null;
        }

        OptionCriteria criteria = new OptionCriteria();
        // All names go into one criterion as a JSON array string, so names a and b are sent as
        // ["a","b"].
        criteria.setName(JsonUtil.toJsonString(names));
        List<OptionInfo> infos = list(criteria);

        if(infos == null)
            return null;

        // Names the service does not return are absent from the map; if a name comes back twice,
        // the later entry's value replaces the earlier one.
        Map<String, String> out = new HashMap<>();

        for(OptionInfo info : infos)
            out.put(info.getName(), info.getValue());

        return out;
    }

    public String getOption(String name)
    {
        if( StringUtil.isNullOrEmpty(name) )
        {
            logger.warn("Name cannot be empty.");
            status = 100002;
            return null;
        }

        OptionCriteria criteria = new OptionCriteria();
        criteria.setName(name);
        List<OptionInfo> infos = list(criteria);
        // Only the first matching option is used; its value is returned, or null when nothing
        // matches.
        OptionInfo info = ListUtil.firstOf(infos);

        return info == null ? null : info.getValue();
    }

    public boolean setOption(String name, String value)
    {
        if(StringUtil.isNullOrEmpty(name) || value == null)
        {
            logger.warn( "Name cannot be empty and value cannot be null" );
            status = 100002;
            return false;
        }

        OptionInfo info = new OptionInfo();
        info.setName(name);
        info.setValue(value);

        // Success is read from the status field after create rather than from anything create
        // returns.
        create(info);

        return status == 0;
    }
}
