/*
 * Declares one conversion: a JSON object into a string-keyed map of values.
 */
package com.brarilor.friend91.model;

import java.util.Map;

import org.json.JSONObject;

public interface ICommonListDataSource {
	public Map<String,Object> getMapData(JSONObject jo);
}
