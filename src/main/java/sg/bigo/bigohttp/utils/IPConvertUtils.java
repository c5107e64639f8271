package sg.bigo.bigohttp.utils;

/**
 * IPv4 conversions. An int holds the first octet in its lowest byte, as
 * HttpStatNetInterceptor.bytes2Ip builds it.
 */
public class IPConvertUtils {

    /**
     * "a.b.c.d" to its four bytes; a malformed string gives an empty array, which
     * InetAddress.getByAddress refuses with an UnknownHostException.
     */
    public static byte[] getIPArray(String ip) {
        String[] parts = ip == null ? new String[0] : ip.trim().split("\\.");
        if (parts.length != 4) {
            return new byte[0];
        }
        byte[] bytes = new byte[4];
        try {
            for (int i = 0; i < 4; i++) {
                int octet = Integer.parseInt(parts[i]);
                if (octet < 0 || octet > 255) {
                    return new byte[0];
                }
                bytes[i] = (byte) octet;
            }
        } catch (NumberFormatException e) {
            return new byte[0];
        }
        return bytes;
    }

    public static byte[] getIpArray(int ip) {
        return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
    }

    public static String getIpString(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }
}
