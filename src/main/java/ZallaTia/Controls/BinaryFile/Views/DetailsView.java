/*
 * Builds a modal dialog once, when the object is constructed, and reuses it to show details for
 * whichever binary file item was set last. The constructor assembles a scrollable content tree: a
 * row with a thumbnail and file size and type labels, then a description portlet. The builder
 * methods store the image and label controls in fields, and setBinaryFileItem later fills them and
 * sets the dialog title. The action button passes the stored item to the review listener, and the
 * cancel button dismisses the dialog. Callers should call setBinaryFileItem before showDialog;
 * otherwise the labels are empty and a preview click passes null to the listener.
 */
package ZallaTia.Controls.BinaryFile.Views;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.SizeCalculator;
import ZallaTia.Controls.BinaryFile.BinaryFileItem;
import ZallaTia.Controls.BinaryFile.Listeners.OnSelectedBinaryFile;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Portlet;
import ZallaTia.Controls.PortletStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class DetailsView {

    /**
     * Pixel sizes are scaled through DisplayMeasure once, at class initialization, and shared by
     * every instance.
     */
    private static final int ImageSize = DisplayMeasure.getInstance().scalePixelLength(70);
    private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(15);
    private static final int TextColor = Color.rgb(0, 0, 0);
    /**
     * These texts come from the Dictionary once, when the class is first initialized, and are not
     * looked up again for later dialogs.
     */
    private static final String FileSizeText = Dictionary.getInstance().translate("eead579e-e14c-47f3-a9d4-633ca926914a", "Rozmiar pliku: ", ContextType.UserMessage);
    private static final String FileTypeText = Dictionary.getInstance().translate("301ee96e-4ebf-4e3f-ab03-38829a1a10a2", "Typ pliku: ", ContextType.UserMessage);
    private static final String CancelText = Dictionary.getInstance().translate("8bfb170c-5d84-42c8-835f-b77cb6df37ef", "Anuluj", ContextType.UserMessage);
    private static final String HeaderText = Dictionary.getInstance().translate("d038e6d0-fc2d-4bfa-a3c8-deaa9c077e75", "Opis", ContextType.UserMessage);
    private static final String ReviewText = Dictionary.getInstance().translate("dde91c0d-23fe-4af0-9cc9-72be4c507548", "Podgląd", ContextType.UserMessage);

    /**
     * May be null, in which case the preview button does nothing besides closing nothing.
     */
    private final OnSelectedBinaryFile _reviewClicked;

    private ImageView _imageView;
    private Label _fileSize;
    private Label _fileType;
    private Label _description;
    private Dialog _dialog;
    /**
     * Item from the latest setBinaryFileItem call; it stays null until that call.
     */
    private BinaryFileItem _binaryFile;

    private final OnClickListener _cancelClicked = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            _dialog.dismiss();
            return true;
        }
    };

    /**
     * Any exception thrown by the review listener is passed to ExceptionHandler, so it does not
     * escape the click handler.
     */
    private OnClickListener _onPreviewClicked = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            try {
                if (_reviewClicked != null) {
                    _reviewClicked.selectedFile(_binaryFile);
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    public DetailsView(Context context, OnSelectedBinaryFile onReviewClicked) throws Exception {
        _reviewClicked = onReviewClicked;
        // initialize must run here because setBinaryFileItem and showDialog use the dialog and the
        // label fields it creates.
        initialize(context);
    }

    private void initialize(Context context) throws Exception {
        Dialog.Builder builder = new Dialog.Builder(context);

        // Building the content tree also assigns _imageView, _fileSize, _fileType and
        // _description, so it must finish before any data is set.
        final LinearLayout contentView = createContentLayout(context);
        builder.setContentView(contentView);
        builder.setActionButtonText(ReviewText);
        builder.setActionButtonStyle(ButtonStyle.Blue);
        // The action button opens the preview through the review listener, and the cancel button
        // only dismisses.
        builder.setActionButtonListener(_onPreviewClicked);
        builder.setCancelButtonText(CancelText);
        builder.setCancelButtonStyle(ButtonStyle.Grey);
        builder.setCancelButtonListener(_cancelClicked);
        _dialog = builder.create();
    }

    private LinearLayout createContentLayout(Context context) {
        final LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        final ScrollView frameLayout = createFrameLayout(context);
        contentLayout.addView(frameLayout);
        return contentLayout;
    }

    private ScrollView createFrameLayout(Context context) {
        ScrollView frameLayout = new ScrollView(context);
        // The weight of 1 lets the scroll area take any spare height of the vertical parent, and
        // long descriptions scroll inside it.
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        frameLayout.setPadding(Padding, Padding, Padding, Padding);
        frameLayout.setBackgroundColor(Color.rgb(255, 255, 255));
        final LinearLayout detailsLayout = createDetailsLayout(context);
        frameLayout.addView(detailsLayout);
        return frameLayout;
    }

    private LinearLayout createDetailsLayout(Context context) {
        final LinearLayout detailsLayout = new LinearLayout(context);
        detailsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        detailsLayout.setOrientation(LinearLayout.VERTICAL);
        // The order of addView calls sets the vertical order, so the information row sits above
        // the description.
        final LinearLayout informationLayout = createInformationLayout(context);
        final Portlet description = createDescription(context);

        detailsLayout.addView(informationLayout);
        detailsLayout.addView(description);
        return detailsLayout;
    }

    private Portlet createDescription(Context context) {
        _description = new Label(context);
        _description.setTextColor(TextColor);

        final ControlLayoutInfo portletHolder = new ControlLayoutInfo(0, null);

        final Portlet portlet = new Portlet(context);
        portlet.setHeaderText(HeaderText);
        portlet.setHeaderVisible(true);
        portlet.setHeaderTextStyle(Typeface.BOLD);
        // Only the top and bottom are padded; the horizontal inset comes from the surrounding
        // scroll view.
        portlet.setPadding(0, Padding, 0, Padding);
        portlet.setPortletStyle(PortletStyle.Light);
        portlet.addControl(_description, portletHolder);
        return portlet;
    }

    private LinearLayout createInformationLayout(Context context) {
        // This layout keeps the LinearLayout default horizontal orientation, so the thumbnail sits
        // left of the size and type lines.
        final LinearLayout informationLayout = new LinearLayout(context);
        informationLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _imageView = new ImageView(context);
        // The thumbnail is a fixed square of ImageSize by ImageSize, whatever size the bitmap has.
        _imageView.setLayoutParams(new LinearLayout.LayoutParams(ImageSize, ImageSize));
        final LinearLayout informationDetail = createInformationDetailLayout(context);

        informationLayout.addView(_imageView);
        informationLayout.addView(informationDetail);
        return informationLayout;
    }

    private LinearLayout createInformationDetailLayout(Context context) {
        final LinearLayout informationDetailLayout = new LinearLayout(context);
        informationDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The horizontal padding separates the text column from the thumbnail.
        informationDetailLayout.setPadding(Padding, 0, Padding, 0);
        informationDetailLayout.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout fileSizeLayout = createSizeInfoLayout(context);
        final LinearLayout fileTypeLayout = createTypeInfoLayout(context);

        informationDetailLayout.addView(fileSizeLayout);
        informationDetailLayout.addView(fileTypeLayout);
        return informationDetailLayout;
    }

    private LinearLayout createTypeInfoLayout(Context context) {
        // A horizontal row: the bold header text is followed directly by the value label that
        // setBinaryFileItem fills.
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Label fileTypeHeader = new Label(context);
        fileTypeHeader.setTypeface(Typeface.BOLD);
        fileTypeHeader.setText(FileTypeText);
        fileTypeHeader.setTextColor(TextColor);

        _fileType = new Label(context);
        _fileType.setTextColor(TextColor);

        layout.addView(fileTypeHeader);
        layout.addView(_fileType);
        return layout;
    }

    private LinearLayout createSizeInfoLayout(Context context) {
        // Same shape as the type row: a bold header, then _fileSize for the formatted size.
        final LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Label fileSizeHeader = new Label(context);
        fileSizeHeader.setTypeface(Typeface.BOLD);
        fileSizeHeader.setText(FileSizeText);
        fileSizeHeader.setTextColor(TextColor);

        _fileSize = new Label(context);
        _fileSize.setTextColor(TextColor);

        layout.addView(fileSizeHeader);
        layout.addView(_fileSize);
        return layout;
    }

    /// <summary>
    /// Metoda ustawia źródło danych jedej strony kontrolki
    /// </summary>
    /// <param name="file">Źródło danych <see cref="BinaryFileItem"/></param>
    public void setBinaryFileItem(BinaryFileItem file) throws Exception {
        // Stored first so a later preview click reports this item.
        _binaryFile = file;
        // file must not be null, because its getters are called directly.
        String name = file.getName();
        _dialog.setWindowTitle(name);
        Bitmap thumbnail = file.getThumbnail();
        _imageView.setImageBitmap(thumbnail);
        // The raw size is passed through SizeCalculator.byteToDisplayByte before it is shown.
        String size = SizeCalculator.byteToDisplayByte(file.getSize());
        _fileSize.setText(size);
        String fileType = file.getFileType();
        _fileType.setText(fileType);
        String description = file.getDescription();
        _description.setText(description);
    }

    public void showDialog () {
        // Shows the dialog with whatever values the last setBinaryFileItem call wrote.
        _dialog.show();
    }
}
