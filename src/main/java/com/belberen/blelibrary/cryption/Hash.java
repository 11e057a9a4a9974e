/*
 * Two 32-bit hash functions over raw bytes, computed in long arithmetic and masked to the low 32
 * bits, so results are never negative.
 */
package com.belberen.blelibrary.cryption;

public class Hash {
    /**
     * 计算HASH RSHash
     *
     * @param str
     * @param len
     * @return RSHash
     */
    public static long RSHash(byte[] str, int len) {
        // Hashes only the first len bytes; a len larger than str.length throws. Each step computes
        // hash*65599 + byte modulo 2^32, because (h<<6)+(h<<16)-h equals 65599*h. Example: bytes
        // {1,2} give 1 after the first step, then 65599+2 = 65601.
        long hash = 0;
        int i = 0;
        for (i = 0; i < len; i++) {
            long tmp = hash & 0xFFFFFFFFL;
            hash = (str[i] & 0xFF) + (tmp << 6 & 0xFFFFFFFFL) + (tmp << 16 & 0xFFFFFFFFL) - tmp;
        }
        return hash & 0xFFFFFFFFL;
    }

    /**
     * 计算HASH APHash
     *
     * @param str
     * @return APHash
     */
    public static long APHash(byte[] str) {
        long hash = 0;
        int i;
        // An even index mixes in hash ^= byte ^ (hash<<7) ^ (hash>>3); an odd index uses shifts of
        // 11 and 5 and XORs in the complement. The mask after each step keeps hash within 32 bits;
        // e.g. the single byte {1} gives 1.
        for (i = 0; i < str.length; i++) {
            int tmp = 0;
            if ((i & 1) == 0) {
                tmp = str[i] & 0xff;
                long tmp1 = tmp ^ (hash << 7) ^ (hash >> 3);
                hash = hash ^ tmp1;
                hash = hash & 0xFFFFFFFFL;
            } else {
                tmp = str[i] & 0xff;
                long tmp1 = tmp ^ (hash << 11) ^ (hash >> 5);
                hash = hash ^ (~tmp1);
                hash = hash & 0xFFFFFFFFL;
            }
        }
        return hash & 0xFFFFFFFF;
    }
}
