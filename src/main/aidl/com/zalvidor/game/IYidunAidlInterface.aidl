// IYidunAidlInterface.aidl: the game process's calls into YidunService.
package com.zalvidor.game;

interface IYidunAidlInterface {
    void setGuid(long guid);
    String getData();
    void setRoleInfo(String roleId, String roleName, String roleAccount, String roleServer, String gameJson);
    void setHTPImpIoctl(int gamePlayId, int sceneId);
    void startPay(String productName, String productDesc, String serverOrderId, String price);
    void finishPay(int orderId);
    void serverFinishPay(String productName, String productDesc, String serverOrderId, String price, int res);
    void login(String data);
    void createRole(String data);
    void logout();
}
