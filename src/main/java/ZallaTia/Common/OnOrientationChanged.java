package ZallaTia.Common;

/**
 * Receives the new device orientation value.
 */
public interface OnOrientationChanged {

    /**
     *
     * @param orientation orientacja urządzenia
     */
    void orientationChanged(int orientation);
}
