package cn.m4399.operate.account.verify;

/**
 * The verify step of the game-box login; {@link VerifyDialogLauncher} does the work.
 */
public class Verifier extends VerifyDialogLauncher {
}
