/*
 * Rebuilds an RSA public key from the Base64 X.509 constant on each call, runs SHA1withRSA over
 * the signed data's UTF-8 bytes and checks the result against the Base64-decoded signature. Any
 * empty input, or any failure while decoding or handling the key, yields false with a logged
 * warning instead of an exception.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's RSA signature of a purchase's data against the app's public key from the
 * store console.
 */
public class PurchaseVerifier {
    private static final String TAG = "PurchaseVerifier";
    /**
     * The app's Base64 X.509 public key. It is not part of this project, so every purchase is
     * refused.
     */
    private static final String BASE64_PUBLIC_KEY = "";

    /**
     * Returns true only when Signature.verify accepts the signature; every other path logs and
     * returns false.
     */
    public static boolean verify(String signedData, String signature) {
        if (TextUtils.isEmpty(BASE64_PUBLIC_KEY) || TextUtils.isEmpty(signedData)
                || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase refused: no public key, data or signature.");
            return false;
        }
        try {
            // The signature covers exact bytes, so callers must pass the purchase data exactly as
            // received, since reformatting it would change those bytes and fail verification.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Purchase refused: " + e);
            return false;
        }
    }
}
