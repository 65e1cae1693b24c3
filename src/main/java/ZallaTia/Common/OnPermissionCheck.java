package ZallaTia.Common;

import ZallaTia.Common.Component.Permission.ComponentPermission;

import java.util.List;

/** Interfejs obsługi sprawdzenia uprawnień */
public interface OnPermissionCheck {

    /**
     * Sprawdza uprawnienie po ID uprawnienia
     */
    boolean hasPermission(Integer permissionId);

    /**
     * Sprawdza uprawnienia z listy
     *
     * @param permissions Lista obiektów uprawnienia
     */
    boolean hasPermission(List<ComponentPermission> permissions);
}
