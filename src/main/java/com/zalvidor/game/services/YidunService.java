/*
 * Gives bound clients an AIDL binder that pushes login, role, touch, payment and logout events
 * into SDKManager and pulls pending data gathered by YiDunInfoReceiver. Each bind returns a new
 * binder. Its methods forward their arguments to SDKManager.onEvent as strings, with this service
 * as the context. getData hands each stored string out once, reading and clearing it under the
 * receiver's shared lock.
 */
package com.zalvidor.game.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.shentu.commonlib.utils.LogUtil;
import com.zalvidor.game.IYidunAidlInterface;
import com.zalvidor.sdklib.third.SDKEvent;
import com.zalvidor.sdklib.third.SDKManager;
import com.zalvidor.sdklib.yidun.YiDunInfoReceiver;

public class YidunService extends Service {
    private static final String TAG = "YidunService";
    @Override
    public IBinder onBind(Intent intent) {
        // Binders keep no state of their own, so every binder reads the same static receiver data.
        return new YidunBinder();
    }

    class YidunBinder extends IYidunAidlInterface.Stub {
        @Override
        public void setGuid(long guid) throws RemoteException {

        }

        @Override
        public String getData() throws RemoteException {
            // Reading and clearing under lockObj in one block keeps two concurrent callers from
            // both getting the same string.
            synchronized (YiDunInfoReceiver.lockObj) {
                if (YiDunInfoReceiver.receiverInfo != null) {
                    String data = YiDunInfoReceiver.receiverInfo;
                    YiDunInfoReceiver.receiverInfo = null;
                    return data;
                }
                // An empty string, not null, tells the caller that nothing is pending.
                return "";
            }
        }

        @Override
        public void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, String gameJson) throws RemoteException {
            LogUtil.print(TAG, "YidunService roleId:" + roleId + " roleName:" + roleName + " roleAccount:" + roleAccount + " roleServer:" + roleServer + " gameJson:" + gameJson);
            // Sent as a LOGIN event with five arguments, while login() sends LOGIN with a single
            // data string.
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.LOGIN, roleId, roleName, roleAccount, roleServer, gameJson);
        }

        @Override
        public void setHTPImpIoctl(int gamePlayId, int sceneId) throws RemoteException {
            LogUtil.print(TAG, "YidunService gamePlayId:" + gamePlayId + " sceneId:" + sceneId);
            // Both ids are turned into decimal strings before forwarding, for example 12 and 3
            // become "12" and "3".
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.TOUCH_EVENT, String.valueOf(gamePlayId), String.valueOf(sceneId));
        }

        @Override
        public void startPay(String productName, String productDesc, String serverOrderId, String price) throws RemoteException {
            // The order changes here: price goes first, then description, name and order id, which
            // differs from the parameter order.
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.PAY, price, productDesc, productName, serverOrderId);
        }

        @Override
        public void finishPay(int orderId) throws RemoteException {
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.PAY_FINISH, String.valueOf(orderId));
        }

        @Override
        public void serverFinishPay(String productName, String productDesc, String serverOrderId, String price, int res) throws RemoteException {
            // The result code leads, followed by price, name, description and order id.
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.PAY_FINISH_BY_SERVER, String.valueOf(res), price, productName, productDesc, serverOrderId);
        }

        @Override
        public void login(String data) throws RemoteException {
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.LOGIN, data);
        }

        @Override
        public void createRole(String data) throws RemoteException {
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.CREATE_ROLE, data);
        }

        @Override
        public void logout() throws RemoteException {
            SDKManager.getInstance().onEvent(YidunService.this, SDKEvent.LOGOUT);
        }
    }
}
