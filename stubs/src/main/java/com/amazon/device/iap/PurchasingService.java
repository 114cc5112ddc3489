package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Amazon Appstore SDK's com.amazon.device.iap.PurchasingService. There is no
 * appstore here: it knows no products and holds no receipts, so every purchase fails and a restore
 * finds nothing. Only a test's own call to {@link #setTestCatalogue} gives it products or receipts.
 * Answers reach the registered listener on the main thread, as the SDK's do.
 */
public final class PurchasingService {

    private static final Map<String, Product> PRODUCTS = new HashMap<>();
    private static final List<Receipt> RECEIPTS = new ArrayList<>();
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /** For tests only: the products the appstore sells and the receipts the user holds. */
    public static synchronized void setTestCatalogue(Collection<Product> products, Collection<Receipt> receipts) {
        PRODUCTS.clear();
        for (Product product : products) PRODUCTS.put(product.getSku(), product);
        RECEIPTS.clear();
        RECEIPTS.addAll(receipts);
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            Product product = PRODUCTS.get(sku);
            if (product != null) found.put(sku, product);
            else unavailable.add(sku);
        }
        ProductDataResponse response = new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable);
        deliver(l -> l.onProductDataResponse(response));
        return id;
    }

    public static synchronized RequestId purchase(String sku) {
        RequestId id = new RequestId();
        Receipt held = null;
        for (Receipt receipt : RECEIPTS) {
            if (receipt.getSku().equals(sku) && !receipt.isCanceled()) held = receipt;
        }
        PurchaseResponse response = held != null
                ? new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, held)
                : new PurchaseResponse(id, PRODUCTS.containsKey(sku) ? PurchaseResponse.RequestStatus.FAILED : PurchaseResponse.RequestStatus.INVALID_SKU, null);
        deliver(l -> l.onPurchaseResponse(response));
        return id;
    }

    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(RECEIPTS));
        deliver(l -> l.onPurchaseUpdatesResponse(response));
        return id;
    }

    private interface Answer {
        void send(PurchasingListener listener);
    }

    private static void deliver(Answer answer) {
        final PurchasingListener target = listener;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> answer.send(target));
    }
}
