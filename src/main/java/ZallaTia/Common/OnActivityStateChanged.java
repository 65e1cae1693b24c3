package ZallaTia.Common;

/**
 * Interfejs do obsługi zdarzeń związanych z cyklem życia aktywności
 */
public interface OnActivityStateChanged {

    /**
     * Each callback mirrors the activity lifecycle method of the same name.
     */
    void onStop();

    void onStart();

    void onPause();

    void onResume();
}
