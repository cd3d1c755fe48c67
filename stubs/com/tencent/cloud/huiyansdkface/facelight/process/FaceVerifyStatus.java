// Stand-in for Tencent's face-verify SDK (huiyansdkface): the verification modes.
package com.tencent.cloud.huiyansdkface.facelight.process;

public class FaceVerifyStatus {
    /**
     * Only GRADE exists here; the SDK defines more modes.
     */
    public enum Mode {
        GRADE
    }
}
