// Stand-in for the gomobile library libtest, which can't be had: test() answers this machine's
// network addresses as found at call time.
package libtest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Libtest {
    public static String test() throws SocketException {
        List<String> addresses = new ArrayList<>();
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                addresses.add(nic.getName() + " " + address.getHostAddress());
            }
        }
        return String.join(", ", addresses);
    }
}
