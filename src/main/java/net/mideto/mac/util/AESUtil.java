/*
 * Encrypts text with AES under a fixed key and reads this machine's MAC address; getMacEncrypt
 * chains the two, so the address found by getMac comes back as Base64 ciphertext. No random IV is
 * used, so equal input always gives equal output.
 */
package net.mideto.mac.util;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * MAC地址加密工具
 */
public class AESUtil {

    /**
     * 固定的16字节密钥
     */
    private static final byte[] KEY = "MixpjrBwkQteTgc3".getBytes(StandardCharsets.UTF_8);

    /**
     * AES加密，同一MAC总是得到同一密文，返回Base64
     */
    public static String macEncrypt(String mac) {
        try {
            // ECB mode with PKCS5 padding: a 17-character address such as 02-FC-00-00-00-01 pads
            // to 32 bytes (two blocks), which Base64 turns into 44 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(mac.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // Checked crypto failures are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 本机第一个非回环网卡的MAC地址，如 02-FC-00-00-00-01
     */
    public static String getMac() throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] address = ni.getHardwareAddress();
            // Loopback interfaces and interfaces without a hardware address are skipped; if every
            // interface is skipped, the loop ends and null is returned.
            if (ni.isLoopback() || address == null || address.length == 0) {
                continue;
            }
            List<String> parts = new ArrayList<>();
            for (byte b : address) {
                // %02X prints each byte unsigned as two uppercase hex digits, so the byte 0xFC
                // gives "FC", not a negative number.
                parts.add(String.format("%02X", b));
            }
            return StringUtils.join(parts, "-");
        }
        return null;
    }

    /**
     * 本机MAC地址的密文
     */
    public static String getMacEncrypt() throws Exception {
        // A null from getMac reaches mac.getBytes in macEncrypt and throws NullPointerException.
        return macEncrypt(getMac());
    }
}
