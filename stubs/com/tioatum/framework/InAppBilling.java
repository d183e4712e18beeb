// Billing stand-in: no app store is here, so no product has a price and every buy request is answered
// unpaid (NotReady) through the activity's onTransactionComplete. Only a test's own call to
// answerPaidInTest makes the next request for that product answer Success.
package com.tioatum.framework;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class InAppBilling {
	private static final Set<String> sPaidInTest = new HashSet<String>();
	private final Activity mActivity;

	public InAppBilling(Activity activity) {
		mActivity = activity;
	}

	public static void answerPaidInTest(String productId) {
		sPaidInTest.add(productId);
	}

	public void addInAppProductId(String productId, boolean managed) {
	}

	public void init() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public String getProductPrice(String productId) {
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addInappBuyRequest(String productId) {
		String state = sPaidInTest.remove(productId) ? "Success" : "NotReady";
		try {
			for (Method m : mActivity.getClass().getMethods())
				if (m.getName().equals("onTransactionComplete"))
					m.invoke(mActivity, productId, Enum.valueOf((Class) m.getParameterTypes()[1], state));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
