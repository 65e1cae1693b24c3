/*
 * Backs a list of document lines by keeping an int array of model indexes (mIndexes with live
 * length mIndexesLength) that is rebuilt by setSpecification, reordered by the sortBy methods, and
 * read by getItem, getView and the search methods. getView binds one row from the
 * DocumentDetailModel at the mapped index, asks the shared DocumentDetailService for prices, unit
 * and stock after calling prepareData, and releases the model with free. Selection state
 * (mSelectedPosition, mLastQunatityViewSelected, mCurrentQuantityTextSelected) is shared by
 * selectRow, getView and the action button listener, so a recycled row keeps or drops the quantity
 * highlight. Display options are read once in the constructor from ParameterManager and stay fixed
 * for the adapter's life.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Entity.EntityState;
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
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.service.DocumentDetailService;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelExistsDetailSpecification;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.presentation.ProductSortFields;
import pl.zallatia.android.opt.presentation.control.ActionButtonListener;
import pl.zallatia.android.opt.presentation.control.ClearSelectedItemListener;
import pl.zallatia.android.opt.presentation.control.SelectItemListener;
import pl.zallatia.android.opt.tools.Validate;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.utils.Conversion;

/**
 * Positions seen by the ListView are indexes into mIndexes, not into the document model, so every
 * lookup goes through that array.
 */
public class DocumentDetailsListAdapter extends BaseAdapter implements IIndexSearch {
    private static final int DEFAULT_ROW_BACKGROUND_COLOR = Color.TRANSPARENT;
    private static final int SELECTION_BACKGROUND_COLOR = 0xFFA9D57D;
    /**
     * Padding values are scaled once, when the class loads, through the DisplayMeasure singleton.
     */
    private static final int ROW_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int ROW_LEFT_PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
    /**
     * One row layout only: getItemViewType and getViewTypeCount return these, so any recycled view
     * can be bound to any row.
     */
    private static final int ITEM_VIEW_TYPE_COUNT = 1;
    private static final int DETAIL_ITEM_VIEW_TYPE = 1;


    /**
     * Which price text views stay visible, chosen from a parameter value of 1 to 4.
     */
    private enum PriceView {NET_GROSS, NET, GROSS, EMPTY}

    /**
     * Which product field fills the row's extra text view and, in sortByWarehouse, the sort key
     * prefix.
     */
    private enum DynamicValueText {CatalogIndex, TradeIndex, Location, WarehouseName}

    /**
     * Selects the rule getItemColor applies.
     */
    private enum ColoredColumn {PRICE, STOCK}

    private final LayoutInflater mInflater;
    private final BackgroundColorSpan mBackgroundColorSpan;
    private final Collator mCollator;
    private final DocumentDetailModelExistsDetailSpecification mExistsDetailSpec;
    private final DocumentModel mDocumentModel;
    private int sortFieldId;
    private Activity mContext;
    /**
     * Holds model indexes; only the first mIndexesLength entries are valid and the array is never
     * shrunk.
     */
    private int[] mIndexes;
    private int mIndexesLength;
    private int mDecimalPlaces;
    /**
     * Row whose quantity view is selected, or -1; it is a list position, not a model index.
     */
    private int mSelectedPosition;
    /**
     * Row drawn with the marked background, or -1 for none.
     */
    private int markedPosition;
    /**
     * True while the quantity text of the selected row carries the highlight span.
     */
    private boolean mCurrentQuantityTextSelected;
    private SortDirection sortDirection;
    /**
     * The quantity TextView last selected; compared by identity in getView to detect that a
     * recycled view now shows another row.
     */
    private TextView mLastQunatityViewSelected;
    private ClearSelectedItemListener mClearSelectedItemListener;
    /**
     * The filter last applied with setAsCurrent true; refresh reapplies it.
     */
    private Specification<DocumentDetailModel> mCurrentSpecification;
    private DocumentDetailService mDocumentDetailService;
    private WaproMobileApplication _application;
    /**
     * Stays null when the document type matches no case below and no valid parameter is found, and
     * prepareDynamicValueText then returns an empty string.
     */
    private DynamicValueText _dynamicTextInfo;
    private PriceView _priceViewInfo;
    private boolean _showDiscountInfo;
    private boolean _showStockOnPositions;
    private boolean _showVerificationStatusImage;

    /**
     * Scratch value reset for every bound row and passed to prepareData.
     */
    double userQuantity = 0;
    /**
     * Remembers, per product id, the first user quantity seen for a saved detail; later rows of
     * the same product reuse that stored value rather than their own.
     */
    ArrayList<ProductItem> ListProduct = new ArrayList<ProductItem>();
    /**
     * Scratch index into ListProduct, reset on every lookup in getView.
     */
    int FindProductIndexInList = -1;

    /**
     * Pair of product id and cached user quantity kept in ListProduct.
     */
    class ProductItem{
        int productid;
        double userquantity;

    }


    /**
     * Builds the filtered index over documentModel and reads every display parameter; a failure to
     * create the DocumentDetailService is reported and leaves the service null.
     */
    public DocumentDetailsListAdapter(Activity context, final DocumentModel documentModel) {
        mLastQunatityViewSelected = null;
        mIndexesLength = 0;
        markedPosition = -1;
        mSelectedPosition = -1;
        sortDirection = SortDirection.Ascending;
        sortFieldId = ProductSortFields.SORT_UNDEFINE;
        _priceViewInfo = PriceView.NET_GROSS;
        mCurrentQuantityTextSelected = false;
        mDocumentModel = documentModel;
        try {
            mDocumentDetailService = new DocumentDetailService(documentModel.getDocument());
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        mContext = context;
        mInflater = context.getLayoutInflater();
        _application = (WaproMobileApplication) Application.getInstance().getApplication();
        // Sized to the model count plus one; setSpecification below recomputes mIndexesLength from
        // the filter, so the count set here is only temporary.
        mIndexes = new int[(mIndexesLength = documentModel.getCount()) + 1];
        mCollator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength makes comparisons ignore case and accents, so "b" and "B" compare equal
        // in sorting and in findDisplayItemPositionByName.
        mCollator.setStrength(Collator.PRIMARY);
        mExistsDetailSpec = new DocumentDetailModelExistsDetailSpecification(documentModel);
        // Applies only the exists-detail check, filling mIndexes with every model index that
        // passes it.
        setSpecification(null);
        mBackgroundColorSpan = new BackgroundColorSpan(SELECTION_BACKGROUND_COLOR);

        Integer param = null;

        try {
            // A missing or failing parameter gives 2 decimal places for stock values.
            Integer decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            mDecimalPlaces = decimalPlaces != null ? decimalPlaces : 2;
        } catch (Exception e) {
            mDecimalPlaces = 2;
        }
        _showVerificationStatusImage = mDocumentModel.getDocument().isDocumentForVerify();

        // Trade documents and order or warehouse documents read different parameters and fall back
        // to different defaults when the value is null.
        switch (DocumentType.getType(mDocumentModel.getDocument().getType())) {
            case Faktura:
            case Paragon:
                try {
                    param = ParameterManager.getInteger(ParameterType.TradeDocumentDetailView);
                    if (param == null)
                        _dynamicTextInfo = DynamicValueText.WarehouseName;
                } catch (Exception e) {
                    if (param == null)
                        _dynamicTextInfo = DynamicValueText.WarehouseName;
                }
                break;
            case Su:
            case Wz:
            case REM:
            case RW:
            case PW:
            case PZ:
            case Mw:
            case ZamowienieOdb:
            case ZamowienieDost:
            case Offer:
                try {
                    param = ParameterManager.getInteger(ParameterType.OrderAndWarehouseDocumentDetailView);
                    if (param == null)
                        _dynamicTextInfo = DynamicValueText.CatalogIndex;
                } catch (Exception e) {
                    if (param == null)
                        _dynamicTextInfo = DynamicValueText.CatalogIndex;
                }
                break;
        }
        // Maps 1 to catalog index, 2 to trade index, 3 to location and 4 to warehouse name; any
        // other number leaves the default chosen above untouched.
        if (param != null) {
            if (param == 1)
                _dynamicTextInfo = DynamicValueText.CatalogIndex;
            if (param == 2)
                _dynamicTextInfo = DynamicValueText.TradeIndex;
            if (param == 3)
                _dynamicTextInfo = DynamicValueText.Location;
            if (param == 4)
                _dynamicTextInfo = DynamicValueText.WarehouseName;
        }
        _showDiscountInfo = ParameterManager.getBoolean(ParameterType.ShowDiscountViewOnDocumentDetail, false);
        _showStockOnPositions = ParameterManager.getBoolean(ParameterType.ShowStockOnPositions_ON_OFF, true);

        try {
            // Default 4 means no price is shown unless the parameter says otherwise; for example a
            // stored 2 shows only the net price.
            param = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4);
            if (param != null) {
                if (param.equals(1))
                    _priceViewInfo = PriceView.NET_GROSS;
                else if (param.equals(2))
                    _priceViewInfo = PriceView.NET;
                else if (param.equals(3))
                    _priceViewInfo = PriceView.GROSS;
                else if (param.equals(4))
                    _priceViewInfo = PriceView.EMPTY;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (param != null) {
                if (param.equals(1))
                    _priceViewInfo = PriceView.NET_GROSS;
                else if (param.equals(2))
                    _priceViewInfo = PriceView.NET;
                else if (param.equals(3))
                    _priceViewInfo = PriceView.GROSS;
                else if (param.equals(4))
                    _priceViewInfo = PriceView.EMPTY;
            }
        }

        // This variant always hides prices and stock, whatever the parameters say.
        if(Variant.getVariant() == ApplicationVariant.MobileStocktakingBest){
            _priceViewInfo = PriceView.EMPTY;
            _showStockOnPositions = false;
        }
    }

    /**
     * Selecting through this overload toggles the highlight when the row is already selected.
     */
    public void selectRow(View view, int position) {
        selectRow(view, position, true);
    }

    /**
     * Reads the position that getView stored in the action button's tag.
     */
    public int getPosition(View view) {
        ViewHolder holder = null;
        Integer position = null;
        if (view != null) {
            holder = (ViewHolder) view.getTag();
            if (holder != null)
                position = (Integer) holder.actionButton.getTag();
        }
        return position;
    }

    /**
     * With select true, tapping the already selected row toggles the highlight: getSpanFlags
     * returns 0 when the span is not attached, so the flag becomes true if it was off and false if
     * it was on. With select false on the same row the flag is kept, which is how getView restores
     * the highlight on rebinding.
     */
    public void selectRow(View view, int position, boolean select) {
        ViewHolder holder = (ViewHolder) view.getTag();

        TextView viewCurrent = holder.quantity;
        Spannable quantityTextCurrent = (Spannable) viewCurrent.getText();

        // One BackgroundColorSpan instance is shared, so it is removed from the previous view
        // before it can be attached to this one.
        if (mLastQunatityViewSelected != null && mLastQunatityViewSelected != viewCurrent) {
            mLastQunatityViewSelected.setSelected(false);
            ((Spannable) mLastQunatityViewSelected.getText()).removeSpan(mBackgroundColorSpan);
        }

        if (mSelectedPosition == position) {
            if (select) {
                mCurrentQuantityTextSelected = quantityTextCurrent.getSpanFlags(mBackgroundColorSpan) == 0;
            }
        } else {
            // A newly selected row is highlighted only when asked and when its quantity text is
            // not empty.
            mCurrentQuantityTextSelected = select && quantityTextCurrent.length() > 0;
        }
        if (mCurrentQuantityTextSelected) {
            if (quantityTextCurrent.length() > 0) {
                // SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end of the quantity extend the
                // highlight.
                quantityTextCurrent.setSpan(
                        mBackgroundColorSpan,
                        0,
                        quantityTextCurrent.length(),
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            quantityTextCurrent.removeSpan(mBackgroundColorSpan);
        }
        // Setting the same Spannable again makes the view redraw with the changed span.
        viewCurrent.setText(quantityTextCurrent);
        viewCurrent.setSelected(true);

        mSelectedPosition = position;
        mLastQunatityViewSelected = viewCurrent;
    }

    public int getCount() {
        return mIndexesLength;
    }

    /**
     * Maps the list position to the model index before asking the model.
     */
    public Object getItem(int aPosition) {
        return mDocumentModel.getDocumentDetailModel(mIndexes[aPosition]);
    }

    public Product getItemAsProduct(int aPosition) {
        return mDocumentModel.getDocumentDetailModelProduct(mIndexes[aPosition]);
    }

    /**
     * Returns the model index as the id, or -1 past the array end.
     */
    public long getItemId(int aPosition) {
        return aPosition < mIndexes.length ? mIndexes[aPosition] : -1;
    }

    /**
     * Decodes a signed id: a negative value is a document detail id, e.g. -42 seeks detail 42,
     * while zero or a positive value such as 17 seeks product unique id 17. Returns the first
     * matching position or -1.
     */
    public int getPosition(int uniqueId) {
        int productId = uniqueId >= 0 ? uniqueId : -1;
        int documentDetailId = uniqueId < 0 ? -uniqueId : -1;
        int p = -1;
        DocumentDetailModel ddm;
        for (int i = 0; (p == -1) && (i < mIndexesLength); i++) {
            ddm = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
            // Rows that have a saved detail are matched only by detail id; the others are matched
            // by product unique id.
            if (ddm.hasDocumentDetail() && (documentDetailId > -1) && ddm.getDocumentDetail().getDocumentDetailId() != null) {
                if (ddm.getDocumentDetail().getDocumentDetailId() == documentDetailId)
                    p = i;
            } else {
                if ((productId > -1) && (ddm.getProduct().getUniqueId() == productId))
                    p = i;
            }
        }
        return p;
    }

    /**
     * Matches on getProductId rather than the unique id used by getPosition, and returns every
     * matching position in list order.
     */
    public List<Integer> getProductPositions(int aProductId) {
        List<Integer> positionsOfProducts = new ArrayList<Integer>();
        DocumentDetailModel ddm;
        for (int i = 0; i < mIndexesLength; i++) {
            ddm = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
            if (ddm.getProduct().getProductId() == aProductId)
                positionsOfProducts.add(i);
        }
        return positionsOfProducts;
    }

    /**
     * Same signed-id lookup, but a product match must also agree on unit. With
     * checkDocumentDetailUnit true only the detail's unit counts; otherwise the detail's unit is
     * used when set and the product's base unit when not. Any exception, including a null unit id
     * met in a comparison, makes the method return -1.
     */
    public int getPosition(int uniqueId, int unitId, boolean checkDocumentDetailUnit) {
        int productId = uniqueId >= 0 ? uniqueId : -1;
        int documentDetailId = uniqueId < 0 ? -uniqueId : -1;
        int p = -1;
        try {
            DocumentDetailModel ddm;
            for (int i = 0; (p == -1) && (i < mIndexesLength); i++) {
                ddm = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
                if (ddm.hasDocumentDetail() && (documentDetailId > -1) && ddm.getDocumentDetail().getDocumentDetailId() != null) {
                    if (ddm.getDocumentDetail().getDocumentDetailId() == documentDetailId)
                        p = i;
                } else {
                    if (productId > -1 && ddm.getProduct().getUniqueId() == productId) {
                        if (checkDocumentDetailUnit) {
                            if (ddm.getDocumentDetail().getUnitId() == unitId)
                                p = i;
                        } else if (ddm.getDocumentDetail().getUnitId() != null) {
                            if (ddm.getDocumentDetail().getUnitId() == unitId)
                                p = i;
                        } else {
                            if (ddm.getProduct().getUnit().getUnitId() == unitId)
                                p = i;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return -1;
        }
        return p;
    }

    /**
     * Binds one row: background, name and type icon, thumbnail, prices, extra text, discount,
     * stock, unit, quantity and verification status, then restores or clears the selection
     * highlight.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        // Visibility of the price views is set only when a row is inflated, since _priceViewInfo
        // never changes after construction.
        if (convertView == null) {

            view = mInflater.inflate(R.layout.document_detail_list_row, null);

            holder = new ViewHolder();

            holder.topSpacer = (TextView) view.findViewById(R.id.textViewTopSpacer);
            holder.productName = (TextView) view.findViewById(R.id.textViewProductName);
            holder.netPrice = (TextView) view.findViewById(R.id.textViewProductNetPrice);
            holder.grossPrice = (TextView) view.findViewById(R.id.textViewProductGrossPrice);
            holder.dynamicValue = (TextView) view.findViewById(R.id.textViewProductWarehouseName);
            holder.quantity = (TextView) view.findViewById(R.id.editTextQuantity);
            holder.unit = (TextView) view.findViewById(R.id.textViewUnit);
            holder.stock = (TextView) view.findViewById(R.id.textViewWarehouseStock);
            holder.discount = (TextView) view.findViewById(R.id.textViewDiscount);
            holder.statusImage = (ImageView) view.findViewById(R.id.imageViewStatus);
            holder.baseQuantity = (TextView) view.findViewById(R.id.textViewBaseQuantity);
            holder.productTypeImage = (ImageView) view.findViewById(R.id.imageViewProduct);
            holder.separatorImage = (ImageView) view.findViewById(R.id.imageViewLineSeparator);
            holder.actionButton = (ImageView) view.findViewById(R.id.imageViewActionButton);
            holder.actionButton.setOnClickListener(mInnerActionButtonClickListener);
            if (_priceViewInfo == PriceView.EMPTY) {
                holder.netPrice.setVisibility(View.INVISIBLE);
                holder.grossPrice.setVisibility(View.INVISIBLE);
            } else if (_priceViewInfo == PriceView.GROSS) {
                holder.netPrice.setVisibility(View.INVISIBLE);
            } else if (_priceViewInfo == PriceView.NET) {
                holder.grossPrice.setVisibility(View.INVISIBLE);
            }
            view.setTag(holder);

        } else {

            view = convertView;
            holder = (ViewHolder) convertView.getTag();

        }

        // Recycled views are reset here, because the marked row and the padding may differ from
        // what the view showed before.
        setupRowBackground(DEFAULT_ROW_BACKGROUND_COLOR, position, view);
        holder.topSpacer.setHeight(0);
        holder.actionButton.setPadding(holder.actionButton.getPaddingLeft(),
                ROW_TOP_PADDING,
                holder.actionButton.getPaddingRight(),
                holder.actionButton.getPaddingBottom());
        holder.separatorImage.setPadding(holder.separatorImage.getPaddingLeft(),
                ROW_TOP_PADDING,
                holder.separatorImage.getPaddingRight(),
                holder.separatorImage.getPaddingBottom());

        DocumentDetailModel ddm = (DocumentDetailModel) getItem(position);
        Product product = ddm.getProduct();
        DocumentDetail dd = ddm.getDocumentDetail();

        // The position stored here is read by the action button listener and by getPosition(View).
        holder.actionButton.setTag(position);

        // mBuilder is one builder reused for every text in the row, so each use starts by clearing
        // it.
        mBuilder.setLength(0);
        mBuilder.append(product.getName());
        holder.productName.setText(mBuilder.toString());
        if (product.hasProductType()) {
            switch (product.getProductType()) {
                case Product.PRODUCT_TYPE_PRODUCT:
                    holder.productTypeImage.setImageResource(R.drawable.ico_header_product);
                    break;

                case Product.PRODUCT_TYPE_SERVICE:
                    holder.productTypeImage.setImageResource(R.drawable.ico_header_services);
                    break;

                case Product.PRODUCT_TYPE_PACKAGE:
                    holder.productTypeImage.setImageResource(R.drawable.ico_header_packages);
                    break;
                default:
                    break;
            }
        }


        try {

            Bitmap pBmp = mDocumentDetailService.getThumbnailBitmap(product);
            if (pBmp != null) {
                holder.productTypeImage.setPadding(ROW_LEFT_PADDING, 0, 0, 0);
                holder.productTypeImage.setImageBitmap(pBmp);
                // Thumbnails are forced to 50 scaled pixels square and become clickable. Rows
                // without a thumbnail keep the type icon and drop any listener from a recycled view.
                holder.productTypeImage.getLayoutParams().width = holder.productTypeImage.getLayoutParams().height = DisplayMeasure.getInstance().scalePixelLength(50);
                holder.productTypeImage.setOnClickListener(_onClickImage);
                holder.productTypeImage.setTag(product);
            } else {
                holder.productTypeImage.setOnClickListener(null);
                holder.productTypeImage.setClickable(false);
                holder.productTypeImage.setTag(null);
            }

            // New detail entities always pass 0; saved ones pass the quantity cached for their
            // product id, added on first sight.
            userQuantity = 0;
            if(dd.getUserQuantity() != null && dd.getState() != EntityState.New) {

                FindProductIndexInList = -1;
                for (int index = 0; index < ListProduct.size(); index++) {
                    if (ListProduct.get(index).productid == product.getProductId()) {
                        FindProductIndexInList = index;
                        break;
                    }
                }

                if(FindProductIndexInList == -1){
                    ProductItem pItem = new ProductItem();
                    pItem.productid = product.getProductId();
                    pItem.userquantity = dd.getUserQuantity().doubleValue();
                    ListProduct.add(pItem);
                    FindProductIndexInList = ListProduct.size() - 1;
                }
                userQuantity = ListProduct.get(FindProductIndexInList).userquantity;
            }

            // The service getters below take no row argument, so they read what prepareData set
            // for this row.
            mDocumentDetailService.prepareData(ddm, userQuantity);
            String currencySign = mDocumentModel.getCurrencySign();
            Price price = mDocumentDetailService.getPrice();

            // For a non-PLN document the currency prices are stored on the detail rounded half up
            // to two places, e.g. 12.345 becomes 12.35; for PLN they are cleared.
            if (!FinancialDocument.isPLN(mDocumentModel.getDocument().getCurrencySymbol())) {
                dd.setCurrencyPrices(
                        new BigDecimal(price.getCurrencyNetPrice(), MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP),
                        new BigDecimal(price.getCurrencyGrossPrice(), MathContext.DECIMAL128).setScale(2, RoundingMode.HALF_UP),
                        null,
                        null);
            } else {
                dd.setCurrencyPrices(null, null, null, null);
            }

            // Each price line shows the amount in złoty and, when the currency sign is not PLN,
            // the foreign amount after a slash. The Price is handed back with free once both texts
            // are built.
            if (_priceViewInfo == PriceView.NET_GROSS) {
                Price p = mDocumentDetailService.getPrice();
                mBuilder.setLength(0);
                mBuilder.append("C. netto: ");
                mBuilder.append(ValueFormatter.getStringValue(p.getNetPrice(), "C"));
                mBuilder.append(" zł");
                if (!currencySign.equals("PLN")) {
                    mBuilder.append(" / ");
                    mBuilder.append(currencySign);
                    mBuilder.append(" ");
                    mBuilder.append(ValueFormatter.getStringValue(p.getCurrencyNetPrice(), "C"));
                }
                holder.netPrice.setText(mBuilder.toString());
                holder.netPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
                mBuilder.setLength(0);
                mBuilder.append("C. brutto: ");
                mBuilder.append(ValueFormatter.getStringValue(p.getGrossPrice(), "C"));
                mBuilder.append(" zł");
                if (!currencySign.equals("PLN")) {
                    mBuilder.append(" / ");
                    mBuilder.append(currencySign);
                    mBuilder.append(" ");
                    mBuilder.append(ValueFormatter.getStringValue(p.getCurrencyGrossPrice(), "C"));
                }
                holder.grossPrice.setText(mBuilder.toString());
                holder.grossPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
                mDocumentDetailService.free(p);
            } else if (_priceViewInfo == PriceView.NET || _priceViewInfo == PriceView.GROSS) {
                Price p = mDocumentDetailService.getPrice();
                mBuilder.setLength(0);
                if (_priceViewInfo == PriceView.NET) {
                    mBuilder.append("C. netto: ");
                    mBuilder.append(ValueFormatter.getStringValue(p.getNetPrice(), "C"));
                    mBuilder.append(" zł");
                    if (!currencySign.equals("PLN")) {
                        mBuilder.append(" / ");
                        mBuilder.append(currencySign);
                        mBuilder.append(" ");
                        mBuilder.append(ValueFormatter.getStringValue(p.getCurrencyNetPrice(), "C"));
                    }
                    holder.netPrice.setText(mBuilder.toString());
                } else {
                    mBuilder.append("C. brutto: ");
                    mBuilder.append(ValueFormatter.getStringValue(p.getGrossPrice(), "C"));
                    mBuilder.append(" zł");
                    if (!currencySign.equals("PLN")) {
                        mBuilder.append(" / ");
                        mBuilder.append(currencySign);
                        mBuilder.append(" ");
                        mBuilder.append(ValueFormatter.getStringValue(p.getCurrencyGrossPrice(), "C"));
                    }
                    holder.grossPrice.setText(mBuilder.toString());
                }
                holder.grossPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
                holder.netPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
            }

            holder.dynamicValue.setText(prepareDynamicValueText(product));

            mBuilder.setLength(0);
            // The stored discount is a percent number divided by 100 before the "P" format, e.g.
            // 15 becomes 0.15; a null discount leaves an empty text.
            if (_showDiscountInfo) {
                if (dd.getDiscount() != null)
                    mBuilder.append(ValueFormatter.getStringValue(dd.getDiscount().divide(new BigDecimal(100),
                            MathContext.DECIMAL128), "P"));
                holder.discount.setText(mBuilder.toString());
            } else {
                holder.discount.setText("");
            }

            MeasureUnit unit = mDocumentDetailService.getUnit();
            mBuilder.setLength(0);
            // a service has no stock
            if (product.getProductType() != Product.PRODUCT_TYPE_SERVICE) {
                double stock = mDocumentDetailService.getAvailableStock();
                double localstock = mDocumentDetailService.getLocalStock();
                mBuilder.append("d. ");
                mBuilder.append(Conversion.trimTrailingZeros(String.format(
                        Locale.getDefault(),
                        "%f",
                        SysUtils.zaokr(stock, mDecimalPlaces))));
                mBuilder.append(" / s. ");
                mBuilder.append(Conversion.trimTrailingZeros(String.format(
                        Locale.getDefault(),
                        "%f",
                        SysUtils.zaokr(localstock, mDecimalPlaces))));
            }

            // Only the text colour and content are set when shown; when hidden the view is never
            // made visible again, which holds because the flag is fixed per adapter.
            if (_showStockOnPositions) {
                holder.stock.setTextColor(getItemColor(product, ColoredColumn.STOCK));
                holder.stock.setText(mBuilder.toString());
            } else {
                holder.stock.setVisibility(View.INVISIBLE);
            }

            mBuilder.setLength(0);
            if (unit != null)
                mBuilder.append(unit.getName());

            holder.unit.setText(mBuilder.toString());

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        mBuilder.setLength(0);
        if (ddm.hasDocumentDetail())
            mBuilder.append(dd.getUserQuantityText());
        // The decimal point is shown as a comma, e.g. "1.5" becomes "1,5".
        holder.quantity.setText(mBuilder.toString().replace(".", ","));

        // The status compares quantity divided by conversion rate, rounded half up to two places,
        // with the base quantity. For example quantity 10 at rate 4 gives 2.50, equal to a base of
        // 2.5 because compareTo ignores scale, so the check icon is shown.
        if (_showVerificationStatusImage && ddm.hasDocumentDetail()) {
            holder.statusImage.setVisibility(View.VISIBLE);

            // A missing base quantity is written back to the detail as zero, not just displayed.
            if (dd.getBaseQuantity() == null)
                dd.setBaseQuantity(new BigDecimal(BigInteger.ZERO));
            holder.baseQuantity.setText(Conversion.trimTrailingZeros(dd.getBaseQuantity().toPlainString()));

            BigDecimal compareBdd = dd.getQuantity().divide(dd.getConversionRate(), 2, RoundingMode.HALF_UP);
            if (compareBdd.compareTo(dd.getBaseQuantity()) == 0) {
                holder.statusImage.setImageResource(R.drawable.ico_action_check);
            } else {
                // A zero quantity that differs from the base shows the question icon instead of
                // the delete icon.
                if (dd.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                    holder.statusImage.setImageResource(R.drawable.ico_action_question);
                } else {
                    holder.statusImage.setImageResource(R.drawable.ico_action_delete);
                    // The warning toast appears only for the selected row, choosing its message by
                    // whether the computed value is below or above the base.
                    if (mSelectedPosition == position) {
                        String text = "";
                        if (compareBdd.compareTo(dd.getBaseQuantity()) < 0) {
                            text = "Wartość weryfikowana jest niepoprawna";
                        } else if (compareBdd.compareTo(dd.getBaseQuantity()) > 0) {
                            text = "Przekroczona ilość weryfikowana";
                        }
                        Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            holder.statusImage.setVisibility(View.GONE);
            holder.baseQuantity.setText("");
        }

        // The model is released only after the detail read from it has been used for the last
        // time.
        mDocumentModel.free(ddm);

        // A recycled view that held the selected quantity but now shows another row drops the
        // selection, and the clear listener is told.
        if ((mLastQunatityViewSelected != null) && (mLastQunatityViewSelected == holder.quantity)) {
            if ((mSelectedPosition > -1) && (mSelectedPosition != position)) {
                mSelectedPosition = -1;
                mLastQunatityViewSelected = null;
                if (mClearSelectedItemListener != null)
                    mClearSelectedItemListener.onClear();
            }
        }
        // Re-binding the selected row calls selectRow with select false, which restores the
        // highlight from the flag without toggling it.
        if ((mSelectedPosition > -1) && (mSelectedPosition == position) && (position < mIndexes.length)) {
            selectRow(view, mSelectedPosition, false);
            if (mSelectItemListener != null)
                mSelectItemListener.onSelect(position);
        } else {
            // Any other row loses the selected state and the shared span.
            holder.quantity.setSelected(false);
            ((Spannable) holder.quantity.getText()).removeSpan(mBackgroundColorSpan);
        }
        return view;
    }

    /**
     * Returns the product field picked by _dynamicTextInfo, or an empty string when it is null.
     */
    private String prepareDynamicValueText(Product p) {
        if (_dynamicTextInfo == DynamicValueText.CatalogIndex)
            return p.getCatalogIndex();
        else if (_dynamicTextInfo == DynamicValueText.TradeIndex)
            return p.getTradeIndex();
        else if (_dynamicTextInfo == DynamicValueText.Location)
            return p.getLocalisation();
        else if (_dynamicTextInfo == DynamicValueText.WarehouseName)
            return p.getWarehouse().getName();
        return "";
    }

    /**
     * Only the visible count is reset; mIndexes keeps its contents until setSpecification runs
     * again.
     */
    public void clear() {
        try {
            mDocumentModel.clear();
            mIndexesLength = 0;
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    public TextView getSelectedQuantityView() {
        return mLastQunatityViewSelected;
    }

    public void setActionButtonListener(ActionButtonListener listener) {
        mActionButtonListener = listener;
    }

    public void setSelectItemListener(SelectItemListener listener) {
        mSelectItemListener = listener;
    }

    public void setClearSelectedItemListener(ClearSelectedItemListener listener) {
        mClearSelectedItemListener = listener;
    }

    public boolean isCurrentQuantityTextSelected() {
        return mCurrentQuantityTextSelected;
    }

    /**
     * Can only clear the flag; passing true has no effect.
     */
    public void setTextSelected(boolean value) {
        if (!value)
            mCurrentQuantityTextSelected = value;
    }

    /**
     * Writes a raw model index at the given list position without changing mIndexesLength;
     * out-of-range positions skip the write but still set the selection and notify.
     */
    private void updateDataSourcePosition(long aDocumentDetailId, int aPosition, boolean setSelected, boolean notify) {
        if ((aPosition > -1) && (aPosition < mIndexes.length))
            mIndexes[aPosition] = (int) aDocumentDetailId;
        if (setSelected)
            mSelectedPosition = aPosition;
        if (notify)
            notifyDataSetChanged();
    }

    /**
     * Used when a row's underlying model entry changes; it selects that row and redraws the list.
     */
    public void updateDataSourcePosition(long aDocumentDetailId, int aPosition) {
        updateDataSourcePosition(aDocumentDetailId, aPosition, true, true);
    }

    public Specification<DocumentDetailModel> getSpecification() {
        return mCurrentSpecification;
    }

    /**
     * A search filter is applied without becoming the current one, so refresh drops it.
     */
    public void setSearchSpecification(Specification<DocumentDetailModel> specification) {
        setSpecification(specification, false);
    }

    public void setSpecification(Specification<DocumentDetailModel> specification) {
        setSpecification(specification, true);
    }

    /**
     * Rebuilds mIndexes from the model in model order, so any earlier sort is lost; the array
     * grows when too small. For example, with 5 details where indexes 0, 2 and 4 pass, mIndexes
     * begins 0, 2, 4 and mIndexesLength is 3. The list is not told to redraw here.
     */
    public void setSpecification(Specification<DocumentDetailModel> specification, boolean setAsCurrent) {
        int licze = mDocumentModel.getCount();
        mIndexesLength = 0;
        if (mIndexes.length < licze)
            mIndexes = new int[licze];
        // The exists-detail check always applies, and a given specification is combined with it by
        // and.
        Specification<DocumentDetailModel> existsDetail = mExistsDetailSpec;
        if (specification != null)
            existsDetail = existsDetail.and(specification);
        DocumentDetailModel aDocumentDetailModel;
        for (int i = 0; i < licze; i++) {
            aDocumentDetailModel = mDocumentModel.getDocumentDetailModel(i);
            if (existsDetail.isSatisfiedBy(aDocumentDetailModel)) {
                mIndexes[mIndexesLength] = i;
                mIndexesLength++;
            }
            mDocumentModel.free(aDocumentDetailModel);
        }
        if (setAsCurrent)
            mCurrentSpecification = specification;
    }

    /**
     * Only the first mIndexesLength entries are sorted; the comparator receives model indexes, the
     * values stored in mIndexes.
     */
    public void sortByName(final boolean ascending) {
        if (mIndexesLength > 0) {
            // sortFieldId tells findDisplayItemPositionByName which field the list is ordered by.
            sortFieldId = ProductSortFields.SORT_PRODUCT_NAME;
            sortDirection = ascending ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
                public int compare(int lIndex, int rIndex) {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lIndex);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rIndex);
                    int value = mCollator.compare(lProduct.getName(), rProduct.getName());
                    return ascending ? value : -value;
                }
            });
        }
    }

    /**
     * Catalog index comparison uses the same collator, so case and accents are ignored.
     */
    public void sortByCatalogIndex(final boolean ascending) {
        if (mIndexesLength > 0) {
            sortFieldId = ProductSortFields.SORT_PRODUCT_CATALOG_INDEX;
            sortDirection = ascending ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
                public int compare(int lIndex, int rIndex) {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lIndex);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rIndex);
                    int value = mCollator.compare(lProduct.getCatalogIndex(), rProduct.getCatalogIndex());
                    return ascending ? value : -value;
                }
            });
        }
    }

    public void sortByTradeIndex(final boolean ascending) {
        if (mIndexesLength > 0) {
            sortFieldId = ProductSortFields.SORT_PRODUCT_TRADE_INDEX;
            sortDirection = ascending ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
                public int compare(int lIndex, int rIndex) {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lIndex);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rIndex);
                    int value = mCollator.compare(lProduct.getTradeIndex(), rProduct.getTradeIndex());
                    return ascending ? value : -value;
                }
            });
        }
    }

    /**
     * The key is the configured extra text followed by the product name, e.g. with Location
     * configured "A1" plus "Bolt"; so the order follows that field, and the name only separates
     * equal prefixes.
     */
    public void sortByWarehouse(final boolean ascending) {
        if (mIndexesLength > 0) {
            sortFieldId = ProductSortFields.SORT_PRODUCT_WAREHOUSE;
            sortDirection = ascending ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
                public int compare(int lIndex, int rIndex) {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lIndex);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rIndex);
                    int value = mCollator.compare(
                            prepareDynamicValueText(lProduct) + lProduct.getName(),
                            prepareDynamicValueText(rProduct) + rProduct.getName());
                    return ascending ? value : -value;
                }
            });
        }
    }

    /**
     * Products compare by their localisation text alone.
     */
    public void sortByLocation(final boolean ascending) {
        if (mIndexesLength > 0) {
            sortFieldId = ProductSortFields.SORT_PRODUCT_LOCATION;
            sortDirection = ascending ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
                public int compare(int lIndex, int rIndex) {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lIndex);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rIndex);
                    int value = mCollator.compare(lProduct.getLocalisation(), rProduct.getLocalisation());
                    return ascending ? value : -value;
                }
            });
        }
    }

    /**
     * Saved rows come first in both directions, since the mixed cases return -1 and 1 without
     * looking at ascending.
     */
    public void sortByDocumentPosition(final boolean ascending) {
        if (mIndexesLength > 0) {
            sortFieldId = ProductSortFields.SORT_PRODUCT_DOCUMENT_POSITION;
            sortDirection = ascending ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
                public int compare(int lIndex, int rIndex) {
                    int value = 0;
                    DocumentDetailModel lDocumentDetailModel = mDocumentModel.getDocumentDetailModel(lIndex);
                    DocumentDetailModel rDocumentDetailModel = mDocumentModel.getDocumentDetailModel(rIndex);
                    // Saved details, those with an id, come before unsaved ones. Ids are compared
                    // as numbers, so 9 sorts before 10.
                    if ((lDocumentDetailModel.getDocumentDetail().getDocumentDetailId() != null) &&
                            (rDocumentDetailModel.getDocumentDetail().getDocumentDetailId() != null)) {
                        value = lDocumentDetailModel.getDocumentDetail().getDocumentDetailId().compareTo(rDocumentDetailModel.getDocumentDetail().getDocumentDetailId());
                        return ascending ? value : -value;
                    }
                    if ((lDocumentDetailModel.getDocumentDetail().getDocumentDetailId() != null) &&
                            (rDocumentDetailModel.getDocumentDetail().getDocumentDetailId() == null)) {
                        return -1;
                    }
                    if ((lDocumentDetailModel.getDocumentDetail().getDocumentDetailId() == null) &&
                            (rDocumentDetailModel.getDocumentDetail().getDocumentDetailId() != null)) {
                        return 1;
                    }
                    // For two unsaved rows the sort mode parameter is read on every comparison; if
                    // it is null both rows compare equal.
                    if ((lDocumentDetailModel.getDocumentDetail().getDocumentDetailId() == null) &&
                            (rDocumentDetailModel.getDocumentDetail().getDocumentDetailId() == null)) {
                        Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lIndex);
                        Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rIndex);
                        DocumentDetailSortMode documentDetailSortMode = null;
                        Integer sortMode = null;
                        try {
                            sortMode = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode);
                        } catch (Exception e) {
                            ExceptionHandler.handleException(e);
                        }
                        if (sortMode != null) {
                            documentDetailSortMode = DocumentDetailSortMode.getSortMode(sortMode);
                            switch (documentDetailSortMode) {
                                case Alphabetically:
                                    value = mCollator.compare(lProduct.getName(), rProduct.getName());
                                    return ascending ? value : -value;
                                case Location:
                                    value = mCollator.compare(lProduct.getLocalisation(), rProduct.getLocalisation());
                                    return ascending ? value : -value;
                                case TradeIndex:
                                    value = mCollator.compare(lProduct.getTradeIndex(), rProduct.getTradeIndex());
                                    return ascending ? value : -value;
                                case CatalogIndex:
                                    value = mCollator.compare(lProduct.getCatalogIndex(), rProduct.getCatalogIndex());
                                    return ascending ? value : -value;
                                default:
                                    // The id is appended as text, so the collator compares it by
                                    // characters: "Main12" sorts before "Main9" because "1" comes
                                    // before "9".
                                    value = mCollator.compare(lProduct.getWarehouse().getName() + lProduct.getProductId(),
                                            rProduct.getWarehouse().getName() + rProduct.getProductId());
                                    return ascending ? value : -value;
                            }
                        }
                    }
                    return value;
                }
            });
        }
    }

    /**
     * Counts every detail in the document, whether or not it passes the current filter.
     */
    public int lastDocumentPosition() {
        return mDocumentModel.getDocument().getDocumentDetailsList().size();
    }

    /**
     * Rebuilds the index from the stored specification, dropping any search filter and any sort.
     */
    public void refresh() {
        setSpecification(mCurrentSpecification);
    }

    /**
     * Forgets the selected row, its quantity view and the highlight flag; views keep their spans
     * until rebound.
     */
    public void clearSelectedPosition() {
        mSelectedPosition = -1;
        mLastQunatityViewSelected = null;
        mCurrentQuantityTextSelected = false;
    }

    //Zmiana koloru dla pozycji dokumentu, zależna od stanu ceny lub magazynu

    private int getItemColor(Product contentRecord, ColoredColumn column) {
        // Starts from the theme colour; a promotional price type reported by the service for the
        // last prepared row gives magenta, and for stock an exceeded maximum gives green before an
        // exceeded minimum gives red.
        int result = mContext.getResources().getColor(R.color.otherLevelColor);
        switch (column) {
            case PRICE:
                if (mDocumentDetailService.getPriceType() == CalculatedPriceType.PricePromotional)
                    result = Color.MAGENTA;
                break;

            case STOCK:
                if (contentRecord.MaximumStockExceeded())
                    result = Color.rgb(0, 128, 0);
                else if (contentRecord.MinimumStockExceeded())
                    result = Color.RED;
                break;
        }
        return result;
    }


    /**
     * Returns the first row whose key starts with a letter at or past name in the current sort
     * direction, or null. For example, ascending names Apple, Bolt, Cable with name "B" give
     * position 1. Rows with an empty key are skipped.
     */
    @Override
    public Integer findDisplayItemPositionByName(String pattern, String name) {
        Integer position = null;
        DocumentDetailModel ddm;
        Product product;
        String value;

        for (int i = 0; i < mIndexesLength; i++) {
            ddm = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
            product = ddm.getProduct();

            // Before any sort the key is the product name, except in the variant checked here,
            // where it is the warehouse name.
            if (sortFieldId == ProductSortFields.SORT_UNDEFINE) {
                if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
                    value = product.getWarehouse().getName();
                } else {
                    value = product.getName();
                }
            } else {
                switch (sortFieldId) {
                    case ProductSortFields.SORT_PRODUCT_NAME:
                        value = product.getName();
                        break;
                    case ProductSortFields.SORT_PRODUCT_CATALOG_INDEX:
                        value = product.getCatalogIndex();
                        break;
                    case ProductSortFields.SORT_PRODUCT_TRADE_INDEX:
                        value = product.getTradeIndex();
                        break;
                    case ProductSortFields.SORT_PRODUCT_WAREHOUSE:
                        value = product.getWarehouse().getName();
                        break;
                    case ProductSortFields.SORT_PRODUCT_LOCATION:
                        value = product.getLocalisation();
                        break;
                    case ProductSortFields.SORT_PRODUCT_DOCUMENT_POSITION:
                        // For document position sorting the key is the position number as text, so
                        // only its first digit is compared.
                        value = ddm.getDocumentDetail().getDocumentPos().toString();
                        break;
                    default:
                        value = "";
                }
            }

            if (!Validate.isEmpty(value)) {
                // Only the first character, upper-cased, is compared with name.
                String firstChar = value.substring(0, 1).toUpperCase();
                if (sortDirection == SortDirection.Ascending && mCollator.compare(firstChar, name) >= 0)
                    return i;
                if (sortDirection == SortDirection.Descending && mCollator.compare(firstChar, name) <= 0)
                    return i;
            }
        }
        return position;
    }

    private StringBuilder mBuilder = new StringBuilder();

    /**
     * A product's barcode field can hold several codes separated by semicolons; wrapping both
     * sides in semicolons makes only whole codes match, so "123" matches ";590123;123;" but not
     * ";1234;". Each hit adds a signed id in the form getPosition reads, appended to the caller's
     * list without clearing it.
     */
    public boolean findProductsByBarcode(String barcode, List<Integer> productPositions) {
        if (barcode == null || barcode.length() <= 0)
            return false;
        boolean found = false;
        StringBuilder productBarcodes = new StringBuilder();
        productBarcodes.append(";").append(barcode).append(";");
        String barcodeInfo = productBarcodes.toString();
        DocumentDetailModel ddm;
        Product product;
        int code;
        for (int i = 0; i < mIndexesLength; i++) {
            ddm = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
            product = ddm.getProduct();
            productBarcodes.setLength(0);
            productBarcodes.append(";").append(product.getBarcode()).append(";");
            if (productBarcodes.toString().contains(barcodeInfo)) {
                // Saved details give the negated detail id; other rows give the product unique id.
                code = ddm.hasDocumentDetail() && (ddm.getDocumentDetail().getDocumentDetailId() != null) ? -ddm.getDocumentDetail().getDocumentDetailId() : product.getUniqueId();
                productPositions.add(code);
                found = true;
            }
        }
        return found;
    }

    /**
     * Finds the first row whose barcode list holds the code and turns its signed id back into a
     * list position with getPosition.
     */
    public int getPositionByBarcode(String barcode) {
        int code = -1;
        if (barcode != null && barcode.length() > 0) {
            StringBuilder productBarcodes = new StringBuilder();
            productBarcodes.append(";").append(barcode).append(";");
            String barcodeInfo = productBarcodes.toString();
            DocumentDetailModel ddm;
            Product product;
            for (int i = 0; i < mIndexesLength; i++) {
                ddm = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
                product = ddm.getProduct();
                productBarcodes.setLength(0);
                productBarcodes.append(";").append(product.getBarcode()).append(";");
                if (productBarcodes.toString().contains(barcodeInfo)) {
                    code = ddm.hasDocumentDetail() && (ddm.getDocumentDetail().getDocumentDetailId() != null) ? -ddm.getDocumentDetail().getDocumentDetailId() : product.getUniqueId();
                    return getPosition(code);
                }
            }
        }
        return getPosition(code);
    }

    /**
     * Caches a row's child views in the row's tag so recycling skips findViewById.
     */
    public static final class ViewHolder {
        public TextView topSpacer;
        public TextView productName;
        public TextView netPrice;
        public TextView grossPrice;
        public TextView dynamicValue;
        public TextView quantity;
        public TextView unit;
        public TextView stock;
        public TextView baseQuantity;
        public TextView discount;
        public ImageView statusImage;
        public ImageView productTypeImage;
        public ImageView separatorImage;
        public ImageView actionButton;
    }

    /**
     * Opens the product's first photo gallery, found by catalog index, starting at the product's
     * own image; with no gallery only that image is shown. Errors are shown in a long toast.
     */
    private View.OnClickListener _onClickImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Product product = (Product) v.getTag();
            AttributeBinaryValue obrazNaKolejce = product.getAttributeBinaryValue();
            try {
                AttributeBL attrBL = new AttributeBL(AppCardIdentifier.ProductPhoto);
                BinaryFileCollection imageCollection = attrBL.getProductFirstGalleryAttributeValue(product.getCatalogIndex());
                if (imageCollection != null && imageCollection.hasElements()) {
                    _application.showImage(mContext, imageCollection.getCollection(), obrazNaKolejce, null, null);
                } else {
                    ArrayList<IBinaryFile> lista = new ArrayList<>();
                    lista.add(obrazNaKolejce);
                    _application.showImage(mContext, lista, obrazNaKolejce, null, null);
                }
            } catch (Exception ex) {
                Toast.makeText(mContext, "Błąd podglądu zdjęć: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    };

    private ActionButtonListener mActionButtonListener;
    private SelectItemListener mSelectItemListener;

    /**
     * Moving to another row removes the highlight from the previous quantity view and records the
     * new position; the highlight flag is cleared in every case before the listener runs. Nothing
     * happens without a listener or a position tag.
     */
    private View.OnClickListener mInnerActionButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Integer aPosition = (Integer) v.getTag();
            if ((mActionButtonListener != null) && (aPosition != null)) {
                if (mSelectedPosition != aPosition) {
                    if (mLastQunatityViewSelected != null) {
                        mLastQunatityViewSelected.setSelected(false);
                        ((Spannable) mLastQunatityViewSelected.getText()).removeSpan(mBackgroundColorSpan);
                        mLastQunatityViewSelected = null;
                    }
                    mSelectedPosition = aPosition;
                }
                mCurrentQuantityTextSelected = false;
                mActionButtonListener.onClick(aPosition);
            }
        }
    };

    /**
     * Redraws the list so that setupRowBackground paints the new marked row.
     */
    public void setMarkedPosition(int markedPosition) {
        this.markedPosition = markedPosition;
        notifyDataSetChanged();
    }

    public int getMarkedPosition() {
        return markedPosition;
    }

    /**
     * A new drawable is built on every bind; the pressed state has no drawable.
     */
    private void setupRowBackground(int defaultBackgroundColor, int position, View view) {
        int backgroundColor = (markedPosition != -1 && markedPosition == position) ? ColorManager.BackgroundMarkedRowColor : defaultBackgroundColor;
        Drawable drawable = new ColorDrawable(backgroundColor);
        Drawable pressedDrawable = null;
        view.setBackground(createRowBackgroundDrawable(drawable, pressedDrawable));
    }

    private Drawable createRowBackgroundDrawable(Drawable defaultDrawable, Drawable pressedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching state set, and the empty set matches
        // everything, so it must be added last.
        stateListDrawable.addState(new int[] {android.R.attr.state_pressed, -android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(new int[] {}, defaultDrawable);

        return stateListDrawable;
    }

    @Override
    public int getItemViewType(int position) {
        return DETAIL_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }
}
