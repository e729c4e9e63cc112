// The start of the server replacements for runs on this machine (README's start command runs it before the
// launcher): brings up every replacement in stubs/stubserver, once per process, on the address that the app's
// own setting names, and sets the settings that are public fields to them.
package stubserver;

import android.content.Context;
import android.net.Uri;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.billpay.AccountServer;
import stubserver.chat.ImServer;
import stubserver.chathttp.ChatHttpServer;
import stubserver.city.GynjUploadServer;
import stubserver.cloud.CloudServer;
import stubserver.flood.FloodServer;
import stubserver.identity.AuthServer;
import stubserver.identity.LiveBodyServer;
import stubserver.paycode.PayCodeServer;
import stubserver.portal.PortalServer;
import stubserver.wallet.CashierServer;
import stubserver.wallet.MqBroker;
import stubserver.wallet.WalletServer;

public final class Replacements {

    /** The replacements started here as instances (pay and identity): a run closes them, the pay tests bind their ports too. */
    public static final List<Closeable> instances = new ArrayList<Closeable>();

    private Replacements() {
    }

    public static synchronized void start(Context app) throws IOException {
        PortalServer.start(AppConstants.storagePath);
        ChatHttpServer.start(Uri.parse(app.getString(R.string.gp_http_base)).getPort()).attach(ImServer.start(
                Integer.parseInt(app.getString(R.string.gp_im_long_port)), Integer.parseInt(app.getString(R.string.gp_im_short_port))));
        CloudServer.start();
        com.dalravia.utils.THGlobal.SERVER = FloodServer.start();
        com.dorvilix.traffic.app.util.Constant.SERVER_URL = com.dalravia.utils.THGlobal.SERVER + "/bus";
        AccountServer.startOnce();
        GynjUploadServer.start();
        if (!instances.isEmpty()) {
            return;
        }
        // issue 28: the pay servers as today's code starts them (instances; the pay tests open their own on these
        // ports, so a run closes these); at merge, their static starts from issue 28 take these lines' place, if it has any
        PayCodeServer payCode = new PayCodeServer(Uri.parse(app.getString(R.string.mivaro_server_base)).getPort()).start();
        instances.add(payCode::stop);
        MqBroker broker = new MqBroker(app.getResources().getInteger(R.integer.lz_mq_port),
                app.getString(R.string.lz_mq_username), app.getString(R.string.lz_mq_password));
        instances.add(broker);
        instances.add(new CashierServer(Uri.parse(app.getString(R.string.lz_cash_server_url)).getPort(), broker));
        instances.add(new WalletServer(Uri.parse(app.getString(R.string.lz_wallet_server_url)).getPort(), broker));
        // issue 28: LiveBodyServer.start(); CertServer.start(); AuthServer.start(); take the six lines below at merge
        // (fixed ports; they set the two settings, and CertServer listens on the manifest's PA_AUTH_API, which no server
        // reaches today): until then the two public-field settings follow servers on free ports
        LiveBodyServer liveBody = new LiveBodyServer("YOUR_DORMENIX_USERNAME", "YOUR_DORMENIX_PASSWORD");
        instances.add(liveBody::stop);
        com.dormenix.livebodylibrary.c.LiveBodyClient.serviceUrl = liveBody.url();
        AuthServer auth = new AuthServer();
        instances.add(auth::stop);
        cn.zaltalor.sdk.wiiauth.net.AuthApi.baseUrl = auth.baseUrl();
    }
}
