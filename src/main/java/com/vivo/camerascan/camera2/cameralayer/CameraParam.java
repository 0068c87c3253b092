/*
 * Defines the engine type codes ALL 0, BAR 1 and QRCODE 2, readable through getType or the public
 * field.
 */
package com.vivo.camerascan.camera2.cameralayer;

public class CameraParam {

    public enum MaEngineType {
        ALL(0), BAR(1), QRCODE(2);
        public int type;

        MaEngineType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

}
