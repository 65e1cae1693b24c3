/*
 * Lists the signature assignments a document may use for a customer, as one parameterized SQL
 * query built when the object is constructed. The init block runs prepareQuery, which sets a
 * four-branch UNION template. It then adds parameters from the companion's createParameterList,
 * which replaces each default with the matching filter value held for a SignatureAssignment
 * entity. Every branch returns the same six columns, with a literal label saying whether the
 * signer is the customer, one of its contacts or a user.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import pl.zallatia.android.wapromobile.entity.EntityType

/// <summary>
// klasa definiująca zapytanie pobierające listę podpisów na podstawie filtrów
// </summary>
class SignatureAssignmentListQuery
// <summary>
// konstruktor klasy
// </summary>
// <param name="entityData">filtry</param>
(private val _entityData: EntityData?) : DbExecuteSingleQuery() {

    init {
        // Runs during construction, so the template and parameters are fixed from the entity data
        // given to the constructor.
        prepareQuery()
    }

    /// <summary>
    // tworzy zapytanie SQL na podstawie szablonu
    // </summary>
    private fun prepareQuery() {
        // Each branch returns rows only when dbo_Signature has an active row (IsActive 1) for that
        // signer type (1, 5 or 14 in the joins), @DocumentTypeId and @PartyRoleId; the user
        // branches also tie that row to the assignment's SignatureId. Contacts must belong to
        // @CustomerId and match @ContactIsVisible, and a default flag of 1 gives the label while 0
        // gives NULL. @UserIsVisible picks one user branch: 1 lists every visible user, and 0
        // lists only the @UserId assignment whose IsVisible is 0. UNION drops duplicates; in
        // SQLite, IsDefault descending puts the non-null default ahead of NULLs.
        setQueryTemplate("select sa.SignatureAssignmentId as SignatureAssignmentId, c.Name as Name, " +
                "'Kontrahent' as EntityTypeName, NULL AS Position, NULL AS Remarks, " +
                "NULL as IsDefault " +
                "from dbo_SignatureAssignment sa " +
                "join dbo_Customer c on c.CustomerId = sa.SignatureEntityElementId and sa.SignatureEntityTypeId = 1 " +
                "where sa.DocumentTypeId = @DocumentTypeId and c.CustomerId = @CustomerId and " +
                "(1, @DocumentTypeId, @PartyRoleId, 1) in " +
                "(select s.EntityTypeId, s.DocumentTypeId, s.PartyRoleId, s.IsActive " +
                "from dbo_Signature s) " +
                "UNION " +
                "select sa.SignatureAssignmentId as SignatureAssignmentId, cc.FirstName || ' ' || cc.LastName as Name, " +
                "'Osoba kontaktowa' AS EntityTypeName, cc.Position as Position, cc.Remarks as Remarks, " +
                "CASE cc.IsDefault WHEN 0 THEN NULL WHEN 1 THEN 'Domyślny' END as IsDefault " +
                "from dbo_SignatureAssignment sa " +
                "join dbo_CustomerContact cc on cc.ContactId = sa.SignatureEntityElementId and sa.SignatureEntityTypeId = 5 " +
                "and cc.CustomerId = @CustomerId " +
                "where sa.IsVisible = @ContactIsVisible and sa.DocumentTypeId = @DocumentTypeId and " +
                "(5, @DocumentTypeId, @PartyRoleId, 1) in " +
                "(select s2.EntityTypeId, s2.DocumentTypeId, s2.PartyRoleId, s2.IsActive " +
                "from dbo_Signature s2) " +
                "UNION " +
                "select sa.SignatureAssignmentId as SignatureAssignmentId, u.Name as Name, " +
                "'Pracownik' as EntityTypeName, NULL as Position, NULL as Remarks, NULL as IsDefault " +
                "from dbo_SignatureAssignment sa " +
                "join dbo_SignatureUser u on u.UserId = sa.SignatureEntityElementId and sa.SignatureEntityTypeId = 14 " +
                "where sa.IsVisible = @UserIsVisible and sa.DocumentTypeId = @DocumentTypeId and " +
                "(sa.SignatureId, 14, @DocumentTypeId, @PartyRoleId, 1) in " +
                "(select s3.SignatureId, s3.EntityTypeId, s3.DocumentTypeId, s3.PartyRoleId, s3.IsActive " +
                "from dbo_Signature s3) and @UserIsVisible = 1 " +
                "UNION " +
                "select sa.SignatureAssignmentId as SignatureAssignmentId, u.Name as Name, " +
                "'Pracownik' as EntityTypeName, NULL as Position, NULL as Remarks, NULL as IsDefault " +
                "from dbo_SignatureAssignment sa " +
                "join dbo_SignatureUser u on u.UserId = sa.SignatureEntityElementId and sa.SignatureEntityElementId = @UserId and sa.SignatureEntityTypeId = 14 " +
                "where sa.IsVisible = @UserIsVisible and sa.DocumentTypeId = @DocumentTypeId and " +
                "(sa.SignatureId, 14, @DocumentTypeId, @PartyRoleId, 1) in " +
                "(select s4.SignatureId, s4.EntityTypeId, s4.DocumentTypeId, s4.PartyRoleId, s4.IsActive " +
                "from dbo_Signature s4) and @UserIsVisible = 0 " +
                "order by EntityTypeName, IsDefault desc")
        try {
            val parameterList = ArrayList<QueryParameter>()
            // Every default is null, and the template compares parameters with = or IN, so any
            // parameter the entity data does not supply makes the branches using it return
            // nothing. For example, leaving @UserIsVisible unset drops both user branches.
            parameterList.add(QueryParameter("DocumentTypeId", null, DbType.Integer))
            parameterList.add(QueryParameter("CustomerId", null, DbType.Integer))
            parameterList.add(QueryParameter("UserId", null, DbType.Integer))
            parameterList.add(QueryParameter("ContactIsVisible", null, DbType.Integer))
            parameterList.add(QueryParameter("UserIsVisible", null, DbType.Integer))
            parameterList.add(QueryParameter("PartyRoleId", null, DbType.Integer))
            addParameterListWithValue(
                    createParameterList(parameterList, _entityData))
        } catch (ex: Exception) {
            // On failure the trace is printed and no parameters are added to the query.
            ex.printStackTrace()
        }

    }

    companion object {
        /// <summary>
        // tworzy listę parametrów zapytania SQL
        // </summary>
        // <param name="entityData">filtry</param>
        // <returns>lista parametrów zapytania SQL</returns>
        @JvmStatic
        @Throws(Exception::class)
        fun createParameterList(parameters: MutableList<QueryParameter>,
                                entityData: EntityData?): List<DbParameterSingleValue> {
            val parameterValues = ArrayList<DbParameterSingleValue>()
            // Values are looked up for a SignatureAssignment entity, and a parameter keeps its
            // null default unless isEntityValueFromDataCollection reports a value for its name
            // there.
            val entity = Entity(EntityType.SignatureAssignment.value)
            for (parameter in parameters) {
                val parameterName = parameter.name
                var parameterValue: Any? = parameter.value
                if (entityData != null) {
                    if (entityData.isEntityValueFromDataCollection(parameterName, entity)) {
                        parameterValue = entityData.getValue(entity, parameterName)
                    }
                }
                // The @ prefix matches the template's placeholders, and the result keeps the order
                // of the input list.
                val parameterRecord = DbParameterSingleValue("@" + parameterName,
                        parameter.type, parameterValue)
                parameterValues.add(parameterRecord)
            }

            return parameterValues
        }
    }
}
