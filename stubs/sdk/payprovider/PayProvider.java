// Stand-in for the payment providers (Alipay, WeChat Pay) that PayConfirmActivity hands its pay
// record to: it always answers unpaid, on the main thread.
package payprovider;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayProvider {

	public interface PayCallback {
		void onResult(boolean paid, String message);
	}

	public static void pay(Activity activity, String payOrderNo, double amount, int payType, final PayCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(false, "未支付");
			}
		});
	}
}
