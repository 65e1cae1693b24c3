// Stand-in for org.ksoap2.serialization.SoapObject (ksoap2-android, not served): a named element
// with ordered name -> value properties.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys properties by name, so a repeated name overwrites, whereas ksoap2's SoapObject keeps
 * duplicates as separate properties.
 */
public class SoapObject {
    private final String _namespace;
    private final String _name;
    private final Map<String, Object> _properties = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        _namespace = namespace;
        _name = name;
    }

    public String getNamespace() {
        return _namespace;
    }

    public String getName() {
        return _name;
    }

    public SoapObject addProperty(String name, Object value) {
        _properties.put(name, value);
        return this;
    }

    public Map<String, Object> getProperties() {
        return _properties;
    }

    public String getPropertyAsString(String name) {
        if (!_properties.containsKey(name))
            throw new RuntimeException("illegal property: " + name);
        return String.valueOf(_properties.get(name));
    }

    public int getPropertyCount() {
        return _properties.size();
    }
}
