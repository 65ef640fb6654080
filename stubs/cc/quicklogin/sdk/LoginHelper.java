// Stand-in for the one-key login SDK (a sign-in service, not served): it answers from the
// device's SIM state, with a fresh access code and trace id when a SIM is ready, off the main
// thread as the SDK does.
package cc.quicklogin.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class LoginHelper {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NO_SIM = 1;

    private final Context context;

    private LoginHelper(Context context) {
        this.context = context;
    }

    public static LoginHelper init(Context context, String appId) {
        return new LoginHelper(context.getApplicationContext());
    }

    public void getAccessCode(OnResultListener listener, int timeoutMs) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        LoginResult result;
        if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY) {
            result = new LoginResult(CODE_SUCCESS, "success", telephony.getSimOperatorName(),
                    UUID.randomUUID().toString(), UUID.randomUUID().toString());
        } else {
            result = new LoginResult(CODE_NO_SIM, "no SIM ready", "", null, UUID.randomUUID().toString());
        }
        new Thread(() -> listener.onResult(result)).start();
    }

    public interface OnResultListener {
        void onResult(LoginResult info);
    }
}
