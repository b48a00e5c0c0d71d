/*
 * A string-keyed property store backed by one HashMap, which converts stored values on read into
 * whatever type the caller requests. Writes go through set, setEntries or copyTo, and reads go
 * through getObject. The typed getters build on get(key, clazz), which picks a conversion by
 * testing the requested class in a fixed order. Jackson sees the whole map as one JSON string
 * property via getEntries/setEntries(String), so after a round trip values come back as parsed
 * JSON (maps, lists, strings, numbers); the last branch of get and the list, set and map readers
 * rebuild typed values from that. Copying, serializing, bulk replacement, set and getObject all
 * lock on the entries map.
 */
package com.belvivik.common.data;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Bundle implements Serializable
    {
    /**
     * Final and never reassigned, only cleared and refilled, so it can serve as the lock object
     * for every synchronized block in the class.
     */
    private final Map<String, Object> entries;

    public Bundle()
        {
        entries = new HashMap<>();
        }

    /**
     * A null source yields an empty bundle; otherwise the value objects are shared with the
     * source, not deep-copied.
     */
    public Bundle(Bundle bundle)
        {
        entries = new HashMap<>();
        if (bundle != null)
            {
            bundle.copyTo(this);
            }
        }

    public Bundle(Map<String, Object> map)
        {
        entries = new HashMap<>();
        setEntries(map);
        }

    public void copyTo(Bundle properties)
        {
        if (properties != null)
            {
            synchronized (entries)
                {
                // Clearing first means keys the target had but this bundle lacks do not survive
                // the copy; the target's own set call locks the target's map while this map's lock
                // is held.
                properties.clear();
                for (Map.Entry<String, Object> prop : entries.entrySet())
                    {
                    properties.set(prop.getKey(), prop.getValue());
                    }
                }
            }
        }

    /**
     * Exposed to Jackson as the single property "entries", whose value is the whole map rendered
     * as one JSON string.
     */
    @JsonProperty
    public String getEntries()
        {
        String entry_set;
        //  Entry format is {'key':'value',...,'keyN':'valueN'}
        synchronized (entries)
            {
            entry_set = JsonUtil.toJsonString(entries);
            }
        return entry_set;
        }

    /**
     * Jackson uses this overload when reading, because the Map overload is ignored; values come
     * back in the parser's generic form, not their original classes.
     */
    public void setEntries(String entrySet)
        {
        setEntries(JsonUtil.forJsonString(entrySet, new TypeReference<Map<String, Object>>()
            {
            }));
        }

    @JsonIgnore
    public void setEntries(Map<String, Object> entrySet)
        {
        // A null map leaves existing entries untouched, while a non-null map replaces all of them.
        // Values are put as given, bypassing the null-removal rule in set.
        if (entrySet != null)
            {
            synchronized (entries)
                {
                //  Incoming map is used instead of deserializing each key value
                entries.clear();
                entries.putAll(entrySet);
                }
            }
        }

    @Override
    public boolean equals(Object obj)
        {
        // True only when sizes match and every key here maps to an equal non-null value in the
        // other bundle; e.g. {a:1} vs {b:1} fails because other.getObject("a") is null.
        boolean equals = obj != null && obj instanceof Bundle;
        if (equals)
            {
            Bundle other = (Bundle) obj;
            if (size() != other.size())
                {
                equals = false;
                }
            else
                {
                for (String key : entries.keySet())
                    {
                    Object o1 = entries.get(key);
                    Object o2 = other.getObject(key);
                    if (o1 == null || o2 == null || !o1.equals(o2))
                        {
                        equals = false;
                        break;
                        }
                    }
                }
            }
        return equals;
        }

    @JsonIgnore
    public int size()
        {
        return entries.size();
        }

    @JsonIgnore
    public void clear()
        {
        entries.clear();
        }

    public void set(String key, Object value)
        {
        // A null or empty key is ignored without error; a null value deletes the key, so set(key,
        // null) is the removal operation.
        if (key == null || key.isEmpty())
            {
            return;
            }

        synchronized (entries)
            {
            if (value == null)
                {
                entries.remove(key);
                }
            else
                {
                entries.put(key, value);
                }
            }
        }

    public boolean existsKey(String key)
        {
        if (key == null || key.isEmpty())
            {
            return false;
            }

        return entries.containsKey(key);
        }

    protected Object getObject(String key)
        {
        if (key == null || key.isEmpty())
            {
            return null;
            }

        Object object;
        synchronized (entries)
            {
            object = entries.get(key);
            }
        return object;
        }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T get(String key, Class<T> clazz)
        {
        if (key == null || key.isEmpty() || clazz == null)
            {
            return null;
            }

        Object object = getObject(key);
        if (object == null)
            {
            return null;
            }

        T result = null;

        try
            {
            // Tried first, so a stored Integer read as Number.class or Object.class comes back as
            // the same object without conversion.
            if (clazz.isAssignableFrom(object.getClass()))
                {
                result = clazz.cast(object);
                }
            else if (clazz.isEnum())
                {
                result = (T) StringUtil.getEnum((Class<? extends Enum>) clazz, StringUtil.getString(object));
                }
            else if (Boolean.class.isAssignableFrom(clazz))
                {
                Boolean b1 = StringUtil.getBoolean(StringUtil.getString(object));
                result = clazz.cast(b1);
                }
            else if (Integer.class.isAssignableFrom(clazz))
                {
                Integer b1 = Integer.parseInt(StringUtil.getString(object));
                result = clazz.cast(b1);
                }
            else if (Long.class.isAssignableFrom(clazz))
                {
                Long b1 = Long.parseLong(StringUtil.getString(object));
                result = clazz.cast(b1);
                }
            else if (Date.class.isAssignableFrom(clazz))
                {
                // Date values are read as epoch milliseconds from the value's string form.
                Long v = Long.parseLong(StringUtil.getString(object));
                Date b1 = new Date(v);
                result = clazz.cast(b1);
                }
            else if (String.class.isAssignableFrom(clazz))
                {
                String b1 = StringUtil.getString(object);
                result = clazz.cast(b1);
                }
            else
                {
                //  Entries read back from JSON hold maps and strings in place of their objects
                result = JsonUtil.forJsonString(JsonUtil.toJsonString(object), clazz);
                }
            }
        catch (Exception e)
            {
            // Any conversion failure ends here, so callers get null for both a missing key and an
            // unconvertible value.
            e.printStackTrace();
            }

        return result;
        }

    public Date getDate(String key)
        {
        return get(key, Date.class);
        }

    public String getString(String key)
        {
        return get(key, String.class);
        }

    public Integer getInteger(String key)
        {
        return get(key, Integer.class);
        }

    //  Primitive type holder.
    public int getInt(String key, int defaultValue)
        {
        Integer v = getInteger(key);
        // The default covers both an absent key and a failed conversion; with "x" stored,
        // getInt(key, 5) returns 5.
        int result = v == null ? defaultValue : v;
        return result;
        }

    public long getLong(String key)
        {
        // Zero is the default for a missing or unparseable value.
        return getLong(key, 0L);
        }

    //  Primitive type holder
    public long getLong(String key, long defaultValue)
        {
        Long v = get(key, Long.class);
        long result = v == null ? defaultValue : v;
        return result;
        }

    public Boolean getBoolean(String key)
        {
        return get(key, Boolean.class);
        }

    //  Primitive type holder.
    public boolean getBoolean(String key, boolean defaultValue)
        {
        Boolean v = get(key, Boolean.class);
        boolean result = v == null ? defaultValue : v;
        return result;
        }

    public <T> T getJson(String key, TypeReference<T> typeRef)
        {
        T result = null;
        if (!StringUtil.isNullOrEmpty(key) && typeRef != null)
            {
            // Reads the entry as a string via get, then parses it, matching the JSON text that
            // setJson stores.
            result = JsonUtil.forJsonString(getString(key), typeRef);
            }
        return result;
        }

    public <T> T getJson(String key, Class<T> clazz)
        {
        T result = null;
        if (!StringUtil.isNullOrEmpty(key) && clazz != null)
            {
            result = JsonUtil.forJsonString(getString(key), clazz);
            }
        return result;
        }


    public void setJson(String key, Object value)
        {
        // Stores JSON text rather than the object itself. A null value leaves any existing entry
        // in place, unlike set, which removes it.
        if (!StringUtil.isNullOrEmpty(key) && value != null)
            {
            set(key, JsonUtil.toJsonString(value));
            }
        }

    public <T> List<T> getList(String key)
        {
        List<T> result = null;
        Object value = getObject(key);
        if (value != null)
            {
            try
                {
                // The stored value is serialized and reparsed as List<T>. T is erased here, so
                // elements come out in the parser's default form rather than as a caller-chosen
                // class.
                byte[] v = JsonUtil.toJson(value);
                result = JsonUtil.forJsonString(v, new TypeReference<List<T>>()
                    {});
                }
            catch (Exception e)
                {
                e.printStackTrace();
                }
            }
        return result;
        }

    public <T> Set<T> getSet(String key)
        {
        Set<T> result = null;
        Object value = getObject(key);
        if (value != null)
            {
            try
                {
                // Same round trip as getList, but into a Set, so equal elements collapse into one.
                byte[] v = JsonUtil.toJson(value);
                result = JsonUtil.forJsonString(v, new TypeReference<Set<T>>()
                    {});
                }
            catch (Exception e)
                {
                e.printStackTrace();
                }
            }
        return result;
        }

    public <K, V> Map<K, V> getMap(String key)
        {
        Map<K, V> result = null;
        Object value = getObject(key);
        if (value != null)
            {
            try
                {
                // Same round trip into a Map; keys and values take the parser's default forms, and
                // any failure returns null.
                byte[] v = JsonUtil.toJson(value);
                result = JsonUtil.forJsonString(v, new TypeReference<Map<K, V>>()
                    {});
                }
            catch (Exception e)
                {
                e.printStackTrace();
                }
            }
        return result;
        }
    }
