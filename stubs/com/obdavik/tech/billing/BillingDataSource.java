// Stand-in for the store's billing (not rebuilt here): it answers unpaid. Nothing is ever
// purchased, and a purchase flow ends in onFail.
package com.obdavik.tech.billing;

import android.app.Activity;
import android.app.Application;

import com.obdavik.tech.general.utils.ActionResult;

public class BillingDataSource {
	private static BillingDataSource s_instance = null;

	public static BillingDataSource getInstance(Application i_application, String[] i_inAppSkus, String[] i_subscriptionSkus, String[] i_autoConsumeSkus) {
		if (s_instance == null) {
			s_instance = new BillingDataSource();
		}
		return s_instance;
	}

	private BillingDataSource() {
	}

	public void launchBillingFlow(Activity i_activity, ActionResult i_result, String i_sku) {
		i_result.onFail(i_sku);
	}

	public boolean isPurchased(String i_sku) {
		return false;
	}
}
