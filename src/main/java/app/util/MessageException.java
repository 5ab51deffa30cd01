package app.util;

import com.google.android.gms.common.internal.Preconditions;

public abstract class MessageException extends Exception {
    /**
     * Leaves the detail message null; only the String constructor checks for an empty message.
     */
    protected MessageException() {
    }

    /**
     * Construct a new {@code MessageException} with the specified detail message.
     *
     * @param messsage the detail message
     */
    public MessageException(String messsage) {
        super(messsage);
        Preconditions.checkNotEmpty(messsage, "Detail message must not be empty");
    }
}
