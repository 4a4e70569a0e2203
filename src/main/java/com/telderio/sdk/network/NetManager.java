/*
 * Sends the SDK's HTTP calls through a shared Volley queue and routes each answer back to an
 * OnNetCallBack under the caller's request id. The GET, POST, PUT and DELETE methods wrap the
 * caller in a ResponseListener, and upLoadFiles uses a ResponseOriginalistener. Every path that
 * sends ends in the eight-argument requestNetworkData, which signals onPreExecute, adds the stored
 * app token for ResponseListener calls, builds a plain or multipart request and queues it. Each
 * queued request is tagged with the caller and id, and cancelSingle and cancelAll match on that
 * tag.
 */
package com.telderio.sdk.network;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.network.base.BaseRequest;
import com.telderio.sdk.network.listener.BaseResponseListener;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.telderio.sdk.network.listener.ResponseListener;
import com.telderio.sdk.network.listener.ResponseOriginalistener;
import com.telderio.sdk.network.mutipart.BaseMultipartRequest;
import com.telderio.sdk.network.utils.VolleyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetManager {

    /**
     * Created lazily by getInstance; the class keeps no other state, so every caller shares this
     * one object.
     */
    private static NetManager instance = null;

    private NetManager() {
    }

    /**
     * Synchronized so two threads calling it first at the same moment cannot create two instances.
     */
    public static synchronized NetManager getInstance() {
        if (instance == null) {
            instance = new NetManager();
        }
        return instance;
    }

    /**
     * Shorthand for a GET with no extra headers and no parameters; it passes a fresh empty header
     * map.
     */
    public void requestGetNetworkData(final OnNetCallBack context, final int requestId,
                                      final Bundle bundle, String url) {
        Map<String, String> header = new HashMap<>();
        requestGetNetworkData(context, requestId, bundle, url, header);
    }

    public void requestGetNetworkData(final OnNetCallBack context, final int requestId,
                                      final Bundle bundle, String url, Map<String, String> header) {
        if (header == null) {
            header = new HashMap<>();
        }

        requestNetworkDataVopen(context, requestId, bundle, header, url, null, null,
                Request.Method.GET);
    }

    /**
     * Same as the GET above but hands params to BaseRequest.setParams; how BaseRequest uses
     * parameters on a GET is decided in that class.
     */
    public void requestGetNetworkData(final OnNetCallBack context, final int requestId,
                                      final Bundle bundle, String url, HashMap<String, String> params, Map<String, String> header) {
        if (header == null) {
            header = new HashMap<>();
        }

        requestNetworkDataVopen(context, requestId, bundle, header, url, null, params,
                Request.Method.GET);
    }

	/**
	 * Logs the parameters as JSON under the volley_params tag before sending; PUT and DELETE below
	 * do the same.
	 */
	public void requestPostNetworkData(final OnNetCallBack context, final int requestId,
			final Bundle bundle, String url, HashMap<String, String> params,Map<String, String> header) {
		if(header==null){
			header = new HashMap<>();
		}
		PalLog.d("volley_params",VGson.getGson().toJson(params));

		requestNetworkDataVopen(context, requestId, bundle,header, url, null, params,
				Request.Method.POST);
	}

    /**
     * Posts a ready multipart body; the header stays null here and is replaced with an empty map,
     * which then gets the token, in requestNetworkData.
     */
    public void requestPostNetworkData(final OnNetCallBack context, final int requestId,
                                       final Bundle bundle, String url, MultipartEntity entity) {

        requestNetworkDataVopen(context, requestId, bundle, null, url, entity, null,
                Request.Method.POST);
    }

    public void requestPutNetworkData(final OnNetCallBack context, final int requestId,
            final Bundle bundle, String url, HashMap<String, String> params,Map<String, String> header) {
        if(header==null){
            header = new HashMap<>();
        }
        PalLog.d("volley_params",VGson.getGson().toJson(params));

        requestNetworkDataVopen(context, requestId, bundle,header, url, null, params,
                Request.Method.PUT);
    }

    public void requestDeleteNetworkData(final OnNetCallBack context, final int requestId,
            final Bundle bundle, String url, HashMap<String, String> params,Map<String, String> header) {
        if(header==null){
            header = new HashMap<>();
        }
        PalLog.d("volley_params",VGson.getGson().toJson(params));

        requestNetworkDataVopen(context, requestId, bundle,header, url, null, params,
                Request.Method.DELETE);
    }

	/**
	 * Wraps the caller in a ResponseListener keyed by requestId and bundle, so the answer returns
	 * through that listener and the call gets the token header below.
	 */
	private void requestNetworkDataVopen(final OnNetCallBack context, final int requestId,
			final Bundle bundle, Map<String, String> header, String url, MultipartEntity entity,
			HashMap<String, String> params, int method) {
		ResponseListener listener = new ResponseListener(requestId, bundle,
				context);
		requestNetworkData(context, requestId, header, url, entity, params,
				method, listener);
	}

    /**
     * Uploads files as one multipart POST with parts named image_0, image_1 and so on by list
     * position; the content type comes from the lower-cased name's ending, so photo.JPG gives
     * image/jpeg, scan.png gives image/png and notes.txt falls back to application/octet-stream.
     */
    public void upLoadFiles(OnNetCallBack context, int requestId,
                            final Bundle bundle, String url, List<File> files) {

        // The array is sized from the list up front, so an empty list yields an entity with no
        // parts, which is still sent.
        Part[] parts = new FilePart[files.size()];
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            FilePart filePart = null;

            String contenttype = null;
            String filename = file.getName().toLowerCase();
            if (filename.endsWith("jpg") || filename.endsWith("jpeg"))
                contenttype = "image/jpeg";
            else if (filename.endsWith("png"))
                contenttype = "image/png";
            else if (filename.endsWith("zip"))
                contenttype = "application/zip";
            else
                contenttype = "application/octet-stream";

            // If the file cannot be opened, the stack trace is printed and the upload fails
            // as a failed request does: the caller gets an empty Result and nothing is sent.
            try {
                filePart = new FilePart("image_" + i, file.getName(), file,
                        contenttype, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (context != null) {
                    context.networkCallBack(requestId, bundle, new Result());
                }
                return;
            }
            parts[i] = filePart;
        }

        MultipartEntity entity = new MultipartEntity(parts);

        // Unlike the other public methods this uses ResponseOriginalistener; the token header is
        // added only if that listener is a ResponseListener, as checked in requestNetworkData.
        ResponseOriginalistener listener = new ResponseOriginalistener(
                requestId, bundle, context);

        requestNetworkData(context, requestId, null, url, entity, null,
                Request.Method.POST, listener);
    }

	/**
	 * Sends with no parameter encoding, so the request keeps its own default encoding.
	 */
	private void requestNetworkData(final OnNetCallBack context, final int requestId,
                                    Map<String, String> header, String url, MultipartEntity entity, HashMap<String, String> params,
                                    int method, BaseResponseListener listener) {
		requestNetworkData(context, requestId, header, url, entity, params, method, listener,null);
	}
    /**
     * onPreExecute runs before anything is built, so the caller sees the start of the call before
     * it is queued.
     */
    private void requestNetworkData(final OnNetCallBack context, final int requestId,
            Map<String, String> header, String url, MultipartEntity entity,
            HashMap<String, String> params, int method, BaseResponseListener listener,String paramsEncoding) {
        if(context!=null){
            context.onPreExecute(requestId);
        }

        if (header == null) {
            header = new HashMap<>();
        }
        // Only calls made with a ResponseListener carry the token header; the value is read from
        // SharedPrefManager on every call, so a token stored later is used from then on.
        if (listener instanceof ResponseListener) {
            String token = SharedPrefManager.getInstance().getAppToken();
            header.put("token", token);
        }

        Request<String> request = null;

        // With no entity a BaseRequest carries the method and params; with an entity a
        // BaseMultipartRequest is built from the url alone, so the method and params arguments go
        // unused on that branch.
        if (entity == null) {
            BaseRequest baseRequest = new BaseRequest(method, url, header,
                    listener, listener);
            baseRequest.setParams(params);
            if(!TextUtils.isEmpty(paramsEncoding)){
                baseRequest.setParamsEncoding(paramsEncoding);
            }
            request = baseRequest;
        } else {
            BaseMultipartRequest multipartRequest = new BaseMultipartRequest(url,
                    listener, listener);
            multipartRequest.setHeaders(header);
            multipartRequest.setMultiPartEntity(entity);
            if(!TextUtils.isEmpty(paramsEncoding)){
                multipartRequest.setParamsEncoding(paramsEncoding);
            }
            request = multipartRequest;
        }
        // Caching is off so each call reaches the server; 40000 ms is the first-attempt timeout,
        // with Volley's default retry count and backoff multiplier.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is the caller's toString followed by the id, for example "Foo@1a2b" + 112 gives
        // "Foo@1a2b112" ("null112" without a caller). cancelSingle and cancelAll depend on this form.
        VolleyUtil.getInstance().addToRequestQueue(request,
                String.valueOf(context) + requestId);

    }
	
	/**
	 * Rebuilds the tag that requestNetworkData gave the request, so the id must match the one used
	 * to send; with a null caller nothing is cancelled.
	 */
	public void cancelSingle(final OnNetCallBack context, final int requestId) {
		if (context != null) {
			VolleyUtil.getInstance().cancelRequest(context.toString() + requestId);
		}
	}
	
	/**
	 * Cancels every queued request whose tag contains the caller's toString, so all of that
	 * caller's ids are cancelled at once.
	 */
	public void cancelAll(final OnNetCallBack context) {
		if (context != null) {
			VolleyUtil.getInstance().cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					String tag = request.getTag().toString();
					return tag.contains(context.toString());
				}
			});
		}
	}
}
