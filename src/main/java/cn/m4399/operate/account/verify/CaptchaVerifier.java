package cn.m4399.operate.account.verify;

/**
 * The verify step of the one-key login; {@link VerifyDialogLauncher} does the work.
 */
public class CaptchaVerifier extends VerifyDialogLauncher {
}
