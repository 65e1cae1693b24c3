/*
 * Matches a product only when the given barcode appears as a whole semicolon-delimited entry in
 * the product's barcode string, and logs each check.
 */
package pl.zallatia.android.opt.domain.specifications;

import android.util.Log;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductBarcodeSpecification extends AbstractSpecification<Product> {

        private final String barcodePattern;
        private final boolean isEmpty;
        /**
         * This instance builder is used once, by the constructor, to build the wrapped pattern.
         */
        final StringBuilder builder = new StringBuilder();

        public ProductBarcodeSpecification(String barcode) {
            // Wrapping both sides in semicolons forces whole-entry matches. ";123;" is found in
            // ";123;456;" but not in ";1234;".
            this.barcodePattern = builder.append(";").append(barcode).append(";").toString();
            this.isEmpty = barcode.length() == 0;
        }

        @Override
        public boolean isSatisfiedBy(Product item) {

            if (isEmpty) {
                // Unlike the other filters here, an empty barcode matches no product at all.
                return false;
            }

            StringBuilder sb = new StringBuilder();

            sb.append(";");
            sb.append(item.getBarcode());
            sb.append(";");

            Log.d("SPECIFICATION", "PRODUCT_ID:" + String.valueOf(item.getProductId()) + " BARCODE:" + sb.toString() + " PATTERN:" + barcodePattern);

            return sb.toString().contains(barcodePattern);
        }

}
