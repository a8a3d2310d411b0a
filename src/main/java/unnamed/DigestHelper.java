/*
 * Computes an MD5 digest in plain Java and renders it as lowercase hex. hashToHex turns a string
 * into bytes, computeDigest pads them into 64-byte blocks and runs 64 steps over each block while
 * chaining four int registers, and toHexString formats the 16-byte result. The four step methods
 * share one pattern and differ only in the mixing function they call, each reading the shared K
 * table by its 1-based step number. No state is kept between calls.
 */
package unnamed;

//Creates a message digest for a given string. This implementation uses the MD5 algorithm.
//Call the static method, hashToHex with a String to encode a string using an MD5 hash.
public final class DigestHelper {   
	   /**
	    * The 64 additive constants of the MD5 steps, read as K[i-1] by the step number i passed to
	    * stepF through stepI; the shown code only reads this table.
	    */
	   private static final int[] K = { 
	            0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 
	            0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501, 
	            0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 
	            0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821, 
	            0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 
	            0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8, 
	            0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 
	            0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a, 
	            0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 
	            0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70, 
	            0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 
	            0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665, 
	            0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 
	            0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1, 
	            0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 
	            0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391 
	        }; 
	    /**
	     * Encodes str with the platform default charset, so the digest depends on that charset,
	     * and returns 32 hex characters; a null str throws NullPointerException from getBytes.
	     */
	    public static final String hashToHex(String str) 
	        { 
	        byte[] digest=computeDigest(str.getBytes()); 
	        return toHexString(digest); 
	        } 
	    public static final byte[] computeDigest(byte[] b) 
	        { 
	        // pad so that the message plus the 8 length bytes fills whole 64-byte blocks
	        int numpads = (119-(b.length % 64)) % 64 + 1; 
	        long numBits = b.length*8; 
	        // The padded buffer is always a multiple of 64 bytes: 55 input bytes give numpads 1
	        // and a 64-byte total, 56 bytes give numpads 64 and a 128-byte total, and empty input
	        // gives numpads 56 and one block.
	        byte[] newb = new byte[b.length+numpads+8]; 
	        try { 
	                        System.arraycopy(b, 0, newb, 0, b.length); 
	                } catch (Exception e) {} 
	        // The first padding byte puts a single 1 bit right after the message; the rest of the
	        // padding is zero.
	        newb[b.length] = (byte)0x80; 
	        for (int i=b.length+1;i<b.length+numpads;i++) 
	                newb[i] = 0; 
	        // Writes the bit length low byte first into the last 8 bytes, so 3 input bytes give
	        // 0x18 followed by seven zero bytes.
	        for (int i=newb.length-8; i<newb.length; i++) 
	        { 
	                newb[i] = (byte)numBits; 
	                numBits >>>= 8; 
	        } 
	        int A,B,C,D; 
	        int M[] = new int[16]; 
	        // A to D start at the standard MD5 initial values and carry the chaining state from
	        // block to block.
	        A = 0x67452301; 
	        B = 0xefcdab89; 
	        C = 0x98badcfe; 
	        D = 0x10325476; 
	        for (int i = 0; i < newb.length;i+=64) 
	                { 
	                for (int j = 0;j < 16; j++) 
	                        { 
	                        M[j] = 0; 
	                        // Builds each word little-endian: reading bytes 3 down to 0 while
	                        // shifting left leaves byte 0 in the low bits, so bytes 01 02 03 04
	                        // give 0x04030201. The & 0xff stops negative bytes from
	                        // sign-extending.
	                        for (int ii=3;ii>=0; ii--) 
	                                { 
	                                M[j] <<= 8; 
	                                M[j] += (newb[ii+j*4+i]&0xff); 
	                                } 
	                        } 
	                // chaining values before this block, added back after the rounds
	                int AA = A, BB = B, CC = C, DD = D; 
	                // Round 1 updates the registers in the order A, D, C, B, rotating the argument
	                // order so the register being updated comes first; it takes words 0 to 15 in
	                // order with shifts 7, 12, 17, 22.
	                A = stepF(A, B, C, D, 0, 7, 1, M); 
	                D = stepF(D, A, B, C, 1, 12,2, M); 
	                C = stepF(C, D, A, B, 2, 17,3, M); 
	                B = stepF(B, C, D, A, 3, 22,4, M); 
	                A = stepF(A, B, C, D, 4, 7, 5, M); 
	                D = stepF(D, A, B, C, 5, 12,6, M); 
	                C = stepF(C, D, A, B, 6, 17,7, M); 
	                B = stepF(B, C, D, A, 7, 22,8, M); 
	                A = stepF(A, B, C, D, 8, 7, 9, M); 
	                D = stepF(D, A, B, C, 9, 12,10, M); 
	                C = stepF(C, D, A, B,10, 17,11, M); 
	                B = stepF(B, C, D, A,11, 22,12, M); 
	                A = stepF(A, B, C, D,12, 7,13, M); 
	                D = stepF(D, A, B, C,13, 12,14, M); 
	                C = stepF(C, D, A, B,14, 17,15, M); 
	                B = stepF(B, C, D, A,15, 22,16, M); 
	                // Round 2 uses word index (1 + 5j) mod 16 and shifts 5, 9, 14, 20.
	                A = stepG(A, B, C, D, 1, 5,17, M); 
	                D = stepG(D, A, B, C, 6, 9,18, M); 
	                C = stepG(C, D, A, B,11, 14,19, M); 
	                B = stepG(B, C, D, A, 0, 20,20, M); 
	                A = stepG(A, B, C, D, 5, 5,21, M); 
	                D = stepG(D, A, B, C,10, 9,22, M); 
	                C = stepG(C, D, A, B,15, 14,23, M); 
	                B = stepG(B, C, D, A, 4, 20,24, M); 
	                A = stepG(A, B, C, D, 9, 5,25, M); 
	                D = stepG(D, A, B, C,14, 9,26, M); 
	                C = stepG(C, D, A, B, 3, 14,27, M); 
	                B = stepG(B, C, D, A, 8, 20,28, M); 
	                A = stepG(A, B, C, D,13, 5,29, M); 
	                D = stepG(D, A, B, C, 2, 9,30, M); 
	                C = stepG(C, D, A, B, 7, 14,31, M); 
	                B = stepG(B, C, D, A,12, 20,32, M); 
	                // Round 3 uses word index (5 + 3j) mod 16 and shifts 4, 11, 16, 23.
	                A = stepH(A, B, C, D, 5, 4,33, M); 
	                D = stepH(D, A, B, C, 8, 11,34, M); 
	                C = stepH(C, D, A, B,11, 16,35, M); 
	                B = stepH(B, C, D, A,14, 23,36, M); 
	                A = stepH(A, B, C, D, 1, 4,37, M); 
	                D = stepH(D, A, B, C, 4, 11,38, M); 
	                C = stepH(C, D, A, B, 7, 16,39, M); 
	                B = stepH(B, C, D, A,10, 23,40, M); 
	                A = stepH(A, B, C, D,13, 4,41, M); 
	                D = stepH(D, A, B, C, 0, 11,42, M); 
	                C = stepH(C, D, A, B, 3, 16,43, M); 
	                B = stepH(B, C, D, A, 6, 23,44, M); 
	                A = stepH(A, B, C, D, 9, 4,45, M); 
	                D = stepH(D, A, B, C,12, 11,46, M); 
	                C = stepH(C, D, A, B,15, 16,47, M); 
	                B = stepH(B, C, D, A, 2, 23,48, M); 
	                // Round 4 uses word index 7j mod 16 and shifts 6, 10, 15, 21.
	                A = stepI(A, B, C, D, 0, 6,49, M); 
	                D = stepI(D, A, B, C, 7, 10,50, M); 
	                C = stepI(C, D, A, B,14, 15,51, M); 
	                B = stepI(B, C, D, A, 5, 21,52, M); 
	                A = stepI(A, B, C, D,12, 6,53, M); 
	                D = stepI(D, A, B, C, 3, 10,54, M); 
	                C = stepI(C, D, A, B,10, 15,55, M); 
	                B = stepI(B, C, D, A, 1, 21,56, M); 
	                A = stepI(A, B, C, D, 8, 6,57, M); 
	                D = stepI(D, A, B, C,15, 10,58, M); 
	                C = stepI(C, D, A, B, 6, 15,59, M); 
	                B = stepI(B, C, D, A,13, 21,60, M); 
	                A = stepI(A, B, C, D, 4, 6,61, M); 
	                D = stepI(D, A, B, C,11, 10,62, M); 
	                C = stepI(C, D, A, B, 2, 15,63, M); 
	                B = stepI(B, C, D, A, 9, 21,64, M); 
	                // Adds the values from before the block back with wrapping int addition,
	                // giving the state for the next block.
	                A += AA; 
	                B += BB; 
	                C += CC; 
	                D += DD; 
	                } 

	        // Writes A, B, C, D in that order, each low byte first, so A = 0x01234567 yields bytes
	        // 67 45 23 01.
	        byte[] res = new byte[16]; 
	        for (int i=0; i<4; i++) { res[i] = (byte)A; A >>>= 8; }; 
	        for (int i=4; i<8; i++) { res[i] = (byte)B; B >>>= 8; }; 
	        for (int i=8; i<12; i++) { res[i] = (byte)C; C >>>= 8; }; 
	        for (int i=12; i<16; i++) { res[i] = (byte)D; D >>>= 8; }; 

	        return res; 
	        } 
	    private static final int rotateLeft(int a,int b) 
	        { 
	        return (a << b) | (a >>> (32-b)); 
	        } 
	    /**
	     * Bitwise choice: each result bit is c's bit where b is 1 and d's bit where b is 0.
	     */
	    private static final int funcF(int b, int c, int d) 
	        { 
	        return (b&c) | ((~b)&d); 
	        } 
	    /**
	     * Bitwise choice keyed on d: b's bit where d is 1, c's bit where d is 0.
	     */
	    private static final int funcG(int b, int c, int d) 
	        { 
	        return (b&d) | (c&(~d)); 
	        } 
	    private static final int funcH(int b, int c, int d) 
	        { 
	        return b ^ c ^ d; 
	        } 
	    private static final int funcI(int b, int c, int d) 
	        { 
	        return c ^ (b | (~d)); 
	        } 
	    /**
	     * Computes b plus (a + funcF(b, c, d) + M[k] + K[i-1]) rotated left by s, all in wrapping
	     * 32-bit arithmetic; k picks the message word and i is the 1-based step. stepG, stepH and
	     * stepI differ only in the mixing function.
	     */
	    private static final int stepF(int a, int b, int c, int d, int k, int s, int i, int M[]) 
	        { 
	        int tmp = a + funcF(b, c, d) + M[k] + K[i-1]; 
	        int tmr = rotateLeft(tmp,s); 
	        return b + tmr; 
	        } 
	    private static final int stepG(int a, int b, int c, int d, int k, int s, int i, int M[]) 
	        { 
	        int tmp = a + funcG(b, c, d) + M[k] + K[i-1]; 
	        int tmr = rotateLeft(tmp,s); 
	        return b + tmr; 
	        } 
	    private static final int stepH(int a, int b, int c, int d, int k, int s, int i, int M[]) 
	        { 
	        int tmp = a + funcH(b, c, d) + M[k] + K[i-1]; 
	        int tmr = rotateLeft(tmp,s); 
	        return b + tmr; 
	        } 
	    private static final int stepI(int a, int b, int c, int d, int k, int s, int i, int M[]) 
	        { 
	        int tmp = a + funcI(b, c, d) + M[k] + K[i-1]; 
	        int tmr = rotateLeft(tmp,s); 
	        return b + tmr; 
	        }
	    
	    /**
	     * Turns an array of bytes into a string representing each byte as an 
	     * unsigned hex number.
	     * 
	     * @param b The array of bytes to turn into a hex <code>String</code>.
	     * @return A <code>String</code> representation of <code>b</code> containing hex numbers.
	     */
	    public static final String toHexString(byte[] b) {
	        StringBuffer sb = new StringBuffer(b.length * 2);
	        for (int i = 0; i < b.length; i++) {
	            // Masking to 0..255 prints negative bytes as unsigned, and values below 16 get a
	            // leading zero, so 0x0a prints as 0a and -1 as ff.
	            if ((b[i] & 0xFF) < 0x10) {
	                sb.append("0");
	            }
	            sb.append(Long.toString((int)b[i] & 0xFF, 16));
	        }
	        return sb.toString();
	    }
	}
