/*
 * Immutable pair of an error code and a message; the enum has a single value.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import androidx.annotation.NonNull;

/**
 * An error of a VAST ad, its code and message, as the ad's listener is told of it.
 */
public class ErrorContainer {
    public enum Code {
        VAST_ERROR_GENERAL_LINEAR_ERROR
    }

    @NonNull
    public final Code code;
    /**
     * Unlike code, message has no NonNull annotation and may be null.
     */
    public final String message;

    public ErrorContainer(@NonNull final Code code, final String message) {
        this.code = code;
        this.message = message;
    }
}
