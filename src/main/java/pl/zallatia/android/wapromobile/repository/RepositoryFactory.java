/*
 * Turns numeric repository and entity identifiers into concrete repository objects, behind the
 * IRepositoryFactory interface. getDataRepository converts the identity's id with
 * RepositoryType.getType, then picks a data or list repository class and hands the same identity
 * to its constructor; an id with no case of its own gets the generic ListRepository.
 * getEntityRepository converts the entity's id with EntityType.getType, then picks an entity
 * repository and builds it with a null constructor argument; a type with no case raises
 * LibraryException. Nothing is cached: each call constructs a fresh repository, and the factory
 * holds no fields, so calls do not depend on each other or on call order.
 */
package pl.zallatia.android.wapromobile.repository;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Repository.IBaseRepository;
import ZallaTia.Repository.IDataRepository;
import ZallaTia.Repository.IEntityRepository;
import ZallaTia.Repository.IRepository;
import ZallaTia.Repository.IRepositoryFactory;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeBinaryValueRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.currency.CurrencyRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerContactRepository;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerBankAccountListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardAddressListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardBlockadeListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardDetailListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardSaleListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerCardVerificationsListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.customer.CustomerContactListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CompanyRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.document.DocumentDetailDataListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.document.DocumentHeaderListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.financialDocument.FinancialDocDetailDataListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.financialDocument.FinancialDocumentHeaderListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.PriceAttributeListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductCategoryAttributeListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductWarehouseCardInfoListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductWarehouseCardPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductWarehouseCardStockRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.ProductWarehouseCardUnitRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.product.UnitAttributeListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.route.RouteDetailDataRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.target.TargetCardDetailsListRepository;
import pl.zallatia.android.wapromobile.repository.dayreport.DayReportRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentDetailListRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentDetailRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorListRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentOrderProducerRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentTaxRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocDetailRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;
import pl.zallatia.android.wapromobile.repository.gps.GeolocationLogRepository;
import pl.zallatia.android.wapromobile.repository.priceHistory.PriceHistoryRepository;
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductCategoryRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseListRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;
import pl.zallatia.android.wapromobile.repository.report.ReportDetailListRepository;
import pl.zallatia.android.wapromobile.repository.report.ReportListRepository;
import pl.zallatia.android.wapromobile.repository.report.ReportRequestRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailModificationRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteRepository;
import pl.zallatia.android.wapromobile.repository.survey.SurveyListRepository;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultDetailRepository;
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultRepository;
import pl.zallatia.android.wapromobile.repository.target.TargetListRepository;
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;

/**
 * Has no fields, so one instance can be shared by all callers. Adding a repository means adding a
 * RepositoryType or EntityType constant plus a case in the matching switch; without the case, a
 * data id silently gets ListRepository while an entity id throws.
 */
public class RepositoryFactory implements IRepositoryFactory {
    /**
     * Always returns null, whatever identity is passed in; base repositories are not produced by
     * this factory.
     */
    @Override
    public IBaseRepository getBaseRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        return null;
    }

    /**
     * Builds a new data repository for every call, choosing the class by the numeric id carried in
     * the identity and passing that identity on unchanged, so the created repository sees the same
     * id and settings the caller supplied.
     */
    @Override
    public IDataRepository getDataRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        // The id is matched against the RepositoryType values. For example, id 1018 gives
        // DataDocumentDetailList, which the switch turns into a DocumentDetailDataListRepository.
        // An id that matches no constant comes back as Unknown rather than null.
        RepositoryType repositoryType = RepositoryType.getType(repositoryIdentity.getId());
        IDataRepository dataRepository = null;

        if (repositoryType == null) {
            // The log message carries the offending id, while the exception text sent through
            // Dictionary.translate does not, so the log is the only place the id is recorded on
            // this path.
            Logger.logMessage(Logger.LogType.Error, "Brakujący identyfikator repozytorium " + repositoryIdentity.getId());
            throw new LibraryException(Dictionary.getInstance().translate("32415959-e11b-4461-b69b-c41733974393", "Brak definicji repozytorium", ContextType.Error));
        }

        // Each case only constructs one class with the identity, so case order carries no meaning;
        // the first matching label wins, and fall-through is used only where several ids share one
        // class.
        switch (repositoryType) {
            case DataCustomerCardDetail:
                dataRepository = new CustomerCardDetailListRepository(repositoryIdentity);
                break;
            case DataCustomerCardAddress:
                dataRepository = new CustomerCardAddressListRepository(repositoryIdentity);
                break;
            case DataCustomerCardContact:
                dataRepository = new CustomerContactListRepository(repositoryIdentity);
                break;
            case DataCustomerCardSale:
                dataRepository = new CustomerCardSaleListRepository(repositoryIdentity);
                break;
            case DataCustomerVerificationList:
                dataRepository = new CustomerCardVerificationsListRepository(repositoryIdentity);
                break;
            case DataCustomerCardBlockade:
                dataRepository = new CustomerCardBlockadeListRepository(repositoryIdentity);
                break;
            case DataCustomerCardBankAccount:
                dataRepository = new CustomerBankAccountListRepository(repositoryIdentity);
                break;
            case DataProductCardInfo:
                dataRepository = new ProductWarehouseCardInfoListRepository(repositoryIdentity);
                break;
            case DataProductCardStock:
                dataRepository = new ProductWarehouseCardStockRepository(repositoryIdentity);
                break;
            case DataProductCardPrice:
                dataRepository = new ProductWarehouseCardPriceRepository(repositoryIdentity);
                break;
            case DataProductCardUnit:
                dataRepository = new ProductWarehouseCardUnitRepository(repositoryIdentity);
                break;
            case DataProductCardCategory:
                dataRepository = new ProductCategoryAttributeListRepository(repositoryIdentity);
                break;
            // Not only the Data* ids from 1000 up get dedicated classes: ProductWarehouseList (9),
            // DocumentDetailList (42), DocumentErrorList, ReportList, ReportDetailList,
            // TargetList, SurveyList and CurrencyList do too, while every other low id falls to
            // the default.
            case ProductWarehouseList:
                dataRepository = new ProductWarehouseListRepository(repositoryIdentity);
                break;
            case DocumentDetailList:
                dataRepository = new DocumentDetailListRepository(repositoryIdentity);
                break;
            case DataDocumentHeader:
                dataRepository = new DocumentHeaderListRepository(repositoryIdentity);
                break;
            case DataDocumentDetailList:
            // Three ids, 1018, 1028 and 1027, build the same class. The identity handed to the
            // constructor is the only thing that differs between them at this point.
            case DataDocumentDetailListWithNoPrices:
            case DataDocumentDetailListREM:
                dataRepository = new DocumentDetailDataListRepository(repositoryIdentity);
                break;
            case DataFinancialDocumentHeader:
                dataRepository = new FinancialDocumentHeaderListRepository(repositoryIdentity);
                break;
            case DataFinancialDocDetailList:
                dataRepository = new FinancialDocDetailDataListRepository(repositoryIdentity);
                break;
            case DocumentErrorList:
                dataRepository = new DocumentErrorListRepository(repositoryIdentity);
                break;
            case ReportList:
                dataRepository = new ReportListRepository(repositoryIdentity);
                break;
            case TargetList:
                dataRepository = new TargetListRepository(repositoryIdentity);
                break;
            case DataTargetCardDetail:
                dataRepository = new TargetCardDetailsListRepository(repositoryIdentity);
                break;
            case ReportDetailList:
                dataRepository = new ReportDetailListRepository(repositoryIdentity);
                break;
            case DataRouteDetail:
                dataRepository = new RouteDetailDataRepository(repositoryIdentity);
                break;
            case SurveyList:
                dataRepository = new SurveyListRepository(repositoryIdentity);
                break;
            case DataUnitCard:
                dataRepository = new UnitAttributeListRepository(repositoryIdentity);
                break;
            case DataPriceCard:
                dataRepository = new PriceAttributeListRepository(repositoryIdentity);
                break;
            case CurrencyList:
                dataRepository = new CurrencyListRepository(repositoryIdentity);
                break;
            // Catches every RepositoryType without its own case, including Unknown. For example,
            // CustomerList (1), DataCustomerCardInfo (1010) or an unlisted id such as 7777, which
            // resolves to Unknown, all produce a ListRepository.
            default:
                dataRepository = new ListRepository(repositoryIdentity);
        }

        // Every case and the default assign a newly constructed object, so this path never returns
        // null.
        return dataRepository;
    }

    /**
     * Creates the entity repository for the entity's type. Only the entity's id is consulted; the
     * entity object itself is not passed to the repository that is built.
     */
    @Override
    public IEntityRepository<EntityElement> getEntityRepository(Entity entity) throws Exception {
        EntityType entityType = EntityType.getType(entity.getId());
        // Declared as BaseDbEntityRepository over EntityElement, so every class named in the cases
        // must extend that type to compile; it is widened to IEntityRepository on return.
        BaseDbEntityRepository<EntityElement> entityRepository = null;

        // Unlike getDataRepository, there is no fallback class here: a type without a case ends in
        // the default branch and throws.
        switch (entityType) {
            case UserPool:
                // Every case passes null as the single constructor argument, so no per-call
                // context reaches the entity repositories from this factory.
                entityRepository = new UserPoolRepository(null);
                break;
            case DocNumeration:
                entityRepository = new DocNumerationRepository(null);
                break;
            case Customer:
                entityRepository = new CustomerRepository(null);
                break;
            case CustomerContact:
                entityRepository = new CustomerContactRepository(null);
                break;
            case CustomerBankAccount:
                entityRepository = new CustomerBankAccountRepository(null);
                break;
            case Product:
                entityRepository = new ProductRepository(null);
                break;
            case ProductWarehouse:
                entityRepository = new ProductWarehouseRepository(null);
                break;
            case Document:
                entityRepository = new DocumentRepository(null);
                break;
            case DocumentDetail:
                entityRepository = new DocumentDetailRepository(null);
                break;
            case FinancialDocument:
                entityRepository = new FinancialDocumentRepository(null);
                break;
            case FinancialDocDetail:
                entityRepository = new FinancialDocDetailRepository(null);
                break;
            case DocumentTax:
                entityRepository = new DocumentTaxRepository(null);
                break;
            case UserMessage:
                entityRepository = new UserMessageRepository(null);
                break;
            case Bill:
                entityRepository = new BillRepository(null);
                break;
            case DocOrderProducer:
                entityRepository = new DocumentOrderProducerRepository(null);
                break;
            case ReportRequest:
                entityRepository = new ReportRequestRepository(null);
                break;
            case Route:
                entityRepository = new RouteRepository(null);
                break;
            case RouteDetail:
                entityRepository = new RouteDetailRepository(null);
                break;
            case RouteDetailModification:
                entityRepository = new RouteDetailModificationRepository(null);
                break;
            case DayReport:
                entityRepository = new DayReportRepository(null);
                break;
            case AttributeValue:
                entityRepository = new AttributeValueRepository(null);
                break;
            case SurveyResult:
                entityRepository = new SurveyResultRepository(null);
                break;
            case SurveyResultDetail:
                entityRepository = new SurveyResultDetailRepository(null);
                break;
            case GeolocationLog:
                entityRepository = new GeolocationLogRepository(null);
                break;
            case ProductCategory:
                entityRepository = new ProductCategoryRepository(null);
                break;
            case Unit:
                entityRepository = new UnitRepository(null);
                break;
            case Barcode:
                entityRepository = new BarcodeRepository(null);
                break;
            case Price:
                entityRepository = new PriceRepository(null);
                break;
            case Company:
                entityRepository = new CompanyRepository(null);
                break;
            case IndividualPrice:
                entityRepository = new IndividualPriceRepository(null);
                break;
            case PriceHistory:
                entityRepository = new PriceHistoryRepository(null);
                break;
            case BinaryAttributeValue:
                entityRepository = new AttributeBinaryValueRepository(null);
                break;
            case Currency:
                entityRepository = new CurrencyRepository(null);
                break;
            case ProductPrice:
                entityRepository = new ProductPriceRepository(null);
                break;
            case ProductUnit:
                entityRepository = new ProductUnitRepository(null);
                break;
            default:
                // The id goes through %d, so for an entity with id 999 the text handed to
                // translate is "Nie odnaleziono repozytorium dla encji: 999". A fixed key and the
                // Error context accompany it.
                String message = String.format("Nie odnaleziono repozytorium dla encji: %d", entity.getId());
                throw new LibraryException(Dictionary.getInstance().translate("3e94479e-f9cb-4ebf-ab73-9f91686d377c", message, ContextType.Error));
        }

        // Reached only after one of the cases assigned a new repository, so the result is never
        // null; the default branch leaves by exception instead.
        return entityRepository;
    }

    /**
     * Always returns null, whatever identity is passed in; callers needing a repository from this
     * factory use getDataRepository or getEntityRepository.
     */
    @Override
    public IRepository<EntityElement> getRepository(RepositoryIdentity repositoryIdentity) {
        return null;
    }
}
