package com.brirara.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import errors.InvalidInputException;

/**
 * Optional parameters, used to configure different aspects of SplitSdk SDK behaviour
 */
public class ConfigParameters {

    /**
     * Maps group name to (parameter name to value). Group and parameter names are stored
     * lower-cased and values are stored as given. The public constructor always creates the
     * "default" group.
     */
    Map<String, Map<String, String>> groups;

    public ConfigParameters() {
        groups = new HashMap<>();
        groups.put("default", new HashMap<String, String>());
    }

    /**
     * Stores the given map itself without copying it; only copy() calls this.
     */
    private ConfigParameters(Map<String, Map<String, String>> groups) {
        this.groups = groups;
    }

    /**
     * Copies the outer map and every inner map, so adding or removing on either instance never
     * affects the other.
     */
    ConfigParameters copy() {
        Map<String, Map<String, String>> copyGroups = new HashMap<>();

        for (Map.Entry<String, Map<String, String>> pair : groups.entrySet()) {
            copyGroups.put(pair.getKey(), new HashMap<>(pair.getValue()));
        }
        return new ConfigParameters(copyGroups);
    }

    /**
     * Attaches parameter with given parameter to existing collection of optional parameters, if not present, adds it.
     * Method ignores case for both {@paramGroup} and {@param paramName} tokens.
     *
     * @param paramGroup  Parameter group name
     * @param paramName   Parameter name
     * @param paramValue  Parameter value
     * @throws InvalidInputException If {@paramName} or {@paramValue} are null
     * @throws InvalidInputException If {@paramName} is already added in given group
     */
    public void add(String paramGroup, String paramName, String paramValue) {
        if (paramName == null) {
            throw new InvalidInputException("The 'paramName' argument can not be null!");
        }
        if (paramValue == null) {
            throw new InvalidInputException("The 'paramValue' argument can not be null!");
        }

        if (paramGroup == null) {
            paramGroup = "default";
        }

        // toLowerCase() uses the default locale. add, get2 and remove must normalise the same way
        // or they will miss each other's keys.
        paramGroup = paramGroup.toLowerCase();
        paramName = paramName.toLowerCase();

        // A name that already exists in the group throws instead of overwriting. Call remove first
        // to replace a value.
        if (groups.containsKey(paramGroup)) {
            if (groups.get(paramGroup).containsKey(paramName)) {
                throw new InvalidInputException(String.format("Parameter '%s' is already specified in group '%s'", paramName, paramGroup));
            } else {
                groups.get(paramGroup).put(paramName, paramValue);
            }
        } else {
            Map<String, String> newParamGroup = new HashMap<>();
            newParamGroup.put(paramName, paramValue);
            groups.put(paramGroup, newParamGroup);
        }
    }

    /**
     * Each group becomes a nested object under its name, e.g. {"default":{}} for a fresh instance.
     * A group that fails to serialise is logged and left out.
     */
    JSONObject toJson() {
        JSONObject configParameters = new JSONObject();

        for (Map.Entry<String, Map<String, String>> group : groups.entrySet()) {
            try {
                JSONObject groupJsonObject = new JSONObject(group.getValue());

                configParameters.put(group.getKey(), groupJsonObject);
            }catch (JSONException e){
                Log.e(ConfigParameters.class.getSimpleName(), String.format("Skipped ConfigParameters key '%s' because of error: ", e));
            }
        }
        return configParameters;
    }

    /**
     * Returns single parameter from collection based on {@paramGroup} and {@param paramName} tokens.
     *
     * @return Parameter value if found, otherwise <tt>null</tt>
     * @throws InvalidInputException If {@paramName} is null
     */
    public String get2(String paramGroup, String paramName) {
        if (paramName == null) {
            throw new InvalidInputException("The 'paramName' argument can not be null!");
        }

        if (paramGroup == null) {
            paramGroup = "default";
        }

        paramGroup = paramGroup.toLowerCase();
        paramName = paramName.toLowerCase();

        // A missing group and a missing name both give null.
        if (groups.containsKey(paramGroup)) {
            return groups.get(paramGroup).get(paramName);
        }
        return null;
    }

    /**
     * Removes a parameter from collection based on {@paramGroup} and {@param paramName} tokens.
     * Groups left empty are removed, except the default one.
     *
     * @return <tt>Parameter value</tt> if parameter was actually removed, otherwise <tt>null</tt>
     * @throws InvalidInputException If {@paramName} is null
     */
    public String remove(String paramGroup, String paramName) {
        if (paramName == null) {
            throw new InvalidInputException("The 'paramName' argument can not be null!");
        }

        if (paramGroup == null) {
            paramGroup = "default";
        }

        paramGroup = paramGroup.toLowerCase();
        paramName = paramName.toLowerCase();

        if (groups.containsKey(paramGroup)) {
            Map<String, String> paramsInGroup = groups.get(paramGroup);
            if (paramsInGroup.containsKey(paramName)) {
                String paramValue = paramsInGroup.remove(paramName);
                // The default group is kept even when empty so it is always present. Other groups
                // are dropped once their last parameter is removed.
                if (!"default".equals(paramGroup) && paramsInGroup.isEmpty()) {
                    groups.remove(paramGroup);
                }
                return paramValue;
            }
        }
        return null;
    }
}
