// Stand-in for the one-key login SDK (not served): one answer of getAccessCode.
package cc.quicklogin.sdk;

public class LoginResult {

    private final int resultCode;
    private final String msg;
    private final String operatorType;
    private final String accessCode;
    private final String traceId;

    LoginResult(int resultCode, String msg, String operatorType, String accessCode, String traceId) {
        this.resultCode = resultCode;
        this.msg = msg;
        this.operatorType = operatorType;
        this.accessCode = accessCode;
        this.traceId = traceId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /** The operator's auth code; the stand-in has no operator to give one. */
    public String getAuthCode() {
        return null;
    }

    public String getTraceId() {
        return traceId;
    }

    /** The SDK never reveals the number. */
    public String getMobile() {
        return null;
    }

    @Override
    public String toString() {
        return resultCode + " " + msg;
    }
}
