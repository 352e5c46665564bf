/*
 * Encrypts and decrypts strings with the JDK's password-based PBEWithMD5AndDES cipher and carries
 * the ciphertext as Base64 text. Both directions build the same key from the fixed characters
 * returned by salt(). Both use the caller's password, padded by getSalt, as the PBE salt with 20
 * iterations. So decrypt recovers data only when given the same password string that encrypt used.
 */
package com.dorvevik.uploader.configuration.encryption;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.apache.commons.net.util.Base64;

public class ProtectedRecord {

    private static final String ALGORITHM = "PBEWithMD5AndDES";

    public static String encrypt( String data, String password ) throws GeneralSecurityException, UnsupportedEncodingException {

        // CHECKSTYLE:OFF
        SecretKey key = SecretKeyFactory.getInstance( ALGORITHM ).generateSecret( new PBEKeySpec( salt() ) );

        Cipher pbeCipher = Cipher.getInstance( ALGORITHM );
        // Example: password "abc" has length 3, so getSalt appends salt() characters 3 through 7
        // to make 8 characters; a password of 8 or more characters is used unchanged, at its full
        // length.
        pbeCipher.init( Cipher.ENCRYPT_MODE, key, new PBEParameterSpec( getSalt( password ), 20 ) );

        // Plaintext is encoded as UTF-8 here and decoded as UTF-8 in decrypt, so a round trip
        // keeps non-ASCII text intact.
        return base64Encode( pbeCipher.doFinal( data.getBytes( StandardCharsets.UTF_8 ) ) );
        // CHECKSTYLE:ON
    }

    public static String decrypt( String base64EncodedData, String password )
        throws GeneralSecurityException, IOException {

        // CHECKSTYLE:OFF
        SecretKey key = SecretKeyFactory.getInstance( ALGORITHM ).generateSecret( new PBEKeySpec( salt() ) );

        Cipher pbeCipher = Cipher.getInstance( ALGORITHM );
        pbeCipher.init( Cipher.DECRYPT_MODE, key, new PBEParameterSpec( getSalt( password ), 20 ) );

        return new String( pbeCipher.doFinal( base64Decode( base64EncodedData ) ), StandardCharsets.UTF_8 );
        // CHECKSTYLE:ON
    }

    // Pads the input up to 8 characters with characters from salt()
    private static byte[] getSalt( String input ) {
        // A null input throws NullPointerException at input.length(), and the final getBytes()
        // uses the platform default charset.
        String salt = input;
        for ( int i = input.length(); i < 8; i++ ) {
            salt += salt()[i];
        }

        return salt.getBytes();
    }

    @Deprecated
    private static char[] salt() {
        return "ljk@sSs.dla5kfjhs!a1-ld;fjh".toCharArray();
    }

    public static String base64Encode( byte[] bytes ) {
        return new String( Base64.encodeBase64( bytes ) );
    }

    public static byte[] base64Decode( String base64EncodedData ) throws IOException {
        return Base64.decodeBase64( base64EncodedData );
    }

}
