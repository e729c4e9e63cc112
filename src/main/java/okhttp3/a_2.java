/*
 * Resolves host names for OkHttp and times each lookup into the current HttpCollector entry. It
 * uses a delegate resolver if one was given and InetAddress.getAllByName otherwise. When
 * collection is disabled, lookups go straight through with no timing or logging. When it is
 * enabled, dnsStart and dnsEnd bracket the lookup, and the resolved addresses are recorded on the
 * same entry.
 */
package okhttp3;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.TimeUtils;
import com.mivaro.statistics.tools.http.HttpCollector;
import com.mivaro.statistics.tools.LogUtils2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public class a_2 implements Dns {
    private Dns delegate;

    public a_2() {
    }

    public a_2(Dns dns) {
        this.delegate = dns;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Only the system resolver branch checks for a null hostname, so the delegate gets
        // whatever it is passed.
        if (delegate != null) {
            boolean b = HttpCollector.isDisabled();
            if (b) {
                return delegate.lookup(hostname);
            } else {
                HttpInformationEntry entry = HttpCollector.getInstance().getEntry();
                // If the lookup throws, the exception propagates with dnsStart set but dnsEnd and
                // the addresses left unrecorded.
                entry.dnsStart = TimeUtils.currentTimeMillis();
                LogUtils2.info("SNDns Start, " + hostname);
                List<InetAddress> lookupAddr = delegate.lookup(hostname);
                entry.dnsEnd = TimeUtils.currentTimeMillis();
                TimeUtils.recordDnsAddresses(lookupAddr, entry);
                LogUtils2.info("SNDns End");
                return lookupAddr;
            }
        } else {
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            } else {
                boolean b = HttpCollector.isDisabled();
                if (b) {
                    // Arrays.asList returns a fixed-size view backed by the resolved array rather
                    // than a growable list.
                    return Arrays.asList(InetAddress.getAllByName(hostname));
                } else {
                    InetAddress[] allByName;
                    HttpInformationEntry entry = HttpCollector.getInstance().getEntry();
                    entry.dnsStart = TimeUtils.currentTimeMillis();
                    LogUtils2.info("SNDns Start, " + hostname);
                    allByName = InetAddress.getAllByName(hostname);
                    entry.dnsEnd = TimeUtils.currentTimeMillis();
                    TimeUtils.recordDnsAddresses(allByName, entry);
                    LogUtils2.info("SNDns End");
                    return Arrays.asList(allByName);
                }
            }
        }
    }

}
