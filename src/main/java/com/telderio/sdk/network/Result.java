/*
 * Holds one decoded server reply and turns its data payload into typed objects through the shared
 * Gson instance.
 */
package com.telderio.sdk.network;

import com.telderio.sdk.common.utils.VGson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Result implements Serializable {

	public final static int RESPONSE_CODE_SU 	    = 0;
	public final static int RESPONSE_CODE_NET_ERR   = -1;
	public final static int RESPONSE_CODE_ADD_INFOR =2010;
    public final static int RESPONSE_CODE_LOGIN_FAIL=401;


	/**
	 * Starts at the network-error code with empty data, so an unparsed Result, like the one
	 * upLoadFiles returns for a missing file, reads as a failed call.
	 */
	public int code = RESPONSE_CODE_NET_ERR;
	public String message = null;
	public Object data = "";
	public String cursor = "";


	/**
	 * Parses the string form of data; any failure, null data included, gives null.
	 */
	public <T> T getBean(Class<T> beanClass) {
		T bean = null;
		try {
			bean = VGson.getGson().fromJson(data.toString(), beanClass);
		} catch (Exception e) {
		}
		return bean;
	}

	

	/**
	 * A null data is replaced by an empty JSON array string and kept; a parse failure returns the
	 * empty list made first.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getBeanList(Type collectionType) {
		List<T> beans = new ArrayList<T>();

		try {
			if(data == null) {
				data = new JSONArray().toString();
			}
			beans = VGson.getGson().fromJson(data.toString(), collectionType);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

		return beans;
	}

	public String getCursor() { return cursor; }

	@Override
	public String toString() {
        return "code=" + code + "\nmsg=" + message
                + "\ndata=" + data.toString()+"\ncursor="+cursor;
    }
}
