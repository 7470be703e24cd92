/*
 * Holds a log's optional extra payload, either as a JSON object or as a plain string; whenever
 * jsonData is set it takes priority over data. forStorage wraps whichever form is active in a JSON
 * envelope tagged TYPE=JSON or TYPE=STRING under the DETAILS key, and buildFromFAJSON reads that
 * envelope back, so the two must keep the same keys. forRequest hands out the raw payload, and
 * getRawDataLength measures its UTF-8 size.
 */
package com.dorbevex.android.internal.object;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.utils.Ln;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Details {
	
	public static final String TYPE = "TYPE";
	public static final String TYPE_JSON = "JSON";
	public static final String TYPE_STRING = "STRING";

	public static final String KEY_DETAILS = "DETAILS";
	private String data;
	
	private JSONObject jsonData;
	
	public static final String TAG = DorbeVex.class.getName();
	
	public Details() {}

	/**
	 * Any value that is not null, String, Integer, Date, Boolean, Float or Double rejects the
	 * whole map: after logging, the constructor returns early with both fields still null, so
	 * forRequest gives null and the detail carries nothing.
	 */
	public Details(Map<String,?> map) {
		
		if ( map != null ) {
			for (Object value : map.values() ) {
				
				//Only allow simple types
				if ( value == null || value instanceof String || value instanceof Integer|| value instanceof Date || value instanceof Boolean|| value instanceof Float|| value instanceof Double ) {
					continue;
				}
				else {
					Ln.e(TAG, "Invalid value in details map, only simples types allowed : " + value + "\n This detail will not be logged.");
					return;
				}
			}
		}
		jsonData = new JSONObject(map);
	}
	
	public Details(String data) {
		this.data = data;
	}
	
	public Details(JSONObject jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * If put throws, jsonData stays an empty JSONObject rather than null, so the detail is
	 * serialized as TYPE=JSON with an empty object.
	 */
	public Details(String name, Object value) {
		jsonData = new JSONObject();
		try {
			jsonData.put(name, value);
		} catch (JSONException e) {
			Ln.e(TAG, "error trying to create details for " + name + ":" + value  + "\n will drop this detail");
		}
	}

	/**
	 * Null, empty, unparseable or unknown-type input falls back to an empty Details; a missing
	 * TYPE key makes getString throw, and that exception is caught below.
	 */
	public static Details buildFromFAJSON(String rawDetails) {
		
		if ( rawDetails != null && !"".equals(rawDetails) ) {
			try {
				JSONObject json = new JSONObject(rawDetails);
				String type = json.getString(TYPE);
				
				if ( TYPE_JSON.equals(type) ) {
					return new Details(json.optJSONObject(KEY_DETAILS));
				}
				else if (TYPE_STRING.equals(type) ){
					return new Details(json.optString(KEY_DETAILS));
				}
				else {
					Ln.e(TAG, "Unable to deserialize JSON details, unknown type : " + rawDetails);
				}
			}
			catch (JSONException e) {
				Ln.e(TAG, "Unable to deserialize JSON details, error during parsing : " + rawDetails, e);
			}
		}
		return new Details();
	}
	
	/**
	 * Gives -1 when neither form is set; otherwise it counts UTF-8 bytes, not characters, so the
	 * string "é" counts as 2.
	 */
	public int getRawDataLength() {
		
		if ( forRequest() == null ) {
			return -1;
		}

		try {
			return forRequest().toString().getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			// should never happen because UTF-8 is always present
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * With neither field set this writes TYPE=STRING and a null DETAILS, which org.json's put
	 * treats as removing the key; buildFromFAJSON then reads it back through optString as an
	 * empty-string Details.
	 */
	public String forStorage() {
		
		JSONObject json = new JSONObject();
		try {
			if ( jsonData != null ) {
				json.put(TYPE, TYPE_JSON);
				json.put(KEY_DETAILS, jsonData);
			}
			else {
				json.put(TYPE, TYPE_STRING);
				json.put(KEY_DETAILS, data);
			}
		} catch (JSONException e) {
			Ln.e(TAG,"error during detail serialization for will drop this detail : " + jsonData + " or " + data);
		}
		
		return json.toString();
	}
	
	public Object forRequest() {
		
		if ( jsonData != null ) {
			return jsonData;
		} else {
			return data;
		}
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return forStorage();
	}
}
