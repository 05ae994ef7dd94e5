/*
 * Forwards ad events to a wrapped AdListener by posting each call as a Runnable to a Handler, so
 * the listener runs on the Handler's looper rather than on the caller's thread. Every forwarding
 * method follows one pattern: optionally log on the calling thread, post a Runnable that checks
 * the listener for null only when it runs, and catch any exception from logging or posting and
 * pass it to AdLog.errorSilent. reportError maps numeric error codes onto the error-style
 * callbacks. Log texts come from decodeString, which rebuilds each message from the encodedStrings
 * table using per-call arguments.
 */
package com.dorvatro.ads;

import android.os.Handler;

/**
 * AdListener wrapper that posts every callback to a handler.
 */
final class HandlerAdListener implements AdListener {
    /**
     * Handler used to execute callbacks.
     */
    private final Handler handler;

    /**
     * Wrapped AdListener.
     */
    private final AdListener listener;

    /**
     * Constructor.
     *
     * @param handler handler to use for posting messages
     */
    public HandlerAdListener(final Handler handler) {
        // The listener is read from AdConfig once, here; because the field is final, a listener
        // set in AdConfig after construction is never seen by this instance.
        this.handler = handler;
        this.listener = AdConfig.getAdListener();
    }

    /**
     * Constructor.
     *
     * @param handler  handler to use for posting messages
     * @param listener listener to wrap
     */
    public HandlerAdListener(final Handler handler, final AdListener listener) {
        // A null listener is accepted: every posted Runnable checks it and then does nothing.
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public final void onAdCached(final AdConfig.AdType adType) {
        // The log call runs before posting, so the line is written even when no listener is set or
        // the Runnable never runs.
        try {
            AdLog.info(decodeString(90, encodedStrings[9], encodedStrings[69]) + adType);
            // Posting returns at once and the listener is called later on the Handler's looper, so
            // callers cannot assume the callback has happened when this method returns; a null
            // handler throws NullPointerException here, which the catch below absorbs.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdCached(adType);
                    }
                }
            });
        } catch (Exception ex) {
            // Failures from logging or posting are logged and not rethrown; an exception thrown by
            // the listener itself happens later inside run() and is not caught by this block.
            AdLog.errorSilent(decodeString(107, encodedStrings[14],
                    encodedStrings[19] - 1), ex);
        }
    }

    /**
     * Posts {@link AdListener#onIntegrationError(String)} to the handler.
     *
     * @param errorMessage error message.
     */
    public final void onIntegrationError(final String errorMessage) {
        try {
            // Error messages are logged at error level on the calling thread, while the event-only
            // callbacks below post without logging anything.
            AdLog.error(errorMessage);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onIntegrationError(errorMessage);
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(encodedStrings[82], encodedStrings[44],
                    encodedStrings[19] - 1), ex);
        }
    }

    /**
     * Posts {@link AdListener#onAdError(String)} to the handler.
     *
     * @param errorMessage error message.
     */
    public final void onAdError(final String errorMessage) {
        try {
            AdLog.error(errorMessage);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdError(errorMessage);
                    }
                }
            });
        } catch (Exception ex) {
            // The first two arguments are derived from seed, so changing seed changes this log
            // text.
            AdLog.errorSilent(decodeString(98, seed & 0x5b,
                    encodedStrings[19] - 1), ex);
        }
    }

    /**
     * Posts {@link AdListener#noAdListener()} to the handler.
     */
    public final void noAdListener() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.noAdListener();
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(seed | 0x40,
                    encodedStrings[9] - 1, encodedStrings[5]), ex);
        }
    }

    /**
     * Posts {@link AdListener#onAdShowing()} to the handler.
     */
    @Override
    public final void onAdShowing() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdShowing();
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(encodedStrings[152], encodedStrings[9],
                    encodedStrings[19] - 1), ex);
        }
    }

    /**
     * Posts {@link AdListener#onAdClosed()} to the handler.
     */
    public final void onAdClosed() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(encodedStrings[67], encodedStrings[14],
                    encodedStrings[19] - 1), ex);
        }
    }

    /**
     * Posts {@link AdListener#onAdLoadingListener()} to the handler.
     */
    @Override
    public final void onAdLoadingListener() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdLoadingListener();
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(136,
                    encodedStrings[124], encodedStrings[124] | 0x26), ex);
        }
    }

    /**
     * Posts {@link AdListener#onAdLoadedListener()} to the handler.
     */
    @Override
    public final void onAdLoadedListener() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdLoadedListener();
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(153, encodedStrings[44],
                    encodedStrings[19] - 1), ex);
        }
    }

    /**
     * Posts {@link AdListener#onCloseListener()} to the handler.
     */
    @Override
    public final void onCloseListener() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onCloseListener();
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(167,
                    encodedStrings[179], encodedStrings[179] | 0x22), ex);
        }
    }

    /**
     * Posts {@link AdListener#onAdExpandedListner()} to the handler.
     */
    @Override
    public final void onAdExpandedListner() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdExpandedListner();
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(encodedStrings[69],
                    encodedStrings[124], encodedStrings[124] | 0x26), ex);
        }
    }

    /**
     * Posts {@link AdListener#onAdClickedListener()} to the handler.
     */
    @Override
    public final void onAdClickedListener() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onAdClickedListener();
                    }
                }
            });
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(seed - 1,
                    encodedStrings[124], encodedStrings[124] | 0x26), ex);
        }
    }

    /**
     * Routes an error code to a callback: 100 goes to onIntegrationError, 120 and 130 go to
     * onAdError with the message, and 204, 140, 150 and every other code go to noAdListener, which
     * drops the message. For example reportError(130, "x") posts onAdError("x"), while
     * reportError(999, "x") posts noAdListener().
     */
    protected final void reportError(int error, String errorMessage) {
        try {
            // A null or empty message suppresses every callback, including the noAdListener cases
            // that never use the message, so reportError(204, "") notifies nobody.
            if (errorMessage == null || errorMessage.equals("")) return;
            switch (error) {
                case 204:
                    noAdListener();
                    break;
                case 100:
                    onIntegrationError(errorMessage);
                    break;
                case 130:
                    onAdError(errorMessage);
                    break;
                case 120:
                    onAdError(errorMessage);
                    break;
                case 140:
                    noAdListener();
                    break;
                case 150:
                    noAdListener();
                    break;
                default:
                    noAdListener();
            }
        } catch (Exception ex) {
            AdLog.errorSilent(decodeString(encodedStrings[21], encodedStrings[69],
                    encodedStrings[166]), ex);
        }
    }

    /**
     * Mutable but only read in this class; it is combined with masks or offsets to form
     * decodeString arguments, so changing it alters every log text built from it.
     */
    private static int seed = 54;

    /**
     * Rebuilds a string one character at a time: the output length is 27 minus lengthKey, the
     * first character is value plus 65, and each later character is the previous one minus the
     * next table byte plus 2, reading from index 171 minus offset onward. A negative length or a
     * read past the table end throws, and since callers invoke this inside their catch blocks,
     * such a failure leaves the calling method.
     */
    private static String decodeString(int offset, int lengthKey, int value) {
        value += 65;
        int index = 0;
        int length = 27 - lengthKey;
        byte[] bytes = encodedStrings;
        int pos = 170 - offset;
        byte[] out = new byte[length];
        length--;
        if (bytes == null) {
            value = length - pos + 2;
        }
        while (true) {
            pos++;
            out[index] = (byte) value;
            if (index == length) {
                // The String(byte[], int) constructor with hibyte 0 maps each byte to the char
                // with the same low 8 bits, so negative bytes become chars 128 to 255; intern
                // returns one shared instance for equal texts.
                return new String(out, 0).intern();
            }
            index++;
            value = value - bytes[pos] + 2;
        }
    }

    /**
     * Each decoded text is a run of consecutive entries, and some entries are also read directly
     * as decodeString arguments, so editing, inserting or removing any byte can change several
     * texts at once.
     */
    private static final byte[] encodedStrings = {96, 34, -37, -61, 3, 45, -39, -1, -2, 16, 27, -27, -8, 1, 17, -7, 11, -11,
            3, 47, -33, 26, -33, 16, -1, 1, 3, 26, -27, -8, 1, 17, -7, 11, -11, 3, 47, -33, 26, -33, 16, -1, -3,
            -3, 9, 29, -27, -8, 1, 17, -7, 11, -11, 1, 48, -33, 26, -27, -8, 1, 17, -7, 11, -11, 3, 47, -33,
            35, -28, 0, -3, 5, 3, 3, 47, -33, 33, -43, 2, 5, -1, -33, 70, -33, -28, 0, -3, 5, 3, 44, 28, 3, 47,
            -33, 19, -19, -5, -6, 16, -3, 9, 3, 39, -35, -4, 17, 0, -9, 19, -17, 13, -4, 3, 43, -43, 2,
            5, -1, 3, 47, -33, 35, -39, 5, 8, -6, 8, 3, 26, -27, -8, 1, 17, -7, 11, -11, 3, 47, -33, 35, -39,
            -1, -2, 16, 3, -43, 2, 5, -1, 84, -71, -3, 80, -84, 23, -9, 5, 7, 5, -17, 17, 20, -31, 21, -17,
            1, 4, 50, -42, 13, 1, 3, 47, -33, 33, -49, 10, 17, -11, 12, 1, 3, 26, -27, -8, 1, 8, 11, -11};

}
