/*
 * Maps an EntityType to a new repository instance for the matching dictionary or product table.
 * getRepository switches on the type, wraps the RepositoryType value of the same name in a fresh
 * RepositoryIdentity and constructs the repository with it. Types with no case fall to the default
 * branch and fail with an exception. Adding a new dictionary entity therefore needs both a
 * repository class and a case here.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;

import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductCategoryRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;

public class DictionaryRepositoryFactory {
    /**
     * A new instance is built on every call and nothing is cached, so a caller that uses one
     * repository repeatedly has to keep the returned object. A null entityType throws
     * NullPointerException at the switch before any repository is built, and exceptions from a
     * repository constructor propagate unchanged.
     */
    public static BaseDbEntityRepository<EntityElement> getRepository(EntityType entityType) throws LibraryException, Exception {
        BaseDbEntityRepository<EntityElement> repository;
        // Each case pairs an EntityType with the RepositoryType of the same name. For example,
        // case CustomerGroup builds a CustomerGroupRepository with
        // RepositoryType.CustomerGroup.getValue(). Keeping the two enums paired is what ties a
        // repository to its identity.
        switch (entityType) {
            case Product:
                // The Product, ProductWarehouse, ProductCategory and ProductUnit repositories come
                // from the product package; every other repository here, ProductCategoryTree
                // included, is in this dictionary package.
                repository = new ProductRepository(new RepositoryIdentity(RepositoryType.Product.getValue()));
                break;
            case ProductWarehouse:
                repository = new ProductWarehouseRepository(new RepositoryIdentity(RepositoryType.ProductWarehouse.getValue()));
                break;
            case CustomerClassification:
                repository = new CustomerClassificationRepository(new RepositoryIdentity(RepositoryType.CustomerClassification.getValue()));
                break;
            case CustomerGroup:
                repository = new CustomerGroupRepository(new RepositoryIdentity(RepositoryType.CustomerGroup.getValue()));
                break;
            case CountryRegion:
                repository = new CountryRegionRepository(new RepositoryIdentity(RepositoryType.CountryRegion.getValue()));
                break;
            case ProductCategory:
                repository = new ProductCategoryRepository(new RepositoryIdentity(RepositoryType.ProductCategory.getValue()));
                break;
            case ProductCategoryTree:
                repository = new ProductCategoryTreeRepository(new RepositoryIdentity(RepositoryType.ProductCategoryTree.getValue()));
                break;
            case ProductType:
                repository = new ProductTypeRepository(new RepositoryIdentity(RepositoryType.ProductType.getValue()));
                break;
            case PaymentForm:
                repository = new PaymentFormRepository(new RepositoryIdentity(RepositoryType.PaymentForm.getValue()));
                break;
            case Warehouse:
                repository = new WarehouseRepository(new RepositoryIdentity(RepositoryType.Warehouse.getValue()));
                break;
            case User:
                repository = new UserRepository(new RepositoryIdentity(RepositoryType.User.getValue()));
                break;
            case MeasureUnit:
                repository = new MeasureUnitRepository(new RepositoryIdentity(RepositoryType.MeasureUnit.getValue()));
                break;
            case Price:
                repository = new PriceRepository(new RepositoryIdentity(RepositoryType.Price.getValue()));
                break;
            case IndividualPrice:
                repository = new IndividualPriceRepository(new RepositoryIdentity(RepositoryType.IndividualPrice.getValue()));
                break;
            case ProductPrice:
                repository = new ProductPriceRepository(new RepositoryIdentity(RepositoryType.ProductPrice.getValue()));
                break;
            case ProductUnit:
                repository = new ProductUnitRepository(new RepositoryIdentity(RepositoryType.ProductUnit.getValue()));
                break;
            case CustomerGroupPrice:
                repository = new CustomerGroupPriceRepository(new RepositoryIdentity(RepositoryType.CustomerGroupPrice.getValue()));
                break;
            case Parameter:
                repository = new ParameterRepository(new RepositoryIdentity(RepositoryType.Parameter.getValue()));
                break;
            case Company:
                repository = new CompanyRepository(new RepositoryIdentity(RepositoryType.Company.getValue()));
                break;
            // Reached for any EntityType without a case above. It throws a plain Exception rather
            // than a LibraryException, and its message carries the numeric entityType.getValue(),
            // not the enum name.
            default:
                throw new Exception(String.format("Brak repozytorium dla typu encji o id %d", entityType.getValue()));
        }
        return repository;
    }
}
