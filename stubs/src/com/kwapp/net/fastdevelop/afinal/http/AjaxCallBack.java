/*
 * Stand-in for the FastDevelop library (com.kwapp.net.fastdevelop), which no registry serves:
 * just the members the app calls, written from its callers.
 */
package com.kwapp.net.fastdevelop.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/**
	 * errorNo is the HTTP status, 0 when no answer came.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
