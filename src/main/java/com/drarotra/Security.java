package com.drarotra;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies purchases with the game's base64 X.509 RSA public key: a purchase verifies when its
 * signature is a SHA1withRSA signature of its original JSON under that key.
 */
class Security
{
    private static String s_encoded_public_key;

    static void set_encoded_public_key(String encoded_public_key)
    {
        s_encoded_public_key = encoded_public_key;
    }

    /**
     * A bad key, a bad signature or a missing one does not verify.
     */
    static boolean verify_purchase(String signed_data, String signature)
    {
        try
        {
            PublicKey public_key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(s_encoded_public_key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(public_key);
            verifier.update(signed_data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch(Exception exception)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.ERROR, "Security: verify_purchase: " + exception);
            return false;
        }
    }
}
