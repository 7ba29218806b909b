package host;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for Robolectric: its InetAddresses.isNumericAddress resolves a host name ("localhost"
 * counts as numeric); Android only parses an IPv4 or IPv6 literal. The object storage client
 * chooses how it addresses a bucket by this test.
 */
@Implements(value = InetAddresses.class, minSdk = 29)
public class ShadowInetAddresses {
    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.contains(":");
    }
}
