/*
 * Gives the pay code string resource ids for purchase success, cancel and failure, and for an
 * empty product query.
 */
package payres;

import com.cytatix.supermarketsortingpuzzle.R;

public abstract class PayStringRes {
    public static final int toast_purchase_success = R.string.toast_purchase_success;
    public static final int toast_purchase_canceled = R.string.toast_purchase_canceled;
    public static final int toast_purchase_failed = R.string.toast_purchase_failed;
    public static final int query_none_product = R.string.query_none_product;
}
