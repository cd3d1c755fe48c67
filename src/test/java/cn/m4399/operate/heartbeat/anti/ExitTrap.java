/*
 * Installs a temporary security manager for one click, records any exit status the click asks for
 * instead of leaving the JVM, and restores the previous manager however the click ends.
 */
package cn.m4399.operate.heartbeat.anti;

import java.security.Permission;

/**
 * Runs a click that ends the game with System.exit refused (a security manager whose checkExit
 * throws), so the test JVM lives on; answers the exit status asked, or null when none was.
 */
public final class ExitTrap {
    private ExitTrap() {
    }

    public static Integer click(Runnable click) {
        // A one-element array, because the anonymous manager can only capture effectively final
        // locals yet must hand the status back.
        final Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so the click's other work is not refused while this
            // manager is installed.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            click.run();
        } catch (SecurityException e) {
            // A SecurityException not raised by checkExit is rethrown, so unrelated failures still
            // fail the test.
            if (status[0] == null) {
                throw e;
            }
        } finally {
            // Restored in finally, so the trap applies only during the click even when it throws
            // something else.
            System.setSecurityManager(old);
        }
        return status[0];
    }
}
