/*
 * Turns one Target entity from the request data into a property list in two groups. getData pulls
 * out the Target and builds a DataTable whose columns come from the inherited createColumns. It
 * then adds one row per property through the inherited createRow, tagging each row with a group id
 * and a group caption. The first group holds the start and end dates; the second holds the
 * profile, algorithm, target and current values, three percentages and the description, in that
 * row order. The result is a Data that carries the caller's DataSpecification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.target;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class TargetCardDetailsListRepository extends BaseListDbDataRepository {

    /**
     * Row labels passed to createRow, one for each Target property shown.
     */
    private static final String ColumnDescriptionName = "Opis";
    private static final String ColumnProfileName = "Typ";
    private static final String ColumnAlgorithmName = "Działanie";
    private static final String ColumnTargetValueName = "Wartość";
    private static final String ColumnCurrentValueName = "Realizacja";
    private static final String ColumnCurrentValueInPercentName = "% realizacji";
    private static final String ColumnTimeInPercentName = "% upływ czasu";
    private static final String ColumnCurrentTimeInPercentName = "% realizacji w czasie";
    private static final String ColumnStartName = "Początek";
    private static final String ColumnEndName = "Koniec";

    /**
     * Group ids pair with the captions below: each createRow call passes id 1 with the date-range
     * caption or id 2 with the additional-information caption, never a mixed pair.
     */
    private static final int _basicGroupId = 1;
    private static final int _remarksGroupId = 2;

    private static final String _basicGroupName = "Zakres dat";
    private static final String _remarksGroupName = "Informacje dodatkowe";

    public TargetCardDetailsListRepository(RepositoryIdentity repositoryIdentity) {
        setIdentity(repositoryIdentity);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {
        // Delegates to the full overload with no sort or filter manager.
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sortManager, FilterManager filterManager) throws Exception {

        // Only the first Target element in the request data is read; any further Target elements
        // are ignored, and having none is an error.
        EntityElement entityElement = (EntityElement) entityData.getFirstElement(new Entity(EntityType.Target.getValue()));
        if(entityElement == null){
            throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", "Nie odnaleziono encji Target w żądanych danych", ContextType.Error));
        }

        Target targetElement = (Target) entityElement;
        DataTable dataTable = new DataTable();
        dataTable.loadColumns(createColumns());

        //Basic group
        createRow(dataTable, ColumnStartName, ValueFormatter.getStringValue(targetElement.getDateFrom(), "DS"), _basicGroupId, _basicGroupName);
        createRow(dataTable, ColumnEndName, ValueFormatter.getStringValue(targetElement.getDateTo(), "DS"), _basicGroupId, _basicGroupName);

        //Remarks group
        BigDecimal percentRate = new BigDecimal(100);
        createRow(dataTable, ColumnProfileName, targetElement.getProfileName(), _remarksGroupId, _remarksGroupName);
        createRow(dataTable, ColumnAlgorithmName, targetElement.getAlgorithmName(), _remarksGroupId, _remarksGroupName);
        createRow(dataTable, ColumnTargetValueName, targetElement.getTargetValue(), _remarksGroupId, _remarksGroupName);
        createRow(dataTable, ColumnCurrentValueName, targetElement.getCurrentValue(), _remarksGroupId, _remarksGroupName);

        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        // The entity's percent values are fractions: each is scaled by 100 and formatted with two
        // decimals, so 0.4567 becomes 45.6700 and is printed as "45.67 %". The "#.00" pattern
        // drops a zero integer part, so 0.005 becomes ".50 %".
        createRow(dataTable, ColumnCurrentValueInPercentName, decimalFormat.format(targetElement.getCurrentValueInPercent().multiply(percentRate)) + " %", _remarksGroupId, _remarksGroupName);
        createRow(dataTable, ColumnTimeInPercentName, decimalFormat.format(targetElement.getTimeInPercent().multiply(percentRate)) + " %", _remarksGroupId, _remarksGroupName);
        createRow(dataTable, ColumnCurrentTimeInPercentName, decimalFormat.format(targetElement.getCurrentTimeInPercent().multiply(percentRate)) + " %", _remarksGroupId, _remarksGroupName);
        createRow(dataTable, ColumnDescriptionName, targetElement.getDescription(), _remarksGroupId, _remarksGroupName);


        // Wraps the filled table and attaches the caller's specification without inspecting it.
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);

        return data;
    }
}
