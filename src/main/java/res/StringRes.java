/*
 * Final string resource ids for each purchase outcome message: success, cancel, failure, a product
 * query that found nothing, and the connection and order errors.
 */
package res;

import com.cytatix.supermarketsortingpuzzle.R;

/** String resource ids of GooglePlayPayV1 (not the pass-through strings.StringRes). */
public abstract class StringRes {
    public static final int paySuccess = R.string.toast_purchase_success;
    public static final int payCanceled = R.string.toast_purchase_canceled;
    public static final int payFailed = R.string.toast_purchase_failed;
    public static final int queryProductFailed = R.string.query_none_product;
    public static final int payConnectFailed = R.string.pay_connect_failed;
    public static final int payOrderFailed = R.string.pay_order_failed;
}
