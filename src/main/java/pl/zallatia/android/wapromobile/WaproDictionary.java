/*
 * Fixed Polish user-interface texts kept as public constants: dialog titles, button labels,
 * document type names, a currency label and a menu label. They are compile-time constants, so
 * other classes inline their values, and changing one requires recompiling every class that uses
 * it.
 */
package pl.zallatia.android.wapromobile;

public class WaproDictionary 
{
	public static final String AttensionDialogTitle = "Uwaga";
	public static final String InfoDialogTitle = "Informacja";
	public static final String WarningDialogTitle = "Ostrzeżenie";
	
	public static final String YesButtonText = "Tak";
	public static final String NoButtonText = "Nie";
	
	public static final String YesDeleteButtonText = "Tak, usuń";
	
	public static final String OKButtonText = "OK";
	public static final String BackButtonText = "Wróć";

    public static final String CloseText = "Zamknij";

	
	
	public static final String DocTypeKp = "Kasa przyjmie";
	public static final String DocTypeKw = "Kasa wyda";
	public static final String DocTypeZamOdb = "Zamówienie od odbiorcy";
	public static final String DocTypeZamDost = "Zamówienie do dostawcy";
	public static final String DocTypeParagon = "Paragon";
	public static final String DocTypeFaktura = "Faktura";
	public static final String DocTypePW = "Przychód wewnętrzny";
	public static final String DocTypeRW = "Rozchód wewntętrzny";
	/**
	 * Offer and DocTypeOffer hold identical text but are separate constants, so editing one leaves
	 * the other unchanged.
	 */
	public static final String Offer = "Oferta";
	public static final String Currency = "zł";
	public static final String DocTypeKWm = "Magazyn wydał";
	public static final String DocTypeKWz = "Wydanie zewnętrzne";
	public static final String DocTypePZ = "Przyjęcie zewnętrzne";
	public static final String DocTypeKSu = "Sprzedaż usług";
	public static final String DocTypeOffer = "Oferta";
    public static final String DocTypeREM = "Remanent";

	public static final String MenuDeleteLabel = "Usuń";

}
