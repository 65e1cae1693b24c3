package pl.zallatia.android.wapromobile.activity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Controls.Dialog.OnClickListener
import android.app.Activity
import android.content.Context
import android.view.View
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog
import pl.zallatia.android.wapromobile.entity.EntityType

/**
 * Przycisk uruchamiajacy okno wyboru przypisania produktu
 */
class AssignmentChooseListener(
    /**
     * Aktywność hosta listenera, który na OnClick bazuje
     */
    private val context: Context,
    /**
     * Dane kontekstowe przekazywane do listenera
     */
    private val contextData: EntityData?,
    private val dialog: QuestionDialog) : OnClickListener
{
    // Request code returned with the result of the opened window, so the host activity can tell
    // this choice apart from ProductChooseCode (10002).
    companion object {
        /**
         * Kod żądania używany przy przejściu do okna wyboru przypisania
         */
        const val AssignmentChooseCode = 100002
    }
    /**
     * Obsługa kliknięcia: zamyka dialog i otwiera okno wyboru przypisania
     */
    override fun onClick(v: View): Boolean {
        val containerData = EntityData()
        val assignmentEntity = Entity(EntityType.ProductAssignment.value)

        // The choose-mode flag is stored on the ProductAssignment entity, the same key entity used
        // for ContextData.
        containerData.setValue(assignmentEntity, "ChooseAssignmentMode", true)

        // ContextData is set only when given; with null context data the container carries just
        // the choose-mode flag.
        if (contextData != null)
            containerData.setValue(assignmentEntity, "ContextData", contextData)

        // The question dialog is closed before navigation, so it does not stay over the host
        // activity.
        dialog.close()
        val application = (context as Activity).application as WaproMobileApplication
        // Container data is registered under the window type value before the activity starts.
        application.addContainerData(WindowType.AssignmentList.value, containerData)
        application.startActivityForResult(context, WindowType.AssignmentList, AssignmentChooseCode)
        // Returns false after handling the click.
        return false
    }
}
