/*
 * Hands each purchase from a completed purchase flow to BillingManager.handlePurchase, skipping
 * those for which h() is true; both pay screens call it right after a purchase succeeds.
 */
package com.cloud.constellation.business.pay;

import com.android.billingclient.api.Purchase;
import com.welnozo.openim.android.foundation.pay.BillingManager;

import java.util.List;

public class PurchaseAcknowledger {


	/**
	 * 跳过 h() 为 true 的购买，其余交给 BillingManager 处理
	 */
	public static void acknowledgePurchases(List<Purchase> purchases) {
		if (purchases == null || purchases.size() == 0) {
			return;
		}
		for (Purchase purchase : purchases) {
			if (purchase.h()) {
				continue;
			}
			BillingManager.getInstance()
					.handlePurchase(purchase, null);

		}
	}
}
