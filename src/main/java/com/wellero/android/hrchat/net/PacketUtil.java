/*
 * Static helpers for packet data: big-endian conversion between ints and byte arrays, copying a
 * slice of a byte array, and writing a decimal number string in any base using printable
 * characters.
 */
package com.wellero.android.hrchat.net;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class PacketUtil {
   
   // Digits are written least significant first, each offset by 33
   public static String encodeBase(String s, int b) {
      String result = s;
      
      try {
         BigInteger base = new BigInteger(""+b);
         BigInteger zero = new BigInteger("0");
         BigInteger src = new BigInteger(s);
         StringBuffer sb = new StringBuffer();
         
         // With s = "100" and b = 10, the remainders 0 and 0 give '!' '!', and the final quotient
         // 1 gives '"', so the result is !!". A string that is not an integer is returned
         // unchanged.
         while(src.divide(base).compareTo(zero) == 1){
            int mod = src.mod(base).intValue();
            
            char ch = (char)(mod+33); 
            sb.append(ch);
            src = src.divide(base);
         }
         
         char ch = (char)(src.intValue()+33);
         sb.append(ch);
         result = sb.toString();
      } catch (Exception e) {}
      
      return result;
   }
   
   /**
    * Inverse of encodeBase: the character at position i is worth (char - 33) * b^i, so !!" decodes
    * as 0 + 0 + 1 * 100 = 100. On failure the input string is returned.
    */
   public static String decodeBase(String s, int b) {
      BigInteger result = new BigInteger("0");
      
      try {
         for (int i = 0; i < s.length(); i++) {
            BigInteger nums = new BigInteger(""+(s.charAt(i)-33));
            BigInteger bases = new BigInteger(""+((long)Math.pow(b, i)));
            result = result.add(nums.multiply(bases));
         }
         
         s = result.toString();
      } catch (Exception e) {}
      return s;
   }
   
   /**
    * Writes the low num bytes of value, most significant first: value 258 with num 3 gives {0, 1,
    * 2}.
    */
   public static byte[] intToByteArray(int value, int num) {
      byte[] b = new byte[num];
      for (int i = 0; i < num; i++) {
         int offset = (b.length - 1 - i) * 8;
         b[i] = (byte) ((value >>> offset) & 0xFF);
      }  
      return b;
   }
   
   /**
    * Reads big-endian bytes back. The 0xFF mask stops negative bytes from sign-extending, so {0,
    * 1, 2} gives 256 + 2 = 258.
    */
   public static int byteArrayToInt(byte[] b) {
      int value = 0;
      for (int i = 0; i < b.length; i++) {
         int shift = (b.length - 1 - i) * 8;
         value += (b[i] & 0x000000FF) << shift;
      }

      return value;
   }
   
   /**
    * offset and length must lie within data, otherwise write throws IndexOutOfBoundsException.
    */
   public static byte[] subByteArray(byte[] data, int offset, int length) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bos.write(data, offset, length);
      return bos.toByteArray();
   }
   
   
}
