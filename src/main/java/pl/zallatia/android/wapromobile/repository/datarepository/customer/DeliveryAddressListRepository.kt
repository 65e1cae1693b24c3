/*
 * Builds a two-column attribute table from the DeliveryAddress elements in the given entity data,
 * so a list screen can show them. Each address becomes one group of caption/value rows that share
 * a group id. The country code, postal code, city, street and default-flag rows are always
 * written. Optional fields get a row only when they hold text. Phone and email rows also carry an
 * icon id, a click action and the raw value, so tapping them can call or send mail.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Entity.IEntityElement
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.FilterManager
import ZallaTia.Common.Repository.ClientRequestInfo
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Common.SortManager
import ZallaTia.Data.Data
import ZallaTia.Data.DataSpecification
import ZallaTia.Data.DataTable
import ZallaTia.Data.IData

import android.content.res.Resources

import java.util.Objects

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.control.AttributeListClickAction
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository

class DeliveryAddressListRepository(repositoryIdentity: RepositoryIdentity) : BaseListDbDataRepository() {
    private val res: Resources = Application.getInstance().application.resources
    /**
     * Incremented once per address and never reset, so group ids keep counting across calls on the
     * same instance: two addresses in a first call get 1 and 2, and the first address of a second
     * call gets 3.
     */
    private var _groupId: Int = 0

    init {
        identity = repositoryIdentity
    }

    /**
     * Delegates with no sort or filter. The overload below never reads orders or filterManager
     * anyway.
     */
    override fun getData(clientInformation: ClientRequestInfo, entityData: EntityData?, dataSpecification: DataSpecification): IData? {
        return getData(clientInformation, entityData, dataSpecification, null, null)
    }

    override fun getData(clientInformation: ClientRequestInfo, entityData: EntityData?, dataSpecification: DataSpecification, orders: SortManager?, filterManager: FilterManager?): IData? {
        var data: IData? = null
        val dataTable = DataTable()
        var groupCaption = ""
        // The column layout is loaded before any row is added, so every createRow call writes into
        // the same schema.
        dataTable.loadColumns(createColumns())

        val entity = Entity(EntityType.DeliveryAddress.value)

        if (entityData != null) {

            val entityElementList: List<IEntityElement>? = entityData.getEntityElementList(entity)
            if (entityElementList != null) {
                for (elem in entityElementList) {
                    // A null element throws at the else branch and abandons the whole table. A
                    // non-null element of another type fails this cast with a ClassCastException
                    // instead.
                    val deliveryAddress = elem as DeliveryAddress?
                    if (deliveryAddress != null) {
                        _groupId++

                        var value = WaproDictionary.NoButtonText
                        // Only isDefault equal to 1 shows the Yes text. Null, 0 or any other
                        // number leaves the No text.
                        val isDefaultValue = deliveryAddress.isDefault

                        if (isDefaultValue != null && isDefaultValue == 1) {
                            value = WaproDictionary.YesButtonText
                        }

                        groupCaption = res.getString(R.string.CountryCode)

                        // The four address rows are added even when their values are null or
                        // empty, so every group has at least five rows counting the Default row.
                        createRow(dataTable, groupCaption, deliveryAddress.countryCode, _groupId, res.getString(R.string.GroupName))
                        groupCaption = res.getString(R.string.PostalCode)
                        createRow(dataTable, groupCaption, deliveryAddress.postalCode, _groupId, res.getString(R.string.GroupName))
                        groupCaption = res.getString(R.string.City)
                        createRow(dataTable, groupCaption, deliveryAddress.city, _groupId, res.getString(R.string.GroupName))
                        groupCaption = res.getString(R.string.Street)
                        createRow(dataTable, groupCaption, deliveryAddress.street, _groupId, res.getString(R.string.GroupName))
                        // Optional fields are skipped only when they are null or exactly empty. A
                        // value of spaces still produces a row.
                        if (deliveryAddress.locumNumber != null && !Objects.equals(deliveryAddress.locumNumber, "")) {
                            groupCaption = res.getString(R.string.LocalNumber)
                            createRow(dataTable, groupCaption, deliveryAddress.locumNumber, _groupId, res.getString(R.string.GroupName))
                        }
                        if (deliveryAddress.firmName != null && !Objects.equals(deliveryAddress.firmName, "")) {
                            groupCaption = res.getString(R.string.FirmNameSp)
                            createRow(dataTable, groupCaption, deliveryAddress.firmName, _groupId, res.getString(R.string.GroupName))
                        }
                        if (deliveryAddress.firstName != null && !Objects.equals(deliveryAddress.firstName, "")) {
                            groupCaption = res.getString(R.string.Name)
                            createRow(dataTable, groupCaption, deliveryAddress.firstName, _groupId, res.getString(R.string.GroupName))
                        }
                        if (deliveryAddress.lastName != null && !Objects.equals(deliveryAddress.lastName, "")) {
                            groupCaption = res.getString(R.string.Surname)
                            createRow(dataTable, groupCaption, deliveryAddress.lastName, _groupId, res.getString(R.string.GroupName))
                        }
                        if (deliveryAddress.phoneNo != null && !Objects.equals(deliveryAddress.phoneNo, "")) {
                            // Inside this branch phoneNo is already non-null, so phoneIconId is
                            // always 300 and the action is always Call.
                            val phoneIconId = if (deliveryAddress.phoneNo == null) -1 else 300
                            val columnAction: AttributeListClickAction =
                            if ((deliveryAddress.phoneNo == null) || (deliveryAddress.phoneNo?.length ?: -1 <= 0)) AttributeListClickAction.NoAction
                            else AttributeListClickAction.Call
                            groupCaption = res.getString(R.string.Phone)
                            // The phone row gets icon id 300, the Call action and the number
                            // itself as the extra action argument.
                            createRow(dataTable, groupCaption, deliveryAddress.phoneNo , _groupId, res.getString(R.string.GroupName), phoneIconId, columnAction,
                                deliveryAddress.phoneNo.orEmpty()
                            )
                        }
                        if (deliveryAddress.email != null && deliveryAddress.email != "") {
                            val columnAction: AttributeListClickAction =
                            if (deliveryAddress.email!!.isNotEmpty()) AttributeListClickAction.SendEmail
                            else AttributeListClickAction.NoAction
                            // This caption is a literal rather than a string resource, so it is
                            // not localised. The email is non-empty here, so the action is always
                            // SendEmail with icon id 301.
                            groupCaption = "Email: "
                            createRow(
                                dataTable, groupCaption, deliveryAddress.email, _groupId,
                                res.getString(R.string.GroupName), 301,
                                columnAction, deliveryAddress.email.orEmpty())
                        }
                        if (deliveryAddress.remarks != null && !Objects.equals(deliveryAddress.remarks, "")) {
                            groupCaption = res.getString(R.string.Remarks)
                            createRow(dataTable, groupCaption, deliveryAddress.remarks, _groupId, res.getString(R.string.GroupName))
                        }
                        // The Default row is written last, so it closes each address group.
                        groupCaption = res.getString(R.string.Default)
                        createRow(dataTable, groupCaption, value, _groupId, res.getString(R.string.GroupName))

                    } else {
                        throw LibraryException(res.getString(R.string.NoDeliveryAdress))
                    }
                }
                // Data is created whenever the element list exists. An empty list yields a table
                // with columns but no rows.
                data = Data(dataTable)
                data.specification = dataSpecification
            }
        }

        // The result is null when entityData or its delivery-address list is null.
        return data
    }
}
