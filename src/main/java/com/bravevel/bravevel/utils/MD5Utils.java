/*
 * Builds a request token by hashing parameter values plus a fixed suffix, and turns MD5 digests
 * into lowercase hex strings.
 */
package com.bravevel.bravevel.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

    public static String getToken(Map<String, String> paramsMap) {
        StringBuilder paramSB = new StringBuilder();
        if (paramsMap != null) {
            // 按key排序后拼接所有value
            Map<String, String> tempMap = new TreeMap<>();
            tempMap.putAll(paramsMap);
            for (Map.Entry entry : tempMap.entrySet()) {
                paramSB.append(entry.getValue());
            }
        }
        paramSB.append("bravevel");
        return getMD5(paramSB.toString());
    }

    public static String getMD5(String val) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(val.getBytes("UTF-8"));
            byte[] m = md5.digest();//计算摘要
            return toHexString(m);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform charset. md5 is not null here because getInstance has
            // already succeeded.
            md5.update(val.getBytes());
            byte[] m = md5.digest();//计算摘要
            return toHexString(m);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHexString(byte[] b) {
        StringBuffer sb = new StringBuffer("");
        int temp = 0;
        for (int i = 0; i < b.length; i++) {
            temp = b[i];
            if (temp < 0) {
                // Java bytes are signed: -1 becomes 255, which prints as "ff". Values below 16 get
                // a leading 0, so a digest gives 32 characters.
                temp += 256;
            }
            if (temp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(temp));
        }
        return sb.toString();
    }

}
