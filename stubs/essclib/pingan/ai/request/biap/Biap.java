/* Stand-in for the Ping An ESSC SDK's page table (see hc.mhis.paic.com.essclibrary.EsscSDK): the path of
 * each e-social-card page the app asks the SDK to open. */
package essclib.pingan.ai.request.biap;

public final class Biap {

    private static final Biap INSTANCE = new Biap();

    public static Biap getInstance() {
        return INSTANCE;
    }

    public String getMainUrl() {
        return "essc/main";
    }

    public String getPayCode() {
        return "essc/payCode";
    }

    public String getPwdValidate() {
        return "essc/pwdValidate";
    }

    public String getSmsValidate() {
        return "essc/smsValidate";
    }

    public String getFaceValidate() {
        return "essc/faceValidate";
    }

    public String getQrCode() {
        return "essc/qrCode";
    }

    public String getWorkerValidate() {
        return "essc/workerValidate";
    }
}
