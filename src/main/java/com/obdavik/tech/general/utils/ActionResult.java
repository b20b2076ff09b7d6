package com.obdavik.tech.general.utils;

/**
 * The outcome of an action that ends later, such as a purchase flow.
 */
public interface ActionResult {
	void onSuccess(Object... i_results);
	void onFail(Object... i_results);
}
