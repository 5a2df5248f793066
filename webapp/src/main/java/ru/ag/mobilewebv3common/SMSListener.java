package ru.ag.mobilewebv3common;

/**
 * Result of waiting for the SMS with the sign-in code.
 */
public interface SMSListener {
    void onSuccess(String code);

    void onError(String message);
}
