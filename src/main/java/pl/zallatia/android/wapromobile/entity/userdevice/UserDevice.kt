/*
 * Carries one user-device record as a persistence entity element, with the device id, producer and
 * model names and replication dates held as strings. The hidden flag is stored as a nullable Int
 * and exposed as a Boolean; the field constructor stores that Int unchanged and shares the
 * companion's Entity.
 */
package pl.zallatia.android.wapromobile.entity.userdevice

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

/**
UserDeviceId;_
UserId;_
DeviceId;_
ProdName;_
ModelName;_
Active;_
ReplDate;_
LastReplDate;_
IsHidden;_
 */
class UserDevice : BasePersistanceEntityElement {
    var userDeviceId:Int? = null
    var userId:Int? = null
    var deviceId:String? = null
    var prodName:String? = null
    var modelName:String? = null
    var active:String? = null
    var replDate:String? = null
    var lastReplDate:String? = null
    private var _isHidden:Int? = null
    /**
     * Reads true only when the stored value is exactly 1, so null, 0 or 2 all read as false;
     * writing maps true/false to 1/0, after which the value is never null; Java sees the setter as
     * setIsHidden.
     */
    @set:JvmName("setIsHidden")
    var isHidden: Boolean
        get() = _isHidden == 1
        set(value) {
            _isHidden = if(value) 1 else 0
        }

    constructor(
        userDeviceId: Int?,
        userId: Int?,
        deviceId: String?,
        prodName: String?,
        modelName: String?,
        active: String?,
        replDate: String?,
        lastReplDate: String?,
        isHidden: Int?) : super(_entity){
        this.userDeviceId = userDeviceId
        this.userId = userId
        this.deviceId = deviceId
        this.prodName = prodName
        this.modelName = modelName
        this.active = active
        this.replDate = replDate
        this.lastReplDate = lastReplDate
        this._isHidden = isHidden
    }

    constructor(entity: Entity) : super(entity)

    companion object {
        private val _entity = Entity(EntityType.UserDevice.value)
    }
}
