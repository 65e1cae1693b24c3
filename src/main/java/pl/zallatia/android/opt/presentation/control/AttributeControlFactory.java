/*
 * Builds Android input views for one attribute of a document detail, taking the attribute
 * definition and its stored value from the service passed in. Each public create method makes one
 * kind of control: decimal, integer, text, yes/no, date or choice list. Each one sets the
 * control's required flag from the definition, binds the control to the stored value's "Value"
 * property where a binding applies, and preloads the stored value or the definition's default. It
 * then wraps the control in a padded vertical frame. The yes/no view writes its value through a
 * checked-change listener instead of a binding, and the choice list is filled from the attribute's
 * detail rows.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DateTime.DateTimePicker;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.List;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;

public class AttributeControlFactory {
	
	/**
	 * Label text shown on the choice-list combo box.
	 */
	private final static String ListChoiseText = "Lista wyboru";
	/**
	 * Caption of the yes/no checkbox.
	 */
	private final static String YesNoText = "TAK (zaznacz)/NIE (odznacz)";
	
	private DocumentDetailAttributeService _documentDetailAttributeModel;
	/**
	 * Holds the checkbox from the most recent createYesNoView call only; earlier ones are no
	 * longer referenced here.
	 */
	private CheckBox checkBox;
	private Context _context;
	
	public AttributeControlFactory(Context context, DocumentDetailAttributeService documentDetailAttributeModel) {
		_context = context;
		_documentDetailAttributeModel = documentDetailAttributeModel;
	}
	
	/**
	 * The stored value wins over the attribute's default whenever it is non-null, even when it is
	 * an empty string. Each create method skips preloading on empty text, so a stored "" leaves
	 * the control blank instead of showing the default. Returns null only when both are null.
	 */
	private String getValue()
	{
		if (_documentDetailAttributeModel.getAttributeValue().getValue() != null)
		{
			return _documentDetailAttributeModel.getAttributeValue().getValue();
		}
		else if (_documentDetailAttributeModel.getAttribute().getValueDefault() != null)
		{
			return _documentDetailAttributeModel.getAttribute().getValueDefault();
		}
		return null;
	}
	
	/**
	 * True only when the required flag equals exactly 1; any other number, such as 0 or 2, makes
	 * the control optional.
	 */
	private boolean isRequired()
	{
		return _documentDetailAttributeModel.getAttribute().getRequired().compareTo(1) == 0 ? true : false;
	}
	
	/**
	 * Wraps a control in a full-width vertical LinearLayout; the padding is in raw pixels, with a
	 * larger gap of 30 at the bottom.
	 */
	private LinearLayout createViewFrame(View view)
	{
		LinearLayout mainLayout = new LinearLayout(_context);
		
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
		mainLayout.addView(view);
		mainLayout.setPadding(10, 10, 10, 30);
		
		return mainLayout;
	}
		
	/**
	 * Links the named control property to the stored value's "Value" property; returns null when
	 * the service has no stored value, so no binding object is made.
	 */
	private Binding createBinding(IControl control, String property) throws Exception {
		AttributeValue entity = _documentDetailAttributeModel.getAttributeValue();			
		
		if(entity != null)
			return new Binding(entity, control, "Value", property);
		return null;
	}
	
	public View createRealView() throws Exception
	{
		NumericTextBox maskEditText = new NumericTextBox(_context);
		
		maskEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		maskEditText.setSingleLine(true);
		maskEditText.setIsDecimal(true);
		// Starts the field empty; it only shows text if getValue yields a non-empty string below.
		maskEditText.setText(null);	
		maskEditText.setRequired(isRequired());
		
		maskEditText.addBinding(createBinding(maskEditText, "StringValue"));
		
		String value = getValue();
		if(value != null && value.compareTo("") != 0)
		{
			// Both the displayed text and the control's value are set, so the preloaded number
			// appears on screen and is also held as the control's value.
			maskEditText.setText(value);
			maskEditText.setValue(value);
		}
		
		return createViewFrame(maskEditText);
	}
	
	/**
	 * Same steps as createRealView except that decimal mode is switched off.
	 */
	public View createIntegerView() throws Exception
	{
		NumericTextBox maskEditText = new NumericTextBox(_context);
		
		maskEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		maskEditText.setSingleLine(true);
		maskEditText.setIsDecimal(false);
		maskEditText.setText(null);			
		maskEditText.setRequired(isRequired());
		
		maskEditText.addBinding(createBinding(maskEditText, "StringValue"));
		
		String value = getValue();
		if(value != null && value.compareTo("") != 0)
		{
			maskEditText.setText(value);		
			maskEditText.setValue(value);			
		}		
		
		return createViewFrame(maskEditText);
	}
	
	/**
	 * Multi-line text field bound through TextValue; unlike the numeric views, only the text is
	 * preloaded, with no separate setValue call.
	 */
	public View createTextView() throws Exception
	{
		TextBox textBox = new TextBox(_context);
		
		textBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textBox.setSingleLine(false);			
		textBox.setRequired(isRequired());
		
		textBox.addBinding(createBinding(textBox, "TextValue"));
		
		String value = getValue();
		if(value != null && value.compareTo("") != 0)
		{
			textBox.setText(value);			
		}		
		
		return createViewFrame(textBox);
	}
	
	/**
	 * On each toggle, writes "1" when checked and "0" when unchecked into the stored value; an
	 * exception from setValue is printed and not rethrown.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			AttributeValue attributeValue = _documentDetailAttributeModel.getAttributeValue();
			try {
				attributeValue.setValue(isChecked == true ? "1" : "0");
			} catch (Exception e) {			
				e.printStackTrace();
			}			
		}

	};
	
	public View createYesNoView() throws Exception
	{
		checkBox = new CheckBox(_context);
		checkBox.setText(YesNoText);
		checkBox.setTextSize(12);
		checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
		checkBox.setPadding(checkBox.getPaddingLeft(), 0, 0, 0);
		// Defaults to checked; with no stored value and no default, nothing is written to the
		// stored value until the user toggles the box.
		checkBox.setChecked(true);
		checkBox.setRequired(isRequired());
		// The listener is attached before preloading, so any checked-state change made by the
		// preload below is also routed through it.
		checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
		
		String value = getValue();
		if(value != null && value.compareTo("") != 0)
		{
			// Only the exact string "1" checks the box; "0" or any other text unchecks it.
			checkBox.setChecked(value.compareTo("1") == 0 ? true : false);			
			// Stores the loaded string itself, e.g. "1" stays "1" even though the box was already
			// checked, so the stored value matches what was loaded whether or not the listener
			// ran.
			_documentDetailAttributeModel.getAttributeValue().setValue(value);
		}
		
		return createViewFrame(checkBox);
	}
	
	public View createDateView() throws Exception
	{		
		DateTimePicker dtp = new DateTimePicker(_context);
		dtp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dtp.setDialogMode(true);
		dtp.setPadding(dtp.getHorizontalFadingEdgeLength(), 0, dtp.getHorizontalFadingEdgeLength(), 0);
		dtp.setFormat(TimeDateFormat.Date);
		dtp.setRequired(isRequired());
		
		dtp.addBinding(createBinding(dtp, "DateString"));
		
		String value = getValue();
		if(value != null && value.compareTo("") != 0)
		{
			try 
			{				
				// Expects the stored value as yyyy-MM-dd text; a parse failure goes to
				// ExceptionHandler and the picker keeps whatever date it had, so the view is still
				// returned.
				dtp.setDate(new SimpleDateFormat("yyyy-MM-dd").parse(value));
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}			
		}
		
		return createViewFrame(dtp);
	}
	
	public View createComboBoxView() throws Exception
	{
		ComboBox comboBox = new ComboBox(_context);
		comboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		comboBox.setLabelText(ListChoiseText);
		comboBox.setDialogMode(true);
		comboBox.setRequired(isRequired());
		// Clearing is enabled only for optional attributes, so a required choice cannot be emptied
		// from the combo box.
		comboBox.setEnableClear(!isRequired());
		
		
		ComboBoxManager manager = comboBox.getManager();
		manager.setListType(ComboBoxContentFactory.ListType.List);
		// Rows are shown by their Name column and selected by their Value column, which the table
		// below fills with each detail's id.
		manager.setColumnMapping("Name");
		manager.setValueMapping("Value");		
		manager.setSelectFirstItemIfOnlyOne(true);
		
		DataTable table = new DataTable();
		DataColumnCollection columns = new DataColumnCollection();
		columns.add(new DataColumn("Name"));
		columns.add(new DataColumn("Value"));		
		table.loadColumns(columns);		
		
		// A null list leaves the table with columns but no rows, so the combo box has nothing to
		// offer.
		List<AttributeDetail> details = getAttributeDetailList();
		if(details != null)
	    	for (AttributeDetail info : details)
			 	table.loadDataRow(new Object[]{info.getName(), info.getAttributeDetailId()});
			
		// The table is handed to the combo box through a DataSource as its item set.
		Data data = new Data(table);

		DataSource dataSource = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
		dataSource.setItems(data);
		manager.setDataSource(dataSource);
		
		comboBox.addBinding(createBinding(comboBox, "SelectedValueString"));
		
		String value = getValue();		
		if(value != null && value.compareTo("") != 0)
		{
			// The stored value is the selected detail's id as text, e.g. "7" selects the row whose
			// Value is 7; non-numeric text throws NumberFormatException out of this method.
			Integer selectedId = Integer.valueOf(value);
			comboBox.setSelectedObject(selectedId);
		}	
		
		return createViewFrame(comboBox);
	}	
	
	/**
	 * Loads the detail rows of the current attribute, keyed by AttributeId from the attribute
	 * definition.
	 */
	private List<AttributeDetail> getAttributeDetailList() throws LibraryException, Exception
	{			
		return new AttributeDetailRepository(null).getAttributeDetailList(new EntityIdentity("AttributeId", _documentDetailAttributeModel.getAttribute().getAttributeId()));				
	}
}
