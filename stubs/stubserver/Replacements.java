// The start of the server replacements for runs on this machine (README's start command runs it before the
// launcher): brings up every replacement in stubs/stubserver, once per process, on the address that the app's
// own setting names, and sets the settings that are public fields to them.
package stubserver;

import android.content.Context;
import android.net.Uri;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;

import stubserver.billpay.AccountServer;
import stubserver.chat.ImServer;
import stubserver.chathttp.ChatHttpServer;
import stubserver.city.GynjUploadServer;
import stubserver.cloud.CloudServer;
import stubserver.flood.FloodServer;
import stubserver.identity.AuthServer;
import stubserver.identity.CertServer;
import stubserver.identity.LiveBodyServer;
import stubserver.paycode.PayCodeServer;
import stubserver.portal.PortalServer;
import stubserver.wallet.CashierServer;
import stubserver.wallet.MqBroker;
import stubserver.wallet.WalletServer;

public final class Replacements {

    private Replacements() {
    }

    public static synchronized void start(Context app) throws Exception {
        PortalServer.start(AppConstants.storagePath);
        ChatHttpServer.start(Uri.parse(app.getString(R.string.gp_http_base)).getPort()).attach(ImServer.start(
                Integer.parseInt(app.getString(R.string.gp_im_long_port)), Integer.parseInt(app.getString(R.string.gp_im_short_port))));
        CloudServer.start();
        com.dalravia.utils.THGlobal.SERVER = FloodServer.start();
        com.dorvilix.traffic.app.util.Constant.SERVER_URL = com.dalravia.utils.THGlobal.SERVER + "/bus";
        AccountServer.startOnce();
        GynjUploadServer.start();
        PayCodeServer.start(app);
        MqBroker.start(app);
        CashierServer.start(app);
        WalletServer.start(app);
        LiveBodyServer.start(); // sets LiveBodyClient.serviceUrl
        CertServer.start(); // on the manifest's PA_AUTH_API
        AuthServer.start(); // sets AuthApi.baseUrl
    }
}
