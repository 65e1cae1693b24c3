/*
 * Builds an in-memory table of detail rows for one report, taking the report id from the parent
 * entity and loading its values through ReportValuesRepository. A total of the absolute Value1
 * amounts is computed first, then a second pass turns each Value1 into a fraction of that total
 * and a percentage. Rows are stored as plain arrays whose positions follow the column order of
 * createColumns. The table is wrapped in Data with the caller's specification; sort and filter
 * managers are accepted but not applied here.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.ReportValues;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class ReportDetailListRepository extends
        BaseListDbDataRepository {

    /**
     * Array positions in each data row; they must stay in the same order as the columns added in
     * createColumns, or values land under the wrong column.
     */
    private static final int ReportIdIndex = 0;
    private static final int NameIndex = 1;
    private static final int Value1Index = 2;
    private static final int Value2Index = 3;
    private static final int PercentIndex = 4;
    private static final int Percent2Index = 5;

    public ReportDetailListRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        setIdentity(repositoryIdentity);
    }

    /**
     * Delegates to the full overload with no sort or filter manager.
     */
    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData parentEntity, DataSpecification dataSpecification) throws Exception {
        return getData(clientRequestInfo, parentEntity, dataSpecification,
                null, null);
    }

    @Override
    protected DataColumnCollection createColumns() {
        DataColumnCollection result = new DataColumnCollection();

        result.add(new DataColumn("ReportId"));
        result.add(new DataColumn("Name"));
        result.add(new DataColumn("Value1"));
        result.add(new DataColumn("Value2"));
        result.add(new DataColumn("Percent"));
        result.add(new DataColumn("Percent2"));
        return result;
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData parentEntity, DataSpecification dataSpecification,
            SortManager sortManager, FilterManager filterManager) throws Exception {
        DataTable dataTable = new DataTable();
        DataColumnCollection dataColumnCollection = createColumns();
        dataTable.loadColumns(dataColumnCollection);

        // The parent must carry a ReportId readable as Integer; when it is null, no rows are added
        // and an empty table with columns only is returned.
        Integer reportId = (Integer)parentEntity.getValue(new Entity(EntityType.ReportValues.getValue()), "ReportId");

        if (reportId != null) {
            ReportValuesRepository repository = new ReportValuesRepository(null);
            List<ReportValues> listReportValues = repository.getReportValues(reportId);
            // Computed before the loop because every row's percentage divides by the same total.
            BigDecimal total = countTotal(listReportValues);
            
            for (ReportValues rv : listReportValues) {
                Object[] dataRow = new Object[dataColumnCollection.size()];

                dataRow[ReportIdIndex] = rv.getReportId();
                dataRow[NameIndex] = rv.getName();
                // BigDecimal amounts are stored as double in the row, and a null amount stays
                // null.
                dataRow[Value1Index] = rv.getValue1() == null ? null : rv.getValue1().doubleValue();
                dataRow[Value2Index] = rv.getValue2() == null ? null : rv.getValue2().doubleValue();
                // A zero total would make the divide throw, and a null Value1 has no share, so
                // both percentages are set to the Integer 0 rather than a double.
                if (total.signum() == 0 || rv.getValue1() == null) {
                 dataRow[PercentIndex] = 0; 
                 dataRow[Percent2Index] = 0; 
                } else {
                 BigDecimal ptmp = new BigDecimal(0);
                 // Example: Value1 amounts 30, -10 and 60 give a total of 100, so the row with 30
                 // gets Percent2 0.3 and Percent 30.0, while the row with -10 gets -0.1 and -10.0;
                 // the signed value is divided by an unsigned total.
                 ptmp = rv.getValue1().divide(total, MathContext.DECIMAL64);
                 dataRow[Percent2Index] = ptmp.doubleValue();                
                 // The fraction is scaled by 100 with DECIMAL64 precision, then passed to
                 // SysUtils.zaokr with 2.
                 dataRow[PercentIndex] = SysUtils.zaokr(ptmp.multiply(new BigDecimal(100),MathContext.DECIMAL64).doubleValue(), 2);
                }
                
                dataTable.loadDataRow(dataRow);
            }
        }
        Data data = new Data(dataTable);
        data.setSpecification(dataSpecification);

        return data;
   }
    
   /**
    * Sums the absolute values of every non-null Value1 with DECIMAL64 precision; an empty list or
    * all-null values give zero, which getData treats as no percentages.
    */
   private BigDecimal countTotal(List<ReportValues> listReportValues){
        BigDecimal totalAmount = new BigDecimal(0);
        for (ReportValues rv : listReportValues) {
            if (rv.getValue1()!=null) {
                totalAmount = totalAmount.add(rv.getValue1().abs(MathContext.DECIMAL64), MathContext.DECIMAL64);
            }
        }
        return totalAmount;
    }
    
}
