/*
 * Shows a filtered, sortable list of products in an Android ListView. The product list itself is
 * never reordered: an int array maps each display position to a list position. setSpecification,
 * the sortBy methods and updateProductList rewrite that array and its used length, and getCount,
 * getItem, the search methods and getView all read them. getView inflates one of two row layouts
 * depending on whether the product has a thumbnail, fills it from ProductService prices and
 * product fields, and colours prices and stock. Each sort records its field and direction so that
 * findDisplayItemPositionByName can jump to the first row at or past a given letter.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.service.ProductService;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.presentation.ProductSortFields;
import pl.zallatia.android.opt.tools.Validate;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

/**
 * The index array is sized from the list once, so the list's size must stay fixed until
 * updateProductList supplies a new one.
 */
public class ProductListAdapter extends BaseAdapter implements IIndexSearch {
    private static final int DEFAULT_ROW_BACKGROUND_COLOR = Color.TRANSPARENT;
    /**
     * Row paddings are scaled by DisplayMeasure once, when the class loads, and every row reuses
     * them.
     */
    private final static int ROW_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    private final static int ROW_BOTTOM_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    private final static int ROW_LEFT_PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
    private final static String PhotoTitle = "Zdjęcie";
    private final static float FLOAT_ZERO = 0.0f;
    private final Activity context;
    /**
     * Backing data. Its order is never changed; only the indexes array is permuted.
     */
    private List<Product> productList;
    private final Collator collator;
    private final ProductService productService;
    /**
     * Number of leading entries of indexes that are visible; getCount returns it.
     */
    private int indexesLength = 0;
    /**
     * Maps a display position to a position in productList. Its length is productList.size() as of
     * the constructor or the last updateProductList, and only the first indexesLength entries are
     * meaningful.
     */
    private int[] indexes;
    /**
     * Display position highlighted by setupRowBackground; -1 means no row is marked.
     */
    private int markedPosition = -1;
    /**
     * False hides prices, the trade index and stock figures. The constructor sets it from the
     * application variant.
     */
    private boolean showFullInformations = true;
    /**
     * Only stored for callers; setting it does not refilter the rows, which only setSpecification
     * does.
     */
    private Specification<Product> specTemporary = null;

    /**
     * Warehouse count, read lazily from the database in getView; -1 means it has not been queried
     * yet.
     */
    private int WareHousesCount = -1;

    /**
     * Selects which colour rule getItemColor applies.
     */
    private enum ColoredColumn {
        PRICE, STOCK
    }

    /**
     * Rounding precision for stock figures, taken from the QuantityDecPlaces parameter with a
     * default of 2.
     */
    private int decimalPlaces;

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip findViewById. getView
     * checks imageDot for null before using it.
     */
    static final class ViewHolder {
        private TextView topSpacer;
        private TextView productName;
        private TextView netPrice;
        private TextView grossPrice;
        private TextView productCatalogIndex;
        private TextView productTradeIndex;
        private TextView saleUnit;
        private TextView stock;
        private TextView warehouseName;
        private ImageView image;
        private ImageView imageDot;// dzielnik
    }

    /**
     * Shared scratch buffer for row labels. Every use starts with setLength(0) so that no text
     * from a previous label carries over.
     */
    private StringBuilder builder = new StringBuilder();

    /**
     * Opens the photo viewer for the product that getView stored in the clicked image's tag.
     */
    private View.OnClickListener _onClickImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Product product = (Product) v.getTag();
            AttributeBinaryValue photoAttributeBinaryValue = product
                    .getAttributeBinaryValue();

            try {
                AttributeBL attributeBL = new AttributeBL(
                        AppCardIdentifier.ProductPhoto);
                // Looks up the product's gallery by catalog index. When the gallery has entries
                // the whole gallery is shown; otherwise a one-element list holding only the
                // product's photo attribute is shown.
                final BinaryFileCollection binaryFileCollection = attributeBL
                        .getProductFirstGalleryAttributeValue(product
                                .getCatalogIndex());
                if (binaryFileCollection != null && binaryFileCollection.hasElements()) {
                    Application
                            .getInstance()
                            .getApplication()
                            .showImage(
                                    context,
                                    binaryFileCollection.getCollection(),
                                    photoAttributeBinaryValue, PhotoTitle, null);
                } else {
                    ArrayList<IBinaryFile> binaryFilesList = new ArrayList<IBinaryFile>();
                    binaryFilesList.add(photoAttributeBinaryValue);
                    Application
                            .getInstance()
                            .getApplication()
                            .showImage(
                                    context,
                                    binaryFilesList,
                                    photoAttributeBinaryValue, PhotoTitle, null);
                }
            } catch (Exception ex) {
                // Any failure while loading or showing images is reported to the user as a long
                // toast instead of propagating out of the click.
                Toast.makeText(context,
                        "Błąd podglądu zdjęć: " + ex.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Empties productList, which is the same list object most recently passed to the constructor
     * or to updateProductList, so the holder of that list sees it cleared too.
     */
    @Override
    protected void finalize() throws Throwable {
        productList.clear();
        super.finalize();
    }

    /**
     * Clears the product list now by calling finalize directly; any Throwable goes to
     * ExceptionHandler. indexesLength is left unchanged, so rows must not be drawn until the index
     * is rebuilt by setSpecification or updateProductList.
     */
    public void free() {
        try {
            finalize();
        } catch (Throwable e) {
            ExceptionHandler.handleException(e);
        }
    }

    public Specification<Product> getSpecTemporary() {
        return specTemporary;
    }

    public void setSpecTemporary(Specification<Product> spec) {
        this.specTemporary = spec;
    }

    /**
     * Rebuilds the visible index in list order: all products when spec is null, otherwise only
     * those spec accepts; any earlier sort order is lost. Example: five products where spec
     * accepts positions 1 and 3 give indexes[0]=1, indexes[1]=3 and indexesLength=2, so getItem(1)
     * returns productList.get(3).
     */
    public void setSpecification(Specification<Product> spec) {
        this.indexesLength = 0;
        int count = productList.size();
        if (spec == null) {
            for (int i = 0; i < count; i++) {
                indexes[i] = i;
            }
            this.indexesLength = count;

        } else {
            for (int i = 0; i < count; i++) {
                if (spec.isSatisfiedBy(productList.get(i))) {
                    indexes[indexesLength++] = i;
                }
            }
        }
        // Tells attached views that the whole data set is invalid so they redraw from the new
        // count.
        notifyDataSetInvalidated();
    }

    public ProductListAdapter(Activity context, List<Product> productList,
                              ProductService productService) {
        this.context = context;
        this.productList = productList;
        this.productService = productService;
        // Sized once from the list; setSpecification writes at most this many entries.
        indexes = new int[productList.size()];

        // PRIMARY strength ignores case differences, so "abc" and "ABC" compare equal in every
        // sort and in the letter search.
        collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);

        markedPosition = -1;

        // Starts with every product visible, in list order.
        setSpecification(null);

        decimalPlaces = ParameterManager.getInteger(
                ParameterType.QuantityDecPlaces, 2);

        ApplicationVariant curVariant = Variant.getVariant();
        // Full details are shown only in the MobileTrader and MobileStorekeeper variants.
        this.showFullInformations = curVariant == ApplicationVariant.MobileTrader
                || curVariant == ApplicationVariant.MobileStorekeeper;

    }

    @Override
    public int getCount() {
        return indexesLength;
    }

    @Override
    public Object getItem(int position) {

        // position is a display position translated through indexes, so it must be below getCount.
        return productList.get(indexes[position]);
    }

    @Override
    public long getItemId(int position) {
        Product product = (Product) getItem(position);
        // Returns the product id, not the unique id that getPosition matches on.
        return product.getProductId();
    }

    /**
     * Linear scan of the visible rows for the product with this unique id. Returns its display
     * position, or -1 when the product is filtered out or absent.
     */
    public int getPosition(int uniqueId) {
        int position = -1;
        int ix = 0;
        while ((position == -1) && (ix < indexesLength)) {
            if (productList.get(indexes[ix]).getUniqueId() == uniqueId)
                position = ix;
            else
                ix++;
        }
        return position;
    }

    // ** ListView Optimization - START

    private static final int VIEW_TYPE_WITH_IMAGE = 0;
    private static final int VIEW_TYPE_WITHOUT_IMAGE = 1;

    /**
     * Two layouts, with and without a thumbnail. ListView uses this count to keep separate recycle
     * pools, so a recycled convertView always matches the type getItemViewType reports.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Asks productService for the thumbnail only to pick the layout. A failed lookup is passed
        // to ExceptionHandler and the row falls back to the layout without an image.
        final Product product = (Product) getItem(position);
        Bitmap thumbnailBitmap = null;
        try {
            thumbnailBitmap = productService.getThumbnailBitmap(product);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return thumbnailBitmap != null ? VIEW_TYPE_WITH_IMAGE : VIEW_TYPE_WITHOUT_IMAGE;
    }

    // ** ListView Optimization - END

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Product product = (Product) getItem(position);
        View rowView = convertView;

        try {
            // The type decides the layout only when inflating. A recycled convertView already has
            // the matching layout because ListView hands back rows of the same type.
            int viewType = getItemViewType(position);

            if (rowView == null) {

                LayoutInflater inflater = context.getLayoutInflater();
                if (viewType == VIEW_TYPE_WITH_IMAGE)
                    rowView = inflater.inflate(
                            R.layout.product_list_row_with_image, null);
                else
                    rowView = inflater.inflate(R.layout.product_list_row, null);
                // configure view holder
                holder = new ViewHolder();
                holder.topSpacer = (TextView) rowView
                        .findViewById(R.id.textViewTopSpacer);
                holder.productName = (TextView) rowView
                        .findViewById(R.id.textViewProductName);
                holder.netPrice = (TextView) rowView
                        .findViewById(R.id.textViewProductNetPrice);
                holder.grossPrice = (TextView) rowView
                        .findViewById(R.id.textViewProductGrossPrice);
                holder.productCatalogIndex = (TextView) rowView
                        .findViewById(R.id.textViewProductCatalogIndex);
                holder.productTradeIndex = (TextView) rowView
                        .findViewById(R.id.textViewProductTradeIndex);
                holder.warehouseName = (TextView) rowView
                        .findViewById(R.id.textViewProductWarehouseName);
                holder.saleUnit = (TextView) rowView
                        .findViewById(R.id.textViewSaleUnit);
                holder.stock = (TextView) rowView
                        .findViewById(R.id.textViewWarehouseStock);

                holder.image = (ImageView) rowView
                        .findViewById(R.id.imageViewProduct);
                holder.imageDot = (ImageView) rowView
                        .findViewById(R.id.imageViewDotSeparator);

                // store holder with the view
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // The background is reset on every bind because a recycled row keeps the colour of the
            // product it showed before, including the marked colour.
            setupRowBackground(DEFAULT_ROW_BACKGROUND_COLOR, position, rowView);

            // Collapses the top spacer to zero height.
            holder.topSpacer.setHeight((int)FLOAT_ZERO);

            holder.productName.setText(product.getName());

            if (viewType == VIEW_TYPE_WITH_IMAGE) {
                Bitmap thumbnailBitmap = productService
                        .getThumbnailBitmap(product);

                if (thumbnailBitmap != null) {
                    // Left padding keeps the thumbnail off the row edge; width and height are both
                    // set to 50 scaled pixels.
                    holder.image.setPadding(ROW_LEFT_PADDING, (int) FLOAT_ZERO, (int) FLOAT_ZERO, (int) FLOAT_ZERO);
                    holder.image.setImageBitmap(thumbnailBitmap);
                    holder.image.getLayoutParams().width = holder.image
                            .getLayoutParams().height = DisplayMeasure
                            .getInstance().scalePixelLength(50);
                    // The product travels in the image tag so that the shared _onClickImage
                    // listener knows which product was tapped.
                    holder.image.setOnClickListener(_onClickImage);
                    holder.image.setTag(product);
                }
            } else if (product.hasProductType()) {
                // Other types leave whatever image the recycled row already had.
                switch (product.getProductType()) {
                    case Product.PRODUCT_TYPE_PRODUCT:
                        holder.image.setImageResource(R.drawable.ico_header_product);
                        break;
                    case Product.PRODUCT_TYPE_SERVICE:
                        holder.image.setImageResource(R.drawable.ico_header_services);
                        break;
                    case Product.PRODUCT_TYPE_PACKAGE:
                        holder.image.setImageResource(R.drawable.ico_header_packages);
                        break;
                }
            }

            // Price for the product's sale unit. It is handed back to productService.free once the
            // row is filled.
            Price price = productService.getPrice(product,
                    product.getSaleUnit());

            // In the reduced variants the dot separator is hidden and the price fields are not
            // written.
            if (showFullInformations) {
                if (holder.imageDot != null) {
                    holder.imageDot.setVisibility(View.VISIBLE);
                }

                builder.setLength(0);
                builder.append("Cena netto: ");
                builder.append(ValueFormatter.getStringValue(
                        price.getNetPrice(), "C"));
                holder.netPrice.setText(builder.toString());

                // Promotional prices are drawn in magenta, all others in otherLevelColor.
                holder.netPrice.setTextColor(getItemColor(product,
                        ColoredColumn.PRICE));

                builder.setLength(0);
                builder.append("Cena brutto: ");
                builder.append(ValueFormatter.getStringValue(
                        price.getGrossPrice(), "C"));
                holder.grossPrice.setText(builder.toString());

                holder.grossPrice.setTextColor(getItemColor(product,
                        ColoredColumn.PRICE));
            } else {
                if (holder.imageDot != null) {
                    holder.imageDot.setVisibility(View.GONE);
                }
            }

            builder.setLength(0);
            builder.append("Indeks katal.: ");
            builder.append(product.getCatalogIndex());

            holder.productCatalogIndex.setText(builder.toString());

            if (showFullInformations) {
                holder.productTradeIndex.setVisibility(View.VISIBLE);
                builder.setLength(0);
                builder.append("Indeks handl.: ");
                builder.append(product.getTradeIndex());
                holder.productTradeIndex.setText(builder.toString());
            } else {
                holder.productTradeIndex.setVisibility(View.GONE);
            }

            // Stocktaking variants show the warehouse name only when the database holds more than
            // one warehouse. The count is queried once and then cached in WareHousesCount.
            if ((Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
                    || (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest)) {
                if (this.WareHousesCount == -1)
                    this.WareHousesCount = (Integer) DatabaseQueryHelper
                            .ExecuteScalar("SELECT Count(warehouseId) FROM dbo_Warehouse");
                if (this.WareHousesCount > 1) {
                    holder.warehouseName.setText(product.getWarehouse()
                            .getName());
                }
            } else {
                // All other variants always show the warehouse name.
                holder.warehouseName.setText(product.getWarehouse().getName());
            }

            if (showFullInformations) {
                holder.saleUnit.setText(product.getUnit().getName());

                // Negative available stock is shown as 0; local stock is shown as it is.
                double available = product.getAvailableStock() < 0 ? 0
                        : product.getAvailableStock();
                double local = (product.getLocalStock());

                builder.setLength(0);
                // Services get no stock text, only the colour.
                if (product.getProductType() != Product.PRODUCT_TYPE_SERVICE) {
                    builder.append("d. ");
                    // Each figure is rounded to decimalPlaces by SysUtils.zaokr and formatted with
                    // %f, which gives six decimals in the default locale. For example, 12.5
                    // becomes "12.500000", or uses a comma separator in locales that have one,
                    // before it goes through Conversion.trimTrailingZeros.
                    builder.append(Conversion.trimTrailingZeros(String.format(
                            "%f", SysUtils.zaokr(available, decimalPlaces))));
                    builder.append(" / s. ");
                    builder.append(Conversion.trimTrailingZeros(String.format(
                            "%f", SysUtils.zaokr(local, decimalPlaces))));
                }
                holder.stock.setTextColor(getItemColor(product,
                        ColoredColumn.STOCK));
                holder.stock.setText(builder.toString());
            } else {
                // Without full details, the stock field shows the unit name instead of stock
                // figures.
                holder.stock.setText(product.getUnit().getName());
            }

            productService.free(price);

        } catch (Exception ex) {
            // Any failure while binding is passed to ExceptionHandler, and the row is returned
            // filled as far as binding got.
            ExceptionHandler.handleException(ex);
        }

        return rowView;
    }


    /**
     * Starts from otherLevelColor and overrides it per column. PRICE turns magenta for a
     * promotional calculated price. STOCK turns dark green (0,128,0) when maximum stock is
     * exceeded; that check comes first, so red appears only when minimum stock is exceeded and
     * maximum is not.
     */
    private int getItemColor(Product product, ColoredColumn column) {
        int color = context.getResources().getColor(R.color.otherLevelColor);
        switch (column) {
            case PRICE:
                if (product.getPriceType() == CalculatedPriceType.PricePromotional)
                    color = Color.MAGENTA;
                break;
            case STOCK:
                if (product.MaximumStockExceeded())
                    color = Color.rgb(0, 128, 0);
                else if (product.MinimumStockExceeded())
                    color = Color.RED;
                break;
        }

        return color;
    }


    /**
     * Last sort applied, read by findDisplayItemPositionByName to choose the key field and the
     * comparison direction. The field stays SORT_UNDEFINE until a sortBy method runs on a
     * non-empty view.
     */
    private SortDirection sortDirection = SortDirection.Ascending;
    private int sortFieldId = ProductSortFields.SORT_UNDEFINE;

    /**
     * Changes only the direction the letter search assumes; the rows are not reordered.
     */
    public void setSortDirection(SortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    /**
     * Sorts the visible part of indexes by product name, using warehouse name to break ties. The
     * comparator receives productList positions (the values stored in indexes), not display
     * positions, and descending order negates its result. An empty view leaves the recorded sort
     * field and direction unchanged. No change notification is sent from here.
     */
    public void sortByName(final boolean sortDirectionUp) {

        if (indexesLength > 0) {
            sortFieldId = ProductSortFields.SORT_PRODUCT_NAME;
            this.sortDirection = sortDirectionUp ? SortDirection.Ascending
                    : SortDirection.Descending;
            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
                @Override
                public int compare(int leftIndex, int rightIndex) {
                    Product product0 = productList.get(leftIndex);
                    Product product1 = productList.get(rightIndex);
                    int compareValue = collator.compare(product0.getName(),
                            product1.getName());
                    if (compareValue == 0) {
                        compareValue = collator.compare(product0
                                        .getWarehouse().getName(), product1.getWarehouse()

                                        .getName()
                        );
                    }
                    if (!sortDirectionUp) {
                        compareValue = -compareValue;
                    }
                    return compareValue;
                }
            });
        }
    }

    /**
     * Same scheme as sortByName, keyed on the catalog index alone with no tie-breaker.
     */
    public void sortByCatalogIndex(final boolean sortDirectionUp) {
        if (indexesLength > 0) {
            sortFieldId = ProductSortFields.SORT_PRODUCT_CATALOG_INDEX;
            this.sortDirection = sortDirectionUp ? SortDirection.Ascending
                    : SortDirection.Descending;
            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
                @Override
                public int compare(int leftIndex, int rightIndex) {
                    int compareValue;
                    Product product0 = productList.get(leftIndex);
                    Product product1 = productList.get(rightIndex);
                    compareValue = collator.compare(product0.getCatalogIndex(),
                            product1.getCatalogIndex());
                    if (!sortDirectionUp) {
                        compareValue = -compareValue;
                    }
                    return compareValue;
                }
            });
        }
    }

    /**
     * Same scheme, keyed on the trade index alone.
     */
    public void sortByTradeIndex(final boolean sortDirectionUp) {
        if (indexesLength > 0) {
            this.sortFieldId = ProductSortFields.SORT_PRODUCT_TRADE_INDEX;
            this.sortDirection = sortDirectionUp ? SortDirection.Ascending
                    : SortDirection.Descending;
            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
                @Override
                public int compare(int leftIndex, int rightIndex) {
                    int compareValue;
                    Product product0 = productList.get(leftIndex);
                    Product product1 = productList.get(rightIndex);
                    compareValue = collator.compare(product0.getTradeIndex(),
                            product1.getTradeIndex());
                    if (!sortDirectionUp) {
                        compareValue = -compareValue;
                    }
                    return compareValue;
                }
            });
        }
    }

    /**
     * Same scheme, keyed on the warehouse name alone.
     */
    public void sortByWarehouse(final boolean sortDirectionUp) {
        if (indexesLength > 0) {
            this.sortFieldId = ProductSortFields.SORT_PRODUCT_WAREHOUSE;
            this.sortDirection = sortDirectionUp ? SortDirection.Ascending
                    : SortDirection.Descending;
            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
                @Override
                public int compare(int leftIndex, int rightIndex) {
                    int compareValue;
                    Product product0 = productList.get(leftIndex);
                    Product product1 = productList.get(rightIndex);
                    compareValue = collator
                            .compare(product0.getWarehouse().getName(), product1
                                    .getWarehouse().getName());
                    if (!sortDirectionUp) {
                        compareValue = -compareValue;
                    }
                    return compareValue;
                }
            });
        }
    }

    /**
     * Same scheme, keyed on the product's localisation string and recorded as
     * SORT_PRODUCT_LOCATION.
     */
    public void sortByLocation(final boolean sortDirectionUp) {
        if (indexesLength > 0) {
            this.sortFieldId = ProductSortFields.SORT_PRODUCT_LOCATION;
            this.sortDirection = sortDirectionUp ? SortDirection.Ascending
                    : SortDirection.Descending;
            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
                @Override
                public int compare(int leftIndex, int rightIndex) {
                    int compareValue;
                    Product product0 = productList.get(leftIndex);
                    Product product1 = productList.get(rightIndex);
                    compareValue = collator.compare(
                            product0.getLocalisation(),
                            product1.getLocalisation());
                    if (!sortDirectionUp) {
                        compareValue = -compareValue;
                    }
                    return compareValue;
                }
            });
        }
    }

    /**
     * Returns the first display position whose key for the current sort field begins with a letter
     * at or after firstLetter, or at or before it when descending; returns null if no row matches.
     * Only the key's first character is compared, using the case-insensitive collator, and
     * products with an empty key are skipped. Example: ascending names Apple, Banana, Cherry with
     * firstLetter "B": A sorts before B, B does not, so 1 is returned.
     */
    @Override
    public Integer findDisplayItemPositionByName(String name, String firstLetter) {
        int length = indexesLength;
        String inicjal;
        for (int i = 0; i < length; i++) {
            Product product = productList.get(indexes[i]);
            switch (sortFieldId) {
                // The initial unsorted state is searched by name.
                case ProductSortFields.SORT_UNDEFINE:
                case ProductSortFields.SORT_PRODUCT_NAME:
                    inicjal = product.getName();
                    break;
                case ProductSortFields.SORT_PRODUCT_CATALOG_INDEX:
                    inicjal = product.getCatalogIndex();
                    break;
                case ProductSortFields.SORT_PRODUCT_TRADE_INDEX:
                    inicjal = product.getTradeIndex();
                    break;
                case ProductSortFields.SORT_PRODUCT_WAREHOUSE:
                    inicjal = product.getWarehouse().getName();
                    break;
                case ProductSortFields.SORT_PRODUCT_LOCATION:
                    inicjal = product.getLocalisation();
                    break;
                // Unknown sort fields yield no key, so no row can match.
                default:
                    inicjal = null;
                    break;
            }
            if (!(Validate.isEmpty(inicjal))) {
                // Only the uppercased first character of the key takes part in the comparison.
                inicjal = inicjal.substring(0, 1).toUpperCase();
                if (sortDirection == SortDirection.Ascending
                        && (collator.compare(inicjal, firstLetter) >= 0)) {
                    return i;
                }
                if (sortDirection == SortDirection.Descending
                        && (collator.compare(inicjal, firstLetter) <= 0)) {
                    return i;
                }
            }
        }
        return null;
    }

    /**
     * Adds the unique id, not the display position, of each visible product whose barcode field
     * contains the scanned code as a whole entry. Both sides are wrapped in semicolons, so a
     * product barcode of "123;4567" matches "4567" but not "456". A null or empty code adds
     * nothing, and positions is appended to rather than cleared.
     */
    public void findProductsByBarcode(String barcode, List<Integer> positions) {
        Log.d("BARCODE", barcode);

        if ((barcode != null) && (barcode.length() > 0)) {
            StringBuilder builder = new StringBuilder();
            builder.append(";");
            builder.append(barcode);
            builder.append(";");
            String barcodeFilterValue = builder.toString();

            for (int i = 0; i < indexesLength; i++) {
                Product product = productList.get(indexes[i]);
                builder.setLength(0);
                builder.append(";");
                builder.append(product.getBarcode());
                builder.append(";");
                String productBarcode = builder.toString();
                if (productBarcode.contains(barcodeFilterValue)) {
                    int uniqueId = product.getUniqueId();
                    positions.add(uniqueId);
                }
            }
        }
    }

    /**
     * Records the display position to highlight; notifyDataSetChanged redraws the rows so
     * setupRowBackground applies the marked colour. Sorting and filtering do not move the mark, so
     * afterwards it may point at a different product.
     */
    public void setMarkedPosition(int position) {
        markedPosition = position;
        notifyDataSetChanged();
    }

    public int getMarkedPosition() {
        return markedPosition;
    }

    /**
     * Finds the product id of the visible product with this unique id, then returns the display
     * positions of every visible product sharing that product id. Example: visible unique ids 10,
     * 11, 12, 13 with product ids 7, 8, 7, 9; uniqueId 12 gives product id 7 and positions [0, 2].
     * If no visible product has the unique id, productId stays 0 and the positions of visible
     * products with id 0 are returned.
     */
    public List<Integer> getProductPositions(int uniqueId) {
        List<Integer> result = new ArrayList<Integer>();
        int productId = 0;
        boolean found = false;
        // Walks only the visible slots, up to indexesLength.
        for (int ix = 0; ix < indexesLength && !found; ix++) {
            Product elem = productList.get(indexes[ix]);
            if (elem.getUniqueId() == uniqueId) {
                productId = elem.getProductId();
                found = true;
            }
        }
        for (int ix = 0; ix < indexesLength; ix++) {
            Product elem = productList.get(indexes[ix]);
            if (elem.getProductId() == productId) {
                // getPosition rescans from the start and returns this row's display position.
                result.add(getPosition(elem.getUniqueId()));
            }

        }

        return result;
    }

    /**
     * The marked colour applies only when markedPosition equals this row's display position; -1
     * marks nothing.
     */
    private void setupRowBackground(final int rowBackgroundColor, int position,
                                    View rowView) {

        int itemRowBackgroundColor = rowBackgroundColor;
        boolean markedRow = markedPosition != -1;
        if (markedRow && markedPosition == position) {
            itemRowBackgroundColor = ColorManager.BackgroundMarkedRowColor;
        }

        rowView.setBackground(createRowBackgroundDrawable(
                new ColorDrawable(itemRowBackgroundColor), null));

        // Padding is reapplied on every bind because setting a drawable background can change a
        // view's padding.
        rowView.setPadding(0, ROW_TOP_PADDING, 0, ROW_BOTTOM_PADDING);
    }

    private Drawable createRowBackgroundDrawable(Drawable stateNormal,
                                                 Drawable statePressed) {
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it must be added last. The pressed-and-not-focused entry receives
        // statePressed, which setupRowBackground passes as null.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed,
                        -android.R.attr.state_focused}, statePressed
        );
        background.addState(new int[]{}, stateNormal);
        return background;
    }

    /**
     * Replaces the data, reallocates indexes to the new size, clears the mark and shows all rows
     * in list order. sortFieldId and sortDirection keep their old values, so the letter search
     * still uses the previous sort field.
     */
    public void updateProductList(List<Product> productList) {
        this.productList = productList;
        indexes = new int[productList.size()];

        markedPosition = -1;

        setSpecification(null);
    }

}
